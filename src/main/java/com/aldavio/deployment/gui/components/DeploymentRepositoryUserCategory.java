/*
 * Builds and refreshes the tree level that lists user workspace nodes. The constructor fills the
 * children at once through refresh, which asks createChildren for a new list and swaps it in. The
 * list comes from the user names in the import data, from the subclass's updateChildrenNodes in
 * admin mode or after a fresh fetch, or else from a single node for the current user. The users
 * list is shared state: a fresh fetch replaces it, and subclasses read it to build their nodes.
 */
package com.aldavio.deployment.gui.components;

import com.indigo.utils.gui.ImageLoader;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.components.popupproviders.UserCategoryPopupMenuProvider;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.screen.EmptyScreen;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.utils.DeploymentUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public abstract class DeploymentRepositoryUserCategory extends DeploymentRepositoryTreeNode {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_USERS_CATEGORY_NAME = "UsersCategory";

    private Icon icon;

    private ExportImportUtil data;

    private final DeploymentScreen emptyScreen;
	
	 /**
	  * Replaced whenever createChildren fetches fresh data; updateChildrenNodes in subclasses
	  * reads it to decide which user nodes to add.
	  */
	 public List<UserWorkspaceObject> users;

    public DeploymentRepositoryUserCategory(DeploymentGUIMode mode, ExportImportUtil data,
            List<UserWorkspaceObject> users,
            String nodeName) throws UserReportableException {
        super(mode, nodeName, false);
        // isImport is true exactly when import data is given; it selects the import branch of
        // createChildren and skips hidden-node filtering in refresh.
        this.isImport = data != null;
        this.data = data;
        this.users = users;
        this.icon = ImageLoader.loadAsIcon("images/icons/help.updates.manual.gif");
        setPopupMenuProvider(new UserCategoryPopupMenuProvider(this));
        this.emptyScreen = new EmptyScreen("Please select deployable or workspace object to see details.");
        // This runs before any subclass constructor body, so updateChildrenNodes can only rely on
        // fields set by this and the superclass constructors. The node has no parent yet, so its
        // children are replaced on the calling thread.
        refresh(false, false);
    }

    @Override
    public Icon getIcon(boolean sel, boolean expanded, boolean hasFocus) {
        return icon;
    }

    @Override
    public boolean hasScreen() {
        return true;
    }

    @Override
    public DeploymentRepositoryTreeNode registerAsOtherNodesScreen() {
        return null;
    }

    @Override
    public TreeAssociatedScreen getAssociatedScreen() {
        return emptyScreen;
    }

    @Override
    public synchronized void refresh(boolean fetchFreshData, boolean load) throws UserReportableException {
        final List<? extends DeploymentRepositoryTreeNode> childList = createChildren(fetchFreshData, load);

        /**
         * if nothing is removed or added, there is no need to sync-up existing and newly created children
         */
        if (childList == null) {
            return;
        }

        // A node of a tree has its children replaced on the event thread, which paints and
        // expands them; a node still being built has no parent yet and does it at once.
        Runnable replaceChildren = new Runnable() {
            public void run() {
                int childCount = getChildCount();
                // Removes from the last index down, so removing one child never shifts the index
                // of a child still to be removed.
                for (int i = childCount - 1; i >= 0; i--) {
                    remove(i);
                }

                sortNodes(childList);

                for (DeploymentRepositoryTreeNode child : childList) {
                    // Inserting at the current child count appends, so the children keep the order
                    // sortNodes leaves in the list.
                    insert(child, getChildCount());
                }

                if (!isImport) {
                    GUIUtil.filterHiddenChildNodesFrom(DeploymentRepositoryUserCategory.this, false);
                }
            }
        };
        if (getParent() == null) {
            replaceChildren.run();
        } else {
            // This blocks until the event thread has swapped the children, so a caller sees the
            // new children once refresh returns.
            GUIUtil.invokeAndWait(replaceChildren);
        }
    }

    /**
     * With fresh data and load set, all users are reloaded. With fresh data and no load, only
     * users that have loaded deployables are refetched. Example: alice has deployable X loaded and
     * bob has nothing loaded, so the map is {alice:[X]}. Bob's existing node is kept, and
     * updateChildrenNodes adds nodes from the returned users.
     */
    @Override
    protected List<? extends DeploymentRepositoryTreeNode> createChildren(boolean fetchFreshData, boolean load)
            throws UserReportableException {
        List<DeploymentRepositoryTreeNode> childrenNodes = new ArrayList<>();
        try {
            ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();

            if (fetchFreshData) {
                if (load) {
                    users = service.loadAllFileObjects(load);
                } else {
                    Map<String, Set<String>> usersDeployablesMap = getUserLoadedDeployables();

                    if (usersDeployablesMap == null || usersDeployablesMap.isEmpty()) {
                        // Returning null here, instead of an empty list, tells refresh to leave
                        // the tree unchanged.
                        return null;
                    }

                    users = service.loadDeployablesForUsers(usersDeployablesMap);

                    // Every child is cast to UserWorkspaceObjectTreeNode; children of users
                    // outside the map are carried over as they are.
                    Enumeration<UserWorkspaceObjectTreeNode> children = children();
                    while (children.hasMoreElements()) {
                        UserWorkspaceObjectTreeNode childNode = children.nextElement();
                        if (!usersDeployablesMap
                        .containsKey(childNode.getActualName())) {
                            childrenNodes.add(childNode);
                        }
                    }
                }

                updateChildrenNodes(service, childrenNodes);
            } else {
                // Without a fresh fetch, import mode makes one node per user name in the data.
                // Admin mode uses the subclass. Any other mode shows only the current user.
                if (isImport) {

                    for (String user : data.getUsers()) {
                        childrenNodes.add(new UserWorkspaceObjectTreeNode(mode, user, data));
                    }

                } else {
                    if (mode == DeploymentGUIMode.ADMIN) {
                        updateChildrenNodes(service, childrenNodes);
                    } else {
                        childrenNodes.add(new UserWorkspaceObjectTreeNode(mode, DeploymentUtils.getCurrentUser()));
                    }
                }
            }
            return childrenNodes;
        } catch (Exception e) {
            // Any failure, including failures in the service calls, reaches the caller as a
            // UserReportableException.
            throw new UserReportableException(e);
        }
    }

    @Override
    public boolean isLoaded() {
        try {
            // Once the flag is set it is returned directly, so the children are only scanned until
            // all of them have loaded.
            if (super.isLoaded()) {
                return true;
            }

            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                UserWorkspaceObjectTreeNode node = (UserWorkspaceObjectTreeNode) iterator.next();

                if (!node.isLoaded()) {
                    return false;
                }
            }
            // The flag is stored, so later calls return at once.
            setLoaded(true);
            return super.isLoaded();
        } catch (Exception e) {

            // If scanning the children throws, the stored flag is reported unchanged.
            return super.isLoaded();
        }

    }

    /**
     * Implementations append their user nodes to the given list. It is called on every fresh
     * fetch, and in admin mode when no fresh fetch is asked for.
     */
    protected abstract void updateChildrenNodes(ClientSideDeploymentManagementService service,
            List<DeploymentRepositoryTreeNode> childrenNodes) throws UserReportableException;

    @Override
    public ILazyLoadOperation.LoadLevel getLoadLevel() {
        return ILazyLoadOperation.LoadLevel.BOTH;
    }

    /**
     * Walks two levels: users, then their deployables. A user appears in the map only if at least
     * one deployable under it reports isLoaded. Example: alice with X loaded and Y not loaded
     * gives {alice:[X]}.
     */
    private Map<String, Set<String>> getUserLoadedDeployables() {
        Map<String, Set<String>> userDeployablesMap = new HashMap<>();

        Enumeration<DeployableObjectTreeNode> children = children();

        while (children.hasMoreElements()) {
            DeploymentRepositoryTreeNode userNode = children.nextElement();

            Enumeration<DeployableObjectTreeNode> subChildren = userNode.children();

            while (subChildren.hasMoreElements()) {
                DeploymentRepositoryTreeNode deployableNode = subChildren.nextElement();
                if (deployableNode.isLoaded()) {
                    if (userDeployablesMap.containsKey(userNode.getActualName())) {
                        userDeployablesMap.get(userNode.getActualName()).add(deployableNode.getActualName());
                    } else {
                        Set<String> deployablesSet = new HashSet<>();
                        deployablesSet.add(deployableNode.getActualName());
                        userDeployablesMap.put(userNode.getActualName(), deployablesSet);
                    }
                }
            }
        }

        return userDeployablesMap;
    }

}
