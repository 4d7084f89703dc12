/*
 * Hands every node associated with the action to the main frame's tree loading when the action
 * fires.
 */
package com.aldavio.deployment.gui.actions;

import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;

import java.awt.event.ActionEvent;

public class LazyLoadAllAction extends DeploymentAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an Action for specified node.
	 * 
	 * @param node
	 */
	public LazyLoadAllAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException {
		this(new DeploymentRepositoryTreeNode[] {node});
	}

	/**
	 * @param nodes
	 */
	public LazyLoadAllAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException {
		super(nodes, DefaultActionID.LAZYLOAD_ALL.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Read when the action fires, so nodes added or removed after construction are included;
		// no empty check is made here.
		DeploymentRepositoryTreeNode[] nodes = this.getTreeNodes();
		DeploymentMainFrame.loadTree(nodes);
	}
}
