package com.aldavio.deployment.gui.components.popupproviders;

import com.aldavio.deployment.gui.actions.DeleteAction;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.actions.LazyLoadAllAction;
import com.aldavio.deployment.gui.actions.LazyLoadDeployablesAction;
import com.aldavio.deployment.gui.actions.SyncAction;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;

/**
 * <p>
 * This class is used to place actions for popup menu of <tt>UserWorkspaceObject</tt> tree item. Depending on the
 * operation live mode, its contents differ. Under <tt>USER</tt> mode, delete and sync are added to the default
 * actions. Under <tt>ADMIN</tt> mode, lazy load, load all and delete are added.
 * </p>
 */
public class UserWorkspaceObjectPopupMenuProvider extends DefaultPopupMenuProvider {

	/** user workspace actions */
	private DeploymentAction[] userWorkspaceActions = null;

	/**
	 * Default constructor.
	 * 
	 * @param treeNode
	 */
	public UserWorkspaceObjectPopupMenuProvider(DeploymentRepositoryTreeNode treeNode) {
		super(treeNode);
	}

	/**
	 * @see com.aldavio.deployment.gui.components.popupproviders.DefaultPopupMenuProvider#getPopupMenuActions()
	 */
	@Override
	public DeploymentAction[] getPopupMenuActions() {

		// Built once and cached, so the mode at the first call decides the menu from then on.
		if (userWorkspaceActions == null) {
			DeploymentGUIMode mode = DeploymentMainFrame.getMode();
			// Any mode other than USER, including null, gets the admin layout.
			userWorkspaceActions = mode == DeploymentGUIMode.USER ? getUserMenuActions() : getAdminMenuActions();
		}

		return userWorkspaceActions;
	}

	/**
	 * Returns all popup menu actions available under <tt>USER</tt> mode.
	 * 
	 * @return <tt>USER</tt> mode popup menu actions
	 */
	private DeploymentAction[] getUserMenuActions() {
		// Only reached under USER, where the base is Refresh, Export, Import. The result is
		// Refresh, Delete, Sync, Export, Import, with Sync and Delete overwriting the copied
		// Export and Import.
		DeploymentAction[] actions = super.getPopupMenuActions();
		DeploymentAction[] additionalActions = new DeploymentAction[actions.length + 2];

		System.arraycopy(actions, 0, additionalActions, 0, actions.length);

		additionalActions[additionalActions.length - 1] = actions[actions.length - 1]; // Import
		additionalActions[additionalActions.length - 2] = actions[actions.length - 2]; // Export
		additionalActions[additionalActions.length - 3] = new SyncAction(getAssociatedNode());
		additionalActions[additionalActions.length - 4] = new DeleteAction(getAssociatedNode());

		return additionalActions;
	}

	/**
	 * Returns popup menu actions available under <tt>ADMIN</tt> mode.
	 * 
	 * @return <tt>ADMIN</tt> mode popup menu actions
	 */
	private DeploymentAction[] getAdminMenuActions() {
		// With an ADMIN base of 4 entries this gives 8 slots: two load actions, separator, Copy,
		// Refresh, Delete, Export, Import. With a null mode the base has 3 entries, giving 7 slots
		// and no Copy.
		DeploymentAction[] actions = super.getPopupMenuActions();
		DeploymentAction[] additionalActions = new DeploymentAction[actions.length + 4];

		// The offset of 3 leaves room for the two load actions and the separator.
		System.arraycopy(actions, 0, additionalActions, 3, actions.length);

		additionalActions[0] = new LazyLoadDeployablesAction(getAssociatedNode());
		additionalActions[1] = new LazyLoadAllAction(getAssociatedNode());
		additionalActions[2] = null;
		additionalActions[additionalActions.length - 1] = actions[actions.length - 1]; // Import
		additionalActions[additionalActions.length - 2] = actions[actions.length - 2]; // Export
		// Delete overwrites the copied Export, right before the moved Export and Import.
		additionalActions[additionalActions.length - 3] = new DeleteAction(getAssociatedNode());

		return additionalActions;
	}
}
