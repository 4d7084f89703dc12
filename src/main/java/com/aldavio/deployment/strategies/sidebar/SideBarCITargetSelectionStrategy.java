package com.aldavio.deployment.strategies.sidebar;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.SideBarWO;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top level sidebar selection strategy for different CI operations
 * 
 */
public abstract class SideBarCITargetSelectionStrategy {

	private SideBarGroupSelectionStrategy sideBarGroupSelectionStrategy;

	private BlotterInstanceSelectionStrategy blotterInstanceSelectionStrategy;

	private SideBarManager manager;

	/**
	 * Output of the last operation; subclasses clear it at the start of each call.
	 */
	private Map<String, List<?>> destPathsForUsers;

	/**
	 * User id to (sidebar id to data). It persists between calls and is kept current by save().
	 */
	private Map<String, Map<String, SideBarData>> userSidebarDataCache;

	/**
	 * @param groupSelectionStrategy
	 * @param manager
	 */
	public SideBarCITargetSelectionStrategy(SideBarGroupSelectionStrategy groupSelectionStrategy, SideBarManager manager) {
		// Instances built this way have a null blotter instance strategy.
		this(groupSelectionStrategy, manager, null);
	}

	/**
	 * @param groupSelectionStrategy
	 * @param manager
	 * @param blotterInstanceSelectionStrategy
	 */
	public SideBarCITargetSelectionStrategy(SideBarGroupSelectionStrategy groupSelectionStrategy, SideBarManager manager,
			BlotterInstanceSelectionStrategy blotterInstanceSelectionStrategy) {
		this.sideBarGroupSelectionStrategy = groupSelectionStrategy;
		this.blotterInstanceSelectionStrategy = blotterInstanceSelectionStrategy;
		this.manager = manager;
		destPathsForUsers = new HashMap<String, List<?>>();
		userSidebarDataCache = new HashMap<String, Map<String, SideBarData>>();
	}

	/**
	 * Method to perform the respective CI operation depending upon the strategy coming from property file
	 * 
	 * @param object
	 * @param user
	 * @param destUsers
	 * @return ResultObject
	 */
	public ResultObject performOpertaion(WorkspaceObject object, String user, List<String> destUsers) {
		return performOpertaion(object, user, destUsers, null);
	}
	
	/**
	 * Method to perform the respective CI operation depending upon the strategy coming from property file
	 * 
	 * @param object
	 * @param user
	 * @param destUsers
	 * @param srcSideBarData
	 * @return ResultObject
	 */
	public abstract ResultObject performOpertaion(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcSideBarData);

	protected SideBarGroupSelectionStrategy getSideBarGroupSelectionStrategy() {
		return sideBarGroupSelectionStrategy;
	}

	/**
	 * @return the blotterInstanceSelectionStrategy
	 */
	protected BlotterInstanceSelectionStrategy getBlotterInstanceSelectionStrategy() {
		return blotterInstanceSelectionStrategy;
	}

	/**
	 * @return the manager
	 */
	protected SideBarManager getManager() {
		return manager;
	}

	/**
	 * Add paths for users to a map keyed by user ids
	 * 
	 * @param user
	 * @param listOfPaths
	 */
	protected void addToPathsForUsers(String user, Object listOfPaths) {
		// Non-list results are ignored. Later lists for the same user are appended to the first
		// list stored, which is mutated.
		if (listOfPaths instanceof List<?>) {
			if (destPathsForUsers.get(user) != null)
				destPathsForUsers.get(user).addAll((List) listOfPaths);
			else
				destPathsForUsers.put(user, (List<?>) listOfPaths);
		}
	}

	/**
	 * Finds a non-blotter sidebar of the user by name
	 * 
	 * @param sidebarName
	 * @param userId
	 * @return the matching sidebar, or null if none is found
	 */
	protected SideBarData getSidebarWithNameForUser(String sidebarName,
			String userId) {
		try {
			Map<String, SideBarData> all = null;
			// Sidebars are loaded and cached on the first lookup for a user.
			if (userSidebarDataCache.containsKey(userId)) {
				all = userSidebarDataCache.get(userId);
			} else {
				all = manager.loadSidebarsForUsers(userId);
				userSidebarDataCache.put(userId, all);
			}
			for (SideBarData data : all.values()) {
				// Blotter sidebars are never matched by name. The first match in map iteration
				// order is returned.
				if (data == null || data.isBlotterType())
					continue;
				if (data.getName().equals(sidebarName))
					return data;
			}
		} catch (Exception e) {
			// A load failure returns null, the same as no match, so callers cannot tell the two
			// apart.
			return null;
		}
		return null;
	}

	protected Map<String, List<?>> getPathsForUsers() {
		return destPathsForUsers;
	}

	public ResultObject exists(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcSideBarData) {
		// Returns null unless a subclass overrides it.
		return null;
	}

	/**
	 * Looks up the destination user's sidebar by id, falling back to a lookup by name
	 * 
	 * @param destUser
	 * @param object
	 * @param srcName
	 * @return the destination sidebar, or null if none is found
	 */
	protected SideBarData getDataFromObject(String destUser, WorkspaceObject object, String srcName) {
		String sideBarId = null;
		// The id comes from a SideBarWO, otherwise from the manager; an IOException leaves it
		// null.
		if (object instanceof SideBarWO) {
			sideBarId = ((SideBarWO) object).getId();
		} else {
			try {
				sideBarId = getManager().getNameType(object).name;
			} catch (IOException e) {
			}
		}
		SideBarData destData = null;
		// A cached user is looked up by id in the cache, then by name. An uncached user is asked
		// of the manager directly.
		if (!userSidebarDataCache.isEmpty() && userSidebarDataCache.containsKey(destUser)) {
			Map<String, SideBarData> userSidebars = userSidebarDataCache.get(destUser);
			if (userSidebars.containsKey(sideBarId)) {
				destData = userSidebars.get(sideBarId);
			} else {
				// A null srcName is replaced by the sidebar name from the path.
				if (srcName == null) {
					PathExtracts pathExtracts = new PathExtracts(object.toString());
					srcName = pathExtracts.sidebarName;
				}

				destData = getSidebarWithNameForUser(srcName, destUser);
			}
		} else {
			try {
				destData = getManager().getDatafromObject(destUser, object);
			} catch (IOException ioe) {
				Log.warning(this.getClass().getName(), "getDataFromObject",
						object.toString() + " with id: " + sideBarId + " not present for user: " + destUser + ". Checking by name.");
				// A null srcName is replaced by the sidebar name from the path.
				if (srcName == null) {
					PathExtracts pathExtracts = new PathExtracts(object.toString());
					srcName = pathExtracts.sidebarName;
				}
				destData = getSidebarWithNameForUser(srcName, destUser);
			}
		}
		return destData;
	}

	/**
	 * @param destUser
	 * @return the sidebars of the user, or an empty map if they could not be loaded
	 */
	protected Map<String, SideBarData> getSidebarsForUser(
			String destUser) {
		if (!userSidebarDataCache.isEmpty() && userSidebarDataCache.containsKey(destUser)) {
			return userSidebarDataCache.get(destUser);
		}
		Map<String, SideBarData> sidebarsForUser = null;
		try {
			sidebarsForUser = manager.loadSidebarsForUsers(destUser);
			userSidebarDataCache.put(destUser, sidebarsForUser);
		} catch (IOException e) {
			// The empty map is not cached, so the next call retries the load.
			sidebarsForUser = new HashMap<String, SideBarData>();
		}
		return sidebarsForUser;
	}

	/**
	 * @param destUser
	 * @param data
	 */
	protected void updateCache(String destUser, SideBarData data) {
		// Only users already cached are updated; others are loaded fresh on their next lookup.
		if (!userSidebarDataCache.isEmpty() && userSidebarDataCache.containsKey(destUser)) {
			userSidebarDataCache.get(destUser).put(data.getID(), data);
		}
	}

	/**
	 * @param destUser
	 * @param object
	 * @param destData
	 * @throws IOException
	 */
	protected void save(String destUser, WorkspaceObject object, SideBarData destData) throws IOException {
		getManager().save(destUser, object, destData);
		// The cache changes only after the manager save succeeds.
		updateCache(destUser, destData);
	}

}
