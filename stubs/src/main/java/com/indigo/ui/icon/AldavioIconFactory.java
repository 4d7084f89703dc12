/* Stand-in for the trading platform's com.indigo.ui.icon.AldavioIconFactory: only the members the Deployment Manager calls. */
package com.indigo.ui.icon;

import javax.swing.Icon;

import com.indigo.utils.gui.ImageLoader;

/**
 * The platform's logo icons, loaded from the class path (null when absent).
 */
public final class AldavioIconFactory {

    static final String EYE_WHITE_ON_BLUE = "images/icons/16x16/pw_eye_white-on-blue.png";
    static final String EYE_BLUE_ON_CLEAR = "images/icons/16x16/pw_eye_blue-on-clear.png";

    private AldavioIconFactory() {
    }

    public static Icon getAldavioEyeWhiteOnBlue() {
        return ImageLoader.loadAsIcon(EYE_WHITE_ON_BLUE);
    }

    public static Icon getAldavioEyeBlueOnClear() {
        return ImageLoader.loadAsIcon(EYE_BLUE_ON_CLEAR);
    }
}
