package com.aldavio.deployment.gui.components.popupproviders;

import com.aldavio.deployment.gui.actions.DeleteAction;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.actions.ExportAction;
import com.aldavio.deployment.gui.actions.ImportAction;
import com.aldavio.deployment.gui.actions.LazyLoadAllAction;
import com.aldavio.deployment.gui.actions.LazyLoadDeployablesAction;
import com.aldavio.deployment.gui.actions.RefreshAction;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;

/**
 * <p>
 * Popup menu provider for <tt>UserCategory</tt> repository tree nodes. Its menu offers lazy loading of the
 * deployables or of all children, followed by refresh, export, import and delete.
 * </p>
 */
public class UserCategoryPopupMenuProvider implements IPopupMenuProvider {

	/** repository tree node */
	private DeploymentRepositoryTreeNode treeNode = null;

	/**
	 * Default constructor.
	 * 
	 * @param treeNode
	 */
	public UserCategoryPopupMenuProvider(DeploymentRepositoryTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	/**
	 * @see com.aldavio.deployment.gui.components.popupproviders.IPopupMenuProvider#getPopupMenuActions()
	 */
	@Override
	public DeploymentAction[] getPopupMenuActions() {
		// A fresh array with new action instances is built on every call, regardless of mode. The
		// null at index 2 separates the two load actions from the rest.
		DeploymentAction[] actions = new DeploymentAction[] { new LazyLoadDeployablesAction(treeNode), new LazyLoadAllAction(treeNode), null, new RefreshAction(treeNode), new ExportAction(treeNode), new ImportAction(treeNode), new DeleteAction(treeNode) };
		return actions;
	}

	/**
	 * @see com.aldavio.deployment.gui.components.popupproviders.IPopupMenuProvider#getAssociatedNode()
	 */
	@Override
	public Object getAssociatedNode() {
		return treeNode;
	}
}
