/* Stand-in for the trading platform's com.aldavio.configuration.global.GlobalPropertiesManager: only the members the Deployment Manager calls. */
package com.aldavio.configuration.global;

/**
 * Ids of overrides of global configs.
 */
public class GlobalPropertiesManager {

    private GlobalPropertiesManager() {
    }

    /**
     * Id of a user's or group's override of one instance of a multi-instance global config:
     * owner path + "/" + instance, e.g. ("Algorithms", "/Users/bob") gives "/Users/bob/Algorithms".
     * The config store looks overrides up by the same rule.
     */
    public static String getMultiInstanceGlobalConfigId(String instanceName, String userPath) {
        return userPath + "/" + instanceName;
    }
}
