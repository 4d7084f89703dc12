/* Stand-in for the trading platform's com.aldavio.configuration.util.ConfigHelper: only the members the Deployment Manager calls. */
package com.aldavio.configuration.util;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Comparing configs and rebuilding them from their descriptions.
 */
public class ConfigHelper {

    private ConfigHelper() {
    }

    /**
     * Deep equality of the contents of two config trees: equal values (nested table configs
     * compared the same way) and, per child key, equal children. Ids and attributes are ignored,
     * so a user's copy equals the global config it was taken from.
     */
    public static boolean isEqual(Config a, Config b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (!valuesEqual(a.getValue(), b.getValue())) {
            return false;
        }
        List<Config> childrenA = all(a);
        List<Config> childrenB = all(b);
        if (childrenA.size() != childrenB.size()) {
            return false;
        }
        for (int i = 0; i < childrenA.size(); i++) {
            Config childA = childrenA.get(i);
            Config childB = b.getChild(childA.getKey());
            if (childB == null) {
                childB = childrenB.get(i);
                if (!same(childA.getKey(), childB.getKey())) {
                    return false;
                }
            }
            if (!isEqual(childA, childB)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A config with the key and id of the given one whose children carry the defaults of the
     * description's children.
     */
    public static Config getDefaultConfig(Config config, ConfigDescription description) throws Exception {
        Config defaults = new Config();
        defaults.setKey(config != null ? config.getKey() : description.getKey());
        defaults.setId(config != null ? config.getId() : null);
        for (ConfigDescription child : description.getChildren()) {
            Config childConfig = new Config();
            childConfig.setKey(child.getKey());
            childConfig.setValue(child.getDefaultValue());
            defaults.addChild(childConfig);
        }
        return defaults;
    }

    private static List<Config> all(Config config) {
        List<Config> children = new ArrayList<Config>(config.getChildren());
        children.addAll(config.getUserDefinedConfigs());
        return children;
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Config && b instanceof Config) {
            return isEqual((Config) a, (Config) b);
        }
        return same(a, b);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
