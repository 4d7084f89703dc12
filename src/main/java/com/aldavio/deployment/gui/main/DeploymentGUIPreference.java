package com.aldavio.deployment.gui.main;

import com.aldavio.deployment.utils.DeploymentUtils;

import java.io.Serializable;
import java.util.prefs.Preferences;

/**
 * <p>
 * This is a class wrapper to the <tt>Java</tt>'s <tt>java.util.prefs.Preferences</tt> object. It stores a set of
 * user preferences in a user preferences node named after the current user and this class.
 * </p>
 */
public class DeploymentGUIPreference implements Serializable {

	/** the hidden serial version UID of this class */
	private static final long serialVersionUID = 6415612916855935323L;
	/** the current user */
	private static final String currentUser;

	/**
	 * Key names under which values are stored in the preferences node.
	 */
	public static class Keys {

		/** <i>session key</i> mark of the exported file location */
		public static final String EXPORTED_FILE_DIR = "exportFileDir";
		/** <i>session key</i> mark of the imported file location */
		public static final String IMPORTED_FILE_DIR = "importFileDir";
	}

	static {
		// get current login user name; must run before the singleton is created
		currentUser = DeploymentUtils.getCurrentUser();
	}

	/** the singleton pattern */
	private final static DeploymentGUIPreference singleton = new DeploymentGUIPreference();
	/** new preferences instance */
	private final Preferences preferences;

	/**
	 * Default private constructor. Enforces singleton pattern.
	 */
	private DeploymentGUIPreference() {
		// This is a relative path under the user root. A user named u maps to node
		// "u.com.aldavio.deployment.gui.main.DeploymentGUIPreference", so each login gets its own
		// node.
		preferences = Preferences.userRoot().node(currentUser + "." + this.getClass().getName());
	}

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class
	 */
	static DeploymentGUIPreference getInstance() {
		// Package-private, so only classes in this package get the instance.
		return singleton;
	}

	/**
	 * Returns the value of the specified key. It will return <code>defaultValue</code> if the key does not exist.
	 * 
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the default value of the key if the key does not exist
	 * @return the value of the key
	 */
	public String getValue(String key, String defaultValue) {
		// Preferences.get also returns defaultValue when the backing store cannot be read, and
		// throws NullPointerException for a null key.
		return preferences.get(key, defaultValue);
	}

	/**
	 * Sets the key-value pair to the preferences.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public void setValue(String key, String value) {
		// Preferences.put throws NullPointerException for a null key or value, and
		// IllegalArgumentException when either exceeds the Preferences length limits.
		preferences.put(key, value);
	}
}
