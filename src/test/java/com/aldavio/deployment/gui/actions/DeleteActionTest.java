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
import com.aldavio.io.RegistrySource;
import com.indigo.utils.properties.PropertyFile;

import java.awt.HeadlessException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * Deleting the "Users" category (ADMIN) asks the server to delete each of its objects once.
 */
public class DeleteActionTest {

    @Test
    public void categoryDeleteListsEachObjectOnce() throws Exception {
        Properties props = new Properties();
        props.setProperty("mode", "client");
        props.setProperty("basketserver.hosts", "localhost");
        props.setProperty("basketserver.ports", String.valueOf(freePort()));
        PropertyFile.load(props);
        // Stand in for the server end of the services: alice is connected.
        RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", server(IDeploymentManagementService.class));
        RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", server(IWorkspaceObjectSystemService.class));

        Deployable sorts = new Deployable("Sorts", "FileSystem", "/data/workspace/sorts", true, true, false, null,
                null, null, null, null, null, false, null, null, null, null);
        WorkspaceObject sort = new WorkspaceObject("/Sorts/bySym.sort");
        sort.addAttribute(WorkspaceObject.DefaultAttributes.NAME, "bySym.sort");
        sort.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        Map<Deployable, List<WorkspaceObject>> aliceObjects = new HashMap<Deployable, List<WorkspaceObject>>();
        aliceObjects.put(sorts, new ArrayList<WorkspaceObject>(Arrays.asList(sort)));
        DeploymentRepositoryUserNode users = new DeploymentRepositoryUserNode(DeploymentGUIMode.ADMIN,
                Arrays.asList(new UserWorkspaceObject("alice", aliceObjects)));
        DeleteAction action = new DeleteAction(new DeploymentRepositoryTreeNode[] { users });

        // what the action's worker gathers for a category, then hands to the confirmation dialog
        Map<String, List<WorkspaceObject>> objectsToBeDeleted = new HashMap<String, List<WorkspaceObject>>();
        action.updateMapWithWorkSpaceObjects(users, objectsToBeDeleted);
        try {
            action.new DeleteConfirmationDialog(null, objectsToBeDeleted);
        } catch (HeadlessException noScreenForTheDialog) {
            // the message (and its dependency check) is built before the dialog window
        }

        assertEquals(Arrays.asList(sort), objectsToBeDeleted.get("alice"));
    }

    private static Object server(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getConnectedToBSUsers")) {
                    return new String[] { "alice" };
                }
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
