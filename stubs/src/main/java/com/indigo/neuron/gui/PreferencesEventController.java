/* Stand-in for the trading platform's com.indigo.neuron.gui.PreferencesEventController: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Tells the open windows that the user's preferences changed: each window re-reads its look and
 * feel settings from the UIManager.
 */
public final class PreferencesEventController {

    private static final PreferencesEventController INSTANCE = new PreferencesEventController();

    private PreferencesEventController() {
    }

    public static PreferencesEventController getInstance() {
        return INSTANCE;
    }

    /**
     * Updates the UI of every open window on the event dispatch thread.
     */
    public void notifyPreferencesModified() {
        Runnable update = new Runnable() {
            public void run() {
                for (Window window : Window.getWindows()) {
                    if (window.isDisplayable()) {
                        SwingUtilities.updateComponentTreeUI(window);
                    }
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }
}
