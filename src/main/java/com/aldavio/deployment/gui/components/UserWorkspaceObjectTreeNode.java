package com.aldavio.deployment.gui.components;

import com.indigo.utils.Log;
import com.indigo.utils.gui.ImageLoader;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.components.popupproviders.UserWorkspaceObjectPopupMenuProvider;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.screen.WorkspaceObjectSummaryScreen;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.ExportImportUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * Tree node for one user's workspace. It wraps the user name, which is the user ID for every node
 * below it, and has one DeployableObjectTreeNode child per deployable. The children come from the
 * given UserWorkspaceObject (ADMIN, lazily loaded), from the server for the current user (USER), or
 * from the export/import data (import).
 */
public class UserWorkspaceObjectTreeNode extends DeploymentRepositoryTreeNode
{
    private static final long serialVersionUID = 1L;
    private static final String CLASS_NAME = UserWorkspaceObjectTreeNode.class.getName();
    public static final String ICON_IMAGE = "com/aldavio/deployment/resources/images/icons/user.png";

    private String user;
    private UserWorkspaceObject workspace;
    private ExportImportUtil data;
    private Icon icon;

    /**
     * Node for the given user whose objects are fetched from the server (USER mode: the current
     * user).
     */
    public UserWorkspaceObjectTreeNode(DeploymentGUIMode mode, String user) throws UserReportableException
    {
        this(mode, user, null, null);
    }

    /**
     * Node for one user of an import dump.
     */
    public UserWorkspaceObjectTreeNode(DeploymentGUIMode mode, String user, ExportImportUtil data)
            throws UserReportableException
    {
        this(mode, user, null, data);
    }

    /**
     * Node built from already loaded data; a null object list of a deployable means "not loaded".
     */
    public UserWorkspaceObjectTreeNode(DeploymentGUIMode mode, UserWorkspaceObject user) throws UserReportableException
    {
        this(mode, user.getUserName(), user, null);
    }

    private UserWorkspaceObjectTreeNode(DeploymentGUIMode mode, String user, UserWorkspaceObject workspace,
            ExportImportUtil data) throws UserReportableException
    {
        super(mode, user, false);
        this.user = user;
        this.workspace = workspace;
        this.data = data;
        this.isImport = (data != null);
        this.icon = ImageLoader.loadAsIcon(ICON_IMAGE);
        setPopupMenuProvider(new UserWorkspaceObjectPopupMenuProvider(this));
        // Without given data the objects are fetched from the server.
        refresh(workspace == null && data == null, false);
    }

    @Override
    protected List<? extends DeploymentRepositoryTreeNode> createChildren(boolean fetchFreshData, boolean load)
            throws UserReportableException
    {
        try
        {
            if (isImport)
            {
                return createImportChildren();
            }
            if (fetchFreshData)
            {
                ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
                if (mode == DeploymentGUIMode.USER || load || isLoaded())
                {
                    workspace = service.loadAllFileObjectsPerUser(user);
                    setLoaded(true);
                }
                else
                {
                    // Only the deployables already loaded are fetched again; the others stay
                    // unloaded.
                    Set<String> loadedDeployables = getLoadedDeployables();
                    if (loadedDeployables.isEmpty())
                    {
                        return null;
                    }
                    Map<String, Set<String>> userDeployablesMap = new HashMap<String, Set<String>>();
                    userDeployablesMap.put(user, loadedDeployables);
                    UserWorkspaceObject reloaded = findUser(service.loadDeployablesForUsers(userDeployablesMap));
                    if (reloaded == null)
                    {
                        return null;
                    }
                    workspace = reloaded;
                }
            }
            return createChildrenFrom(workspace);
        }
        catch (UserReportableException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            Log.error(CLASS_NAME, "createChildren", "Could not create the deployable nodes of user " + user, e);
            throw new UserReportableException(e);
        }
    }

    private List<DeployableObjectTreeNode> createChildrenFrom(UserWorkspaceObject userWorkspace)
            throws UserReportableException
    {
        List<DeployableObjectTreeNode> children = new ArrayList<DeployableObjectTreeNode>();
        if (userWorkspace == null || userWorkspace.getWorkspaceMap() == null)
        {
            return children;
        }
        for (Map.Entry<Deployable, List<WorkspaceObject>> entry : userWorkspace.getWorkspaceMap().entrySet())
        {
            List<WorkspaceObject> objects = entry.getValue();
            DeployableObjectTreeNode node = new DeployableObjectTreeNode(mode, user, entry.getKey(), objects);
            // A null list is a deployable that is not loaded yet.
            if (objects != null)
            {
                node.setLoaded(true);
            }
            children.add(node);
        }
        return children;
    }

    private List<DeployableObjectTreeNode> createImportChildren() throws Exception
    {
        List<DeployableObjectTreeNode> children = new ArrayList<DeployableObjectTreeNode>();
        Deployable[] deployables = data.getDeployables();
        if (deployables == null)
        {
            return children;
        }
        for (Deployable deployable : deployables)
        {
            WorkspaceObject[] objects = data.getWorkspaceObjects(user, deployable);
            if (objects == null)
            {
                continue;
            }
            DeployableObjectTreeNode node = new DeployableObjectTreeNode(mode, user, deployable,
                    new ArrayList<WorkspaceObject>(Arrays.asList(objects)), true);
            node.setLoaded(true);
            children.add(node);
        }
        setLoaded(true);
        return children;
    }

    private Set<String> getLoadedDeployables()
    {
        Set<String> names = new HashSet<String>();
        Enumeration<?> children = children();
        while (children.hasMoreElements())
        {
            DeploymentRepositoryTreeNode child = (DeploymentRepositoryTreeNode) children.nextElement();
            if (child.isLoaded())
            {
                names.add(child.getActualName());
            }
        }
        return names;
    }

    private UserWorkspaceObject findUser(List<UserWorkspaceObject> users)
    {
        if (users != null)
        {
            for (UserWorkspaceObject userObject : users)
            {
                if (user.equals(userObject.getUserName()))
                {
                    return userObject;
                }
            }
        }
        return null;
    }

    /**
     * The user name, which is the user ID of every node below this one.
     */
    @Override
    public String getActualName()
    {
        // The superclass constructor may ask before the field is set; the wrapped object is the
        // same user name.
        return user != null ? user : super.getActualName();
    }

    @Override
    public Icon getIcon(boolean sel, boolean expanded, boolean hasFocus)
    {
        return icon;
    }

    @Override
    public TreeAssociatedScreen getAssociatedScreen()
    {
        return new WorkspaceObjectSummaryScreen(this);
    }

    @Override
    public boolean hasScreen()
    {
        return true;
    }

    @Override
    public DeploymentRepositoryTreeNode registerAsOtherNodesScreen()
    {
        return null;
    }

    @Override
    public ILazyLoadOperation.LoadLevel getLoadLevel()
    {
        return ILazyLoadOperation.LoadLevel.BOTH;
    }

    /**
     * Loaded once fully loaded, or when every deployable child is loaded.
     */
    @Override
    public boolean isLoaded()
    {
        if (super.isLoaded())
        {
            return true;
        }
        if (getChildCount() == 0)
        {
            return false;
        }
        Enumeration<?> children = children();
        while (children.hasMoreElements())
        {
            if (!((DeploymentRepositoryTreeNode) children.nextElement()).isLoaded())
            {
                return false;
            }
        }
        return true;
    }
}
