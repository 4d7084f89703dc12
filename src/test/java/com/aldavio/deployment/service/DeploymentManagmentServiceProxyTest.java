package com.aldavio.deployment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        Properties serverProps = TestSettings.withDatabase(TestSettings.settings("server", serverRoot, port),
                serverRoot);
        serverProps.setProperty("users", "dora,emil");
        server = RmiServerProcess.start(RmiServerProcess.writeSettings(tmp.newFile("server.properties"), serverProps),
                "management");

        // the client knows no users of its own: the answer can only come from the server
        TestSettings.loadClient(tmp.newFolder("client"), port, null);

        IDeploymentManagementService service = DeploymentManagmentServiceProxy.getManagmentService();
        assertTrue("the client must get a remote proxy", Proxy.isProxyClass(service.getClass()));
        assertEquals(new HashSet<String>(Arrays.asList("dora", "emil")),
                new HashSet<String>(Arrays.asList(service.getUsers())));
    }
}
