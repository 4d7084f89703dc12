/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table helpers.
 */
public final class TableUtils {

    private TableUtils() {
    }

    /** Fits every column to its widest cell. */
    public static void autoResizeAllColumns(JTable table) {
        autoResizeAllColumns(table, false);
    }

    /**
     * Fits every column to its widest rendered cell, and to its header text when includeHeader.
     * Columns keep their minimum and maximum widths.
     */
    public static void autoResizeAllColumns(JTable table, boolean includeHeader) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            autoResizeColumn(table, column, includeHeader);
        }
    }

    /** Fits one view column. */
    static void autoResizeColumn(JTable table, int column, boolean includeHeader) {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        int width = 0;
        if (includeHeader && table.getTableHeader() != null) {
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if (renderer == null) {
                renderer = table.getTableHeader().getDefaultRenderer();
            }
            Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
            width = c.getPreferredSize().width;
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
            width = Math.max(width, c.getPreferredSize().width);
        }
        width += table.getIntercellSpacing().width + 4;
        // setPreferredWidth keeps the width within the column's minimum and maximum.
        tableColumn.setPreferredWidth(width);
    }
}
