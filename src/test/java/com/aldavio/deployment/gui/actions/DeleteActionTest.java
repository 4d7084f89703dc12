/*
 * Checks DeleteAction in ADMIN mode with the Users category node selected, using a tree of one
 * user, alice, who owns one deployable with one file. Before each test the client settings are
 * loaded and both service registry entries are filled with proxies that answer only
 * getConnectedToBSUsers. Any other service call throws, so a test fails if the code under test
 * reaches the server for anything else. One test checks the map of objects to delete, the other
 * the set of nodes refreshed afterwards.
 */
package com.aldavio.deployment.gui.actions;

import static org.junit.Assert.assertEquals;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryUserNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.service.IDeploymentManagementService;
import com.aldavio.deployment.service.IWorkspaceObjectSystemService;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.io.RegistrySource;
import com.indigo.utils.properties.PropertyFile;

import java.awt.HeadlessException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * In ADMIN mode: deleting with the "Users" category in the selection.
 */
public class DeleteActionTest {

    @Before
    public void connectAlice() throws Exception {
        // Client settings are loaded into PropertyFile before any node or action is built, so code
        // reading properties finds them.
        Properties props = TestSettings.settings("client", null);
        PropertyFile.load(props);
        // Stand in for the server end of the services: alice is connected.
        RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", server(IDeploymentManagementService.class));
        RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", server(IWorkspaceObjectSystemService.class));
    }

    @Test
    public void categoryDeleteListsEachObjectOnce() throws Exception {
        WorkspaceObject sort = file("/Sorts/bySym.sort", "bySym.sort");
        DeploymentRepositoryUserNode users = usersWithAlice(new Deployable("Sorts", "FileSystem",
                "/data/workspace/sorts", true, true, false, null, null, null, null, null, null, false, null, null,
                null, null), sort);
        DeleteAction action = new DeleteAction(new DeploymentRepositoryTreeNode[] { users });

        // what the action's worker gathers for a category, then hands to the confirmation dialog
        Map<String, List<WorkspaceObject>> objectsToBeDeleted = new HashMap<String, List<WorkspaceObject>>();
        // Fills the map, keyed by user name, with the objects below the category node; here only
        // alice's one file.
        action.updateMapWithWorkSpaceObjects(users, objectsToBeDeleted);
        try {
            // The constructor receives objectsToBeDeleted, so the assertion below also covers
            // whatever building the dialog's message does to the map.
            action.new DeleteConfirmationDialog(null, objectsToBeDeleted);
        } catch (HeadlessException noScreenForTheDialog) {
            // the message (and its dependency check) is built before the dialog window
        }

        // alice's list must equal exactly [sort], so the file appears a single time and nothing
        // else was added.
        assertEquals(Arrays.asList(sort), objectsToBeDeleted.get("alice"));
    }

    @Test
    public void categoryAndDependentFileAreRefreshed() throws Exception {
        DeploymentRepositoryUserNode users = usersWithAlice(new Deployable("Filters", "FileSystem",
                "/data/workspace/filters", true, true, true, null, null, null, null, null, null, true, null, null,
                null, null), file("/Filters/Buy.xml", "Buy.xml"));
        // alice is the category's first child; her first child is the Filters deployable node, and
        // its first child is the Buy.xml file node.
        DeploymentRepositoryTreeNode alice = (DeploymentRepositoryTreeNode) users.getChildAt(0);
        DeploymentRepositoryTreeNode buyNode = (DeploymentRepositoryTreeNode) alice.getChildAt(0).getChildAt(0);

        // Both the category and a file below it are selected, so the selection overlaps.
        DeploymentRepositoryTreeNode[] refreshed = DeleteAction.findDependentNodesToBeRefreshed(
                new DeploymentRepositoryTreeNode[] { users, buyNode });

        // Compared as sets, so the order of the returned array does not matter and a node returned
        // twice would still pass; only the category and alice are expected, not the file or its
        // deployable.
        assertEquals(new HashSet<DeploymentRepositoryTreeNode>(Arrays.asList(users, alice)),
                new HashSet<DeploymentRepositoryTreeNode>(Arrays.asList(refreshed)));
    }

    /**
     * IS_FOLDER false makes the object a file rather than a folder.
     */
    private static WorkspaceObject file(String path, String name) {
        WorkspaceObject object = new WorkspaceObject(path);
        object.addAttribute(WorkspaceObject.DefaultAttributes.NAME, name);
        object.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        return object;
    }

    private static DeploymentRepositoryUserNode usersWithAlice(Deployable deployable, WorkspaceObject object)
            throws Exception {
        Map<Deployable, List<WorkspaceObject>> aliceObjects = new HashMap<Deployable, List<WorkspaceObject>>();
        // A mutable ArrayList rather than the fixed-size Arrays.asList view, so code that adds to
        // or removes from the list does not throw.
        aliceObjects.put(deployable, new ArrayList<WorkspaceObject>(Arrays.asList(object)));
        return new DeploymentRepositoryUserNode(DeploymentGUIMode.ADMIN,
                Arrays.asList(new UserWorkspaceObject("alice", aliceObjects)));
    }

    private static Object server(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Returning alice reports the tree's only user as connected.
                if (method.getName().equals("getConnectedToBSUsers")) {
                    return new String[] { "alice" };
                }
                // Every other method throws, so an unexpected server call surfaces as a test
                // failure.
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }
}
