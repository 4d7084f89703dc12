/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.status;

import com.jidesoft.swing.JideBoxLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Single-row bar of status items: items added with "flexible" share the spare width, items added
 * with "fix" keep their preferred width.
 */
public class StatusBar extends JPanel {
    private static final long serialVersionUID = 1L;

    public StatusBar() {
        setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 2));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
}
