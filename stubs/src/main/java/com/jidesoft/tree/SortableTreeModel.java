/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.tree;

/**
 * Tree model whose subclasses give their children in sorted order.
 */
public abstract class SortableTreeModel extends AbstractTreeModel {

    public SortableTreeModel() {
    }
}
