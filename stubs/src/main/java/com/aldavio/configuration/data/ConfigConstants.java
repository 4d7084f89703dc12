/* Stand-in for the trading platform's com.aldavio.configuration.data.ConfigConstants: only the members the Deployment Manager calls. */
package com.aldavio.configuration.data;

/**
 * Names used by the config framework.
 */
public class ConfigConstants {

    private ConfigConstants() {
    }

    /**
     * JVM system properties read by the config framework.
     */
    public enum SYSTEM_PROPERTY {
        /** Path-separator list of jars searched for config files. */
        CONFIG_CLASS_PATH("config.class.path");

        private final String value;

        private SYSTEM_PROPERTY(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
