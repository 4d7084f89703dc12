/* Stand-in for the trading platform's config store (com.aldavio.configuration): only what the Deployment Manager calls. */
package com.aldavio.configuration;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's config store, kept under &lt;root dir&gt;/configstore: one XMLEncoder file per
 * description key (the list of its instances) and assignments.xml (key -> id -> users). All
 * configs handed in or out are copies, so callers never share the stored trees.
 */
class ConfigStore {
    private static final String CLASS_NAME = ConfigStore.class.getName();
    private static final String EFFECTIVE_CONFIG = "EFFECTIVE_CONFIG";

    private final File dir;
    private final File keysDir;
    private final File assignmentsFile;
    /** key -> id -> config */
    private final Map<String, Map<String, Config>> configs = new LinkedHashMap<String, Map<String, Config>>();
    /** key -> id -> users */
    private HashMap<String, HashMap<String, HashSet<String>>> assignments =
        new HashMap<String, HashMap<String, HashSet<String>>>();

    ConfigStore(String rootDir) {
        this.dir = new File(rootDir, "configstore");
        this.keysDir = new File(dir, "configs");
        this.assignmentsFile = new File(dir, "assignments.xml");
        load();
    }

    File getDir() {
        return dir;
    }

    synchronized Config loadConfig(ConfigPath path) {
        Map<String, Config> instances = configs.get(path.getKey());
        if (instances == null || !instances.containsKey(path.getInstanceName())) {
            return null;
        }
        return copy(instances.get(path.getInstanceName()));
    }

    synchronized Set<Config> loadConfigs(String key) {
        Set<Config> result = new LinkedHashSet<Config>();
        Map<String, Config> instances = configs.get(key);
        if (instances != null) {
            for (Config config : instances.values()) {
                result.add(copy(config));
            }
        }
        return result;
    }

    synchronized Config loadGlobalConfig(String key) {
        Map<String, Config> instances = configs.get(key);
        if (instances != null) {
            for (Config config : instances.values()) {
                if (!config.isUserOrGroupConfig()) {
                    return copy(config);
                }
            }
        }
        return null;
    }

    /**
     * instanceName null = the global config of a single-instance key; override ids are then
     * "/Users/u" and "/Groups/g", otherwise "/Users/u/instance" and "/Groups/g/instance".
     */
    synchronized Config loadEffectiveConfig(String userId, String key, String instanceName) {
        Config base = instanceName == null ? loadGlobalConfig(key) : loadConfig(new ConfigPath(key, instanceName));
        if (base == null) {
            return null;
        }
        for (String group : groupsOf(userId)) {
            mergeOver(base, loadConfig(new ConfigPath(key, overrideId(Config.GROUPS_PREFIX + group, instanceName))));
        }
        mergeOver(base, loadConfig(new ConfigPath(key, overrideId(Config.USERS_PREFIX + userId, instanceName))));
        base.getAttributeMap().put(EFFECTIVE_CONFIG, Boolean.TRUE);
        for (Config child : base.getChildren()) {
            child.getAttributeMap().put(EFFECTIVE_CONFIG, Boolean.TRUE);
        }
        return base;
    }

    static String overrideId(String ownerPath, String instanceName) {
        return instanceName == null ? ownerPath : ownerPath + "/" + instanceName;
    }

    private static void mergeOver(Config base, Config override) {
        if (override == null) {
            return;
        }
        List<Config> overrides = new ArrayList<Config>(override.getChildren());
        overrides.addAll(override.getUserDefinedConfigs());
        for (Config child : overrides) {
            Config existing = base.getChild(child.getKey());
            if (existing != null) {
                base.removeChild(existing);
            }
            base.addChild(child);
        }
    }

    /**
     * Stores copies of the configs (insert or overwrite by key and id) and writes the touched keys.
     */
    synchronized void saveConfigs(Collection<Config> toSave) throws IOException {
        Set<String> touched = new LinkedHashSet<String>();
        for (Config config : toSave) {
            if (config.getKey() == null) {
                throw new IllegalArgumentException("Config without key cannot be saved: " + config);
            }
            Map<String, Config> instances = configs.get(config.getKey());
            if (instances == null) {
                instances = new LinkedHashMap<String, Config>();
                configs.put(config.getKey(), instances);
            }
            instances.put(config.getId(), copy(config));
            touched.add(config.getKey());
        }
        for (String key : touched) {
            writeKey(key);
        }
    }

    /**
     * Removes the configs and their assignments; returns the paths that were present.
     */
    synchronized List<ConfigPath> deleteConfigs(Collection<ConfigPath> paths) throws IOException {
        List<ConfigPath> deleted = new ArrayList<ConfigPath>();
        Set<String> touched = new LinkedHashSet<String>();
        for (ConfigPath path : paths) {
            Map<String, Config> instances = configs.get(path.getKey());
            if (instances != null && instances.containsKey(path.getInstanceName())) {
                instances.remove(path.getInstanceName());
                deleted.add(new ConfigPath(path.getKey(), path.getInstanceName()));
                touched.add(path.getKey());
                Map<String, HashSet<String>> byId = assignments.get(path.getKey());
                if (byId != null) {
                    byId.remove(path.getInstanceName());
                }
            }
        }
        for (String key : touched) {
            writeKey(key);
        }
        if (!deleted.isEmpty()) {
            writeAssignments();
        }
        return deleted;
    }

    /**
     * Moves the config (and its assignments) to the new instance name; false when absent.
     */
    synchronized boolean renameConfig(ConfigPath oldPath, String newInstanceName) throws IOException {
        Map<String, Config> instances = configs.get(oldPath.getKey());
        if (instances == null || !instances.containsKey(oldPath.getInstanceName())) {
            return false;
        }
        Config config = instances.remove(oldPath.getInstanceName());
        config.setId(newInstanceName);
        instances.put(newInstanceName, config);
        Map<String, HashSet<String>> byId = assignments.get(oldPath.getKey());
        if (byId != null && byId.containsKey(oldPath.getInstanceName())) {
            byId.put(newInstanceName, byId.remove(oldPath.getInstanceName()));
            writeAssignments();
        }
        writeKey(oldPath.getKey());
        return true;
    }

    synchronized void assignConfig(ConfigPath path, String user) throws IOException {
        if (loadConfig(path) == null) {
            throw new IOException("Cannot assign absent config " + path + " to " + user);
        }
        HashMap<String, HashSet<String>> byId = assignments.get(path.getKey());
        if (byId == null) {
            byId = new HashMap<String, HashSet<String>>();
            assignments.put(path.getKey(), byId);
        }
        HashSet<String> users = byId.get(path.getInstanceName());
        if (users == null) {
            users = new HashSet<String>();
            byId.put(path.getInstanceName(), users);
        }
        if (users.add(user)) {
            writeAssignments();
        }
    }

    synchronized void unassignConfig(ConfigPath path, String user) throws IOException {
        Map<String, HashSet<String>> byId = assignments.get(path.getKey());
        Set<String> users = byId == null ? null : byId.get(path.getInstanceName());
        if (users != null && users.remove(user)) {
            writeAssignments();
        }
    }

    synchronized Set<String> getAssignedUsers(ConfigPath path) {
        Map<String, HashSet<String>> byId = assignments.get(path.getKey());
        Set<String> users = byId == null ? null : byId.get(path.getInstanceName());
        return users == null ? new HashSet<String>() : new HashSet<String>(users);
    }

    synchronized Set<ConfigPath> getAssignedConfigPaths(String user, String key) {
        Set<ConfigPath> paths = new HashSet<ConfigPath>();
        Map<String, HashSet<String>> byId = assignments.get(key);
        if (byId != null) {
            for (Map.Entry<String, HashSet<String>> entry : byId.entrySet()) {
                if (entry.getValue().contains(user)) {
                    paths.add(new ConfigPath(key, entry.getKey()));
                }
            }
        }
        return paths;
    }

    // ---- users, groups and roles of the server settings ----

    static Set<String> allUsers() {
        return new java.util.TreeSet<String>(list("users"));
    }

    static Set<String> allGroups() {
        return new java.util.TreeSet<String>(list("groups"));
    }

    static HashSet<String> usersOf(String group) {
        return new HashSet<String>(list("group." + group));
    }

    static List<String> groupsOf(String user) {
        List<String> groups = new ArrayList<String>();
        for (String group : list("groups")) {
            if (list("group." + group).contains(user)) {
                groups.add(group);
            }
        }
        return groups;
    }

    static Set<Config> userConfigs() {
        Set<Config> result = new LinkedHashSet<Config>();
        for (String user : allUsers()) {
            List<String> roles = new ArrayList<String>();
            for (String role : list("roles")) {
                if (list("role." + role).contains(user)) {
                    roles.add(role);
                }
            }
            Config userConfig = new Config();
            userConfig.setKey("/Users");
            userConfig.setId(user);
            Config rolesConfig = new Config();
            rolesConfig.setKey("Roles");
            rolesConfig.setValue(roles);
            userConfig.addChild(rolesConfig);
            result.add(userConfig);
        }
        return result;
    }

    private static List<String> list(String settingsKey) {
        List<String> values = new ArrayList<String>();
        String value = PropertyFile.getInstance().getString(settingsKey, "");
        if (value != null) {
            for (String part : value.split(",")) {
                if (part.trim().length() > 0) {
                    values.add(part.trim());
                }
            }
        }
        return values;
    }

    // ---- persistence ----

    /**
     * Deep copy through Java serialization.
     */
    static Config copy(Config config) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(config);
            out.close();
            return (Config) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("Config cannot be copied: " + config, e);
        }
    }

    private void writeKey(String key) throws IOException {
        File file = new File(keysDir, encode(key) + ".xml");
        Map<String, Config> instances = configs.get(key);
        if (instances == null || instances.isEmpty()) {
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
            return;
        }
        write(file, new ArrayList<Config>(instances.values()));
    }

    private void writeAssignments() throws IOException {
        write(assignmentsFile, assignments);
    }

    private static void write(File file, Object object) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(tmp)));
        encoder.writeObject(object);
        encoder.close();
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot replace " + file);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }

    private static Object read(File file) throws IOException {
        XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
        try {
            return decoder.readObject();
        } finally {
            decoder.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        File[] files = keysDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().endsWith(".xml")) {
                    continue;
                }
                try {
                    Map<String, Config> instances = new LinkedHashMap<String, Config>();
                    for (Config config : (List<Config>) read(file)) {
                        instances.put(config.getId(), config);
                    }
                    String name = file.getName();
                    configs.put(decode(name.substring(0, name.length() - 4)), instances);
                } catch (Exception e) {
                    Log.error(CLASS_NAME, "load", "Cannot read config file " + file, e);
                }
            }
        }
        if (assignmentsFile.exists()) {
            try {
                assignments = (HashMap<String, HashMap<String, HashSet<String>>>) read(assignmentsFile);
            } catch (Exception e) {
                Log.error(CLASS_NAME, "load", "Cannot read " + assignmentsFile, e);
            }
        }
        Log.info(CLASS_NAME, "load", "Config store at " + dir + " holds " + configs.size() + " keys");
    }

    private static String encode(String key) throws UnsupportedEncodingException {
        return URLEncoder.encode(key, "UTF-8");
    }

    private static String decode(String name) throws UnsupportedEncodingException {
        return URLDecoder.decode(name, "UTF-8");
    }
}
