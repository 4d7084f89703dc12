/* Stand-in for the trading platform's com.aldavio.configuration.EnvPropertiesConfigManager: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import com.indigo.utils.properties.PropertyFile;

/**
 * Reads the active environment's properties. The environment config is the one stored under
 * ENVIRONMENT_KEY with id ACTIVE_ENVIRONMENT; without one, the server's settings give it
 * (SERVER_ROOT = the root dir).
 */
public class EnvPropertiesConfigManager {
    static final String ENVIRONMENT_KEY = "/Environment";
    static final String ACTIVE_ENVIRONMENT = "Active";

    private final IConfigManager configManager;

    public EnvPropertiesConfigManager(IConfigManager configManager) {
        this.configManager = configManager;
    }

    public Config getActiveEnvironment() throws Exception {
        Config environment = configManager.loadConfig(new ConfigPath(ENVIRONMENT_KEY, ACTIVE_ENVIRONMENT));
        if (environment == null) {
            environment = new Config();
            environment.setKey(ENVIRONMENT_KEY);
            environment.setId(ACTIVE_ENVIRONMENT);
            Config serverRoot = new Config();
            serverRoot.setKey("SERVER_ROOT");
            serverRoot.setValue(new java.io.File(PropertyFile.getInstance().getRootDir()).getAbsolutePath());
            environment.addChild(serverRoot);
        }
        return environment;
    }
}
