/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Shows a TreeTableModel as a tree: the first column is indented by depth and has an
 * expand/collapse handle for rows with children; clicking the handle toggles the row. getModel()
 * returns the SortableTreeTableModel wrapping the given model.
 */
public class TreeTable extends SortableTable {
    /**
     * Row objects come from SortableTreeTableModel.getRowAt, and depth is counted by walking
     * getParent. The first model column is indented INDENT pixels per level. A press in that cell,
     * left of the cell's x plus (depth + 1) × INDENT, toggles expansion through the TreeTableModel
     * found in the chain. Without a SortableTreeTableModel, rows are null and count as depth zero
     * with no handle.
     */
    private static final long serialVersionUID = 1L;

    private static final int INDENT = 16;

    private final TreeCellRenderer treeRenderer = new TreeCellRenderer();

    public TreeTable(TableModel model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                int column = columnAtPoint(e.getPoint());
                if (row < 0 || column < 0 || convertColumnIndexToModel(column) != 0) {
                    return;
                }
                Row r = getRowAt(row);
                int handleEnd = getCellRect(row, column, false).x + (depthOf(r) + 1) * INDENT;
                if (r instanceof Expandable && ((Expandable) r).getChildrenCount() > 0 && e.getX() < handleEnd) {
                    TreeTableModel<?> treeModel = getTreeTableModel();
                    if (treeModel != null) {
                        treeModel.setExpanded(r, !((Expandable) r).isExpanded());
                    }
                }
            }
        });
    }

    /** Expands every expandable row. */
    public void expandAll() {
        TreeTableModel<?> treeModel = getTreeTableModel();
        if (treeModel != null) {
            treeModel.expandAll(true);
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (convertColumnIndexToModel(column) == 0) {
            return treeRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    private TreeTableModel<?> getTreeTableModel() {
        return (TreeTableModel<?>) TableModelWrapperUtils.getActualTableModel(getModel(), TreeTableModel.class);
    }

    private Row getRowAt(int row) {
        return getModel() instanceof SortableTreeTableModel ? ((SortableTreeTableModel<?>) getModel()).getRowAt(row) : null;
    }

    private static int depthOf(Row row) {
        int depth = 0;
        Expandable parent = row instanceof Expandable ? ((Expandable) row).getParent() : null;
        while (parent != null) {
            depth++;
            parent = parent.getParent();
        }
        return depth;
    }

    /**
     * First-column renderer: indentation and expand/collapse handle.
     */
    private class TreeCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Row r = getRowAt(row);
            int depth = depthOf(r);
            Icon icon = null;
            if (r instanceof Expandable && ((Expandable) r).getChildrenCount() > 0) {
                icon = UIManager.getIcon(((Expandable) r).isExpanded() ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            }
            label.setIcon(icon);
            int iconWidth = icon == null ? 0 : icon.getIconWidth() + label.getIconTextGap();
            label.setBorder(BorderFactory.createEmptyBorder(0, depth * INDENT + (icon == null ? INDENT : Math.max(0, INDENT - iconWidth)), 0, 0));
            return label;
        }
    }
}
