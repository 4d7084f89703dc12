/* Stand-in for the trading platform's com.indigo.sahara.communicator.ZConnection: only the members the Deployment
 * Manager calls. */
package com.indigo.sahara.communicator;

import com.indigo.utils.properties.PropertyFile;

/**
 * The client's connection to the server; gives the signed-in user, read from the client settings key
 * "Current User".
 */
public class ZConnection {

    private static final ZConnection INSTANCE = new ZConnection();

    /**
     * The signed-in user. The stand-in has no sub-accounts, so the sub id is the user id.
     */
    public interface UserProfile {

        String getUserId();

        String getSubId();
    }

    public static ZConnection getInstance() {
        return INSTANCE;
    }

    public UserProfile getUserProfile() {
        final String user = PropertyFile.getInstance().getString("Current User", System.getProperty("user.name"));
        return new UserProfile() {
            public String getUserId() {
                return user;
            }

            public String getSubId() {
                return user;
            }
        };
    }
}
