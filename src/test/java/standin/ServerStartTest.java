/*
 * Runs ServerStart in a separate JVM with a settings file and a jar holding the deployment XML.
 * The test polls the RMI registry until EXPORT_IMPORT_SERVICE is listed, then connects as client
 * alice. It checks the ConfigParams the server loaded, its users and its deployables. stopServer
 * destroys the process and waits for it to exit before the temporary folder is removed.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.RmiServerProcess;
import com.aldavio.deployment.service.TestSettings;

import configdescriptor.DeploymentConfigDescriptor;
import configdescriptor.DeploymentConfigDescriptor.DeploymentConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts standin.ServerStart in a JVM of its own and talks to it as a client over RMI.
 */
public class ServerStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null when the test failed before the process was started, so stopServer skips it.
     */
    private Process server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Blocks until the process has exited, so the port and the log file are released.
            server.waitFor();
        }
    }

    @Test
    public void serverStartLoadsConfigParamsAndServesUsersAndDeployables() throws Exception {
        // A free port for the server's RMI registry.
        int port = RmiServerProcess.freePort();
        File root = tmp.newFolder("server");

        // the main jar: the loader reads the deployment XML only from jars on the class path
        File jar = new File(tmp.getRoot(), "deployment-manager.jar");
        // The jar holds one entry, conf/deployment_exportedconfigs.xml, copied from the test
        // resource, and is put first on the server's class path.
        JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(jar));
        jarOut.putNextEntry(new JarEntry("conf/deployment_exportedconfigs.xml"));
        InputStream xml = getClass().getResourceAsStream("/conf/deployment_exportedconfigs.xml");
        IOUtils.copy(xml, jarOut);
        xml.close();
        jarOut.close();

        // Four users and two groups with two members each, so the user list checked below is
        // known.
        Properties settings = TestSettings.serverWithDatabase(null, root, port);
        settings.setProperty("users", "alice,bob,carol,admin");
        settings.setProperty("groups", "traders,admins");
        settings.setProperty("group.traders", "alice,bob");
        settings.setProperty("group.admins", "carol,admin");
        File settingsFile = RmiServerProcess.writeSettings(new File(tmp.getRoot(), "server.properties"), settings);

        File log = new File(tmp.getRoot(), "server.log");
        // Starts the same Java installation that runs the test.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Opens java.util to unnamed modules for reflective access and runs headless; errors and
        // output both go to the log, which failure messages include.
        server = new ProcessBuilder(java, "--add-opens", "java.base/java.util=ALL-UNNAMED",
            "-Djava.awt.headless=true", "-cp", jar + File.pathSeparator + System.getProperty("java.class.path"),
            ServerStart.class.getName(), settingsFile.getAbsolutePath()).redirectErrorStream(true)
            .redirectOutput(log).start();

        // the export/import service is the last one DeploymentRegistryService binds
        long deadline = System.currentTimeMillis() + 90000;
        // Polls every 300 ms for up to 90 seconds; each round fails early, with the log, if the
        // process has died.
        while (!Arrays.asList(registryNames(port)).contains("EXPORT_IMPORT_SERVICE")) {
            assertTrue("server stopped:\n" + FileUtils.readFileToString(log), server.isAlive());
            assertTrue("server not up in time:\n" + FileUtils.readFileToString(log),
                System.currentTimeMillis() < deadline);
            Thread.sleep(300);
        }

        // Client settings are loaded only once the server is up, so the client's config manager
        // reaches it over RMI.
        TestSettings.loadClient(tmp.newFolder("client"), port, "alice");

        Config params = ConfigManagerFactory.getInstance().getConfigManager().loadConfig(
            new ConfigPath(DeploymentConfigDescriptor.DEPLOYMENT_CONFIG_PARAM, "ConfigParams"));
        assertNotNull("ConfigParams not loaded from the bundled XML", params);
        assertTrue(params.getChild("Support Deployment Management").getBooleanValue());
        // The root dir is <server root>/users as an absolute path.
        assertEquals(new File(root, "users").getAbsolutePath(), params.getChild("Deployment Root Dir").getValue());

        ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
        // Compared as sets, so the order the service returns does not matter.
        assertEquals(new HashSet<String>(Arrays.asList("alice", "bob", "carol", "admin")),
            new HashSet<String>(Arrays.asList(service.getUsers())));
        Set<String> expected = new HashSet<String>();
        for (DeploymentConfig config : DeploymentConfig.getAllValues()) {
            expected.add(config.getKey());
        }
        Set<String> names = new HashSet<String>();
        for (Deployable deployable : service.getDeployables()) {
            names.add(deployable.getName());
        }
        assertEquals(expected, names);
    }

    /**
     * Returns an empty array while the registry is not yet reachable, so the loop keeps waiting
     * instead of failing.
     */
    private static String[] registryNames(int port) {
        try {
            return LocateRegistry.getRegistry("localhost", port).list();
        } catch (Exception ex) {
            return new String[0];
        }
    }
}
