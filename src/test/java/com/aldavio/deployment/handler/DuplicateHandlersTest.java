/*
 * Checks that FilterConfigHandler and GuiComponentDataHandler remove duplicates from preferences
 * held in the config store. Before each test, server-mode settings with a database are loaded
 * under a temporary root. Each test saves an object through ConfigUtilFactory's IConfigUtil under
 * a user, a section and a key, runs the handler with a null argument, then reloads the same entry
 * and checks what remains.
 */
package com.aldavio.deployment.handler;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aldavio.deployment.service.TestSettings;
import com.indigo.neuron.filter.BasicFilter;
import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.filter.FilterInfo;
import com.indigo.neuron.gui.GuiComponentData;
import com.indigo.utils.properties.ConfigUtilFactory;
import com.indigo.utils.properties.IConfigUtil;

/**
 * The start-up handlers clean the users' saved preferences of duplicates.
 */
public class DuplicateHandlersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Properties props = new Properties();
        props.setProperty("mode", "server");
        props.setProperty("root.dir", tmp.getRoot().getAbsolutePath());
        // Loading settings with a database rooted in a fresh temporary folder before each test
        // keeps saved preferences from carrying over between tests.
        TestSettings.loadWithDatabase(TestSettings.withDatabase(props, tmp.getRoot()));
    }

    @Test
    public void filterConfigHandlerRemovesDuplicateFilterTabs() throws Exception {
        IConfigUtil store = ConfigUtilFactory.getInstance();
        FilterConfig config = new FilterConfig();
        FilterInfo orders = config.getFilterInfo((short) 5);
        orders.getFiltersMap().put("Open", new BasicFilter());
        orders.getFiltersMap().put("Big", new BasicFilter());
        // The tab order names Open three times and Big twice; after cleaning, each name must
        // remain once.
        orders.getTabsOrder().addAll(Arrays.asList("Open", "Big", "Open", "Big", "Open"));
        // A second filter info with the single tab Mine must come back unchanged.
        config.getFilterInfo((short) 1).getTabsOrder().add("Mine");
        // The reload below uses the same user, section and key strings.
        store.saveObject("h5-filter-user", "gui.preferences", "filters", config);

        // The handler is run with null and must find the stored entry without an argument.
        new FilterConfigHandler().handle(null);

        FilterConfig cleaned = (FilterConfig) store.loadObject("h5-filter-user", "gui.preferences", "filters");
        List<String> tabs = cleaned.getFilterInfo((short) 5).getTabsOrder();
        assertEquals(2, tabs.size());
        // Size 2 together with set equality means each name appears once; the order of the two is
        // not checked.
        assertEquals(new HashSet<String>(Arrays.asList("Open", "Big")), new HashSet<String>(tabs));
        assertEquals(Arrays.asList("Mine"), cleaned.getFilterInfo((short) 1).getTabsOrder());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void guiComponentDataHandlerRemovesInstancesWithDuplicateNames() throws Exception {
        IConfigUtil store = ConfigUtilFactory.getInstance();
        Map<String, GuiComponentData> blotters = new HashMap<String, GuiComponentData>();
        // Two instances under different keys share the name Orders, and a third is named Baskets.
        blotters.put("first", component("Orders"));
        blotters.put("second", component("Orders"));
        blotters.put("third", component("Baskets"));
        Map<String, Map<String, GuiComponentData>> instances = new HashMap<String, Map<String, GuiComponentData>>();
        instances.put("OrdersBlotter", blotters);
        // The map of instance maps is saved under user h5-gui-user, section GuiComponentManager
        // and key GuiComponentInstancesData2.
        store.saveObject("h5-gui-user", "GuiComponentManager", "GuiComponentInstancesData2", instances);

        new GuiComponentDataHandler().handle(null);

        // loadObject returns Object, so the cast is unchecked, which the method's annotation
        // allows.
        Map<String, Map<String, GuiComponentData>> cleaned = (Map<String, Map<String, GuiComponentData>>) store
                .loadObject("h5-gui-user", "GuiComponentManager", "GuiComponentInstancesData2");
        Map<String, GuiComponentData> left = cleaned.get("OrdersBlotter");
        // Two entries must remain with the names Orders and Baskets; which of first or second
        // survives is not checked.
        assertEquals(2, left.size());
        Set<String> names = new HashSet<String>();
        for (GuiComponentData data : left.values()) {
            names.add(data.getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Orders", "Baskets")), names);
    }

    /**
     * Only the name is set, so the two Orders entries differ only in their map keys.
     */
    private static GuiComponentData component(String name) {
        GuiComponentData data = new GuiComponentData();
        data.setName(name);
        return data;
    }
}
