/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree helpers: expand or collapse subtrees, save and restore expansion, restore selection.
 */
public final class TreeUtils {

    private TreeUtils() {
    }

    /** Expands every node. */
    public static void expandAll(JTree tree) {
        expandAll(tree, true);
    }

    /** Expands or collapses every node. */
    public static void expandAll(JTree tree, boolean expand) {
        Object root = tree.getModel().getRoot();
        if (root != null) {
            expandAll(tree, new TreePath(root), expand);
        }
    }

    /** Expands or collapses parent and every node below it; collapsing goes bottom-up. */
    public static void expandAll(JTree tree, TreePath parent, boolean expand) {
        if (parent == null) {
            return;
        }
        TreeModel model = tree.getModel();
        Object node = parent.getLastPathComponent();
        if (model.isLeaf(node)) {
            return;
        }
        if (expand) {
            tree.expandPath(parent);
        }
        int count = model.getChildCount(node);
        for (int i = 0; i < count; i++) {
            Object child = model.getChild(node, i);
            if (child != null) {
                expandAll(tree, parent.pathByAddingChild(child), expand);
            }
        }
        if (!expand) {
            tree.collapsePath(parent);
        }
    }

    /**
     * @return ",o1,o2,...": the offsets from row of the expanded rows, from row down to the first
     *         row that is not under the parent of row
     */
    public static String saveExpansionState(JTree tree, int row) {
        TreePath start = tree.getPathForRow(row);
        if (start == null) {
            return "";
        }
        TreePath parent = start.getParentPath();
        StringBuilder state = new StringBuilder();
        for (int i = row; i < tree.getRowCount(); i++) {
            TreePath path = tree.getPathForRow(i);
            if (i != row && !isDescendant(path, parent)) {
                break;
            }
            if (tree.isExpanded(path)) {
                state.append(',').append(i - row);
            }
        }
        return state.toString();
    }

    /** Expands the rows row + offset of a state from saveExpansionState, in ascending order. */
    public static void loadExpansionState(JTree tree, int row, String state) {
        if (state == null) {
            return;
        }
        List<Integer> offsets = new ArrayList<Integer>();
        for (String part : state.split(",")) {
            if (part.trim().length() > 0) {
                offsets.add(Integer.valueOf(part.trim()));
            }
        }
        java.util.Collections.sort(offsets);
        for (Integer offset : offsets) {
            tree.expandRow(row + offset);
        }
    }

    /** Expands each given path. */
    public static void loadExpansionStateByTreePath(JTree tree, Enumeration<TreePath> paths) {
        while (paths.hasMoreElements()) {
            tree.expandPath(paths.nextElement());
        }
    }

    /** Selects the given paths that are in the tree's model and scrolls to the first. */
    public static void loadSelection(JTree tree, TreePath[] paths) {
        if (paths == null) {
            return;
        }
        List<TreePath> valid = new ArrayList<TreePath>();
        for (TreePath path : paths) {
            if (path != null && isInModel(tree.getModel(), path)) {
                valid.add(path);
            }
        }
        tree.setSelectionPaths(valid.toArray(new TreePath[valid.size()]));
        if (!valid.isEmpty()) {
            tree.scrollPathToVisible(valid.get(0));
        }
    }

    private static boolean isInModel(TreeModel model, TreePath path) {
        Object[] nodes = path.getPath();
        if (nodes[0] != model.getRoot()) {
            return false;
        }
        for (int i = 1; i < nodes.length; i++) {
            if (model.getIndexOfChild(nodes[i - 1], nodes[i]) < 0) {
                return false;
            }
        }
        return true;
    }

    /** @return whether path is ancestor or below it; true when ancestor is null */
    public static boolean isDescendant(TreePath path, TreePath ancestor) {
        return ancestor == null || ancestor.isDescendant(path);
    }
}
