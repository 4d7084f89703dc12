/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Row-filtering wrapper: shows the rows of the wrapped model that pass every column filter.
 */
public class FilterableTableModel extends AbstractTableModelWrapper implements IFilterableTableModel {
    private static final long serialVersionUID = 1L;

    private final Map<Integer, Set<Object>> columnFilters = new HashMap<Integer, Set<Object>>();

    public FilterableTableModel(TableModel model) {
        super(model);
        refresh();
    }

    public boolean isColumnAutoFilterable(int column) {
        return true;
    }

    public void setColumnFilter(int column, Set<Object> values) {
        if (values == null) {
            columnFilters.remove(column);
        } else {
            columnFilters.put(column, values);
        }
        refresh();
    }

    public Set<Object> getColumnFilter(int column) {
        return columnFilters == null ? null : columnFilters.get(column);
    }

    @Override
    protected int[] computeRows() {
        TableModel actual = getActualModel();
        int count = actual.getRowCount();
        int[] shown = new int[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (isRowAccepted(i)) {
                shown[n++] = i;
            }
        }
        int[] result = new int[n];
        System.arraycopy(shown, 0, result, 0, n);
        return result;
    }

    /**
     * @return whether the given row of the wrapped model passes the filters of this model
     */
    protected boolean isRowAccepted(int actualRow) {
        // Called from the super constructor before the map exists: nothing is filtered then.
        if (columnFilters == null) {
            return true;
        }
        TableModel actual = getActualModel();
        for (Map.Entry<Integer, Set<Object>> filter : columnFilters.entrySet()) {
            int column = filter.getKey();
            if (column < actual.getColumnCount() && !filter.getValue().contains(actual.getValueAt(actualRow, column))) {
                return false;
            }
        }
        return true;
    }
}
