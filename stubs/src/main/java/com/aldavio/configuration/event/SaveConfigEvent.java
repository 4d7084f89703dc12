/* Stand-in for the trading platform's com.aldavio.configuration.event.SaveConfigEvent: only the members the Deployment Manager calls. */
package com.aldavio.configuration.event;

import com.aldavio.configuration.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Configs saved under one description key.
 */
public class SaveConfigEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final Collection<Config> configs;

    public SaveConfigEvent(String path, Collection<Config> configs) {
        this.path = path;
        this.configs = new ArrayList<Config>(configs);
    }

    public String getPath() {
        return path;
    }

    public Collection<Config> getConfigs() {
        return configs;
    }

    public String toString() {
        return "save " + path + " " + configs;
    }
}
