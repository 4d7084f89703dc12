/* Stand-in for the trading platform's com.indigo.utils.properties.ConfigUtilFactory: only the members the Deployment
   Manager calls. */
package com.indigo.utils.properties;

import com.aldavio.io.RemoteObjectSource;

import java.sql.SQLException;

/**
 * Hands out the per-user object store: on the server the one on the platform database, on a client the server's
 * (registered under the name of {@link IConfigUtil}).
 */
public class ConfigUtilFactory {

    public static IConfigUtil getInstance() throws SQLException {
        if (PropertyFile.getInstance().isClient()) {
            IConfigUtil remote = (IConfigUtil) RemoteObjectSource.getRemoteObject(IConfigUtil.class.getName(),
                    IConfigUtil.class);
            if (remote == null) {
                throw new SQLException("The server's " + IConfigUtil.class.getName() + " is not reachable");
            }
            return remote;
        }
        return ConfigUtil.getDefaultInstance();
    }

    public static IConfigUtil getDefaultInstance() throws SQLException {
        return getInstance();
    }
}
