/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Common base of the sorting and filtering wrappers: keeps an index array from its rows to the
 * rows of the wrapped model, rebuilds it whenever the wrapped model fires an event, and delegates
 * columns, values and editing through that mapping.
 */
public abstract class AbstractTableModelWrapper extends AbstractTableModel implements RowTableModelWrapper, TableModelListener {
    private static final long serialVersionUID = 1L;

    private TableModel actualModel;
    private int[] rows = new int[0];

    protected AbstractTableModelWrapper(TableModel actualModel) {
        this.actualModel = actualModel;
        actualModel.addTableModelListener(this);
    }

    public TableModel getActualModel() {
        return actualModel;
    }

    /**
     * Puts another model under this wrapper (used to insert a filter layer below a sort wrapper).
     */
    void setActualModel(TableModel model) {
        actualModel.removeTableModelListener(this);
        actualModel = model;
        model.addTableModelListener(this);
        rows = computeRows();
        fireTableStructureChanged();
    }

    /**
     * Computes which rows of the wrapped model are shown, in display order.
     */
    protected abstract int[] computeRows();

    /**
     * Rebuilds the row mapping from the wrapped model and tells the listeners.
     */
    public void refresh() {
        rows = computeRows();
        fireTableDataChanged();
    }

    /** The mapping is rebuilt for every change of the wrapped model. */
    public void tableChanged(TableModelEvent e) {
        rows = computeRows();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    /** Identity mapping over the current rows of the wrapped model. */
    protected int[] allRows() {
        int[] all = new int[actualModel.getRowCount()];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        return all;
    }

    public int getActualRowAt(int row) {
        // Out of range rows pass through unchanged.
        if (row < 0 || row >= rows.length) {
            return row;
        }
        return rows[row];
    }

    public int getVisualRowAt(int actualRow) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == actualRow) {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return actualModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return actualModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return actualModel.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return actualModel.getValueAt(getActualRowAt(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return actualModel.isCellEditable(getActualRowAt(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        actualModel.setValueAt(value, getActualRowAt(row), column);
        fireTableCellUpdated(row, column);
    }
}
