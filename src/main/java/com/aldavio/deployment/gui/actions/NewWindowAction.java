/*
 * Opens the action's nodes in a new main frame window when the action fires.
 */
package com.aldavio.deployment.gui.actions;

import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;

import java.awt.event.ActionEvent;

public final class NewWindowAction extends DeploymentAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an Action for specified node.
	 * 
	 * @param node
	 */
	public NewWindowAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException {
		this(new DeploymentRepositoryTreeNode[] { node });
	}

	/**
	 * Constructs an Action for specified nodes.
	 * 
	 * @param nodes
	 * @throws IllegalArgumentException
	 */
	public NewWindowAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException {
		super(nodes, DefaultActionID.NEW_WINDOW.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DeploymentRepositoryTreeNode[] nodes = this.getTreeNodes();
		// getTreeNodes returns an array even when no nodes are left, so the length test is what
		// skips the call once removeTreeNode or clearTreeNodes has emptied the set.
		if (nodes != null && nodes.length > 0) {
			DeploymentMainFrame.openWindow(nodes, true);
		}

	}
}
