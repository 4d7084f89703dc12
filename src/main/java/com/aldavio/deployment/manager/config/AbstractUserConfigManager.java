/*
 * Base for the user config managers: the constructor fetches an IConfigManager from
 * ConfigManagerFactory for subclasses to use, and if that throws, the error is logged and
 * configManager stays null.
 */
package com.aldavio.deployment.manager.config;

import com.indigo.utils.Log;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IConfigManager;

public abstract class AbstractUserConfigManager implements IUserConfigManager {

    IConfigManager configManager = null;
    
    public AbstractUserConfigManager() {
        try {
            configManager = ConfigManagerFactory.getInstance().getConfigManager();
        } catch (Exception e) {
            Log.error(AbstractUserConfigManager.class.getName(), "AbstractConfigDeploymentManager",
                    "Exception in getting configmanager instance", e);
        }
    }
    
}
