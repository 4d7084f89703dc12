/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.tree;

import com.jidesoft.swing.CheckBoxTreeSelectionModel;

import javax.swing.tree.TreeModel;

/**
 * Check-box selection that counts all children of a node, also those a FilterableTreeModel hides,
 * when it works out checked and partly checked states.
 */
public class FilterableCheckBoxTreeSelectionModel extends CheckBoxTreeSelectionModel {
    private static final long serialVersionUID = 1L;

    public FilterableCheckBoxTreeSelectionModel(TreeModel model) {
        super(model);
    }

    private TreeModel getActualModel() {
        TreeModel model = getModel();
        return model instanceof FilterableTreeModel ? ((FilterableTreeModel) model).getActualModel() : model;
    }

    @Override
    protected Object getChild(Object parent, int index) {
        return getActualModel().getChild(parent, index);
    }

    @Override
    protected int getChildrenCount(Object parent) {
        return getActualModel().getChildCount(parent);
    }
}
