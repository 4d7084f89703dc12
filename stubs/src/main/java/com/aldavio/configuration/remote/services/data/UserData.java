/* Stand-in for the trading platform's com.aldavio.configuration.remote.services.data.UserData: only the members the Deployment Manager calls. */
package com.aldavio.configuration.remote.services.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A user's blotter instance names by blotter data type.
 */
public class UserData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String userName;
    private final Map<Short, Set<String>> objectsMap = new HashMap<Short, Set<String>>();

    public UserData(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Blotter data type -> blotter instance names (a live map).
     */
    public Map<Short, Set<String>> getObjectsMap() {
        return objectsMap;
    }

    public String toString() {
        return userName + objectsMap;
    }
}
