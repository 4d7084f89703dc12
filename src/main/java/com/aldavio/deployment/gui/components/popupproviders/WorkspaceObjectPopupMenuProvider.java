package com.aldavio.deployment.gui.components.popupproviders;

import com.aldavio.deployment.gui.actions.DeleteAction;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.actions.SyncAction;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;

/**
 * <p>
 * This class is used to place actions for the popup menu of <tt>Activity Workspace Object</tt>s. Under <tt>USER</tt>
 * mode, delete and sync are added to the default actions. Under <tt>ADMIN</tt> mode, only delete is added.
 * </p>
 */
public class WorkspaceObjectPopupMenuProvider extends DefaultPopupMenuProvider {

	/** workspace actions */
	private DeploymentAction[] workspaceActions = null;

	/**
	 * Default constructor.
	 * 
	 * @param treeNode
	 */
	public WorkspaceObjectPopupMenuProvider(DeploymentRepositoryTreeNode treeNode) {
		super(treeNode);
	}

	/**
	 * @see com.aldavio.deployment.gui.components.popupproviders.DefaultPopupMenuProvider#getPopupMenuActions()
	 */
	@Override
	public DeploymentAction[] getPopupMenuActions() {

		// Built once and cached, so a later mode change does not alter this menu.
		if (workspaceActions == null) {

			DeploymentAction[] actions = super.getPopupMenuActions();
			DeploymentAction[] additionalActions;
			DeploymentGUIMode mode = DeploymentMainFrame.getMode();

			if (mode == DeploymentGUIMode.USER) {
				// Sync, Delete
				additionalActions = new DeploymentAction[actions.length + 2];
			} else {
				// Delete
				additionalActions = new DeploymentAction[actions.length + 1];
			}

			// The base list is copied to the front. The entries below then overwrite its tail so
			// that Export and Import stay last.
			System.arraycopy(actions, 0, additionalActions, 0, actions.length);

			additionalActions[additionalActions.length - 1] = actions[actions.length - 1]; // Import
			additionalActions[additionalActions.length - 2] = actions[actions.length - 2]; // Export

			if (mode == DeploymentGUIMode.USER) {
				// Under USER the base Refresh, Export, Import becomes Refresh, Delete, Sync,
				// Export, Import.
				additionalActions[additionalActions.length - 3] = new SyncAction(getAssociatedNode());
			}

			// Delete
			int id = (mode == DeploymentGUIMode.USER) ? (additionalActions.length - 4) : (additionalActions.length - 3);
			// Under ADMIN the base Copy, Refresh, Export, Import becomes Copy, Refresh, Delete,
			// Export, Import.
			additionalActions[id] = new DeleteAction(getAssociatedNode());

			workspaceActions = additionalActions;
		}

		return workspaceActions;
	}
}
