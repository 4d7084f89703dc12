/* Stand-in for the trading platform's com.indigo.utils.properties.PropertyFile: only the members the Deployment
   Manager calls, plus the static load methods the start classes and tests use. */
package com.indigo.utils.properties;

import com.indigo.utils.Log;
import com.indigo.utils.Required;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Process settings, read from a java.util.Properties file. Without a load the instance reads the System
 * properties and defaults to client mode. Keys: mode (server|client|faceless), root.dir, data.dir,
 * workspace.dir, basketserver.hosts, basketserver.ports, basketserver.port2 and any other key through
 * getString/getBoolean.
 */
public class PropertyFile {

    private static final String CLASS_NAME = PropertyFile.class.getName();

    public static final String MODE = "mode";
    public static final String ROOT_DIR = "root.dir";
    public static final String DATA_DIR = "data.dir";
    public static final String WORKSPACE_DIR = "workspace.dir";
    public static final String HOSTS = "basketserver.hosts";
    public static final String PORTS = "basketserver.ports";
    public static final String PORT2 = "basketserver.port2";

    private static volatile PropertyFile instance;

    private final Properties properties;

    protected PropertyFile(Properties properties) {
        this.properties = properties;
    }

    /**
     * Returns the current settings; never null.
     */
    public static PropertyFile getInstance() {
        PropertyFile current = instance;
        if (current == null) {
            synchronized (PropertyFile.class) {
                if (instance == null) {
                    instance = new PropertyFile(System.getProperties());
                }
                current = instance;
            }
        }
        return current;
    }

    /**
     * Replaces the settings with those read from the given properties file.
     */
    public static PropertyFile load(String settingsFile) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            props.load(in);
        } catch (IOException ex) {
            Log.error(CLASS_NAME, "load", "Cannot read settings file " + settingsFile, ex);
            throw new UncheckedIOException(ex);
        }
        return load(props);
    }

    /**
     * Replaces the settings with the given properties.
     */
    public static PropertyFile load(Properties props) {
        PropertyFile loaded = new PropertyFile(props);
        instance = loaded;
        return loaded;
    }

    private String getMode() {
        return properties.getProperty(MODE, "client").trim();
    }

    public boolean isServer() {
        return "server".equalsIgnoreCase(getMode());
    }

    public boolean isFaceless() {
        return "faceless".equalsIgnoreCase(getMode());
    }

    public boolean isClient() {
        return !isServer() && !isFaceless();
    }

    public String getRootDir() {
        return absolute(properties.getProperty(ROOT_DIR, "target/dm-server"));
    }

    public String getDataDir() {
        String dir = properties.getProperty(DATA_DIR);
        return dir == null ? getRootDir() + File.separator + "data" : absolute(dir);
    }

    public String getWorkspaceDir() {
        String dir = properties.getProperty(WORKSPACE_DIR);
        return dir == null ? getRootDir() + File.separator + "workspace" : absolute(dir);
    }

    private static String absolute(String path) {
        return new File(path.trim()).getAbsolutePath();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public String getString(String key, String defaultValue, Required required) {
        String value = properties.getProperty(key);
        if (value != null) {
            return value;
        }
        if (required == Required.WARNING) {
            Log.warning(CLASS_NAME, "getString", "Property " + key + " is not set");
        } else if (required == Required.ERROR) {
            Log.error(CLASS_NAME, "getString", "Property " + key + " is not set");
        }
        return defaultValue;
    }

    public String[] getBasketServerHosts() {
        String[] hosts = properties.getProperty(HOSTS, "localhost").split(",");
        for (int i = 0; i < hosts.length; i++) {
            hosts[i] = hosts[i].trim();
        }
        return hosts;
    }

    public int[] getBasketServerPorts() {
        String[] parts = properties.getProperty(PORTS, "21500").split(",");
        int[] ports = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ports[i] = Integer.parseInt(parts[i].trim());
        }
        return ports;
    }

    public int getBasketServerPort2(int defaultPort) {
        String value = properties.getProperty(PORT2);
        return value == null ? defaultPort : Integer.parseInt(value.trim());
    }
}
