/*
 * Starts one server JVM for the whole class, with an H2 database, four users and sequential
 * importers, and loads this JVM as a client of it. Each test builds a zip export dump, streams it
 * over RMIIO into a tmp file of alice on the server, and calls one of the client service's
 * importDump overloads. It then checks the result's exception map or the files under the server
 * root. All tests share that server and root, so what one test changes there, such as bob's sorts
 * path made a plain file, stays for any test that runs later.
 */
package com.aldavio.deployment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.configuration.bean.HotButtonData;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;
import com.healthmarketscience.rmiio.RemoteOutputStreamClient;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Import of an export dump through the server, with the importers run one after another
 * (ENABLE_DMT_MULTI_THREADING=false): the result of an import reports the failures, and only them.
 */
public class ImportDumpTest {

    /**
     * As a class rule, the folder exists before startServer runs and is deleted after the class,
     * so the server root, settings file and marker files last through every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null if startServer throws before the process is up, which stopServer checks.
     */
    private static RmiServerProcess server;

    private static File serverRoot;

    @BeforeClass
    public static void startServer() throws Exception {
        int port = RmiServerProcess.freePort();
        serverRoot = tmp.newFolder("server");
        // Passing null as mode leaves out the mode property, as the platform's start class
        // expects; the helper also adds the database under serverRoot and a second free port.
        Properties serverProps = TestSettings.serverWithDatabase(null, serverRoot, port);
        serverProps.setProperty("users", "alice,bob,carol,dave");
        // With importers run one after another, the order of a per-user map is the order of the
        // imports.
        serverProps.setProperty("ENABLE_DMT_MULTI_THREADING", "false");
        // Blocks up to 120 seconds until EXPORT_IMPORT_SERVICE is bound in the registry on port,
        // and fails at once if the process exits first.
        server = RmiServerProcess.startPlatformServer(standin.ServerStart.class.getName(),
                RmiServerProcess.writeSettings(tmp.newFile("server.properties"), serverProps), port,
                "EXPORT_IMPORT_SERVICE");

        // Loaded only after the service is bound, so the client settings point at a live registry
        // on port.
        TestSettings.loadClient(tmp.newFolder("client"), port, "alice");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Uses destroy, not stop, since this start class does not end when its stdin closes.
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    public void importedSidebarIsNotReportedAsFailed() throws Exception {
        // One group holding one hot button, so the encoded sidebar has nested beans, not just flat
        // fields.
        SideBarData sidebar = new SideBarData("sb-trading", "Trading", (short) 0, null, false);
        Group group = new Group("Algos", null, 0);
        HotButtonData button = new HotButtonData();
        button.setName("VWAP");
        group.addAction(button);
        sidebar.getGroups().add(group);
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // Closing the encoder writes the closing tags; calling toByteArray before close would give
        // incomplete XML.
        XMLEncoder encoder = new XMLEncoder(xml);
        encoder.writeObject(sidebar);
        encoder.close();

        ResultObject result = ClientSideDeploymentManagementService.getInstance().importDump("alice",
                upload("alice/data/workspace/apps/SideBarData/sb-trading", xml.toByteArray()), new String[] { "dave" });

        assertTrue("no failures: " + result.getExceptionMap(), result.getExceptionMap().isEmpty());
    }

    @Test
    public void importedSidebarAndFilterConfigNamingOtherClassesAreNotDecoded() throws Exception {
        // Each marker appears only if the server decodes the matching entry's bean XML, so its
        // absence afterwards shows the entry was not decoded.
        File sidebarMarker = new File(tmp.getRoot(), "sidebar-created");
        File filtersMarker = new File(tmp.getRoot(), "filters-created");
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("alice/data/workspace/apps/SideBarData/sb-other", createsFile(sidebarMarker));
        // An ordinary filter file sits between the two crafted entries, and the LinkedHashMap
        // keeps that zip order.
        entries.put("alice/data/workspace/filters/basket/basketFilterBig.xml", "<filter/>".getBytes("UTF-8"));
        entries.put("alice/data/workspace/views/gui.preferences/filters", createsFile(filtersMarker));

        ClientSideDeploymentManagementService.getInstance().importDump("alice", upload(entries), new String[] { "dave" });

        assertFalse("the sidebar file was decoded", sidebarMarker.exists());
        assertFalse("the filter config was decoded", filtersMarker.exists());
    }

    @Test
    public void perUserImportReturnsTheErrorOfAnEarlierDestinationUser() throws Exception {
        // bob's Sorts folder on the server is a plain file, so his copy of the sort cannot be written
        File bobSorts = new File(serverRoot, "users/bob/data/workspace/sorts");
        // The folder is deleted first so that a plain file can take its path; deleteDirectory does
        // nothing if the folder is missing.
        FileUtils.deleteDirectory(bobSorts);
        FileUtils.writeStringToFile(bobSorts, "not a folder", "UTF-8");

        // bob first, then carol
        byte[] sort = "sortA".getBytes("UTF-8");
        // bob is imported before carol, so the checks below show that carol's later success does
        // not replace bob's earlier error.
        Map<String, WorkspaceObject> userToZip = new LinkedHashMap<String, WorkspaceObject>();
        userToZip.put("bob", upload("alice/data/workspace/sorts/s1.srt", sort));
        userToZip.put("carol", upload("alice/data/workspace/sorts/s1.srt", sort));
        ResultObject result = ClientSideDeploymentManagementService.getInstance().importDump("alice", userToZip);

        assertEquals("sortA", FileUtils.readFileToString(
                new File(serverRoot, "users/carol/data/workspace/sorts/s1.srt"), "UTF-8"));
        assertEquals("bob's failure is reported: " + result.getExceptionMap(), 1, result.getExceptionMap().size());
        assertTrue(result.getExceptionMap().values().iterator().next().getMessage().contains("users/bob/"));
    }

    @Test
    public void perUserImportOfAWholeUserUploadsItsFiles() throws Exception {
        // an export dump of alice holding one sort, unzipped into the client's temp folder as ImportGUI does
        File unzipped = new File(FileSystemUtil.getTempDir(DeploymentUtils.getCurrentUser()), "import_temp_1");
        // The empty deploymentMarkFile marks the folder as a dump, like the last entry that upload
        // writes into each zip.
        FileUtils.writeStringToFile(new File(unzipped, "deploymentMarkFile"), "", "UTF-8");
        FileUtils.writeStringToFile(new File(unzipped, "alice/data/workspace/sorts/basket/bySide.xml"),
                "<sort>bySide</sort>", "UTF-8");

        // all of alice, with no workspace map, to carol, whom the other tests leave untouched
        Map<String, List<UserWorkspaceObject>> destUserToObjects = new LinkedHashMap<String, List<UserWorkspaceObject>>();
        destUserToObjects.put("carol", Collections.singletonList(new UserWorkspaceObject("alice", null)));
        // This overload takes the unzipped folder on the client rather than a WorkspaceObject
        // already on the server.
        ClientSideDeploymentManagementService.getInstance().importDump("alice", destUserToObjects, unzipped);

        assertEquals("<sort>bySide</sort>", FileUtils.readFileToString(
                new File(serverRoot, "users/carol/data/workspace/sorts/basket/bySide.xml"), "UTF-8"));
    }

    /** Bean XML that, once decoded, creates the given file. */
    private static byte[] createsFile(File file) throws Exception {
        return ("<java><object class=\"java.io.FileOutputStream\"><string>" + file.getAbsolutePath()
                + "</string></object></java>").getBytes("UTF-8");
    }

    /** Uploads an export dump holding one entry into a tmp file of alice on the server. */
    private static WorkspaceObject upload(String entry, byte[] content) throws Exception {
        return upload(Collections.singletonMap(entry, content));
    }

    /** Uploads an export dump holding the given entries into a tmp file of alice on the server. */
    private static WorkspaceObject upload(Map<String, byte[]> entries) throws Exception {
        // The proxy reaches the server's workspace service over RMI through the client settings
        // loaded in startServer.
        IWorkspaceObjectSystemService service = WorkspaceObjectSystemServiceProxy.getWorkspaceObjectSystemService();
        WorkspaceObject tmpObject = service.createTmpFile("alice");
        // Bytes written here travel through the RMIIO remote stream into alice's tmp file on the
        // server.
        OutputStream out = RemoteOutputStreamClient.wrap(service.getRMIIOOutputStream("alice", tmpObject));
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            zip.putNextEntry(new ZipEntry(entry.getKey()));
            zip.write(entry.getValue());
        }
        // The empty deploymentMarkFile entry goes last, after the given entries.
        zip.putNextEntry(new ZipEntry("deploymentMarkFile"));
        // Closing writes the zip's central directory and closes the remote stream, so the tmp file
        // is complete before it is returned for import.
        zip.close();
        return tmpObject;
    }
}
