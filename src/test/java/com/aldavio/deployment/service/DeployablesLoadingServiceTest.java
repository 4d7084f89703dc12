package com.aldavio.deployment.service;

import static org.junit.Assert.assertNotNull;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.ExtendedConfig;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.data.ConfigConstants;
import com.indigo.utils.properties.PropertyFile;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The loader keeps, for each description key, the configs of the deployment XML that already exist and prunes the
 * others of that key only; an existing config of another key does not make it prune this key.
 */
public class DeployablesLoadingServiceTest {

    private static final String DEPLOYMENT_KEY = "/Products/AldavioEnterprise/Deployment";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void existingConfigParamsDoesNotPruneTheDeployablesOfAnotherKey() throws Exception {
        File root = tmp.newFolder("server");
        Properties props = new Properties();
        props.setProperty("mode", "server");
        props.setProperty("root.dir", root.getAbsolutePath());
        PropertyFile.load(props);
        IConfigManager configManager = ConfigManagerFactory.getInstance().getConfigManager();

        // in the store: ConfigParams and a deployable "Algorithms"
        Config params = config(DEPLOYMENT_KEY + "/ConfigParams", "ConfigParams");
        params.addChild(child("Deployment Root Dir", new File(root, "users").getAbsolutePath()));
        params.addChild(child("Export Location", new File(root, "export").getAbsolutePath()));
        configManager.saveConfig(params);
        configManager.saveConfig(config(DEPLOYMENT_KEY, "Algorithms"));

        // in the XML: the same ConfigParams (first key) and only a new deployable "Scripts" (second key)
        List<ExtendedConfig> xml = new ArrayList<ExtendedConfig>();
        xml.add(new ExtendedConfig(params, null));
        xml.add(new ExtendedConfig(config(DEPLOYMENT_KEY, "Scripts"), null));
        useConfigsJar(new File(tmp.getRoot(), "configs.jar"), xml);

        new DeployablesLoadingService().start();

        assertNotNull("Scripts saved from the XML", configManager.loadConfig(new ConfigPath(DEPLOYMENT_KEY, "Scripts")));
        assertNotNull("Algorithms pruned", configManager.loadConfig(new ConfigPath(DEPLOYMENT_KEY, "Algorithms")));
    }

    @Test
    public void deployablesLoadFromAJarInAFolderWithASpace() throws Exception {
        Properties props = new Properties();
        props.setProperty("mode", "server");
        props.setProperty("root.dir", tmp.newFolder("server").getAbsolutePath());
        PropertyFile.load(props);
        IConfigManager configManager = ConfigManagerFactory.getInstance().getConfigManager();

        // the configs jar, with the deployable "Reports" in its XML, in the folder "my dir"
        List<ExtendedConfig> xml = new ArrayList<ExtendedConfig>();
        xml.add(new ExtendedConfig(config(DEPLOYMENT_KEY, "Reports"), null));
        useConfigsJar(new File(tmp.newFolder("my dir"), "configs.jar"), xml);

        new DeployablesLoadingService().start();

        assertNotNull("Reports saved from the XML", configManager.loadConfig(new ConfigPath(DEPLOYMENT_KEY, "Reports")));
    }

    /** Writes the XML into a configs jar and points the config class path at it. */
    private static void useConfigsJar(File jar, List<ExtendedConfig> xml) throws Exception {
        JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(jar));
        jarOut.putNextEntry(new JarEntry("conf/deployment_exportedconfigs.xml"));
        XMLEncoder encoder = new XMLEncoder(jarOut);
        encoder.writeObject(xml);
        encoder.close();
        System.setProperty(ConfigConstants.SYSTEM_PROPERTY.CONFIG_CLASS_PATH.getValue(), jar.getAbsolutePath());
    }

    private static Config config(String key, String id) {
        Config config = new Config();
        config.setKey(key);
        config.setId(id);
        return config;
    }

    private static Config child(String key, Object value) {
        Config config = new Config();
        config.setKey(key);
        config.setValue(value);
        return config;
    }
}
