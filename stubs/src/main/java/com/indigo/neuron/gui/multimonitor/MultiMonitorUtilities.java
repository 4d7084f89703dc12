/* Stand-in for the trading platform's com.indigo.neuron.gui.multimonitor.MultiMonitorUtilities: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.multimonitor;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Placement helpers that respect several monitors.
 */
public final class MultiMonitorUtilities {

    private MultiMonitorUtilities() {
    }

    /**
     * Centres the component on the usable area (without task bars) of the monitor it is on.
     */
    public static void centerComponent(Component component) {
        if (component == null || GraphicsEnvironment.isHeadless()) {
            return;
        }
        GraphicsConfiguration gc = component.getGraphicsConfiguration();
        if (gc == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration();
        }
        Rectangle screen = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        int width = screen.width - insets.left - insets.right;
        int height = screen.height - insets.top - insets.bottom;
        int x = screen.x + insets.left + (width - component.getWidth()) / 2;
        int y = screen.y + insets.top + (height - component.getHeight()) / 2;
        component.setLocation(Math.max(screen.x + insets.left, x), Math.max(screen.y + insets.top, y));
    }
}
