/*
 * Links a user name to a map from Deployable to that user's workspace objects. The map is stored
 * and returned as given, not copied, so a caller's later changes show through here. toString
 * relies on the map's own toString.
 */
package com.aldavio.deployment.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserWorkspaceObject implements Serializable{
	private static final long serialVersionUID = 1L;

	private String userName;
	private Map<Deployable, List<WorkspaceObject>> workspaceMap;

	public UserWorkspaceObject(String userName, Map<Deployable, List<WorkspaceObject>> workspaceMap){
		this.userName = userName;
		this.workspaceMap = workspaceMap;
	}

	public String getUserName() {
		return userName;
	}
	public Map<Deployable, List<WorkspaceObject>> getWorkspaceMap() {
		return workspaceMap;
	}

	@Override
	public String toString() {
		return "UserName "+this.userName+" Workspace Map "+this.workspaceMap;
	}

}
