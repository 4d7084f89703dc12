/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Adds one check item per model column to the header menu; unchecking hides the column, checking
 * shows it again at the place its model index gives.
 */
public class TableColumnChooserPopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    /**
     * Fills the header popup with one check item per model column. Unchecking removes that column
     * from the column model and keeps it in a table client property keyed by its model index.
     * Checking puts it back after the shown columns with lower model indexes. The last shown
     * column is never removed.
     */
    private static final String HIDDEN_COLUMN = "TableColumnChooser.hidden.";

    public TableColumnChooserPopupMenuCustomizer() {
    }

    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        final JTable table = header.getTable();
        if (table == null) {
            return;
        }
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            final int modelColumn = i;
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(table.getModel().getColumnName(i),
                    table.convertColumnIndexToView(i) >= 0);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setColumnVisible(table, modelColumn, item.isSelected());
                }
            });
            popup.add(item);
        }
    }

    private static void setColumnVisible(JTable table, int modelColumn, boolean visible) {
        TableColumnModel columns = table.getColumnModel();
        int viewColumn = table.convertColumnIndexToView(modelColumn);
        if (!visible && viewColumn >= 0 && columns.getColumnCount() > 1) {
            TableColumn column = columns.getColumn(viewColumn);
            table.putClientProperty(HIDDEN_COLUMN + modelColumn, column);
            columns.removeColumn(column);
        } else if (visible && viewColumn < 0) {
            TableColumn column = (TableColumn) table.getClientProperty(HIDDEN_COLUMN + modelColumn);
            if (column == null) {
                column = new TableColumn(modelColumn);
                column.setHeaderValue(table.getModel().getColumnName(modelColumn));
            }
            table.putClientProperty(HIDDEN_COLUMN + modelColumn, null);
            columns.addColumn(column);
            // Place it after the shown columns with a lower model index.
            int target = 0;
            for (int i = 0; i < columns.getColumnCount() - 1; i++) {
                if (columns.getColumn(i).getModelIndex() < modelColumn) {
                    target = i + 1;
                }
            }
            columns.moveColumn(columns.getColumnCount() - 1, target);
        }
    }
}
