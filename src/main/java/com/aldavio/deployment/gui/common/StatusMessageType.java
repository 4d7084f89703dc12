package com.aldavio.deployment.gui.common;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Enum to associate status message colors with status message created.
 * 
 */

public enum StatusMessageType
{

    /** Info */
    INFO_MESSAGE(Color.black),
    /** Warn */
    WARN_MESSAGE(Color.blue),
    /** Error */
    ERROR_MESSAGE(Color.red);

    private Color color;

    /**
     * The UIManager.getColor() returns dark theme colors if dark theme is set else returns null
     * if dark theme is not used. So we need to check for null value and use a regular theme color.
     * This color is used only if we are using custom styles. 
     */
    private Color darkThemeMessageColor = UIManager.getColor("customStatusMessage.foreground");

    StatusMessageType(Color color)
    {
        // The field initializer has already run at this point, so when the UIManager key is set
        // all three types share that one colour. The lookup happens once, when the enum is first
        // loaded.
        this.color = darkThemeMessageColor == null ? color : darkThemeMessageColor;
    }

    /**
     * @return the color
     */
    public Color getColor()
    {
        return color;
    }

}
