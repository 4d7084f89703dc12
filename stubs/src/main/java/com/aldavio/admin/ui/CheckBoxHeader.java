/* Stand-in for the trading platform's com.aldavio.admin.ui.CheckBoxHeader: only the members the Deployment Manager calls. */
package com.aldavio.admin.ui;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * A check box drawn as a column header. A click on that header ticks or unticks it, and the
 * item listener given is told (an ItemEvent SELECTED or DESELECTED), e.g. to select all rows.
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final HeaderClickListener clickListener = new HeaderClickListener();
    private JTableHeader header;

    public CheckBoxHeader(ItemListener listener) {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
        addItemListener(listener);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (table != null) {
            JTableHeader tableHeader = table.getTableHeader();
            if (tableHeader != null && tableHeader != header) {
                if (header != null) {
                    header.removeMouseListener(clickListener);
                }
                header = tableHeader;
                header.addMouseListener(clickListener);
            }
            if (tableHeader != null) {
                setForeground(tableHeader.getForeground());
                setBackground(tableHeader.getBackground());
                setFont(tableHeader.getFont());
            }
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }

    /** Toggles the box when the click lands on a header cell drawn by this renderer. */
    private class HeaderClickListener extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            JTableHeader source = (JTableHeader) e.getSource();
            int viewColumn = source.columnAtPoint(e.getPoint());
            if (viewColumn < 0) {
                return;
            }
            TableColumnModel columns = source.getColumnModel();
            if (columns.getColumn(viewColumn).getHeaderRenderer() == CheckBoxHeader.this) {
                setSelected(!isSelected());
                source.repaint();
            }
        }
    }
}
