/*
 * Manages per-user overrides of multi-instance global configs on top of the inherited
 * configManager. A global instance is any config under a description key that is not a user/group
 * config. A user's override of it is stored under the same key, with an id that getUserConfigID
 * builds from the instance name and the user's /Users/ path. createConfig compares the submitted
 * config with the global one to decide whether to delete or save that override, and
 * duplicateConfig copies or clears overrides across users. Storage failures reach callers as
 * IOException.
 */
package com.aldavio.deployment.manager.config;

import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.global.GlobalPropertiesManager;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.deployment.data.ConfigNameType;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.ConfigDeploymentUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MultiInstanceGlobalUserConfigManager extends
        AbstractUserConfigManager {

    @Override
    public Config getUserEffectiveConfig(String userID, String key,
            String instanceName) throws Exception {
        // Delegates straight to configManager with userID, key and instanceName unchanged, so
        // which config is effective is decided there.
        return configManager.loadEffectiveConfig(userID, key, instanceName);
    }

    @Override
    public Config getUserEffectiveConfig(String userID, ConfigNameType nameType)
            throws Exception {
        // The name type's type is used as the config key and its name as the instance name,
        // matching the three-argument overload.
        return configManager.loadEffectiveConfig(userID, nameType.getType(),
                nameType.getname());
    }

    /**
     * The below method always returns all the global configs, i.e. every
     * config of the given description which is not a user/group config.
     */
    @Override
    public List<ConfigNameType> getConfigNameTypeList(String userID,
            ConfigDescription cd) throws IOException {
        List<ConfigNameType> nameTypeList = new ArrayList<ConfigNameType>();
        Set<Config> currentDBConfigs = null;
        try {
            // userID is not used, so the list is the same for every user; any load failure is
            // wrapped in IOException so callers see one exception type.
            currentDBConfigs = configManager.loadConfigs(cd.getKey());
        } catch (Exception e) {
            throw new IOException(e);
        }

        for (Config globalMultiInstanceConfig : currentDBConfigs) {
            /*
             * if this is not a user/group config
             */
            if (!globalMultiInstanceConfig.isUserOrGroupConfig()) {
                // Each entry pairs the description key with the instance id; for example, three
                // loaded configs of which one is a user/group config give a list of two.
                nameTypeList.add(new ConfigNameType(cd.getKey(),
                        globalMultiInstanceConfig.getId()));
            }
        }

        return nameTypeList;
    }

    @Override
    public boolean exists(String userID, ConfigNameType nameType) throws IOException {
        Set<Config> currentDBConfigs = null;
        try {
            // userID is ignored here; the check is only whether a global instance with this name
            // exists under the type used as key.
            currentDBConfigs = configManager.loadConfigs(nameType.getType());
        } catch (Exception e) {
            throw new IOException(e);
        }

        for (Config globalMultiInstanceConfig : currentDBConfigs) {
            /*
             * if this is not a user/group config and the id is equal to name
             */
            if (!globalMultiInstanceConfig.isUserOrGroupConfig()
                    && globalMultiInstanceConfig.getId().equals(
                            nameType.getname())) {
                // Returns on the first match; an empty set from loadConfigs yields false.
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean createConfig(String userID, ConfigPath configPath,
            Config config) throws IOException {
        Config globalConfigInDatabase = null;
        Config userConfigInDatabase = null;
        try {
            // Configs are loaded by the submitted config's key, but the global instance is matched
            // by configPath's instance name and the override by the id derived from userID and the
            // submitted config's id.
            Set<Config> currentDBConfigs = configManager.loadConfigs(config
                    .getKey());
            String userConfigID = getUserConfigID(userID, config.getId());
            /*
             * Check if both the user config and the global config exists in the
             * database.
             */
            for (Config globalMultiInstanceConfig : currentDBConfigs) {
                // Because of the else-if, a config whose id matches the instance name is taken as
                // the global one even if it would also match the user id.
                if (globalMultiInstanceConfig.getId().equals(
                        configPath.getInstanceName())) {
                    globalConfigInDatabase = globalMultiInstanceConfig;
                } else if (globalMultiInstanceConfig.getId().equals(
                        userConfigID)) {
                    userConfigInDatabase = globalMultiInstanceConfig;
                }

            }

            /*
             * If the global config doesn't exist in database then throw an
             * exception
             */
            if (globalConfigInDatabase == null) {
                // Thrown inside the try, so it is logged below and reaches the caller as an
                // IOException.
                throw new Exception("could not import config '" + configPath
                        + "' since it is not present in the database.");
            }
            /*
             * Check if the ui config and the global config in database are the
             * same.
             */
            if (ConfigHelper.isEqual(config, globalConfigInDatabase)) {
                /*
                 * If they are the same then delete the user config. ..
                 */
                if (userConfigInDatabase != null) {
                    // A submitted config equal to the global one means the user has no changes, so
                    // any existing override is removed and the user falls back to the global
                    // instance; with no override nothing is done.
                    configManager.deleteConfig(new ConfigPath(
                            userConfigInDatabase.getKey(),
                            userConfigInDatabase.getId()));
                }
            } else {
                /*
                 * If the users UI config is not same then filter process it and
                 * save the the config
                 */
                config = ConfigDeploymentUtil.getFilterdConfig(
                        globalConfigInDatabase, config);
                /*
                 * This sets the id to that of the user.
                 */
                config.setId(userConfigID);
                // The saved config is the filtered result against the global config, given the
                // user's id, so it is stored as the user's override instead of replacing the
                // global instance.
                configManager.saveConfig(config);
            }
            // True is returned on both the delete and the save path; failures never return false
            // but throw.
            return true;
        } catch (Exception e) {
            Log.error(MultiInstanceGlobalUserConfigManager.class.getName(),
                    "createMultiInstanceGlobalConfig",
                    "Could not create multi instance global config : "
                            + configPath + " to user: " + userID, e);
            throw new IOException(e);
        }
    }

    @Override
    public ResultObject duplicateConfig(String srcUser,
            List<String> destUsers, ConfigNameType nameType) throws IOException {
        // The source override is looked up at the id derived from srcUser and the instance name,
        // under the key from ConfigDeploymentUtil.
        String key = ConfigDeploymentUtil.getKey(nameType);
        ConfigPath srcUserConfigPath = new ConfigPath(key,
                getUserConfigID(srcUser, nameType.getname()));
        ResultObject masterResultObject = new ResultObject();
        // Names of users whose copy failed are appended as "user, ", so failing users a and b give
        // "a, b, " in the final message.
        String usersWithExceptions = "";
        Config srcUserConfig = null;
        try {
            srcUserConfig = configManager.loadConfig(srcUserConfigPath);
        } catch (Exception e) {
            throw new IOException(e);
        }
        /* If src user config not exists then delete the dest user configs */
        if (srcUserConfig == null) {
            // Built with srcUser's id only as a starting value; the instance name is replaced for
            // each destination user before any load or delete.
            ConfigPath destUserConfigPath = new ConfigPath(key,
                    getUserConfigID(srcUser, nameType.getname()));
            // With no source override, each destination's override is deleted if present, so those
            // users also end up on the global instance.
            for (String user : destUsers) {
                try {
                    destUserConfigPath.setInstanceName(getUserConfigID(user,
                            nameType.getname()));
                    if (configManager.loadConfig(destUserConfigPath) != null) {
                        configManager.deleteConfig(destUserConfigPath);
                    }
                } catch (Exception e) {
                    Log.error(
                            MultiInstanceGlobalUserConfigManager.class
                                    .getName(),
                            "duplicateConfig",
                            "Error duplicating config :" + key
                                    + " to user: " + user, e);
                    usersWithExceptions += user + ", ";
                }
            }
        } else {
            // The same Config object is given each destination user's id in turn and saved; a
            // failure for one user is recorded and the loop goes on.
            for (String user : destUsers) {
                srcUserConfig.setId(getUserConfigID(user, nameType.getname()));
                try {
                    configManager.saveConfig(srcUserConfig);
                } catch (Exception e) {
                    Log.error(getClass().getName(), "duplicateConfig",
                            "Error duplicating config :" + key + " to user: "
                                    + user, e);
                    usersWithExceptions += user + ", ";
                }
            }
        }
        // Per-user failures are reported as a single IOException attached to the name type instead
        // of being thrown; a result with no exception means every user succeeded.
        if (!usersWithExceptions.isEmpty()) {
            masterResultObject.addException(new WorkspaceObject(nameType
                    .toString()), new IOException(
                    "Error duplicating config :" + key + " to users: "
                            + usersWithExceptions));
        }
        return masterResultObject;
    }

    /**
     * Following method derives what would be the user config id given a user
     * and given a particular global multi-instance config.
     */
    private String getUserConfigID(String userID, String instanceName) {
        // Every override lookup in this class goes through this id, so createConfig,
        // duplicateConfig, delete and userInstanceExists address the same record for a given user
        // and instance.
        return GlobalPropertiesManager.getMultiInstanceGlobalConfigId(
                instanceName,
                "/Users/" + userID);
    }

    @Override
    public boolean delete(String userID, ConfigNameType nameType)
            throws IOException {
        String key = ConfigDeploymentUtil.getKey(nameType);
        ConfigPath configPath = new ConfigPath(key,
                getUserConfigID(userID, nameType.getname()));
        try {
            // Deletes only when an override exists and returns true either way, so deleting a
            // missing override is not an error.
            if (userInstanceExists(userID, nameType)) {
                configManager.deleteConfig(configPath);
            }
            return true;
        } catch (Exception e) {
            Log.error(MultiInstanceGlobalUserConfigManager.class.getName(),
                    "delete", "error deleting config : " + key + " for user: "
                            + userID, e);
            throw new IOException(e);
        }
    }

    /**
     * This method checks if there exists a user config for the multi-instance
     * config. If the config exists then it returns true. Otherwise returns
     * false.
     */
    @Override
    public boolean userInstanceExists(String userID, ConfigNameType nameType)
            throws IOException {
        /*
         * Construct the user config path from the user name and the multi
         * instance config name
         */
        ConfigPath userConfigPath = new ConfigPath(ConfigDeploymentUtil
                .getKey(nameType), getUserConfigID(userID, nameType.getname()));
        try {
            userConfigPath.setInstanceName(getUserConfigID(userID,
                    nameType.getname()));
            // A null load means the user has no override; load failures are logged at notice level
            // and rethrown as IOException.
            if (configManager.loadConfig(userConfigPath) != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.notice(MultiInstanceGlobalUserConfigManager.class.getName(),
                    "userInstanceExists", "Error loading config: " + nameType,
                    e);
            throw new IOException(e);
        }
    }
}
