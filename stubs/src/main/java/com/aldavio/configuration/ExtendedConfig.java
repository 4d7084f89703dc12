/* Stand-in for the trading platform's com.aldavio.configuration.ExtendedConfig: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.Set;

/**
 * A config together with the users it is assigned to, as kept in config export files
 * (a JavaBean, written with XMLEncoder).
 */
public class ExtendedConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private Config config;
    private Set<String> assignedUsers;

    public ExtendedConfig() {
    }

    public ExtendedConfig(Config config, Set<String> assignedUsers) {
        this.config = config;
        this.assignedUsers = assignedUsers;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Set<String> getAssignedUsers() {
        return assignedUsers;
    }

    public void setAssignedUsers(Set<String> assignedUsers) {
        this.assignedUsers = assignedUsers;
    }
}
