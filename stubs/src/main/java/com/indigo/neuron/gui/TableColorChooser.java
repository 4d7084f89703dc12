/* Stand-in for the trading platform's com.indigo.neuron.gui.TableColorChooser: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import java.awt.Color;
import java.util.prefs.Preferences;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import com.indigo.utils.Log;

/**
 * The user's table colours. They live in the user's java.util.prefs node of this package, one
 * key per UIManager table colour (value: the RGB as an int), and are applied to the UIManager.
 */
public final class TableColorChooser {

    private static final String CLASS_NAME = TableColorChooser.class.getName();

    private static final String[] COLOR_KEYS = { "Table.background", "Table.foreground",
            "Table.selectionBackground", "Table.selectionForeground", "Table.gridColor" };

    private TableColorChooser() {
    }

    /**
     * Reads the stored table colours of the current user and puts them into the UIManager.
     * Colours without a stored value keep their current look-and-feel value.
     */
    public static void loadUserSettings() {
        try {
            Preferences node = Preferences.userNodeForPackage(TableColorChooser.class);
            for (String key : COLOR_KEYS) {
                String value = node.get(key, null);
                if (value != null) {
                    UIManager.put(key, new ColorUIResource(new Color(Integer.parseInt(value.trim()), true)));
                }
            }
        } catch (Exception e) {
            Log.error(CLASS_NAME, "loadUserSettings", "Cannot load the table colours", e);
        }
    }
}
