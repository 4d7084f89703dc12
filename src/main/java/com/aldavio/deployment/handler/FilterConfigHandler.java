/*
 * Loads every user's stored filter configuration, strips repeated tab names from each blotter's
 * tab order, and writes back only the users whose configuration changed. handle fetches the map
 * keyed by user id and passes it to handleDuplicatesInFilters, which walks users and then
 * blotters; saveFilters persists one user's FilterConfig under the same two keys it was loaded
 * with. Failures are logged, never thrown out of handle. A failing save ends the user loop,
 * because its IOException reaches the outer catch and no later users are processed.
 */
package com.aldavio.deployment.handler;

import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.filter.FilterInfo;
import com.indigo.neuron.gui.blotter.BlotterType;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.ConfigUtilFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterConfigHandler implements IDeploymentHandler {

	private String CLASS_NAME = FilterConfigHandler.class.getName();

	/**
	 * Loads the filter configurations of all users from the database and
	 * removes duplicate entries in their tab orders.
	 */
	public void handle(Object obj) {
		try {
			// Returns one UserConfigBean per user id; the same "filters" and "gui.preferences"
			// pair is written back by saveFilters.
			Map<String, ConfigUtil.UserConfigBean> dbFiltersConfig = ConfigUtilFactory
					.getInstance().loadObjectsByTypeAndName("filters",
							"gui.preferences");
			handleDuplicatesInFilters(dbFiltersConfig);
		} catch (Exception e) {
			// Catches every Exception, including runtime ones from loading or processing, so
			// callers of handle never see an exception from this handler.
			Log.error(CLASS_NAME, "start",
					"Error loading the  filters from DB." + e.getMessage());
		}
	}

	private void handleDuplicatesInFilters(
			Map<String, ConfigUtil.UserConfigBean> dbFiltersConfig) {
		if (dbFiltersConfig == null)
			return;
		try {
			for (Map.Entry<String, ConfigUtil.UserConfigBean> userEntry : dbFiltersConfig
					.entrySet()) {
				// Set per user when any of that user's blotters had its tab order shortened, so
				// unchanged users are never written.
				boolean saveToDB = false;
				String userId = userEntry.getKey();
				Log.info(CLASS_NAME, "handleDuplicatesInFilters",
						" Started handling duplicate entries for the user : "
								+ userId);
				// The cast is unchecked until run time; a config object of another type throws
				// ClassCastException, which the outer catch logs, skipping all remaining users.
				FilterConfig filterConfig = (FilterConfig) userEntry.getValue()
						.getConfigObject();
				if (filterConfig == null) {
					Log.info(CLASS_NAME, "handleDuplicatesInFilters",
							"filterConfig is null, continuing");
					continue;
				}
				// The keys are blotter codes and are resolved to names only for the log text.
				Map<Integer, FilterInfo> map = filterConfig.getFilterMap();
				for (Map.Entry<Integer, FilterInfo> entry : map.entrySet()) {
					Integer iptsData = entry.getKey();
					String blotterName = BlotterType.getBlotterName(iptsData);
					FilterInfo filterInfo = entry.getValue();
					List<String> filteTabOrder = filterInfo.getTabsOrder();
					if (filteTabOrder == null) {
						Log.info(CLASS_NAME, "handleDuplicatesInFilters",
								"Filters Tab Order is null for blotter "
										+ blotterName);
						continue;
					}
					Set<String> filterSet = new LinkedHashSet<String>();
					filterSet.addAll(filteTabOrder);
					int tabOrderSize = filteTabOrder.size();
					// A smaller set means repeats exist, e.g. [A, B, A, C] gives a set of 3
					// against a list of 4, and the list becomes [A, B, C].
					if (filterSet.size() != tabOrderSize) {
						Log.info(CLASS_NAME, "handleDuplicatesInFilters",
								"Blotter Name : "
										+ blotterName
										+ " | User ID : "
										+ userId
										+ " | Found Tab Order size :  "
										+ tabOrderSize + "| Expected Size: "
										+ filterSet.size());
						// The list is refilled in place from the LinkedHashSet. Duplicates go, and the
						// remaining tabs keep the order of their first occurrence.
						filteTabOrder.clear();
						// The list is changed in place, so the fix lands inside the same
						// FilterConfig that is saved below; this relies on getTabsOrder returning
						// a modifiable list.
						filteTabOrder.addAll(filterSet);
						saveToDB = true;
					}
				}
				// One save per user, however many blotters were changed.
				if (saveToDB)
					saveFilters(userId, filterConfig);
			}
		} catch (Exception e) {
			Log.error(CLASS_NAME, "handleDuplicatesInFilters",
					"Error in handling the duplicates  in filters"
							+ e.getMessage());
		}
	}

	private void saveFilters(String userId, FilterConfig filterConfig)
			throws IOException {
		Log.info(CLASS_NAME, "saveFilters",
				"Started saving Filters for the user :" + userId);
		try {
			ConfigUtilFactory.getInstance().saveObject(userId,
					"gui.preferences", "filters", filterConfig);
		} catch (SQLException ex) {
			Log.error(CLASS_NAME, "saveFilters",
					"Could not update Filter Config for " + userId, ex);
			// Only the message is carried into the IOException; the SQLException itself is logged
			// just above.
			throw new IOException(ex.getMessage());
		}
	}
}
