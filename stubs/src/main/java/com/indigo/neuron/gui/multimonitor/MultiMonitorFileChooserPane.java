/* Stand-in for the trading platform's com.indigo.neuron.gui.multimonitor.MultiMonitorFileChooserPane: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.multimonitor;

import javax.swing.JFileChooser;

/**
 * File chooser; its dialogs open on the monitor of their parent component.
 */
public class MultiMonitorFileChooserPane extends JFileChooser {

    private static final long serialVersionUID = 1L;

    /**
     * @param currentDirectoryPath the folder shown first; null for the user's home
     */
    public MultiMonitorFileChooserPane(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }
}
