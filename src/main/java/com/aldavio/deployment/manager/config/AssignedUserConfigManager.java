/*
 * Implements the user config operations for configs that are assigned to users rather than copied
 * per user. Reads go through configManager.loadConfig and getAssignedConfigPaths, and writes go
 * through assignConfig and unassignConfig, so a user's config is the stored config linked by an
 * assignment. The list, exists, create and delete methods wrap config manager failures in
 * IOException. duplicateConfig instead collects the users that fail into the returned ResultObject
 * and carries on with the rest.
 */
package com.aldavio.deployment.manager.config;

import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.deployment.data.ConfigNameType;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.ConfigDeploymentUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssignedUserConfigManager extends AbstractUserConfigManager {

    @Override
    public Config getUserEffectiveConfig(String userID, String key, String instanceName) throws Exception {
        // Wraps the two strings in a ConfigNameType so both overloads share one lookup.
        return getUserEffectiveConfig(userID, new ConfigNameType(key, instanceName));
    }

    @Override
    public Config getUserEffectiveConfig(String userID, ConfigNameType nameType) throws Exception {
        // Only the attribute map, key and id of the loaded config are carried into the returned
        // Config; a null load result is reported as an error before the copy below.
        Config userConfig = configManager.loadConfig(new ConfigPath(nameType.getType(), nameType.getname()));
        if (userConfig == null) {
            throw new Exception("config '" + nameType + "' is not present in the database.");
        }
        Config assignmentConfig = new Config();
        assignmentConfig.setAttributeMap(userConfig.getAttributeMap());
        assignmentConfig.setKey(userConfig.getKey());
        assignmentConfig.setId(userConfig.getId());
        return assignmentConfig;
    }

    @Override
    public List<ConfigNameType> getConfigNameTypeList(String userID, ConfigDescription cd) throws IOException {
        List<ConfigNameType> nameTypeList = new ArrayList<>();
        Set<ConfigPath> assignedConfigPaths;
        try {
            // Assigned paths are looked up by the description key, and each path yields one entry
            // pairing that key with the path's instance name.
            assignedConfigPaths = configManager.getAssignedConfigPaths(userID, cd.getKey());
        }
        catch (Exception e) {
            throw new IOException(e);
        }
        // A null result is treated as no assignments, so the method returns an empty list rather
        // than failing.
        if (assignedConfigPaths == null) {
            assignedConfigPaths = new HashSet<>();
        }
        for (ConfigPath configPath : assignedConfigPaths) {
            nameTypeList.add(new ConfigNameType(cd.getKey(), configPath.getInstanceName()));
        }
        return nameTypeList;
    }

    @Override
    public boolean exists(String userID, ConfigNameType nameType) throws IOException {
        Set<ConfigPath> assignedConfigPaths;
        try {
            assignedConfigPaths = configManager.getAssignedConfigPaths(userID, nameType.getType());
        } catch (Exception e) {
            throw new IOException(e);
        }
        // A null set means the user has no assignments of this type.
        if (assignedConfigPaths == null) {
            return false;
        }
        for (ConfigPath configPath : assignedConfigPaths) {
            // Only the instance name is compared, because the lookup above already restricted the
            // paths to nameType's type.
            if (configPath.getInstanceName().equals(nameType.getname())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean userInstanceExists(String userID, ConfigNameType nameType) throws IOException {
        // For assigned configs the user's own instance is the assignment itself, so this reuses
        // exists.
        return exists(userID, nameType);
    }

    @Override
    public boolean createConfig(String userID, ConfigPath configPath, Config config) throws IOException {
        try {
            // The config must already be stored. It is only linked to the user, and the config
            // argument passed in is not saved.
            Config configInDatabase =
                    configManager.loadConfig(configPath);
            if (configInDatabase == null) {
                throw new Exception("could not import config '" + configPath
                        + "' since it is not present in the database.");
            }
            configManager.assignConfig(configPath, userID);
            return true;

        } catch (Exception e) {
            // Any failure, including the missing-config case raised above, is logged and rethrown
            // as IOException, so the method either returns true or throws.
            Log.error(getClass().getName(), "createAssignableConfig", "Could not assign config : " + configPath
                    + " to user: " + userID + " " + e.getMessage());
            throw new IOException(e);
        }
    }

    @Override
    public ResultObject duplicateConfig(String srcUser, List<String> destUsers, ConfigNameType nameType)
            throws IOException {
        ResultObject masterResultObject = new ResultObject();
        String usersWithExceptions = "";
        // srcUser is not consulted: each destination user is assigned the same path named by
        // nameType.
        ConfigPath configPath = new ConfigPath(nameType.getType(), nameType.getname());
        for (String user : destUsers) {
            try {
                configManager.assignConfig(configPath, user);
            }
            catch (Exception e) {
                Log.error(getClass().getName(), "duplicateConfig", "Error duplicating config :" + nameType
                    + " to user: " + user, e);
                // Failed users are joined into one string, e.g. failures for "a" and "b" give "a,
                // b, ". They are reported once in the result, and successful assignments stay in
                // place.
                usersWithExceptions += user + ", ";
            }
        }
        if (!usersWithExceptions.isEmpty()) {
            masterResultObject.addException(new WorkspaceObject(nameType.toString()), new IOException(
                "Error duplicating config :" + nameType + " to users: " + usersWithExceptions));
        }
        return masterResultObject;
    }

    @Override
    public boolean delete(String userID, ConfigNameType nameType) throws IOException {
        // Unlike the other methods here, the path key comes from ConfigDeploymentUtil.getKey
        // rather than from nameType's type.
        String key = ConfigDeploymentUtil.getKey(nameType);
        ConfigPath configPath = new ConfigPath(key, nameType.getname());
        try {
            // Unassigning either returns true or is logged and rethrown as IOException; false is
            // never returned.
            configManager.unassignConfig(configPath, userID);
            return true;
        } catch (Exception e) {
            Log.error(AssignedUserConfigManager.class.getName(), "delete", "error deleting config : " + key
                    + " for user: " + userID, e);
            throw new IOException(e);
        }
    }
}
