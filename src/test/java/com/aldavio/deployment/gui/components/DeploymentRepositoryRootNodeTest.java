/*
 * Checks refreshes of the ADMIN repository root against a fake server placed in the registry.
 * Dynamic proxies answer the management service calls, the workspace object service rejects every
 * call, and the client-side service singleton is cleared before each test. One test checks that a
 * partial refresh keeps both users and reloads the loaded deployable. The other holds the event
 * thread on a latch and checks that a worker's refresh does not swap the users' children until the
 * event thread is free again.
 */
package com.aldavio.deployment.gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.IDeploymentManagementService;
import com.aldavio.deployment.service.IWorkspaceObjectSystemService;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.io.RegistrySource;
import com.indigo.utils.properties.PropertyFile;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Refreshing the ADMIN root while only some deployables are loaded keeps every user and
 * reloads the loaded deployables; a refresh of the shown tree changes its nodes on the event thread.
 */
public class DeploymentRepositoryRootNodeTest {

    /**
     * Gives each test its own settings folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One instance is shared by the client deployment manager and every fake server answer, and it
     * is the map key in user().
     */
    private final Deployable sorts = new Deployable("Sorts", "FileSystem", "/data/workspace/sorts", true, true, true,
            null, null, null, null, null, null, false, null, null, null, null);

    @Test
    public void partialRefreshKeepsUsersWithNothingLoaded() throws Exception {
        fakeServer();

        // Building the ADMIN root asks the fake for loadAllFileObjects, which yields alice and bob
        // under the first child.
        DeploymentRepositoryRootNode root = new DeploymentRepositoryRootNode(DeploymentGUIMode.ADMIN);
        DeploymentRepositoryTreeNode users = (DeploymentRepositoryTreeNode) root.getChildAt(0);
        assertEquals("[alice, bob]", names(users).toString());
        // alice's Sorts is loaded (as "Load Deployable" leaves it), bob has nothing loaded
        ((DeploymentRepositoryTreeNode) users.getChildAt(0).getChildAt(0)).setLoaded(true);

        root.refresh(true, false);

        // Re-read after the refresh, since the users node can be replaced.
        users = (DeploymentRepositoryTreeNode) root.getChildAt(0);
        assertEquals("[alice, bob]", names(users).toString());
        // alice started with a null Sorts list, so this one child (ByPrice.xml) can only come from
        // the fake's loadDeployablesForUsers answer.
        assertEquals(1, users.getChildAt(0).getChildAt(0).getChildCount());
    }

    @Test
    public void refreshOfTheTreeReplacesChildrenOnTheEventThread() throws Exception {
        fakeServer();
        final DeploymentRepositoryTreeModel model = new DeploymentRepositoryTreeModel(DeploymentGUIMode.ADMIN);
        final DeploymentRepositoryTreeNode users = (DeploymentRepositoryTreeNode) ((TreeNode) model.getRoot()).getChildAt(0);
        ((DeploymentRepositoryTreeNode) users.getChildAt(0).getChildAt(0)).setLoaded(true);
        // Kept to test identity: the same node before release, a new one after.
        TreeNode alice = users.getChildAt(0);

        // the event thread is busy (painting, say) while a worker refreshes the users
        final CountDownLatch release = new CountDownLatch(1);
        // This queued task holds the event thread until release is counted down, so any work the
        // refresh posts to that thread waits behind it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        });
        Thread worker = new Thread() {
            public void run() {
                try {
                    model.refresh(model, new DeploymentRepositoryTreeNode[] {users}, false);
                } catch (UserReportableException e) {
                }
            }
        };
        worker.start();
        // Half a second for the worker; the child read next must still be the old alice node,
        // because the event thread is still blocked.
        worker.join(500);
        TreeNode whileBusy = users.getChildAt(0);
        // Frees the event thread; the second join then waits until the worker has fully finished.
        release.countDown();
        worker.join();

        assertSame("the users' children changed while the event thread was busy", alice, whileBusy);
        assertNotSame(alice, users.getChildAt(0));
        assertEquals("[alice, bob]", names(users).toString());
    }

    /**
     * Sets up client settings, registers the Sorts deployable and installs the fake services; any
     * method the handler does not name throws, so an unexpected server call fails the test.
     */
    private void fakeServer() throws Exception {
        Properties props = TestSettings.settings("client", tmp.getRoot());
        PropertyFile.load(props);
        ClientSideDeploymentManager.getInstance().addDeployable(sorts.getName(), sorts);
        RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", fake(IDeploymentManagementService.class,
                new InvocationHandler() {
                    @SuppressWarnings("unchecked")
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("loadAllFileObjects")) {
                            return new ArrayList<UserWorkspaceObject>(Arrays.asList(user("alice", null),
                                    user("bob", null)));
                        } else if (name.equals("loadDeployablesForUsers")) {
                            List<UserWorkspaceObject> users = new ArrayList<UserWorkspaceObject>();
                            // args[0] is the map of user names to sets; one user per key comes
                            // back, each holding the single object /Sorts/ByPrice.xml.
                            for (String user : ((Map<String, Set<String>>) args[0]).keySet()) {
                                users.add(user(user, Arrays.asList(new WorkspaceObject("/Sorts/ByPrice.xml"))));
                            }
                            return users;
                        } else if (name.equals("getConnectedToBSUsers") || name.equals("getUsers")) {
                            return new String[] {"alice", "bob"};
                        }
                        throw new UnsupportedOperationException(name);
                    }
                }));
        RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", fake(IWorkspaceObjectSystemService.class,
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                }));
        // Sets the static singleton to null through reflection, dropping any instance left by an
        // earlier test before these fakes were registered.
        Field singleton = ClientSideDeploymentManagementService.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * A null list stands for a deployable with nothing loaded; otherwise the list is copied into a
     * fresh ArrayList.
     */
    private UserWorkspaceObject user(String name, List<WorkspaceObject> objects) {
        Map<Deployable, List<WorkspaceObject>> map = new HashMap<Deployable, List<WorkspaceObject>>();
        map.put(sorts, objects == null ? null : new ArrayList<WorkspaceObject>(objects));
        return new UserWorkspaceObject(name, map);
    }

    /**
     * Uses getActualName of each direct child, which the assertions compare as a list string such
     * as "[alice, bob]".
     */
    private static List<String> names(DeploymentRepositoryTreeNode node) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(((DeploymentRepositoryTreeNode) node.getChildAt(i)).getActualName());
        }
        return names;
    }

    /**
     * Every call on the returned proxy is passed to the handler, whatever the interface method.
     */
    private static Object fake(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
