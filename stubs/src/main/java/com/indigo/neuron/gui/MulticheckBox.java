/* Stand-in for the trading platform's com.indigo.neuron.gui.MulticheckBox: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A list of check boxes: a click ticks or unticks one item without touching the others. The
 * ticked items are the list's selection.
 */
public class MulticheckBox extends JList<String> {

    private static final long serialVersionUID = 1L;

    private JScrollPane scrollPane;

    protected MulticheckBox(String[] items) {
        super(items == null ? new String[0] : items);
        setSelectionModel(new ToggleSelectionModel());
        setCellRenderer(new CheckBoxRenderer());
    }

    /**
     * @return a new check-box list of the given items, none ticked
     */
    public static MulticheckBox createMulticheckBox(String[] items) {
        return new MulticheckBox(items);
    }

    /**
     * @return the scroll pane holding this list (made once)
     */
    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(this);
        }
        return scrollPane;
    }

    /**
     * Ticks every item.
     */
    public void selectAll() {
        int size = getModel().getSize();
        if (size > 0) {
            getSelectionModel().addSelectionInterval(0, size - 1);
        }
    }

    /**
     * @return the ticked items in list order
     */
    public String[] getSelectedItems() {
        List<String> selected = getSelectedValuesList();
        return selected.toArray(new String[selected.size()]);
    }

    /** Turns a single-item selection into a toggle and ranges into additions. */
    private static class ToggleSelectionModel extends DefaultListSelectionModel {

        private static final long serialVersionUID = 1L;

        ToggleSelectionModel() {
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        public void setSelectionInterval(int index0, int index1) {
            if (index0 == index1 && isSelectedIndex(index0)) {
                removeSelectionInterval(index0, index1);
            } else {
                addSelectionInterval(index0, index1);
            }
        }
    }

    /** Draws each item as a check box ticked when selected. */
    private static class CheckBoxRenderer extends JCheckBox implements ListCellRenderer<String> {

        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent(JList<? extends String> list, String value, int index,
                boolean isSelected, boolean cellHasFocus) {
            setText(value);
            setSelected(isSelected);
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            setFont(list.getFont());
            setEnabled(list.isEnabled());
            return this;
        }
    }
}
