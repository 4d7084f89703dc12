/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.pane;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Vertical stack of CollapsiblePanes; its preferred size is the sum of theirs.
 */
public class CollapsiblePanes extends JPanel {
    private static final long serialVersionUID = 1L;

    public CollapsiblePanes() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }
}
