/*
 * Common contract for status bars that show typed messages on a single line or on several lines.
 */
package com.aldavio.deployment.gui.common;

import java.awt.Color;

public interface IStatusBar {
    enum StatusBarType{
        SINGLE_LINE,
        MULTI_LINE
    }

    StatusMessageType getMessageType();
    
    void setMessage(Exception ex);
    void setMessage(String message);
    void setMessage(String message, StatusMessageType type);
    
    StatusBarType getStatusBarType();

    static class Util {
        /**
         * getRGB gives ARGB, so opaque red 0xFFFF0000 becomes 'ffff0000', and dropping two
         * characters leaves 'ff0000' for the font tag.
         */
        public static String makeHTML(String text, Color color){
            String rgb = Integer.toHexString(color.getRGB());
            rgb = rgb.substring(2, rgb.length());
            return "<html><body><font color=\"" + rgb +"\"><b>"+text+"</b></font></body></html>";
        }
    }
}
