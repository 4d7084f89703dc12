package com.aldavio.deployment.data;

import java.io.Serializable;

/**
 * Identifies one user-specific config: its type (the config description key, e.g. "/A/B") and its
 * instance name (which may itself start with "/"). ConfigDBDeployableManager.NameType is the same
 * pair and extends this class, so its public fields stay reachable as before.
 */
public class ConfigNameType implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String name;

	public ConfigNameType(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getname() {
		return name;
	}

	/**
	 * The type and the name joined by one "/", e.g. "/A/B/n"; used in messages and as the path of
	 * error keys.
	 */
	@Override
	public String toString() {
		if (name != null && name.startsWith("/")) {
			return type + name;
		}
		return type + "/" + name;
	}
}
