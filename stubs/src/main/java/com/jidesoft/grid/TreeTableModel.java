/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of top-level rows; the visible rows are those rows and, depth first,
 * the children of every expanded row.
 */
public abstract class TreeTableModel<T extends Row> extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private final List<T> rows = new ArrayList<T>();
    private List<T> visibleRows;

    public TreeTableModel() {
    }

    /** Appends a top-level row. */
    public void addRow(T row) {
        rows.add(row);
        fireTableDataChanged();
    }

    public int getRowCount() {
        return getVisibleRows().size();
    }

    /** @return the visible row at index row */
    public T getRowAt(int row) {
        List<T> visible = getVisibleRows();
        return row >= 0 && row < visible.size() ? visible.get(row) : null;
    }

    /** @return the index of the visible row, -1 if not visible */
    public int getRowIndex(Row row) {
        return getVisibleRows().indexOf(row);
    }

    public Object getValueAt(int row, int column) {
        T r = getRowAt(row);
        return r == null ? null : r.getValueAt(column);
    }

    /** @return the number of children of an expandable row, 0 otherwise */
    public int getChildCount(Object row) {
        return row instanceof Expandable ? ((Expandable) row).getChildrenCount() : 0;
    }

    /** Expands or collapses a row and tells the listeners. */
    public void setExpanded(Row row, boolean expanded) {
        if (row instanceof Expandable && ((Expandable) row).isExpanded() != expanded) {
            ((Expandable) row).setExpanded(expanded);
            fireTableDataChanged();
        }
    }

    /** Expands or collapses every row. */
    public void expandAll(boolean expanded) {
        for (T row : rows) {
            setExpandedDeep(row, expanded);
        }
        fireTableDataChanged();
    }

    private void setExpandedDeep(Object row, boolean expanded) {
        if (row instanceof Expandable) {
            Expandable e = (Expandable) row;
            e.setExpanded(expanded);
            if (e.getChildren() != null) {
                for (Object child : e.getChildren()) {
                    setExpandedDeep(child, expanded);
                }
            }
        }
    }

    /** Every change goes through here, so the flattened list is rebuilt on the next read. */
    @Override
    public void fireTableChanged(javax.swing.event.TableModelEvent e) {
        visibleRows = null;
        super.fireTableChanged(e);
    }

    private List<T> getVisibleRows() {
        List<T> visible = visibleRows;
        if (visible == null) {
            visible = new ArrayList<T>();
            for (T row : rows) {
                addVisible(row, visible);
            }
            visibleRows = visible;
        }
        return visible;
    }

    @SuppressWarnings("unchecked")
    private void addVisible(Object row, List<T> visible) {
        visible.add((T) row);
        if (row instanceof Expandable && ((Expandable) row).isExpanded() && ((Expandable) row).getChildren() != null) {
            for (Object child : ((Expandable) row).getChildren()) {
                addVisible(child, visible);
            }
        }
    }
}
