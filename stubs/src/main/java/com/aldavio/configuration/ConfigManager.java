/* Stand-in for the trading platform's config store (com.aldavio.configuration): only what the Deployment Manager calls. */
package com.aldavio.configuration;

import com.aldavio.configuration.event.ConfigListenerAdapter;
import com.aldavio.configuration.event.DeleteConfigEvent;
import com.aldavio.configuration.event.RenameConfigEvent;
import com.aldavio.configuration.event.SaveConfigEvent;
import com.aldavio.io.RemoteObjectSource;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IConfigManager of this process. On the server it works on the ConfigStore under the current
 * root dir and holds the registered descriptions; on a client or faceless process it forwards
 * every call to the server's instance found in the remote registry. Listeners stay in this
 * process and are told about the saves, deletes and renames made through it.
 */
class ConfigManager implements IConfigManager {
    private static final String CLASS_NAME = ConfigManager.class.getName();

    private final Map<String, List<ConfigListenerAdapter>> listeners =
        new HashMap<String, List<ConfigListenerAdapter>>();
    private final Map<String, Map<String, ConfigDescription>> descriptions =
        new LinkedHashMap<String, Map<String, ConfigDescription>>();
    private ConfigStore store;
    private IConfigManager remote;
    private String remoteAddress;
    private volatile String servedAt;

    /**
     * The local store of the current settings' root dir (reopened when the settings change).
     */
    synchronized ConfigStore store() {
        String rootDir = new File(PropertyFile.getInstance().getRootDir()).getAbsolutePath();
        if (store == null || !store.getDir().getParentFile().getAbsolutePath().equals(rootDir)) {
            store = new ConfigStore(rootDir);
        }
        return store;
    }

    /**
     * The server's instance at the current settings' RMI address (looked up again when the
     * address changes). In a single JVM the lookup may hand back this very object.
     */
    private synchronized IConfigManager remote() {
        String address = address();
        if (remote == null || !address.equals(remoteAddress)) {
            IConfigManager found = (IConfigManager) RemoteObjectSource.getRemoteObject(
                IConfigManager.class.getName(), IConfigManager.class);
            if (found == null) {
                throw new IllegalStateException("The server's config store is not reachable at " + address);
            }
            if (found == this) {
                return this;
            }
            remote = found;
            remoteAddress = address;
        }
        return remote;
    }

    /**
     * True on the server, and in a process that itself serves the store at the current RMI
     * address (or whose lookup falls back to this object).
     */
    private boolean local() {
        return PropertyFile.getInstance().isServer() || address().equals(servedAt) || remote() == this;
    }

    private static String address() {
        PropertyFile settings = PropertyFile.getInstance();
        return settings.getBasketServerHosts()[0] + ":" + settings.getBasketServerPorts()[0];
    }

    /**
     * Called when this object is published in the registry of a server at the current address.
     */
    synchronized void published() {
        servedAt = address();
    }

    synchronized void register(ConfigDescriptor descriptor) {
        Map<String, ConfigDescription> byKey = new LinkedHashMap<String, ConfigDescription>();
        for (ConfigDescription description : descriptor.getConfigDescriptions()) {
            byKey.put(description.getKey(), description);
        }
        descriptions.put(descriptor.getClass().getName(), byKey);
        Log.info(CLASS_NAME, "register", "Registered config descriptions " + byKey.keySet());
    }

    public Config loadConfig(ConfigPath path) throws Exception {
        return local() ? store().loadConfig(path) : remote().loadConfig(path);
    }

    public Set<Config> loadConfigs(String key) throws Exception {
        return local() ? store().loadConfigs(key) : remote().loadConfigs(key);
    }

    public Config loadGlobalConfig(String key) throws Exception {
        return local() ? store().loadGlobalConfig(key) : remote().loadGlobalConfig(key);
    }

    public Config loadEffectiveConfig(String userId, String key) throws Exception {
        return local() ? store().loadEffectiveConfig(userId, key, null) : remote().loadEffectiveConfig(userId, key);
    }

    public Config loadEffectiveConfig(String userId, String key, String instanceName) throws Exception {
        return local() ? store().loadEffectiveConfig(userId, key, instanceName)
            : remote().loadEffectiveConfig(userId, key, instanceName);
    }

    public void saveConfig(Config config) throws Exception {
        saveConfig(new LinkedHashSet<Config>(Collections.singleton(config)));
    }

    public void saveConfig(Set<Config> configs) throws Exception {
        if (local()) {
            store().saveConfigs(configs);
        } else {
            remote().saveConfig(configs);
        }
        Map<String, List<Config>> byKey = new LinkedHashMap<String, List<Config>>();
        for (Config config : configs) {
            group(byKey, config.getKey()).add(ConfigStore.copy(config));
        }
        for (Map.Entry<String, List<Config>> entry : byKey.entrySet()) {
            SaveConfigEvent event = new SaveConfigEvent(entry.getKey(), entry.getValue());
            for (ConfigListenerAdapter listener : listenersOf(entry.getKey())) {
                try {
                    listener.configSaved(event);
                } catch (RuntimeException e) {
                    Log.error(CLASS_NAME, "saveConfig", "Listener failed on " + event, e);
                }
            }
        }
    }

    public void deleteConfig(ConfigPath path) throws Exception {
        Set<ConfigPath> paths = new LinkedHashSet<ConfigPath>();
        paths.add(path);
        deleteConfig(paths);
    }

    public void deleteConfig(Set<ConfigPath> paths) throws Exception {
        Collection<ConfigPath> deleted;
        if (local()) {
            deleted = store().deleteConfigs(paths);
        } else {
            remote().deleteConfig(paths);
            deleted = paths;
        }
        Map<String, List<ConfigPath>> byKey = new LinkedHashMap<String, List<ConfigPath>>();
        for (ConfigPath path : deleted) {
            group(byKey, path.getKey()).add(new ConfigPath(path.getKey(), path.getInstanceName()));
        }
        for (Map.Entry<String, List<ConfigPath>> entry : byKey.entrySet()) {
            DeleteConfigEvent event = new DeleteConfigEvent(entry.getKey(), entry.getValue());
            for (ConfigListenerAdapter listener : listenersOf(entry.getKey())) {
                try {
                    listener.configDeleted(event);
                } catch (RuntimeException e) {
                    Log.error(CLASS_NAME, "deleteConfig", "Listener failed on " + event, e);
                }
            }
        }
    }

    public void renameConfig(ConfigPath oldPath, String newInstanceName) throws Exception {
        if (local()) {
            if (!store().renameConfig(oldPath, newInstanceName)) {
                throw new IllegalArgumentException("No config at " + oldPath);
            }
        } else {
            remote().renameConfig(oldPath, newInstanceName);
        }
        RenameConfigEvent event = new RenameConfigEvent(oldPath.getKey(),
            new ConfigPath(oldPath.getKey(), oldPath.getInstanceName()), new ConfigPath(oldPath.getKey(),
                newInstanceName));
        for (ConfigListenerAdapter listener : listenersOf(oldPath.getKey())) {
            try {
                listener.configRenamed(event);
            } catch (RuntimeException e) {
                Log.error(CLASS_NAME, "renameConfig", "Listener failed on " + event, e);
            }
        }
    }

    public void assignConfig(ConfigPath path, String user) throws Exception {
        if (local()) {
            store().assignConfig(path, user);
        } else {
            remote().assignConfig(path, user);
        }
    }

    public void unassignConfig(ConfigPath path, String user) throws Exception {
        if (local()) {
            store().unassignConfig(path, user);
        } else {
            remote().unassignConfig(path, user);
        }
    }

    public Set<String> getAssignedUsers(ConfigPath path) throws Exception {
        return local() ? store().getAssignedUsers(path) : remote().getAssignedUsers(path);
    }

    public Set<ConfigPath> getAssignedConfigPaths(String user, String key) throws Exception {
        return local() ? store().getAssignedConfigPaths(user, key) : remote().getAssignedConfigPaths(user, key);
    }

    public Map<String, Map<String, ConfigDescription>> getAllAvailableConfigDescriptions() throws Exception {
        if (!local()) {
            return remote().getAllAvailableConfigDescriptions();
        }
        synchronized (this) {
            Map<String, Map<String, ConfigDescription>> copy = new LinkedHashMap<String, Map<String, ConfigDescription>>();
            for (Map.Entry<String, Map<String, ConfigDescription>> entry : descriptions.entrySet()) {
                copy.put(entry.getKey(), new LinkedHashMap<String, ConfigDescription>(entry.getValue()));
            }
            return copy;
        }
    }

    public Set<String> getAllGroups() throws Exception {
        return local() ? ConfigStore.allGroups() : remote().getAllGroups();
    }

    public Set<String> getUsers(String group) throws Exception {
        return local() ? ConfigStore.usersOf(group) : remote().getUsers(group);
    }

    public Set<Config> getUsers() throws Exception {
        return local() ? ConfigStore.userConfigs() : remote().getUsers();
    }

    public Set<String> getAllUsers() throws Exception {
        return local() ? ConfigStore.allUsers() : remote().getAllUsers();
    }

    public void addConfigListener(String path, ConfigListenerAdapter listener) {
        synchronized (listeners) {
            group(listeners, path).add(listener);
        }
    }

    private List<ConfigListenerAdapter> listenersOf(String path) {
        synchronized (listeners) {
            List<ConfigListenerAdapter> list = listeners.get(path);
            return list == null ? new ArrayList<ConfigListenerAdapter>() : new ArrayList<ConfigListenerAdapter>(list);
        }
    }

    private static <T> List<T> group(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<T>();
            map.put(key, list);
        }
        return list;
    }
}
