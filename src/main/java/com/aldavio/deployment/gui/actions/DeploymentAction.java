package com.aldavio.deployment.gui.actions;

import com.indigo.utils.StringUtils;
import com.jidesoft.dialog.JideOptionPane;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.tree.TreeNode;

/**
 * Base Swing action bound to an ordered, duplicate-free set of tree nodes; its identity is the
 * resource key (action ID) alone.
 */
public class DeploymentAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * List of nodes with which the action is associated. 
	 */
	private LinkedHashSet<DeploymentRepositoryTreeNode> nodes = null;

	/**
	 * Resource key to associate gui related parameters with the action. 
	 */
	private String resourceKey = "";

	/**
	 * When used to construct the action with this constructor, no nodes are associated and no gui properties are set. 
	 *  
	 * @param actionId
	 * @throws IllegalArgumentException thrown when actionId is null or zero-length string
	 */
	public DeploymentAction(String actionId) throws IllegalArgumentException {
		// Passes defaultAction false, so a null node array is accepted, the node set starts empty
		// and no gui properties are loaded.
		this(null, actionId, false);
	}

	/**
	 * When used to meaningfully construct the action with this constructor, all actions are associated with a default wrapped node.
	 * Use the methods in the class to get/set nodes on the action.
	 * 
	 * @param resourceKey
	 * @param node
	 * @throws IllegalArgumentException thrown when resourceKey is null or zero-length string
	 */
	public DeploymentAction(DeploymentRepositoryTreeNode node, String resourceKey) throws IllegalArgumentException {
		this(new DeploymentRepositoryTreeNode[] { node }, resourceKey);
	}

	/**
	 * When used to meaningfully construct the action with this constructor, all actions are associated with a default array of wrapped nodes.
	 * Use the methods in the class to get/set nodes on the action.
	 * 
	 * @param resourceKey
	 * @param nodes
	 * @throws IllegalArgumentException thrown when resourceKey is null or zero-length string OR if nodes is null or nodes.length equals 0
	 */
	public DeploymentAction(DeploymentRepositoryTreeNode[] nodes, String resourceKey) throws IllegalArgumentException {
		this(nodes, resourceKey, true);
	}

	/**
	 * When defaultAction is true, the action is associated with the given nodes and its gui properties are set from the resource key.
	 * 
	 * @param nodes
	 * @param resourceKey
	 * @param defaultAction
	 * @throws IllegalArgumentException thrown when resourceKey is null or zero-length string OR if defaultAction is set and nodes is null or nodes.length equals 0
	 */
	private DeploymentAction(DeploymentRepositoryTreeNode[] nodes, String resourceKey, boolean defaultAction) throws IllegalArgumentException {
		super();

		// The node check runs before the key check, so an empty array with a blank key reports the
		// node message.
		if (defaultAction && (nodes == null || nodes.length == 0)) {
			throw new IllegalArgumentException("Actions must be associated with atleast one node");
		}

		// Whitespace-only keys such as " " are rejected as well as null and "".
		if (StringUtils.isNullOrWhitespace(resourceKey)) {
			throw new IllegalArgumentException("Resource key or Action ID cannot be null or zero-length string.");
		}

		// The set is always created, even without nodes, so the node methods below never see a
		// null set.
		this.nodes = new LinkedHashSet<DeploymentRepositoryTreeNode>();
		this.resourceKey = resourceKey;

		if (defaultAction) {
			this.nodes.addAll(Arrays.asList(nodes));
			// Runs after the nodes and key are assigned, so the action passed to GUIUtil is fully
			// initialised.
			GUIUtil.setPropertiesToAction(this, resourceKey, DeploymentMainFrame.settings);
		}
	}

	/**
	 * Implementation in subclasses.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JideOptionPane.showMessageDialog(DeploymentMainFrame.getFrame(), "Feature not implemented yet.");
	}

	/**
	 * @return the nodes associated with this action
	 */
	public final DeploymentRepositoryTreeNode[] getTreeNodes() {
		// Returns a new array in insertion order; changing it does not change the action's nodes.
		return this.nodes.toArray(new DeploymentRepositoryTreeNode[this.nodes.size()]);
	}

	/**
	 * Sets the selected nodes on which the action is performed.
	 * 
	 * @param nodes, non-null, non-empty array of nodes.
	 */
	public final void setTreeNodes(DeploymentRepositoryTreeNode[] nodes) {
		if (nodes == null || nodes.length == 0) {
			throw new IllegalArgumentException("Actions must be associated with atleast one node");
		}
		// Replaces the set rather than mutating it; duplicate entries in the input collapse to
		// their first position.
		this.nodes = new LinkedHashSet<DeploymentRepositoryTreeNode>(Arrays.asList(nodes));

	}

	/**
	 * Add a tree node reference with this action
	 * 
	 * @param node
	 */
	public final void addTreeNode(DeploymentRepositoryTreeNode node) {

		if (node == null) {
			// Null is never stored in the node set.
			throw new IllegalArgumentException("Actions must be associated with atleast one node");
		}
		
		this.nodes.add(node);
	}

	/**
	 * Removes a tree node reference from this action.
	 * 
	 * @param node
	 */
	public final void removeTreeNode(DeploymentRepositoryTreeNode node) {
		this.nodes.remove(node);
	}

	/**
	 * Removes all node associations from this action.
	 */
	public final void clearTreeNodes() {
		// Unlike setTreeNodes, this may leave the set empty; getTreeNodes then returns a
		// zero-length array.
		this.nodes.clear();
	}

	/**
	 * @return the resource key or action ID associated with this action.
	 */
	public final String getID() {
		return resourceKey;
	}

	/**
	 * Hashes the resource key only, matching equals, so actions with the same ID but different
	 * nodes share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((resourceKey == null) ? 0 : resourceKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match: a subclass and its base are never equal, even with the same key.
		if (getClass() != obj.getClass())
			return false;
		DeploymentAction other = (DeploymentAction) obj;
		if (resourceKey == null) {
			if (other.resourceKey != null)
				return false;
		} else if (!resourceKey.equals(other.resourceKey))
			return false;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() throws CloneNotSupportedException {
		DeploymentAction copyAction = (DeploymentAction) super.clone();
		// The node set is copied so the clone's membership changes independently; the nodes
		// themselves are shared.
		copyAction.nodes = (LinkedHashSet<DeploymentRepositoryTreeNode>) this.nodes.clone();
		copyAction.resourceKey = this.resourceKey;

		return copyAction;
	}
	
	/**
	 * Collects workspace objects for each direct child, keyed by that child's user ID. Every child
	 * must be a DeploymentRepositoryTreeNode or the cast throws.
	 */
	protected void updateMapWithWorkSpaceObjects(TreeNode node, Map<String, List<WorkspaceObject>> objectsToBeDeleted) {
		for (int j = 0; j < node.getChildCount(); j++) {
			TreeNode subTreeNode = (TreeNode) node.getChildAt(j);
			String userID = GUIUtil.getUserIDFrom((DeploymentRepositoryTreeNode) subTreeNode);
			List<WorkspaceObject> workSpaceObjs = getWorkSpaceObjectsPerNode((DeploymentRepositoryTreeNode) subTreeNode);
			addToMap(workSpaceObjs, objectsToBeDeleted, userID);
		}
	}
	
	/**
	 * An empty list adds no map entry. Objects for an existing user are appended, duplicates kept.
	 */
	protected void addToMap(List<WorkspaceObject> workSpaceObjs, Map<String, List<WorkspaceObject>> objectsToBeDeleted, String userID) {
		if (workSpaceObjs.isEmpty())
			return;
		List<WorkspaceObject> wsList = objectsToBeDeleted.get(userID);
		if (wsList == null) {
			objectsToBeDeleted.put(userID, new ArrayList<WorkspaceObject>());
		}
		wsList = objectsToBeDeleted.get(userID);
		wsList.addAll(workSpaceObjs);
	}
	
	/**
	 * Descent stops at a node that wraps a WorkspaceObject; its children are not visited. A folder
	 * holding two such nodes yields a list of two.
	 */
	protected List<WorkspaceObject> getWorkSpaceObjectsPerNode(DeploymentRepositoryTreeNode deploymentTreeNode) {
		List<WorkspaceObject> workSpaceObjects = new ArrayList<WorkspaceObject>();
		if (deploymentTreeNode.getWrappedObject() instanceof WorkspaceObject) {
			workSpaceObjects.add((WorkspaceObject) deploymentTreeNode.getWrappedObject());
			return workSpaceObjects;
		}

		for (int i = 0; i < deploymentTreeNode.getChildCount(); i++) {
			TreeNode treeNode = (TreeNode) deploymentTreeNode.getChildAt(i);
			DeploymentRepositoryTreeNode deploymentNode = (DeploymentRepositoryTreeNode) treeNode;
			List<WorkspaceObject> wsList = getWorkSpaceObjectsPerNode(deploymentNode);
			workSpaceObjects.addAll(wsList);
		}

		return workSpaceObjects;
	}
}
