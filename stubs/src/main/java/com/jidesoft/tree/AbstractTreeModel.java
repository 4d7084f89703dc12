/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model base that keeps the listeners and fires the tree model events.
 */
public abstract class AbstractTreeModel implements TreeModel {

    /** Read by the project's copy of saveExpansionState; 0 there means "scan all rows below". */
    public static int a = 0;

    private final EventListenerList listeners = new EventListenerList();

    public AbstractTreeModel() {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    /** Values are not edited through this model. */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /** @return the registered listeners */
    public TreeModelListener[] getTreeModelListeners() {
        return listeners.getListeners(TreeModelListener.class);
    }

    /** Tells every listener that the structure below path changed. */
    public void fireTreeStructureChanged(Object source, TreePath path) {
        TreeModelEvent event = new TreeModelEvent(source, path);
        TreeModelListener[] all = listeners.getListeners(TreeModelListener.class);
        for (int i = all.length - 1; i >= 0; i--) {
            all[i].treeStructureChanged(event);
        }
    }
}
