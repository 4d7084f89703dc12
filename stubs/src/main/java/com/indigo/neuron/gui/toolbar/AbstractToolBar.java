/* Stand-in for the trading platform's com.indigo.neuron.gui.toolbar.AbstractToolBar: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.toolbar;

import javax.swing.JToolBar;

/**
 * Base of the platform's tool bars.
 */
public abstract class AbstractToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;

    /**
     * @param name the tool bar's name (its resource key)
     * @param floatable whether the user may drag the bar out
     * @param rollover whether buttons show their border only under the mouse
     */
    public AbstractToolBar(String name, boolean floatable, boolean rollover) {
        super(name);
        setFloatable(floatable);
        setRollover(rollover);
    }
}
