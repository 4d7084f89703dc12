/*
 * Checks that each entry of UserFilterPanel's combo box can be selected and leaves
 * getSelectedUsers empty when the users setting is blank. Server settings rooted in a temporary
 * folder are loaded before the panel is built; the test finds the first JComboBox in the panel's
 * component tree and selects every index in turn.
 */
package com.aldavio.deployment.gui.screen;

import static org.junit.Assert.assertEquals;

import com.aldavio.deployment.service.TestSettings;
import com.indigo.utils.properties.PropertyFile;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.Properties;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every view the ADMIN start's user picker offers can be launched, also when no user
 * configurations (and so no roles) can be read.
 */
public class UserFilterPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyOfferedViewGivesItsSelection() throws Exception {
        Properties props = TestSettings.settings("server", folder.getRoot());
        // An empty users value means no user configurations, and so no roles, can be read.
        props.setProperty("users", "");
        PropertyFile.load(props);

        UserFilterPanel panel = new UserFilterPanel(null);
        JComboBox<?> views = find(panel);
        for (int i = 0; i < views.getItemCount(); i++) {
            views.setSelectedIndex(i);
            // Every selection has to give an empty set, not null and not an exception.
            assertEquals(Collections.emptySet(), panel.getSelectedUsers());
        }
    }

    /**
     * Depth-first search returning the first combo box found, or null; when a nested container
     * holds one, find runs on it twice, once to test and once to return it. A null result makes
     * the test's getItemCount call throw NullPointerException.
     */
    private static JComboBox<?> find(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JComboBox) {
                return (JComboBox<?>) c;
            } else if (c instanceof Container && find((Container) c) != null) {
                return find((Container) c);
            }
        }
        return null;
    }
}
