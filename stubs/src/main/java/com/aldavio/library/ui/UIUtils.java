/* Stand-in for the trading platform's com.aldavio.library.ui.UIUtils: only the members the Deployment Manager calls. */
package com.aldavio.library.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;

/**
 * Small Swing helpers.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Shows the component alone in a new frame, sized to it and centred on the screen.
     *
     * @return the frame shown
     */
    public static JFrame showInFrame(String title, Component component) {
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(component, BorderLayout.CENTER);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }
}
