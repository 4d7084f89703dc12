/* Stand-in for the trading platform's com.indigo.utils.gui.ButtonIconLoader: only the members the Deployment Manager calls. */
package com.indigo.utils.gui;

import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import com.indigo.utils.Log;

/**
 * Puts class-path icons on buttons and labels.
 */
public final class ButtonIconLoader {

    private static final String CLASS_NAME = ButtonIconLoader.class.getName();

    private ButtonIconLoader() {
    }

    /**
     * Loads the icon and sets it on the component when it has a setIcon(Icon) method. The name is
     * tried as given and then under "images/icons/".
     */
    public static void loadIcon(String iconName, JComponent component) {
        Icon icon = ImageLoader.loadAsIcon(iconName);
        if (icon == null && iconName != null && !iconName.startsWith("images/")) {
            icon = ImageLoader.loadAsIcon("images/icons/" + iconName);
        }
        if (icon == null || component == null) {
            return;
        }
        if (component instanceof JLabel) {
            ((JLabel) component).setIcon(icon);
            return;
        }
        try {
            Method setIcon = component.getClass().getMethod("setIcon", new Class[] { Icon.class });
            setIcon.invoke(component, new Object[] { icon });
        } catch (Exception e) {
            Log.debug(CLASS_NAME, "loadIcon", "Cannot set icon " + iconName + " on " + component.getClass().getName());
        }
    }

    /**
     * @return a button showing the icon at iconPath, or the tooltip text when there is no such icon
     */
    public static JButton createButton(String iconPath, String toolTip) {
        JButton button = new JButton();
        Icon icon = ImageLoader.loadAsIcon(iconPath);
        if (icon == null) {
            button.setText(toolTip);
        } else {
            button.setIcon(icon);
        }
        button.setToolTipText(toolTip);
        return button;
    }
}
