package com.aldavio.deployment.gui.components.popupproviders;

import com.aldavio.deployment.gui.actions.CopyAction;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.actions.ExportAction;
import com.aldavio.deployment.gui.actions.ImportAction;
import com.aldavio.deployment.gui.actions.RefreshAction;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;

/**
 * <p>
 * This is the default popup menu provider for repository tree nodes. All tree nodes that do not have their own
 * specific implementation of popup menu handling will have their corresponding menu generated based on this
 * <tt>DefaultPopupMenuProvider</tt>.
 * </p>
 * <p>
 * In <tt>Admin</tt> mode the menu offers <tt>Copy</tt>, <tt>Refresh</tt>, <tt>Export</tt> and <tt>Import</tt>. In
 * <tt>User</tt> mode (or when no mode is set) <tt>Copy</tt> is left out.
 * </p>
 */
public class DefaultPopupMenuProvider implements IPopupMenuProvider {

	/** repository tree node */
	private DeploymentRepositoryTreeNode treeNode = null;
	/** admin deployment actions */
	private DeploymentAction[] adminActions = null;
	/** user deployment actions */
	private DeploymentAction[] userActions = null;

	/**
	 * Default constructor.
	 * 
	 * @param treeNode
	 */
	public DefaultPopupMenuProvider(DeploymentRepositoryTreeNode treeNode) {
		this.treeNode = treeNode;
		// Admin mode gets four entries and user mode three, the same list minus Copy.
		adminActions = new DeploymentAction[4];
		userActions = new DeploymentAction[3];
		initActions();
	}

	/**
	 * Create actions/items for popup menu.
	 */
	private void initActions() {
		adminActions[0] = new CopyAction(treeNode);
		adminActions[1] = new RefreshAction(treeNode);
		adminActions[2] = new ExportAction(treeNode);
		adminActions[3] = new ImportAction(treeNode);
		// The user list reuses the admin instances rather than creating new actions, so both lists
		// share the same Refresh, Export and Import objects. Subclasses rely on Export and Import
		// being the last two entries of either list.
		userActions[0] = adminActions[1];
		userActions[1] = adminActions[2];
		userActions[2] = adminActions[3];
	}

	/**
	 * Returns available popup menu actions for current tree node.
	 * 
	 * @return available menu actions for this node to be shown in popup menu
	 * @see com.aldavio.deployment.gui.components.popupproviders.IPopupMenuProvider#getPopupMenuActions()
	 */
	@Override
	public DeploymentAction[] getPopupMenuActions() {

		// A null mode falls through to the user list. Any non-null mode other than USER gets the
		// admin list.
		DeploymentGUIMode mode = DeploymentMainFrame.getMode();

		// it is in admin mode, show admin additional menu items
		if (mode != null && DeploymentGUIMode.USER != mode)
			return adminActions;

		// it is in user mode, show user additional menu items
		return userActions;
	}

	/**
	 * Returns associated node for these actions.
	 * 
	 * @return associated tree node object
	 * @see com.aldavio.deployment.gui.components.popupproviders.IPopupMenuProvider#getAssociatedNode()
	 */
	@Override
	public DeploymentRepositoryTreeNode getAssociatedNode() {
		return treeNode;
	}
}
