/* Stand-in for the trading platform's com.aldavio.configuration.global.UserGroupAccessor: only the members the Deployment Manager calls. */
package com.aldavio.configuration.global;

import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IConfigManager;
import com.indigo.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Users and groups of the server, read through the config store. Failures are logged and give
 * empty results.
 */
public class UserGroupAccessor {
    private static final String CLASS_NAME = UserGroupAccessor.class.getName();
    private static final UserGroupAccessor INSTANCE = new UserGroupAccessor();

    private UserGroupAccessor() {
    }

    public static UserGroupAccessor getInstance() {
        return INSTANCE;
    }

    public Set<String> getGroups() {
        try {
            return new TreeSet<String>(manager().getAllGroups());
        } catch (Exception e) {
            Log.error(CLASS_NAME, "getGroups", "Cannot read groups", e);
            return new TreeSet<String>();
        }
    }

    public List<String> getGroups(String user) {
        List<String> groups = new ArrayList<String>();
        for (String group : getGroups()) {
            if (getUsers(group).contains(user)) {
                groups.add(group);
            }
        }
        return groups;
    }

    public Set<String> getUsers() {
        try {
            return new TreeSet<String>(manager().getAllUsers());
        } catch (Exception e) {
            Log.error(CLASS_NAME, "getUsers", "Cannot read users", e);
            return new TreeSet<String>();
        }
    }

    public List<String> getUsers(String group) {
        try {
            return new ArrayList<String>(new TreeSet<String>(manager().getUsers(group)));
        } catch (Exception e) {
            Log.error(CLASS_NAME, "getUsers", "Cannot read users of group " + group, e);
            return new ArrayList<String>();
        }
    }

    private static IConfigManager manager() {
        return ConfigManagerFactory.getInstance().getConfigManager();
    }
}
