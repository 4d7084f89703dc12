/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Filtering wrapper that understands tree rows: a row is shown when it or one of its descendants
 * passes the filters, so the ancestors of a match stay visible.
 */
public class FilterableTreeTableModel<T extends Row> extends FilterableTableModel {
    private static final long serialVersionUID = 1L;

    public FilterableTreeTableModel(TableModel model) {
        super(model);
    }

    @Override
    protected int[] computeRows() {
        TableModel actual = getActualModel();
        int count = actual.getRowCount();
        Row[] rows = TreeRows.rowsOf(actual);
        Map<Object, Integer> index = new IdentityHashMap<Object, Integer>();
        for (int i = 0; i < count; i++) {
            if (rows[i] != null) {
                index.put(rows[i], i);
            }
        }
        boolean[] shown = new boolean[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (isRowAccepted(i)) {
                shown[i] = true;
                Expandable parent = rows[i] instanceof Expandable ? ((Expandable) rows[i]).getParent() : null;
                while (parent != null) {
                    Integer j = index.get(parent);
                    if (j != null) {
                        shown[j] = true;
                    }
                    parent = parent.getParent();
                }
            }
        }
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            if (shown[i]) {
                result[n++] = i;
            }
        }
        int[] trimmed = new int[n];
        System.arraycopy(result, 0, trimmed, 0, n);
        return trimmed;
    }
}
