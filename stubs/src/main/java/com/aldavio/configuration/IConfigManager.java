/* Stand-in for the trading platform's com.aldavio.configuration.IConfigManager: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import com.aldavio.configuration.event.ConfigListenerAdapter;

import java.util.Map;
import java.util.Set;

/**
 * The config store: config trees keyed by description key and instance id, user assignments,
 * the users, groups and roles of the server, and the registered config descriptions.
 * Every method may be called over RMI from a client except addConfigListener, which stays in
 * the calling process.
 */
public interface IConfigManager {

    /**
     * The stored config, or null when absent.
     */
    Config loadConfig(ConfigPath path) throws Exception;

    /**
     * All instances stored under the key (global ones and user/group overrides); never null.
     */
    Set<Config> loadConfigs(String key) throws Exception;

    /**
     * The instance under the key that is not a user or group override, or null.
     */
    Config loadGlobalConfig(String key) throws Exception;

    /**
     * The global config with the overrides of the user's groups and of the user merged over it.
     */
    Config loadEffectiveConfig(String userId, String key) throws Exception;

    /**
     * The instance with the overrides of the user's groups and of the user merged over it.
     */
    Config loadEffectiveConfig(String userId, String key, String instanceName) throws Exception;

    void saveConfig(Config config) throws Exception;

    void saveConfig(Set<Config> configs) throws Exception;

    void deleteConfig(ConfigPath path) throws Exception;

    void deleteConfig(Set<ConfigPath> paths) throws Exception;

    /**
     * Moves a stored config to a new instance name (the config editor's rename).
     */
    void renameConfig(ConfigPath oldPath, String newInstanceName) throws Exception;

    void assignConfig(ConfigPath path, String user) throws Exception;

    void unassignConfig(ConfigPath path, String user) throws Exception;

    Set<String> getAssignedUsers(ConfigPath path) throws Exception;

    Set<ConfigPath> getAssignedConfigPaths(String user, String key) throws Exception;

    /**
     * Descriptor name -> (description key -> description) of every registered descriptor.
     */
    Map<String, Map<String, ConfigDescription>> getAllAvailableConfigDescriptions() throws Exception;

    Set<String> getAllGroups() throws Exception;

    /**
     * The members of the group (a HashSet).
     */
    Set<String> getUsers(String group) throws Exception;

    /**
     * One Config per user: key "/Users", id = user name, child "Roles" = list of the user's roles.
     */
    Set<Config> getUsers() throws Exception;

    Set<String> getAllUsers() throws Exception;

    /**
     * Calls the listener for saves, deletes and renames under the given description key made
     * through this process.
     */
    void addConfigListener(String path, ConfigListenerAdapter listener) throws Exception;
}
