/*
 * Checks that DependencyViewManager opens a separate tab for each user when two users' nodes have
 * the same filter path. The test needs a display, loads client settings, and registers a proxy for
 * each of the two services that throws on every call, so it fails if the path reaches a server.
 * filterOf builds, per user, an ADMIN user node holding one filter file and returns the node two
 * levels below it; showWindow is called for alice and then bob with the same owner frame, and the
 * tabbed content pane of the owned dialog is inspected.
 */
package com.aldavio.deployment.gui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.service.IDeploymentManagementService;
import com.aldavio.deployment.service.IWorkspaceObjectSystemService;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.io.RegistrySource;
import com.indigo.utils.properties.PropertyFile;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * In an ADMIN staging tree, the dependency buttons of the same filter of two users open two tabs
 * (the second user does not get the first user's dependencies). Needs a screen.
 */
public class DependencyViewManagerTest {

    @Test
    public void samePathOfTwoUsersOpensTwoTabs() throws Exception {
        // assumeFalse makes JUnit skip the test on a headless machine instead of failing it when
        // the frame is created.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Properties props = TestSettings.settings("client", null);
        // Settings are loaded before the services are registered and before any node or window is
        // built.
        PropertyFile.load(props);
        // The server end of the services is not reached; the nodes are built from the given objects.
        RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", server(IDeploymentManagementService.class));
        RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", server(IWorkspaceObjectSystemService.class));
        Deployable filters = new Deployable("Filters", "FileSystem", "/data/workspace/filters", true, true, true,
                null, null, null, null, null, null, false, null, null, null, null);
        JFrame stagingWindow = new JFrame("Export");

        // Both calls pass the same owner frame and nodes with the identical path
        // /Filters/basket/f1.xml; only the user differs.
        DependencyViewManager.getInstance().showWindow(stagingWindow, filterOf("alice", filters));
        DependencyViewManager.getInstance().showWindow(stagingWindow, filterOf("bob", filters));

        JTabbedPane tabs = null;
        // Each owned window is disposed as it is visited, and tabs keeps the content pane of the
        // last one; if the frame owns no window, tabs stays null and the assertion below throws
        // NullPointerException.
        for (Window window : stagingWindow.getOwnedWindows()) {
            tabs = (JTabbedPane) ((JDialog) window).getContentPane();
            window.dispose();
        }
        stagingWindow.dispose();
        // Two tabs are expected, one per user; a single tab would mean bob's request reused
        // alice's.
        assertEquals(2, tabs.getTabCount());
    }

    /**
     * The cast assumes that the first child of the user node's first child is a
     * WorkspaceObjectTreeNode built from the filter object given here.
     */
    private static WorkspaceObjectTreeNode filterOf(String user, Deployable filters) throws Exception {
        WorkspaceObject filter = new WorkspaceObject("/Filters/basket/f1.xml");
        filter.addAttribute(WorkspaceObject.DefaultAttributes.NAME, "f1.xml");
        filter.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        Map<Deployable, List<WorkspaceObject>> objects = new HashMap<Deployable, List<WorkspaceObject>>();
        // The single filter is wrapped in a mutable ArrayList rather than the fixed-size list
        // Arrays.asList returns.
        objects.put(filters, new ArrayList<WorkspaceObject>(Arrays.asList(filter)));
        UserWorkspaceObjectTreeNode userNode = new UserWorkspaceObjectTreeNode(DeploymentGUIMode.ADMIN,
                new UserWorkspaceObject(user, objects));
        return (WorkspaceObjectTreeNode) userNode.getChildAt(0).getChildAt(0);
    }

    /**
     * The dynamic proxy implements just the given interface, and its handler throws for every
     * method, including toString, equals and hashCode, which Proxy also routes through the
     * handler.
     */
    private static Object server(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }
}
