/*
 * Starts a server JVM that registers only the workspace service and writes a 200000-byte file into
 * alice's workspace under the server root. It then checks that the bytes streamed back to a client
 * over RMIIO match that file exactly.
 */
package com.aldavio.deployment.service;

import static org.junit.Assert.assertArrayEquals;

import com.aldavio.deployment.data.WorkspaceObject;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerSideWorkspaceObjectSystemServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One server per test; stopServer closes its stdin and destroys it if it has not exited within
     * 20 seconds.
     */
    private RmiServerProcess server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void rmiioDownloadReturnsTheServerFileBytes() throws Exception {
        int port = RmiServerProcess.freePort();
        File serverRoot = tmp.newFolder("server");
        server = RmiServerProcess.start(RmiServerProcess.writeSettings(tmp.newFile("server.properties"),
                TestSettings.settings("server", serverRoot, port)), "workspace");

        // a file in alice's server workspace (<root>/users/<user>)
        byte[] content = new byte[200000];
        for (int i = 0; i < content.length; i++) {
            // Bytes vary with i, not just with i mod 256; for i = 7 the value is 217 + 1 = 218
            // before the cast to byte.
            content[i] = (byte) (i * 31 + i / 7);
        }
        FileUtils.writeByteArrayToFile(new File(serverRoot, "users/alice/Layouts/blotter.xml"), content);

        TestSettings.loadClient(tmp.newFolder("client"), port, null);

        IWorkspaceObjectSystemService service = WorkspaceObjectSystemServiceProxy.getWorkspaceObjectSystemService();

        // The path is given relative to the user's workspace, so it resolves to the file written
        // above.
        InputStream in = RemoteInputStreamClient.wrap(
                service.getRMIIOInputStream("alice", new WorkspaceObject("/Layouts/blotter.xml")));
        try {
            assertArrayEquals(content, IOUtils.toByteArray(in));
        } finally {
            in.close();
        }
    }
}
