/*
 * Contract for objects that expose both an actual name and an alias name.
 */
package com.aldavio.deployment.gui.components;

public interface AliasableObject {
	public String getActualName();
	public String getAliasName();
}
