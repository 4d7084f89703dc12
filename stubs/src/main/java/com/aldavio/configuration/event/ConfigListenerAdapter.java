/* Stand-in for the trading platform's com.aldavio.configuration.event.ConfigListenerAdapter: only the members the Deployment Manager calls. */
package com.aldavio.configuration.event;

import java.io.Serializable;

/**
 * Listener of config store changes with empty methods; subclasses override what they need.
 */
public class ConfigListenerAdapter implements Serializable {
    private static final long serialVersionUID = 1L;

    public ConfigListenerAdapter() {
    }

    public void configSaved(SaveConfigEvent e) {
    }

    public void configDeleted(DeleteConfigEvent e) {
    }

    public void configRenamed(RenameConfigEvent e) {
    }
}
