/* Stand-in for the trading platform's com.aldavio.configuration.ConfigPath: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.io.Serializable;

/**
 * Names one config instance: the description key plus the instance name (the config's id).
 * Equal when both parts are equal.
 */
public class ConfigPath implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private String instanceName;

    public ConfigPath(String key, String instanceName) {
        this.key = key;
        this.instanceName = instanceName;
    }

    public String getKey() {
        return key;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ConfigPath)) {
            return false;
        }
        ConfigPath other = (ConfigPath) o;
        return (key == null ? other.key == null : key.equals(other.key))
            && (instanceName == null ? other.instanceName == null : instanceName.equals(other.instanceName));
    }

    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) * 31 + (instanceName == null ? 0 : instanceName.hashCode());
    }

    public String toString() {
        return key + "[" + instanceName + "]";
    }
}
