/*
 * Checks sorting and the select-all header of UserTablePanel's JTable with the users setting
 * "carol,alice,bob". setUp loads server settings, builds the panel, feeds it its own user data,
 * and sizes table and header to their preferred sizes. Clicks are MOUSE_CLICKED events dispatched
 * straight to the header, and painting goes into an off-screen image; column 0 holds the check
 * boxes and column 1 the user names, as userColumn and the assertions read them.
 */
package com.aldavio.deployment.gui.screen;

import static org.junit.Assert.assertEquals;

import com.aldavio.deployment.service.TestSettings;
import com.indigo.utils.properties.PropertyFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user-selection table sorts when a column header is clicked, maps checked rows back to their
 * users after sorting, and its check-box header checks all rows.
 */
public class UserTablePanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UserTablePanel panel;
    private JTable table;

    @Before
    public void setUp() throws IOException {
        Properties props = TestSettings.settings("server", folder.getRoot());
        props.setProperty("users", "carol,alice,bob");
        PropertyFile.load(props);

        panel = new UserTablePanel(null);
        panel.setModel(panel.getUserData());
        table = find(panel, JTable.class);
        // A component that was never laid out has zero size; giving table and header their
        // preferred sizes provides real area for the synthesized clicks and for painting.
        table.setSize(table.getPreferredSize());
        table.getTableHeader().setSize(table.getTableHeader().getPreferredSize());
    }

    @Test
    public void sortsByClickedColumnAndKeepsCheckedRowsMapped() {
        // Before any click the rows already read alice, bob, carol, although the setting lists
        // carol, alice, bob.
        assertEquals(Arrays.asList("alice", "bob", "carol"), userColumn());

        clickHeader(1); // ascending
        clickHeader(1); // descending
        // Two clicks on the user column sort ascending and then descending.
        assertEquals(Arrays.asList("carol", "bob", "alice"), userColumn());

        // Row 0 is a view row; after the descending sort it shows carol, so the panel must map it
        // back to carol.
        table.setValueAt(Boolean.TRUE, 0, 0);
        assertEquals(new HashSet<String>(Arrays.asList("carol")), panel.getSelectedUsers());
    }

    @Test
    public void headerCheckBoxSelectsAllRows() {
        paintHeader(); // the check-box header hooks itself to the header when first drawn
        // Column 0 is clicked only after the header has been painted once.
        clickHeader(0);

        assertEquals(new HashSet<String>(Arrays.asList("alice", "bob", "carol")), panel.getSelectedUsers());
        // Checking all rows must not reorder them.
        assertEquals(Arrays.asList("alice", "bob", "carol"), userColumn());
    }

    private java.util.List<Object> userColumn() {
        java.util.List<Object> users = new java.util.ArrayList<Object>();
        for (int row = 0; row < table.getRowCount(); row++) {
            users.add(table.getValueAt(row, 1));
        }
        return users;
    }

    private void clickHeader(int column) {
        JTableHeader header = table.getTableHeader();
        Rectangle r = header.getHeaderRect(column);
        // The click lands one third across and halfway down the header cell, with click count 1,
        // no modifiers and button 1.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + r.width / 3, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    private void paintHeader() {
        JTableHeader header = table.getTableHeader();
        // Math.max keeps both dimensions at least 1, because BufferedImage throws
        // IllegalArgumentException for a zero width or height.
        BufferedImage image = new BufferedImage(Math.max(1, header.getWidth()), Math.max(1, header.getHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        // The clip covers the whole image so the paint reaches every header cell.
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        header.paint(g);
        g.dispose();
    }

    /**
     * Depth-first search that returns the first component of the given type, or null if none is
     * found.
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
