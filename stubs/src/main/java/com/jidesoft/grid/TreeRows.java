/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Finds the tree-table row objects behind the rows of a (possibly wrapped) model.
 */
final class TreeRows {

    private TreeRows() {
    }

    /**
     * @return for each row of model, the row object of the TreeTableModel below it; all null when
     *         the chain holds no TreeTableModel
     */
    static Row[] rowsOf(TableModel model) {
        int count = model.getRowCount();
        Row[] rows = new Row[count];
        TableModel tree = TableModelWrapperUtils.getActualTableModel(model, TreeTableModel.class);
        if (tree != null) {
            for (int i = 0; i < count; i++) {
                rows[i] = ((TreeTableModel<?>) tree).getRowAt(TableModelWrapperUtils.getActualRowAt(model, i, tree));
            }
        }
        return rows;
    }
}
