/* Stand-in for the trading platform's com.indigo.neuron.gui.AldavioInternalFrame: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An internal frame whose title-bar icon shows whether it is the active frame.
 */
public class AldavioInternalFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    private Icon activeIcon;
    private Icon inactiveIcon;

    public AldavioInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable,
            boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameActivated(InternalFrameEvent e) {
                updateFrameIcon();
            }

            public void internalFrameDeactivated(InternalFrameEvent e) {
                updateFrameIcon();
            }
        });
    }

    /**
     * Sets the icon shown while the frame is selected.
     */
    public void setActiveIcon(Icon icon) {
        this.activeIcon = icon;
        updateFrameIcon();
    }

    /**
     * Sets the icon shown while the frame is not selected.
     */
    public void setInactiveIcon(Icon icon) {
        this.inactiveIcon = icon;
        updateFrameIcon();
    }

    private void updateFrameIcon() {
        Icon icon = isSelected() ? activeIcon : inactiveIcon;
        if (icon != null) {
            setFrameIcon(icon);
        }
    }
}
