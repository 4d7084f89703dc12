/* Stand-in for the trading platform's com.aldavio.configuration.data.ConfigTreeNode: only the members the Deployment Manager calls. */
package com.aldavio.configuration.data;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the config editor's tree: a config and its description.
 */
public class ConfigTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    private final Config config;
    private final ConfigDescription configDescription;

    public ConfigTreeNode(Config config, ConfigDescription configDescription) {
        super(config);
        this.config = config;
        this.configDescription = configDescription;
    }

    public Config getConfig() {
        return config;
    }

    public ConfigDescription getConfigDescription() {
        return configDescription;
    }

    /**
     * Shown in the tree: the instance name, or the key of a node without one.
     */
    public String toString() {
        return config == null ? "" : config.getId() != null ? config.getId() : config.getKey();
    }
}
