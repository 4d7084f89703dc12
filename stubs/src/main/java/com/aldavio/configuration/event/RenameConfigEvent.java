/* Stand-in for the trading platform's com.aldavio.configuration.event.RenameConfigEvent: only the members the Deployment Manager calls. */
package com.aldavio.configuration.event;

import com.aldavio.configuration.ConfigPath;

import java.io.Serializable;

/**
 * A config instance renamed under one description key.
 */
public class RenameConfigEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final ConfigPath oldPath;
    private final ConfigPath newPath;

    public RenameConfigEvent(String path, ConfigPath oldPath, ConfigPath newPath) {
        this.path = path;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getPath() {
        return path;
    }

    public ConfigPath getOldPath() {
        return oldPath;
    }

    public ConfigPath getNewPath() {
        return newPath;
    }

    public String toString() {
        return "rename " + oldPath + " -> " + newPath;
    }
}
