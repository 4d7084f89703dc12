/*
 * Wraps a Deployable and overrides only getPath, always returning the fixed path
 * "/data/workspace/configs/SideBarData".
 */
package com.aldavio.deployment.data;

public class SideBarDataDecorator extends DeployableDecorator {

	public SideBarDataDecorator(Deployable deployable) {
		super(deployable);
	}

	@Override
	public String getPath(){
		return "/data/workspace/configs/SideBarData";
	}
}
