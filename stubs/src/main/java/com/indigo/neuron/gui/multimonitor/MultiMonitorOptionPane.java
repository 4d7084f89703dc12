/* Stand-in for the trading platform's com.indigo.neuron.gui.multimonitor.MultiMonitorOptionPane: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.multimonitor;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Option dialogs shown on the monitor of their parent component.
 */
public final class MultiMonitorOptionPane {

    private MultiMonitorOptionPane() {
    }

    /**
     * @return the option chosen, as JOptionPane.showConfirmDialog
     */
    public static int showConfirmDialog(Component parent, Object message, String title, int optionType,
            int messageType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }
}
