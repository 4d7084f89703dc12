/*
 * Checks the Columns view of a blotter layout. The test builds three column states that are not in
 * position order and calls the private createView through reflection. It then lets the event queue
 * run and finds the ObjectTable by a depth-first search of the returned view. It asserts the
 * header names, that the rows are sorted by position, and that each state's type number shows as a
 * column-type label.
 */
package com.aldavio.deployment.gui.components.detailviews;

import static org.junit.Assert.assertEquals;

import com.aldavio.deployment.gui.common.ObjectTable;
import com.indigo.neuron.client.BaseBlotterLayout;
import com.indigo.neuron.client.ColumnState;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The "Columns" view of a layout lists the layout's ColumnState entries in position order, one
 * ObjectTableModel column per described property.
 */
public class LayoutsDetailProviderTest {

    @Test
    public void showsColumnStatesInPositionOrder() throws Exception {
        // LinkedHashMap keeps the insertion order Qty, Price, Side, so any reordering in the table
        // comes from sorting by position.
        Map<String, ColumnState> states = new LinkedHashMap<String, ColumnState>();
        // Types 1, 2 and -1 are expected to show as "Basic Column" (Qty), "Custom Column" (Price)
        // and "Not Applicable" (Side).
        states.put("Qty", state("Qty", 2, 1));
        states.put("Price", state("Price", 0, 2));
        states.put("Side", state("Side", 1, -1));
        BaseBlotterLayout layout = new BaseBlotterLayout();
        layout.setColumnStates(states);

        // The method is not public, so it is reached through reflection.
        Method createView = LayoutsDetailProvider.class.getDeclaredMethod("createView", BaseBlotterLayout.class);
        createView.setAccessible(true);
        JComponent view = (JComponent) createView.invoke(new LayoutsDetailProvider(), layout);
        // Rows reach the table through an insert event posted to the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        ObjectTable table = find(view, ObjectTable.class);

        List<String> headers = new ArrayList<String>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            headers.add(table.getColumnName(c));
        }
        assertEquals(Arrays.asList("Name", "Visible?", "Fixed?", "Position", "Column Type"), headers);
        assertEquals(3, table.getRowCount());
        assertEquals(Arrays.asList("Price", "Side", "Qty"), Arrays.asList(table.getValueAt(0, 0), table.getValueAt(1, 0),
                table.getValueAt(2, 0)));
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(table.getValueAt(0, 3), table.getValueAt(1, 3),
                table.getValueAt(2, 3)));
        assertEquals(Arrays.asList("Custom Column", "Not Applicable", "Basic Column"),
                Arrays.asList(table.getValueAt(0, 4), table.getValueAt(1, 4), table.getValueAt(2, 4)));
    }

    /**
     * Every state is visible; only the name, position and type vary.
     */
    private static ColumnState state(String name, int position, int type) {
        ColumnState state = new ColumnState();
        state.setName(name);
        state.setPosition(position);
        state.setType(type);
        state.setVisible(true);
        return state;
    }

    /**
     * Depth-first search: each component is tested before its own children; it returns the first
     * match, or null when none is found.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
