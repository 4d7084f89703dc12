/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Shows a right-click menu on a table's header, filled by the registered customizers. The
 * installer stays alive through the mouse listener it puts on the header.
 */
public class TableHeaderPopupMenuInstaller {

    private final List<TableHeaderPopupMenuCustomizer> customizers = new ArrayList<TableHeaderPopupMenuCustomizer>();

    public TableHeaderPopupMenuInstaller(final JTable table) {
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    public void addTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
        customizers.add(customizer);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || !(e.getComponent() instanceof JTableHeader)) {
            return;
        }
        JTableHeader header = (JTableHeader) e.getComponent();
        JPopupMenu popup = new JPopupMenu();
        int column = header.columnAtPoint(e.getPoint());
        for (TableHeaderPopupMenuCustomizer customizer : customizers) {
            customizer.customizePopupMenu(header, popup, column);
        }
        if (popup.getComponentCount() > 0) {
            popup.show(header, e.getX(), e.getY());
        }
    }
}
