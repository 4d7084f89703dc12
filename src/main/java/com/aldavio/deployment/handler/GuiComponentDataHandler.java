/*
 * Loads every user's stored GUI component instance data and removes, within each inner map,
 * entries whose GuiComponentData name repeats a name already seen, then saves back only users
 * where something was removed. The stored object is a map from an outer key, logged as the
 * blotter, to a map of GuiComponentData entries. handle loads all users,
 * handleDuplicatesInGUiComponentData does the scan, and saveGuiComponentDatas writes under the
 * same keys used for loading. Which entry of a duplicate pair survives is the first one met in the
 * inner map's iteration order. Errors are logged, and a save failure ends processing of the
 * remaining users.
 */
package com.aldavio.deployment.handler;

import com.indigo.neuron.gui.GuiComponentData;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.ConfigUtilFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GuiComponentDataHandler implements IDeploymentHandler {
	String CLASS_NAME = GuiComponentDataHandler.class.getName();

	@Override
	public void handle(Object obj) {
		try {
			// Keyed by user id; saveGuiComponentDatas writes the same "GuiComponentInstancesData2"
			// and "GuiComponentManager" pair, so a save replaces what was loaded here.
			Map<String, ConfigUtil.UserConfigBean> dbGuiComponentData = ConfigUtilFactory
					.getInstance().loadObjectsByTypeAndName(
							"GuiComponentInstancesData2", "GuiComponentManager");
			handleDuplicatesInGUiComponentData(dbGuiComponentData);
		} catch (Exception e) {
			Log.error(CLASS_NAME, "handle",
					"Error loading the  GuiComponentData  from DB."
							+ e.getMessage());
		}
	}

	/**
	 * Suppresses the warning for the unchecked cast of the stored object to the nested map type.
	 */
	@SuppressWarnings("unchecked")
	private void handleDuplicatesInGUiComponentData(
			Map<String, ConfigUtil.UserConfigBean> dbGuiComponentData) {

		if (dbGuiComponentData == null)
			return;
		try {
			for (Map.Entry<String, ConfigUtil.UserConfigBean> userEntry : dbGuiComponentData
					.entrySet()) {

				// Becomes true once any duplicate is removed for this user, so the save below runs
				// at most once per user.
				boolean saveToDB = false;
				String userId = userEntry.getKey();
				Log.info(CLASS_NAME, "handleDuplicatesInGUiComponentData",
						" Started handling duplicate GuiComponentData entries for the user : "
								+ userId);

				// Because of type erasure this cast only checks that the object is a Map; wrong
				// inner types surface later as a ClassCastException, which the outer catch logs,
				// skipping all remaining users.
				Map<String, Map<String, GuiComponentData>> guiComponentInstanceMap = (Map<String, Map<String, GuiComponentData>>) userEntry
						.getValue().getConfigObject();
				if (guiComponentInstanceMap == null) {
					Log.info(CLASS_NAME, "handleDuplicatesInGUiComponentData",
							"GuiComponentData is null, continuing");
					continue;
				}
				for (Map.Entry<String, Map<String, GuiComponentData>> entry : guiComponentInstanceMap
						.entrySet()) {

					Map<String, GuiComponentData> guiComponentDataMap = guiComponentInstanceMap
							.get(entry.getKey());
					if (guiComponentDataMap == null) {
						Log.info(CLASS_NAME,
								"handleDuplicatesInGUiComponentData",
								"guiComponentDataMap is null for blotter "
										+ entry.getKey());
						continue;
					}
					// The seen names are reset per inner map, so the same name under two different
					// outer keys is not treated as a duplicate.
					Set<String> guiComponentSet = new HashSet<String>();
					Iterator<Map.Entry<String, GuiComponentData>> iter = guiComponentDataMap
							.entrySet().iterator();

					// An explicit iterator is used so iter.remove can delete entries during the
					// scan without a ConcurrentModificationException.
					while (iter.hasNext()) {
						Map.Entry<String, GuiComponentData> guiComponentDataEntry = iter
								.next();

						GuiComponentData guiComponentData = guiComponentDataEntry
								.getValue();
						// A null value here throws, and the outer catch then skips every remaining
						// user.
						String guiInstanceName = guiComponentData.getName();

						// Example: entries k1 to "Main", k2 to "Side", k3 to "Main" leave k1 and
						// k2; k3 is removed, since "Main" is already in the set.
						if (guiComponentSet.contains(guiInstanceName)) {
							iter.remove();
							Log.info(CLASS_NAME,
									"handleDuplicatesInGUiComponentData",
									" Duplicate guiInstance Name found , with the Name : "
											+ guiInstanceName
											+ " for the blotter  : "
											+ entry.getKey());
							saveToDB = true;
							// The name is already in the set, so this add has no effect.
							guiComponentSet.add(guiInstanceName);
						} else
							guiComponentSet.add(guiInstanceName);
					}

				}
				// The whole nested map, with removals applied in place, is written back for the
				// user.
				if (saveToDB)
					saveGuiComponentDatas(userId, guiComponentInstanceMap);

			}
		} catch (Exception e) {
			Log.error(CLASS_NAME, "handleDuplicatesInGUiComponentData",
					"Error in handling the duplicates  in guiComponentDatas"
							+ e.getMessage());
		}
	}

	private void saveGuiComponentDatas(String userId,
			Map<String, Map<String, GuiComponentData>> guiComponentMap)
			throws IOException {

		Log.info(CLASS_NAME, "saveGuiComponentDatas",
				"Started saving GuiComponentDatas for the user :" + userId);
		try {

			ConfigUtilFactory.getInstance().saveObject(userId,
					"GuiComponentManager", "GuiComponentInstancesData2",
					guiComponentMap);
		} catch (SQLException e) {

			Log.error(CLASS_NAME, "saveGuiComponentDatas",
					"Could not update GuiComponentData Config for " + userId, e);
			// Rethrows with only the message; the caller's catch logs it and stops the user loop.
			throw new IOException(e.getMessage());
		}

	}
}
