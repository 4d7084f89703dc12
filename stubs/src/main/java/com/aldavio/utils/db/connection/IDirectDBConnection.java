/* Stand-in for the trading platform's com.aldavio.utils.db.connection.IDirectDBConnection: only the members the
   Deployment Manager calls. */
package com.aldavio.utils.db.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Source of connections to one database.
 */
public interface IDirectDBConnection {

    /**
     * Returns a new connection; the caller closes it, which does not affect other connections.
     */
    Connection getConnection() throws SQLException;
}
