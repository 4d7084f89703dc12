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

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * J16 (ADMIN): after deleting a category together with a file whose deployable has dependencies,
 * the refresh covers the category and the file's user.
 */
public class DeleteActionRefreshTest {

    @Test
    public void categoryAndDependentFileAreRefreshed() throws Exception {
        Properties props = new Properties();
        props.setProperty("mode", "client");
        props.setProperty("basketserver.hosts", "localhost");
        ServerSocket socket = new ServerSocket(0);
        props.setProperty("basketserver.ports", String.valueOf(socket.getLocalPort()));
        socket.close();
        PropertyFile.load(props);
        RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", server(IDeploymentManagementService.class));
        RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", server(IWorkspaceObjectSystemService.class));

        Deployable filters = new Deployable("Filters", "FileSystem", "/data/workspace/filters", true, true, true, null,
                null, null, null, null, null, true, null, null, null, null);
        WorkspaceObject buy = new WorkspaceObject("/Filters/Buy.xml");
        buy.addAttribute(WorkspaceObject.DefaultAttributes.NAME, "Buy.xml");
        buy.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        Map<Deployable, List<WorkspaceObject>> aliceObjects = new HashMap<Deployable, List<WorkspaceObject>>();
        aliceObjects.put(filters, new ArrayList<WorkspaceObject>(Arrays.asList(buy)));
        DeploymentRepositoryUserNode users = new DeploymentRepositoryUserNode(DeploymentGUIMode.ADMIN,
                Arrays.asList(new UserWorkspaceObject("alice", aliceObjects)));
        DeploymentRepositoryTreeNode alice = (DeploymentRepositoryTreeNode) users.getChildAt(0);
        DeploymentRepositoryTreeNode buyNode = (DeploymentRepositoryTreeNode) alice.getChildAt(0).getChildAt(0);

        DeploymentRepositoryTreeNode[] refreshed = DeleteAction.findDependentNodesToBeRefreshed(
                new DeploymentRepositoryTreeNode[] { users, buyNode });

        assertEquals(new HashSet<DeploymentRepositoryTreeNode>(Arrays.asList(users, alice)),
                new HashSet<DeploymentRepositoryTreeNode>(Arrays.asList(refreshed)));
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
}
