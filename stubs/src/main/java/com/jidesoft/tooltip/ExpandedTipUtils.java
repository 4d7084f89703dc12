/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.tooltip;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows the full text of a truncated table cell or header as a tooltip while the mouse rests on
 * it.
 */
public final class ExpandedTipUtils {

    private ExpandedTipUtils() {
    }

    /** Installs the expanded tips on a JTable or JTableHeader. */
    public static void install(final JComponent c) {
        ToolTipManager.sharedInstance().registerComponent(c);
        c.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                c.setToolTipText(truncatedText(c, e));
            }
        });
    }

    /** @return the text of the cell under the mouse when it does not fit its cell, else null */
    private static String truncatedText(JComponent c, MouseEvent e) {
        Component rendered = null;
        Rectangle cell = null;
        if (c instanceof JTable) {
            JTable table = (JTable) c;
            int row = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());
            if (row >= 0 && column >= 0) {
                rendered = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                cell = table.getCellRect(row, column, false);
            }
        } else if (c instanceof JTableHeader) {
            JTableHeader header = (JTableHeader) c;
            int column = header.columnAtPoint(e.getPoint());
            if (column >= 0 && header.getTable() != null) {
                TableColumn tableColumn = header.getColumnModel().getColumn(column);
                TableCellRenderer renderer = tableColumn.getHeaderRenderer() != null ? tableColumn.getHeaderRenderer()
                        : header.getDefaultRenderer();
                rendered = renderer.getTableCellRendererComponent(header.getTable(), tableColumn.getHeaderValue(), false,
                        false, -1, column);
                cell = header.getHeaderRect(column);
            }
        }
        if (rendered instanceof JLabel && rendered.getPreferredSize().width > cell.width) {
            return ((JLabel) rendered).getText();
        }
        return null;
    }
}
