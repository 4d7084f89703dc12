/* Stand-in for the trading platform's com.aldavio.configuration.event.DeleteConfigEvent: only the members the Deployment Manager calls. */
package com.aldavio.configuration.event;

import com.aldavio.configuration.ConfigPath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Config instances deleted under one description key.
 */
public class DeleteConfigEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final Collection<ConfigPath> configPaths;

    public DeleteConfigEvent(String path, Collection<ConfigPath> configPaths) {
        this.path = path;
        this.configPaths = new ArrayList<ConfigPath>(configPaths);
    }

    public String getPath() {
        return path;
    }

    public Collection<ConfigPath> getConfigPaths() {
        return configPaths;
    }

    public String toString() {
        return "delete " + path + " " + configPaths;
    }
}
