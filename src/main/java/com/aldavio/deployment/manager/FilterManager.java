/*
 * Adds filter preference handling to the file-system manager for filter files. A copy first copies
 * the file through the parent class and, when dependencies are requested, merges that one filter's
 * entry from the source user's stored filter config into each destination user's config. Configs
 * are loaded and saved through the config utility under subtype "gui.preferences" and name
 * "filters". Dependencies name the filters config object, fetched from the manager registered at
 * "/data/workspace/views".
 */
package com.aldavio.deployment.manager;

import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.filter.FilterInfo;
import com.indigo.utils.Log;
import com.indigo.utils.properties.IConfigUtil;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.ServerSideDeploymentManagementService;
import com.aldavio.deployment.utils.DMTConfigUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterManager extends FileSystemDeployableManager {

	/**
	 * Fetched on first use from the management service and cached afterwards.
	 */
	private IDeployableManager viewManager = null;
	private ServerSideDeploymentManagementService service = null;

	public FilterManager(Deployable deployable) {
		super(deployable);
	}

	/**
	 * Caches the management service after the first successful fetch. A failure is logged and
	 * rethrown as an IOException carrying the cause's message.
	 */
	private ServerSideDeploymentManagementService getManagementService() throws IOException {
		if (service == null) {
			try {
				service = (ServerSideDeploymentManagementService) DeploymentManagmentServiceProxy
						.getManagmentService();
			} catch (Exception ex) {
				Log.error(getClass().getName(), "getManagementService", "Cannot get Management Service ", ex);
				throw new IOException(ex.getMessage());
			}
		}
		return service;
	}

	private IDeployableManager getViewManager() throws IOException {
		if (viewManager == null)
			viewManager = getManagementService().getManagerFromPath("/data/workspace/views");
		return viewManager;

	}

	@Override
	public ResultObject copy(final String srcUser, final List<String> destUsers,
			final WorkspaceObject srcFilterObject, boolean copyDependecies) throws IOException {
		// copy the filter object
		ResultObject masterResultObject = super.copy(srcUser, destUsers, srcFilterObject, copyDependecies);
		if (copyDependecies) {
			// A null source config means there is nothing to merge, so only the file copy is done.
			FilterConfig srcFilterConfig = getFilterConfig(srcUser);
			if (srcFilterConfig != null) {
				for (String destUser : destUsers) {
					FilterConfig destFilterConfig = getFilterConfig(destUser);
					if (destFilterConfig == null) {
						// A destination without a stored config starts from a new, empty one.
						destFilterConfig = new FilterConfig();
					}
					// Tab placement and the manual-reset flag are copied whole. The filter maps
					// are only changed for the one filter being copied.
					destFilterConfig.setTabPlacement(srcFilterConfig.getTabPlacement());
					destFilterConfig.setManuallyReset(srcFilterConfig.isManuallyReset());
					try {

						String subFolderName = getFolderName(srcFilterObject);
						// The filter's data type comes from its subfolder, so
						// "/filters/basket/basketfilterMine.xml" gives "basket" and then type 1.
						short ptsDataType = FilterManager.getPTSDataType(subFolderName);
						FilterInfo srcFilterInfo = srcFilterConfig.getFilterInfo(ptsDataType);
						FilterInfo targetFilterInfo = destFilterConfig.getFilterInfo(ptsDataType);

						Set<String> srcFilterNames = srcFilterInfo.getFiltersMap().keySet();
						Set<String> targetFilterNames = targetFilterInfo.getFiltersMap().keySet();

						String filterFileName = srcFilterObject.getName();
						String filterClassName = filterFileName.split("\\.")[0];

						// The filter name is the file name before its first dot, minus the
						// subfolder name and "filter": "basketfilterMine" minus the 12 characters
						// of "basketfilter" gives "Mine".
						String filterName = filterClassName.substring((subFolderName.concat("filter")).length());
					
						if (srcFilterNames.contains(filterName)) {
							targetFilterInfo.getFiltersMap().put(filterName,
									srcFilterInfo.getFiltersMap().get(filterName));
							// When the destination lacks this tab, only this one name is appended
							// to its tab order.
							if (!targetFilterInfo.getTabsOrder().contains(filterName)) {
								targetFilterInfo.getTabsOrder().add(filterName);
							}
						} else if (targetFilterInfo.getTabsOrder().contains(filterName)) {
							targetFilterInfo.getTabsOrder().remove(filterName);
						}
						updateFilterConfig(destUser, destFilterConfig);

					} catch (IOException ex) {
						Log.error(getClass().getName(), "copy",
								"Could not update filters config for " + destUser + " For filter " + srcFilterObject, ex);
						masterResultObject.addException(srcFilterObject, ex);
					}
				}
			}

		}
		return masterResultObject;
	}

	private void updateFilterConfig(final String destUser, final FilterConfig targetFilterConfig) throws IOException {
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			// Overwrites the destination user's whole filters config object.
			configUtil.saveObject(destUser, "gui.preferences", "filters", targetFilterConfig);
		} catch (SQLException ex) {
			Log.error(getClass().getName(), "updateFilterConfig", "Could not update filter config for " + destUser,
					ex);
			throw new IOException(ex.getMessage());

		}
	}

	/**
	 * Converts SQLException to IOException. The copy method treats a null result as no stored
	 * config.
	 */
	private FilterConfig getFilterConfig(String user) throws IOException {
		FilterConfig config = null;
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			config = (FilterConfig) configUtil.loadObject(user, "gui.preferences", "filters");
		} catch (SQLException ex) {
			Log.error(getClass().getName(), "getFilterConfig", "Could not get the filter config for " + user, ex);
			throw new IOException(ex.getMessage());
		}
		return config;
	}

	public WorkspaceObject getFiltersWorkspaceObject(String srcUser) throws IOException {
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("USERID", srcUser);
		criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, "gui.preferences");
		criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, "filters");
		WorkspaceObject columnsWkspcObject = getViewManager().getWorkspaceObject(criteriaMap);
		return columnsWkspcObject;
	}

	/**
	 * The path must split on "/" into exactly four parts, an empty string, the root, the subfolder
	 * and the file, and the subfolder is the third part. Deeper or shallower paths are rejected.
	 */
	private String getFolderName(WorkspaceObject filterObject) throws IOException {
		String filePath = filterObject.getPath();
		String[] pathSplits = filePath.split("/");
		if (pathSplits.length != 4) {
			Log.error(getClass().getName(), "getIptsData", "Invalid filter object " + filterObject);
			throw new IOException("Invalid filter object " + filterObject);
		}
		return pathSplits[2];

	}

	@Override
	public ResultObject getDependencies(String userID, WorkspaceObject filterObject, boolean recursive)
			throws IOException {
		if (userID == null || filterObject == null) {
			Log.error(getClass().getName(), "getDependencies",
					"Arguments cannot be null " + "userID  " + userID + " object " + filterObject);
			throw new IOException("Arguments cannot be null " + "userID  " + userID + " object " + filterObject);
		}

		final ResultObject resultObject = new ResultObject();
		try {
			// The result maps the views deployable path to a one-element array holding this user's
			// filters config object.
			Map<String, WorkspaceObject[]> dependencyMap = new HashMap<String, WorkspaceObject[]>();
			WorkspaceObject[] dependentObjects = new WorkspaceObject[1];
			WorkspaceObject filtersObject = getFiltersWorkspaceObject(userID);
			if (filterObject == null)
				return null;
			dependentObjects[0] = filtersObject;
			dependencyMap.put("/data/workspace/views", dependentObjects);
			resultObject.setResult(dependencyMap);
		} catch (IOException ex) {
			Log.error(getClass().getName(), "getDependencies", "No filters object exists for " + userID);
			resultObject.addException("No filters object exists for " + userID, ex);
		}
		return resultObject;
	}

}
