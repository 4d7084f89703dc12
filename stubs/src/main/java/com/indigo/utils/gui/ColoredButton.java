/* Stand-in for the trading platform's com.indigo.utils.gui.ColoredButton: only the members the Deployment Manager calls. */
package com.indigo.utils.gui;

import java.awt.Color;

import javax.swing.JButton;

/**
 * A button painted in the given background colour while enabled.
 */
public class ColoredButton extends JButton {

    private static final long serialVersionUID = 1L;

    private final Color enabledBackground;

    public ColoredButton(Color background) {
        this.enabledBackground = background;
        setBackground(background);
        setOpaque(true);
    }

    /**
     * Shows the colour only while enabled; a disabled button takes the default background.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setBackground(enabled ? enabledBackground : null);
    }
}
