/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table whose rows are sorted by clicking a column header. The model passed in is wrapped in a
 * SortableTreeTableModel (unless it already is one), so getModel() returns the sort wrapper.
 */
public class SortableTable extends JideTable {
    private static final long serialVersionUID = 1L;

    // No initialiser: JTable's constructor sets the header, which installs this listener first.
    private MouseAdapter sortListener;

    public SortableTable(TableModel model) {
        super(model instanceof SortableTreeTableModel ? model : new SortableTreeTableModel<Row>(model));
    }

    @Override
    public void setTableHeader(JTableHeader header) {
        JTableHeader old = getTableHeader();
        if (sortListener == null) {
            sortListener = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    headerClicked(e);
                }
            };
        }
        if (old != null) {
            old.removeMouseListener(sortListener);
        }
        super.setTableHeader(header);
        if (header != null) {
            header.addMouseListener(sortListener);
            if (!(header.getDefaultRenderer() instanceof SortArrowRenderer)) {
                header.setDefaultRenderer(new SortArrowRenderer(header.getDefaultRenderer()));
            }
        }
    }

    private void headerClicked(MouseEvent e) {
        // Sorting here follows one column only, and a click with Ctrl or Shift held acts like a
        // plain click, unlike JIDE's SortableTable, which can also sort by several columns at
        // once.
        if (e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || !(getModel() instanceof SortableTreeTableModel)) {
            return;
        }
        int column = getTableHeader().columnAtPoint(e.getPoint());
        if (column >= 0) {
            if (isEditing()) {
                getCellEditor().stopCellEditing();
            }
            ((SortableTreeTableModel<?>) getModel()).toggleSort(convertColumnIndexToModel(column));
            getTableHeader().repaint();
        }
    }

    /**
     * Header renderer that adds the sort arrow to the sorted column.
     */
    private static class SortArrowRenderer implements TableCellRenderer {
        private final TableCellRenderer renderer;

        SortArrowRenderer(TableCellRenderer renderer) {
            this.renderer = renderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (c instanceof JLabel && table != null && table.getModel() instanceof SortableTreeTableModel) {
                SortableTreeTableModel<?> model = (SortableTreeTableModel<?>) table.getModel();
                boolean show = !(table.getTableHeader() instanceof AutoFilterTableHeader)
                        || ((AutoFilterTableHeader) table.getTableHeader()).isShowSortArrow();
                if (show && column >= 0 && model.getSortedColumn() == table.convertColumnIndexToModel(column)) {
                    ((JLabel) c).setIcon(UIManager.getIcon(model.isSortedAscending() ? "Table.ascendingSortIcon" : "Table.descendingSortIcon"));
                    ((JLabel) c).setHorizontalTextPosition(JLabel.LEADING);
                } else {
                    ((JLabel) c).setIcon(null);
                }
            }
            return c;
        }
    }
}
