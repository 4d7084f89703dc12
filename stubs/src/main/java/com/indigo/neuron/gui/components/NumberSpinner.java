/* Stand-in for the trading platform's com.indigo.neuron.gui.components.NumberSpinner: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.components;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A spinner over numbers, edited with a NumberSpinnerEditor.
 */
public class NumberSpinner extends JSpinner {

    private static final long serialVersionUID = 1L;

    protected NumberSpinner(SpinnerNumberModel model, String pattern) {
        super(model);
        setEditor(new NumberSpinnerEditor(this, pattern));
    }

    /**
     * @return a spinner for prices: non-negative, steps of 0.01, shown with up to 8 decimals
     */
    public static NumberSpinner createPriceSpinner() {
        SpinnerNumberModel model = new SpinnerNumberModel(Double.valueOf(0.0), Double.valueOf(0.0), null,
                Double.valueOf(0.01));
        return new NumberSpinner(model, "0.00######");
    }
}
