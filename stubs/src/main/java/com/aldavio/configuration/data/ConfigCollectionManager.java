/* Stand-in for the trading platform's com.aldavio.configuration.data.ConfigCollectionManager: only the members the Deployment Manager calls. */
package com.aldavio.configuration.data;

import com.aldavio.configuration.ConfigManagerFactory;

/**
 * Gives the collection of configs the config editor validates against.
 */
public class ConfigCollectionManager {
    private static final ConfigCollectionManager INSTANCE = new ConfigCollectionManager();

    private ConfigCollectionManager() {
    }

    public static ConfigCollectionManager getInstance() {
        return INSTANCE;
    }

    public ConfigCollection getConfigCollection() {
        return new ConfigCollection(ConfigManagerFactory.getInstance().getConfigManager());
    }
}
