/*
 * Holds deployment settings as static fields with built-in defaults, overwritten once at class
 * load from the ConfigParams config and partly refreshed later by a config listener. Plain static
 * getters read these fields. The two nested listeners are registered in the static initializer.
 * DeploymentConfigListener reapplies a subset of settings when ConfigParams is saved.
 * DeployableConfigListener mirrors saves, deletes and renames of deployable configs into either
 * the client-side manager or the server-side management service, depending on the role this
 * process runs in. The rest of the class is string keys, paths, formatters and code constants
 * shared across the deployment code.
 */
package com.aldavio.deployment.utils;

import com.indigo.utils.Log;
import com.indigo.utils.Required;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.configuration.event.ConfigListenerAdapter;
import com.aldavio.configuration.event.DeleteConfigEvent;
import com.aldavio.configuration.event.RenameConfigEvent;
import com.aldavio.configuration.event.SaveConfigEvent;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.ServerSideDeploymentManagementService;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.library.format.TimestampFormatter;

import java.awt.Color;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DeploymentPreferences
{
	/**
	 * Used only as the logger tag in the setter log lines; it is not final, so reassigning it
	 * would change those tags.
	 */
	private static String CLASS_NAME = "DeploymentPreferences";


	/**
	 * A relative path under the working root; nothing in this class reads it.
	 */
	public static String DEPLOYMENT_CONFIG_XML_FILE_NAME = "conf/deployment_exportedconfigs.xml";

	/**
	 * Starts false, so deployment management counts as off unless the config has a child named
	 * SUPPORT_DEPLOYMENT_MANAGEMENT. The fields declared volatile are exactly the ones
	 * setSelectiveConfig can rewrite after startup, from a listener thread, while the getters read
	 * them without locking.
	 */
	static volatile boolean isDeploymentManagerSupported = false;

	/**
	 * Defaults to the "users" folder under the property file's root dir, for example
	 * "<rootDir>/users" with a slash separator; a DEPLOYMENT_ROOT_DIR child in the config replaces
	 * the whole path.
	 */
	static String userRootDir = PropertyFile.getInstance().getRootDir() + File.separator + "users";
	
	static String deploymentTmpDirName = "deploymenttmp";
	/**
	 * Always derived from the data dir and never read from config, even though
	 * CLIENT.INDEX_FILE_DIR exists as a key.
	 */
	static String indexFileDir = PropertyFile.getInstance().getDataDir() + File.separator + "tmp";

	/**
	 * These two flags, userRootDir, rmiImpl, the export prefix, the schedule time and the day
	 * count are set only during class initialization, so a later save of ConfigParams leaves them
	 * unchanged.
	 */
	static boolean deleteFilesOnDownload = true;
	static boolean deleteFilesOnUpload = true;

	/**
	 * Holds one of the RMI_DOWNLOAD_IMPL codes; the config value is stored as given, with no check
	 * that it is one of those codes.
	 */
	static String rmiImpl = RMI_DOWNLOAD_IMPL.RMI_IO;
	
	static String exportFileNamePrefix = "deployment_export";
	
	/**
	 * Defaults to "<workspaceDir>/deployment_export"; it is volatile because a ConfigParams save
	 * can replace it at runtime.
	 */
	static volatile String exportLocation = PropertyFile.getInstance().getWorkspaceDir()  + File.separator +  "deployment_export";
	
	static String scheduledExportTime = "12:00:00";
	
	static int numDaysToKeepTheArchiveFiles = 15;
	
	static String deploymentBackupExtn = "pwdeployment";
	
	static String defaultExcludeSyncExtn = "*.pwdeployment";
	
	/**
	 * Default highlight colors, one per sync state; getColorFor maps the matching CLIENT key to
	 * each field.
	 */
	static volatile Color changedOnBoth = Color.RED;
	static volatile Color changedOnlyOnServer = Color.GREEN;
	static volatile Color existsOnlyOnServer = Color.GREEN;
	static volatile Color changedOnlyOnClient = Color.MAGENTA;
	static volatile Color existsOnlyOnClient = Color.MAGENTA;
	
	/**
	 * Defaults to false; both setters can turn it on.
	 */
	static volatile boolean showRawContent = false;
	
	/**
	 * Field initializers above run first in textual order, so the defaults exist before
	 * setConfigParams overwrites them. A field with an initializer declared below this block would
	 * be reset after the config was applied.
	 */
	static
	{
		try
		{
			// The ConfigParams node is loaded once here. A null result keeps every default, and
			// only children that exist override a field.
			Config configParam = ConfigManagerFactory.getInstance().getConfigManager().loadConfig(new ConfigPath("/Products/AldavioEnterprise/Deployment/ConfigParams", "ConfigParams"));
			if (configParam != null)
			{
				setConfigParams(configParam);
			}
			// Both listeners share this try block with loadConfig. If loading throws, neither
			// listener is registered, and the class keeps its defaults with no later refresh.
			ConfigManagerFactory.getInstance().getConfigManager().addConfigListener("/Products/AldavioEnterprise/Deployment/ConfigParams", new DeploymentConfigListener());
			ConfigManagerFactory.getInstance().getConfigManager().addConfigListener("/Products/AldavioEnterprise/Deployment", new DeployableConfigListener());
		}
		catch (Exception ex)
		{
			// Failures are logged and swallowed so that class initialization itself never fails,
			// and callers then see the defaults.
			Log.error(DeploymentPreferences.class.getName(), "Error in initializing Deployment Preferences ", ex);
		}
	}

	/**
	 * Applies every known child of the config in turn. Each missing child leaves its field
	 * unchanged, and each value is logged after the check, so the log shows the effective value
	 * whether or not it came from config. It is static synchronized on the class, the same lock
	 * the save listener takes.
	 */
	private static synchronized void setConfigParams(Config changedConfig)
	{

		// Children are looked up by the exact CONFIGURABLE_PROPERTIES strings, so a renamed key
		// silently falls back to the default.
		Config config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.SUPPORT_DEPLOYMENT_MANAGEMENT);

		if (config != null)
		{
			isDeploymentManagerSupported = config.getBooleanValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Support Deployment Management = " + isDeploymentManagerSupported);

		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.DELETE_FILES_ON_DOWNLOAD);

		if (config != null)
		{
			deleteFilesOnDownload = config.getBooleanValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Delete Files On Download = " + deleteFilesOnDownload);

		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.DELETE_FILES_ON_UPLOAD);

		if (config != null)
		{
			deleteFilesOnUpload = config.getBooleanValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Delete Files On Upload = " + deleteFilesOnUpload);


		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.SERVER.DEPLOYMENT_ROOT_DIR);
		if (config != null)
		{
			userRootDir = config.getStringValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Deployment Root Dir = " + userRootDir);



		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.DEPLOYMENT_RMI_IMPLEMENTATION);
		if (config != null)
		{
			rmiImpl = config.getStringValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Deployment RMI Implementation = " + rmiImpl);

		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.SERVER.EXPORT_LOCATION);
		if (config != null)
		{
			exportLocation = config.getStringValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Export Location = " + exportLocation);

		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.SERVER.EXPORT_ZIP_FILENAME_PREFIX);
		if (config != null)
		{
			exportFileNamePrefix = config.getStringValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Export Zip FileName Prefix = " + exportFileNamePrefix);


		// The SCHEDULED_EXPORT_TIME key ends with a space, and the child name must match it
		// exactly, including that space.
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.SERVER.SCHEDULED_EXPORT_TIME);
		if (config != null)
		{
			scheduledExportTime = config.getStringValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Scheduled Export Time  = " + scheduledExportTime );
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.SERVER.NUM_DAYS_TO_ARCHIVE);
		if (config != null)
		{
			// The value is read through getIntValue. Format and validation of the other string
			// values, such as "12:00:00", are left to the config layer and to the callers.
			numDaysToKeepTheArchiveFiles= config.getIntValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Number Of Days To archive = " + numDaysToKeepTheArchiveFiles);

		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_BOTH);
		if (config != null)
		{
			// Color values are cast directly from getValue, so the stored object must be a
			// java.awt.Color or the cast throws.
			changedOnBoth= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Changed on both Server and Client = " + changedOnBoth);
		
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_SERVER_ONLY);
		if (config != null)
		{
			changedOnlyOnServer= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Changed only on Server = " + changedOnlyOnServer);
		
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.EXISTS_ON_SERVER_ONLY);
		if (config != null)
		{
			existsOnlyOnServer= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Exists only on Server = " + existsOnlyOnServer);
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_CLIENT_ONLY);
		if (config != null)
		{
			changedOnlyOnClient= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Changed only on Client = " + changedOnlyOnClient);
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.EXISTS_ON_CLIENT_ONLY);
		if (config != null)
		{
			existsOnlyOnClient= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Exists only on Client = " + existsOnlyOnClient);
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.SHOW_RAW_FILE_CONTENT);
		if (config != null)
		{
			showRawContent= config.getBooleanValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Show raw content = " + showRawContent);
	}
	
	/**
	 * Re-applies only a subset of the config params (support flag, export location, colors and raw content flag)
	 * @param changedConfig
	 */
	private static synchronized void setSelectiveConfig(Config changedConfig)
	{

		// Keeps the same null-child rule as setConfigParams but covers only the volatile fields.
		// This is the path used at runtime by DeploymentConfigListener.
		Config config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.SUPPORT_DEPLOYMENT_MANAGEMENT);

		if (config != null)
		{
			isDeploymentManagerSupported = config.getBooleanValue();
		}

		Log.info(CLASS_NAME, "setSelectiveConfig", "Support Deployment Management = " + isDeploymentManagerSupported);

		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.SERVER.EXPORT_LOCATION);
		if (config != null)
		{
			exportLocation = config.getStringValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Export Location = " + exportLocation);

		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_BOTH);
		if (config != null)
		{
			changedOnBoth= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Changed on both Server and Client = " + changedOnBoth);
		
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_SERVER_ONLY);
		if (config != null)
		{
			changedOnlyOnServer= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Changed only on Server = " + changedOnlyOnServer);
		
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.EXISTS_ON_SERVER_ONLY);
		if (config != null)
		{
			existsOnlyOnServer= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Exists only on Server = " + existsOnlyOnServer);
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_CLIENT_ONLY);
		if (config != null)
		{
			changedOnlyOnClient= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Changed only on Client = " + changedOnlyOnClient);
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.EXISTS_ON_CLIENT_ONLY);
		if (config != null)
		{
			existsOnlyOnClient= (Color) config.getValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Exists only on Client = " + existsOnlyOnClient);
		
		config = changedConfig.getChild(CONFIGURABLE_PROPERTIES.CLIENT.SHOW_RAW_FILE_CONTENT);
		if (config != null)
		{
			showRawContent= config.getBooleanValue();
		}

		Log.info(CLASS_NAME, "setConfigParams", "Show raw content = " + showRawContent);
	}

	

	public static boolean isDeploymentManagerSupported()
	{
		return isDeploymentManagerSupported;
	}  

	public static String getDeploymentUserRootDir()
	{
		return userRootDir;
	}

	

	public static String getTempDirName()
	{
		return deploymentTmpDirName;
	}

	public static String getCurrentUser()
	{
		// Read from the property file on each call rather than cached, so it always reflects the
		// current property value.
		return PropertyFile.getInstance().getString(CONFIGURABLE_PROPERTIES.CURRENT_USER, null, Required.IGNORE);
	}

	public static String getIndexFileDir()
	{
		return indexFileDir;
	}

	public static String getIndexFilePath()
	{
		// Joins the index dir with DEPLOYMENT_FILE_NAME, for example "<dataDir>/tmp" becomes
		// "<dataDir>/tmp/DeploymentIndex.idx" on a slash separator.
		return getIndexFileDir() + File.separator + DEPLOYMENT_FILE_NAME;
	}

	
	public static boolean shouldDeleteFilesOnDownLoad() 
	{
		return deleteFilesOnDownload;		
	}
	
	public static boolean shouldDeleteFilesOnUpload() 
	{
		return deleteFilesOnUpload;		
	}

	public static String getRMIImpl()
	{
		return rmiImpl;
	}

	public static String getExportLocation()
	{
		return exportLocation;
	}
	
	public static String getExportZipPrefix()
	{
		return exportFileNamePrefix;
	}
	
	public static String getScheduledExportTime()
	{
		return scheduledExportTime ;
	}

	public static int getNumDaysToKeepExportDumps()
	{
		return numDaysToKeepTheArchiveFiles;
	}
	
	public static String getDeploymentBackUpFileExtn()
	{
		return deploymentBackupExtn;
	}
	
	public static String getDefaultExcludedSyncExtn()
	{
		return defaultExcludeSyncExtn;
	}

	/**
	 * Matches the argument against the five CLIENT color keys with equals on the argument, so it
	 * must not be null. For example, getColorFor(CHANGED_ON_BOTH) returns RED unless config
	 * changed it.
	 */
	public static Color getColorFor(String clientConfigurableParam)
	{
		if (clientConfigurableParam.equals(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_BOTH))
		{
			return changedOnBoth;
		}
		else if (clientConfigurableParam.equals(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_SERVER_ONLY))
		{
			return changedOnlyOnServer;
		}
		else if (clientConfigurableParam.equals(CONFIGURABLE_PROPERTIES.CLIENT.EXISTS_ON_SERVER_ONLY))
		{
			return existsOnlyOnServer;
		}
		else if (clientConfigurableParam.equals(CONFIGURABLE_PROPERTIES.CLIENT.CHANGED_ON_CLIENT_ONLY))
		{
			return changedOnlyOnClient;
		}
		else if (clientConfigurableParam.equals(CONFIGURABLE_PROPERTIES.CLIENT.EXISTS_ON_CLIENT_ONLY))
		{
			return existsOnlyOnClient;
		}
		// Any other key, including SHOW_RAW_FILE_CONTENT, falls through to black.
		return Color.BLACK;
	}
	
	public static boolean isShowRawContent()
	{
		return showRawContent;
	}
	
	/**
	 * Registered only on the ConfigParams path. On save it reloads the node from the config
	 * manager instead of using the event's contents.
	 */
	public static class DeploymentConfigListener extends ConfigListenerAdapter
	{
		private static final long serialVersionUID = 1L;	
		
		public void configSaved(SaveConfigEvent saveEvent)
		{
			// Takes the class monitor, the same one held by the static synchronized setters, so a
			// reload cannot interleave with setConfigParams running during class init.
			synchronized(DeploymentPreferences.class)
			{
				final String configPath = saveEvent.getPath();
				// The path is checked again here, so this listener ignores save events for any
				// other path it might receive.
				if ("/Products/AldavioEnterprise/Deployment/ConfigParams".equals(configPath))
				{
					try
					{
						// Reloads through the same ConfigPath as the static initializer, so the
						// values applied are whatever the manager holds after the save.
						final Config changedConfigParam = ConfigManagerFactory.getInstance().getConfigManager().loadConfig(new ConfigPath("/Products/AldavioEnterprise/Deployment/ConfigParams", "ConfigParams"));

						if (changedConfigParam!= null)
						{
							// Only the subset applies: support flag, export location, colors and
							// raw flag. Other settings keep their startup values.
							setSelectiveConfig(changedConfigParam);
						}	
					}               
					catch(Exception ex)
					{
						// The exception is concatenated into the message rather than passed as a
						// throwable, so only its toString reaches the log.
						Log.error(this.getClass().getName(), "configSaved", "Could not reload config " + ex);        
					} 
				}
			}							
		}				
	};
	
	/**
	 * Config Listener for DeployableConfig
	 *
	 * l. save config
	 *   a. use SaveConfigEvent.getConfigs() to get a list of Config objects (or a single Config object) that was just saved
	 *   b. convert the saved Config(s) to Deployable(s) using Deployable.fromConfig()
	 *   c. go through ClientSideDeploymentManager Deployables
	 *   d. if found then update values in this Deployable with the Deployable that was just saved
	 *   e. if not found then add the Deployable in the deployables map
	 *
	 * 2. delete config
	 *   a. remove deployable from ClientSideDeploymentManager
	 *
	 * 3. rename config
	 *   a. get old name from RenameConfigEvent.getOldPath()
	 *   b. get new name from RenameConfigEvent.getNewPath()
	 *   c. find existing Deployable by old name
	 *   d. set the new name on the Deployable
	 *   e. remove the old deployable and add the new deployable to ClientSideDeploymentManager
	 */
	public static class DeployableConfigListener extends ConfigListenerAdapter
	{
		/**
		 * Each handler acts only when the event path equals the Deployment parent path. Client or
		 * faceless processes update ClientSideDeploymentManager, and server processes update the
		 * management service. A process that is none of these does nothing.
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public void configDeleted(final DeleteConfigEvent deleteEvent)
		{
			final String configPath = deleteEvent.getPath();
			if ("/Products/AldavioEnterprise/Deployment".equals(configPath))
			{
			    try
			    {
			        // An empty or null list of deleted paths ends the handler before any role
			        // check.
			        final Collection<ConfigPath> deletedConfigs = deleteEvent.getConfigPaths();
			        if (deletedConfigs == null || deletedConfigs.isEmpty())
			        	return;

			        // The client and faceless check comes first, so a process that also reports
			        // isServer takes the client branch.
			        if (PropertyFile.getInstance().isClient() || PropertyFile.getInstance().isFaceless())
			        {
		                final ClientSideDeploymentManager manager = ClientSideDeploymentManager.getInstance();
		                final Collection<Deployable> deployables = manager.getDeployables();
		                // Nothing is removed when the manager currently holds no deployables; the
		                // collection is otherwise unused here.
		                if (deployables == null || deployables.isEmpty())
		                	return;
		                for (ConfigPath deletedConfig : deletedConfigs)
	                	{
		                	// Removal is keyed by each path's instance name, which is taken to
		                	// equal the deployable's registered name.
		                	manager.removeDeployable(deletedConfig.getInstanceName());
	                	}
			        }
			        else if (PropertyFile.getInstance().isServer())
			        {
		                // The proxy result is cast to the server-side service type; a null service
		                // ends the handler quietly.
		                final ServerSideDeploymentManagementService service = (ServerSideDeploymentManagementService)DeploymentManagmentServiceProxy.getManagmentService();
		                if (service == null)
		                	return;

		                final Deployable[] deployables = service.getDeployables();
		                if (deployables == null || deployables.length == 0)
		                	return;
		                for (ConfigPath deletedConfig : deletedConfigs)
	                	{
		                	service.removeDeployable(deletedConfig.getInstanceName());
	                	}
			        }
			    }
			    catch(final Exception ex)
			    {
                    // Any exception, including a failed cast or removal, is logged with the event
                    // and not rethrown, so some removals may already have happened.
                    Log.error(this.getClass().getName(), "configDeleted", "Could not remove config for event " + deleteEvent, ex);
                }
			}
        }

		@Override
		public void configRenamed(final RenameConfigEvent renameEvent)
		{
			final String configPath = renameEvent.getPath();
			if ("/Products/AldavioEnterprise/Deployment".equals(configPath))
			{
			    try
			    {
			        if (PropertyFile.getInstance().isClient() || PropertyFile.getInstance().isFaceless())
			        {
		                final ClientSideDeploymentManager manager = ClientSideDeploymentManager.getInstance();
		                final Collection<Deployable> deployables = manager.getDeployables();
		                if (deployables == null || deployables.isEmpty())
		                	return;
		                // Builds a name-to-deployable lookup. If two deployables share a name, the
		                // last one iterated wins.
		                final Map<String, Deployable> nameToDeployableMap = new HashMap<String, Deployable>();
		                for (Deployable deployable : deployables)
	                	{
		                	nameToDeployableMap.put(deployable.getName(), deployable);
	                	}
	                	
		                final ConfigPath oldPath = renameEvent.getOldPath();
		                final ConfigPath newPath = renameEvent.getNewPath();
		                final String oldName = oldPath.getInstanceName();
		                final String newName = newPath.getInstanceName();
		                // The lookup uses the old instance name from the event, not a path.
		                final Deployable existingDeployable = nameToDeployableMap.get(oldName);
	                	// The new name is set before re-registering, so the object stored under
	                	// the new key already reports that name.
	                	existingDeployable.setName(newName);
	                	manager.removeDeployable(oldName);
	                	// The client manager is keyed explicitly by name. Removing first and then
	                	// adding moves the same instance, for example from key "a" to key "b".
	                	manager.addDeployable(newName, existingDeployable);
			        }
			        else if (PropertyFile.getInstance().isServer())
			        {
		                final ServerSideDeploymentManagementService service = (ServerSideDeploymentManagementService)DeploymentManagmentServiceProxy.getManagmentService();
		                if (service == null)
		                	return;

		                final Deployable[] deployables = service.getDeployables();
		                if (deployables == null || deployables.length == 0)
		                	return;
		                final Map<String, Deployable> nameToDeployableMap = new HashMap<String, Deployable>();
		                for (Deployable deployable : deployables)
	                	{
		                	nameToDeployableMap.put(deployable.getName(), deployable);
	                	}
	                	
		                final ConfigPath oldPath = renameEvent.getOldPath();
		                final ConfigPath newPath = renameEvent.getNewPath();
		                final String oldName = oldPath.getInstanceName();
		                final String newName = newPath.getInstanceName();
		                final Deployable existingDeployable = nameToDeployableMap.get(oldName);
	                	existingDeployable.setName(newName);
	                	service.removeDeployable(oldName);
	                	// The server service takes only the deployable, so its key comes from the
	                	// object, which is why setName runs first.
	                	service.addDeployable(existingDeployable);
			        }
			    }
			    catch(final Exception ex)
			    {
                    // Failures are logged with the event and swallowed, so a rename that throws
                    // partway can leave the old entry removed and the new one not yet added.
                    Log.error(this.getClass().getName(), "configRenamed", "Could not rename config for event " + renameEvent, ex);
                }
			}
        }

		@Override
		public void configSaved(final SaveConfigEvent saveEvent)
		{
			final String configPath = saveEvent.getPath();
			if ("/Products/AldavioEnterprise/Deployment".equals(configPath))
			{
			    try
			    {
			        // A save event may carry several configs. A null or empty collection ends the
			        // handler.
			        final Collection<Config> savedConfigs = saveEvent.getConfigs();
			        if (savedConfigs == null || savedConfigs.isEmpty())
			        	return;

			        if (PropertyFile.getInstance().isClient() || PropertyFile.getInstance().isFaceless())
			        {
		                final Collection<Deployable> deployables = ClientSideDeploymentManager.getInstance().getDeployables();
		                // Unlike rename, existing deployables are matched by path, not by name.
		                final Map<String, Deployable> pathToDeployableMap = new HashMap<String, Deployable>();
		                // The null guard covers only the map-filling loop. The saved configs are
		                // still processed below, so with no existing deployables every saved
		                // config is added as new.
		                if (deployables != null)
		                for (Deployable deployable : deployables)
	                	{
		                	pathToDeployableMap.put(deployable.getPath(), deployable);
	                	}
		                for (Config config : savedConfigs)
	                	{
	                		// Each saved config is converted separately. If a conversion throws,
	                		// the configs before it in the loop have already been applied.
	                		final Deployable savedDeployable = Deployable.fromConfig(config);
	                		final Deployable existingDeployable = pathToDeployableMap.get(savedDeployable.getPath());
	                		if (existingDeployable == null)
                			{
	                			// New deployables are registered under their own name.
	                			ClientSideDeploymentManager.getInstance().addDeployable(savedDeployable.getName(), savedDeployable);
                			}
	                		else
                			{
	                			// Existing deployables are updated in place rather than replaced,
	                			// so anyone already holding the instance sees the new settings.
	                			// Name and path are not copied.
	                			existingDeployable.setUpload(savedDeployable.isUpload());
	                			existingDeployable.setDownload(savedDeployable.isDownload());
	        	                existingDeployable.setCustomActionProviderClassName(savedDeployable.getCustomActionProviderClassName());
	        	                existingDeployable.setDetailViewManagerClassName(savedDeployable.getDetailViewManagerClassName());
	        	                existingDeployable.setAliasMap(savedDeployable.getAliasMap());
	        	                existingDeployable.setStrategyConfigMap(savedDeployable.getStrategyConfigMap());
	        	                existingDeployable.setHiddenPaths(savedDeployable.getHiddenPaths());
	        	                existingDeployable.setTypeNamesMap(savedDeployable.getTypeNamesMap());
                			}
	                	}
			        }
			        else if (PropertyFile.getInstance().isServer())
			        {
		                final ServerSideDeploymentManagementService service = (ServerSideDeploymentManagementService)DeploymentManagmentServiceProxy.getManagmentService();
		                if (service == null)
		                	return;

		                final Deployable[] deployables = service.getDeployables();
		                final Map<String, Deployable> pathToDeployableMap = new HashMap<String, Deployable>();
		                if (deployables != null)
		                for (Deployable deployable : deployables)
	                	{
		                	pathToDeployableMap.put(deployable.getPath(), deployable);
	                	}
		                for (Config config : savedConfigs)
	                	{
	                		final Deployable savedDeployable = Deployable.fromConfig(config);
	                		final Deployable existingDeployable = pathToDeployableMap.get(savedDeployable.getPath());
	                		if (existingDeployable == null)
                			{
	                			// On the server, new entries are added through the service, which
	                			// takes the deployable alone.
	                			service.addDeployable(savedDeployable);
                			}
	                		else
                			{
                				// The same eight attributes as in the client branch are copied,
                				// keeping both roles consistent.
                				existingDeployable.setUpload(savedDeployable.isUpload());
	                			existingDeployable.setDownload(savedDeployable.isDownload());
                				existingDeployable.setCustomActionProviderClassName(savedDeployable.getCustomActionProviderClassName());
	        	                existingDeployable.setDetailViewManagerClassName(savedDeployable.getDetailViewManagerClassName());
	        	                existingDeployable.setAliasMap(savedDeployable.getAliasMap());
	        	                existingDeployable.setStrategyConfigMap(savedDeployable.getStrategyConfigMap());
	        	                existingDeployable.setHiddenPaths(savedDeployable.getHiddenPaths());
	        	                existingDeployable.setTypeNamesMap(savedDeployable.getTypeNamesMap());
                			}
	                	}
			        }
			    }
			    catch(final Exception ex)
			    {
                    // Errors are logged with the event and not rethrown, so the config save itself
                    // is not affected.
                    Log.error(this.getClass().getName(), "configSaved", "Could not update config for " + saveEvent, ex);
                }
			}
        }
	};

	/**
	 * Key strings used both as config child names in the setters and as the argument values for
	 * getColorFor; lookups compare them exactly.
	 */
	public interface CONFIGURABLE_PROPERTIES
	{
		String CURRENT_USER = "Current User";
		String DEPLOYMENT_TEMP_DIR_NAME = "Deployment Temp Dir Name";
		String SUPPORT_DEPLOYMENT_MANAGEMENT = "Support Deployment Management";
		String RELOAD_AUTOMATICALLY = "Reload Automatically";

		interface SYSTEM
		{
		}

		interface SERVER
		{
			String DEPLOYMENT_ROOT_DIR = "Deployment Root Dir";
			String DEPLOYMENT_WORKSPACE_PATH = "Deployment Workspace Path";
			String SERVER_USER = "server";
			
			String EXPORT_LOCATION = "Export Location";
			
			String EXPORT_ZIP_FILENAME_PREFIX = "Export Zip FileName Prefix";
			
			String SCHEDULED_EXPORT_TIME = "Scheduled Export Time ";
			
			String NUM_DAYS_TO_ARCHIVE = "Number Of Days To archive";
			
		}

		interface DEFAULTS
		{
			String DEPLOYMENT_ROOT_DIR = "XXXXXXX";
		}
		
		/**
		 * The five color keys here are the only values getColorFor recognizes.
		 */
		interface CLIENT
		{
			String INDEX_FILE_DIR                   = "Index File Dir";
			String DELETE_FILES_ON_DOWNLOAD         = "Delete Files On Download";  
			String DELETE_FILES_ON_UPLOAD           = "Delete Files On Upload";
			
			String DEPLOYMENT_RMI_IMPLEMENTATION = "Deployment RMI Implementation";
			
			
			String CHANGED_ON_BOTH = "Changed on both Server and Client";
			String CHANGED_ON_SERVER_ONLY = "Changed only on Server";
			String EXISTS_ON_SERVER_ONLY = "Exists only on Server";
			String CHANGED_ON_CLIENT_ONLY = "Changed only on Client";
			String EXISTS_ON_CLIENT_ONLY = "Exists only on Client";
			
			String SHOW_RAW_FILE_CONTENT = "Show raw content";
			

		}

	}

	/**
	 * Fixed deployable locations under "/data/workspace", one per kind of workspace object.
	 */
	public static final String layoutDeployablePath = "/data/workspace/layouts";
	public static final String filterDeployablePath = "/data/workspace/filters";
	public static final String sortDeployablePath = "/data/workspace/sorts";
	public static final String ccDeployablePath = "/data/workspace/customcols";
	public static final String viewDeployablePath = "/data/workspace/views";
	public static final String algoDeployablePath = "/data/workspace/algorithms";
	public static final String imageDeployablePath = "/data/workspace/img";
	public static final String configDeployablePath = "/data/workspace/configs";
	/** Default folder name to export external jar files (jar files in external.war directory)*/
	public static final String externalJarFolderName = "external.war";
	/** Folder name to export client jar files (jar files in client.war directory) */
	public static final String clientJarFolderName = "client.war";
	/** Custom column JAR file name */
	public static final String customColJarFileName = "customcolumns.jar";
	/** Jar file extension */
	public static final String jarFileExtension = ".jar";
	/** mark file name for export files */
	public static final String exportzipMarkFileName = "deploymentMarkFile";
	/** Algorithm displayed on toolbar */
	public static final String TOOLBAR_ALGO_NAME = "toolbar.algorithm";
	/** Config item for property file parameters */
	public static final String GUI_PREFERENCES_NAME = "gui.preferences";
	/** Config item for blotter columns */
	public static final String COLUMNS_CONFIG_NAME = "columns";
	/** Config item for selected blotter filters */
	public static final String FILTERS_CONFIG_NAME = "filters";
	/** Config item for displayed view */
	public static final String SELECTEDVIEW_CONFIG_NAME = "selectedView";
	/** Config item for last open view parameters */
	public static final String VIEW_NAME = "view";
	/** Config item for default blotter name */
	public static final String DEFAULT_BLOTTER_NAME = "blotter.defaultname";
	/** Config item for blotter instance name */
	public static final String BLOTTER_NAME = "blottername";

	/**
	 * The fully qualified class name is kept as a string, so nothing checks at compile time that
	 * the class exists.
	 */
	public static final String DEFAULT_IMPORTER = "com.aldavio.deployment.importer.DefaultDeployableImporter";

	/**
	 * The two timestamp formats differ only in separators: "yyyyMMdd-HH:mm:ss.SSSS" for display,
	 * and "yyyyMMdd-HHmmss.SSSS" without colons for use in file names.
	 */
	public static TimestampFormatter YYYYMMDDSS_FORMATTER = new TimestampFormatter("yyyyMMdd-HH:mm:ss.SSSS");
	public static TimestampFormatter YYYYMMDDSS_FILE_FORMATTER = new TimestampFormatter("yyyyMMdd-HHmmss.SSSS");
	public static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH.mm.ss");
	public static SimpleDateFormat LAST_MODIFIED_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final String DELIMITER = ",";
	/**
	 * PATTERN joined with deploymentBackupExtn gives "*.pwdeployment", the same text as
	 * defaultExcludeSyncExtn.
	 */
	public static final String PATTERN = "*.";
	
	/** Name of the deployment index file */
	public static final String DEPLOYMENT_FILE_NAME = "DeploymentIndex.idx";


	public interface JVM_STATS_PROPERTY
	{
		/** property key to check if the shutdown was clean */
		public final static String SHUTDOWN_IS_CLEAN = "SHUTDOWN_IS_CLEAN";
	}

	/**
	 * Names for remote services, kept as string constants so both sides can use the same name.
	 */
	public interface REMOTE_OBJECT_NAME
	{
		public final static String FILE_SYSTEM_SERVICE = "FILE_SYSTEM_SERVICE";
		public final static String DEPLOYMENT_SYNC_SERVICE  = "DEPLOYMENT_SYNC_SERVICE";
		public final static String DEPLOYMENT_MANAGEMENT_SERVICE  = "DEPLOYMENT_MANAGEMENT_SERVICE";
		public final static String EXPORT_IMPORT_SERVICE  = "EXPORT_IMPORT_SERVICE";
		
		
		public final static String WORKSPACEOBJECT_SYSTEM_SERVICE = "WORKSPACEOBJECT_SYSTEM_SERVICE";
	}

	/**
	 * The codes are strings, matching how rmiImpl is stored and compared; RMI_IO is the default.
	 */
	public interface RMI_DOWNLOAD_IMPL
	{
		public final static String RMI_IO = "1";
		public final static String CHUNKED = "2";
		public final static String CUSTOM_STREAM = "3";
	}





}
