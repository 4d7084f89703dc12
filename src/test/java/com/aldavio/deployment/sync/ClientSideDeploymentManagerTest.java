/*
 * Runs ClientSideDeploymentManager.start against a server in its own process. The test starts
 * ServerStart with a database and a free RMI port, loads client settings for alice pointing at
 * that port, and saves deployment config through the client's config manager. It then places a
 * file in alice's server folder and starts the client manager. Finally it checks that the file was
 * copied and indexed. tearDown stops the client manager only when start ran, then destroys the
 * server.
 */
package com.aldavio.deployment.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.deployment.data.DeploymentConstants.DeploymentConfigDescriptor.DeploymentAttribute;
import com.aldavio.deployment.data.DeploymentIndex;
import com.aldavio.deployment.service.RmiServerProcess;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.deployment.utils.DeploymentPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientSideDeploymentManagerTest {

    /**
     * Parent key under which deployables are saved; ConfigParams sits one level below it.
     */
    private static final String DEPLOYMENT_KEY = "/Products/AldavioEnterprise/Deployment";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RmiServerProcess server;

    /**
     * Set only after start returns, so tearDown skips stop when the test failed before or during
     * start.
     */
    private boolean started;

    @After
    public void tearDown() throws Exception {
        if (started) {
            ClientSideDeploymentManager.stop();
        }
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    public void startDownloadsTheServerFileIntoTheClientRootAndIndexesIt() throws Exception {
        // A free port keeps the server's RMI registry from clashing with anything already
        // listening.
        int port = RmiServerProcess.freePort();
        File serverRoot = tmp.newFolder("server");
        Properties serverProps = TestSettings.serverWithDatabase(null, serverRoot, port);
        serverProps.setProperty("users", "alice,bob");
        server = RmiServerProcess.startPlatformServer(standin.ServerStart.class.getName(),
                RmiServerProcess.writeSettings(tmp.newFile("server.properties"), serverProps), port,
                "DEPLOYMENT_SYNC_SERVICE");

        File clientRoot = tmp.newFolder("client");
        // the platform's install layout has a data/tmp folder
        new File(clientRoot, "data/tmp").mkdirs();
        // Client settings for alice, whose server folder holds the file to download.
        TestSettings.loadClient(clientRoot, port, "alice");

        // deployment management switched on, and a download-only deployable, saved in the server's config
        // store through the client
        IConfigManager configManager = ConfigManagerFactory.getInstance().getConfigManager();
        // ConfigParams with deployment management switched on.
        Config params = new Config();
        params.setKey(DEPLOYMENT_KEY + "/ConfigParams");
        params.setId("ConfigParams");
        params.addChild(child(DeploymentPreferences.CONFIGURABLE_PROPERTIES.SUPPORT_DEPLOYMENT_MANAGEMENT, Boolean.TRUE));
        configManager.saveConfig(params);
        // Deployable "Scripts" with path /scripts, FileSystem persistence, download on and upload
        // off.
        Config deployable = new Config();
        deployable.setKey(DEPLOYMENT_KEY);
        deployable.setId("Scripts");
        deployable.addChild(child(DeploymentAttribute.PATH.getAttribute(), "/scripts"));
        deployable.addChild(child(DeploymentAttribute.PERSISTENCE_TYPE.getAttribute(), "FileSystem"));
        deployable.addChild(child(DeploymentAttribute.SUPPORTED_ON_SERVER.getAttribute(), Boolean.TRUE));
        deployable.addChild(child(DeploymentAttribute.DOWNLOAD.getAttribute(), Boolean.TRUE));
        deployable.addChild(child(DeploymentAttribute.UPLOAD.getAttribute(), Boolean.FALSE));
        configManager.saveConfig(deployable);

        // the file in alice's deployment folder on the server (<server root>/users/<user>/<path>)
        FileUtils.writeStringToFile(new File(serverRoot, "users/alice/scripts/hello.txt"), "echo hello", "UTF-8");

        // the client's start-up hook syncs (downloads) as the descriptor promises
        ClientSideDeploymentManager.start();
        started = true;

        // The server file users/alice/scripts/hello.txt lands at <client root>/scripts/hello.txt:
        // the user folder is dropped and the deployable path is kept.
        assertEquals("echo hello", FileUtils.readFileToString(new File(clientRoot, "scripts/hello.txt"), "UTF-8"));
        List<String> indexed = new ArrayList<String>();
        // Index entries hold paths relative to the client root that start with the deployable
        // path, e.g. /scripts/hello.txt.
        for (DeploymentIndex index : ClientSideIndexManager.getInstance().getDeploymentIndex("Scripts")) {
            indexed.add(index.getFilePath());
        }
        assertTrue("index holds " + indexed, indexed.contains("/scripts/hello.txt"));
        // The index is also written to disk, at the path the preferences give.
        assertTrue(new File(DeploymentPreferences.getIndexFilePath()).isFile());
    }

    /**
     * Builds a leaf config holding only a key and a value, used for each attribute above.
     */
    private static Config child(String key, Object value) {
        Config config = new Config();
        config.setKey(key);
        config.setValue(value);
        return config;
    }
}
