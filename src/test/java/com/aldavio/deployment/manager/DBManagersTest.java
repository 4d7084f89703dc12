/*
 * Exercises the layout, config table, custom column and view managers directly against a
 * database-backed store set up once for the class with users alice and bob. Each manager is built
 * from a Deployable made by the deployable helper, which varies only name, path and manager class.
 * Layout content is passed to create as a stream. Custom columns go in as XMLEncoder bean files
 * and are followed by bulkSaveOfWorkspaceObjects. Tests then check listing, reading, copying,
 * deleting, dependency lookup and the generated source. The store and temporary folder are shared
 * by all tests, so each works on its own config types, users or column names.
 */
package com.aldavio.deployment.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserCustomColumnBean;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.TestSettings;
import com.indigo.neuron.client.BaseBlotterLayout;
import com.indigo.neuron.client.ColumnState;
import com.indigo.neuron.gui.GuiComponentData;
import com.indigo.utils.properties.ConfigUtil;

import configdescriptor.DeploymentConfigDescriptor;

import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DB managers against the Oracle stand-in on a fresh H2 database.
 */
public class DBManagersTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setUp() throws Exception {
        Properties props = TestSettings.serverWithDatabase(tmp.getRoot());
        props.setProperty("users", "alice,bob");
        TestSettings.loadWithDatabase(props);
        ConfigManagerFactory.getInstance().registerConfigDescriptor(new DeploymentConfigDescriptor());
    }

    /**
     * Type "DATABASE" plus the given path and manager class name; every other constructor argument
     * is empty, false or null.
     */
    private static Deployable deployable(String name, String path, Class<?> manager) {
        return new Deployable(name, "DATABASE", path, false, false, false, "", manager.getName(), "", "", null, null,
                false, null, "", null, null);
    }

    /**
     * Reads one byte at a time until -1 and then closes the stream, so the caller gets all bytes
     * and the stream is used up.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    /** A custom column of the user, with formula "return 1;", two decimal places and summable. */
    private static UserCustomColumnBean columnBean(String user, String iptsdata, String className) {
        UserCustomColumnBean bean = new UserCustomColumnBean();
        bean.setCompid("C1");
        bean.setSubid(user);
        bean.setIptsdata(iptsdata);
        // Keeps the text after the first dot: "basket.Spread" gives "Spread". Without a dot,
        // indexOf returns -1 and the whole class name is kept.
        bean.setColumnName(className.substring(className.indexOf('.') + 1));
        bean.setColumnno("1");
        bean.setClassname(className);
        bean.setType("2");
        bean.setFormula("return 1;");
        bean.setDecimalplaces("2");
        bean.setSummable("1");
        return bean;
    }

    /** The bean written by XMLEncoder into a new file named after its column. */
    private static File beanFile(UserCustomColumnBean bean) throws IOException {
        // TemporaryFolder.newFile throws if the name already exists, so column names must not
        // repeat across tests of this class.
        File file = tmp.newFile(bean.getColumnName() + ".xml");
        // The bean's properties are written as XML, and close flushes and ends the document before
        // the file is handed to create.
        XMLEncoder encoder = new XMLEncoder(new FileOutputStream(file));
        encoder.writeObject(bean);
        encoder.close();
        return file;
    }

    private static List<String> names(WorkspaceObject[] objects) {
        List<String> names = new ArrayList<String>();
        // A null array from listFiles gives an empty list, and sorting makes the assertions
        // independent of listing order.
        if (objects != null) {
            for (WorkspaceObject object : objects) {
                names.add(object.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void layoutIsListedReadCopiedAndDeleted() throws Exception {
        LayoutManager lm = new LayoutManager(deployable("Layouts", "/data/workspace/layouts", LayoutManager.class));
        // The slash in "Day/Night" stays part of the name, since the basket folder later lists
        // exactly that one name.
        WorkspaceObject layout = lm.getWorkspaceObject("layout.basket", "Day/Night");
        // Non-ASCII characters encoded as UTF-8, so the read-back comparison checks that the bytes
        // survive a round trip through the database.
        byte[] content = "<java><string>Prix \u00e9t\u00e9 \u20ac</string></java>".getBytes(StandardCharsets.UTF_8);
        lm.create("alice", layout, new ByteArrayInputStream(content));

        WorkspaceObject folder = new WorkspaceObject("/Layouts/basket");
        // The top-level listing shows a "basket" folder derived from the "layout.basket" type.
        assertEquals(Arrays.asList("basket"), names(lm.listFiles("alice", new WorkspaceObject("/Layouts"), null)));
        assertEquals(Arrays.asList("Day/Night"), names(lm.listFiles("alice", folder, null)));
        // bob has no layouts yet, and for that case listFiles returns null rather than an empty
        // array.
        assertNull(lm.listFiles("bob", folder, null));
        assertArrayEquals(content, read(lm.getInputStream("alice", layout)));

        ResultObject copied = lm.copy("alice", Arrays.asList("bob"), layout, false);
        assertTrue(copied.getExceptionMap().isEmpty());
        assertArrayEquals(content, read(lm.getInputStream("bob", layout)));

        // After alice's layout is deleted, her folder lists nothing while bob's copy stays.
        assertTrue(lm.delete("alice", layout, false).getExceptionMap().isEmpty());
        assertNull(lm.listFiles("alice", folder, null));
        assertEquals(Arrays.asList("Day/Night"), names(lm.listFiles("bob", folder, null)));
    }

    @Test
    public void errorsOfTheProceduresReachTheCaller() throws Exception {
        LayoutManager lm = new LayoutManager(deployable("Layouts", "/data/workspace/layouts", LayoutManager.class));
        // "Missing" is never created, so each of the following calls fails.
        WorkspaceObject missing = lm.getWorkspaceObject("layout.quote", "Missing");

        // copy does not throw here; it records the failure in the exception map keyed by the
        // object.
        ResultObject copy = lm.copy("alice", Arrays.asList("bob"), missing, false);
        assertTrue(copy.getExceptionMap().get(missing).getMessage(),
                copy.getExceptionMap().get(missing).getMessage().endsWith("not found for user alice"));
        try {
            // With a null user, create throws an IOException whose message starts with the config
            // name.
            lm.create(null, missing, new ByteArrayInputStream(new byte[0]));
            fail("saved without a user");
        } catch (IOException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().startsWith("Error in saving the config Missing : User"));
        }
        try {
            lm.getInputStream("alice", missing);
            fail("read a config that does not exist");
        } catch (IOException ex) {
            // The message is "No result found for " followed by the object's string form.
            assertEquals("No result found for " + missing, ex.getMessage());
        }
    }

    @Test
    public void plainSelectGivesExactlyTheUsersConfigs() throws Exception {
        ConfigUtil store = ConfigUtil.getDefaultInstance();
        store.saveObject("alice", "AldavioApp", "1-Trader", "a");
        // This entry must not show up in alice's listing, which is expected to hold only her
        // "AldavioApp" entry.
        store.saveObject("alice", "gui.preferences", "filters", "view type, not a user setting");
        store.saveObject("bob", "AldavioApp", "2-Bob's", "b");
        store.saveObject("bob", "AldavioApp", "3-Other", "c");

        ConfigTableManager ctm = new ConfigTableManager(
                deployable("User Settings", "/data/workspace/configs", ConfigTableManager.class));
        assertEquals(Arrays.asList("1-Trader"), names(ctm.getWorkspaceObjects("alice", false)));
        assertEquals(Arrays.asList("2-Bob's", "3-Other"), names(ctm.getWorkspaceObjects("bob", false)));
        WorkspaceObject bobs = ctm.getWorkspaceObject("AldavioApp", "2-Bob's");
        // decodeXML turns the stored stream back into the saved value "b".
        assertEquals("b", ctm.decodeXML(ctm.getInputStream("bob", bobs), bobs));
    }

    @Test
    public void customColumnsAreSavedListedDuplicatedAndDeleted() throws Exception {
        CustomColumnManager ccm = new CustomColumnManager(
                deployable("Custom Columns", "/data/workspace/customcols", CustomColumnManager.class));
        for (String column : new String[] { "Spread", "Margin" }) {
            UserCustomColumnBean bean = columnBean("alice", "7", "basket." + column);
            // Both columns here get a group formula, unlike the Rebate column in a later test.
            bean.setGroupFormula("sum");
            File file = beanFile(bean);
            ccm.create("alice", new WorkspaceObject("/Custom Columns/basket/" + column), file);
        }
        // The listing is checked only after the bulk save for alice.
        ccm.bulkSaveOfWorkspaceObjects("alice");

        WorkspaceObject folder = new WorkspaceObject("/Custom Columns/basket");
        WorkspaceObject[] saved = ccm.listFiles("alice", folder, null);
        assertEquals(Arrays.asList("Margin", "Spread"), names(saved));
        // Both columns have IPTSDATA "7" and two decimal places, so saved[0] gives the same values
        // whichever column comes first. IPTSDATA comes back as a Long.
        assertEquals(Long.valueOf(7), saved[0].getAttribute("IPTSDATA"));
        assertEquals("2", saved[0].getAttribute("DECIMALPLACES"));
        assertNull(ccm.listFiles("bob", folder, null));

        // This copy takes a list of objects, not a single one.
        ccm.copy("alice", Arrays.asList("bob"), Arrays.asList(saved), true);
        assertEquals(Arrays.asList("Margin", "Spread"), names(ccm.listFiles("bob", folder, null)));

        // Spread is expected to remain, so this relies on listFiles putting Margin first in the
        // array.
        ccm.delete("alice", Arrays.asList(saved[0]), false);
        assertEquals(Arrays.asList("Spread"), names(ccm.listFiles("alice", folder, null)));
        // Deleting alice's column leaves bob's copies untouched.
        assertEquals(Arrays.asList("Margin", "Spread"), names(ccm.listFiles("bob", folder, null)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void indexDetailLayoutDependsOnItsCustomColumn() throws Exception {
        // Class name "index_detail.Weight" gives column name "Weight", which the layout below
        // refers to.
        File file = beanFile(columnBean("bob", "11", "index_detail.Weight"));
        CustomColumnManager ccm = new CustomColumnManager(
                deployable("Custom Columns", "/data/workspace/customcols", CustomColumnManager.class));
        ccm.create("bob", new WorkspaceObject("/Custom Columns/index_detail/Weight"), file);
        ccm.bulkSaveOfWorkspaceObjects("bob");

        ColumnState state = new ColumnState();
        state.setName("Weight");
        state.setVisible(true);
        Map<String, ColumnState> states = new HashMap<String, ColumnState>();
        states.put("Weight", state);
        BaseBlotterLayout layout = new BaseBlotterLayout();
        // The layout refers to the column only by the name "Weight" in its column states.
        layout.setColumnStates(states);
        ConfigUtil.getDefaultInstance().saveObject("bob", "layout.index_detail", "Weights", layout);

        LayoutManager lm = new LayoutManager(deployable("Layouts", "/data/workspace/layouts", LayoutManager.class));
        // The result maps each deployable path to the objects needed, and the column is expected
        // under "/data/workspace/customcols".
        ResultObject result = lm.getDependencies("bob", lm.getWorkspaceObject("layout.index_detail", "Weights"), false);
        Map<String, WorkspaceObject[]> dependencies = (Map<String, WorkspaceObject[]>) result.getResult();
        assertEquals(Arrays.asList("Weight"), names(dependencies.get("/data/workspace/customcols")));
    }

    @Test
    public void customColumnWithoutGroupFormulaKeepsItsAbsoluteValueInTheSource() throws Exception {
        UserCustomColumnBean bean = columnBean("carol", "1", "basket.Rebate");
        // A filesystem formula is set and no group formula; the generated source must then declare
        // ABS_VALUE true.
        bean.setFilesystemFormula("return 1;");
        File file = beanFile(bean);
        CustomColumnManager ccm = new CustomColumnManager(
                deployable("Custom Columns", "/data/workspace/customcols", CustomColumnManager.class));
        // Here the object comes from getWorkspaceObject with type and name, not from a path
        // string.
        ccm.create("carol", ccm.getWorkspaceObject("basket.Rebate", "Rebate"), file);
        assertTrue(ccm.bulkSaveOfWorkspaceObjects("carol").getExceptionMap().isEmpty());

        // The generated Java source sits under carol's workspace in the basket folder, named after
        // the column.
        File source = new File(tmp.getRoot(), "users/carol/data/workspace/customcols/basket/Rebate.java");
        String text = new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("public static final boolean ABS_VALUE = true;"));
    }

    @Test
    public void copyingViewInstancesLeavesTheSourceInstancesForTheNextUser() {
        GuiComponentData main = new GuiComponentData();
        main.setName("Main");
        GuiComponentData other = new GuiComponentData();
        other.setName("Other");
        Map<String, GuiComponentData> source = new HashMap<String, GuiComponentData>();
        source.put("s1", main);
        source.put("s2", other);
        GuiComponentData bobsMain = new GuiComponentData();
        // bob already has a component named "main" under key d1 in the destination.
        bobsMain.setName("main");
        Map<String, GuiComponentData> bobs = new HashMap<String, GuiComponentData>();
        bobs.put("d1", bobsMain);
        Map<String, Map<String, GuiComponentData>> dest = new HashMap<String, Map<String, GuiComponentData>>();
        dest.put("Basket Blotter", bobs);

        // The expected keys show that Other is added under its source key s2, Main under s1 is not
        // added, and bob's d1 stays.
        ViewManager.copyGuiComponentDatas("Basket Blotter", source, dest);
        // The source map still holds both entries, so it can be copied to another user afterwards.
        assertEquals(2, source.size());
        assertEquals(new TreeSet<String>(Arrays.asList("d1", "s2")), dest.get("Basket Blotter").keySet());
    }
}
