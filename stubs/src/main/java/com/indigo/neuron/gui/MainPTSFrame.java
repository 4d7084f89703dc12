/* Stand-in for the trading platform's com.indigo.neuron.gui.MainPTSFrame: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import javax.swing.JFrame;

/**
 * The platform's main application frame. The most recently created frame is the instance;
 * without one, getInstance() gives null (a stand-alone run).
 */
public class MainPTSFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    private static volatile MainPTSFrame instance;

    public MainPTSFrame(String title) {
        super(title);
        instance = this;
    }

    /**
     * @return the main frame, or null when the platform has not created one
     */
    public static MainPTSFrame getInstance() {
        return instance;
    }
}
