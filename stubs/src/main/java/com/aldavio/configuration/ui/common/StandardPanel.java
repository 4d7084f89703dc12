/* Stand-in for the trading platform's com.aldavio.configuration.ui.common.StandardPanel: only the members the Deployment Manager calls. */
package com.aldavio.configuration.ui.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Grid-bag panel of rows x columns cells, filled row by row.
 */
public class StandardPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final int rows;
    private final int columns;
    private int next;

    public StandardPanel(int rows, int columns) {
        super(new GridBagLayout());
        this.rows = rows;
        this.columns = columns;
    }

    /**
     * Puts the component in the next free cell with the given weights.
     */
    public Component add(Component c, double weightx, double weighty) {
        if (next >= rows * columns) {
            throw new IllegalStateException("All " + rows + "x" + columns + " cells are used");
        }
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = next % columns;
        constraints.gridy = next / columns;
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        next++;
        super.add(c, constraints);
        return c;
    }
}
