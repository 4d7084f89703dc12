package com.aldavio.deployment.gui.components.popupproviders;

import com.aldavio.deployment.gui.actions.DeleteAction;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.actions.LazyLoadAllAction;
import com.aldavio.deployment.gui.actions.SyncAction;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;

import javax.swing.Action;

/**
 * <p>
 * Popup menu provider for <tt>Deployable</tt> type of tree nodes. It extends the default menu actions with
 * deployable specific ones.
 * </p>
 * <p>
 * Under <tt>USER</tt> mode, <tt>Sync</tt> and <tt>Delete</tt> functions are added to its popup menu. Under
 * <tt>ADMIN</tt> mode, a <tt>Load Deployable</tt> function, a separator and <tt>Delete</tt> are added.
 * </p>
 */
public class DeployablePopupMenuProvider extends DefaultPopupMenuProvider {

	/** deployable actions */
	private DeploymentAction[] deployableActions = null;

	/**
	 * Default constructor.
	 * 
	 * @param treeNode
	 */
	public DeployablePopupMenuProvider(DeploymentRepositoryTreeNode treeNode) {
		super(treeNode);
	}

	/**
	 * @see com.aldavio.deployment.gui.components.popupproviders.DefaultPopupMenuProvider#getPopupMenuActions()
	 */
	@Override
	public DeploymentAction[] getPopupMenuActions() {

		// The list is built on the first call and cached. The mode at that moment fixes the menu
		// for the life of this provider.
		if (deployableActions == null) {

			DeploymentAction[] actions = super.getPopupMenuActions();
			DeploymentAction[] additionalActions;
			DeploymentGUIMode mode = DeploymentMainFrame.getMode();

			// The base list has 3 entries under USER and 4 under ADMIN, so the result has 5 or 7
			// slots.
			if (mode == DeploymentGUIMode.USER) {
				// Sync, Delete
				additionalActions = new DeploymentAction[actions.length + 2];
			} else {
				// Lazy Load, separator, Delete
				additionalActions = new DeploymentAction[actions.length + 3];
			}

			int id = 0;
			if (mode == DeploymentGUIMode.ADMIN) {
				// Shifting the base list by two leaves slots 0 and 1 free for the load action and
				// its separator.
				System.arraycopy(actions, 0, additionalActions, 2, actions.length);

				DeploymentAction lazyLoad = new LazyLoadAllAction(getAssociatedNode());
				lazyLoad.putValue(Action.NAME, "Load Deployable");
				additionalActions[id] = lazyLoad;
				// A null entry is shown as a separator.
				additionalActions[++id] = null;
			} else {
				System.arraycopy(actions, 0, additionalActions, 0, actions.length);
			}

			// Export and Import are moved to the end, so any added entries sit in front of them
			// and overwrite the earlier copies. For USER the result is Refresh, Delete, Sync,
			// Export, Import. For ADMIN it is Load Deployable, separator, Copy, Refresh, Delete,
			// Export, Import.
			additionalActions[additionalActions.length - 1] = actions[actions.length - 1];
			additionalActions[additionalActions.length - 2] = actions[actions.length - 2];

			if (mode == DeploymentGUIMode.USER) {
				additionalActions[additionalActions.length - 3] = new SyncAction(getAssociatedNode());
			}

			// Delete
			id = (DeploymentMainFrame.getMode() == DeploymentGUIMode.USER) ? additionalActions.length - 4 : additionalActions.length - 3;
			// Delete goes just before Sync under USER, and just before Export otherwise.
			additionalActions[id] = new DeleteAction(getAssociatedNode());

			deployableActions = additionalActions;
		}

		return deployableActions;
	}
}
