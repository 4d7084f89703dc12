/* Stand-in for the trading platform's com.indigo.utils.gui.LayoutUtilities: only the members the Deployment Manager calls. */
package com.indigo.utils.gui;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Layout helpers.
 */
public final class LayoutUtilities {

    private LayoutUtilities() {
    }

    /**
     * Puts a titled border around the component, keeping any border it had inside.
     */
    public static void addTitledBorder(JComponent component, String title) {
        Border titled = BorderFactory.createTitledBorder(title);
        Border old = component.getBorder();
        component.setBorder(old == null ? titled : BorderFactory.createCompoundBorder(titled, old));
    }
}
