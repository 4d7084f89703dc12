/* Stand-in for the trading platform's com.indigo.utils.Util: only the members the Deployment Manager calls. */
package com.indigo.utils;

import com.indigo.utils.properties.PropertyFile;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Miscellaneous desktop helpers.
 */
public final class Util {

    private static final String CLASS_NAME = Util.class.getName();

    private Util() {
    }

    /**
     * Opens the given address in the desktop browser. When relativeToInstall is true the address is a path
     * (URL-encoded, e.g. with %20) below the install root (PropertyFile root dir).
     */
    public static void spawnWebBrowser(String url, boolean relativeToInstall) {
        try {
            URI uri;
            if (relativeToInstall) {
                String path = url.startsWith("/") ? url.substring(1) : url;
                uri = new File(PropertyFile.getInstance().getRootDir()).toURI().resolve(path);
            } else {
                uri = new URI(url);
            }
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri);
            } else {
                Log.warning(CLASS_NAME, "spawnWebBrowser", "No desktop browser available for " + uri);
            }
        } catch (Exception ex) {
            Log.error(CLASS_NAME, "spawnWebBrowser", "Cannot open " + url, ex);
        }
    }
}
