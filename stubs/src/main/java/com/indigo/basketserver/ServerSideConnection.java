/* Stand-in for the trading platform's com.indigo.basketserver.ServerSideConnection: only the members the Deployment
   Manager calls. */
package com.indigo.basketserver;

import com.indigo.utils.properties.PropertyFile;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The server's view of the trading clients connected to it. The stand-in has no trading clients of its own: the
 * connected users are those listed in the settings key {@code connected.users} (comma list, empty by default).
 */
public class ServerSideConnection {

    /**
     * The protocol driver that knows the connected users.
     */
    public interface ProtocolDriver {

        Set<String> getConnectedUsers();
    }

    private static final ProtocolDriver driver = new ProtocolDriver() {
        public Set<String> getConnectedUsers() {
            Set<String> users = new LinkedHashSet<String>();
            for (String user : PropertyFile.getInstance().getString("connected.users", "").split(",")) {
                if (user.trim().length() > 0) {
                    users.add(user.trim());
                }
            }
            return users;
        }
    };

    public static ProtocolDriver getProtocolDriver() {
        return driver;
    }
}
