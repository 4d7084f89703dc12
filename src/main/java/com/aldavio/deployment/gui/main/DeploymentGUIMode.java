package com.aldavio.deployment.gui.main;

/**
 * <p>
 * There are two types of mode in the <tt>GUI Client Tool</tt>: <tt>admin</tt> mode and <tt>user</tt> mode.
 * </p>
 */
public enum DeploymentGUIMode {

	/** admin mode */
	ADMIN("Admin"),

	/** user mode */
	USER("User");

	/**
	 * Text used by toString. name() still returns ADMIN or USER.
	 */
	private String displayName;

	/**
	 * Default private constructor.
	 * 
	 * @param displayName
	 */
	private DeploymentGUIMode(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Returns the display name of this mode.
	 * 
	 * @return the display name
	 */
	@Override
	public String toString() {
		// String conversion yields "Admin" or "User", not the constant name.
		return displayName;
	}
}
