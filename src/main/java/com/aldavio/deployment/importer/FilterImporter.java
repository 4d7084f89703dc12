/*
 * Runs the default import first, then lists the source user's filter objects again and builds, per
 * blotter type, a FilterInfo holding only the filters and tabs that the source FilterConfig knows.
 * updateFiltersConfig merges that map into each target user's stored FilterConfig and saves it;
 * the map is built once and shared by all targets. A failed update for one user is recorded in the
 * result and the rest go on. getDependencies reports the user's filters workspace object as the
 * single dependency.
 */
package com.aldavio.deployment.importer;

import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.filter.FilterInfo;
import com.indigo.utils.Log;
import com.indigo.utils.properties.IConfigUtil;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.FileSystemDeployableManager;
import com.aldavio.deployment.manager.IDeployableManager;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.utils.DMTConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Importer for filters. After the default import, the filters of the source
 * user that are present in its filter configuration are merged into the
 * filter configuration of the target users.
 */
public class FilterImporter extends DefaultDeployableImporter {
	public FilterImporter(String zipPath, Deployable deployable,
			ExportImportUtil eiUtil) {
		super(zipPath, deployable, eiUtil);
	}

	public ResultObject importDump(String fromUserInZip, String[] toUsers,
			IDeployableManager manager) throws IOException {

		// Config-update failures below are added to this same result, so the caller sees both
		// kinds of error together.
		ResultObject resultObject = super.importDump(fromUserInZip, toUsers,
				manager);

		/*
		 * Only filters known to the filter configuration of the user in the
		 * zip are copied into the filter configuration of the target users.
		 */
		File userFolder = new File(rootFolderPath, fromUserInZip);
		WorkspaceObject[] userWorkspaceObjects = this.eiUtil
				.getWorkspaceObjects(fromUserInZip, this.deployable);
		if (userWorkspaceObjects != null) {
			/*
			 * FilterConfig of source user to find the filters of the
			 * blotters.
			 */
			FilterConfig srcFilterConfig = this.getFiltersConfig(userFolder);

			// Keyed by the short blotter type, holding one FilterInfo per type that collects
			// filters across all of that type's objects.
			Map<Short, FilterInfo> targetDiffFilterInfoMap = new HashMap<Short, FilterInfo>();

			for (WorkspaceObject filterObject : userWorkspaceObjects) {
				if (!filterObject.isFolder()) {
					String subFolderName = this.getBlotterName(filterObject);
					short ptsDataType = FileSystemDeployableManager
							.getPTSDataType(subFolderName);
					// With no source configuration every object is skipped, the map stays empty,
					// and updateFiltersConfig returns without saving.
					if (srcFilterConfig == null)
						continue;
					FilterInfo srcFilterInfo = srcFilterConfig
							.getFilterInfo(ptsDataType);

					FilterInfo targetFilterInfo = targetDiffFilterInfoMap
							.get(ptsDataType);
					if (targetFilterInfo == null) {
						targetFilterInfo = new FilterInfo();
						targetDiffFilterInfoMap.put(ptsDataType,
								targetFilterInfo);
					}

					Set<String> srcFilterNames = srcFilterInfo.getFiltersMap()
							.keySet();
					String filterFileName = filterObject.getName();
					// Example: in subfolder "Trades" the file "TradesFilterOpen.xml" gives
					// "TradesFilterOpen", and cutting the 12 characters of "TradesFilter" leaves
					// "Open".
					String filterClassName = filterFileName.split("\\.")[0];
					String filterName = filterClassName.substring((subFolderName
							+ "Filter").length());
					// Only names present in the source filters map are copied; for others the name
					// is removed from the collected tab order instead.
					if (srcFilterNames.contains(filterName)) {
						targetFilterInfo.getFiltersMap().put(
								filterName, srcFilterInfo.getFiltersMap().get(
										filterName));

						// The source tab order of the known filters is appended, not just this name,
						// so later filters of the same blotter find themselves already present.
						if (!targetFilterInfo.getTabsOrder().contains(
								filterName)) {
							for (String tab : srcFilterInfo.getTabsOrder()) {
								if (srcFilterNames.contains(tab)
										&& !targetFilterInfo.getTabsOrder().contains(tab)) {
									targetFilterInfo.getTabsOrder().add(tab);
								}
							}
						}
					} else {
						if (targetFilterInfo.getTabsOrder()
								.contains(filterName)) {
							targetFilterInfo.getTabsOrder().remove(filterName);
						}
					}
				}
			}

			// One failing target user is recorded and the others are still updated.
			if (toUsers != null && toUsers.length != 0) {
				for (String toUser : toUsers) {
					try {
						this.updateFiltersConfig(toUser,
								targetDiffFilterInfoMap, srcFilterConfig);
					} catch (IOException ex) {
						resultObject.addException(
								"Could not update filters config of user "
										+ toUser, ex);
					}
				}
			} else {
				try {
					this.updateFiltersConfig(fromUserInZip,
							targetDiffFilterInfoMap, srcFilterConfig);
				} catch (IOException ex) {
					resultObject.addException(
							"Could not update filters config of user "
									+ fromUserInZip, ex);
				}
			}
		}

		return resultObject;
	}

	/**
	 * Loads the target's stored config, or starts a new one, takes the source's tab placement and
	 * manual-reset flag, merges in the collected filters, with source entries replacing ones of
	 * the same name, and saves. Each collected tab is moved to the end in collected order, e.g.
	 * target [X, Open, Y] with collected [Open, Closed] becomes [X, Y, Open, Closed].
	 */
	protected void updateFiltersConfig(String targetUser,
			Map<Short, FilterInfo> prefsDiffFiltersConfigMap,
			FilterConfig srcFilterConfig) throws IOException {
		if (srcFilterConfig == null) {
			return;
		}
		FilterConfig targetFilterConfig = this
				.getFilterInstanceConfigFromDB(targetUser);
		if (targetFilterConfig == null) {
			targetFilterConfig = new FilterConfig();
		}
		targetFilterConfig.setTabPlacement(srcFilterConfig.getTabPlacement());
		targetFilterConfig.setManuallyReset(srcFilterConfig.isManuallyReset());
		Set<Map.Entry<Short, FilterInfo>> entries = prefsDiffFiltersConfigMap
				.entrySet();
		for (Map.Entry<Short, FilterInfo> entry : entries) {
			FilterInfo targetFilterInfo = targetFilterConfig.getFilterInfo(entry
					.getKey().shortValue());
			targetFilterInfo.getFiltersMap().putAll(entry.getValue()
					.getFiltersMap());
			for (String tab : entry.getValue().getTabsOrder()) {
				if (targetFilterInfo.getTabsOrder().contains(tab)) {
					targetFilterInfo.getTabsOrder().remove(tab);
				}
				targetFilterInfo.getTabsOrder().add(tab);
			}
		}

		try {
			// Written under the same "gui.preferences" and "filters" keys that FilterConfigHandler
			// loads.
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject(targetUser, "gui.preferences", "filters",
					targetFilterConfig);
		} catch (SQLException ex) {
			Log.error(this.getClass().getName(), "updateFiltersConfig",
					"Could not update filters config for " + targetUser, ex);
			throw new IOException(ex.getMessage());
		}
	}

	// The only dependency is the filters workspace object of the user
	public ResultObject getDependencies(String userName,
			WorkspaceObject wkspcObject, boolean recursive) throws IOException {
		// wkspcObject and recursive are not used; the answer depends only on the user folder.
		File userFolder = new File(rootFolderPath, userName);
		WorkspaceObject[] dependentFilters = new WorkspaceObject[1];
		dependentFilters[0] = getFiltersWorkspaceObject(userFolder);
		
		ResultObject resultObject = new ResultObject();
		resultObject.setResult(dependentFilters);
		return resultObject;
	}
}
