/*
 * Builds a small repository tree, wraps its model in an auto-expanding quick filter field, and
 * checks that typing a pattern narrows what the tree's model shows while clearing it brings back
 * every node and the expansion from before typing. The order of wiring matters: the field is
 * created over the tree's original model, the tree is then switched to the field's display model,
 * and only after that is the field given the tree so it can expand and restore rows. The helpers
 * read the shown nodes through the TreeModel interface, so hidden nodes never appear in the
 * result.
 */
package com.aldavio.deployment.gui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Typing in the repository tree's filter field keeps only the matching nodes (and their parents)
 * with everything expanded; clearing it shows all nodes again with the expansion from before.
 */
public class AutoExpandQuickTreeFilterFieldTest {

    @Test
    public void filtersRepositoryTreeAndRestoresItWhenCleared() {
        // Shape: root has alice (Layouts with blotter.xml and orders.xml, Filters with
        // orderfilter.java) and bob (Layouts with trades.xml); "order" matches only orders.xml and
        // orderfilter.java, so bob's branch has no match and is expected to vanish.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Deployment Repository");
        DefaultMutableTreeNode alice = node(root, "alice");
        DefaultMutableTreeNode layouts = node(alice, "Layouts");
        node(layouts, "blotter.xml");
        node(layouts, "orders.xml");
        DefaultMutableTreeNode filters = node(alice, "Filters");
        node(filters, "orderfilter.java");
        DefaultMutableTreeNode bob = node(root, "bob");
        node(node(bob, "Layouts"), "trades.xml");

        // Wired as GUIUtil.createQuickFilteredField and addFilteringFeatureTo do.
        JTree tree = new JTree(new DefaultTreeModel(root));
        AutoExpandQuickTreeFilterField field = new AutoExpandQuickTreeFilterField(tree.getModel());
        field.setWildcardEnabled(true);
        field.setHideEmptyParentNode(true);
        tree.setModel(field.getDisplayTreeModel());
        field.setTree(tree);
        // Expanding root/alice also expands root, so the rows are root, alice, Layouts, Filters
        // and bob, which gives 5; this count is kept to compare after clearing.
        tree.expandPath(new TreePath(new Object[] { root, alice }));
        int rowsBefore = tree.getRowCount();

        field.getTextField().setText("order");

        assertEquals(names("Deployment Repository", "alice", "Layouts", "orders.xml", "Filters", "orderfilter.java"),
                shownNodes(tree.getModel()));
        // Six shown nodes on six rows is only possible when every shown parent is expanded.
        assertEquals("all shown nodes are expanded", 6, tree.getRowCount());

        field.getTextField().setText("");

        assertEquals(names("Deployment Repository", "alice", "Layouts", "blotter.xml", "orders.xml", "Filters",
                "orderfilter.java", "bob", "Layouts", "trades.xml"), shownNodes(tree.getModel()));
        // Equal rows, plus the three checks below, prove the pre-filter expansion came back rather
        // than the fully expanded filtered state.
        assertEquals(rowsBefore, tree.getRowCount());
        assertTrue(tree.isExpanded(new TreePath(new Object[] { root, alice })));
        assertFalse(tree.isExpanded(new TreePath(new Object[] { root, alice, layouts })));
        assertFalse(tree.isExpanded(new TreePath(new Object[] { root, bob })));
    }

    /**
     * Returns the new child so calls can be nested to build a path in one expression, as with
     * bob's Layouts.
     */
    private static DefaultMutableTreeNode node(DefaultMutableTreeNode parent, String name) {
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(name);
        parent.add(child);
        return child;
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /** Depth-first names of the nodes the tree's model shows. */
    private static List<String> shownNodes(TreeModel model) {
        List<String> shown = new ArrayList<String>();
        collect(model, model.getRoot(), shown);
        return shown;
    }

    /**
     * Pre-order walk: a node's name is added before its children, matching the order of the
     * expected lists; children come from the model, not the node, so filtered-out nodes are
     * skipped.
     */
    private static void collect(TreeModel model, Object node, List<String> shown) {
        shown.add(node.toString());
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(model, model.getChild(node, i), shown);
        }
    }
}
