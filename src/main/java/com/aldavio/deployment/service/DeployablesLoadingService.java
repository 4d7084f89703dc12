/*
 * Startup service that seeds the configuration database from a deployment config XML found inside
 * a jar on a configured class path. start runs loadDeployablesFromConfigXML, which extracts the
 * XML to the temp directory, reads it with ConfigImportExportUtility, and hands the configs,
 * grouped by description key, to saveConfigs. saveConfigs keeps configs already in the database
 * and saves the new ones. Database configs of a key that the XML no longer lists are backed up,
 * then deleted. ConfigParams configs whose Deployment Root Dir holds a fixed literal get their
 * root and export paths rewritten from the active environment's SERVER_ROOT.
 */
package com.aldavio.deployment.service;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.EnvPropertiesConfigManager;
import com.aldavio.configuration.ExtendedConfig;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.configuration.data.ConfigConstants;
import com.aldavio.configuration.util.LinkedOneToManyMap;
import com.aldavio.configuration.util.importexport.ConfigCollectionWrapper;
import com.aldavio.configuration.util.importexport.ConfigImportExportUtility;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.library.util.AbstractService;
import com.aldavio.library.util.OneToManyMap;
import com.aldavio.library.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class DeployablesLoadingService extends AbstractService {

    private static final String SERVICE_DESCRIPTION = "Loads the Deployable Configs";

    private static final String CLASS_NAME = DeployablesLoadingService.class.getName();

    /**
     * Resolved once when the class loads as <root dir>/data/backup; getBackupFilePath creates the
     * directory if it is missing.
     */
    private static final String backupDirPath = PropertyFile.getInstance().getRootDir()+ File.separator + "data" + File.separator + "backup";

    public DeployablesLoadingService() {
        super(CLASS_NAME, SERVICE_DESCRIPTION, "Automatic");

    }

    public void start() throws Exception {
        loadDeployablesFromConfigXML();
        Log.info(CLASS_NAME, "start", " Started DeployablesLoadingService ");

    }

    /**
     * This methods loads configs from the deployment config XML using the
     * export-import utility.
     * 
     * @throws Exception
     */
    private void loadDeployablesFromConfigXML() throws Exception {
        final String METHOD_NAME = "loadDeployablesFromConfigXML";

        // An empty class path means no jar is searched and the XML file is null, which is logged
        // and ends the load without an error.
        String classPath = getClassPath();

        File xmlFile = getDeploymentConfigXML(classPath);

        if (xmlFile == null || !xmlFile.exists()) {
            Log
                    .error(
                            this.getClass().getName(),
                            METHOD_NAME,
                            "Deployment config xml is not found. Load the configs manually from the config file : "
                                    + DeploymentPreferences.DEPLOYMENT_CONFIG_XML_FILE_NAME);
            return;
        }

        IConfigManager configManager = ConfigManagerFactory.getInstance()
                .getConfigManager();

        ConfigImportExportUtility utility = ConfigImportExportUtility
                .getInstance(configManager);

        // Reading happens before the try below, so a failure here propagates out of start.
        ConfigCollectionWrapper configCollection = utility
                .getAllConfigs(xmlFile);

        OneToManyMap<String, ExtendedConfig> allExtendedConfigsMap = configCollection
                .getAllExtendedConfigsMap();

        try {
            if (allExtendedConfigsMap.isEmpty()) {
                Log
                        .info(CLASS_NAME, METHOD_NAME,
                                "Cannot find configs in the Deployment XML dump");
                return;
            }

            // Errors from saveConfigs are only logged, and start still logs the service as
            // started.
            saveConfigs(configManager, allExtendedConfigsMap);
        } catch (Exception e) {
            Log.error(CLASS_NAME, METHOD_NAME,
                    e.getMessage());
            return;
        } finally {
            /*
             * The directory (output directory of the dump file) should be
             * removed.
             */
            FileUtils.forceDelete(xmlFile);
            // The extracted copy is removed whether saving succeeded or not, so it is extracted
            // again on the next start; File.delete removes the parent directory only if it is
            // empty.
            xmlFile.getParentFile().delete();
        }
    }

    private void saveConfigs(
            IConfigManager configManager,
            OneToManyMap<String, ExtendedConfig> allExtendedConfigsMap)
            throws Exception {

        final String METHOD_NAME = "saveConfigs";

        /*
         * Configs that are already there in the database are not reloaded.
         */
        Set<Config> allExistingConfigs = null;
        // Both sets are rebuilt for each description key. After the loop newConfigs holds only
        // the last key's configs.
        Set<Config> newConfigs = null;

        try {
            // Each description key is handled on its own: existing configs are found, new ones
            // saved, then database configs missing from the XML are deleted.
            for (String configDescKey : allExtendedConfigsMap.keySet()) {
                newConfigs = new LinkedHashSet<Config>();
                allExistingConfigs = new LinkedHashSet<Config>();

                for (ExtendedConfig extendedConfig : allExtendedConfigsMap
                        .get(configDescKey)) {
                    Config config = extendedConfig.getConfig();
                    // A config without an id cannot be looked up and is always treated as new.
                    if (StringUtils.notNullOrEmpty(config.getId())) {
                        Config existingConfig = configManager.loadConfig(new ConfigPath(
                                configDescKey, config.getId()));

                        // An existing ConfigParams holding the literal root value checked by
                        // shouldUpdateDeploymentRoot is rewritten and saved, although other
                        // existing configs are left as they are.
                        if (isConfigParams(existingConfig)
                                && shouldUpdateDeploymentRoot(existingConfig)) {
                            Log
                                    .info(
                                            CLASS_NAME,
                                            METHOD_NAME,
                                            existingConfig.getId()
                                                    + " is already existing in the data base ."
                                                    + "But Root Dir/Export Location Need's to be intialized to proper values ");

                            Config updatedConfig = updateDeploymentRootDir(existingConfig);
                            configManager.saveConfig(updatedConfig);
                            existingConfig = updatedConfig;
                            Log.info(CLASS_NAME, METHOD_NAME, existingConfig
                                    .getId()
                                    + "ConfigParams updated with Root Dir/Export Location");
                       }

                        // Existing configs are never overwritten from the XML; they are only
                        // recorded so that database configs outside this set can be found below.
                        if (existingConfig != null) {
                            allExistingConfigs.add(existingConfig);
                            Log.info(CLASS_NAME, METHOD_NAME,
                                    existingConfig.getId()
                                            + " is already existing in the data base ."
                                            + " Hence not attempting to reload it");
                            continue;
                        } 
                        
                    }
                    newConfigs.add(extendedConfig.getConfig());
                }
                /* save the configs */
                Set<Config> dbConfigs = configManager.loadConfigs(configDescKey);
                
                // dbConfigs was read before the new configs are saved, so configs added in this
                // pass are never candidates for deletion.
                if (!newConfigs.isEmpty()) {
                    for (Config c : newConfigs) {
                        // New ConfigParams configs get the same root and export rewrite before the
                        // batch is saved.
                        if (isConfigParams(c)
                                && shouldUpdateDeploymentRoot(c)) {
                            Log.info(CLASS_NAME, METHOD_NAME,
                                    "Modifying  Deployment root Dir/Export Loc  for:: "
                                            + c.getKey());
                            Config updatedConfig = updateDeploymentRootDir(c);
                            newConfigs.add(updatedConfig);
                        }
                    }
                    // All new configs of this key are saved in one call.
                    configManager.saveConfig(newConfigs);
                    Log.info(CLASS_NAME, METHOD_NAME,
                            "Successfully saved the Deployment Configs"
                                    + newConfigs + "from the Deployment XML dump");
                }
                List<Config> configsToBeDeleted = new ArrayList<Config>();
                // Deletion runs only when at least one XML config already existed; if none did,
                // every database config of the key is kept. Example: XML ids A and B, database ids
                // A and C, with A found as existing: B is saved, and C, not among the existing
                // configs, is backed up and deleted.
                if (!allExistingConfigs.isEmpty()) {

                    for (Config config : dbConfigs) {
                        if (!allExistingConfigs.contains(config)) {
                            configsToBeDeleted.add(config);
                        }
                    }
                }

                if (!configsToBeDeleted.isEmpty()) {
                    // The backup is written before any delete; if it throws, the catch below skips
                    // every delete for this key and processing moves on to the next key.
                    String backupFilePath = getBackupFilePath();
                    try {
                        backupToBeDeletedConfigs(configManager,
                                configsToBeDeleted, backupFilePath);
                        Log.info(CLASS_NAME, METHOD_NAME, "Bakcup of tobe removed configs are backuped at: "
                                + backupFilePath);
                        for (Config config : configsToBeDeleted) {
                            Log
                                    .info(
                                            CLASS_NAME,
                                            METHOD_NAME,
                                            "Config "
                                                    + config.getId()
                                                    + " is existing in the database , but removed from the Deployment Config XML. ");
                            configManager.deleteConfig(new ConfigPath(configDescKey, config.getId()));
                            Log.info(CLASS_NAME, METHOD_NAME, "Config "
                                    + config.getId()
                                    + " is removed from database. ");
                        }
                    } catch(Exception e) {
                        Log.error(CLASS_NAME, "backupToBeDeletedConfigs",
                                "Failed to take backup at path: "
                                        + backupFilePath, e);
                    }
                }
            }
            if (newConfigs.isEmpty()) {
                Log
                        .info(CLASS_NAME, METHOD_NAME,
                                "No new configs are available in XML dump. All the configs are available in the database");

            }
        } catch (Exception e) {
            // A failure not caught per key above stops the remaining keys and is rethrown as a
            // generic exception after logging.
            Log.logException(5, e);
            throw new Exception("Error in saving the Deployment configs");
        }

    }

    private boolean isConfigParams(Config configParamsConfig) {
        // Recognised only by the exact ConfigParams description key; null never matches.
        return configParamsConfig != null
                && "/Products/AldavioEnterprise/Deployment/ConfigParams"
                        .equals(configParamsConfig.getKey());
    }
    private boolean shouldUpdateDeploymentRoot(Config parentConfig) {
        if (parentConfig == null) {
            return false;
        }
            // True only when the Deployment Root Dir child exists and its value equals this fixed
            // literal; a missing child means no rewrite.
            Config rootDir =  parentConfig.getChild("Deployment Root Dir");
            return rootDir !=null &&
                    "XXXXXXX".equals(rootDir.getValue());

        }


    private void backupToBeDeletedConfigs(IConfigManager configManager, List<Config> configs,String backupFilePath) throws Exception {
        ConfigImportExportUtility utility = ConfigImportExportUtility
        .getInstance(configManager);
        // Configs are grouped by description key, each wrapped with its assigned users, so the
        // backup records user assignments as well.
        LinkedOneToManyMap map = new LinkedOneToManyMap();
        for(Config config:configs) {
            Set<String> assignedUsers = null;
            //Export user assignments of configs, if any, while backup.
            if (config.getId()!=null) {
                ConfigPath path = new ConfigPath(config.getKey(),config.getId());
                try {
                    // A failed lookup is logged and the config is still backed up, with null
                    // users, as happens for a config without an id.
                    assignedUsers= configManager.getAssignedUsers(path);
                } catch(Exception e) {
                    Log
                            .error(
                                    CLASS_NAME,
                                    "backupToBeDeletedConfigs",
                                    "Unable to retrieve the user assignments for the Config with Path: "
                                            + path, e);
                }
            }
            ExtendedConfig extConfig = new ExtendedConfig(config, assignedUsers);
            map.put(config.getKey(), extConfig);
        }
        File exportFile = new File(backupFilePath);
        // Nothing is written when the list is empty.
        if (!map.isEmpty())
            utility.writeConfigsToXML(map, exportFile.getAbsolutePath(), false);
    }

    private File getDeploymentConfigXML(String classPath) {
        final String METHOD_NAME = "getDeploymentConfigXML";
        // Only entries ending in .jar are searched, in class path order; the first jar that holds
        // the deployment XML and copies it successfully wins.
        String paths[] = classPath.split(File.pathSeparator);
        File entryFile = null;
        for (String path : paths) {
            if (!path.endsWith(".jar")) {
                continue;
            }

            File file = new File(path);
            JarFile jarFile = null;
            try {
                jarFile = new JarFile(file);
            } catch (IOException e) {
                Log.error(CLASS_NAME, METHOD_NAME, "Cannot open jar File : "
                        + file + " Reason, :" + e.getMessage(), e);
                continue;
            }

            JarEntry jarEntry = jarFile
                    .getJarEntry(DeploymentPreferences.DEPLOYMENT_CONFIG_XML_FILE_NAME);
            if (jarEntry != null) {

                String entryName = jarEntry.getName();
                // The entry is copied into the temp directory under its entry name, replacing any
                // earlier copy.
                entryFile = new File(System.getProperty("java.io.tmpdir"),
                        entryName);
                FileOutputStream oStream = null;
                InputStream iStream = null;
                try {
                    oStream = FileUtils.openOutputStream(entryFile);
                    iStream = jarFile.getInputStream(jarEntry);
                    IOUtils.copy(iStream, oStream);
                } catch (IOException e) {
                    Log.error(CLASS_NAME, METHOD_NAME,
                            "Error in perfroming the copy . Reason : , "
                                    + e.getMessage());
                    // After a failed copy the finally block still closes the jar, and the search
                    // goes on to the next jar with entryFile reset to null.
                    entryFile = null;
                    // try the remaining jars
                    continue;
                } finally {
                    if (oStream != null) {
                        try {
                            oStream.close();
                        } catch (IOException e1) {
                        }
                    }
                    if (iStream != null) {
                        try {
                            iStream.close();
                        } catch (IOException e1) {
                        }
                    }
                    try {
                        jarFile.close();
                    } catch (IOException e1) {
                    }
                }

                return entryFile;
            }
            try {
                jarFile.close();
            } catch (IOException e1) {
            }
        }

        // Null when no jar had the entry or every copy failed.
        return entryFile;
    }

    private String getClassPath() {
        List<URL> urls = new ArrayList<URL>();

        // Paths come from the config class path system property; if the property is missing, the
        // result is an empty string.
        String classpathProperty = System
                .getProperty(ConfigConstants.SYSTEM_PROPERTY.CONFIG_CLASS_PATH.getValue());

        if (classpathProperty != null) {
            String[] classPathArray = classpathProperty.split(File.pathSeparator);

            for (String path : classPathArray) {
                try {
                    // Entries that cannot be turned into URLs are skipped silently.
                    urls.add(new File(path).toURI().toURL());
                } catch (Exception e) {
                }
            }
        }

        StringBuilder classpath = new StringBuilder();

        for (URL url : urls) {
            // Each path is turned back into a file path followed by a separator, so a and b become
            // "a:b:" on a colon-separated platform; split later drops the trailing empty element.
            classpath.append(FileUtils.toFile(url).getPath() + File.pathSeparator);
        }

        return classpath.toString();
    }

    public void stop() throws Exception {
        
    }
    
    private String getBackupFilePath() {
        
        Calendar calendar = Calendar.getInstance();
        // Minute resolution, with the month abbreviated in the default locale:
        // exportedconfigs_<year><Mon><day>_<hour><minute>.xml. A later backup in the same minute
        // gets a numeric suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMMdd_HHmm");
        String filePath = backupDirPath + File.separator + "exportedconfigs_" +format.format(calendar.getTime())+".xml";
        
        File targetDirectory = new File(backupDirPath);
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        String basePath = filePath.substring(0, filePath.length() - ".xml".length());
        // The suffix counts up from 1 until an unused name is found: if name.xml exists,
        // name_1.xml is tried, then name_2.xml.
        for (int i = 1; new File(filePath).exists(); i++) {
            filePath = basePath + "_" + i + ".xml";
        }
        return filePath;
        
    }

    private Config updateDeploymentRootDir(Config c) {
        Config deployMtRoot = null;
        String deploymentRootValue = null;
        String exportLoctaion = null;

        try {
            // Any failure in this lookup leaves both values null, and the config is then returned
            // unchanged.
            IConfigManager configManager = ConfigManagerFactory.getInstance()
                    .getConfigManager();
            EnvPropertiesConfigManager envPropertiesManager = new EnvPropertiesConfigManager(
                    configManager);
            Config envConfig = envPropertiesManager.getActiveEnvironment();
            Config basketServerRoot = envConfig.getChild("SERVER_ROOT");
            // With SERVER_ROOT /srv, the root becomes /srv/users and the export location
            // /srv/data/workspace/deployment_export, using the platform separator.
            deploymentRootValue = (String) basketServerRoot.getValue()
                    + File.separator + "users";
            exportLoctaion = (String) basketServerRoot.getValue()
                    + File.separator + "data" + File.separator + "workspace"
                    + File.separator + "deployment_export";

        } catch (Exception e) {
            Log
                    .error(CLASS_NAME, "updateDeploymentRootDir",
                            "Exception  while reteriving Active Environment", e);
        }
        deployMtRoot = c.getChild("Deployment Root Dir");
        Config exportLoc = c.getChild("Export Location");

        // Both children are updated only when both paths were derived; the same Config object is
        // modified and returned.
        if (deploymentRootValue != null && exportLoctaion != null) {
            deployMtRoot.setValue(deploymentRootValue);
            c.removeChild(deployMtRoot);
            c.addChild(deployMtRoot);
            exportLoc.setValue(exportLoctaion);
            c.removeChild(exportLoc);
            c.addChild(exportLoc);
            Log
                    .info(CLASS_NAME, "updateDeploymentRootDir",
                            "Modified Deployment Root to " + deploymentRootValue
                                    + "And Export Location to" + exportLoctaion);
        }
        return c;
    }

}
