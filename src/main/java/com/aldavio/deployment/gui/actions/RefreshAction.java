package com.aldavio.deployment.gui.actions;

import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the tree at the associated nodes, lifting leaves to their parents.
 */
public class RefreshAction extends DeploymentAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an Action for specified node.
	 * 
	 * @param node
	 */
	public RefreshAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException {
		this(new DeploymentRepositoryTreeNode[] { node });
	}

	/**
	 * @param nodes
	 */
	public RefreshAction(DeploymentRepositoryTreeNode[] nodes) {
		super(nodes, DefaultActionID.REFRESH.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		DeploymentRepositoryTreeNode[] nodes = this.getTreeNodes();
		// An empty node set refreshes nothing.
		if (nodes != null && nodes.length > 0) {
			DeploymentMainFrame.refreshTree(RefreshAction.findNodesToBeRefreshed(nodes));
		}
	}

	/**
	 * Find the nodes to be refreshed - this is a process of... 1. For every leaf node, find it's parent and add it to the list 2. For every non-leaf node, find add it to the list
	 * 3. Filter out duplicates Note that the existing state of the nodes is not maintained.
	 * 
	 * @param rawNodes
	 * @return array of non duplicate nodes that must be refreshed.
	 */
	public static DeploymentRepositoryTreeNode[] findNodesToBeRefreshed(DeploymentRepositoryTreeNode[] rawNodes) {
		List<DeploymentRepositoryTreeNode> nodeList = new ArrayList<DeploymentRepositoryTreeNode>();

		for (DeploymentRepositoryTreeNode node : rawNodes) {
			DeploymentRepositoryTreeNode nodeToBeAddedToList = node;
			// A leaf is replaced by its parent, so refreshing one leaf reloads its siblings too; a
			// parentless leaf is skipped.
			if (node.isLeaf()) {
				nodeToBeAddedToList = (DeploymentRepositoryTreeNode) node.getParent();
			}

			// Duplicates are removed by equals and first-seen order is kept: sibling leaves A and
			// B under P give [P].
			if ((nodeToBeAddedToList != null) && (!nodeList.contains(nodeToBeAddedToList))) {
				nodeList.add(nodeToBeAddedToList);
			}
		}

		return nodeList.toArray(new DeploymentRepositoryTreeNode[nodeList.size()]);
	}
}
