/* Stand-in for the trading platform's com.indigo.utils.gui.ButtonUtil: only the members the Deployment Manager calls. */
package com.indigo.utils.gui;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * Factory for the platform's standard buttons.
 */
public final class ButtonUtil {

    private ButtonUtil() {
    }

    /**
     * @return a flat, unfocusable button for a tool bar
     */
    public static JButton createToolbarButton() {
        JButton button = new JButton();
        button.setFocusable(false);
        button.setRolloverEnabled(true);
        button.setMargin(new Insets(1, 1, 1, 1));
        return button;
    }

    /**
     * @return a button with small margins
     */
    public static JButton createSmallButton() {
        JButton button = new JButton();
        button.setMargin(new Insets(1, 4, 1, 4));
        return button;
    }

    /**
     * Reduces the vertical margins of the button.
     */
    public static void makeThin(JButton button) {
        Insets margin = button.getMargin();
        int side = margin == null ? 4 : margin.left;
        button.setMargin(new Insets(0, side, 0, side));
    }

    /**
     * @return an "OK" button
     */
    public static JButton createConfirmButton() {
        return new JButton(text("OptionPane.okButtonText", "OK"));
    }

    /**
     * @return a "Cancel" button
     */
    public static JButton createCancelButton() {
        return new JButton(text("OptionPane.cancelButtonText", "Cancel"));
    }

    private static String text(String key, String fallback) {
        String value = UIManager.getString(key);
        return value == null ? fallback : value;
    }
}
