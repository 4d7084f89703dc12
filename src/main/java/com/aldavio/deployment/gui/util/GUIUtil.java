/*
 * Compares the server and client copies of a deployable's workspace objects, tags each tree node
 * with a sync status, and rolls leaf statuses up to parent folders. Path strings are the join key
 * throughout: they match server nodes against client nodes, rebuild trees from flat lists, merge
 * same-named branches, and select hidden paths, aliases and custom-action groups relative to the
 * deployable. Popup menus are built by cloning each node provider's actions, attaching the
 * selected nodes to the clones, and adding custom actions from a provider class loaded by name.
 * The remaining methods are tree-walking lookups, small Swing builders, and pruning of
 * workspace-object lists against objects that already exist.
 */
package com.aldavio.deployment.gui.util;

import com.indigo.neuron.gui.AldavioInternalFrame;
import com.indigo.neuron.gui.multimonitor.MultiMonitorFileChooserPane;
import com.indigo.ui.icon.AldavioIconFactory;
import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.indigo.utils.gui.ImageLoader;
import com.jidesoft.swing.JideScrollPane;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.ExistingWorkspaceObjects;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.actions.CustomActionsProvider;
import com.aldavio.deployment.gui.actions.CustomActionsProvider.CustomActionGroup;
import com.aldavio.deployment.gui.actions.DefaultActionID;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.actions.IActionPanel;
import com.aldavio.deployment.gui.actions.NewWindowAction;
import com.aldavio.deployment.gui.common.AutoExpandQuickTreeFilterField;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.common.StandardPanel;
import com.aldavio.deployment.gui.components.AliasableObject;
import com.aldavio.deployment.gui.components.DeployableObjectTreeNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTree;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.ILazyLoadOperation;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.components.popupproviders.IPopupMenuProvider;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.deployment.sync.ClientSideIndexManager;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;
import com.aldavio.library.ui.tree.TreeExpandCollapsePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.CollectionUtils;

/**
 * Has only static members and no fields. Shared state comes from the ClientSideIndexManager and
 * ClientSideDeploymentManager singletons and from the tree nodes, whose sync status, children and
 * loaded flags many methods change in place.
 */
public class GUIUtil
{
    /**
     * Merges one deployable's server-side and client-side nodes into a single list in which each
     * node carries a sync status; nodes are matched by path string. A null client list and an
     * empty one are handled differently. With a null client list there is nothing to compare, so
     * every server node is marked IN_SYNC and the caller's own server list is returned at once,
     * skipping the folder clean-up at the end. With an empty client list every server node is
     * marked as existing on the server only.
     */
    public static List<WorkspaceObjectTreeNode> compareAndMerge(String user, Deployable deployable, List<WorkspaceObjectTreeNode> serverNodes, List<WorkspaceObjectTreeNode> clientNodes)
    {
        List<WorkspaceObjectTreeNode> resultantList = new ArrayList<WorkspaceObjectTreeNode>();
        if(CollectionUtils.isEmpty(serverNodes) && CollectionUtils.isEmpty(clientNodes))
            return resultantList;

        if(deployable == null)
            return resultantList;

        // Deployables stored in both the file system and a database use a separate comparison
        // keyed on the custom-column source file. The persistence type is matched without regard
        // to case.
        if(!deployable.getPersistenceType().equalsIgnoreCase("FileSystem And Database"))
        {
            boolean comparisionRequired = true;
            if(CollectionUtils.isNotEmpty(serverNodes))
            {
                if(clientNodes == null)
                {
                    updateSyncStatus(serverNodes, DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC);
                    return serverNodes;
                }
                if(clientNodes.isEmpty())
                {
                    updateSyncStatus(serverNodes, DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_SERVER_ONLY);
                    comparisionRequired = false;
                    resultantList.addAll(serverNodes);
                }
            }

            // Reached with client nodes only when the server list is null or empty, because a
            // non-empty server list with a null client list has already returned. Every client
            // node then counts as client-only.
            if(clientNodes != null && !clientNodes.isEmpty() && (serverNodes == null || serverNodes.isEmpty()))
            {
                updateSyncStatus(clientNodes, DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_CLIENT_ONLY);
                comparisionRequired = false;
                resultantList.addAll(clientNodes);
            }

            // Both lists are non-empty here. The server pass runs first, so for a path present on
            // both sides the server node is the one put in the result. The client pass then only
            // refines that node's status or adds client-only nodes.
            if(comparisionRequired)
            {
                compareAndAddToResult(user, deployable, serverNodes, clientNodes, resultantList, true);
                compareAndAddToResult(user, deployable, clientNodes, serverNodes, resultantList, false);
            }
        }
        else
        {
            compareDBFileSystemAndAddToResult(user, deployable, serverNodes, clientNodes, resultantList);
        }

        // Client-only folders with no client-only file beneath them are dropped from the list.
        // Then server-only folders with no server-only file beneath them are shown as in sync.
        // Example: a server-only folder /D/b with nothing under it becomes IN_SYNC, while a
        // server-only /D/a above a server-only file /D/a/f keeps its status.
        removeEmptyFoldersExistingOnClientOnly(resultantList);

        markServersEmptyFoldersAsSynced(resultantList);

        return resultantList;
    }

    /**
     * Walks only the server list, so client-only nodes never enter the result and a null server
     * list adds nothing. A server file's status depends on whether an index entry exists and
     * whether the derived custom-column file is present on the client. Both present compares the
     * index's modified time for the user with its local time, and a difference gives
     * CHANGED_ON_CLIENT_ONLY. An index entry without a client copy gives EXISTS_ON_SERVER_ONLY; a
     * client copy without an entry gives EXISTS_ON_CLIENT_ONLY. Folders and everything else stay
     * IN_SYNC.
     */
    private static void compareDBFileSystemAndAddToResult(String user, Deployable deployable, List<WorkspaceObjectTreeNode> serversList, List<WorkspaceObjectTreeNode> clientsList, List<WorkspaceObjectTreeNode> result)
    {
        if(serversList == null)
            return;

        for(WorkspaceObjectTreeNode serverNode : serversList)
        {
            WorkspaceObject serverObject = (WorkspaceObject)serverNode.getWrappedObject();
            DeploymentRepositoryTreeNode.SyncStatus status = DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC;
            if(!serverObject.isFolder())
            {
                // Example: a CLASSNAME of app.Report gives Report.java. The index is searched for
                // that name under the actual object's parent path, while the client list is
                // searched for it under the server object's own parent path.
                String custColFileName = getCustomColumnFileName(serverObject);
                WorkspaceObject actualObject = WorkspaceObjectUtil.translateDeployableToActual(deployable, serverObject);
                // A server object that translates to no actual object is left IN_SYNC without any
                // lookup.
                if(actualObject != null)
                {
                    String actualCustColFileName = actualObject.getParentPath() + "/" + custColFileName;
                    DeploymentIndex index = ClientSideIndexManager.getInstance().getDeploymnetIndex(deployable.getName(), actualCustColFileName);
                    String deployableCustColFileName = serverObject.getParentPath() + "/" + custColFileName;
                    boolean existsOnClient = isWorkspaceObjectExistsWithPath(deployableCustColFileName, clientsList);
                    if(index != null)
                    {
                        if(!existsOnClient)
                        {
                            status = DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_SERVER_ONLY;
                        }
                        else
                        {
                            Date fileSystemTime = index.getLastModifiedTime(user);
                            Date localIndexedTime = index.getLocalTime();
                            if(!fileSystemTime.equals(localIndexedTime))
                            {
                                status = DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_CLIENT_ONLY;
                            }
                        }
                    }
                    else if(existsOnClient)
                    {
                        status = DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_CLIENT_ONLY;
                    }
                }
            }
            // Every server node is added whatever its status, and its status is set after the add.
            result.add(serverNode);
            updateSyncStatus(serverNode, status);
        }
    }

    /**
     * Matches each node of firstList by path in secondList. Unmatched nodes get the side-only
     * status for their side; matched ones get the file comparison. A node whose path is already in
     * result is not added again; instead its status is merged. IN_SYNC yields to the new status,
     * and CHANGED_ON_SERVER_ONLY meeting CHANGED_ON_CLIENT_ONLY, in either order, becomes
     * CHANGED_ON_BOTH. Any other existing status is kept. Each lookup is a linear scan, so a pass
     * is quadratic in list size.
     */
    private static void compareAndAddToResult(String user, Deployable deployable, List<WorkspaceObjectTreeNode> firstList, List<WorkspaceObjectTreeNode> secondList, List<WorkspaceObjectTreeNode> result, boolean isFirstListServers)
    {
        for(WorkspaceObjectTreeNode firstNode : firstList)
        {
            WorkspaceObjectTreeNode secondNode = findNodeIn(firstNode, secondList);
            DeploymentRepositoryTreeNode.SyncStatus status = null;
            if(secondNode == null)
            {
                status = isFirstListServers ? DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_SERVER_ONLY : DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_CLIENT_ONLY;
            }
            else
            {
                status = compareFileForChange(user, deployable, firstNode, isFirstListServers);
            }

            WorkspaceObjectTreeNode wsNode = findNodeIn(firstNode, result);
            if(wsNode == null)
            {
                result.add(firstNode);
                updateSyncStatus(firstNode, status);
            }
            else
            {
                // Both tests below use the status the node held before this pass, not a value just
                // set by the first test.
                DeploymentRepositoryTreeNode.SyncStatus wsNodesStatus = wsNode.getSyncStatus();
                if(wsNodesStatus == DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC && status != DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC)
                {
                    updateSyncStatus(wsNode, status);
                }

                if((wsNodesStatus == DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_SERVER_ONLY && status == DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_CLIENT_ONLY) ||
                   (wsNodesStatus == DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_CLIENT_ONLY && status == DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_SERVER_ONLY))
                {
                    updateSyncStatus(wsNode, DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_BOTH);
                }
            }
        }
    }

    /**
     * Folders are always IN_SYNC. For a file, the index entry is found by the deployable name and
     * the actual path the object maps to, and a missing entry counts as changed on both sides. On
     * the client side, the index's modified time for the user is compared with its recorded local
     * time. On the server side, the object's LAST_MODIFIED_TIME attribute, read as epoch
     * milliseconds, is compared with the index's server time. Date equality compares milliseconds,
     * so any difference marks a change on that side only.
     */
    private static DeploymentRepositoryTreeNode.SyncStatus compareFileForChange(String user, Deployable deployable, WorkspaceObjectTreeNode node, boolean isServersFile)
    {
        WorkspaceObject object = (WorkspaceObject)node.getWrappedObject();
        if(!object.isFolder())
        {
            DeploymentIndex index = ClientSideIndexManager.getInstance().getDeploymnetIndex(deployable.getName(), WorkspaceObjectUtil.translateDeployableToActual(deployable, object).getPath());
            if(index == null)
                return DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_BOTH;

            Date fileSystemTime = index.getLastModifiedTime(user);
            Date modTime = index.getLocalTime();
            if(isServersFile)
            {
                // The attribute is cast to Long, so server objects must carry it as a Long.
                fileSystemTime = new Date((Long)object.getAttribute(WorkspaceObject.DefaultAttributes.LAST_MODIFIED_TIME));
                modTime = index.getSeverTime();
            }
            if(!fileSystemTime.equals(modTime))
                return isServersFile ? DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_SERVER_ONLY : DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_CLIENT_ONLY;
        }

        return DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC;
    }

    /**
     * Empty folders are computed among the server-only nodes alone. A folder counts as empty when
     * no server-only file sits beneath it through an unbroken chain of server-only ancestors in
     * the list.
     */
    private static void markServersEmptyFoldersAsSynced(List<WorkspaceObjectTreeNode> nodes)
    {
        List<WorkspaceObjectTreeNode> emptyNodesOnServer = getNodesWithSyncStatusFrom(DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_SERVER_ONLY, nodes);
        List<WorkspaceObjectTreeNode> filteredList = new ArrayList<WorkspaceObjectTreeNode>();
        populateListWithEmptyFolders(emptyNodesOnServer, filteredList);
        updateSyncStatus(filteredList, DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC);
    }

    /**
     * Removes, from the merged list itself, the client-only folders that have no client-only file
     * beneath them, found the same way.
     */
    private static void removeEmptyFoldersExistingOnClientOnly(List<WorkspaceObjectTreeNode> nodes)
    {
        List<WorkspaceObjectTreeNode> clientNodesOnly = getNodesWithSyncStatusFrom(DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_CLIENT_ONLY, nodes);
        List<WorkspaceObjectTreeNode> filteredList = new ArrayList<WorkspaceObjectTreeNode>();
        populateListWithEmptyFolders(clientNodesOnly, filteredList);
        nodes.removeAll(filteredList);
    }

    /**
     * Replaces the contents of result with the nodes that are neither files nor ancestors of a
     * file in nodes. Each file and the chain of its ancestors found by path in the list are
     * gathered first, then subtracted from a copy of nodes. Example: with /D/a, /D/a/f and /D/b,
     * where only f is a file, the gathered set is f and /D/a, so result ends as just /D/b. If a
     * folder's parent folder is missing from the list, the chain breaks there and folders above
     * the gap count as empty.
     */
    private static void populateListWithEmptyFolders(List<WorkspaceObjectTreeNode> nodes, List<WorkspaceObjectTreeNode> result)
    {
        for(WorkspaceObjectTreeNode node : nodes)
        {
            WorkspaceObject object = (WorkspaceObject) node.getWrappedObject();
            if(!object.isFolder())
            {
                if(!result.contains(node))
                {
                    result.add(node);
                }

                for(WorkspaceObjectTreeNode n : findParentsByPath(node, nodes))
                {
                    if(!result.contains(n))
                    {
                        result.add(n);
                    }
                }

            }
        }
        // Subtracting from a copy of nodes keeps the input order in the output.
        List<WorkspaceObjectTreeNode> copyOfNodes = new ArrayList<WorkspaceObjectTreeNode>(nodes);
        copyOfNodes.removeAll(result);
        result.clear();
        result.addAll(copyOfNodes);
    }

    /**
     * Derives a custom column's source file name from the CLASSNAME attribute by taking the second
     * dot-separated segment and adding .java. For example, app.Price gives Price.java and a.b.C
     * gives b.java. The attribute is expected to contain at least one dot. A file without the
     * attribute yields just .java; a null object or a folder is logged as an error and yields an
     * empty string.
     */
    public static String getCustomColumnFileName(WorkspaceObject object)
    {
        String className = "";
        if(object != null && !object.isFolder())
        {
            Object fullClassName = object.getAttribute("CLASSNAME");
            if(fullClassName != null)
                className = fullClassName.toString().split("\\.")[1];
            return className+".java";
        }
        Log.error(GUIUtil.class.getName(), "getCustomColumnFileName", "Invalid Custom Column WorkspaceObject " + object);
        return className;
    }

    /**
     * Climbs by parent path. Each round scans the list for a node whose path equals the current
     * parent path, adds it, and moves on to that node's parent path. The first round without a
     * match ends the walk, and the result runs from the nearest ancestor outward. The contains
     * check stops a node whose parent path equals its own path from being added repeatedly.
     */
    private static List<WorkspaceObjectTreeNode> findParentsByPath(WorkspaceObjectTreeNode node, List<WorkspaceObjectTreeNode> list)
    {
        List<WorkspaceObjectTreeNode> result = new ArrayList<WorkspaceObjectTreeNode>();
        String parentPath = ((WorkspaceObject)(node.getWrappedObject())).getParentPath();
        boolean continueFindingParents;
        do
        {
            continueFindingParents = false;
            for(WorkspaceObjectTreeNode n : list)
            {
                WorkspaceObject nObj = (WorkspaceObject)n.getWrappedObject();
                if(parentPath.equals(nObj.getPath()) && !result.contains(n))
                {
                    result.add(n);
                    parentPath = nObj.getParentPath();
                    continueFindingParents = true;
                    break;
                }
            }
        } while (continueFindingParents);


        return result;
    }

    /**
     * Compares the enum constants by identity and keeps the nodes' order.
     */
    private static List<WorkspaceObjectTreeNode> getNodesWithSyncStatusFrom(DeploymentRepositoryTreeNode.SyncStatus status, List<WorkspaceObjectTreeNode> nodes)
    {
        List<WorkspaceObjectTreeNode> result = new ArrayList<WorkspaceObjectTreeNode>();
        for(WorkspaceObjectTreeNode node : nodes)
        {
            if(node.getSyncStatus() == status)
                result.add(node);
        }
        return result;
    }

    /**
     * Replaces each given node with the root of its tree, merges the roots level by level, and
     * returns the surviving top-level nodes. Merging moves children between nodes in place, so the
     * given trees are changed. A root reached from several given nodes is listed more than once
     * but kept only once in the result.
     */
    public static List<? extends MutableTreeNode> mergeDuplicateNodes(List<? extends MutableTreeNode> nodes)
    {
        // Start with the root node of the given node, which allows us to process the entire tree
        List<? extends MutableTreeNode> parentNodes = prepareParentList(nodes);
        List<MutableTreeNode> result = new ArrayList<MutableTreeNode>();
        mergeDuplicateNodesRecursively(parentNodes, result);
        return result;
    }

    /**
     * If node1 and node2 have all their parents named same then, return true
     */
    public static boolean areParentNamesEqual(TreeNode node1, TreeNode node2)
    {
        // If both nodes are null then they are considered to be having all parents equal.
        if(node1 == null && node2 == null)
        {
            return true;
        }

        // If any one of the nodes are null then they are not having equal parents.
        if((node1 == null && node2 != null) || (node2 == null && node1 != null))
        {
            return false;
        }

        // Compares one ancestor level per call and recurses upward; the nodes' own names are never
        // compared, only those of their parents. Example: a/b/x and a/b/y give true. a/x and c/a/x
        // give false, because after matching a the second node still has parent c while the first
        // has run out of parents.
        TreeNode parentNode1 = node1.getParent();
        TreeNode parentNode2 = node2.getParent();

        // We have reached the top the tree. So this means the names of all parents are equal.
        if(parentNode1 == null && parentNode2 == null)
        {
            return true;
        }

        // If one of the parent is null, then all the parents are not equal
        if((parentNode1 == null && parentNode2 != null) || (parentNode2 == null && parentNode1 != null))
        {
            return false;
        }

        String parentName1 = getActualNameIfHasAlias(parentNode1);
        String parentName2 = getActualNameIfHasAlias(parentNode2);

        if(!parentName1.equals(parentName2))
        {
            return false;
        }

        return areParentNamesEqual(parentNode1, parentNode2);
    }

    /**
     * Returns the actual name of the given object when the object is {@code AliasableObject} and
     * the actual name is separately available.
     * @param node
     * @return
     */
    private static String getActualNameIfHasAlias(TreeNode node)
    {
        // Aliased nodes are compared and joined by their real names, so a display alias does not
        // change paths or merges; other nodes use toString.
        return (node instanceof AliasableObject) ? ((AliasableObject)node).getActualName() : node.toString();
    }

    /**
     * Climbs from each node to its root and keeps one entry per input node, in input order.
     */
    private static List<? extends MutableTreeNode> prepareParentList(List<? extends MutableTreeNode> nodes)
    {
        List<MutableTreeNode> parentList = new ArrayList<MutableTreeNode>();
        for(MutableTreeNode node : nodes)
        {
            MutableTreeNode parent = (MutableTreeNode)node.getParent();
            MutableTreeNode topParent = node;
            // We dont check for equality with nodes in parentList here because there is
            // less probability of duplicate entries at root level
            while(parent != null)
            {
                topParent = parent;
                parent = (MutableTreeNode)parent.getParent();
            }
            parentList.add(topParent);
        }
        return parentList;
    }

    /**
     * Works on one level of nodes. Each node not yet absorbed absorbs every other node on the
     * level with the same real name and the same chain of parent names. The absorbed node's
     * children are inserted one by one at the end of the survivor, and absorbed nodes are detached
     * from their parents afterwards. So the first occurrence survives and keeps its own children
     * first. Survivors go into result only on the top call; the recursive call passes null. The
     * survivors' children form the next level, and merging continues down until a level has no
     * children.
     */
    private static void mergeDuplicateNodesRecursively(List<? extends MutableTreeNode> nodes, List<? super MutableTreeNode> result)
    {
        List<MutableTreeNode> mergedNodes = new ArrayList<MutableTreeNode>();
        List<MutableTreeNode> nodesNotToBeProcessed = new ArrayList<MutableTreeNode>();
        for(MutableTreeNode mutableNode : nodes)
        {
            if(!nodesNotToBeProcessed.contains(mutableNode))
            {
                for(MutableTreeNode node : nodes)
                {
                    if(!node.equals(mutableNode) && (!nodesNotToBeProcessed.contains(node)))
                    {
                        if(getActualNameIfHasAlias(mutableNode).equals(getActualNameIfHasAlias(node)) &&
                                areParentNamesEqual(mutableNode, node))
                        {
                            Enumeration<MutableTreeNode> e = node.children();
                            while(e.hasMoreElements())
                            {
                                mutableNode.insert(e.nextElement(), mutableNode.getChildCount());
                            }
                            nodesNotToBeProcessed.add(node);
                        }
                    }
                }
            }

            if(!mergedNodes.contains(mutableNode) && !nodesNotToBeProcessed.contains(mutableNode))
            {
                mergedNodes.add(mutableNode);
            }
        }

        for(MutableTreeNode nodesToBeRemoved : nodesNotToBeProcessed)
        {
            nodesToBeRemoved.removeFromParent();
        }

        if(result != null)
        {
            for(MutableTreeNode treeNode : mergedNodes)
            {
                result.add(treeNode);
            }
        }

        boolean atLeastOneChildrenAvailable = false;
        List<MutableTreeNode> nodesToBeMergedAgain = new ArrayList<MutableTreeNode>();
        // Example: chains A/B/x and A/B/y give two A roots. The first A absorbs the second and
        // gains two B children; at the next level the two B nodes merge, leaving a single B that
        // holds x and y.
        for(MutableTreeNode mergedNode : mergedNodes)
        {
            Enumeration<?> enumNodes = mergedNode.children();
            while(enumNodes.hasMoreElements())
            {
                nodesToBeMergedAgain.add((MutableTreeNode)enumNodes.nextElement());
                atLeastOneChildrenAvailable = true;
            }
        }

        if(atLeastOneChildrenAvailable)
        {
            mergeDuplicateNodesRecursively(nodesToBeMergedAgain, null);
        }
    }

	/**
	 * A path is hidden when it, or any ancestor obtained by cutting at the last slash, is in the
	 * list. Example: /a/b/c checks /a/b/c, /a/b, /a and finally /, then the empty remainder ends
	 * the loop. So a listed / hides every path except / itself. A path without a leading slash,
	 * such as a/b, checks a/b and a, then stops at the missing slash. A null or empty list, or a
	 * blank path, hides nothing.
	 */
	private static boolean isHiddenPath(String path, List<String> hiddenPaths)
	{
		if (hiddenPaths != null && !hiddenPaths.isEmpty()
				&& !StringUtils.isNullOrWhitespace(path))
		{
			// The root path cannot be hidden.
			if ("/".equals(path))
				return false;

			while (!StringUtils.isNullOrWhitespace(path))
			{
				if (hiddenPaths.contains(path))
					return true;

				int lastIndexOfSlash = path.lastIndexOf("/");
				if(lastIndexOfSlash <0)
				{
				    break;
				}
				// Cutting at a slash at index 0 keeps the slash, so a one-segment path like /a
				// becomes / rather than an empty string. Cutting / itself leaves an empty string,
				// which ends the loop.
				path = path.substring(0, path.length()>1 && lastIndexOfSlash == 0 ? 1 : lastIndexOfSlash);
			}
		}

        return false;
	}

    /**
     * Builds a tree of path segments under a new unnamed root, or returns null for a null or empty
     * array. Sorting is done on a copy, so the caller's array keeps its order. Each path becomes a
     * chain of nodes, and chains sharing leading segments are merged into one branch. Each
     * top-level branch is then pruned of the hidden paths of the deployable named by its first
     * segment.
     */
    public static JTree createDependencyTree( WorkspaceObject[] workspaceObjects )
    {
        if(workspaceObjects != null && workspaceObjects.length != 0)
        {
            DependencyTreeNode root = new DependencyTreeNode();
            List<WorkspaceObject> list = sortWorkspaceObjectsByPath( new ArrayList<WorkspaceObject>(Arrays.asList(workspaceObjects)) );
            List<DependencyTreeNode> nodes = new ArrayList<DependencyTreeNode>();
            for(WorkspaceObject obj : list)
            {
                // createHierarchy returns the deepest node of the chain, and mergeDuplicateNodes
                // climbs back up to the chain's root. A path with no non-empty segment gives null
                // and is skipped.
                DependencyTreeNode node = createHierarchy( obj.getPath() );
                if(node != null)
                {
                    nodes.add( node );
                }
            }
            List<? extends MutableTreeNode> mergedNodes = mergeDuplicateNodes(nodes);
            for(MutableTreeNode mergedNode : mergedNodes)
            {
                root.add(mergedNode);
            }
            Enumeration<?> children = root.children();
            while(children.hasMoreElements())
            {
                DependencyTreeNode dependencyNode = ((DependencyTreeNode)children.nextElement());
                // With isDependencyNode true, the branch's own name is read as the deployable
                // name, and paths are taken relative to it.
                filterHiddenChildNodesFrom(dependencyNode, true);
            }
            JTree dependencyTree = new DeploymentRepositoryTree(new DefaultTreeModel(root));
            return dependencyTree;
        }
        return null;
    }

    /**
     * From the given {@code node} finds the alias name configured for it. The deployable
     * relevant for this node will be found and the GUI Configuration (latest) of this
     * deployable is read to find the alias (if configured).
     * @param node
     * @return
     */
    public static String readAliasNameFromConfig(TreeNode node, boolean isDependencyNode)
    {
        // Returns null when the node is null or no deployable name can be found for it. Otherwise
        // it returns the alias mapped to the node's config path in the deployable held by
        // ClientSideDeploymentManager. When the map, the deployable, the path or the alias is
        // missing, it returns an empty string. The config path is relative to the deployable, e.g.
        // /a/b for a node two levels below it, so dependency trees and repository trees share the
        // same keys.
        if(node != null)
        {
            String deployableName = "";
            // Dependency nodes find their deployable by climbing to a node flagged as a
            // deployable. Repository nodes climb to the nearest node that wraps a Deployable.
            if(isDependencyNode)
            {
                deployableName = getDeployableNameFromDepedencyNode((DependencyTreeNode)node);
            }
            else
            {
                Deployable deployable = getDeployable((DeploymentRepositoryTreeNode)node);
                if(deployable != null)
                {
                    deployableName = deployable.getName();
                }
            }

            if(!StringUtils.isNullOrWhitespace(deployableName))
            {
                String aliasName = "";
                Map<String, Deployable> depMap = ClientSideDeploymentManager.getInstance().getDeployableMap();
                if(depMap != null)
                {
                    Deployable latestDeployable = depMap.get(deployableName);
                    if(latestDeployable != null)
                    {
                        String path = createActualPathStringForConfig(node, isDependencyNode);
                        if(!StringUtils.isNullOrWhitespace(path))
                        {
                            Map<String, String> aliasMap = latestDeployable.getAliasMap();
                            if(aliasMap != null)
                            {
                                aliasName = aliasMap.get(path);
                            }
                        }
                    }
                }
                return (aliasName == null) ? "" : aliasName;
            }
        }
        return null;
    }

    /**
     * Returns the real name of the node, or of its nearest ancestor flagged as a deployable node.
     * Returns an empty string when the climb reaches the root without finding one.
     */
    private static String getDeployableNameFromDepedencyNode(DependencyTreeNode node)
    {
        while(node != null)
        {
            if(node.isDeployableNode())
            {
                return node.getActualName();
            }
            node = (DependencyTreeNode)node.getParent();
        }

        return "";
    }

    /**
     * Finds the display name of the given object by checking whether the alias name
     * is configured for it.
     * @param node
     * @return
     */
    public static String findDisplayNameFor(AliasableObject node)
    {
        String name = "";
        if(node != null)
        {
            // A blank alias falls back to the real name, and a null node gives an empty string.
            name = node.getAliasName();
            if(StringUtils.isNullOrWhitespace(name))
            {
                name = node.getActualName();
            }
        }
        return name;
    }

    /**
     * Joins the real names of the nodes from the root down to node, each preceded by a slash,
     * leaving out the first skipLevel levels; a negative skipLevel counts as zero. Example: for
     * root R, then D, a and b, skipLevel 2 gives /a/b and skipLevel 0 gives /R/D/a/b. When
     * skipLevel reaches the depth, the result is empty.
     */
    public static String createActualPathString(TreeNode node, int skipLevel)
    {
        Object[] objects = formPathArray(node);
        String title = "";
        skipLevel = skipLevel>0 ? skipLevel : 0;
        for(int i = skipLevel; i < objects.length; i++)
        {
            title += ("/" + getActualNameIfHasAlias((TreeNode)objects[i]));
        }
        return title;
    }

    /**
     * Splits the path on slashes and skips empty segments, such as the one before a leading slash
     * or between doubled slashes. Each remaining segment is decoded and linked as a child of the
     * previous one. The deepest node is returned, not the first, and callers reach the top through
     * getParent. Example: /D/a/b gives D holding a holding b, and returns b. A path with no
     * non-empty segment gives null.
     */
    private static DependencyTreeNode createHierarchy(String path)
    {
        String[] elements = path.split("/");
        DependencyTreeNode parent = null;

        for(String element : elements)
        {
            if(!com.aldavio.library.util.StringUtils.nullOrEmpty(element))
            {
                DependencyTreeNode child = new DependencyTreeNode(SpecialCharHandlerUtil.decodeSlashChars(element));
                if(parent == null)
                    parent = child;
                else
                {
                    parent.add(child);
                    parent = child;
                }
            }
        }
        return parent;
    }

    /**
     * Exact, case-sensitive path match by linear scan.
     */
    private static boolean isWorkspaceObjectExistsWithPath(String path, List<WorkspaceObjectTreeNode> wsObjectList)
    {
        for(WorkspaceObjectTreeNode node : wsObjectList)
        {
            WorkspaceObject object = (WorkspaceObject)node.getWrappedObject();
            if(object.getPath().equals(path))
                return true;
        }
        return false;
    }

    /**
     * Returns the first node in the list whose wrapped object has the same path string, or null.
     * This path match is the identity the merge methods use.
     */
    private static WorkspaceObjectTreeNode findNodeIn(WorkspaceObjectTreeNode node, List<WorkspaceObjectTreeNode> nodes)
    {
        WorkspaceObject wsObj = (WorkspaceObject)node.getWrappedObject();
        String path = wsObj.getPath();
        for(WorkspaceObjectTreeNode lNode : nodes)
        {
            String lPath = ((WorkspaceObject)lNode.getWrappedObject()).getPath();
            if(path.equals(lPath))
                return lNode;
        }
        return null;
    }

    private static void updateSyncStatus(WorkspaceObjectTreeNode node, DeploymentRepositoryTreeNode.SyncStatus status)
    {
        node.setSyncStatus(status);
    }

    private static void updateSyncStatus(List<WorkspaceObjectTreeNode> nodes, DeploymentRepositoryTreeNode.SyncStatus status)
    {
        for(WorkspaceObjectTreeNode node : nodes)
        {
            node.setSyncStatus(status);
        }
    }

    /**
     * Processes only a root, a node without a parent; any other node, or null, is ignored. Leaves
     * keep their own status and push it up to their ancestors.
     */
    public static void updateSyncStatusForAllNodes(DeploymentRepositoryTreeNode root)
    {
        if(root == null ||root.getParent() != null)
            return;
        updateSyncStatusRecursively(root, new HashSet<DeploymentRepositoryTreeNode>() );
    }

    /**
     * Walks depth-first: nodes with children are descended into, and each leaf reached pushes its
     * status to all of its ancestors. The set is shared across the whole walk and records
     * ancestors already known to have an out-of-sync leaf below them.
     */
    private static void updateSyncStatusRecursively(DeploymentRepositoryTreeNode node, Set<DeploymentRepositoryTreeNode> set)
    {
        Enumeration<?> children = node.children();
        while(children.hasMoreElements())
        {
            DeploymentRepositoryTreeNode childNode = ((DeploymentRepositoryTreeNode)children.nextElement());
            if(childNode.getChildCount() > 0)
                updateSyncStatusRecursively( childNode, set);
            else
                updateParents(childNode, set);
        }
    }

    /**
     * Walks from the leaf's parent up to the root. An in-sync leaf sets each ancestor to IN_SYNC
     * unless the set already holds that ancestor. An out-of-sync leaf turns each IN_SYNC ancestor
     * into CHILDREN_NOT_IN_SYNC and adds every ancestor to the set, so a later in-sync leaf cannot
     * undo it. Example: folder F starting IN_SYNC, with leaf x IN_SYNC and leaf y
     * CHANGED_ON_CLIENT_ONLY, ends as CHILDREN_NOT_IN_SYNC in either order.
     */
    private static void updateParents( DeploymentRepositoryTreeNode node, Set<DeploymentRepositoryTreeNode> set)
    {
        DeploymentRepositoryTreeNode parent = (DeploymentRepositoryTreeNode)node.getParent();
        DeploymentRepositoryTreeNode.SyncStatus status = node.getSyncStatus();
        while(parent != null)
        {
            if(status == DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC)
            {
                if(!set.contains(parent))
                    parent.setSyncStatus(DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC);
            }
            else
            {
                if(parent.getSyncStatus() == DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC)
                    parent.setSyncStatus(DeploymentRepositoryTreeNode.SyncStatus.CHILDREN_NOT_IN_SYNC);
                set.add(parent);
            }
            parent = (DeploymentRepositoryTreeNode)parent.getParent();
        }
    }

    /**
     * Turns a flat list into trees by path. The smallest slash count marks the top level: nodes at
     * that count become roots in the result. Every other node is hung under the first root that is
     * its ancestor, at the node whose path equals its parent path. Both sorts reorder the caller's
     * list. Nodes with no root ancestor, or whose direct parent is not in the tree, are left out.
     * Example: /D/a, /D/a/b and /D/a/b/c give one root /D/a with b under it and c under b.
     */
    public static List<WorkspaceObjectTreeNode> createRelation(List<WorkspaceObjectTreeNode> nodes)
    {
        List<WorkspaceObjectTreeNode> result = new ArrayList<WorkspaceObjectTreeNode>();
        if(nodes != null && !nodes.isEmpty())
        {
            int minLevel = org.apache.commons.lang.StringUtils.countMatches(((WorkspaceObject)sortWorkspaceObjectTreeNodesByLevel(nodes).get(0).getWrappedObject()).getPath(), "/");
            // Sorting by path puts each parent before its descendants, because a path sorts before
            // any longer path it prefixes.
            sortWorkspaceObjectTreeNodesByPath(nodes);
            for(WorkspaceObjectTreeNode node : nodes)
            {
                WorkspaceObject obj = (WorkspaceObject)node.getWrappedObject();
                if(org.apache.commons.lang.StringUtils.countMatches(obj.getPath(), "/") == minLevel)
                {
                    result.add(node);
                    continue;
                }
                for(WorkspaceObjectTreeNode relatedNode : result)
                {
                    WorkspaceObject rNObj = (WorkspaceObject)relatedNode.getWrappedObject();
                    if(isAncestor(rNObj, obj))
                    {
                        addToAppropriateNode(node, relatedNode);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true when each slash-separated segment of parent's path equals the segment at the
     * same position in child's parent path, that is, when parent is child's parent or a higher
     * ancestor. Example: /D/a against a child at /D/a/b/c, whose parent path is /D/a/b, compares
     * the empty first segment, D and a, and returns true. The child's parent path must have at
     * least as many segments as parent's path.
     */
    public static boolean isAncestor(WorkspaceObject parent, WorkspaceObject child)
    {
        String[] pPathElements = parent.getPath().split("/");
        String[] cParentPath = child.getParentPath().split("/");
        for(int i=0; i<pPathElements.length; i++)
        {
            if(!pPathElements[i].equals(cParentPath[i]))
                return false;
        }
        return true;
    }

    /**
     * Adds nodeToAdd directly when parentNode is its parent by path. Otherwise it descends into
     * the first child that is an ancestor of nodeToAdd and repeats there. Returns false when no
     * child on the way is an ancestor; nothing is added in that case.
     */
    private static boolean addToAppropriateNode(WorkspaceObjectTreeNode nodeToAdd, WorkspaceObjectTreeNode parentNode)
    {
        WorkspaceObject addingObj = (WorkspaceObject)nodeToAdd.getWrappedObject();
        WorkspaceObject parentObj = (WorkspaceObject)parentNode.getWrappedObject();
        if(parentObj.getPath().equals(addingObj.getParentPath()))
        {
            parentNode.add(nodeToAdd);
            return true;
        }
        Enumeration<?> children = parentNode.children();
        while(children.hasMoreElements())
        {
            WorkspaceObjectTreeNode childNode = ((WorkspaceObjectTreeNode)children.nextElement());
            WorkspaceObject childNodeObj = (WorkspaceObject)childNode.getWrappedObject();
            if(isAncestor(childNodeObj, addingObj))
            {
                if(addingObj.getParentPath().equals(childNodeObj.getPath()))
                {
                    childNode.add(nodeToAdd);
                    return true;
                }
                else
                    return addToAppropriateNode(nodeToAdd, childNode);
            }
        }
        return false;
    }


    /**
     * Sorts in place by plain String order of the paths and returns the same list.
     */
    public static List<WorkspaceObjectTreeNode> sortWorkspaceObjectTreeNodesByPath( List<WorkspaceObjectTreeNode> nodes )
    {
        Collections.sort( nodes, new Comparator<WorkspaceObjectTreeNode>()
        {
            public int compare(WorkspaceObjectTreeNode node1, WorkspaceObjectTreeNode node2)
            {
                WorkspaceObject object1 = (WorkspaceObject)node1.getWrappedObject();
                WorkspaceObject object2 = (WorkspaceObject)node2.getWrappedObject();
                return object1.getPath().compareTo( object2.getPath() );
            }
        });
        return nodes;
    }

    public static List<WorkspaceObject> sortWorkspaceObjectsByPath( List<WorkspaceObject> objects )
    {
        Collections.sort( objects, new Comparator<WorkspaceObject>()
        {
            public int compare(WorkspaceObject object1, WorkspaceObject object2)
            {
                return object1.getPath().compareTo( object2.getPath() );
            }
        });
        return objects;
    }

    /**
     * Sorts in place by depth, counted as the number of slashes in the path, then by path within
     * the same depth, so shallow nodes come first. createRelation reads the first element as the
     * top level.
     */
    public static List<WorkspaceObjectTreeNode> sortWorkspaceObjectTreeNodesByLevel( List<WorkspaceObjectTreeNode> nodes )
    {
        Collections.sort( nodes, new Comparator<WorkspaceObjectTreeNode>()
        {
            public int compare(WorkspaceObjectTreeNode node1, WorkspaceObjectTreeNode node2)
            {

                WorkspaceObject object1 = (WorkspaceObject)node1.getWrappedObject();
                WorkspaceObject object2 = (WorkspaceObject)node2.getWrappedObject();
                String path1 = object1.getPath();
                String path2 = object2.getPath();
                int level1 = org.apache.commons.lang.StringUtils.countMatches(path1, "/");
                int level2 = org.apache.commons.lang.StringUtils.countMatches(path2, "/");
                if(level1 != level2)
                    return level1<level2 ? -1 : (level1 == level2 ? 0 : 1);
                else
                    return path1.compareTo(path2);
            }
        });
        return nodes;
    }

    /**
     * Function to recursively delete a directory with files in it including all hidden files.
     * @param fileToBeDeleted
     * @return
     */
    public static boolean recursiveDelete(File fileToBeDeleted)
    {
        // Returns true only when everything, the directory included, was deleted. Once a deletion
        // fails, the && short-circuit skips every later delete call, so the remaining entries and
        // the directory itself are not attempted. A listing that returns null is treated as an
        // empty directory.
        boolean success = true;
        if(!fileToBeDeleted.isDirectory())
        {
            return fileToBeDeleted.delete();
        }

        File[] files = fileToBeDeleted.listFiles();
        if (files != null && files.length != 0) {
            for(File file : files)
            {
                if(file.isDirectory())
                    success = success && recursiveDelete(file);
                else
                    success = success && file.delete();
            }
        }
        return success && fileToBeDeleted.delete();
    }

    /**
     * Folds DefaultMutableTreeNode.getSharedAncestor over all the nodes, and a node counts as its
     * own ancestor. So a single node gives itself, and a node together with its descendant gives
     * the first node. Null or empty input gives null.
     */
    public static TreeNode findCommonParent(DefaultMutableTreeNode[] nodes)
    {
        if(nodes == null || nodes.length == 0)
        {
            return null;
        }

        DefaultMutableTreeNode sharedAncestor = nodes[0];
        for(DefaultMutableTreeNode node : nodes)
        {
            sharedAncestor = (DefaultMutableTreeNode)sharedAncestor.getSharedAncestor(node);
        }
        
        return sharedAncestor;
    }

    
    /**
     * Climbs parent links to the top; a node without a parent is its own root.
     */
    public static TreeNode findRoot(TreeNode node)
    {
        if(node == null)
            return null;
        
        TreeNode parent = node.getParent();
        TreeNode topParent = node;
        while(parent != null)
        {
            topParent = parent;
            parent = parent.getParent();
        }
        
        
        return topParent;
    }

    /**
     * Returns the nodes from the root down to node, root first, which is the shape TreePath
     * expects. A null node gives null.
     */
    public static Object[] formPathArray(TreeNode node)
    {
        if(node == null)
            return null;
        List<Object> parentNodes = new LinkedList<Object>();

        parentNodes.add(node);
        TreeNode parent = node.getParent();

        while(parent != null)
        {
            parentNodes.add(0, parent);
            parent = parent.getParent();
        }

        return parentNodes.toArray();
    }

    public static TreePath  formTreePath(TreeNode node)
    {
        return new TreePath(formPathArray(node));
    }

    /**
     * Looks only at the root's direct children and collects the real names of those that are user
     * nodes. Other children are skipped, and duplicate names collapse in the set.
     */
    public static Set<String> getAllUsers( DeploymentRepositoryTreeNode node )
    {
        Set<String> users = new HashSet<String>();
        Enumeration<?> children = findRoot(node).children();
        while(children.hasMoreElements())
        {
            Object userNode = children.nextElement();
            if(userNode != null && userNode instanceof UserWorkspaceObjectTreeNode)
            {
                users.add(getActualNameIfHasAlias((TreeNode)userNode));
            }
        }
        return users;
    }

    /**
     * Joins the display strings of the path below the root with slashes and no leading slash. USER
     * mode also leaves out the level directly under the root. Example in USER mode: root, U, D, a
     * gives D/a. When nothing is left, as for the root or a user node in USER mode, the node's own
     * string is used.
     */
    public static String createTitleForGUI(DeploymentRepositoryTreeNode node, DeploymentGUIMode mode)
    {
        Object[] objects = formPathArray(node);
        int cutDown = 1;
        if(DeploymentGUIMode.USER == mode)
        {
            cutDown = 2;
        }
        String title = "";
        for(int i=cutDown; i < objects.length; i++)
        {
            title += objects[i].toString();
            if(i < objects.length -1)
                title += "/";
        }
        title = "".equals(title)? node.toString() : title;
        return title;
    }

	/**
	 * Builds the node's path relative to its deployable. Nothing is collected before the first
	 * DeployableObjectTreeNode; that node contributes only the leading slash, and each node after
	 * it adds its real name. Example: root, U, D, a, b gives /a/b once the trailing slash is cut.
	 * The deployable node itself gives /, and a node with no deployable ancestor gives an empty
	 * string.
	 */
	public static String createPathStrFromDeployable(DeploymentRepositoryTreeNode node)
	{
		Object[] objects = formPathArray(node);
		String title = "";
		int startCreating = 0;
		for (Object object : objects)
		{
			// Once the DeployableGroup node is found, we've reached the exact node configuration is normally added.
			if (object != null && object instanceof DeployableObjectTreeNode)
			{
				++startCreating;
			}
			else if (startCreating == 1 || !StringUtils.isNullOrWhitespace(title))
			{
				// The node right after the deployable moves the counter from 1 to 2. From then on
				// the non-blank title keeps it at 2 or above, so every later node is appended.
				++startCreating;
			}

			// The path is always relative to the "/"
			if (startCreating == 1)
				title = "/";
			else if (startCreating >= 2)
			{
				title += getActualNameIfHasAlias((TreeNode)object) + "/";
			}
		}

		if (title.length() > 1)
			title = title.substring(0, title.lastIndexOf("/"));

		return title;
	}

	/**
	 * Full path with every level, root included; a null node gives an empty string.
	 */
	public static String formPathString(TreeNode node)
    {
        String path = "";

        if (node != null)
        {
            path = createActualPathString(node, 0);
        }

        return path;
    }
    
    /**
     * Returns true when one path's segments are a prefix of the other's, in either direction,
     * equal paths included. Example: /a/b with /a/b/c gives true, and /a/b with /a/c gives false.
     * String.split drops trailing empty segments, so /a/ and /a compare as equal. But a/b and /a/b
     * do not, because only the second starts with an empty segment.
     */
    public static boolean isParentChild(String path1, String path2)
    {
        String[] pPathElements = path1.split("/");
        String[] cParentPath = path2.split("/");
        if(pPathElements.length <= cParentPath.length)
        {
            for(int i=0; i<pPathElements.length; i++)
            {
                if(!pPathElements[i].equals(cParentPath[i]))
                    return false;
            }
        }
        else
        {
            for(int i=0; i<cParentPath.length; i++)
            {
                if(!cParentPath[i].equals(pPathElements[i]))
                    return false;
            }
        }
        return true;
    }
    
    public static List<Deployable> getDeployablesUnder(UserWorkspaceObjectTreeNode userNode)
    {
        List<Deployable> deployables = new ArrayList<Deployable>();
        if(userNode != null)
        {
            Enumeration<?> children = userNode.children();
            while(children.hasMoreElements())
            {
                // Each child is cast to DeployableObjectTreeNode and its wrapped object to
                // Deployable, so the user node must hold only deployable nodes. A null user node
                // gives an empty list.
                DeployableObjectTreeNode deployableNode = (DeployableObjectTreeNode)children.nextElement();
                Deployable deployable =  (Deployable)deployableNode.getWrappedObject();
                deployables.add(deployable);
            }
        }
        return deployables;
    }
    
    /**
     * Returns the Deployable wrapped by the node or by its nearest ancestor that wraps one.
     * Returns null when there is none or the node is null.
     */
    public static Deployable getDeployable(DeploymentRepositoryTreeNode node)
    {
        Deployable deployable = null;
        
        if(node != null)
        {
            Object obj = node.getWrappedObject();
            if(obj instanceof Deployable)
            {
                return (Deployable)obj;
            }
            else
            {
                DeploymentRepositoryTreeNode parent = (DeploymentRepositoryTreeNode)node.getParent();
                while(parent != null)
                {
                    Object wrappedObj = parent.getWrappedObject();
                    if(wrappedObj instanceof Deployable)
                    {
                        return (Deployable)wrappedObj;
                    }
                    parent = (DeploymentRepositoryTreeNode)parent.getParent();
                }
            }
        }
        
        return deployable;
    }

    /**
     * Starts at node itself and matches the exact runtime class, so a subclass of nodeClass does
     * not match; that exact match is what makes the unchecked cast hold. Returns null when no node
     * up to the root has that class.
     */
    public static <T extends TreeNode> T getAncestorNodeOfType(TreeNode node, Class<T> nodeClass)
    {
        T ancestorNode = null;
        TreeNode parentNode = node;
        while(parentNode != null)
        {
            if(parentNode.getClass() == nodeClass)
            {
                ancestorNode = (T)parentNode;
                break;
            }

            parentNode = parentNode.getParent();
        }
        return ancestorNode;
    }
    
    /**
     * Returns the real name of the node or of its nearest user-node ancestor, or an empty string
     * if there is none.
     */
    public static String getUserIDFrom(DeploymentRepositoryTreeNode node)
    {
        String userID = "";
     
        while(node != null)
        {
            if(node instanceof UserWorkspaceObjectTreeNode)
            {
                userID = node.getActualName();
                break;
            }
            node = (DeploymentRepositoryTreeNode)node.getParent();
        }
        
        return userID;
    }
    
    
    /**
     * Follows the slash-separated path from the root of node's tree, matching real names. A blank
     * segment, or one equal to the current node's own name, leaves the position unchanged, so the
     * path may start with the root's name or leave it out. Example with root R: /R/U/D and /U/D
     * both reach D, and a segment with no matching child gives null. A segment that repeats its
     * parent's name, as in /U/U, is consumed without descending.
     */
    public static TreeNode findNodeInTheEntireTree(TreeNode node, String path)
    {
        TreeNode resultNode = findRoot(node);
        String[] nodeString = path.split("/");
        for(int i=0; i<nodeString.length; i++)
        {
            String nodeStr = nodeString[i];
            if(!StringUtils.isNullOrWhitespace(nodeStr) && !nodeStr.equals(getActualNameIfHasAlias(resultNode)))
            {
                Enumeration<?> child = resultNode.children();
                boolean childNodeFound = false;
                while(child.hasMoreElements())
                {
                    TreeNode childNode = (TreeNode)child.nextElement();
                    if(nodeStr.equals(getActualNameIfHasAlias(childNode)))
                    {
                        resultNode = childNode;
                        childNodeFound = true;
                        break;
                    }
                }
                if(!childNodeFound)
                    return null;
            }
        }
        
        return resultNode;
    }
   
    /**
     * Returns the node itself if it is a user node, else its nearest user-node ancestor, else
     * null.
     */
    public static UserWorkspaceObjectTreeNode getUserNodeOf(DeploymentRepositoryTreeNode node)
    {
        UserWorkspaceObjectTreeNode userNode = null;
        if(node != null)
        {
            if(node instanceof UserWorkspaceObjectTreeNode)
            {
                userNode = (UserWorkspaceObjectTreeNode)node;
            }
            else
            {
                DeploymentRepositoryTreeNode parent = (DeploymentRepositoryTreeNode)node.getParent();
                while(parent != null)
                {
                    if(parent instanceof UserWorkspaceObjectTreeNode)
                    {
                        userNode = (UserWorkspaceObjectTreeNode)parent;
                        break;
                    }
                    parent = (DeploymentRepositoryTreeNode)parent.getParent();
                }
            }
        }
        return userNode;
    }
    
    /**
     * A blank name, or the [None] entry, means that no filter or sort is chosen.
     */
    public static boolean doesFilterSortExist(String name)
    {
        return (!StringUtils.isNullOrWhitespace(name) && !"[None]".equals(name));
    }

    /**
     * Returns the first child whose real name equals name, or null.
     */
    public static DeploymentRepositoryTreeNode getChildNodeWithName(DeploymentRepositoryTreeNode parentNode, String name)
    {
        if(parentNode != null)
        {
            Enumeration<?> children = parentNode.children();
            while(children.hasMoreElements())
            {
                DeploymentRepositoryTreeNode childNode = (DeploymentRepositoryTreeNode)children.nextElement();
                if(getActualNameIfHasAlias(childNode).equals(name))
                {
                    return childNode;
                }
            }
        }
        return null;
    }
    
    /**
     * Searches the user's deployable children whose Deployable path equals path. Within each, it
     * looks for the child named blotterName and, below that, the child named wsName. The first
     * such child that is a WorkspaceObjectTreeNode is returned. A deployable without that blotter
     * or object lets the search move on to the next one.
     */
    public static WorkspaceObjectTreeNode getWorkspaceObjectTreeNode(UserWorkspaceObjectTreeNode userNode, String path, String blotterName, String wsName)
    {
        if(userNode != null)
        {
            Enumeration<?> deployableNodes = userNode.children();
            while(deployableNodes.hasMoreElements())
            {
                DeployableObjectTreeNode deployableObjectTreeNode = ((DeployableObjectTreeNode)deployableNodes.nextElement());
                Deployable deployable = GUIUtil.getDeployable(deployableObjectTreeNode);
                if(deployable != null && deployable.getPath().equals(path))
                {
                    DeploymentRepositoryTreeNode childBlotterNode = getChildNodeWithName(deployableObjectTreeNode, blotterName);
                    if(childBlotterNode != null)
                    {
                        DeploymentRepositoryTreeNode childObjectNode = getChildNodeWithName(childBlotterNode, wsName);
                        if(childObjectNode != null && (childObjectNode instanceof WorkspaceObjectTreeNode))
                        {
                            return (WorkspaceObjectTreeNode)childObjectNode;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Maps each requested user name to its user node in node's tree and returns them in the set's
     * iteration order. A name that is not found leaves a null slot, so the array is always
     * users.size() long.
     */
    public static DeploymentRepositoryTreeNode[] getCorrespondingTreeNodes(DeploymentRepositoryTreeNode node, Set<String> users)
    {
        TreeNode root = findRoot(node);
        Map<String, DeploymentRepositoryTreeNode> userMap = new HashMap<String, DeploymentRepositoryTreeNode>();
        if(root != null)
        {
            Enumeration<?> userChildren = root.children();
            while(userChildren.hasMoreElements())
            {
                // A direct child of the root that is a user node is taken as is. Any other child
                // is treated as a grouping node whose own children are the user nodes.
                DeploymentRepositoryTreeNode children = (DeploymentRepositoryTreeNode)userChildren.nextElement();
                if(children instanceof UserWorkspaceObjectTreeNode)
                {
                    // USER mode: the root's children are the user nodes.
                    userMap.put(children.getActualName(), children);
                    continue;
                }
                Enumeration<?> childrens = children.children();
                while(childrens.hasMoreElements())
                {
                    DeploymentRepositoryTreeNode userNode = (DeploymentRepositoryTreeNode)childrens.nextElement();
                    // ADMIN mode: the keys are the grandchildren of the root, the user nodes under
                    // each category. A repeated name keeps the last node seen.
                    userMap.put(userNode.getActualName(), userNode);
                }
            }
        }
        DeploymentRepositoryTreeNode[] nodes = new DeploymentRepositoryTreeNode[users.size()];
        int i = 0;
        for(String user : users)
        {
            nodes[i] = userMap.get(user);
            i++;
        }
        return nodes;
    }
     
    /**
     * Delegates without an explicit root, so the root is found from the first node, which must
     * exist.
     */
    public static DeploymentRepositoryTreeNode[] getCorrespondingTreeNodes(DeploymentRepositoryTreeNode[] nodes, Set<String> users)
    {
        return getCorrespondingTreeNodes(null, nodes, users);
    }

        /**
         * Looks up each requested user among the root's grandchildren only, and marks parts of
         * that user's subtree as loaded according to each selected node's load level. Returns the
         * distinct user nodes found, in no defined order; users without a node are skipped.
         * LOAD_ALL marks the user's child whose real name matches the node's. BOTH marks the whole
         * user node.
         */
        public static DeploymentRepositoryTreeNode[] getCorrespondingTreeNodes(DeploymentRepositoryTreeNode rootNode, DeploymentRepositoryTreeNode[] nodes, Set<String> users)
        {
            // Without an explicit root, the first node's root is used, so nodes must not be empty.
            TreeNode root = rootNode != null ? rootNode : findRoot(nodes[0]);
            Map<String, DeploymentRepositoryTreeNode> userMap = new HashMap<String, DeploymentRepositoryTreeNode>();
            if(root != null)
            {
                Enumeration<?> userChildren = root.children();
                while(userChildren.hasMoreElements())
                {
                    DeploymentRepositoryTreeNode children = (DeploymentRepositoryTreeNode)userChildren.nextElement();
                    Enumeration<?> childrens = children.children();
                    while(childrens.hasMoreElements())
                    {
                        DeploymentRepositoryTreeNode userNode = (DeploymentRepositoryTreeNode)childrens.nextElement();
                        userMap.put(userNode.getActualName(), userNode);
                    }
                }
            }
            // A set keeps each user node once, even when several selected nodes reach it.
            Set<DeploymentRepositoryTreeNode> actualNodes = new HashSet<DeploymentRepositoryTreeNode>();

            for (DeploymentRepositoryTreeNode node : nodes)
            {
                for (String user : users)
                {
                    DeploymentRepositoryTreeNode userNode = userMap.get(user);
                    if (userNode == null) continue;
                    actualNodes.add(userNode);

                    if(node.getLoadLevel() == ILazyLoadOperation.LoadLevel.LOAD_ALL)
                    {
                        Enumeration<DeploymentRepositoryTreeNode> children = userNode.children();
                            while(children.hasMoreElements())
                            {
                                DeploymentRepositoryTreeNode childNode = children.nextElement();
                                if(childNode.getActualName().equals(node.getActualName()))
                                {
                                    childNode.setLoaded(true);
                                    break;
                                }
                            }    
                    }
                    else if(node.getLoadLevel() == ILazyLoadOperation.LoadLevel.NONE)
                    {
                        // For NONE, the walk climbs from a workspace-object node through its
                        // parents. At each step it marks the user's direct child whose name
                        // matches the parent just reached. The walk stops at the first parent that
                        // is not a workspace-object node, such as the deployable.
                        TreeNode deploybleNode = node;
                        while(deploybleNode instanceof WorkspaceObjectTreeNode)
                        {
                            deploybleNode = deploybleNode.getParent();
                            Enumeration<DeploymentRepositoryTreeNode> children = userNode.children();
                            while(children.hasMoreElements())
                            {
                                DeploymentRepositoryTreeNode childNode = children.nextElement();
                                if(childNode.getActualName().equals(((DeploymentRepositoryTreeNode)deploybleNode).getActualName()))
                                {
                                    childNode.setLoaded(true);
                                    break;
                                }
                            }
                        }
                    }
                    else if(node.getLoadLevel() == ILazyLoadOperation.LoadLevel.BOTH)
                    {
                        userNode.setLoaded(true);
                    }
                }
            }
            return actualNodes.toArray(new DeploymentRepositoryTreeNode[actualNodes.size()]);
        }

    /**
     * A null entry becomes a separator, and an IActionPanel contributes its own component instead
     * of a menu item. Entries are added in array order.
     */
    public static JPopupMenu createPopupMenu(Action[] actions)
    {
        JPopupMenu popupMenu = new JPopupMenu();
        for(Action action : actions)
        {
            if(action == null)
            {
                popupMenu.add( new JSeparator() );
            }
            else if(action instanceof IActionPanel)
            {
                popupMenu.add(((IActionPanel)action).getComponent());
            }
            else
            {
                popupMenu.add(action);
            }
        }
        return popupMenu;
    }


    /**
     * Reads hidden paths from the deployable currently held by ClientSideDeploymentManager.
     * Returns null when the map or the deployable is missing, and that null hides nothing.
     */
    private static List<String> readHiddenPaths( String deployableName )
    {
        Map<String,Deployable> deployables = ClientSideDeploymentManager.getInstance().getDeployableMap();
        if(deployables != null)
        {
            Deployable deployable = deployables.get(deployableName);
            if(deployable != null)
            {
                return deployable.getHiddenPaths();
            }
        }
        return null;
    }

    /**
     * Builds the node's path relative to its deployable, then tests that path and each of its
     * ancestors against the list.
     */
    public static boolean isHiddenNode( DefaultMutableTreeNode node, List<String> hiddenPaths, boolean isDependencyNode )
    {
        String nodePathStr = createActualPathStringForConfig(node, isDependencyNode);
        return isHiddenPath( nodePathStr, hiddenPaths );
    }

    /**
     * Both branches yield a path relative to the deployable, e.g. /a/b. A dependency tree skips
     * its unnamed root and the deployable level; a repository tree starts after its
     * DeployableObjectTreeNode. Hidden paths and alias maps are keyed this way.
     */
    private static String createActualPathStringForConfig(TreeNode node, boolean isDependencyNode)
    {
        return isDependencyNode ? createActualPathString( node, 2 ) : createPathStrFromDeployable((DeploymentRepositoryTreeNode) node);
    }

    /**
     * List is a list of TreeNodes. The parent of the node in parameter will be checked against the
     * list of nodes. If a parent exists in the list of nodes then true is returned.
     * @param list List of nodes to check against.
     * @param node Node is the TreeNode to search for a parent
     * @return True if a parent node exists in the list of nodes, else false.
     */
    private static boolean containsParentIn(List<? extends TreeNode> list, TreeNode node)
    {
        if(node != null)
        {
            // The node itself also counts, so a node already in the list returns true. The test
            // uses equals, with one list scan per ancestor.
            if(list.contains(node))
	            return true;

            TreeNode parent = node.getParent();
            while(parent != null)
            {
	            if(list.contains(parent))
	                return true;

	            parent = parent.getParent();
            }
        }
        return false;
    }

    /**
     * Runs task on the event thread and waits for it; on the event thread it runs at once. A failure
     * of the task is thrown on to the caller.
     */
    public static void invokeAndWait(Runnable task)
    {
        // SwingUtilities.invokeAndWait refuses to run on the event thread, so there the task runs
        // directly.
        if (SwingUtilities.isEventDispatchThread())
        {
            task.run();
            return;
        }
        try
        {
            SwingUtilities.invokeAndWait(task);
        }
        catch (InterruptedException e)
        {
            // On interruption, the interrupt flag is set again and the call returns after logging,
            // without knowing whether the task ran.
            Thread.currentThread().interrupt();
            Log.logException(5, e);
        }
        catch (InvocationTargetException e)
        {
            // Callers receive the task's own exception as the cause of an unchecked exception, not
            // as an InvocationTargetException.
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Filter the Hidden nodes from the node - parentNode and all its children.
     * @param parentNode node which contains a tree to be scanned for filtering out hidden paths.
     * @param isDependencyNode True if the node is a DependencyTreeNode
     */
    public static void filterHiddenChildNodesFrom(final DefaultMutableTreeNode parentNode, boolean isDependencyNode)
    {
        // Repository nodes take the deployable name from the nearest Deployable. Dependency nodes
        // use the node's own real name, so they are expected to be a top-level branch named after
        // its deployable. A blank name leaves the tree unchanged.
        String deployableName = "";
        if(!isDependencyNode)
        {
            Deployable deployable = GUIUtil.getDeployable((DeploymentRepositoryTreeNode)parentNode);
            if(deployable != null)
                deployableName = deployable.getName();
        }
        else
        {
            deployableName = getActualNameIfHasAlias((TreeNode)parentNode);
        }

        if(!StringUtils.isNullOrWhitespace(deployableName))
        {
            List<String> hiddenPaths = readHiddenPaths(deployableName);
            // Breadth-first order visits parentNode first and each node before its descendants. A
            // hidden parentNode is detached at once and the walk stops. Otherwise each hidden node
            // is collected unless one of its ancestors was collected already, since removing the
            // ancestor removes it too. Removal waits until the walk is over, so the enumeration
            // runs over an unchanged tree.
            Enumeration<?> children = parentNode.breadthFirstEnumeration();
            List<DefaultMutableTreeNode> hiddenNodes = new LinkedList<DefaultMutableTreeNode>();
            while(children.hasMoreElements())
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)children.nextElement();
                if(parentNode == node && isHiddenNode( node, hiddenPaths, isDependencyNode ))
                {
                    parentNode.removeFromParent();
                    return;
                }

                if((node != null && !isHiddenNode(node, hiddenPaths, isDependencyNode)) || containsParentIn(hiddenNodes, node))
                    continue;

                hiddenNodes.add(node);
            }
            for(DefaultMutableTreeNode hiddenNode : hiddenNodes)
            {
                hiddenNode.removeFromParent();
            }
        }




    }

    /**
     * Finds the group for the longest configured prefix of path, cutting at the last slash each
     * round. Example: /a/b tries /a/b, /a and then the empty string, so a group stored under an
     * empty key applies to every path. / is tried only for the path / itself. A null map gives
     * null.
     */
    private static CustomActionGroup findCustomActionGroup(Map<String, CustomActionGroup> customActions, String path)
    {
        CustomActionGroup customAction = null;
        if(customActions != null)
        {
            while (true)
            {
                customAction = customActions.get(path);
                if(customAction != null)
                    break;

                int lastIndexOfSlash = path.lastIndexOf("/");
                if(lastIndexOfSlash <0)
                {
                    break;
                }
                path = path.substring(0, lastIndexOfSlash );
            }
        }
        return customAction;
    }

	/**
	 * Loads each deployable's custom actions at most once per cache. The first time a name is
	 * seen, the provider class named by the deployable is loaded and built through its constructor
	 * that takes a DeploymentRepositoryTreeNode, given the node that triggered the load; its map
	 * is then cached. A failing provider is logged and null is cached, so it is not retried. A
	 * deployable missing from ClientSideDeploymentManager is not cached and gives null, as does a
	 * blank name.
	 */
	private static Map<String, CustomActionGroup> readCustomActionsFromConfig(String deployableName, Map<String, Map<String, CustomActionGroup>> deployableToCustomAction, DeploymentRepositoryTreeNode pNode)
    {
        if(!StringUtils.isNullOrWhitespace(deployableName))
        {
            if(!deployableToCustomAction.containsKey(deployableName))
            {
                Map<String,Deployable> deployables = ClientSideDeploymentManager.getInstance().getDeployableMap();
                if(deployables != null)
                {
                    Deployable deployable = deployables.get(deployableName);
                    if(deployable != null)
                    {
                        Map<String, CustomActionGroup> customActions = null;
                        String className = deployable.getCustomActionProviderClassName();
                        if(!StringUtils.isNullOrWhitespace(className))
                        {
                            try
                            {
                                Class<?> clazz = Class.forName(className);
								CustomActionsProvider provider = (CustomActionsProvider)clazz.getConstructor(DeploymentRepositoryTreeNode.class).newInstance(pNode);
                                customActions = provider.getCustomActions();
                            }
                            catch (Exception e)
                            {
                                Log.error(GUIUtil.class.getName(), "readCustomActionsFromConfig", "Custom Action Provider object could not be created: ", e);
                            }
                        }
                        deployableToCustomAction.put(deployableName, customActions);
                    }
                }
            }
            return deployableToCustomAction.get(deployableName);
        }
        return null;
    }


	/**
	 * Builds the popup actions for a selection. Each node's provider actions are gathered, and
	 * each distinct action is cloned once and emptied of tree nodes. Each node is then attached to
	 * the clones it keeps under its custom-action group's rules. Custom actions are cloned on
	 * first use and listed after a separator. Finally, actions left with no node are dropped and
	 * runs of separators shrink to one. The result may hold null entries, which createPopupMenu
	 * renders as separators.
	 */
	public static DeploymentAction[] createAvailableActionArray(DeploymentRepositoryTreeNode[] nodes)
	{
		Map<DeploymentRepositoryTreeNode, DeploymentAction[]> nodesMap = new LinkedHashMap<DeploymentRepositoryTreeNode, DeploymentAction[]>();

		// We are creating a set to guarantee uniqueness of the actions list.
		Set<DeploymentAction> uniqueActions = new LinkedHashSet<DeploymentAction>();

		boolean enableDelete = true;
		for (DeploymentRepositoryTreeNode pNode : nodes)
		{
            if(pNode != null)
            {
                // Only a node with a popup provider can disable Delete, which it does when it is
                // not loaded. Actions keep the order of their first appearance across nodes. A
                // LinkedHashSet holds at most one null, so only the first separator position
                // survives the union.
                IPopupMenuProvider popupProvider = pNode.getPopupMenuProvider();
                DeploymentAction[] actions = null;
                if(popupProvider != null)
                {
                    actions = popupProvider.getPopupMenuActions();
                    //If any node that is not loaded is selected then the Delete Action
                    //should be disabled.
                    if((!pNode.isLoaded()))
                    {
                        enableDelete = false;
                    }
                    if(actions != null && actions.length > 0)
                    {
                        uniqueActions.addAll(Arrays.asList(actions));
                    }
                }
                // Nodes without a provider are still kept, mapped to null, so they can still
                // receive the New Window action or custom actions below.
                nodesMap.put(pNode, actions);
            }
		}

        /**
         * Enable or disable the Delete Action
         */
       for (DeploymentAction action : uniqueActions)
       {
           // The enabled flag is set on the providers' own action objects, before they are cloned
           // below.
           if (action!=null && action.getID().equals(DefaultActionID.DELETE.toString()))
           {
               action.setEnabled(enableDelete);
           }

       }

		Set<DeploymentAction> copyUniqueActions = new LinkedHashSet<DeploymentAction>();
		for (DeploymentAction uniqueAction : uniqueActions)
		{
			try
			{
                if (uniqueAction == null)
                {
                    copyUniqueActions.add(null);
                    continue;
                }

				// Clones start with no tree nodes, which are attached in the per-node pass below.
				// An action whose clone fails is logged and left out of the list.
				DeploymentAction dupAction = (DeploymentAction)uniqueAction.clone();
				dupAction.clearTreeNodes();
				copyUniqueActions.add(dupAction);
			}
			catch (CloneNotSupportedException e)
			{
				Log.logException(5, e);
			}
		}


		// The provider cache lives only for this call, so custom-action providers are built again
		// each time a menu is built.
		Map<String, Map<String, CustomActionGroup>> customActionConfigCache = new HashMap<String, Map<String, CustomActionGroup>>();
		List<DeploymentAction> defaultActionList = new ArrayList<DeploymentAction>(copyUniqueActions);
		List<DeploymentAction> customActionList = new ArrayList<DeploymentAction>();

		// NewWindow Action is added if at least one of the selected
		// tree nodes has a screen associated with it.
		DeploymentAction newWindowAction = null;

		// The LinkedHashMap keeps selection order, so the first node with a screen is the one that
		// creates New Window.
		for (Entry<DeploymentRepositoryTreeNode, DeploymentAction[]> entry : nodesMap.entrySet())
		{
			DeploymentRepositoryTreeNode pNode = entry.getKey();
			if (pNode.hasScreen())
			{
				// The first node with a screen creates the New Window action, placed at the top
				// and followed by a separator. Later nodes with a screen join that same action.
				if (newWindowAction == null)
				{
					newWindowAction = new NewWindowAction(pNode);
					defaultActionList.add(0, newWindowAction);
					defaultActionList.add(1, null);
				}
				else
				{
					newWindowAction.addTreeNode(pNode);
				}
			}

			Deployable deployable = getDeployable(pNode);
			Map<String, CustomActionGroup> customActionsPerDeployable = readCustomActionsFromConfig(deployable != null ? deployable.getName() : null, customActionConfigCache, pNode);
			String path = createPathStrFromDeployable(pNode);
			// The group is chosen by the longest configured prefix of the node's path relative to
			// its deployable.
			CustomActionGroup customAction = findCustomActionGroup(customActionsPerDeployable, path);

			// if custom action exists and does NOT include default actions the do nothing else do the below
			if (customAction == null || customAction.includeDefaultActions())
			{
				// A group that does not include default actions leaves this node off every default
				// action. A default then survives only if another selected node keeps it.
				DeploymentAction[] pActions = entry.getValue();
				if (pActions != null && pActions.length > 0)
				{
					List<DefaultActionID> excludedActions = customAction != null ? customAction.getExcludedDefaultActions() : null;

					for (DeploymentAction action : pActions)
					{
						// only add the default action if its not in the list of excluded actions
						if (action != null && (excludedActions == null || !containsActionIn(excludedActions, action)))
						{
							// indexOf uses equals, so the clone in the list must compare equal to
							// the provider action it was made from; the node is attached to that
							// clone.
							int index = defaultActionList.indexOf(action);

							defaultActionList.get(index).addTreeNode(pNode);
						}
					}
				}
			}

			if (customAction != null)
			{
				List<? extends DeploymentAction> cActions = customAction.getCustomActions();
				if (cActions != null)
				{
					for (DeploymentAction cAction : cActions)
					{
						if (cAction != null)
						{
                            // A custom action whose ID matches a default action ID is refused and
                            // logged instead of listed.
                            if(!isDefaultAction(cAction))
                            {

                                // If a custom action is already added to the map, then just add the existing action
                                // with the treenode. Else, clone the custom action to ensure singularity in the map.
                                int index = customActionList.indexOf(cAction);
                                if(index < 0)
                                {
                                    try
                                    {
                                        DeploymentAction cloneAction = (DeploymentAction)cAction.clone();
                                        cloneAction.addTreeNode(pNode);
                                        customActionList.add(cloneAction);
                                    }
                                    catch(CloneNotSupportedException e)
                                    {
                                        Log.logException(5, e);
                                    }

                                }
                                else
                                {
                                    customActionList.get(index).addTreeNode(pNode);
                                }
                            }
                            else
                            {
                                Log.error(GUIUtil.class.getName(), "createAvailableActionArray", "Conflict between a custom column and a default action (id = "+cAction.getID());
                            }
						}
					}
				}
			}
		}

		if (customActionList != null && !customActionList.isEmpty())
        {
            // A separator goes between the default and custom actions, unless the default list
            // already ends with one.
            if (defaultActionList != null && !defaultActionList.isEmpty() && defaultActionList.get(defaultActionList.size() -1) != null)
            {
                defaultActionList.add(null);
            }
            
            defaultActionList.addAll(customActionList);
        }

        // Actions with no attached node, e.g. a default excluded for every selected node, are
        // removed before separators are collapsed, since that removal can leave separators side by
        // side.
        removeActionsNotAssociatedWithNode(defaultActionList);

        removeContinuousNulls(defaultActionList);

        return defaultActionList.toArray(new DeploymentAction[defaultActionList.size()]);
	}

    /**
     * Removes all the actions from the list that are not associated with any node.
     * @param actionList List of actions from which all actions without any tree nodes are removed.
     */
    private static void removeActionsNotAssociatedWithNode(List<DeploymentAction> actionList)
    {
        // Null entries are separators and are kept. Removal goes through removeAll, which matches
        // by equals.
        if(actionList != null)
        {
            List<DeploymentAction> actionsToBeRemoved = new LinkedList<DeploymentAction>();
            for(DeploymentAction action : actionList)
            {
                if(action != null)
                {
                    DeploymentRepositoryTreeNode[] nodes = action.getTreeNodes();
                    if(nodes == null || nodes.length == 0)
                    {
                        actionsToBeRemoved.add(action);
                    }

                }   
            }
            actionList.removeAll(actionsToBeRemoved);
        }
    }

    /**
     * When actionList contains more than one sequential nulls, we should remove
     * all those nulls except one. This is useful when the previous removeActionsNotAssociatedWithNode
     * has removed all the actions that are the direction below or above those nulls.
     *
     * @param actionList List of actions from which extra nulls will be removed.
     */
    private static void removeContinuousNulls(List<DeploymentAction> actionList)
    {
        if(actionList != null)
        {
            List<Integer> indicesToBeRemoved = new LinkedList<Integer>();
            int size = actionList.size();
            boolean nullEncountered = false;
            for(int i=0; i<size; i++)
            {
                DeploymentAction action = actionList.get(i);
                if(action == null)
                {
                    if(!nullEncountered)
                    {
                        nullEncountered = true;
                    }
                    else
                    {
                        indicesToBeRemoved.add(i);
                    }
                }
                else
                {
                    nullEncountered = false;
                }
            }

            size = indicesToBeRemoved.size();
            for(int i=0; i<size; i++)
            {
                int indexToBeRemoved = indicesToBeRemoved.get(i);
                // Each earlier removal shifts later entries left by one, so the recorded index is
                // reduced by the number already removed. Example: [A, null, null, null, B] records
                // 2 and 3, removes index 2, then index 3 - 1 = 2, leaving [A, null, B]. The int
                // argument selects removal by index, not by value.
                actionList.remove(indexToBeRemoved-i);
            }
        }
    }

    /**
     * An action is a default one when its ID equals the string form of any DefaultActionID
     * constant.
     */
    public static boolean isDefaultAction(DeploymentAction action)
    {
        DefaultActionID[] defaultIds = DefaultActionID.values();
        for(DefaultActionID defaultId : defaultIds)
        {
            if(defaultId.toString().equals(action.getID()))
            {
                return true;
            }
        }

        return false;
    }

	/**
	 * Same ID test as isDefaultAction, limited to the excluded list.
	 */
	private static boolean containsActionIn(List<DefaultActionID> excludedDefaultAction, DeploymentAction action)
	{
		for (DefaultActionID exAction : excludedDefaultAction)
		{
			if (exAction.toString().equals(action.getID()))
			{
				return true;
			}
		}

		return false;
	}

    /**
     * Sets properties to an action.
     * ComponentSettings are used to mapped and load values for keys. Only non-null values are set to the
     * {@code action}.
     * @param action Action to which the properties are set. It cannot be null.
     * @param key A string indicating that property values are to be populated using this key.
     * @param cs Represents ComponentSettings.
     */
    public static void setPropertiesToAction(Action action, String key, ComponentSettings cs)
    {
        if(action == null || key == null || cs == null)
        {
            throw new IllegalArgumentException("None of the parameters may be null.");
        }

        String name = cs.getName(key);
        String iconName = cs.getIconName(key);
        Icon icon = iconName == null? null : ImageLoader.loadAsIcon(iconName);
        String tooltip = cs.getToolTip(key);
        Integer mnemonic = cs.getMnemonicAsInteger(key);
        // KeyStroke.getKeyStroke returns null for a null or unparsable string, so a missing
        // accelerator is simply skipped.
        KeyStroke accelerator = KeyStroke.getKeyStroke(cs.getAccelerator(key));

        Map<String, Object>map = new HashMap<String, Object>();
        if(name != null)
        {
            // The keys are the string values of Action.NAME, SMALL_ICON, SHORT_DESCRIPTION,
            // MNEMONIC_KEY and ACCELERATOR_KEY. A value that is null here is not written, so any
            // value the action already has for that key stays.
            map.put("Name", name);
        }
        if(icon != null)
        {
            map.put("SmallIcon", icon);
        }
        if(tooltip != null)
        {
            map.put("ShortDescription", tooltip);
        }
        if(mnemonic != null)
        {
            map.put("MnemonicKey", mnemonic);
        }
        if(accelerator != null)
        {
            map.put("AcceleratorKey", accelerator);
        }

        for(Entry<String, Object> entry : map.entrySet())
        {
            action.putValue(entry.getKey(), entry.getValue());
        }
    }


    /**
     * Creates an internal frame with the given title for the content passed.  The content is automatically loaded, and proper display properties are set
     * @param title
     * @param content
     * @return
     */
    public static JInternalFrame createInternalFrame(String title, Container content)
    {
        AldavioInternalFrame frame = new AldavioInternalFrame(title, true, true, true, true);
        // With DO_NOTHING_ON_CLOSE the close button neither hides nor disposes the frame; closing
        // is left to the frame's listeners or the caller.
        frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        frame.setActiveIcon(AldavioIconFactory.getAldavioEyeWhiteOnBlue());
        frame.setInactiveIcon(AldavioIconFactory.getAldavioEyeBlueOnClear());
        frame.setContentPane(content);
        // The frame takes the content's preferred and minimum sizes before pack lays it out.
        frame.setPreferredSize(content.getPreferredSize());
        frame.setMinimumSize(content.getMinimumSize());
        frame.pack();
        return frame;

    }


    /**
     * Adds the tree filtering capabilities and buttons to the given tree.  The returned component should
     * replace the tree for proper usability.
     * @param tree
     * @param field the filter field to use.  Pass NULL if a new field should be created.
     * @return JPanel
     */
    public static JPanel addFilteringFeatureTo(JTree tree, QuickTreeFilterField field)
    {
        JPanel treePanel = new JPanel( new BorderLayout(2,2) );
        treePanel.add( new JideScrollPane(tree), BorderLayout.CENTER );

        StandardPanel fieldPanel = new StandardPanel(1,2);

        TreeExpandCollapsePanel treeExpandCollapsePanel = new TreeExpandCollapsePanel( tree );
        fieldPanel.add( treeExpandCollapsePanel, 0.0 );

        if(field == null)
        {
            field = GUIUtil.createQuickFilteredField( tree.getModel(), true );
        }

        // The field must already wrap the tree's data model before the tree switches to the
        // field's filtered display model. A newly created field is built from the tree's model
        // just above; a field passed in should wrap that same model.
        tree.setModel(field.getDisplayTreeModel());
        field.setTree( tree );
        // Installs JIDE's type-to-search support on the tree.
        SearchableUtils.installSearchable(tree);
        
        fieldPanel.add( field, 1.0 );

        treePanel.add( fieldPanel, BorderLayout.NORTH );

        return treePanel;

    }


    /**
     * Creates the Field
     */
    public static QuickTreeFilterField createQuickFilteredField( TreeModel model, boolean autoExpandTreeOnFilter )
    {
        QuickTreeFilterField field = null;
        if(autoExpandTreeOnFilter)
        {
            field = new AutoExpandQuickTreeFilterField(model);
        }
        else
        {
            field = new QuickTreeFilterField(model);
        }

        // Wildcards are enabled in the filter text, and parents left with no matching child are
        // hidden.
        field.setWildcardEnabled(true);
        field.setHintText("Type here to filter");
        field.setHideEmptyParentNode(true);

        return field;
    }

    /**
     * Gets the ancestor Screen for the given component
     * @return Screen of the component's hierarchy
     */
    public static Screen getAncestorScreen(Component c){
        // The instanceof test also turns a missing ancestor into null.
        Container cont = SwingUtilities.getAncestorOfClass(Screen.class, c);
        if(cont instanceof Screen)
            return (Screen)cont;
        return null;
    }
    
    /**
     * Check if the name has the required extension.
     * If it does not then append the given extension.
     * @return updated file name with the extension.  
     */
    public static String appendExtension(String fileName, String extension)
    {
        // The extension is expected to include its dot. Only the text from the last dot on is
        // compared, ignoring case, and a dot at index 0 does not count. Examples with .csv: report
        // gives report.csv, report.CSV stays as it is, report.txt gives report.txt.csv, and
        // .hidden gives .hidden.csv.
        int indexOfDot = fileName.lastIndexOf('.');
        if(indexOfDot > 0)
        {
            String ext = fileName.substring(indexOfDot);
            if(!ext.equalsIgnoreCase(extension))
            {
                fileName = fileName+extension;
            }
            
        }
        else
        {
           fileName = fileName+extension; 
        }
        
        return fileName;
    }

    /**
     * This function constructs a PW Desktop themed and branded JFileChooser
     *
     * @param title - dialog Title.
     * @param fileFilters - File Filters to be used on the file save chooser.
     * @param filePath- This parameter points to the last directory that a user opened a directory from
     * @return fileChooser.
     */
    public static JFileChooser getFileChooser(String title, FileFilter fileFilters[], String filePath)
    {
        MultiMonitorFileChooserPane fileChooser = new MultiMonitorFileChooserPane(filePath);
        fileChooser.setDialogTitle(title);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With no filters given, the chooser keeps its own default filters; otherwise they are all
        // replaced by the given ones.
        if (fileFilters != null && fileFilters.length > 0)
        {
            FileFilter[] currFilters = fileChooser.getChoosableFileFilters();
            for (int i = 0; i < currFilters.length; i++)
            {
                fileChooser.removeChoosableFileFilter(currFilters[i]);
            }

            for (int i = 0; i < fileFilters.length; i++)
            {
                fileChooser.addChoosableFileFilter(fileFilters[i]);
            }

            // The second filter, or the only one, is selected by default
            fileChooser.setFileFilter(fileFilters[fileFilters.length > 1 ? 1 : 0]);

        }

        return fileChooser;
    }

    /**
     * Method to identify already existing objects under each user
     * @param existingObjects    The object that stores the information about the already existing object
     * @param srcList Source list that needs to be verified for existing objects
     * @return  Map containing the user and his related workspace Objects
     */
    public static Map<String, List<UserWorkspaceObject>> removeExistingObjects(ExistingWorkspaceObjects[] existingObjects, List<UserWorkspaceObject> srcList)
    {
        Map<String, List<UserWorkspaceObject>> userToWorkpsaceObjectsMap = new HashMap<String, List<UserWorkspaceObject>>();

        // Each entry gets its own copy of the source list, so pruning for one user affects neither
        // another user's result nor the caller's lists. A user's result is kept only when
        // something is left, and a repeated user name keeps the last result. A null or empty array
        // gives an empty map.
        if(existingObjects != null && existingObjects.length > 0)
        {
            for(ExistingWorkspaceObjects existingObject : existingObjects)
            {
                List<UserWorkspaceObject> workSpaceObjects = copyWorkspaceObjects(srcList);
                removeExistingObject(existingObject, workSpaceObjects);
                if(CollectionUtils.isNotEmpty(workSpaceObjects))
                    userToWorkpsaceObjectsMap.put(existingObject.getUserName(), workSpaceObjects);
            }
        }
        return userToWorkpsaceObjectsMap;
    }

    /**
     * Takes the second slash-separated part, which for a path with a leading slash is its first
     * segment: /D/a/b gives D. Without a leading slash, D/a gives a. A path with fewer than two
     * parts gives an empty string.
     */
    public static String getDeployableName(WorkspaceObject object)
    {
        String filePath = object.getPath();
        String[] pathParts = filePath.split("/");
        if (pathParts != null && pathParts.length >=2)
        {
            return pathParts[1];
        }

        return "";
    }

    /**
     * Changes the given list, and the maps and lists inside its entries, in place. Each existing
     * object is removed from every deployable list of every user, along with an object built from
     * the path in its Source-Obj attribute. A deployable whose list becomes empty, or already was,
     * is dropped from the user's map. A user whose map becomes empty, or already was, is skipped
     * for the remaining existing objects and dropped from the list at the end. Matching relies on
     * WorkspaceObject equals.
     */
    public static void removeExistingObject(ExistingWorkspaceObjects existingObject, List<UserWorkspaceObject> userWorkspaceObjects)
    {
        Map<WorkspaceObject, List<WorkspaceObject>> wsObjMap = existingObject.getWorkspaceObjects();
        if(wsObjMap != null && !wsObjMap.isEmpty())
        {
            Set<UserWorkspaceObject> usersToBeRemoved = new HashSet<UserWorkspaceObject>();
            for(WorkspaceObject existingWsObj : wsObjMap.keySet())
            {
                for(UserWorkspaceObject userWsObj : userWorkspaceObjects)
                {
                    if(!usersToBeRemoved.contains(userWsObj))
                    {
                        Map<Deployable, List<WorkspaceObject>> map = userWsObj.getWorkspaceMap();
                        if(map != null && !map.isEmpty())
                        {
                            Set<Deployable> deployablesToBeRemoved = new HashSet<Deployable>();
                            for(Entry<Deployable, List<WorkspaceObject>> entry : map.entrySet())
                            {
                                Deployable deployable = entry.getKey();
                                if(!deployablesToBeRemoved.contains(deployable))
                                {
                                    List<WorkspaceObject> wsObjList = entry.getValue();
                                    if(wsObjList != null && !wsObjList.isEmpty())
                                    {
                                        wsObjList.remove(existingWsObj);
                                        // Calling a remove again after creating a new WorkspaceObject instance
                                        // from the name mentioned in the attributes. Reason to do this is because the Source-Obj path is stored as a string
                                        // in the attribute but in the list you have WorkspaceObject instance.
                                        if (existingWsObj.getAttributeMap().containsKey("Source-Obj"))
                                        {
                                            WorkspaceObject temp = new WorkspaceObject(existingWsObj.getAttributeMap().get("Source-Obj").toString());
                                            wsObjList.remove(temp);
                                        }
                                        if(wsObjList.isEmpty())
                                        {
                                            deployablesToBeRemoved.add(deployable);
                                        }
                                    }
                                    else
                                    {
                                        deployablesToBeRemoved.add(deployable);
                                    }
                                }
                            }
                            // Removing through keySet removes the entries from the map itself.
                            map.keySet().removeAll(deployablesToBeRemoved);
                            if(map.isEmpty())
                            {
                                usersToBeRemoved.add(userWsObj);
                            }
                        }
                        else
                        {
                            usersToBeRemoved.add(userWsObj);
                        }
                    }
                }
            }
            userWorkspaceObjects.removeAll(usersToBeRemoved);
        }
    }

    /**
     * Returns the first user object with that name, or null for a null name or an empty list.
     */
    public static UserWorkspaceObject getUserWorkspaceObject(String user, List<UserWorkspaceObject> list)
    {
        if(list != null && !list.isEmpty() && user != null)
        {
            for(UserWorkspaceObject userObj : list)
            {
                if(user.equals(userObj.getUserName()))
                {
                    return userObj;
                }
            }
        }
        return null;
    }

    /**
     * Copies the structure: a new UserWorkspaceObject per entry, with a new map and new lists
     * holding new WorkspaceObjects built from each path. Each new object gets the attribute map
     * taken from the original, and the Deployable keys are shared. Because the lists are new,
     * removals on the copy leave srcList's lists as they were. Each source entry must have a
     * non-null workspace map.
     */
    private static List<UserWorkspaceObject> copyWorkspaceObjects(List<UserWorkspaceObject> srcList)
    {
        List<UserWorkspaceObject> workSpaceObjects = new ArrayList<UserWorkspaceObject>();

        for (UserWorkspaceObject obj : srcList)
        {
            Map<Deployable, List<WorkspaceObject>> workspaceMap = new HashMap<Deployable, List<WorkspaceObject>>();
            for (Entry<Deployable, List<WorkspaceObject>> entry : obj.getWorkspaceMap().entrySet())
            {
                List<WorkspaceObject> wkspcObjects = new ArrayList<WorkspaceObject>();
                for (WorkspaceObject object : obj.getWorkspaceMap().get(entry.getKey()))
                {
                    WorkspaceObject wsObj = new WorkspaceObject(object.getPath());
                    wsObj.setAttributeMap(object.getAttributeMap());
                    wkspcObjects.add(wsObj);
                }
                workspaceMap.put(entry.getKey(), wkspcObjects);
            }

            UserWorkspaceObject userworkspaceObj = new UserWorkspaceObject(obj.getUserName(), workspaceMap);

            workSpaceObjects.add(userworkspaceObj);
        }

        return workSpaceObjects;
    }
  }
