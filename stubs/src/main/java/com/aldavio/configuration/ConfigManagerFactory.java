/* Stand-in for the trading platform's com.aldavio.configuration.ConfigManagerFactory: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import com.aldavio.io.RegistrySource;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;

/**
 * Hands out the process-wide IConfigManager. On the server it is also put in the registry under
 * IConfigManager's name, which is how clients reach it.
 */
public class ConfigManagerFactory {
    private static final String CLASS_NAME = ConfigManagerFactory.class.getName();
    private static final ConfigManagerFactory INSTANCE = new ConfigManagerFactory();

    private final ConfigManager manager = new ConfigManager();
    private boolean registered;

    private ConfigManagerFactory() {
    }

    public static ConfigManagerFactory getInstance() {
        return INSTANCE;
    }

    public IConfigManager getConfigManager() {
        if (PropertyFile.getInstance().isServer()) {
            synchronized (this) {
                if (!registered) {
                    registered = true;
                    try {
                        RegistrySource.getRegistry().put(IConfigManager.class.getName(), manager);
                        manager.published();
                    } catch (RuntimeException e) {
                        Log.error(CLASS_NAME, "getConfigManager", "Cannot publish the config store", e);
                    }
                }
            }
        }
        return manager;
    }

    /**
     * Registers the descriptions of a plug-in's descriptor with this (server) process, as the
     * platform's config framework does for every descriptor it instantiates.
     */
    public void registerConfigDescriptor(ConfigDescriptor descriptor) {
        manager.register(descriptor);
    }
}
