/*
 * Keeps a named cache of Deployable objects loaded from the configuration store and runs each
 * one's configured installer. loadDeployables must run first: it records the current user, clears
 * the cache and refills it from the configs under the deployment path, in the order the config set
 * yields them. install and unInstall create the installer class named by a deployable through
 * reflection and pass it the DeploymentResult. Any load or run failure is wrapped in
 * InstallationFailureException. All cache access locks the one synchronized map, so threads
 * reading and writing it share the same monitor.
 */
package com.aldavio.deployment.sync;

import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.IConfigManager;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentResult;
import com.aldavio.deployment.exception.InstallationFailureException;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.DeploymentUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractDeploymentManager implements IDeploymentManager {

	private final String CLASS_NAME = AbstractDeploymentManager.class.getName();

	/**
	 * LinkedHashMap keeps insertion order, so getDeployables returns deployables in the order they
	 * were added. Putting an existing name again replaces its value but keeps its original
	 * position.
	 */
	private final Map<String, Deployable> deployableMap = Collections.synchronizedMap(new LinkedHashMap<String, Deployable>());

	private IConfigManager configManager;

	protected String userId;

	public void addDeployable(final String name, final Deployable deployable) throws Exception {

		// Locking on the synchronized map uses the same monitor as its own methods, so this put
		// cannot interleave with the copy taken in getDeployables.
		synchronized (this.deployableMap) {
			Log.info(CLASS_NAME, "addDeployable", "Adding Deployable " + name + " to cache");
			this.deployableMap.put(name, deployable);
		}

	}

	public void removeDeployable(final String name) throws Exception {

		synchronized (this.deployableMap) {
			Log.info(CLASS_NAME, "removeDeployable", "Removingh Deployable " + name + " from cache");
			this.deployableMap.remove(name);
		}
	}

	public void removeDeployables() throws Exception {
		synchronized (this.deployableMap) {
			Log.debug(CLASS_NAME, "removeDeployables", "Removing all Deployables from Cache");
			this.deployableMap.clear();
		}
	}

	/**
	 * @return an unmodifiable view of the deployable cache
	 */
	public Map<String, Deployable> getDeployableMap() {

		synchronized (this.deployableMap) {
			// The wrapper is a live view backed by the cache, so later adds and removals show
			// through it. The lock is held only while wrapping, not while a caller iterates.
			return Collections.unmodifiableMap(this.deployableMap);
		}
	}

	/**
	 * @return an unmodifiable snapshot of the cached deployables
	 */
	public List<Deployable> getDeployables() {
		synchronized (this.deployableMap) {
			// Copies the values into an array under the lock, so the returned list is a fixed
			// snapshot. The size and toArray calls see the same contents.
			return Collections.unmodifiableList(Arrays.asList(this.deployableMap.values().toArray(
					new Deployable[this.deployableMap.values().size()])));
		}
	}

	/**
	 * @throws Exception
	 */
	public void loadDeployables() throws Exception {

		try {
			// Set before the config lookup, so userId is recorded even when the loading below
			// fails.
			this.userId = DeploymentUtils.getCurrentUser();
			// Load the Deployables from the configuration
			this.configManager = ConfigManagerFactory.getInstance().getConfigManager();
			final Set<Config> deploymentConfigs = this.configManager.loadConfigs("/Products/AldavioEnterprise/Deployment");

			if (CollectionUtils.isEmpty(deploymentConfigs)) {
				Log
						.warning(this.CLASS_NAME, "initialize",
								"Deployables are not configured, Configure deployables from Config Management !!");
			}

			// start fresh
			this.removeDeployables();

			// Loop though all the deployment configs and convert them into
			// Deployments
			for (final Config config : deploymentConfigs) {
				// Configs sharing a name collapse to one cache entry, since addDeployable's put
				// keeps the last one read.
				final Deployable deployable = Deployable.fromConfig(config);

				/**
				 * Log the deployable from the server
				 */

				Log.debug(this.CLASS_NAME, "Added Deployable " + deployable.getName(), deployable.toString());

				// Add the deployable to the cache
				this.addDeployable(deployable.getName(), deployable);

			}
		} catch (final Exception e) {
			Log.error(this.CLASS_NAME, "initialize()", "Failed Initializing Client Side Deployment Manager, Reason : "
					+ e.getMessage(), e);
			// A failure part-way through the loop is logged and rethrown unchanged, and
			// deployables added before it stay in the cache.
			throw e;
		}

	}

	@Override
	public void install(final Deployable deployable, final DeploymentResult deploymentResult)
			throws InstallationFailureException {
		// The assert runs only with assertions enabled; otherwise a null deployable fails with
		// NullPointerException at getName below.
		assert deployable != null && deploymentResult != null;
		final String METHOD_NAME = "install";
		Log.info(this.CLASS_NAME, METHOD_NAME, "Attempting to Install Deployable : " + deployable.getName());
		final String installerName = deployable.getInstallerClassName();
		// A blank installer class name is not an error: the method returns without installing and
		// without touching deploymentResult.
		if (StringUtils.isBlank(installerName)) {
			Log.info(this.getClass().getName(), METHOD_NAME, "no installer class configured for deployable "
					+ deployable.getName());
			return;
		}
		Log.info(this.CLASS_NAME, METHOD_NAME, "Attempting to retreive installer class: " + installerName);
		Installer installer = null;
		try {
			// Needs an accessible no-argument constructor. A missing class, a failing constructor
			// or a class that is not an Installer (ClassCastException) all land in the catch
			// below.
			installer = (Installer) Class.forName(installerName).newInstance();
		} catch (final Exception ex) {
			final String message = "Failed installation, Could not load installer class " + installerName
					+ " for deployable : " + deployable.getName();
			Log.error(this.getClass().getName(), METHOD_NAME, message, ex);
			// Callers receive InstallationFailureException with the original exception kept as its
			// cause.
			throw new InstallationFailureException(message, ex);
		}

		try {
			installer.install(deploymentResult);
			Log.info(this.CLASS_NAME, "METHOD_NAME", "Installation successful for " + deployable.getName());
		}

		catch (final Exception e) {
			Log.logException(5, e);
			throw new InstallationFailureException("Failed Installing the deployable : " + deployable.getName(), e);
		}

	}
	
	@Override
	public void unInstall(final Deployable deployable, final DeploymentResult deploymentResult)
			throws InstallationFailureException {
		assert deployable != null && deploymentResult != null;
		final String METHOD_NAME = "unInstall";
		Log.info(this.CLASS_NAME, METHOD_NAME, "Attempting to unInstall Deployable : " + deployable.getName());
		final String installerName = deployable.getInstallerClassName();
		if (StringUtils.isBlank(installerName)) {
			Log.info(this.getClass().getName(), METHOD_NAME, "no installer class configured for deployable "
					+ deployable.getName());
			return;
		}
		Log.info(this.CLASS_NAME, METHOD_NAME, "Attempting to retreive installer class: " + installerName);
		Installer installer = null;
		try {
			// Same reflective loading as install; each call builds a fresh installer instance, so
			// no installer state carries over between install and unInstall.
			installer = (Installer) Class.forName(installerName).newInstance();
		} catch (final Exception ex) {
			final String message = "Failed installation, Could not load installer class " + installerName
					+ " for deployable : " + deployable.getName();
			Log.error(this.getClass().getName(), METHOD_NAME, message, ex);
			throw new InstallationFailureException(message, ex);
		}

		try {
			installer.unInstall(deploymentResult);
			Log.info(this.CLASS_NAME, "METHOD_NAME", "Un Installation successful for " + deployable.getName());
		}

		catch (final Exception e) {
			Log.logException(5, e);
			throw new InstallationFailureException("Failed Installing the deployable : " + deployable.getName(), e);
		}

	}

	/**
	 * Generates a backup File Name appending the defaule extn to the supplied file name
	 * 
	 * @param originalFile
	 * @return
	 */
	public String getBackUpFileName(final File originalFile) {
		// For example, /opt/app/a.jar with an extension preference of bak gives
		// /opt/app/a.jar.bak; the dot is always added here.
		return originalFile.getAbsolutePath() + "." + DeploymentPreferences.getDeploymentBackUpFileExtn();
	}

}
