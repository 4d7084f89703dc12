/* Stand-in for the trading platform's com.indigo.neuron.gui.ExtensionFileFilter: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File-chooser filter by file-name extension, e.g. ".zip". The extension ".*" accepts every file.
 * Directories are always accepted so that the user can browse.
 */
public class ExtensionFileFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public ExtensionFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions == null ? new String[0] : extensions.clone();
    }

    public boolean accept(File f) {
        if (f == null) {
            return false;
        }
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase(Locale.ENGLISH);
        for (String extension : extensions) {
            if (extension == null) {
                continue;
            }
            String ext = extension.toLowerCase(Locale.ENGLISH);
            if (ext.equals(".*") || ext.equals("*")) {
                return true;
            }
            if (!ext.startsWith(".")) {
                ext = "." + ext;
            }
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}
