package com.aldavio.deployment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.indigo.utils.properties.PropertyFile;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeploymentManagmentServiceProxyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RmiServerProcess server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void clientReachesTheServiceTheServerRegistered() throws Exception {
        int port = RmiServerProcess.freePort();
        File serverRoot = tmp.newFolder("server");
        Properties serverProps = new Properties();
        serverProps.setProperty("mode", "server");
        serverProps.setProperty("root.dir", serverRoot.getAbsolutePath());
        serverProps.setProperty("basketserver.hosts", "localhost");
        serverProps.setProperty("basketserver.ports", String.valueOf(port));
        serverProps.setProperty("DB_URL", "jdbc:h2:" + new File(serverRoot, "db/deployment").getAbsolutePath());
        serverProps.setProperty("DB_User", "sa");
        serverProps.setProperty("DB_Password", "");
        serverProps.setProperty("users", "dora,emil");
        server = RmiServerProcess.start(RmiServerProcess.writeSettings(tmp.newFile("server.properties"), serverProps),
                "management");

        // the client knows no users of its own: the answer can only come from the server
        Properties clientProps = new Properties();
        clientProps.setProperty("mode", "client");
        clientProps.setProperty("root.dir", tmp.newFolder("client").getAbsolutePath());
        clientProps.setProperty("basketserver.hosts", "localhost");
        clientProps.setProperty("basketserver.ports", String.valueOf(port));
        PropertyFile.load(clientProps);

        IDeploymentManagementService service = DeploymentManagmentServiceProxy.getManagmentService();
        assertTrue("the client must get a remote proxy", Proxy.isProxyClass(service.getClass()));
        assertEquals(new HashSet<String>(Arrays.asList("dora", "emil")),
                new HashSet<String>(Arrays.asList(service.getUsers())));
    }
}
