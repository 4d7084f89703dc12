/* Stand-in for the trading platform's com.aldavio.configuration.data.ConfigCollection: only the members the Deployment Manager calls. */
package com.aldavio.configuration.data;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.IConfigManager;
import com.indigo.utils.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The configs the config editor works on, read from the config store.
 */
public class ConfigCollection {
    private final IConfigManager configManager;

    ConfigCollection(IConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * All instances under the description key; empty when they cannot be read.
     */
    public Set<Config> lookupByConfigKey(String key) {
        try {
            return configManager.loadConfigs(key);
        } catch (Exception e) {
            Log.error(ConfigCollection.class.getName(), "lookupByConfigKey", "Cannot load configs of " + key, e);
            return new LinkedHashSet<Config>();
        }
    }
}
