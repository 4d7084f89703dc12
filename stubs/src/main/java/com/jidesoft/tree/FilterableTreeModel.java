/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.tree;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Filtered view of a tree model over the same node objects. With a filter text, a node is shown
 * when its text contains the filter (ignoring case; '*' and '?' as wildcards when enabled) or when
 * one of its descendants is shown. With hideEmptyParentNode, a matching node whose children are all
 * filtered out is hidden too.
 */
public class FilterableTreeModel extends AbstractTreeModel implements TreeModelListener {

    private final TreeModel actualModel;
    private String filterText;
    private boolean wildcardEnabled;
    private boolean hideEmptyParentNode;
    private boolean filtersApplied = true;
    /** Shown children per parent while filtering; rebuilt on demand after each change. */
    private Map<Object, List<Object>> shownChildren;

    public FilterableTreeModel(TreeModel actualModel) {
        this.actualModel = actualModel;
        actualModel.addTreeModelListener(this);
    }

    public TreeModel getActualModel() {
        return actualModel;
    }

    public void setFiltersApplied(boolean applied) {
        filtersApplied = applied;
    }

    void setFilterText(String text) {
        filterText = text;
    }

    void setWildcardEnabled(boolean enabled) {
        wildcardEnabled = enabled;
    }

    void setHideEmptyParentNode(boolean hide) {
        hideEmptyParentNode = hide;
    }

    /** Re-evaluates the filter and tells the listeners the whole tree changed. */
    public void refresh() {
        shownChildren = null;
        Object root = getRoot();
        fireTreeStructureChanged(this, root == null ? null : new TreePath(root));
    }

    private boolean isFiltering() {
        return filtersApplied && filterText != null && filterText.trim().length() > 0;
    }

    public Object getRoot() {
        return actualModel.getRoot();
    }

    public Object getChild(Object parent, int index) {
        if (!isFiltering()) {
            return actualModel.getChild(parent, index);
        }
        List<Object> children = getShownChildren(parent);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int getChildCount(Object parent) {
        if (!isFiltering()) {
            return actualModel.getChildCount(parent);
        }
        return getShownChildren(parent).size();
    }

    public boolean isLeaf(Object node) {
        return actualModel.isLeaf(node);
    }

    public int getIndexOfChild(Object parent, Object child) {
        if (!isFiltering()) {
            return actualModel.getIndexOfChild(parent, child);
        }
        List<Object> children = getShownChildren(parent);
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                return i;
            }
        }
        return -1;
    }

    private List<Object> getShownChildren(Object parent) {
        if (shownChildren == null) {
            shownChildren = new IdentityHashMap<Object, List<Object>>();
            Object root = actualModel.getRoot();
            if (root != null) {
                collect(root, createPattern());
            }
        }
        List<Object> children = shownChildren.get(parent);
        return children == null ? new ArrayList<Object>() : children;
    }

    /**
     * Records the shown children of node and its subtree.
     *
     * @return whether node itself is shown
     */
    private boolean collect(Object node, Pattern pattern) {
        List<Object> shown = new ArrayList<Object>();
        int count = actualModel.getChildCount(node);
        for (int i = 0; i < count; i++) {
            Object child = actualModel.getChild(node, i);
            if (child != null && collect(child, pattern)) {
                shown.add(child);
            }
        }
        shownChildren.put(node, shown);
        if (!shown.isEmpty()) {
            return true;
        }
        boolean matches = pattern.matcher(String.valueOf(node)).find();
        return matches && !(hideEmptyParentNode && count > 0);
    }

    private Pattern createPattern() {
        String text = filterText.trim();
        StringBuilder regex = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (wildcardEnabled && c == '*') {
                regex.append(".*");
            } else if (wildcardEnabled && c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    // Changes of the actual model: the filter is evaluated again and listeners hear of it.

    // Without a filter the event is passed on as it is; while filtering, the indices of the actual
    // model do not apply, so the listeners are told the structure below the path changed.

    public void treeNodesChanged(TreeModelEvent e) {
        if (forward(e)) {
            for (TreeModelListener l : getTreeModelListeners()) {
                l.treeNodesChanged(copy(e));
            }
        }
    }

    public void treeNodesInserted(TreeModelEvent e) {
        if (forward(e)) {
            for (TreeModelListener l : getTreeModelListeners()) {
                l.treeNodesInserted(copy(e));
            }
        }
    }

    public void treeNodesRemoved(TreeModelEvent e) {
        if (forward(e)) {
            for (TreeModelListener l : getTreeModelListeners()) {
                l.treeNodesRemoved(copy(e));
            }
        }
    }

    public void treeStructureChanged(TreeModelEvent e) {
        if (forward(e)) {
            fireTreeStructureChanged(this, e.getTreePath());
        }
    }

    private TreeModelEvent copy(TreeModelEvent e) {
        return new TreeModelEvent(this, e.getTreePath(), e.getChildIndices(), e.getChildren());
    }

    /**
     * @return true when the event should be passed on unchanged; otherwise a structure change has
     *         been fired already
     */
    private boolean forward(TreeModelEvent e) {
        shownChildren = null;
        if (!isFiltering()) {
            return true;
        }
        TreePath path = e.getTreePath();
        fireTreeStructureChanged(this, path != null ? path : (getRoot() == null ? null : new TreePath(getRoot())));
        return false;
    }
}
