/*
 * Root of the deployment repository tree. A non-null ExportImportUtil switches it to import mode,
 * where children are built from that data, one per user, and the initial refresh does not fetch.
 * Otherwise ADMIN mode builds two category nodes, Users and SystemUsers, from one shared user
 * list. Other modes get a single node for the current user. In ADMIN mode, unless a full load is
 * asked for, users come back with deployables but no workspace objects. Only deployables already
 * expanded under a user are reloaded. refresh builds the new children on the calling thread, then
 * swaps them into the tree on the event thread.
 */
package com.aldavio.deployment.gui.components;

import com.indigo.utils.gui.ImageLoader;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.actions.DeleteAction;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.actions.ExportAction;
import com.aldavio.deployment.gui.actions.ImportAction;
import com.aldavio.deployment.gui.actions.RefreshAction;
import com.aldavio.deployment.gui.components.popupproviders.IPopupMenuProvider;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.screen.EmptyScreen;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.deployment.utils.DeploymentUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public final class DeploymentRepositoryRootNode extends DeploymentRepositoryTreeNode {	
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_ROOT_NAME= "AllUsers";
	private Icon icon;
	private ExportImportUtil data;
	private final DeploymentScreen emptyScreen;
	
	public DeploymentRepositoryRootNode(DeploymentGUIMode mode) throws UserReportableException {
		this(mode, null);
	}
	
	public DeploymentRepositoryRootNode(DeploymentGUIMode mode, ExportImportUtil data) throws UserReportableException {
		super(mode,DEFAULT_ROOT_NAME,false);
		// Import mode depends only on whether export/import data was supplied.
		isImport = (data != null);
		this.data = data;
		icon = ImageLoader.loadAsIcon("images/icons/help.updates.manual.gif");
		setPopupMenuProvider(new RootPopupProvider());
		emptyScreen = new EmptyScreen("Please select deployable or workspace object to see details.");
		// Import roots pass fetchFreshData false, so their children come from data instead of the
		// service.
		refresh(!isImport, false);
	}

	@Override
	protected List<? extends DeploymentRepositoryTreeNode> createChildren(boolean fetchFreshData, boolean load)
			throws UserReportableException {
		List<DeploymentRepositoryTreeNode> childrenNodes = new ArrayList<DeploymentRepositoryTreeNode>();
		try {
			if (fetchFreshData) {
				ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
				if (mode == DeploymentGUIMode.ADMIN) {
					
					// A full load runs when the caller asks for one or when every existing child
					// already reports loaded.
					if(load || isLoaded()) {
						List<UserWorkspaceObject> users = service.loadAllFileObjects(true);
						initializeCategoryNodes(childrenNodes, users);
						setLoaded(true);
					} else {
						// Only the Deployable objects are fetched here, not their workspace objects.
						
						List<Deployable> deployables = ClientSideDeploymentManager.getInstance().getDeployables();
						// Since we need an empty set of workspace objects, we construct one once for all users
						Map<Deployable, List<WorkspaceObject>> workSpaceMap = new HashMap<Deployable, List<WorkspaceObject>>();
						// Every deployable is keyed with a null value. putAll copies these entries
						// into each user's map, so all users show the deployables without
						// workspace objects.
						for(Deployable deployable : deployables) {
							workSpaceMap.put(deployable, null);
						}
						
						// No children yet means first population, so every user is reset to the
						// deployables-only map.
						if(getChildCount() == 0) {
							// Initial case where no children exist
							List<UserWorkspaceObject> usersObj = service.loadAllFileObjects(load);
							for (UserWorkspaceObject user : usersObj) {
								// We make sure that the workspace objects map is clear and is initialized with an
								// empty set for each user.
								user.getWorkspaceMap().clear();
								user.getWorkspaceMap().putAll(workSpaceMap);
							}
							initializeCategoryNodes(childrenNodes, usersObj);
						} else {
							// If we have some category node User/System present, then we check which users already
							// have loaded Deployable objects and reload only those
							Set<String> addedUsers = new HashSet<String>();
							// Collects, per user name, the deployables already loaded in the
							// current tree, so only those are fetched again.
							Map<String, Set<String>> usersDeployableMap = getUserLoadedDeployables();
							List<UserWorkspaceObject> selectedUsersObj = null;
							// When nothing is loaded, selectedUsersObj stays null and addedUsers
							// stays empty, so the null list is never iterated below.
							if(usersDeployableMap != null && !usersDeployableMap.isEmpty()) {
								selectedUsersObj = service.loadDeployablesForUsers(usersDeployableMap);
								for(UserWorkspaceObject objs : selectedUsersObj) {
									addedUsers.add(objs.getUserName());
								}
							}
							// The other users are put back without objects, as in the initial case.
							List<UserWorkspaceObject> usersObj = service.loadAllFileObjects(load);
							// An index loop is used so set(i) can swap in the reloaded object.
							// Example: with users A and B where A had deployable X loaded, A is
							// replaced by its reloaded entry and B keeps only the deployables-only
							// map.
							for (int i = 0; i < usersObj.size(); i++) {
								usersObj.get(i).getWorkspaceMap().clear();
								usersObj.get(i).getWorkspaceMap().putAll(workSpaceMap);
								if (addedUsers.contains(usersObj.get(i).getUserName())) {
									for (UserWorkspaceObject reloaded : selectedUsersObj) {
										if (reloaded.getUserName().equals(usersObj.get(i).getUserName())) {
											usersObj.set(i, reloaded);
										}
									}
								}
							}
							initializeCategoryNodes(childrenNodes, usersObj);
						}
					}
				} else {
					childrenNodes.add(new UserWorkspaceObjectTreeNode(mode, DeploymentUtils.getCurrentUser()));
				}
			} else if (isImport) {
				for (String user : data.getUsers()) {
					childrenNodes.add(new UserWorkspaceObjectTreeNode(mode, user, data));
				}
			}
		} catch (Exception e) {
			// Any failure, including a data-loading one, is rethrown as UserReportableException.
			throw new UserReportableException (e);
		}
		return childrenNodes;
	}
	
	/**
	 * This method returns a Map<User, Set<Deployables>> which can then be used to repopulate the tree with additional
	 * set of data
	 * @return Map
	 */
	private Map<String, Set<String>> getUserLoadedDeployables() {
		// Walks three levels, root to category to user to deployable, and keys the sets by the
		// user node's actual name. A user under both categories gets one merged set, since the
		// names go into a HashSet.
		Map<String, Set<String>> userDeployablesMap = new HashMap<String, Set<String>>();
		Enumeration<DeployableObjectTreeNode> children = children();
		while (children.hasMoreElements()) {
			DeploymentRepositoryTreeNode categoryNode = (DeploymentRepositoryTreeNode) children.nextElement();
			Enumeration<DeployableObjectTreeNode> categorysChildren = categoryNode.children();
			while (categorysChildren.hasMoreElements()) {
				DeploymentRepositoryTreeNode userNode = (DeploymentRepositoryTreeNode) categorysChildren.nextElement();
				Enumeration<DeployableObjectTreeNode> subChildren = userNode.children();
				while (subChildren.hasMoreElements()) {
					DeploymentRepositoryTreeNode deployableNode = (DeploymentRepositoryTreeNode)subChildren.nextElement();
					// Only deployables that report loaded are recorded; untouched ones stay lazy.
					if (deployableNode.isLoaded()) {
						if(userDeployablesMap.containsKey(userNode.getActualName())) {
							userDeployablesMap.get(userNode.getActualName()).add(deployableNode.getActualName());
						} else {
							Set<String> deployablesSet = new HashSet<String>();
							deployablesSet.add(deployableNode.getActualName());
							userDeployablesMap.put(userNode.getActualName(), deployablesSet);
						}
					}
				}
			}
		}
		return userDeployablesMap;
	}

	@Override
	public Icon getIcon(boolean sel, boolean expanded,boolean hasFocus) {
		return icon;
	}

	@Override
	public boolean hasScreen() {
		return true;
	}

	@Override
	public TreeAssociatedScreen getAssociatedScreen() {
		return emptyScreen;
	}

	@Override
	public DeploymentRepositoryTreeNode registerAsOtherNodesScreen() {
		return null;
	}
	
	/**
	 * Popup actions for the root, built once per provider and returned as the same array on every
	 * request.
	 */
	private final class RootPopupProvider implements IPopupMenuProvider 
	{
		DeploymentAction[] actions = null;
		
		RootPopupProvider()
		{
			actions = new DeploymentAction[] {
				new RefreshAction(DeploymentRepositoryRootNode.this),
				new ExportAction(DeploymentRepositoryRootNode.this),
				new ImportAction(DeploymentRepositoryRootNode.this),
				new DeleteAction(DeploymentRepositoryRootNode.this)
			};
		}
		
		@Override
		public DeploymentAction[] getPopupMenuActions() {
			return actions;
		}

		@Override
		public Object getAssociatedNode() {
			return DeploymentRepositoryRootNode.this;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized void refresh(boolean fetchFreshData, boolean load) throws UserReportableException {
		// Children are created on the calling thread before the tree is touched. Only the swap
		// runs on the event thread, and invokeAndWait makes this method return after the swap.
		// synchronized keeps two refreshes of this root from interleaving.
		final List<DeploymentRepositoryTreeNode> children = (List<DeploymentRepositoryTreeNode>)createChildren(fetchFreshData, load);
		// The root of a tree has its children replaced on the event thread, which paints and
		// expands them.
		GUIUtil.invokeAndWait(new Runnable() {
			public void run() {
				int childCount = getChildCount();
				// Removing from the last index down keeps the remaining indices valid while the
				// children are cleared.
				for(int i = childCount - 1; i >= 0; i--) {
					remove(i);
				}
				for (DeploymentRepositoryTreeNode child:children)
				{
					insert(child, getChildCount());
				}
				
				// Hidden child nodes are filtered out only outside import mode; import roots show
				// everything from the data.
				if(!isImport)
					GUIUtil.filterHiddenChildNodesFrom(DeploymentRepositoryRootNode.this, false);
			}
		});
	}

	@Override
	public ILazyLoadOperation.LoadLevel getLoadLevel() {
		return ILazyLoadOperation.LoadLevel.BOTH;
	}
	
	/**
	 * Reports loaded only when every child is loaded, and then records that on this node. With no
	 * children the loop never runs, so the root is marked loaded. An exception while walking the
	 * children falls back to the stored flag.
	 */
	@Override
	public boolean isLoaded() {    	
		try {
			for(Object node : children) {
		    	if(!((DeploymentRepositoryTreeNode) node).isLoaded())
		    		return false;
			}
			setLoaded(true);
			return super.isLoaded();
		} catch(Exception e) { /* ignore */ }
		return super.isLoaded();
	}
	
	/**
	 * Both category nodes receive the same user list, and each one chooses which of those users to
	 * show.
	 */
	private void initializeCategoryNodes(List<DeploymentRepositoryTreeNode> childrenNodes, 
			List<UserWorkspaceObject> usersObj) throws UserReportableException {
		// Initialize Users Node
		DeploymentRepositoryUserNode usersNode = new DeploymentRepositoryUserNode(mode, usersObj);
		childrenNodes.add(usersNode);
		
		// Initialize SystemUsers Node
		DeploymentRepositorySystemsNode systemsUsersNode = new DeploymentRepositorySystemsNode(mode, usersObj);
		childrenNodes.add(systemsUsersNode);
	}
	
}
