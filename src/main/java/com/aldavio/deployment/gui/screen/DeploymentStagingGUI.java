/*
 * Backs staging dialogs that show the deployment repository in a JIDE CheckBoxTree and turn its
 * check-box state into data for an operation. A subclass supplies the tree through getTree. The
 * node array given to the constructors is the starting set: checkTheSelectedNodes ticks it and
 * expandSelectedNodesOnly reveals it. Selections are read back through getSelectedNodes,
 * loadSelectedDeployables or getSelectedUserWorkspaceObjects. With digIn, that last one walks down
 * to single workspace objects via digIn and handleDigin; without it, handleNoDigin groups each
 * fully checked path by user. Both build UserWorkspaceObject entries keyed by user name, found
 * again with userExistsIn.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.utils.Log;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.tree.TreeUtils;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.components.DeployableObjectTreeNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryRootNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryUserCategory;
import com.aldavio.deployment.gui.components.ILazyLoadOperation;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

public abstract class DeploymentStagingGUI extends StagingGUI
{

    private static final long serialVersionUID = 1L;

    /**
     * The constructor stores the caller's array itself and getNodes returns that same array, so
     * changes made through either reference reach checkTheSelectedNodes and
     * expandSelectedNodesOnly; it may be null.
     */
    private DeploymentRepositoryTreeNode[] nodes = null;

    /**
     * Every selection method reads the CheckBoxTreeSelectionModel of the tree returned here.
     */
    protected abstract CheckBoxTree getTree();

    protected DeploymentStagingGUI(String title, DeploymentRepositoryTreeNode[] nodes)
        throws Exception
    {
        // Uses the window from DeploymentMainFrame.getFrame as owner and, through the next
        // constructor, shows the status bar.
        this(DeploymentMainFrame.getFrame(), title, nodes);
    }

    protected DeploymentStagingGUI(Window mainGUI, String title, DeploymentRepositoryTreeNode[] nodes)
        throws Exception
    {
        this(mainGUI, title, true, nodes);
    }

    protected DeploymentStagingGUI(Window mainGUI, String title, boolean showStatusBar,
            DeploymentRepositoryTreeNode[] nodes) throws Exception
    {
        super(mainGUI, title, showStatusBar);

        this.nodes = nodes;
    }

    /**
     * Ticks every stored node by building one TreePath per node with GUIUtil.formTreePath and
     * adding them all in one call; a null or empty array leaves the selection untouched.
     */
    protected final void checkTheSelectedNodes()
    {
        DeploymentRepositoryTreeNode[] treeNodes = getNodes();

        if (treeNodes == null || ((treeNodes != null) && (treeNodes.length <= 0)))
            return;

        List<TreePath> paths = new ArrayList<TreePath>();

        for (DeploymentRepositoryTreeNode node : treeNodes)
            paths.add(GUIUtil.formTreePath(node));

        try
        {
            getTree().getCheckBoxTreeSelectionModel().addSelectionPaths(
                    paths.toArray(new TreePath[paths.size()]));
        }
        catch (Exception e)
        {
            // Any exception from the selection model is logged and swallowed, so the caller
            // carries on with whatever selection state the failed call left; the logged text says
            // the tree must be expanded for this to work.
            Log
                    .error(
                            DeploymentStagingGUI.this.getClass().getName(),
                            "checkTheSelectedNodes",
                            "This is due to a bug in JIDE - the checkbox tree needs to be expanded");
        }
    }

    /**
     * Shows just the stored nodes: everything is collapsed, then the path to each node is
     * expanded. It returns before collapsing when there are no nodes.
     */
    protected final void expandSelectedNodesOnly()
    {
        DeploymentRepositoryTreeNode[] treeNodes = getNodes();

        if (treeNodes == null || ((treeNodes != null) && (treeNodes.length <= 0)))
            return;

        // Collapsing first means only the paths loaded below stay open, whatever the user had
        // expanded before.
        TreeUtils.expandAll(getTree(), false);

        Vector<TreePath> paths = new Vector<TreePath>();

        for (DeploymentRepositoryTreeNode node : treeNodes)
        {
            // A leaf has nothing to expand, so its parent's path is used instead, which still
            // makes the leaf visible; a leaf without a parent is dropped by the null check.
            if (node.isLeaf())
                node = (DeploymentRepositoryTreeNode) node.getParent();

            if (node != null)
                paths.add(GUIUtil.formTreePath(node));
        }

        // Expand the selection state.
        TreeUtils.loadExpansionStateByTreePath(getTree(), paths.elements());
    }

    public DeploymentRepositoryTreeNode[] getNodes()
    {
        return nodes;
    }

    /**
     * Throws a message for the user when the tree exists but nothing is checked; when getTree
     * returns null it passes silently.
     */
    protected void validateTreeSelection()
        throws UserReportableException
    {
        CheckBoxTree tree = getTree();
        if (tree != null)
        {
            CheckBoxTreeSelectionModel selectionModel = tree.getCheckBoxTreeSelectionModel();
            if (selectionModel.isSelectionEmpty())
                throw new UserReportableException(
                        "No object is selected (in the tree) to perform the operation.");
        }
    }

    /**
     * Returns one UserWorkspaceObject per user touched by fully checked paths, or an empty list
     * when nothing is checked. With digIn true, checked nodes are expanded down to their
     * non-folder workspace objects. With false, each node is taken at its own level, so a checked
     * user or deployable gives an empty map or list rather than its contents.
     */
    protected final List<UserWorkspaceObject> getSelectedUserWorkspaceObjects(boolean digIn)
    {
        CheckBoxTreeSelectionModel selectionModel = getTree().getCheckBoxTreeSelectionModel();

        List<UserWorkspaceObject> userWorkspaceObjects = new ArrayList<UserWorkspaceObject>();

        if (!selectionModel.isSelectionEmpty())
        {
            if (digIn)
            {
                handleDigin(selectionModel, userWorkspaceObjects);
            }
            else
            {
                handleNoDigin(selectionModel, userWorkspaceObjects);
            }
        }

        return userWorkspaceObjects;
    }

    /**
     * Maps each checked path to one node: the component at deployableIndex (3, or 2 for imports)
     * when the path is longer than that, otherwise its last node. Example: with isImport false, a
     * five-component path yields its fourth component and a three-component path its own last
     * node. Paths sharing that component add it once per path, since the result is a list.
     */
    protected final DeploymentRepositoryTreeNode[] getSelectedNodes(boolean isImport)
    {
        TreePath[] paths = getTree().getCheckBoxTreeSelectionModel().getSelectionPaths();

        List<DeploymentRepositoryTreeNode> selectedNodes = new ArrayList<DeploymentRepositoryTreeNode>();

        int deployableIndex = isImport ? 2 : 3;

        for (TreePath path : paths)
        {
            DeploymentRepositoryTreeNode node = null;

            if (path.getPathCount() > deployableIndex)
            {
                node = (DeploymentRepositoryTreeNode) path.getPathComponent(deployableIndex);

                if (node != null)
                    selectedNodes.add(node);
            }
            else
            {
                node = (DeploymentRepositoryTreeNode) path.getLastPathComponent();

                // For imports a shorter path counts only when fully checked, and its node is then
                // replaced by descendants gathered in addSelectedNodes; outside imports the node
                // itself is added.
                if (isImport)
                {
                    if (!getTree().getCheckBoxTreeSelectionModel().isPartiallySelected(path))
                    {
                        addSelectedNodes(selectedNodes, node);
                    }
                }
                else if (node != null)
                {
                    selectedNodes.add(node);
                }
            }
        }

        DeploymentRepositoryTreeNode[] retValue = new DeploymentRepositoryTreeNode[0];

        return selectedNodes.toArray(retValue);
    }

    /**
     * A child whose path has fewer than three components, meaning a child of the tree root, is
     * descended into; any deeper child is added without looking further. Example: on the root it
     * adds every grandchild, and on a childless node it adds that node.
     */
    private void addSelectedNodes(List<DeploymentRepositoryTreeNode> selectedNodes,
            DeploymentRepositoryTreeNode parent)
    {
        int childCount = parent.getChildCount();

        if (childCount > 0)
        {
            for (int i = 0; i < childCount; i++)
            {
                TreePath child = GUIUtil.formTreePath(parent.getChildAt(i));

                if (child.getPathCount() < 3)
                    addSelectedNodes(selectedNodes, (DeploymentRepositoryTreeNode) child
                            .getLastPathComponent());
                else
                    selectedNodes.add((DeploymentRepositoryTreeNode) child.getLastPathComponent());
            }
        }
        else if (parent != null)
        {
            selectedNodes.add(parent);
        }
    }

    /**
     * Asks one yes/no question at the first fully checked node that lazy-loads but is not yet
     * loaded, then loads all such nodes whatever the answer. Returns NO_OPTION in USER mode or
     * when nothing needs loading, and CLOSED_OPTION, with nothing loaded, when the dialog is
     * dismissed. Otherwise it returns the answer about verifying.
     */
    public int loadSelectedDeployables()
    {
        if (DeploymentMainFrame.getMode() == DeploymentGUIMode.USER)
            return JOptionPane.NO_OPTION;

        CheckBoxTreeSelectionModel selectionModel = getTree().getCheckBoxTreeSelectionModel();

        Set<DeploymentRepositoryTreeNode> fullySelectedNodes = new HashSet<DeploymentRepositoryTreeNode>();

        int choice = JOptionPane.NO_OPTION;

        boolean alreadyAsked = false;

        for (TreePath selectedPath : selectionModel.getSelectionPaths())
        {
            DeploymentRepositoryTreeNode node = (DeploymentRepositoryTreeNode) selectedPath
                    .getLastPathComponent();

            // Only a path's last node is tested, so unloaded nodes lying below a checked node are
            // not gathered here.
            if (selectionModel.isPartiallySelected(selectedPath))
            {
                continue;
            }

            if ((node.getLoadLevel() != ILazyLoadOperation.LoadLevel.NONE) && !node.isLoaded())
            {
                if (!alreadyAsked)
                {
                    alreadyAsked = true;

                    choice = JOptionPane
                            .showConfirmDialog(
                                    DeploymentStagingGUI.this,
                                    "Selected deployables will be loaded.\nDo you want to verify the loaded objects?",
                                    "Confirm...", JOptionPane.YES_NO_OPTION);

                    if (choice == JOptionPane.CLOSED_OPTION)
                        return choice;
                }

                fullySelectedNodes.add(node);
            }
        }

        // The set holds each node once, and all gathered nodes go to DeploymentMainFrame.refresh
        // in a single call.
        if (!fullySelectedNodes.isEmpty())
            DeploymentMainFrame.refresh(fullySelectedNodes
                    .toArray(new DeploymentRepositoryTreeNode[0]), true);

        return choice;
    }

    /**
     * The set keeps each path once even when reached from several checked paths; the returned
     * order is unspecified.
     */
    private TreePath[] digIn(CheckBoxTreeSelectionModel selectionModel)
    {
        Set<TreePath> result = new HashSet<TreePath>();

        digInRecursively(selectionModel, selectionModel.getSelectionPaths(), result);

        return result.toArray(new TreePath[result.size()]);
    }

    /**
     * Depth-first walk. A partially checked path is skipped with its whole subtree. A node with
     * children is replaced by paths to each child. A childless node is kept only if it wraps a
     * WorkspaceObject that is not a folder, so empty folders and childless nodes of other kinds
     * add nothing.
     */
    private void digInRecursively(CheckBoxTreeSelectionModel selectionModel,
            TreePath[] selectedPaths, Set<TreePath> result)
    {
        for (TreePath selectedPath : selectedPaths)
        {
            DeploymentRepositoryTreeNode selectedNode = (DeploymentRepositoryTreeNode) selectedPath
                    .getLastPathComponent();

            int childCount = selectedNode.getChildCount();

            if (selectionModel.isPartiallySelected(selectedPath))
                continue;

            if (childCount > 0)
            {
                TreePath[] childPaths = new TreePath[childCount];

                for (int i = 0; i < childCount; i++)
                    childPaths[i] = GUIUtil.formTreePath(selectedNode.getChildAt(i));

                digInRecursively(selectionModel, childPaths, result);
            }
            else if (selectedNode instanceof WorkspaceObjectTreeNode)
            {
                WorkspaceObject wsObject = (WorkspaceObject) ((WorkspaceObjectTreeNode) selectedNode)
                        .getWrappedObject();
                if (!wsObject.isFolder())
                {
                    result.add(selectedPath);
                }
            }
        }
    }

    /**
     * Groups the dug-in paths by user. Each object goes under the user ID and deployable GUIUtil
     * finds above it, and the user entry or deployable list is created when missing.
     */
    private void handleDigin(CheckBoxTreeSelectionModel selectionModel,
            List<UserWorkspaceObject> userWorkspaceObjects)
    {
        TreePath[] pathsToBeProcessed = digIn(selectionModel);

        for (TreePath pathToBeProcessed : pathsToBeProcessed)
        {
            DeploymentRepositoryTreeNode node = (DeploymentRepositoryTreeNode) pathToBeProcessed
                    .getLastPathComponent();

            // Meeting the root ends the loop, so paths after it in the array are not processed.
            if (node instanceof DeploymentRepositoryRootNode)
            {
                break;
            }

            // A user node replaces any entry gathered so far for that user with one holding an
            // empty map, dropping what earlier paths added.
            if (node instanceof UserWorkspaceObjectTreeNode)
            {
                UserWorkspaceObject userObject = userExistsIn(node.getActualName(),
                        userWorkspaceObjects);

                if (userObject != null)
                    userWorkspaceObjects.remove(userObject);

                userObject = new UserWorkspaceObject(node.getActualName(),
                        new HashMap<Deployable, List<WorkspaceObject>>());

                userWorkspaceObjects.add(userObject);
            }

            // The deployable gets a fresh empty list, replacing any list an earlier path stored
            // under it.
            if (node instanceof DeployableObjectTreeNode)
            {
                String user = GUIUtil.getUserIDFrom(node);
                UserWorkspaceObject userObject = userExistsIn(user, userWorkspaceObjects);

                Deployable deployable = (Deployable) ((DeployableObjectTreeNode) node)
                        .getWrappedObject();

                if (userObject == null)
                {
                    Map<Deployable, List<WorkspaceObject>> map = new HashMap<Deployable, List<WorkspaceObject>>();

                    map.put(deployable, new ArrayList<WorkspaceObject>());

                    userObject = new UserWorkspaceObject(user, map);

                    userWorkspaceObjects.add(userObject);
                }
                else
                {
                    Map<Deployable, List<WorkspaceObject>> map = userObject.getWorkspaceMap();

                    map.put(deployable, new ArrayList<WorkspaceObject>());
                }
            }

            if (node instanceof WorkspaceObjectTreeNode)
            {
                String user = GUIUtil.getUserIDFrom(node);
                Deployable deployable = GUIUtil.getDeployable(node);
                WorkspaceObject object = (WorkspaceObject) ((WorkspaceObjectTreeNode) node)
                        .getWrappedObject();

                UserWorkspaceObject userObject = userExistsIn(user, userWorkspaceObjects);

                if (userObject == null)
                {
                    List<WorkspaceObject> objectList = new ArrayList<WorkspaceObject>();

                    objectList.add(object);

                    Map<Deployable, List<WorkspaceObject>> map = new HashMap<Deployable, List<WorkspaceObject>>();
                    map.put(deployable, objectList);

                    userObject = new UserWorkspaceObject(user, map);
                    userWorkspaceObjects.add(userObject);
                }
                else
                {
                    Map<Deployable, List<WorkspaceObject>> map = userObject.getWorkspaceMap();

                    List<WorkspaceObject> wsObjList = map.get(deployable);
                    if (wsObjList == null)
                    {
                        wsObjList = new ArrayList<WorkspaceObject>();
                        map.put(deployable, wsObjList);
                    }

                    // contains relies on WorkspaceObject equality, so an object reached twice is
                    // listed once.
                    if (!wsObjList.contains(object))
                        wsObjList.add(object);
                }
            }
        }
    }

    /**
     * Walks the fully checked paths once, in the model's order. Each handled node is recorded in
     * fullySelectedNodes so that later paths at or below it are skipped. User, deployable and
     * workspace-object nodes are merged into the list as in handleDigin.
     */
    private void handleNoDigin(CheckBoxTreeSelectionModel selectionModel,
            List<UserWorkspaceObject> userWorkspaceObjects)
    {
        Set<DeploymentRepositoryTreeNode> fullySelectedNodes = new HashSet<DeploymentRepositoryTreeNode>();

        for (TreePath selectedPath : selectionModel.getSelectionPaths())
        {
            DeploymentRepositoryTreeNode node = (DeploymentRepositoryTreeNode) selectedPath
                    .getLastPathComponent();

            if (selectionModel.isPartiallySelected(selectedPath))
            {
                continue;
            }

            // Special case - if the root or a user category is fully selected then every
            // user below it is taken.
            if (node instanceof DeploymentRepositoryRootNode
                    || node instanceof DeploymentRepositoryUserCategory)
            {
                Enumeration<?> children = node.children();
                // Each user gets an entry with a null map. For the root, entries gathered from
                // earlier paths are discarded and any remaining paths are ignored; a category
                // keeps the other paths. Users under a nested user category are flattened into
                // the same list.
                if (node instanceof DeploymentRepositoryRootNode)
                    userWorkspaceObjects.clear();
                while (children.hasMoreElements())
                {
                    DeploymentRepositoryTreeNode child = (DeploymentRepositoryTreeNode) children
                            .nextElement();
                    if (child instanceof DeploymentRepositoryUserCategory)
                    {
                        Enumeration<?> rootChildren = child.children();
                        while (rootChildren.hasMoreElements())
                        {
                            DeploymentRepositoryTreeNode rootChildrens = (DeploymentRepositoryTreeNode) rootChildren
                                    .nextElement();
                            userWorkspaceObjects.add(new UserWorkspaceObject(rootChildrens
                                    .getActualName(), null));
                        }
                    }
                    else
                        userWorkspaceObjects.add(new UserWorkspaceObject(child.getActualName(),
                                null));
                }

                // The category is recorded as handled, so the ancestor check below skips later
                // paths for users already listed from it.
                if (node instanceof DeploymentRepositoryUserCategory)
                {
                    fullySelectedNodes.add(node);
                    continue;
                }
                return; // We will stop here as we have already got the info what we needed.
            }

            // Determine if its parents or any of those parents' parent is selected! If yes then
            // ignore the child as it is already covered by the parent.
            boolean continueLoop = false;

            // The walk starts at the node itself, so a node handled earlier is skipped as well;
            // only ancestors recorded earlier in this loop are found.
            DeploymentRepositoryTreeNode parent = node;

            while (parent != null)
            {
                if (fullySelectedNodes.contains(parent))
                {
                    continueLoop = true;
                    break;
                }

                parent = (DeploymentRepositoryTreeNode) parent.getParent();
            }

            // If the parent or any of the parent's parent is selected then continue!
            if (continueLoop)
                continue;

            // As in handleDigin, this resets the user's entry to an empty map and drops anything
            // earlier paths gathered for that user.
            if (node instanceof UserWorkspaceObjectTreeNode)
            {
                UserWorkspaceObject userObject = userExistsIn(node.getActualName(),
                        userWorkspaceObjects);

                if (userObject != null)
                    userWorkspaceObjects.remove(userObject);

                userObject = new UserWorkspaceObject(node.getActualName(),
                        new HashMap<Deployable, List<WorkspaceObject>>());

                userWorkspaceObjects.add(userObject);
            }

            // The deployable is recorded with an empty list, not its children; the ancestor check
            // then skips later paths under it.
            if (node instanceof DeployableObjectTreeNode)
            {
                String user = GUIUtil.getUserIDFrom(node);
                UserWorkspaceObject userObject = userExistsIn(user, userWorkspaceObjects);

                Deployable deployable = (Deployable) ((DeployableObjectTreeNode) node)
                        .getWrappedObject();

                if (userObject == null)
                {
                    Map<Deployable, List<WorkspaceObject>> map = new HashMap<Deployable, List<WorkspaceObject>>();

                    map.put(deployable, new ArrayList<WorkspaceObject>());

                    userObject = new UserWorkspaceObject(user, map);

                    userWorkspaceObjects.add(userObject);
                }
                else
                {
                    Map<Deployable, List<WorkspaceObject>> map = userObject.getWorkspaceMap();

                    map.put(deployable, new ArrayList<WorkspaceObject>());
                }
            }

            if (node instanceof WorkspaceObjectTreeNode)
            {
                String user = GUIUtil.getUserIDFrom(node);
                Deployable deployable = GUIUtil.getDeployable(node);
                WorkspaceObject object = (WorkspaceObject) ((WorkspaceObjectTreeNode) node)
                        .getWrappedObject();

                UserWorkspaceObject userObject = userExistsIn(user, userWorkspaceObjects);

                if (userObject == null)
                {
                    List<WorkspaceObject> objectList = new ArrayList<WorkspaceObject>();

                    objectList.add(object);

                    Map<Deployable, List<WorkspaceObject>> map = new HashMap<Deployable, List<WorkspaceObject>>();
                    map.put(deployable, objectList);

                    userObject = new UserWorkspaceObject(user, map);
                    userWorkspaceObjects.add(userObject);
                }
                else
                {
                    Map<Deployable, List<WorkspaceObject>> map = userObject.getWorkspaceMap();

                    List<WorkspaceObject> wsObjList = map.get(deployable);
                    if (wsObjList == null)
                    {
                        wsObjList = new ArrayList<WorkspaceObject>();
                        map.put(deployable, wsObjList);
                    }

                    if (!wsObjList.contains(object))
                        wsObjList.add(object);
                }
            }

            // Recording the node here is what lets the ancestor check skip its descendants on
            // later iterations.
            fullySelectedNodes.add(node);
        }
    }

    /**
     * Linear search returning the first entry whose user name equals user, or null; user must not
     * be null because equals is called on it.
     */
    private UserWorkspaceObject userExistsIn(String user, List<UserWorkspaceObject> userWsObjects)
    {
        for (UserWorkspaceObject userWsObject : userWsObjects)
        {
            if (user.equals(userWsObject.getUserName()))
                return userWsObject;
        }

        return null;
    }
}
