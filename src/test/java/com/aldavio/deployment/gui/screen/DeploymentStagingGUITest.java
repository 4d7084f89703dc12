/*
 * Checks that in ADMIN mode the staging window's selection reader keeps both a whole checked node
 * and a single checked deployable of another user. Two deployables are registered on the
 * ClientSideDeploymentManager singleton, and proxy services answer three named methods with the
 * fixed users alice and admin and throw on anything else. A CheckBoxTree over a fresh
 * DeploymentRepositoryRootNode gets two checked paths: the second root child as a whole, and the
 * first node under the first user under the first root child. A DeploymentStagingGUI subclass uses
 * that tree and empty panels, and getSelectedUserWorkspaceObjects(false) is read into a sorted map
 * from user name to deployable names.
 */
package com.aldavio.deployment.gui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.components.DeploymentRepositoryRootNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.service.IDeploymentManagementService;
import com.aldavio.deployment.service.IWorkspaceObjectSystemService;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.io.RegistrySource;
import com.indigo.utils.properties.PropertyFile;
import com.jidesoft.swing.CheckBoxTree;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * In ADMIN mode: exporting a whole category checked together with a deployable of another category
 * exports both.
 */
public class DeploymentStagingGUITest {

    /**
     * TemporaryFolder gives each test a fresh directory, deleted afterwards, that serves as the
     * settings root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void checkedCategoryKeepsTheOtherCheckedItems() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Properties props = TestSettings.settings("client", tmp.getRoot());
        PropertyFile.load(props);
        // Filters is built with its thirteenth argument true and Sorts with it false; all other
        // arguments match.
        Deployable filters = new Deployable("Filters", "FileSystem", "/data/workspace/filters", true, true, true, null,
                null, null, null, null, null, true, null, null, null, null);
        Deployable sorts = new Deployable("Sorts", "FileSystem", "/data/workspace/sorts", true, true, true, null,
                null, null, null, null, null, false, null, null, null, null);
        ClientSideDeploymentManager.getInstance().addDeployable(filters.getName(), filters);
        ClientSideDeploymentManager.getInstance().addDeployable(sorts.getName(), sorts);
        // The services are registered after settings and deployables and before the root node is
        // constructed and its children read.
        RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", fake(IDeploymentManagementService.class));
        RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", fake(IWorkspaceObjectSystemService.class));

        DeploymentRepositoryRootNode root = new DeploymentRepositoryRootNode(DeploymentGUIMode.ADMIN);
        final CheckBoxTree tree = new CheckBoxTree(new DefaultTreeModel(root));
        // The root's children at index 0 and 1 are taken as the users node and the systemUsers
        // node; the casts assume the root built them in that order.
        DeploymentRepositoryTreeNode users = (DeploymentRepositoryTreeNode) root.getChildAt(0);
        DeploymentRepositoryTreeNode systemUsers = (DeploymentRepositoryTreeNode) root.getChildAt(1);
        // The path root, users, first user node, that user's first child gives the single
        // deployable node to check.
        DeploymentRepositoryTreeNode aliceFilters = (DeploymentRepositoryTreeNode) users.getChildAt(0).getChildAt(0);
        // Both paths are checked in one call: systemUsers as a whole, and aliceFilters on its own.
        tree.getCheckBoxTreeSelectionModel().addSelectionPaths(new TreePath[] {
                new TreePath(new Object[] {root, systemUsers}),
                new TreePath(new Object[] {root, users, users.getChildAt(0), aliceFilters})});
        // The anonymous subclass overrides three protected getters so the window uses the prepared
        // tree and plain panels; the other constructor arguments are null and false.
        DeploymentStagingGUI export = new DeploymentStagingGUI(null, "Export", false, null) {
            protected CheckBoxTree getTree() {
                return tree;
            }

            protected JComponent getComponentPanel() {
                return new JPanel();
            }

            protected JPanel getButtonPanel() {
                return new JPanel();
            }
        };

        // A TreeMap sorts by user name, so its toString order is fixed: admin before alice.
        Map<String, List<String>> exported = new TreeMap<String, List<String>>();
        for (UserWorkspaceObject user : export.getSelectedUserWorkspaceObjects(false)) {
            List<String> deployables = null;
            // A user whose workspace map is null is recorded as null instead of an empty list, so
            // the two cases print differently.
            if (user.getWorkspaceMap() != null) {
                deployables = new ArrayList<String>();
                for (Deployable deployable : user.getWorkspaceMap().keySet()) {
                    deployables.add(deployable.getName());
                }
            }
            exported.put(user.getUserName(), deployables);
        }
        // The window is disposed before the assertion so it is released whether or not the check
        // passes.
        export.dispose();
        // Expected: admin with a null map and alice with exactly Filters; Sorts, registered but
        // not checked, does not appear.
        assertEquals("{admin=null, alice=[Filters]}", exported.toString());
    }

    /**
     * The handler looks only at the method name and ignores the arguments: loadAllFileObjects
     * gives a new mutable list of alice and admin with empty maps on each call,
     * getConnectedToBSUsers gives only alice, getUsers gives both, and any other method, toString
     * included, throws.
     */
    private static Object fake(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("loadAllFileObjects")) {
                    return new ArrayList<UserWorkspaceObject>(Arrays.asList(
                            new UserWorkspaceObject("alice", new HashMap<Deployable, List<WorkspaceObject>>()),
                            new UserWorkspaceObject("admin", new HashMap<Deployable, List<WorkspaceObject>>())));
                } else if (name.equals("getConnectedToBSUsers")) {
                    return new String[] {"alice"};
                } else if (name.equals("getUsers")) {
                    return new String[] {"alice", "admin"};
                }
                throw new UnsupportedOperationException(name);
            }
        });
    }
}
