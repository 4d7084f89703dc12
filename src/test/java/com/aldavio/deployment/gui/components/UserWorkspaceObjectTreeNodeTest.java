/*
 * Checks a USER-mode user node against a fake server that returns one object, /Layouts/main.xml,
 * with a fixed modification time. Setup loads client settings into a temporary folder, registers
 * the Layouts deployable and creates an empty local main.xml. It also resets the service singleton
 * and clears the client index cache. Each test first writes an index entry holding the local
 * file's time and a chosen server time, builds the node and runs the sync-status update. A
 * matching server time gives IN_SYNC; an indexed time 1000 ms older marks the file
 * CHANGED_ON_SERVER_ONLY and the user CHILDREN_NOT_IN_SYNC.
 */
package com.aldavio.deployment.gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.IDeploymentManagementService;
import com.aldavio.deployment.service.IWorkspaceObjectSystemService;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.deployment.sync.ClientSideIndexManager;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.io.RegistrySource;
import com.indigo.utils.properties.PropertyFile;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A USER-mode user node fetches the user's objects from the server, merges them with the local
 * workspace and takes each file's sync status from the client index.
 */
public class UserWorkspaceObjectTreeNodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String USER = "alice";
    private Deployable deployable;
    private File localFile;
    /**
     * A fixed millisecond timestamp shared by the fake server object and the index entry in the
     * matching test.
     */
    private final long serverTime = 1500000000000L;

    @Before
    public void setUp() throws Exception {
        Properties props = TestSettings.settings("client", tmp.getRoot());
        PropertyFile.load(props);

        // The deployable's location "layouts" matches the folder created below, so main.xml is its
        // local copy.
        deployable = new Deployable("Layouts", "FileSystem", "layouts", true, true, true, null, null, null, null,
                null, null, false, null, null, null, null);
        ClientSideDeploymentManager.getInstance().addDeployable(deployable.getName(), deployable);
        // Only the file's existence and lastModified matter; the latter goes into the index so the
        // local side always counts as unchanged.
        localFile = new File(tmp.newFolder("layouts"), "main.xml");
        localFile.createNewFile();

        final WorkspaceObject serverObject = new WorkspaceObject("/Layouts/main.xml");
        serverObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, "main.xml");
        serverObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        // The server's modification time that the sync status is compared against.
        serverObject.addAttribute(WorkspaceObject.DefaultAttributes.LAST_MODIFIED_TIME, serverTime);
        // Stands in for the server end of the management service.
        RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", fake(IDeploymentManagementService.class,
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // The only call answered; args[0] is the user name, returned as the owner
                        // of the single-object map.
                        if (method.getName().equals("loadAllFileObjectsPerUser")) {
                            Map<Deployable, List<WorkspaceObject>> map = new HashMap<Deployable, List<WorkspaceObject>>();
                            map.put(deployable, new ArrayList<WorkspaceObject>(Arrays.asList(serverObject)));
                            return new UserWorkspaceObject((String) args[0], map);
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                }));
        RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", fake(IWorkspaceObjectSystemService.class,
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                }));
        Field singleton = ClientSideDeploymentManagementService.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Index entries left in the cache by another test would change the computed status.
        ClientSideIndexManager.getInstance().clearIndexCache();
    }

    @Test
    public void listsTheUsersObjectsAndIsInSyncWhenTheIndexMatches() throws Exception {
        index(serverTime);
        UserWorkspaceObjectTreeNode node = new UserWorkspaceObjectTreeNode(DeploymentGUIMode.USER, USER);
        // The status is set by this call after construction, not by the constructor itself.
        GUIUtil.updateSyncStatusForAllNodes(node);

        assertEquals(USER, node.getActualName());
        assertEquals(1, node.getChildCount());
        DeployableObjectTreeNode deployableNode = (DeployableObjectTreeNode) node.getChildAt(0);
        assertEquals("Layouts", deployableNode.getActualName());
        assertEquals(1, deployableNode.getChildCount());
        assertEquals("main.xml", ((DeploymentRepositoryTreeNode) deployableNode.getChildAt(0)).getActualName());
        assertTrue(node.isLoaded());
        assertEquals(DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC, node.getSyncStatus());
        // The owning user is found by walking up from the file node.
        assertEquals(USER, GUIUtil.getUserIDFrom((DeploymentRepositoryTreeNode) deployableNode.getChildAt(0)));
    }

    @Test
    public void reportsChildrenNotInSyncWhenTheServerCopyChangedSinceIndexed() throws Exception {
        // The local time still matches, but the server time is 1000 ms ahead of the indexed one,
        // so only the server side changed.
        index(serverTime - 1000);
        UserWorkspaceObjectTreeNode node = new UserWorkspaceObjectTreeNode(DeploymentGUIMode.USER, USER);
        GUIUtil.updateSyncStatusForAllNodes(node);

        DeploymentRepositoryTreeNode file = (DeploymentRepositoryTreeNode) node.getChildAt(0).getChildAt(0);
        assertEquals(DeploymentRepositoryTreeNode.SyncStatus.CHANGED_ON_SERVER_ONLY, file.getSyncStatus());
        assertEquals(DeploymentRepositoryTreeNode.SyncStatus.CHILDREN_NOT_IN_SYNC, node.getSyncStatus());
    }

    /**
     * The entry holds the deployable name, the file path, the local file's current time and the
     * given server time.
     */
    private void index(long indexedServerTime) {
        ClientSideIndexManager.getInstance().addIndexToCache(new DeploymentIndex("Layouts", "/layouts/main.xml",
                new Date(localFile.lastModified()), new Date(indexedServerTime)));
    }

    /**
     * Every call on the proxy goes to the handler.
     */
    private static Object fake(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
