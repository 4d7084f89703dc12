/* Stand-in for the trading platform's com.aldavio.utils.db.connection.ConnectionDetails: only the members the
   Deployment Manager calls. */
package com.aldavio.utils.db.connection;

/**
 * The JDBC URL, user and password of a database.
 */
public class ConnectionDetails {

    final String url;

    final String user;

    final String password;

    public ConnectionDetails(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    public String toString() {
        return url + " (" + user + ")";
    }
}
