/* Stand-in for the trading platform's com.indigo.neuron.gui.components.NumberSpinnerEditor: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.components;

import javax.swing.JSpinner;

/**
 * Editor of a NumberSpinner: a formatted text field (getTextField()) showing the number with the
 * given decimal pattern.
 */
public class NumberSpinnerEditor extends JSpinner.NumberEditor {

    private static final long serialVersionUID = 1L;

    public NumberSpinnerEditor(JSpinner spinner, String decimalFormatPattern) {
        super(spinner, decimalFormatPattern);
    }
}
