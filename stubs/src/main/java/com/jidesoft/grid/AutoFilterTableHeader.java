/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table header with a filter button at the right end of each filterable column: it lists the
 * distinct values of the column, and picking values keeps only the rows holding them. The filter
 * layer is the IFilterableTableModel under the table's sort wrapper; one is inserted there (from
 * createFilterableTableModel) when the chain has none.
 */
public class AutoFilterTableHeader extends JTableHeader {
    private static final long serialVersionUID = 1L;

    /** Width of the filter button at the right of a column header. */
    private static final int BUTTON_WIDTH = 14;

    private boolean autoFilterEnabled;
    private boolean allowMultipleValues;
    private boolean showFilterIcon;
    private boolean showFilterName;
    private boolean showFilterNameAsToolTip;
    private boolean showSortArrow = true;
    private boolean useNativeHeaderRenderer;

    public AutoFilterTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = filterButtonAt(e);
                if (column >= 0 && SwingUtilities.isLeftMouseButton(e)) {
                    e.consume();
                    showFilterPopup(column, e);
                }
            }
        });
    }

    /**
     * Creates the filter layer put under the sort wrapper when the model chain has none.
     */
    protected IFilterableTableModel createFilterableTableModel(TableModel model) {
        return new FilterableTableModel(model);
    }

    public void setAutoFilterEnabled(boolean b) {
        autoFilterEnabled = b;
        if (b) {
            installFilterLayer();
        }
        repaint();
    }

    public boolean isAutoFilterEnabled() {
        return autoFilterEnabled;
    }

    public void setAllowMultipleValues(boolean b) {
        allowMultipleValues = b;
    }

    public void setShowFilterIcon(boolean b) {
        showFilterIcon = b;
        repaint();
    }

    public void setShowFilterName(boolean b) {
        showFilterName = b;
        repaint();
    }

    public void setShowFilterNameAsToolTip(boolean b) {
        showFilterNameAsToolTip = b;
    }

    public void setShowSortArrow(boolean b) {
        showSortArrow = b;
        repaint();
    }

    public boolean isShowSortArrow() {
        return showSortArrow;
    }

    /** Renderers set on the columns are always used; the default renderer is the look and feel's. */
    public void setUseNativeHeaderRenderer(boolean b) {
        useNativeHeaderRenderer = b;
    }

    /**
     * @return the filter layer of the table's model chain, null when there is none
     */
    private IFilterableTableModel getFilterableModel() {
        TableModel model = table.getModel();
        if (model instanceof SortableTreeTableModel) {
            model = ((SortableTreeTableModel<?>) model).getActualModel();
        }
        if (model instanceof IFilterableTableModel && !(model instanceof QuickTableFilterField.DisplayTableModel)) {
            return (IFilterableTableModel) model;
        }
        return null;
    }

    private void installFilterLayer() {
        if (getFilterableModel() != null) {
            return;
        }
        TableModel model = table.getModel();
        if (model instanceof SortableTreeTableModel) {
            SortableTreeTableModel<?> sortModel = (SortableTreeTableModel<?>) model;
            sortModel.setActualModel(createFilterableTableModel(sortModel.getActualModel()));
        } else {
            table.setModel(createFilterableTableModel(model));
        }
    }

    /** @return the model column whose filter button is under the mouse, -1 if none */
    private int filterButtonAt(MouseEvent e) {
        IFilterableTableModel filterModel = getFilterableModel();
        int viewColumn = columnAtPoint(e.getPoint());
        if (!autoFilterEnabled || filterModel == null || viewColumn < 0) {
            return -1;
        }
        int column = table.convertColumnIndexToModel(viewColumn);
        Rectangle r = getHeaderRect(viewColumn);
        if (filterModel.isColumnAutoFilterable(column) && e.getX() >= r.x + r.width - BUTTON_WIDTH) {
            return column;
        }
        return -1;
    }

    private void showFilterPopup(final int column, MouseEvent e) {
        final IFilterableTableModel filterModel = getFilterableModel();
        TableModel actual = filterModel.getActualModel();
        // Distinct values of the column over all rows of the layer's input, ordered by their text.
        TreeMap<String, Object> values = new TreeMap<String, Object>();
        for (int row = 0; row < actual.getRowCount(); row++) {
            Object value = actual.getValueAt(row, column);
            values.put(String.valueOf(value), value);
        }
        final Set<Object> current = filterModel.getColumnFilter(column);
        JPopupMenu popup = new JPopupMenu();
        JMenuItem all = new JMenuItem("(All)");
        all.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                filterModel.setColumnFilter(column, null);
                repaint();
            }
        });
        popup.add(all);
        for (final Object value : values.values()) {
            final JMenuItem item = allowMultipleValues ? new JCheckBoxMenuItem(String.valueOf(value), current != null
                    && current.contains(value)) : new JMenuItem(String.valueOf(value));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    Set<Object> chosen = new HashSet<Object>();
                    if (allowMultipleValues && current != null) {
                        chosen.addAll(current);
                    }
                    if (allowMultipleValues && !item.isSelected()) {
                        chosen.remove(value);
                    } else {
                        chosen.add(value);
                    }
                    filterModel.setColumnFilter(column, chosen.isEmpty() ? null : chosen);
                    repaint();
                }
            });
            popup.add(item);
        }
        popup.show(this, e.getX(), e.getY());
    }

    /** @return the text naming the filter of a model column, null when it is not filtered */
    private String getFilterName(int column) {
        IFilterableTableModel filterModel = getFilterableModel();
        Set<Object> filter = filterModel == null ? null : filterModel.getColumnFilter(column);
        if (filter == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (Object value : filter) {
            names.add(String.valueOf(value));
        }
        java.util.Collections.sort(names);
        return names.toString();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int viewColumn = columnAtPoint(e.getPoint());
        if (showFilterNameAsToolTip && viewColumn >= 0) {
            String name = getFilterName(table.convertColumnIndexToModel(viewColumn));
            if (name != null) {
                return "Filter: " + name;
            }
        }
        return super.getToolTipText(e);
    }

    /** Draws the filter buttons over the headers: filled when the column is filtered. */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        IFilterableTableModel filterModel = getFilterableModel();
        if (!autoFilterEnabled || filterModel == null || table == null) {
            return;
        }
        for (int viewColumn = 0; viewColumn < getColumnModel().getColumnCount(); viewColumn++) {
            int column = table.convertColumnIndexToModel(viewColumn);
            if (column >= filterModel.getColumnCount() || !filterModel.isColumnAutoFilterable(column)) {
                continue;
            }
            Rectangle r = getHeaderRect(viewColumn);
            int x = r.x + r.width - BUTTON_WIDTH + 3;
            int y = r.y + r.height / 2 - 2;
            int[] xs = { x, x + 8, x + 4 };
            int[] ys = { y, y, y + 5 };
            boolean filtered = filterModel.getColumnFilter(column) != null;
            g.setColor(filtered && showFilterIcon ? Color.BLUE : Color.DARK_GRAY);
            if (filtered) {
                g.fillPolygon(xs, ys, 3);
                if (showFilterName && r.width > 3 * BUTTON_WIDTH) {
                    g.drawLine(r.x + 2, r.y + r.height - 2, r.x + r.width - BUTTON_WIDTH, r.y + r.height - 2);
                }
            } else {
                g.drawPolygon(xs, ys, 3);
            }
        }
    }
}
