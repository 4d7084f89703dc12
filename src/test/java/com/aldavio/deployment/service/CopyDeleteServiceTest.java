/*
 * Tests copy and delete through the deployment management service on state built once for the
 * class. The users are alice, bob and carol. The store holds a global Prefs config set to red with
 * alice's override blue. Alice also has sort and icon files, Spread and Margin custom columns, a
 * basket layout using Spread, and a sidebar. Helpers look deployables and objects up by name
 * through the service and return sorted paths for comparison. All tests share and change this
 * state.
 */
package com.aldavio.deployment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigDescriptor;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserCustomColumnBean;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.CustomColumnManager;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;
import com.indigo.neuron.client.BaseBlotterLayout;
import com.indigo.neuron.client.ColumnState;
import com.indigo.neuron.filter.BasicFilter;
import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.filter.FilterInfo;
import com.indigo.utils.properties.ConfigUtil;

import configdescriptor.DeploymentConfigDescriptor;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copying between users and deleting, through the management service the server registers, on alice's
 * files, layouts, custom columns, sidebar and user configuration.
 */
public class CopyDeleteServiceTest {

    private static final String PREFS = "/Products/Test/Prefs";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static IDeploymentManagementService service;

    /** Another product's config that users may override (a global description). */
    public static class PrefsDescriptor implements ConfigDescriptor {
        /**
         * A single description for the Prefs key, marked global so users can hold overrides such
         * as "/Users/alice".
         */
        public List<ConfigDescription> getConfigDescriptions() {
            ConfigDescription cd = new ConfigDescription();
            cd.setKey(PREFS);
            cd.setGlobal(true);
            return Arrays.asList(cd);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Properties props = TestSettings.serverWithDatabase(tmp.getRoot());
        props.setProperty("users", "alice,bob,carol");
        TestSettings.loadWithDatabase(props);

        IConfigManager store = ConfigManagerFactory.getInstance().getConfigManager();
        ConfigManagerFactory.getInstance().registerConfigDescriptor(new DeploymentConfigDescriptor());
        ConfigManagerFactory.getInstance().registerConfigDescriptor(new PrefsDescriptor());
        // The global instance "Prefs" is red and alice's override is blue; the copy test expects
        // bob to end up with blue.
        store.saveConfig(config("Prefs", "red"));
        store.saveConfig(config("/Users/alice", "blue"));

        // Files in alice's workspace that the Sorts and Custom Icons deployables list.
        for (String path : new String[] { "sorts/basket/bySize.xml", "img/star.png" }) {
            File file = new File(tmp.getRoot(), "users/alice/data/workspace/" + path);
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file);
            writer.write("<data/>");
            writer.close();
        }

        // The manager is created directly only to seed alice's columns before the service is used.
        CustomColumnManager ccm = new CustomColumnManager(new Deployable("Custom Columns", "DataBase",
                "/data/workspace/customcols", false, false, false, "", CustomColumnManager.class.getName(), "", "",
                null, null, false, null, "", null, null));
        for (String column : new String[] { "Spread", "Margin" }) {
            UserCustomColumnBean bean = new UserCustomColumnBean();
            bean.setCompid("C1");
            bean.setSubid("alice");
            bean.setIptsdata("1");
            bean.setColumnName(column);
            bean.setColumnno("1");
            bean.setClassname("basket." + column);
            bean.setType("2");
            bean.setFormula("return 1;");
            bean.setDecimalplaces("2");
            bean.setSummable("1");
            File file = tmp.newFile(column + ".xml");
            XMLEncoder encoder = new XMLEncoder(new FileOutputStream(file));
            encoder.writeObject(bean);
            encoder.close();
            ccm.create("alice", new WorkspaceObject("/Custom Columns/basket/" + column), file);
        }
        // Both columns are saved in one bulk step after the two creates.
        ccm.bulkSaveOfWorkspaceObjects("alice");

        ConfigUtil configUtil = ConfigUtil.getDefaultInstance();
        // Layout Day shows the Spread column, which makes Spread a dependency of Day.
        configUtil.saveObject("alice", "layout.basket", "Day", layout("Spread"));
        SideBarData sidebar = new SideBarData("sb-trading", "Trading", (short) 0, null, false);
        sidebar.getGroups().add(new Group("Algos", null, 0));
        configUtil.saveObject("alice", "SideBarData", "sb-trading", sidebar);

        // Fetched last, once all seed data is in place.
        service = DeploymentManagmentServiceProxy.getManagmentService();
    }

    private static Config config(String id, String colour) {
        Config config = new Config();
        config.setKey(PREFS);
        config.setId(id);
        Config child = new Config();
        child.setKey("Colour");
        child.setValue(colour);
        config.addChild(child);
        return config;
    }

    private static BaseBlotterLayout layout(String column) {
        Map<String, ColumnState> states = new HashMap<String, ColumnState>();
        ColumnState state = new ColumnState();
        state.setName(column);
        state.setVisible(true);
        states.put(column, state);
        BaseBlotterLayout layout = new BaseBlotterLayout();
        layout.setColumnStates(states);
        return layout;
    }

    private static List<String> paths(String user, String deployable) throws Exception {
        List<String> paths = new ArrayList<String>();
        List<WorkspaceObject> objects = service.getWorkspaceObjectsPerDeployableRecursively(user, deployable);
        // A null listing gives an empty list, and sorting makes the comparisons independent of
        // order.
        if (objects != null) {
            for (WorkspaceObject object : objects) {
                paths.add(object.getPath());
            }
        }
        Collections.sort(paths);
        return paths;
    }

    private static WorkspaceObject find(String user, String deployable, String name) throws Exception {
        // Returns the first object with that name, or null when there is none.
        for (WorkspaceObject object : service.getWorkspaceObjectsPerDeployableRecursively(user, deployable)) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    private static Deployable deployable(String name) throws Exception {
        for (Deployable deployable : service.getDeployables()) {
            if (deployable.getName().equals(name)) {
                return deployable;
            }
        }
        return null;
    }

    @Test
    public void copyTakesMixedSelectionsAndWholeDeployables() throws Exception {
        // a custom column ahead of an icon file in one array: the column is copied too
        ResultObject mixed = service.copy("alice", new String[] { "bob" },
                new WorkspaceObject[] { find("alice", "Custom Columns", "Spread"), find("alice", "Custom Icons", "star.png") });
        assertTrue(mixed.getExceptionMap().toString(), mixed.getExceptionMap().isEmpty());
        // bob gets the basket folder and Spread only; Margin was not selected.
        assertEquals(Arrays.asList("/Custom Columns/basket", "/Custom Columns/basket/Spread"),
                paths("bob", "Custom Columns"));

        // whole SideBarData and User Configurations deployables, as the GUI sends a deployable node
        Map<Deployable, List<WorkspaceObject>> whole = new HashMap<Deployable, List<WorkspaceObject>>();
        // An empty list stands for every object of that deployable.
        whole.put(deployable("SideBarData"), new ArrayList<WorkspaceObject>());
        whole.put(deployable("User Configurations"), new ArrayList<WorkspaceObject>());
        ResultObject copied = service.copy(Arrays.asList(new UserWorkspaceObject("alice", whole)), "bob");
        assertTrue(copied.getExceptionMap().toString(), copied.getExceptionMap().isEmpty());
        // bob's sidebar paths must match alice's exactly.
        assertEquals(paths("alice", "SideBarData"), paths("bob", "SideBarData"));
        Config bobs = ConfigManagerFactory.getInstance().getConfigManager().loadConfig(new ConfigPath(PREFS,
                "/Users/bob"));
        // bob gets alice's override value blue, not the global red.
        assertEquals("blue", bobs.getValue("Colour"));
    }

    @Test
    public void deleteRemovesCustomColumnsOfMixedSelectionsAndUnusedDependencies() throws Exception {
        service.copy("alice", new String[] { "carol" }, new WorkspaceObject[] { find("alice", "Layouts", "Day") });
        // carol's Night layout uses Qty, so Spread is used by no layout other than Day.
        ConfigUtil.getDefaultInstance().saveObject("carol", "layout.basket", "Night", layout("Qty"));
        // Copying Day to carol brought its Spread column along.
        assertEquals(Arrays.asList("/Custom Columns/basket", "/Custom Columns/basket/Spread"),
                paths("carol", "Custom Columns"));

        // deleting Day with its dependencies removes Spread, which no other layout of carol uses
        ResultObject deleted = service.delete("carol", new WorkspaceObject[] { find("carol", "Layouts", "Day") }, true);
        assertTrue(deleted.getExceptionMap().toString(), deleted.getExceptionMap().isEmpty());
        // Even the basket folder is gone once Spread is removed.
        assertEquals(Collections.emptyList(), paths("carol", "Custom Columns"));

        // a custom column ahead of a sort file in one array is deleted, for alice only
        service.delete("alice", new WorkspaceObject[] { find("alice", "Custom Columns", "Margin"),
                find("alice", "Sorts", "bySize.xml") }, false);
        // Only Margin is gone from alice's columns, and Spread stays.
        assertEquals(Arrays.asList("/Custom Columns/basket", "/Custom Columns/basket/Spread"),
                paths("alice", "Custom Columns"));
        // The sort file is removed while its basket folder remains.
        assertEquals(Arrays.asList("/Sorts/basket"), paths("alice", "Sorts"));
    }

    @Test
    public void copiedFilterAddsOnlyItsOwnTab() throws Exception {
        File file = new File(tmp.getRoot(), "users/alice/data/workspace/filters/basket/basketFilterB.xml");
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write("<filter/>");
        writer.close();
        FilterConfig alices = new FilterConfig();
        FilterConfig bobs = new FilterConfig();
        for (String tab : new String[] { "A", "B" }) {
            BasicFilter filter = new BasicFilter();
            filter.setName(tab);
            alices.getFilterInfo((short) 1).getFiltersMap().put(tab, filter);
            alices.getFilterInfo((short) 1).getTabsOrder().add(tab);
        }
        // bob already holds tab A, the same filter object as alice's A.
        bobs.getFilterInfo((short) 1).getFiltersMap().put("A", alices.getFilterInfo((short) 1).getFiltersMap().get("A"));
        bobs.getFilterInfo((short) 1).getTabsOrder().add("A");
        ConfigUtil configUtil = ConfigUtil.getDefaultInstance();
        configUtil.saveObject("alice", "gui.preferences", "filters", alices);
        configUtil.saveObject("bob", "gui.preferences", "filters", bobs);

        // Copies only the B filter file.
        ResultObject copied = service.copy("alice", new String[] { "bob" },
                new WorkspaceObject[] { find("alice", "Filters", "basketFilterB.xml") });
        assertTrue(copied.getExceptionMap().toString(), copied.getExceptionMap().isEmpty());
        FilterInfo bobsBasket = ((FilterConfig) configUtil.loadObject("bob", "gui.preferences", "filters"))
                .getFilterInfo((short) 1);
        // B is appended after bob's existing A, and A is not added a second time.
        assertEquals(Arrays.asList("A", "B"), bobsBasket.getTabsOrder());
    }
}
