/*
 * Contract for nodes that pick their icon from selection, expansion and focus.
 */
package com.aldavio.deployment.gui.components;

import javax.swing.Icon;

public interface CustomIconProviderNode {
	public Icon getIcon(boolean sel, boolean expanded, boolean hasFocus);
}
