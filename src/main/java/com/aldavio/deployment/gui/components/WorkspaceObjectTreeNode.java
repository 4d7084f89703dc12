/*
 * Represents one workspace folder or file as a tree node below a deployable object node or an
 * import directory node. createChildren asks the deployment service for the recursive listing of a
 * folder and wraps every entry in a new node of this class. In USER mode outside imports, it also
 * merges in the client-side listing before GUIUtil.createRelation arranges the flat list into
 * direct children. File nodes take their screen from the parent node, and folder nodes build one
 * from their first child. The slash-separated path from the deployable node down is built on first
 * request and then cached.
 */
package com.aldavio.deployment.gui.components;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.indigo.utils.gui.ImageLoader;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.exception.ValidationException;
import com.aldavio.deployment.gui.components.popupproviders.WorkspaceObjectPopupMenuProvider;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.screen.EmptyScreen;
import com.aldavio.deployment.gui.screen.WorkspaceObjectScreen;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Wraps a single WorkspaceObject which may represent a directory representing a object (which implements the "Deployable"
 * interface, say for e.g. alias), or a file under that directory. This node is also leaf node of a deployable object
 * node or an import directory tree node.
 * 
 */
public class WorkspaceObjectTreeNode extends DeploymentRepositoryTreeNode implements IDependentObject
{

    private static final long serialVersionUID = 1L;
    /**
     * User ID passed to every listing call on the service and handed on to each child node.
     */
    private String user;
    /**
     * Deployable that owns this node; passed unchanged to every child node and used by the
     * client/server merge and by hasDependency.
     */
    private Deployable deployable;
    /**
     * "full" path of the node, starting at the deployable object node, with '/' as separator. Built lazily.
     */
    private String aliasPath;

    private static final String ICON_FILE = "com/aldavio/deployment/resources/images/icons/bullet_ball_glass_blue.png";
    /**
     * Loaded in the constructor; getIcon returns it only for files whose GLOBAL attribute is true.
     */
    private Icon globalIcon;

    /**
     * Builds a node that is not part of an import.
     */
    public WorkspaceObjectTreeNode(DeploymentGUIMode mode, String user, Deployable deployable, WorkspaceObject object)
            throws UserReportableException
    {
        this(mode, user, deployable, object, false);
    }

    public WorkspaceObjectTreeNode(DeploymentGUIMode mode, String user, Deployable deployable, WorkspaceObject object,
            boolean isImport) throws UserReportableException
    {
        super(mode, object, false);
        setLoaded(true);
        this.user = user;
        // The inherited import flag is set before refresh runs, so that createChildren sees it
        // when it decides whether to merge the client-side listing.
        super.isImport = isImport;
        this.deployable = deployable;
        this.aliasPath = null;
        globalIcon = ImageLoader.loadAsIcon(ICON_FILE);
        setPopupMenuProvider(new WorkspaceObjectPopupMenuProvider(this));
        // If this refresh reaches createChildren with fetchFreshData false, an empty list comes
        // back and no service call is made.
        refresh(false, false);
    }

    /**
     * Returns an empty list unless fresh data is requested and the wrapped object is a folder. Any
     * exception from the service, from node creation or from merging is rethrown wrapped in a
     * UserReportableException.
     */
    @Override
    protected List<? extends DeploymentRepositoryTreeNode> createChildren(boolean fetchFreshData, boolean load)
            throws UserReportableException
    {
        List<WorkspaceObjectTreeNode> childrenNodes = new ArrayList<WorkspaceObjectTreeNode>();
        try
        {
            if (fetchFreshData)
            {
                Object object = getWrappedObject();

                if (object instanceof WorkspaceObject)
                {
                    WorkspaceObject wsObject = (WorkspaceObject) object;

                    if (wsObject.isFolder()) // create sub-folder/file nodes
                    {
                        ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService
                                .getInstance();
                        // One call returns the objects of all levels under this folder; they
                        // become a flat list of nodes that createRelation arranges afterwards.
                        WorkspaceObject[] serverWsObjects = service.listFilesRecursively(user, wsObject);
                        List<WorkspaceObjectTreeNode> childrenOfAllLevel = createNodes(serverWsObjects);
                        // Only in USER mode and outside an import is the client-side listing
                        // fetched (third argument false) and merged with the server nodes by
                        // GUIUtil.compareAndMerge for the same user and deployable.
                        if (mode == DeploymentGUIMode.USER && !isImport)
                        {
                            WorkspaceObject[] clientWsObjects = service.listFilesRecursively(user, wsObject, false);
                            childrenOfAllLevel = GUIUtil.compareAndMerge(user, deployable, childrenOfAllLevel,
                                    createNodes(clientWsObjects));
                        }
                        // createRelation turns the flat all-level list into the direct children
                        // that are returned to the tree.
                        childrenNodes = GUIUtil.createRelation(childrenOfAllLevel);
                    }
                }
            }
            return childrenNodes;
        }
        catch (Exception e)
        {
            throw new UserReportableException(e);
        }
    }

    /**
     * Wraps each listed object in a new node that shares this node's mode, user, deployable and
     * import flag. A null array gives null rather than an empty list.
     */
    private List<WorkspaceObjectTreeNode> createNodes(WorkspaceObject[] wsObjList) throws UserReportableException
    {
        if (wsObjList != null)
        {
            List<WorkspaceObjectTreeNode> nodes = new ArrayList<WorkspaceObjectTreeNode>();
            for (WorkspaceObject wsObj : wsObjList)
            {
                WorkspaceObjectTreeNode wsNode = new WorkspaceObjectTreeNode(mode, user, deployable, wsObj, isImport);
                nodes.add(wsNode);
            }
            return nodes;
        }
        return null;
    }

    /**
     * Displays a screen that shows details of the given WorkspaceObject if it is leaf node, else (if folder node)
     * displays the first child's details instead.
     */
    @Override
    public TreeAssociatedScreen getAssociatedScreen()
    {
        try
        {
            // A file node shows its parent's screen, built with the flag false.
            if (isFile())
            {
                return new WorkspaceObjectScreen((DeploymentRepositoryTreeNode) getParent(), false);
            }
            else if (getChildCount() > 0) // for folder nodes
            {
                WorkspaceObject childObj = ((WorkspaceObject) ((DeploymentRepositoryTreeNode) getChildAt(0))
                        .getWrappedObject());
                return new WorkspaceObjectScreen(this, childObj.isFolder());
            }
        }
        catch (ValidationException ex)
        {
            // A validation failure is logged at info level only, and the method then falls through
            // to the empty screen.
            Log.info(getClass().getName(), "getAssociatedScreen", ex.getMessage());
        }
        catch (UserReportableException ex)
        {
            Log.logException(5, ex);
        }

        // Empty screen is used for folder nodes without children, or when the screen could not be created
        return new EmptyScreen();
    }

    /**
     * Reports true even for folders, whose screen can end up being the EmptyScreen.
     */
    @Override
    public boolean hasScreen()
    {
        return true;
    }

    /**
     * Matches getAssociatedScreen: a file node points to the parent whose screen it shows, while a
     * folder node returns null.
     */
    @Override
    public DeploymentRepositoryTreeNode registerAsOtherNodesScreen()
    {
        if (isFile())
        {
            return (DeploymentRepositoryTreeNode) getParent();
        }
        return null; // associated screen is empty screen
    }

    /**
     * Checks the isFolder flag of the wrapped WorkspaceObject to determine if this node is a file.
     */
    private boolean isFile()
    {
        // Relies on the wrapped object being a WorkspaceObject; the cast fails otherwise.
        WorkspaceObject object = (WorkspaceObject) getWrappedObject();
        return !object.isFolder();
    }

    /**
     * Global files are displayed with a distinct icon.
     */
    @Override
    public Icon getIcon(boolean sel, boolean expanded, boolean hasFocus)
    {
        Object wrappedObj = getWrappedObject();
        // Folders use the look and feel's open or closed tree icon, depending on whether they are
        // expanded.
        if (wrappedObj instanceof WorkspaceObject && ((WorkspaceObject) wrappedObj).isFolder())
        {
            if (expanded)
            {
                return UIManager.getIcon("Tree.openIcon");
            }
            return UIManager.getIcon("Tree.closedIcon");
        }
        else
        {
            // Only a Boolean true under GLOBAL selects the global icon; a missing attribute or a
            // false value falls back to the inherited icon.
            Object isGlobal = ((WorkspaceObject) wrappedObj).getAttribute("GLOBAL");
            if (isGlobal != null && ((Boolean) isGlobal))
                return globalIcon;
            return super.getIcon(sel, expanded, hasFocus);
        }
    }

    /**
     * Appends "/" plus toString of every path element, starting at the first
     * DeployableObjectTreeNode. For elements printing as root, Aliases, A, f, x, with A the
     * deployable node, the result is "/A/f/x". A null array, or a path with no deployable node,
     * gives the empty string.
     */
    private String createAliasPath()
    {
        String pathStr = "";
        Object[] treePath = GUIUtil.formPathArray(this);
        if (treePath != null)
        {
            boolean startCreatingPath = false;
            for (Object path : treePath)
            {
                // Get the path of node which is mapped to alias object.
                if (path instanceof DeployableObjectTreeNode)
                    startCreatingPath = true;
                if (startCreatingPath)
                    pathStr += "/" + path.toString();
            }
        }
        return pathStr;
    }

    public String getAliasFullPath()
    {
        // A non-blank result is cached; an empty result is computed again on each call.
        if (StringUtils.isNullOrWhitespace(aliasPath))
        {
            aliasPath = createAliasPath();
        }
        return aliasPath;
    }

    /**
     * Folders never report a dependency. Files report whatever the shared deployable reports, so
     * all files under one deployable give the same answer.
     */
    @Override
    public boolean hasDependency()
    {
        if (!isFile())
            return false;
        return deployable.hasDependency();
    }

    /**
     * Uses the workspace object's own name when one is wrapped, and the inherited name otherwise.
     */
    @Override
    public String getActualName()
    {
        Object object = getWrappedObject();
        if (object instanceof WorkspaceObject)
        {
            return ((WorkspaceObject) object).getName();
        }
        return super.getActualName();
    }

}
