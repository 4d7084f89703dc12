/*
 * Singleton that chooses which IUserConfigManager handles a config description. On the first
 * getInstance call it loads every available description and keeps, by key, those that are global,
 * multi-instance global or assignable to users. Lookups by key or ConfigNameType go through that
 * map. A description is then mapped to one of three manager objects held by a private enum, so
 * callers share one manager per kind. Null input, unknown keys and descriptions that are not
 * user-specific yield null.
 */
package com.aldavio.deployment.manager.config;

import com.indigo.utils.Log;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.deployment.data.ConfigNameType;
import com.aldavio.deployment.utils.ConfigDeploymentUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigDeploymentManagerFactory {

    private static ConfigDeploymentManagerFactory instance;
    
    public Map<String, ConfigDescription> getUserSpecificCDList() {
        // Returns an empty map instead of null when loading failed or found nothing, so callers
        // can iterate without a check; otherwise the field itself is returned.
        return userSpecificCDList == null ? Collections.<String, ConfigDescription>emptyMap() : userSpecificCDList;
    }

    IConfigManager configManager = null;

    Map<String, ConfigDescription> userSpecificCDList = null;

    /**
     * Each constant builds its manager once, when the enum is initialized, so every manager and
     * the config manager it fetches in its constructor are created a single time.
     */
    private enum ConfigDeploymentManagerConstants {
        GLOBAL_CONFIG(new GlobalUserConfigManager()),
        MULTI_INSTANCE_GLOBAL_CONFIG(new MultiInstanceGlobalUserConfigManager() ),
        ASSIGNED_CONFIG(new AssignedUserConfigManager());

        private IUserConfigManager configDeploymentManager;

        ConfigDeploymentManagerConstants(IUserConfigManager configDeploymentManager) {
            this.configDeploymentManager = configDeploymentManager;
        }

        public IUserConfigManager getConfigDeploymentManager() {
            return configDeploymentManager;
        }
    }

    /**
     * On an error or an empty description list, userSpecificCDList stays null, and the key-based
     * lookup then returns null.
     */
    private ConfigDeploymentManagerFactory() {
        try {
            configManager = ConfigManagerFactory.getInstance().getConfigManager();
            // values() drops the outer keys; only the inner key-to-description maps are walked.
            Collection<Map<String, ConfigDescription>> cdList =
                    configManager.getAllAvailableConfigDescriptions().values();
            // Check to see if the returned configdescription list is null or empty.
            if (cdList == null || cdList.isEmpty()) {
                Log.warning(ConfigDeploymentManagerFactory.class.getName(), "ConfigDeploymentManagerFactory",
                        "Configdescription list is null or empty.");
                return;
            }
            // Passing true clears any earlier contents, so a second load would replace the map
            // rather than merge into it.
            populateConfigdescriptionMap(cdList, true);
        } catch (Exception e) {
            Log.error(ConfigDeploymentManagerFactory.class.getName(), "ConfigDescriptionTableManager",
                    "Error getting configdescription list from manager.", e);
        }
    }

    /**
     * Filters descriptions into userSpecificCDList keyed by cd.getKey(); a later description with
     * the same key overwrites an earlier one.
     */
    private void populateConfigdescriptionMap(Collection<Map<String, ConfigDescription>> cdList, boolean clearCache) {
        if (userSpecificCDList == null) {
            userSpecificCDList = new HashMap<String, ConfigDescription>();
        }
        if (clearCache) {
            userSpecificCDList.clear();
        }
        Log.notice(ConfigDeploymentManagerFactory.class.getName(), "populateConfigdescriptionMap", "Loading user specific configdescription map.");
        for (Map<String, ConfigDescription> keyTocdMap : cdList) {
            for (Map.Entry<String, ConfigDescription> entry : keyTocdMap.entrySet()) {
                ConfigDescription cd = entry.getValue();
                // Keeps exactly the descriptions that the ConfigDescription overload can map to a
                // manager, so lookups by a stored key never reach its not-user-specific warning.
                if(cd.isGlobal() || cd.isMultiInstanceGlobal() || cd.getAssignability() != ConfigDescription.USER_ASSINABILITY.UN_ASSIGNABLE) {
                    userSpecificCDList.put(cd.getKey(), cd);
                }
            }
        }
        Log.notice(ConfigDeploymentManagerFactory.class.getName(), "populateConfigdescriptionMap", "Completed loading user specific configdescription map. Values: " + userSpecificCDList);
    }

    public static synchronized ConfigDeploymentManagerFactory getInstance() {
        // Synchronized so concurrent first calls share a single instance.
        if(instance == null) {
            instance = new ConfigDeploymentManagerFactory();
        }
        return instance;
    }

    public IUserConfigManager getConfigDeploymentManager(String configDescriptionKey) {
        // An absent key also ends in null, through the null check in the description overload.
        if (configDescriptionKey == null || userSpecificCDList == null) {
            return null;
        }
        return getConfigDeploymentManager(userSpecificCDList.get(configDescriptionKey));
    }

    public IUserConfigManager getConfigDeploymentManager(ConfigDescription configDescription) {
        if (configDescription == null) {
            return null;
        }
        // Order matters. A description that is both global and assignable goes to the global
        // manager. One that is assignable and multi-instance global goes to the assigned manager,
        // because assignability is tested before the multi-instance flag.
        if (configDescription.isGlobal()) {
            return ConfigDeploymentManagerConstants.GLOBAL_CONFIG.getConfigDeploymentManager();
        } else if (configDescription.getAssignability() != ConfigDescription.USER_ASSINABILITY.UN_ASSIGNABLE) {
            return ConfigDeploymentManagerConstants.ASSIGNED_CONFIG.getConfigDeploymentManager();
        } else if (configDescription.isMultiInstanceGlobal()) {
            return ConfigDeploymentManagerConstants.MULTI_INSTANCE_GLOBAL_CONFIG.getConfigDeploymentManager();
        }
        
        Log.warning(ConfigDeploymentManagerFactory.class.getName(), "getConfigDeploymentManager",
                "ConfigDescription :" + configDescription.getKey() + " is not user specific ConfigDescription");
        return null;
    }

    public IUserConfigManager getConfigDeploymentManager(ConfigNameType nameType) {
        // The name-type pair is reduced to a description key by ConfigDeploymentUtil.getKey and
        // then looked up in the map.
        return getConfigDeploymentManager(ConfigDeploymentUtil.getKey(nameType));
    }

}
