/* Stand-in for the trading platform's com.indigo.utils.gui.ImageLoader: only the members the Deployment Manager calls. */
package com.indigo.utils.gui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

import com.indigo.utils.Log;

/**
 * Loads images from the class path. A path such as "images/icons/all.gif" names a class-path
 * resource; a missing resource gives null and is logged, never thrown.
 */
public final class ImageLoader {

    private static final String CLASS_NAME = ImageLoader.class.getName();

    private ImageLoader() {
    }

    /**
     * @return the image at the class-path resource as an icon, or null when there is none
     */
    public static ImageIcon loadAsIcon(String path) {
        URL url = findResource(path);
        if (url == null) {
            Log.debug(CLASS_NAME, "loadAsIcon", "No image resource " + path);
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * @return the image at the class-path resource, or null when there is none
     */
    public static Image loadAsImage(String path) {
        ImageIcon icon = loadAsIcon(path);
        return icon == null ? null : icon.getImage();
    }

    /**
     * Looks the path up through the context class loader first, then through this class's loader.
     */
    static URL findResource(String path) {
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        String name = path.replace('\\', '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        URL url = null;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            url = context.getResource(name);
        }
        if (url == null) {
            ClassLoader own = ImageLoader.class.getClassLoader();
            url = own == null ? ClassLoader.getSystemResource(name) : own.getResource(name);
        }
        return url;
    }
}
