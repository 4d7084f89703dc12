/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * One cell of a status bar.
 */
public abstract class StatusBarItem extends JPanel {
    private static final long serialVersionUID = 1L;

    private int preferredWidth = -1;

    protected StatusBarItem() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());
    }

    /** Fixes the preferred width; the height follows the content. */
    public void setPreferredWidth(int width) {
        preferredWidth = width;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (preferredWidth >= 0) {
            size.width = preferredWidth;
        }
        return size;
    }
}
