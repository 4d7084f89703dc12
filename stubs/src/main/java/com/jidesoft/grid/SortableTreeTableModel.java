/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Sorting wrapper. Rows are sorted by one column; rows of a tree table are sorted among their
 * siblings and stay below their parent. A flat model sorts as a whole.
 */
public class SortableTreeTableModel<T extends Row> extends AbstractTableModelWrapper {
    private static final long serialVersionUID = 1L;

    /** Sortable option of a column: values below this one keep the column from being sorted. */
    private static final int SORTABLE = 2;

    private int defaultSortableOption = SORTABLE;
    private final Map<Integer, Integer> sortableOptions = new HashMap<Integer, Integer>();
    private int sortedColumn = -1;
    private boolean ascending = true;

    public SortableTreeTableModel(TableModel model) {
        super(model);
        refresh();
    }

    public void setDefaultSortableOption(int option) {
        defaultSortableOption = option;
    }

    public void setSortableOption(int column, int option) {
        sortableOptions.put(column, option);
    }

    /** @return whether clicking the column's header sorts by it */
    public boolean isColumnSortable(int column) {
        Integer option = sortableOptions.get(column);
        return (option == null ? defaultSortableOption : option) >= SORTABLE;
    }

    /** @return the sorted column, -1 when unsorted */
    public int getSortedColumn() {
        return sortedColumn;
    }

    public boolean isSortedAscending() {
        return ascending;
    }

    /**
     * Sorts by column: first ascending, then descending, then back to the original order.
     */
    public void toggleSort(int column) {
        if (!isColumnSortable(column)) {
            return;
        }
        if (column != sortedColumn) {
            sortedColumn = column;
            ascending = true;
        } else if (ascending) {
            ascending = false;
        } else {
            sortedColumn = -1;
        }
        refresh();
    }

    /** @return the row object at the given (sorted) row */
    @SuppressWarnings("unchecked")
    public T getRowAt(int row) {
        TableModel tree = TableModelWrapperUtils.getActualTableModel(this, TreeTableModel.class);
        if (tree == null) {
            return null;
        }
        return (T) ((TreeTableModel<?>) tree).getRowAt(TableModelWrapperUtils.getActualRowAt(this, row, tree));
    }

    @Override
    protected int[] computeRows() {
        final TableModel actual = getActualModel();
        int count = actual.getRowCount();
        // Called from the super constructor before the fields exist, and when unsorted.
        if (sortableOptions == null || sortedColumn < 0 || sortedColumn >= actual.getColumnCount()) {
            return allRows();
        }
        Row[] rows = TreeRows.rowsOf(actual);
        Map<Object, Integer> index = new IdentityHashMap<Object, Integer>();
        for (int i = 0; i < count; i++) {
            if (rows[i] != null) {
                index.put(rows[i], i);
            }
        }
        // Siblings grouped by the index of their parent row, -1 for the top level.
        Map<Integer, List<Integer>> children = new HashMap<Integer, List<Integer>>();
        for (int i = 0; i < count; i++) {
            Expandable parent = rows[i] instanceof Expandable ? ((Expandable) rows[i]).getParent() : null;
            Integer parentIndex = parent == null ? null : index.get(parent);
            Integer key = parentIndex == null ? Integer.valueOf(-1) : parentIndex;
            List<Integer> siblings = children.get(key);
            if (siblings == null) {
                siblings = new ArrayList<Integer>();
                children.put(key, siblings);
            }
            siblings.add(i);
        }
        final int column = sortedColumn;
        final int sign = ascending ? 1 : -1;
        Comparator<Integer> comparator = new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return sign * compareValues(actual.getValueAt(a, column), actual.getValueAt(b, column));
            }
        };
        for (List<Integer> siblings : children.values()) {
            Collections.sort(siblings, comparator);
        }
        int[] result = new int[count];
        int n = appendSorted(-1, children, result, 0);
        if (n < count) {
            // Rows in a parent cycle would be missed; keep them in their order.
            return allRows();
        }
        return result;
    }

    private int appendSorted(int parent, Map<Integer, List<Integer>> children, int[] result, int n) {
        List<Integer> siblings = children.get(parent);
        if (siblings != null) {
            for (Integer i : siblings) {
                result[n++] = i;
                n = appendSorted(i, children, result, n);
            }
        }
        return n;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareToIgnoreCase((String) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
