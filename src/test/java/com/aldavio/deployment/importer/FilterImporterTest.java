/*
 * Checks that a filter file exported from one user's workspace through the deployment management
 * service can be imported for another user. The first test also checks that the source user's
 * filter config entry follows the file. Each test loads server settings with a database into the
 * class's temporary folder. It then finds the "Filters" deployable and the wanted object by name,
 * and maps the deployable to a one-element list of objects. That selection goes to
 * createExportDump, whose tmp object is passed to importDump. Results are verified by reading the
 * target user's file and saved config back.
 */
package com.aldavio.deployment.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.IDeploymentManagementService;
import com.aldavio.deployment.service.TestSettings;
import com.indigo.neuron.filter.BasicFilter;
import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.filter.FilterInfo;
import com.indigo.utils.properties.ConfigUtilFactory;

import configdescriptor.DeploymentConfigDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A filter of alice, exported by FilterManager (with its dependency, her filter config) and imported by
 * FilterImporter for bob, through the management service of the server.
 */
public class FilterImporterTest {

    /**
     * One folder serves both tests, and loadServerSettings runs again in each test with a
     * different user list over that same root.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportedFilterArrivesForAnotherUserWithItsConfig() throws Exception {
        loadServerSettings("alice,bob");

        // alice's filter file of the basket blotter, and her filter config naming it
        File filterFile = new File(tmp.getRoot(), "users/alice/data/workspace/filters/basket/basketFilterBig.xml");
        // The text holds an XML entity and is compared as text after import, so the import has to
        // carry the file content over unchanged.
        FileUtils.writeStringToFile(filterFile, "<filter>qty &gt; 1000</filter>", "UTF-8");
        BasicFilter big = new BasicFilter();
        big.setName("Big");
        big.setCondition("qty > 1000");
        FilterConfig aliceConfig = new FilterConfig();
        // Tab placement 3 is checked on bob's config at the end, which shows that config-level
        // settings travel with the filter.
        aliceConfig.setTabPlacement(3);
        // The same short key 1 is used when bob's config is read back, so both sides address the
        // same filter info.
        FilterInfo basket = aliceConfig.getFilterInfo((short) 1);
        basket.getFiltersMap().put("Big", big);
        // The name goes into the tab order as well as the filter map, because bob's tab order is
        // asserted to be exactly ["Big"].
        basket.getTabsOrder().add("Big");
        // Saved under alice with category "gui.preferences" and name "filters", the same
        // coordinates later used to load bob's config.
        ConfigUtilFactory.getInstance().saveObject("alice", "gui.preferences", "filters", aliceConfig);

        IDeploymentManagementService service = DeploymentManagmentServiceProxy.getManagmentService();
        Deployable filters = null;
        // Scans every deployable and keeps the last one named "Filters" as the selection key.
        for (Deployable deployable : service.getDeployables()) {
            if (deployable.getName().equals("Filters")) {
                filters = deployable;
            }
        }
        WorkspaceObject filterObject = null;
        // The recursive listing reaches into the nested basket folder, so the file can be matched
        // by its bare name.
        for (WorkspaceObject object : service.getWorkspaceObjectsPerDeployableRecursively("alice", "Filters")) {
            if (object.getName().equals("basketFilterBig.xml")) {
                filterObject = object;
            }
        }
        assertNotNull(filterObject);
        Map<Deployable, List<WorkspaceObject>> selection = new HashMap<Deployable, List<WorkspaceObject>>();
        selection.put(filters, new ArrayList<WorkspaceObject>(Arrays.asList(filterObject)));

        // The export runs as alice for a single user entry, and its tmp object is the dump passed
        // to the import.
        ResultObject exported = service.createExportDump("alice",
                Collections.singletonList(new UserWorkspaceObject("alice", selection)));
        // The exception map doubles as the failure message, so any per-object export error shows
        // up when the assertion fails.
        assertTrue(exported.getExceptionMap().toString(), exported.getExceptionMap().isEmpty());
        // Imported with alice as the acting user and bob as the only target.
        ResultObject imported = service.importDump("alice", exported.getTmpObject(),
                new String[] { "bob" });
        assertTrue(imported.getExceptionMap().toString(), imported.getExceptionMap().isEmpty());

        // The file is expected at the same relative path under bob's tree as under alice's.
        assertEquals("<filter>qty &gt; 1000</filter>", FileUtils.readFileToString(
                new File(tmp.getRoot(), "users/bob/data/workspace/filters/basket/basketFilterBig.xml"), "UTF-8"));
        FilterConfig bobConfig = (FilterConfig) ConfigUtilFactory.getInstance().loadObject("bob", "gui.preferences",
                "filters");
        assertNotNull("bob has a filter config", bobConfig);
        FilterInfo bobBasket = bobConfig.getFilterInfo((short) 1);
        assertNotNull("bob's basket filters hold Big", bobBasket.getFiltersMap().get("Big"));
        assertEquals("qty > 1000", bobBasket.getFiltersMap().get("Big").getCondition());
        assertEquals(Arrays.asList("Big"), bobBasket.getTabsOrder());
        assertEquals(3, bobConfig.getTabPlacement());
    }

    @Test
    public void filterFileOfUserWithoutFilterConfigIsImported() throws Exception {
        // carol is added to the user list, because she is the source user in this test.
        loadServerSettings("alice,bob,carol");

        // carol has a filter file of the basket blotter but no filter config
        FileUtils.writeStringToFile(new File(tmp.getRoot(), "users/carol/data/workspace/filters/basket/basketFilterSmall.xml"),
                "<filter>qty &lt; 10</filter>", "UTF-8");
        IDeploymentManagementService service = DeploymentManagmentServiceProxy.getManagmentService();
        Map<Deployable, List<WorkspaceObject>> selection = new HashMap<Deployable, List<WorkspaceObject>>();
        // An entry is added only if carol's file is found under the Filters deployable, so the
        // size check below fails when the lookup misses.
        for (Deployable deployable : service.getDeployables()) {
            if (deployable.getName().equals("Filters")) {
                for (WorkspaceObject object : service.getWorkspaceObjectsPerDeployableRecursively("carol", "Filters")) {
                    if (object.getName().equals("basketFilterSmall.xml")) {
                        selection.put(deployable, new ArrayList<WorkspaceObject>(Arrays.asList(object)));
                    }
                }
            }
        }
        assertEquals(1, selection.size());

        ResultObject exported = service.createExportDump("carol",
                Collections.singletonList(new UserWorkspaceObject("carol", selection)));
        assertTrue(exported.getExceptionMap().toString(), exported.getExceptionMap().isEmpty());
        ResultObject imported = service.importDump("carol", exported.getTmpObject(), new String[] { "bob" });
        assertTrue(imported.getExceptionMap().toString(), imported.getExceptionMap().isEmpty());
        // Passing shows that the import does not need a filter config from the source user.
        assertEquals("<filter>qty &lt; 10</filter>", FileUtils.readFileToString(
                new File(tmp.getRoot(), "users/bob/data/workspace/filters/basket/basketFilterSmall.xml"), "UTF-8"));
    }

    /** Loads the server settings with the database for the given users and registers the deployables. */
    private static void loadServerSettings(String users) throws Exception {
        // Settings for a server with a database rooted in the class's temporary folder, with the
        // user list and the multi-threading flag overriding the defaults.
        Properties props = TestSettings.serverWithDatabase(tmp.getRoot());
        props.setProperty("users", users);
        props.setProperty("ENABLE_DMT_MULTI_THREADING", "false");
        TestSettings.loadWithDatabase(props);
        ConfigManagerFactory.getInstance().getConfigManager();
        // Registers the deployment config descriptor on the factory once its config manager has
        // been fetched.
        ConfigManagerFactory.getInstance().registerConfigDescriptor(new DeploymentConfigDescriptor());
    }
}
