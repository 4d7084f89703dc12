/*
 * Checks that constructing DeploymentConfigDescriptor seeds the server config store with every
 * DeploymentConfig deployable, each readable through Deployable.fromConfig. openServerStore loads
 * server settings with two users and one group and returns the config manager; it is
 * package-visible so other tests can use it.
 */
package configdescriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.service.TestSettings;
import com.indigo.utils.properties.PropertyFile;

import configdescriptor.DeploymentConfigDescriptor.DeploymentConfig;

import java.io.File;
import java.util.Properties;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeploymentConfigDescriptorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void seedsTheElevenDeployablesOnAnEmptyStoreAndReadsThemBack() throws Exception {
        IConfigManager store = openServerStore(tmp.getRoot());
        // A stale "Configs" entry is saved first; the assertion below expects it to be gone after
        // seeding.
        Config stale = new Config();
        stale.setKey(DeploymentConfigDescriptor.DEPLOYMENT_KEY);
        stale.setId("Configs");
        store.saveConfig(stale);

        // Constructed twice; the count of 11 afterwards shows a second run adds no duplicates.
        new DeploymentConfigDescriptor();
        new DeploymentConfigDescriptor();

        assertNull(store.loadConfig(new ConfigPath(DeploymentConfigDescriptor.DEPLOYMENT_KEY, "Configs")));
        Set<Config> saved = store.loadConfigs(DeploymentConfigDescriptor.DEPLOYMENT_KEY);
        assertEquals(11, saved.size());
        for (DeploymentConfig expected : DeploymentConfig.getAllValues()) {
            Deployable deployable = Deployable.fromConfig(store.loadConfig(new ConfigPath(
                DeploymentConfigDescriptor.DEPLOYMENT_KEY, expected.getKey())));
            assertEquals(expected.getKey(), deployable.getName());
            assertEquals(expected.getPersistenceManager(), deployable.getPersistenceManagerClassName());
            // The importer class is trimmed before comparing, so the descriptor's value may carry
            // whitespace.
            assertEquals(expected.getImporterClass().trim(), deployable.getImporterClassName());
            assertEquals(expected.getDeploymentPath(), deployable.getPath());
        }
        Deployable algorithms = Deployable.fromConfig(store.loadConfig(new ConfigPath(
            DeploymentConfigDescriptor.DEPLOYMENT_KEY, "Algorithms")));
        // The seeded Algorithms alias map links path /toplevel to "Toplevel".
        assertEquals("Toplevel", algorithms.getAliasMap().get("/toplevel"));
    }

    /**
     * Loads server settings rooted at rootDir, with users alice and bob in group traders, and
     * returns the config manager backed by them.
     */
    static IConfigManager openServerStore(File rootDir) throws Exception {
        Properties props = TestSettings.settings("server", rootDir);
        props.setProperty("users", "alice,bob");
        props.setProperty("groups", "traders");
        props.setProperty("group.traders", "alice,bob");
        PropertyFile.load(props);
        return ConfigManagerFactory.getInstance().getConfigManager();
    }
}
