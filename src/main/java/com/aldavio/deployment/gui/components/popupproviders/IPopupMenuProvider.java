package com.aldavio.deployment.gui.components.popupproviders;

import com.aldavio.deployment.gui.actions.DeploymentAction;

/**
 * <p>
 * <tt>IPopupMenuProvider</tt> defines the methods that every popup menu provider of the repository tree has to
 * implement. They supply the actions shown in a tree node's popup menu.
 * </p>
 */
public interface IPopupMenuProvider {

	/**
	 * Returns available popup menu actions for current tree node. A <code>null</code> entry stands for a separator.
	 * 
	 * @return available menu actions for this node to be shown in popup menu
	 */
	public DeploymentAction[] getPopupMenuActions();

	/**
	 * Returns associated node for these actions.
	 * 
	 * @return associated tree node object
	 */
	public Object getAssociatedNode();
}
