/* Stand-in for the trading platform's com.aldavio.utils.db.connection.DirectDBConnectionUtil: only the members the
   Deployment Manager calls. Together with DeploymentPkg it also stands in for the platform's Oracle database: the
   data lives in an H2 database whose tables are created from deployment-schema.sql when missing. */
package com.aldavio.utils.db.connection;

import com.indigo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out connections to the H2 database at the given URL. Plain SQL goes to H2 unchanged;
 * {@code prepareCall("begin ... deployment_pkg.NAME(...); end;")} returns a statement that carries out NAME
 * (see {@link DeploymentPkg}).
 */
public class DirectDBConnectionUtil {

    private static final String CLASS_NAME = DirectDBConnectionUtil.class.getName();

    private static final String SCHEMA = "/deployment-schema.sql";

    /** One connection per database stays open, so that H2 keeps the database open between the short-lived ones. */
    private static final Map<String, Connection> openDatabases = new HashMap<String, Connection>();

    /**
     * Returns the connection source for the database; creates its tables when missing.
     */
    public static IDirectDBConnection getDBConnection(final ConnectionDetails details) throws SQLException {
        if (details == null || details.url == null) {
            throw new SQLException("No database URL given");
        }
        createSchema(details);
        return new IDirectDBConnection() {
            public Connection getConnection() throws SQLException {
                return wrap(open(details));
            }
        };
    }

    private static Connection open(ConnectionDetails details) throws SQLException {
        return DriverManager.getConnection(details.url, details.user == null ? "" : details.user,
                details.password == null ? "" : details.password);
    }

    private static void createSchema(ConnectionDetails details) throws SQLException {
        synchronized (openDatabases) {
            Connection anchor = openDatabases.get(details.url);
            if (anchor != null && !anchor.isClosed()) {
                return;
            }
            String script = readSchema();
            Connection conn = open(details);
            Statement stmt = conn.createStatement();
            for (String sql : script.split(";")) {
                if (sql.trim().length() > 0) {
                    stmt.execute(sql);
                }
            }
            stmt.close();
            openDatabases.put(details.url, conn);
            Log.info(CLASS_NAME, "createSchema", "Database ready at " + details);
        }
    }

    private static String readSchema() throws SQLException {
        InputStream in = DirectDBConnectionUtil.class.getResourceAsStream(SCHEMA);
        if (in == null) {
            throw new SQLException("Schema resource " + SCHEMA + " not found");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            StringBuilder sql = new StringBuilder();
            for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
            return sql.toString();
        } catch (IOException ex) {
            throw new SQLException("Cannot read " + SCHEMA, ex);
        }
    }

    /**
     * Wraps an H2 connection so that deployment_pkg calls are carried out by {@link DeploymentPkg}.
     */
    private static Connection wrap(final Connection h2) {
        return (Connection) Proxy.newProxyInstance(DirectDBConnectionUtil.class.getClassLoader(),
                new Class<?>[] { Connection.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("prepareCall".equals(method.getName()) && args.length == 1
                                && DeploymentPkg.isPackageCall((String) args[0])) {
                            return DeploymentPkg.prepare(h2, (String) args[0]);
                        }
                        try {
                            return method.invoke(h2, args);
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                    }
                });
    }
}
