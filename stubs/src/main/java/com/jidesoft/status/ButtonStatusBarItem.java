/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Status-bar item holding a small button.
 */
public class ButtonStatusBarItem extends StatusBarItem {
    private static final long serialVersionUID = 1L;

    private final JButton button = new JButton();

    /** @param name the item's id */
    public ButtonStatusBarItem(String name) {
        setName(name);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setFocusable(false);
        add(button, BorderLayout.CENTER);
    }

    public void setToolTip(String text) {
        button.setToolTipText(text);
    }

    public void addActionListener(ActionListener l) {
        button.addActionListener(l);
    }

    public void setIcon(Icon icon) {
        button.setIcon(icon);
    }
}
