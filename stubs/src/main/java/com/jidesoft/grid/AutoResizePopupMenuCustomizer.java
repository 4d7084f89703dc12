/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Adds "auto-resize this column" and "auto-resize all columns" to the header menu.
 */
public class AutoResizePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {

    public AutoResizePopupMenuCustomizer() {
    }

    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, final int clickingColumn) {
        final JTable table = header.getTable();
        if (table == null) {
            return;
        }
        if (clickingColumn >= 0) {
            JMenuItem one = new JMenuItem("Auto-resize this column");
            one.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TableUtils.autoResizeColumn(table, clickingColumn, true);
                }
            });
            popup.add(one);
        }
        JMenuItem all = new JMenuItem("Auto-resize all columns");
        all.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TableUtils.autoResizeAllColumns(table, true);
            }
        });
        popup.add(all);
    }
}
