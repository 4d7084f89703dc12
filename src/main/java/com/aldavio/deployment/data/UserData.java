package com.aldavio.deployment.data;

import java.io.Serializable;

/**
 * One row of the user-selection table: whether the user is selected, the user name, and the
 * user's roles and groups as comma-joined display text. The table edits it in place.
 */
public class UserData implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean select;
	private String userName;
	private String roles;
	private String groups;

	public UserData(boolean select, String userName, String roles, String groups) {
		this.select = select;
		this.userName = userName;
		this.roles = roles;
		this.groups = groups;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}
}
