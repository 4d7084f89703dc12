package com.aldavio.deployment.service;

import com.indigo.utils.properties.PropertyFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Test helper: the settings the tests give PropertyFile.load (or RmiServerProcess.writeSettings) for a server or
 * a client on localhost.
 */
public final class TestSettings {

    private TestSettings() {
    }

    /**
     * The mode (none where null, as the platform's start class has it), root.dir (none where null) and the basket
     * server at localhost on the given port.
     */
    public static Properties settings(String mode, File rootDir, int port) {
        Properties props = new Properties();
        if (mode != null) {
            props.setProperty("mode", mode);
        }
        if (rootDir != null) {
            props.setProperty("root.dir", rootDir.getAbsolutePath());
        }
        props.setProperty("basketserver.hosts", "localhost");
        props.setProperty("basketserver.ports", String.valueOf(port));
        return props;
    }

    /** The settings of {@link #settings(String, File, int)} on a free port. */
    public static Properties settings(String mode, File rootDir) throws IOException {
        return settings(mode, rootDir, RmiServerProcess.freePort());
    }

    /** Adds the H2 database under rootDir/db/deployment, user sa without a password. */
    public static Properties withDatabase(Properties props, File rootDir) {
        props.setProperty("DB_URL", "jdbc:h2:" + new File(rootDir, "db/deployment").getAbsolutePath());
        props.setProperty("DB_User", "sa");
        props.setProperty("DB_Password", "");
        return props;
    }

    /** The settings of a server with its database, on the given port and a free second port. */
    public static Properties serverWithDatabase(String mode, File rootDir, int port) throws IOException {
        Properties props = withDatabase(settings(mode, rootDir, port), rootDir);
        props.setProperty("basketserver.port2", String.valueOf(RmiServerProcess.freePort()));
        return props;
    }

    /** The settings of a server with its database, on free ports. */
    public static Properties serverWithDatabase(File rootDir) throws IOException {
        return serverWithDatabase("server", rootDir, RmiServerProcess.freePort());
    }

    /**
     * Loads the settings in this JVM; the DB managers read the database settings from the system properties, so
     * they are set there too.
     */
    public static void loadWithDatabase(Properties props) {
        PropertyFile.load(props);
        for (String key : new String[] { "DB_URL", "DB_User", "DB_Password" }) {
            System.setProperty(key, props.getProperty(key));
        }
    }

    /** Loads the settings of a client of the server at localhost:port, signed in as currentUser (none where null). */
    public static void loadClient(File rootDir, int port, String currentUser) {
        Properties props = settings("client", rootDir, port);
        if (currentUser != null) {
            props.setProperty("Current User", currentUser);
        }
        PropertyFile.load(props);
    }
}
