/*
 * Handles configs that exist once globally, with optional per-user overrides stored under the id
 * "/Users/" plus the user ID. Reading returns the config manager's effective config for the user,
 * with values carrying a $$...$$ marker taken from the global config. Writing stores only the
 * attributes that differ from the global config, or deletes the user override when nothing
 * differs. Duplicating copies the source user's override to each destination user, or removes
 * their overrides when the source has none. exists treats the config as always present, while
 * userInstanceExists checks for the user override.
 */
package com.aldavio.deployment.manager.config;

import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.util.ConfigHelper;
import com.aldavio.deployment.data.ConfigNameType;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.ConfigDeploymentUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GlobalUserConfigManager extends AbstractUserConfigManager {

    @Override
    public Config getUserEffectiveConfig(String userID, String key, String instanceName) throws Exception {
        // A given instance name that differs from the key is appended with no separator, e.g. key
        // "a" and instance "b" give "ab". A null instance or one equal to the key leaves the key
        // unchanged.
        if (instanceName != null && !key.equals(instanceName)) {
            key += instanceName;
        }
        Config userConfig = configManager.loadEffectiveConfig(userID, key);

        // The global config is loaded separately so its marker values can overwrite the user's
        // copy.
        Config globalConfig = configManager.loadGlobalConfig(key);
        if (globalConfig != null) {
            for (Config childConfig : globalConfig.getChildren()) {
                Object value = childConfig.getValue();
                // A value matches when "$$" appears twice with anything around and between, e.g.
                // "x$$y$$z". Such values are copied from the global child into the user's child
                // with the same key, so the user side never keeps its own value for them.
                if (value != null && value.toString().matches(".*\\$\\$.*\\$\\$.*")) {
                    Config childUserConfig = userConfig.getChild(childConfig.getKey());
                    // Children missing from the user config are skipped, not added.
                    if (childUserConfig != null) {
                        childUserConfig.setValue(value);
                    }
                }
            }
        }
        return userConfig;
    }

    @Override
    public Config getUserEffectiveConfig(String userID, ConfigNameType nameType) throws Exception {
        // Passes the type as the key and the name as the instance name to the string overload.
        return getUserEffectiveConfig(userID, nameType.getType(), nameType.getname());
    }

    @Override
    public List<ConfigNameType> getConfigNameTypeList(String userID, ConfigDescription cd) throws IOException {
        // The key must contain a slash, because with none lastIndexOf gives -1 and substring(-1)
        // throws. It splits at the last slash: "/a/b" gives type "/a" and name "/b", since the
        // name keeps its slash, and "/a" gives "/a" for both.
        String key = cd.getKey();
        int lastIndexOfSlash = key.lastIndexOf("/");

        String name = key.substring(lastIndexOfSlash);
        String type = name;

        if (lastIndexOfSlash != 0) {
            type = key.substring(0, lastIndexOfSlash);
        }

        List<ConfigNameType> configNameTypeList = new ArrayList<>();
        configNameTypeList.add(new ConfigNameType(type, name));
        return configNameTypeList;
    }

    @Override
    public boolean exists(String userID, ConfigNameType nameType) throws IOException {
        // Always true: a global config counts as present for every user and name.
        return true;
    }

    @Override
    public boolean userInstanceExists(String userID, ConfigNameType nameType) throws IOException {
        // The user override is addressed by the description key plus the user's id, which is set
        // in the constructor and again as the instance name.
        ConfigPath userConfigPath = new ConfigPath(ConfigDeploymentUtil.getKey(nameType), getUserConfigID(userID));
        try {
            userConfigPath.setInstanceName(getUserConfigID(userID));
            if (configManager.loadConfig(userConfigPath) != null) {
                return true;
            }
        } catch (Exception e) {
            Log.notice(GlobalUserConfigManager.class.getName(), "exists", "Error loading config: " + nameType, e);
            throw new IOException(e);
        }
        return false;
    }


    @Override
    public boolean createConfig(String userID, ConfigPath configPath, Config config) throws IOException {
        Config globalConfigInDatabase = null;
        Config userConfigInDatabase = null;
        try {
            // Scans every stored config for the key. The one that is not a user or group config is
            // the global base, and the one whose id is this user's id is the override. If several
            // non-user configs exist, the last one seen wins.
            Set<Config> currentDBConfigs = configManager.loadConfigs(config.getKey());
            String userConfigID = getUserConfigID(userID);
            for (Config globalConfig : currentDBConfigs) {
                if (!globalConfig.isUserOrGroupConfig()) {
                    globalConfigInDatabase = globalConfig;
                } else if (globalConfig.getId().equals(userConfigID)) {
                    userConfigInDatabase = globalConfig;
                }
            }
            if (globalConfigInDatabase == null) {
                throw new Exception("could not import config '" + config.getKey()
                        + "' since it is not present in the database.");
            }
            if (ConfigHelper.isEqual(config, globalConfigInDatabase)) {
                // if the config being imported is the same as global config
                // in the database, delete the user config
                // (if any) in the db.
                if (userConfigInDatabase != null) {
                    configManager.deleteConfig(new ConfigPath(userConfigInDatabase.getKey(), userConfigInDatabase
                            .getId()));
                }
            } else {
                // only save attributes which differ from the global config
                config = ConfigDeploymentUtil.getFilterdConfig(globalConfigInDatabase, config);
                // The filtered config takes the user's id, so the save writes the override and not
                // the global config.
                config.setId(userConfigID);
                configManager.saveConfig(config);
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a missing global config, is logged and rethrown as
            // IOException; otherwise the method returns true.
            Log.error(GlobalUserConfigManager.class.getName(), "createMultiInstanceGlobalConfig",
                    "Could not create multi instance global config : " + configPath + " to user: " + userID, e);
            throw new IOException(e);
        }
    }

    @Override
    public ResultObject duplicateConfig(String srcUser, List<String> destUsers, ConfigNameType nameType)
            throws IOException {
        String key = ConfigDeploymentUtil.getKey(nameType);
        // Loading the source override path shows whether srcUser has an override to copy.
        ConfigPath srcUserConfigPath = new ConfigPath(key, getUserConfigID(srcUser));

        ResultObject masterResultObject = new ResultObject();
        String usersWithExceptions = "";

        Config srcUserConfig = null;
        try {
            srcUserConfig = configManager.loadConfig(srcUserConfigPath);
        } catch (Exception e) {
            throw new IOException(e);
        }

        if (srcUserConfig == null) {
            // Source config does not exist, hence reset for destination config
            // i.e, delete user configs if present.
            ConfigPath destUserConfigPath = new ConfigPath(key, getUserConfigID(srcUser));

            for (String user : destUsers) {
                try {
                    // One path object is reused, and only its instance name is switched per
                    // destination user before the load and the delete.
                    destUserConfigPath.setInstanceName(getUserConfigID(user));
                    // Users without an override are skipped, so no delete is attempted for them.
                    if (configManager.loadConfig(destUserConfigPath) == null) {
                        continue;
                    }
                    configManager.deleteConfig(destUserConfigPath);
                } catch (Exception e) {
                    Log.error(GlobalUserConfigManager.class.getName(), "duplicateConfig", "Error duplicating config :"
                            + key + " to user: " + user, e);
                    usersWithExceptions += user + ", ";
                }
            }

        } else {
            // source has user config, hence create the destination user config
            // by cloning the source user config
            for (String user : destUsers) {
                // The same source object is given each destination id in turn and saved, so each
                // save writes an override under that user's id. After the loop the object carries
                // the last user's id.
                srcUserConfig.setId(getUserConfigID(user));
                try {
                    configManager.saveConfig(srcUserConfig);
                } catch (Exception e) {
                    Log.error(GlobalUserConfigManager.class.getName(), "duplicateConfig", "Error duplicating config :"
                            + key + " to user: " + user, e);
                    usersWithExceptions += user + ", ";
                }
            }
        }
        // Failed users are reported once, joined as in "a, b, ", and the saves or deletes that
        // succeeded are kept.
        if (!usersWithExceptions.isEmpty()) {
            masterResultObject.addException(new WorkspaceObject(nameType.toString()), new IOException(
                    "Error duplicating config :" + key + " to users: " + usersWithExceptions));
        }
        return masterResultObject;
    }

    private String getUserConfigID(String userID) {
        // e.g. user "u1" gives "/Users/u1", the id used for every override path in this class.
        return "/Users/" + userID;
    }

    @Override
    public boolean delete(String userID, ConfigNameType nameType) throws IOException {
        String key = ConfigDeploymentUtil.getKey(nameType);
        ConfigPath configPath = new ConfigPath(key, getUserConfigID(userID));
        try {
            // The delete is skipped when no override exists, and the result is true either way. An
            // error from the existence check is wrapped in IOException a second time here.
            if (userInstanceExists(userID, nameType))
                configManager.deleteConfig(configPath);
            return true;
        } catch (Exception e) {
            Log.error(GlobalUserConfigManager.class.getName(), "delete", "error deleting config : " + key + " for user: "
                    + userID, e);
            throw new IOException(e);
        }
    }

}
