/* Stands in for the trading platform's server start-up: only the platform's part that the Deployment Manager
   relies on (settings, RMI registry, config store, database, config descriptor, the plug-in's services and
   start-up hooks). */
package standin;

import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.data.ConfigConstants;
import com.aldavio.deployment.service.DeployablesLoadingService;
import com.aldavio.deployment.service.DeploymentRegistryService;
import com.aldavio.deployment.sync.ServerSideDeploymentManager;
import com.aldavio.deployment.test.rmi.IRemoteFile;
import com.aldavio.deployment.test.rmi.RemoteFileImpl;
import com.aldavio.deployment.test.rmi.RemoteInputStreamFactory;
import com.aldavio.deployment.test.rmi.RemoteStreamFactory;
import com.aldavio.io.RegistrySource;
import com.aldavio.utils.db.connection.ConnectionDetails;
import com.aldavio.utils.db.connection.DirectDBConnectionUtil;
import com.aldavio.utils.rmi.RMIUtil;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtilFactory;
import com.indigo.utils.properties.IConfigUtil;
import com.indigo.utils.properties.PropertyFile;

import configdescriptor.DeploymentConfigDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.registry.Registry;
import java.util.Properties;

/**
 * Starts the server side of the Deployment Manager as the platform's server does:
 * {@code java standin.ServerStart <settings file>}. The process stays up until it is killed.
 */
public class ServerStart {

    private static final String CLASS_NAME = ServerStart.class.getName();

    /** System properties the project reads, copied from the settings when present there. */
    private static final String[] SYSTEM_KEYS = { "DB_URL", "DB_User", "DB_Password", "BS_User" };

    /** Setting that binds the RMI file-streaming test services (RMIClient). */
    public static final String RMI_TEST_SERVICES = "rmi.test.services";

    /** Keeps the exported test service reachable: the RMI runtime holds an exported object only weakly. */
    private static RemoteFileImpl remoteFileService;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.out.println("Usage: java standin.ServerStart <settings file>");
            System.exit(1);
        }
        try {
            start(args[0]);
        } catch (Exception ex) {
            Log.error(CLASS_NAME, "main", "Server start failed", ex);
            System.exit(1);
        }
        Log.info(CLASS_NAME, "main", "Server started");
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    /**
     * Does the platform's part of the server start and returns once every service is up.
     */
    public static void start(String settingsFile) throws Exception {
        PropertyFile settings = loadSettings(settingsFile, "server");
        String configClassPath = ConfigConstants.SYSTEM_PROPERTY.CONFIG_CLASS_PATH.getValue();
        System.setProperty(configClassPath,
            settings.getString(configClassPath, System.getProperty("java.class.path")));

        // RMI registry, config store, database
        Registry registry = RMIUtil.createRegistry(settings.getBasketServerHosts()[0],
            settings.getBasketServerPorts()[0]);
        ConfigManagerFactory.getInstance().getConfigManager();
        DirectDBConnectionUtil.getDBConnection(new ConnectionDetails(System.getProperty("DB_URL"),
            System.getProperty("DB_User"), System.getProperty("DB_Password")));
        RegistrySource.getRegistry().put(IConfigUtil.class.getName(), ConfigUtilFactory.getInstance());

        // the config framework: instantiate the descriptor and register its descriptions
        ConfigManagerFactory.getInstance().registerConfigDescriptor(new DeploymentConfigDescriptor());

        // the loader first: ConfigParams (the on/off switch, export location) must be in the store when the
        // registry service and the start-up hooks read it
        new DeployablesLoadingService().start();
        new DeploymentRegistryService().start();

        // start-up hooks
        try {
            ServerSideDeploymentManager.getInstance().start();
        } catch (Exception ex) {
            Log.error(CLASS_NAME, "start", "ServerSideDeploymentManager did not start", ex);
        }

        if (settings.getBoolean(RMI_TEST_SERVICES, false)) {
            int port2 = settings.getBasketServerPort2(2151);
            remoteFileService = new RemoteFileImpl();
            registry.rebind(IRemoteFile.class.getName(), RMIUtil.exportObject(remoteFileService, port2));
            registry.rebind(RemoteStreamFactory.class.getName(),
                RMIUtil.exportObject(RemoteInputStreamFactory.getInstance(), port2));
            Log.info(CLASS_NAME, "start", "Bound the RMI file-streaming test services");
        }
    }

    /**
     * Reads the settings file into PropertyFile in the given mode and copies the keys the project reads as
     * system properties.
     */
    static PropertyFile loadSettings(String settingsFile, String mode) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(settingsFile);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        props.setProperty(PropertyFile.MODE, mode);
        for (String key : SYSTEM_KEYS) {
            if (props.getProperty(key) != null) {
                System.setProperty(key, props.getProperty(key));
            }
        }
        PropertyFile settings = PropertyFile.load(props);
        // the platform's install layout has a data/tmp folder
        new File(settings.getDataDir(), "tmp").mkdirs();
        return settings;
    }
}
