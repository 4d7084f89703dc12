/*
 * Tests the sidebar import and export path in server mode, backed by a database under a temporary
 * root. setUp builds a SideBarManager for a SideBarData deployable, and the tests store, look up
 * and export sidebars through that manager. The strategy from TargetSelectionStrategyFactory
 * writes a source sidebar for each target user and is then asked again for duplicates. Copies
 * written for export and import are read back with XMLDecoder so their fields can be compared.
 */
package com.aldavio.deployment.strategies.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.SideBarWO;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.importer.SideBarDataImporter;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.configuration.bean.HotButtonData;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

/**
 * A sidebar imported with the default strategies (what SideBarDataImporter.importDump runs for
 * each sidebar of a dump) is created for the target user, and a second look at the same sidebar
 * reports it as a duplicate. The copies written for an export or an import keep the whole sidebar,
 * and stored data that names another class is not decoded.
 */
public class SideBarImportStrategyTest {

    /**
     * Gives each test its own root, used as the settings root.dir and for the database, so
     * sidebars stored by one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Its path "/data/workspace/SideBarData" is reused by the export test to lay out the unzipped
     * user folder.
     */
    private Deployable deployable;

    private SideBarManager manager;

    /**
     * Loads server-mode settings with a database under the temporary root first, and only then
     * builds the manager for the deployable.
     */
    @Before
    public void setUp() throws Exception {
        Properties props = new Properties();
        props.setProperty("mode", "server");
        props.setProperty("root.dir", tmp.getRoot().getAbsolutePath());
        TestSettings.loadWithDatabase(TestSettings.withDatabase(props, tmp.getRoot()));
        // Names SideBarManager as the persistence manager class; the list and map arguments are
        // empty rather than null.
        deployable = new Deployable("SideBarData", "DB", "/data/workspace/SideBarData", true, true, true,
                null, SideBarManager.class.getName(), null, null, new ArrayList<String>(),
                new HashMap<String, String[]>(), true, new ArrayList<String>(), null, new HashMap<String, String>(),
                new HashMap<String, String>());
        manager = new SideBarManager(deployable);
    }

    @Test
    public void importPutsNewSidebarForTargetUserAndReportsDuplicateWhenItExists() throws Exception {
        // One group "Algos" holding one hot button, so the stored copy can be checked down to a
        // button's fields.
        SideBarData source = new SideBarData("sb-trading", "Trading", (short) 0, null, false);
        Group group = new Group("Algos", null, 0);
        HotButtonData button = new HotButtonData();
        button.setName("VWAP");
        button.setAppId("algo");
        button.setAppLaunchDataName("vwap-default");
        group.addAction(button);
        source.getGroups().add(group);
        // Marked as not a folder, so the strategy handles it as a single sidebar.
        WorkspaceObject object = new WorkspaceObject("/SideBarData/sb-trading");
        object.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
        List<String> targets = Arrays.asList("bob");

        // An empty option map selects the factory's default strategy.
        SideBarCITargetSelectionStrategy strategy = TargetSelectionStrategyFactory.getInstance()
                .getStrategy(new HashMap<String, String>(), manager);
        // Imports alice's sidebar for the single target user bob.
        ResultObject imported = strategy.performOpertaion(object, "alice", targets, source);

        // A null exception map and an empty one both count as success.
        assertTrue("no errors: " + imported.getExceptionMap(), imported.getExceptionMap() == null
                || imported.getExceptionMap().isEmpty());
        Map<String, SideBarData> bobs = manager.loadSidebarsForUsers("bob");
        SideBarData stored = bobs.get("sb-trading");
        assertNotNull("the sidebar is stored for bob: " + bobs.keySet(), stored);
        assertEquals("Trading", stored.getName());
        HotButtonData storedButton = (HotButtonData) stored.getGroupByName("Algos").getActionsList().get(0);
        assertEquals("VWAP", storedButton.getName());
        assertEquals("vwap-default", storedButton.getAppLaunchDataName());
        // carol is not among the targets, so her map stays empty; this shows only listed users are
        // written.
        assertTrue(manager.loadSidebarsForUsers("carol").isEmpty());

        // The same source and targets are checked again; the result maps each user to the
        // workspace objects already found for them.
        ResultObject duplicates = TargetSelectionStrategyFactory.getInstance()
                .getStrategy(new HashMap<String, String>(), manager).exists(object, "alice", targets, source);
        @SuppressWarnings("unchecked")
        Map<String, List<WorkspaceObject>> perUser = (Map<String, List<WorkspaceObject>>) duplicates.getResult();
        assertNotNull("the existing sidebar is reported", perUser);
        assertFalse(perUser.get("bob").isEmpty());
        // Only the prefix is compared: the duplicate is reported under the sidebar's name
        // "Trading" below /SideBarData/Global, and whatever follows is not checked.
        assertEquals("/SideBarData/Global/Trading", perUser.get("bob").get(0).getPath().substring(0,
                "/SideBarData/Global/Trading".length()));

        ResultObject none = TargetSelectionStrategyFactory.getInstance()
                .getStrategy(new HashMap<String, String>(), manager)
                .exists(object, "alice", Arrays.asList("carol"), source);
        // With no match, the result is null rather than an empty map.
        assertNull("nothing is reported for a user without the sidebar", none.getResult());
    }

    @Test
    public void exportedAndImportedSidebarKeepsItsDockingStateAndProperties() throws Exception {
        // The docking state and one properties entry are what the assertions below expect to
        // survive both copies.
        SideBarData stored = new SideBarData("sb-trading", "Trading", (short) 0, null, false);
        stored.setDockingState("WEST");
        stored.getProperties().put("width", 240);
        File unzipped = tmp.newFolder("unzipped");
        // The layout is <unzipped>/alice/data/workspace/SideBarData/sb-trading: user folder, then
        // the deployable path, then the sidebar id.
        File xml = new File(unzipped, "alice" + deployable.getPath() + "/sb-trading");
        xml.getParentFile().mkdirs();
        // The encoder must be closed before reading, or the XML document is not finished on disk.
        XMLEncoder encoder = new XMLEncoder(new FileOutputStream(xml));
        encoder.writeObject(stored);
        encoder.close();

        // the copy of the sidebar that the client zips for an import of it
        File picked = new SideBarDataImporter(unzipped.getAbsolutePath(), deployable, null).createTmpFile(
                new SideBarWO("/SideBarData/Global/Trading", "sb-trading"), unzipped, "alice");
        // The copy picked for the import must still decode as a full SideBarData.
        SideBarData imported = (SideBarData) new XMLDecoder(new FileInputStream(picked)).readObject();
        assertEquals("WEST", imported.getDockingState());
        assertEquals(240, imported.getProperties().get("width"));

        // the sidebar as the server exports it
        InputStream exported = manager.getInputStream(new FileInputStream(xml),
                new SideBarWO("/SideBarData/Global/Trading", "sb-trading"));
        // The server's export stream is decoded the same way as the import copy.
        SideBarData read = (SideBarData) new XMLDecoder(exported).readObject();
        assertEquals("WEST", read.getDockingState());
        assertEquals(240, read.getProperties().get("width"));
    }

    @Test
    public void storedSidebarNamingAnotherClassIsNotDecoded() throws Exception {
        // Decoding the element below would build a FileOutputStream and create this file, so its
        // absence shows no object was built.
        File marker = new File(tmp.getRoot(), "created");
        // XMLEncoder format naming java.io.FileOutputStream with the marker's path as its
        // constructor argument.
        String stored = "<java><object class=\"java.io.FileOutputStream\"><string>" + marker.getAbsolutePath()
                + "</string></object></java>";
        // getInputStream has to refuse this data with an IOException; a normal return fails the
        // test.
        try {
            manager.getInputStream(new ByteArrayInputStream(stored.getBytes("UTF-8")),
                    new WorkspaceObject("/SideBarData/sb-other"));
            fail("read as a sidebar");
        } catch (IOException expected) {
        }
        // Checked after the catch, so an object built before the exception was thrown still fails
        // the test.
        assertFalse("the stored data was decoded", marker.exists());
    }
}
