/*
 * Tests the global, multi-instance and assigned user config managers, along with
 * DeploymentPreferences, client deployable listeners, rejection of non-config content and
 * name-type parsing. Before each test, a server store is loaded into a new temporary folder. It is
 * seeded with the deployment params config and an "Orders" blotter config with Rows 10 and Colour
 * red. Managers are created without arguments and act on the same store that the tests read back
 * through the store field. Overrides are checked by comparing the effective config per user with
 * the stored global values.
 */
package com.aldavio.deployment.manager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.deployment.data.ConfigNameType;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.UserConfigManager;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.deployment.utils.ConfigDeploymentUtil;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.indigo.utils.properties.PropertyFile;

import configdescriptor.DeploymentConfigDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UserConfigManagersTest {
    /**
     * Used both as the config key and, in ConfigNameType, as the type and the name.
     */
    private static final String PARAMS = DeploymentConfigDescriptor.DEPLOYMENT_CONFIG_PARAM;
    private static final String BLOTTERS = "/Products/Test/Blotters";

    /**
     * Not static, so every test gets a fresh folder and therefore a fresh store.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private IConfigManager store;

    @Before
    public void openServerStore() throws Exception {
        store = load("server");
        // The helper takes key/value pairs: Export Location "/exports" and Export Zip FileName
        // Prefix "dep".
        store.saveConfig(config(PARAMS, "ConfigParams", "Export Location", "/exports", "Export Zip FileName Prefix", "dep"));
        store.saveConfig(config(BLOTTERS, "Orders", "Rows", "10", "Colour", "red"));
    }

    @Test
    public void globalOverrideIsSavedMergedAndDeleted() throws Exception {
        GlobalUserConfigManager manager = new GlobalUserConfigManager();
        ConfigNameType nameType = new ConfigNameType(PARAMS, PARAMS);
        ConfigPath path = new ConfigPath(PARAMS, "ConfigParams");
        // A copy of the global config in which only Export Location is changed.
        Config copy = store.loadGlobalConfig(PARAMS);
        copy.getChild("Export Location").setValue("/alice");

        assertTrue(manager.createConfig("alice", path, copy));
        Config override = store.loadConfig(new ConfigPath(PARAMS, "/Users/alice"));
        // The override stored under "/Users/alice" keeps only the one changed child, not both.
        assertEquals(1, override.getChildren().size());
        assertTrue(manager.userInstanceExists("alice", nameType));
        // The effective config layers the override on the global one: Export Location comes from
        // alice, the prefix "dep" from the global config.
        Config effective = manager.getUserEffectiveConfig("alice", PARAMS, null);
        assertEquals("/alice", effective.getValue("Export Location"));
        assertEquals("dep", effective.getValue("Export Zip FileName Prefix"));
        assertEquals("/exports", manager.getUserEffectiveConfig("bob", PARAMS, null).getValue("Export Location"));

        // Once the override is deleted, alice falls back to the global "/exports".
        assertTrue(manager.delete("alice", nameType));
        assertNull(store.loadConfig(new ConfigPath(PARAMS, "/Users/alice")));
        assertEquals("/exports", manager.getUserEffectiveConfig("alice", PARAMS, null).getValue("Export Location"));

        manager.createConfig("alice", path, copy);
        // Saving a config equal to the global one after a differing one leaves no override at all.
        manager.createConfig("alice", path, store.loadGlobalConfig(PARAMS));
        assertFalse("an override equal to the global config is removed", manager.userInstanceExists("alice", nameType));
    }

    @Test
    public void multiInstanceOverrideIsSavedMergedAndDeleted() throws Exception {
        MultiInstanceGlobalUserConfigManager manager = new MultiInstanceGlobalUserConfigManager();
        ConfigNameType nameType = new ConfigNameType(BLOTTERS, "Orders");
        // A copy of the Orders instance with Rows changed from 10 to 25.
        Config copy = store.loadConfig(new ConfigPath(BLOTTERS, "Orders"));
        copy.getChild("Rows").setValue("25");

        manager.createConfig("bob", new ConfigPath(BLOTTERS, "Orders"), copy);
        assertTrue(manager.userInstanceExists("bob", nameType));
        // The merge gives Rows 25 from bob's override and Colour red from the instance.
        Config effective = manager.getUserEffectiveConfig("bob", nameType);
        assertEquals("25", effective.getValue("Rows"));
        assertEquals("red", effective.getValue("Colour"));
        ConfigDescription cd = new ConfigDescription();
        cd.setKey(BLOTTERS);
        assertEquals(1, manager.getConfigNameTypeList("bob", cd).size());

        // Copies bob's override to alice, who then also sees Rows 25.
        manager.duplicateConfig("bob", Arrays.asList("alice"), nameType);
        assertEquals("25", manager.getUserEffectiveConfig("alice", nameType).getValue("Rows"));

        manager.delete("bob", nameType);
        assertFalse(manager.userInstanceExists("bob", nameType));
        // After deletion bob sees the instance's Rows 10 again.
        assertEquals("10", manager.getUserEffectiveConfig("bob", nameType).getValue("Rows"));
        assertEquals(2, store.loadConfigs(BLOTTERS).size());
    }

    @Test
    public void assignmentIsMadeAndRemoved() throws Exception {
        AssignedUserConfigManager manager = new AssignedUserConfigManager();
        ConfigNameType nameType = new ConfigNameType(BLOTTERS, "Orders");
        ConfigDescription cd = new ConfigDescription();
        cd.setKey(BLOTTERS);

        assertFalse(manager.exists("alice", nameType));
        // No config is passed, because an assignment needs only the path.
        manager.createConfig("alice", new ConfigPath(BLOTTERS, "Orders"), null);
        assertTrue(manager.exists("alice", nameType));
        assertEquals("Orders", manager.getConfigNameTypeList("alice", cd).get(0).getname());
        assertEquals(BLOTTERS, manager.getUserEffectiveConfig("alice", nameType).getKey());

        manager.delete("alice", nameType);
        assertFalse(manager.exists("alice", nameType));
        // Deleting the assignment leaves the Orders config itself in the store.
        assertNotNull(store.loadConfig(new ConfigPath(BLOTTERS, "Orders")));
    }

    @Test
    public void deploymentPreferencesListenersFollowTheStore() throws Exception {
        // Reads the location once before the store changes; the assertion after the save expects
        // the new value.
        DeploymentPreferences.getExportLocation();
        store.saveConfig(config(PARAMS, "ConfigParams", "Export Location", "/elsewhere"));
        assertEquals("/elsewhere", DeploymentPreferences.getExportLocation());

        new DeploymentConfigDescriptor();
        load("client");
        ClientSideDeploymentManager client = ClientSideDeploymentManager.getInstance();
        String key = DeploymentConfigDescriptor.DEPLOYMENT_KEY;
        // The Sorts deployable is built from its config under the deployment key, which is
        // expected to have UpLoad set.
        client.addDeployable("Sorts", Deployable.fromConfig(store.loadConfig(new ConfigPath(key, "Sorts"))));
        assertTrue(client.getDeployableMap().get("Sorts").isUpload());

        Config sorts = store.loadConfig(new ConfigPath(key, "Sorts"));
        sorts.getChild("UpLoad").setValue(false);
        // Saving the changed config is enough for the client's map entry to reflect it, without
        // adding it again.
        store.saveConfig(sorts);
        assertFalse(client.getDeployableMap().get("Sorts").isUpload());

        store.deleteConfig(new ConfigPath(key, "Sorts"));
        // Deleting the config removes the entry from the client's map.
        assertNull(client.getDeployableMap().get("Sorts"));
    }

    private IConfigManager load(String mode) throws Exception {
        // mode selects "server" or "client" settings; the users are set before PropertyFile.load,
        // and the factory then returns the manager.
        Properties props = TestSettings.settings(mode, tmp.getRoot());
        props.setProperty("users", "alice,bob");
        PropertyFile.load(props);
        return ConfigManagerFactory.getInstance().getConfigManager();
    }

    @Test
    public void createdConfigContentNamingAnotherClassIsNotDecoded() throws Exception {
        File created = new File(tmp.getRoot(), "created");
        File content = tmp.newFile("Orders");
        // This is XMLEncoder-format XML naming FileOutputStream with a path. Decoding it would
        // construct that stream and create the file, so the file's absence afterwards shows
        // nothing was decoded.
        FileUtils.writeStringToFile(content, "<java><object class=\"java.io.FileOutputStream\"><string>"
                + created.getAbsolutePath() + "</string></object></java>", "UTF-8");
        try {
            // The path "/UserConfigs/Products/Test/Blotters/Orders" is a well-formed config path;
            // only the content is wrong, and create must throw IOException.
            new UserConfigManager(null).create("alice", new WorkspaceObject("/UserConfigs" + BLOTTERS + "/Orders"), content);
            fail("created from content that is no config");
        } catch (IOException expected) {
        }
        assertFalse("the content was decoded", created.exists());
    }

    @Test
    public void pathWithoutLeadingSlashGivesTheSameTypeAndName() throws Exception {
        // "UserConfigs/Products/Test/Blotters/Orders" gives type "/Products/Test/Blotters" and
        // name "Orders", the same as with a leading slash.
        ConfigNameType nameType = ConfigDeploymentUtil.getNameType(new WorkspaceObject("UserConfigs" + BLOTTERS + "/Orders"));
        assertEquals(BLOTTERS, nameType.getType());
        assertEquals("Orders", nameType.getname());
    }

    private static Config config(String key, String id, String... childKeyValues) {
        Config config = new Config();
        config.setKey(key);
        config.setId(id);
        // Reads pairs, so ("Rows","10","Colour","red") gives two children; an odd count would
        // index past the end.
        for (int i = 0; i < childKeyValues.length; i += 2) {
            Config child = new Config();
            child.setKey(childKeyValues[i]);
            child.setValue(childKeyValues[i + 1]);
            config.addChild(child);
        }
        return config;
    }
}
