/* Stand-in for the trading platform's com.indigo.neuron.gui.prefs.LnfPreferenceManager: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.prefs;

import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.indigo.utils.Log;

/**
 * The user's look-and-feel setting. It lives in the user's java.util.prefs node of this package
 * under the key "lookAndFeel" (a look-and-feel class name).
 */
public class LnfPreferenceManager
{
    private static final String CLASS_NAME = LnfPreferenceManager.class.getName();

    private static final String LNF_KEY = "lookAndFeel";

    /**
     * Applies the stored look and feel, when one is stored and differs from the current one, and
     * updates the open windows.
     */
    public static void loadUISettings()
    {
        try
        {
            String lnf = Preferences.userNodeForPackage(LnfPreferenceManager.class).get(LNF_KEY, null);
            if (lnf == null || (UIManager.getLookAndFeel() != null
                    && UIManager.getLookAndFeel().getClass().getName().equals(lnf)))
            {
                return;
            }
            UIManager.setLookAndFeel(lnf);
            for (Window window : Window.getWindows())
            {
                SwingUtilities.updateComponentTreeUI(window);
            }
        }
        catch (Exception e)
        {
            Log.error(CLASS_NAME, "loadUISettings", "Cannot load the look and feel", e);
        }
    }
}
