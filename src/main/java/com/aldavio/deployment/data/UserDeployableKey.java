/*
 * Composite key of a user name and a Deployable. getKey wraps the pair in an Array, in the same
 * way DeploymentIndex keys on its name and path.
 */
package com.aldavio.deployment.data;

import com.aldavio.library.object.AbstractKeyedObject;
import com.aldavio.library.util.Array;

public class UserDeployableKey extends AbstractKeyedObject{
	
	private String user;
	private Deployable deployable;
	
	public UserDeployableKey(String user, Deployable deployable){
		this.user = user;
		this.deployable = deployable;
	}
	
	public String getUser(){
		return user;
	}
	
	public Deployable getDeployable(){
		return deployable;
	}

	@Override
	public Object getKey() {
		return new Array(new Object[]{user,deployable});
	}

}
