/*
 * Checks two GUIUtil functions: getCorrespondingTreeNodes, which finds user nodes by user name,
 * and createDependencyTree. The lookup is tested in two tree shapes: USER, where user nodes sit
 * directly under a plain root, and ADMIN, where they sit under a "Users" group node. It gets
 * either one node or an array of nodes plus a set of names, and names turns its result into the
 * nodes' actual names. The third test gives createDependencyTree two files whose paths differ only
 * in the top folder.
 */
package com.aldavio.deployment.gui.util;

import static org.junit.Assert.assertEquals;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.TreeAssociatedScreen;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * The user nodes that Copy and Import refresh afterwards are found in both tree shapes.
 */
public class GUIUtilCorrespondingTreeNodesTest {

    /**
     * Builds a user node in the given mode whose workspace map is empty.
     */
    private static UserWorkspaceObjectTreeNode userNode(DeploymentGUIMode mode, String user) throws Exception {
        return new UserWorkspaceObjectTreeNode(mode,
                new UserWorkspaceObject(user, new HashMap<Deployable, List<WorkspaceObject>>()));
    }

    private static List<String> names(DeploymentRepositoryTreeNode[] nodes) {
        List<String> names = new ArrayList<String>();
        for (DeploymentRepositoryTreeNode node : nodes) {
            // A null entry in the result is listed as null, so a placeholder would be visible in
            // the comparison.
            names.add(node == null ? null : node.getActualName());
        }
        return names;
    }

    /** In USER mode the root's children are the user nodes. */
    @Test
    public void importFindsTheUserNodeInTheUserTree() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("AllUsers");
        UserWorkspaceObjectTreeNode alice = userNode(DeploymentGUIMode.USER, "alice");
        // Attaching alice gives her a parent; the lookup receives only alice and the name set.
        root.add(alice);

        // This call uses the single-node form, and exactly alice is expected.
        assertEquals(Arrays.asList("alice"),
                names(GUIUtil.getCorrespondingTreeNodes(alice, new HashSet<String>(Arrays.asList("alice")))));
    }

    /** A copy target that the ADMIN tree does not show is skipped. */
    @Test
    public void copySkipsATargetUserThatIsNotInTheTree() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("AllUsers");
        // Stub group node labelled "Users": createChildren and getAssociatedScreen return null,
        // hasScreen is false and registerAsOtherNodesScreen returns itself; its children are the
        // two user nodes added by hand below.
        DeploymentRepositoryTreeNode users = new DeploymentRepositoryTreeNode(DeploymentGUIMode.ADMIN, "Users", false) {
            protected List<DeploymentRepositoryTreeNode> createChildren(boolean fresh, boolean load) {
                return null;
            }
            public TreeAssociatedScreen getAssociatedScreen() {
                return null;
            }
            public boolean hasScreen() {
                return false;
            }
            public DeploymentRepositoryTreeNode registerAsOtherNodesScreen() {
                return this;
            }
        };
        root.add(users);
        UserWorkspaceObjectTreeNode alice = userNode(DeploymentGUIMode.ADMIN, "alice");
        UserWorkspaceObjectTreeNode bob = userNode(DeploymentGUIMode.ADMIN, "bob");
        users.add(alice);
        users.add(bob);

        // The lookup starts from alice, who is not among the names; bob is found as her sibling,
        // and admin, absent from the tree, leaves no entry, not even a null.
        assertEquals(Arrays.asList("bob"), names(GUIUtil.getCorrespondingTreeNodes(
                new DeploymentRepositoryTreeNode[] {alice}, new HashSet<String>(Arrays.asList("bob", "admin")))));
    }

    /** The dependency view keeps same-named files apart when only their grandparents differ. */
    @Test
    public void dependencyTreeDoesNotMergeFilesUnderDifferentGrandparents() {
        // Both paths share the folder name basket and the file name f.xml and differ only in the
        // top folder.
        JTree tree = GUIUtil.createDependencyTree(new WorkspaceObject[] {
                new WorkspaceObject("/Filters/basket/f.xml"), new WorkspaceObject("/Sorts/basket/f.xml")});

        TreeNode root = (TreeNode) tree.getModel().getRoot();
        // Two top-level nodes are expected, one per top folder.
        assertEquals(2, root.getChildCount());
        for (int i = 0; i < root.getChildCount(); i++) {
            // The first child of each top-level node is taken as its basket folder, and it must
            // hold one child, so neither basket holds both files.
            TreeNode basket = root.getChildAt(i).getChildAt(0);
            // The failure message starts with the top-level node's toString to show which branch
            // failed.
            assertEquals(root.getChildAt(i) + "/basket children", 1, basket.getChildCount());
        }
    }
}
