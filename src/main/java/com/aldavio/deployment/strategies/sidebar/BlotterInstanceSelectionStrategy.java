/*
 * Base for strategies that handle blotter-type sidebars. It keeps two per-user maps, keyed by user
 * name and then by a short key, that hold sets of default and custom blotter instance names. The
 * maps are filled lazily from the remote blotter service, and BlotterUtil is used whenever the
 * service returns null. buildDataFromPath rebuilds a minimal SideBarData from an object's path for
 * cases where no loaded source data is available.
 */
package com.aldavio.deployment.strategies.sidebar;

import com.indigo.utils.Log;
import com.aldavio.configuration.remote.commons.RemoteServiceFactory;
import com.aldavio.configuration.remote.services.IRemoteBlotterService;
import com.aldavio.configuration.remote.services.data.UserData;
import com.aldavio.configuration.remote.services.util.BlotterUtil;
import com.aldavio.deployment.data.SideBarWO;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.configuration.bean.HotButtonData;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Blotter instance selection strategy to be applied for blotter Sidebars' import, copy and export operations
 * 
 */
public abstract class BlotterInstanceSelectionStrategy extends SideBarCITargetSelectionStrategy {
	static final String DEFAULT_SUFFIX = " (Default)";
	static final String BLOTTER_SUFFIX = " Blotter";

	private Map<String, Map<Short, Set<String>>> userDefaultBlotterMap = new HashMap<String, Map<Short, Set<String>>>();

	private Map<String, Map<Short, Set<String>>> userCustomBlotterMap = new HashMap<String, Map<Short, Set<String>>>();

	/**
	 * Constructor
	 * 
	 * @param groupSelectionStrategy
	 * @param manager
	 */
	public BlotterInstanceSelectionStrategy(SideBarGroupSelectionStrategy groupSelectionStrategy, SideBarManager manager) {
		// The two-argument base constructor passes null as the blotter strategy, so instances of
		// this class have no nested blotter strategy.
		super(groupSelectionStrategy, manager);
	}

	/**
	 * @return the userDefaultBlotterMap
	 */
	public Map<String, Map<Short, Set<String>>> getUserDefaultBlotterMap() throws Exception {

		// Loading happens whenever the map is empty, so a load that yields nothing is retried on
		// every call. Each load also merges into the other map.
		if (userDefaultBlotterMap.isEmpty())
			loadAllBlotterInstances();

		return userDefaultBlotterMap;
	}

	/**
	 * @return the userCustomBlotterMap
	 */
	public Map<String, Map<Short, Set<String>>> getUserCustomBlotterMap() throws Exception {

		if (userCustomBlotterMap.isEmpty())
			loadAllBlotterInstances();

		return userCustomBlotterMap;
	}

	private void loadAllBlotterInstances() throws Exception {

		IRemoteBlotterService blotterService = (IRemoteBlotterService) RemoteServiceFactory.getInstance().getRemoteService();

		Log.info(getClass().getName(), "loadAllBlotterInstances", "Retrieve blotter instance using blotterService");
		List<UserData> defaultBlotterInstancesForAllUsers = blotterService.getDefaultBlottersforAllUsers();

		List<UserData> blotterInstancesForAllUsers = blotterService.getBlotterInstancesForAllUsers();

		// Only a null list triggers the BlotterUtil fallback; an empty list from the service is
		// kept as is.
		if (defaultBlotterInstancesForAllUsers == null) {
			Log.info(getClass().getName(), "loadAllBlotterInstances",
					"Couldn't get default blotter instances from blotterService, getting it from BlotterUtil");
			defaultBlotterInstancesForAllUsers = BlotterUtil.getDefaultBlottersforAllUsers();
		}

		if (blotterInstancesForAllUsers == null) {
			Log.info(getClass().getName(), "loadAllBlotterInstances",
					"Couldn't get custom blotter instances from blotterService, getting it from BlotterUtil");
			BlotterUtil.getCommonDefaultBlotters();
			blotterInstancesForAllUsers = BlotterUtil.getBlotterInstancesForAllUsers();
		}

		if (defaultBlotterInstancesForAllUsers != null) {
			for (UserData data : defaultBlotterInstancesForAllUsers) {
				Map<Short, Set<String>> defaultBlotters = null;
				// When the same user appears more than once, putAll replaces the sets stored under
				// equal keys rather than uniting them. For example, {1:[A]} followed by
				// {1:[B],2:[C]} ends up as {1:[B],2:[C]}.
				if ((defaultBlotters = userDefaultBlotterMap.get(data.getUserName())) != null) {
					defaultBlotters.putAll(data.getObjectsMap());
				} else {
					// The UserData's own map object is stored, so any later merge for the same
					// user writes into that object.
					defaultBlotters = data.getObjectsMap();
					userDefaultBlotterMap.put(data.getUserName(), defaultBlotters);
				}
			}
		}

		if (blotterInstancesForAllUsers != null) {
			for (UserData data : blotterInstancesForAllUsers) {
				Map<Short, Set<String>> customBlotters = null;
				if ((customBlotters = userCustomBlotterMap.get(data.getUserName())) != null) {
					customBlotters.putAll(data.getObjectsMap());
				} else {
					customBlotters = data.getObjectsMap();
					userCustomBlotterMap.put(data.getUserName(), customBlotters);
				}
			}
		}

	}

	protected SideBarData buildDataFromPath(WorkspaceObject object) {
		PathExtracts pathExtracts = new PathExtracts(object.toString());
		// The blotter name is whatever follows "-SideBar", which is 8 characters long. For
		// example, "Orders-SideBarEquity" gives index 6 and then "Equity" from position 14.
		// Without the marker, index is -1 and the name is cut from position 7.
		int index = pathExtracts.sidebarName.indexOf("-SideBar");
		String blotterName = pathExtracts.sidebarName.substring(index + 8, pathExtracts.sidebarName.length());
		String id = null;
		// The id comes from the "SideBarId" attribute first, then from a SideBarWO's own id, and
		// otherwise stays null.
		if (object.getAttribute("SideBarId") != null)
			id = object.getAttribute("SideBarId").toString();
		else if (object instanceof SideBarWO)
			id = ((SideBarWO) object).getId();

		SideBarData sourceData = new SideBarData(id, pathExtracts.sidebarName, (short)0, blotterName, true);
		// The result holds at most one group with at most one button, and only their names (plus
		// button index 0) are filled in, taken from the path.
		if (pathExtracts.group != null) {
			Group group = new Group();
			group.setName(pathExtracts.group);
			if (pathExtracts.buttonName != null) {
				HotButtonData button = new HotButtonData();
				button.setName(pathExtracts.buttonName);
				button.setIndex(0);
				group.addAction(button);
			}
			sourceData.getGroups().add(group);
		}
		return sourceData;
	}
}
