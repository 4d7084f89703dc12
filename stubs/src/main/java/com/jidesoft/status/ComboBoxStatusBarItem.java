/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

/**
 * Status-bar item showing one combo box, obtained once from createComboBox().
 */
public class ComboBoxStatusBarItem extends StatusBarItem {
    private static final long serialVersionUID = 1L;

    private final JComboBox comboBox;

    public ComboBoxStatusBarItem() {
        comboBox = createComboBox();
        add(comboBox, BorderLayout.CENTER);
    }

    protected JComboBox createComboBox() {
        return new JComboBox();
    }

    public JComboBox getComboBox() {
        return comboBox;
    }
}
