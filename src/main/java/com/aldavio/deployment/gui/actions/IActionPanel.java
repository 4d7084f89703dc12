package com.aldavio.deployment.gui.actions;

import java.awt.Component;

/**
 * Implemented by actions that build their own Swing component to present options.
 */
public interface IActionPanel {
	/**
	 * @return the component that presents this action's options
	 */
	public Component getComponent();
}
