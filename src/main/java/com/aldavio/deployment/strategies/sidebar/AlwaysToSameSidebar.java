/*
 * Copies or imports a sidebar into the existing sidebar of each destination user, never creating
 * one, and hands blotter-type sidebars to the blotter instance strategy. performOpertaion resolves
 * the source, finds each destination sidebar through the base class lookup (by id, then by name),
 * lets the group strategy merge, then saves and records the returned paths in the base class's
 * shared path map. exists walks the same lookup without saving. Both methods clear the shared path
 * map first and return it as the result only when at least one user produced paths.
 */
package com.aldavio.deployment.strategies.sidebar;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.StrategyException;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.util.List;

/**
 * Targets the matching sidebar of each destination user; reports an error if no matching sidebar is found
 */
public class AlwaysToSameSidebar extends SideBarCITargetSelectionStrategy {

	public AlwaysToSameSidebar(SideBarGroupSelectionStrategy sideBarGroupSelectionStrategy, SideBarManager manager,
			BlotterInstanceSelectionStrategy blotterInstanceSelectionStrategy) {
		super(sideBarGroupSelectionStrategy, manager, blotterInstanceSelectionStrategy);
	}

	@Override
	public ResultObject performOpertaion(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcData) {
		ResultObject resultObject = new ResultObject();

		SideBarData sourceData = null;
		try {
			// A null srcData means a copy, so the source is loaded from the calling user; supplied
			// data means an import, which is the distinction the error message below relies on.
			if (srcData == null) {
				sourceData = getManager().getDatafromObject(user, object);
			} else {
				sourceData = srcData;
			}
		} catch (Exception e) {
			// Failing to load the source ends the whole call before any destination user is
			// touched.
			Log.error(this.getClass().getName(), "performOpertaion", "Could not retrieve source object: " + object.toString(), e);
			resultObject.addException(object, e);
			return resultObject;
		}

		// Blotter sidebars are not processed here at all; the blotter strategy's result is
		// returned unchanged.
		if (sourceData.isBlotterType())
			return getBlotterInstanceSelectionStrategy().performOpertaion(object, user, destUsers, sourceData);

		// Cleared so that paths recorded by an earlier call on this instance do not appear in this
		// result.
		getPathsForUsers().clear();
		for (String destUser : destUsers) {
			SideBarData destData = null;
			try {
				destData = getDataFromObject(destUser, object, sourceData.getName());

				// Because this strategy never creates sidebars, a missing target is recorded as an
				// error keyed by user and sidebar name, for example "bob-Trading", and only that
				// user is skipped.
				if (destData == null) {
					Log.error(this.getClass().getName(), "performOpertaion", "No matching sidebar found");
					resultObject.addException(destUser + "-" + sourceData.getName(), new StrategyException(this, object, destUser));
					continue;
				}

				ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, sourceData, destData);

				// A null merge result means nothing was merged, so nothing is saved; save also
				// refreshes the cached sidebar for that user.
				if (groupResultObject.getResult() != null) {
					save(destUser, object, destData);
					addToPathsForUsers(destUser, groupResultObject.getResult());
				}
			} catch (Exception e) {
				String msg = "Import failed while importing: ";
				if (srcData == null) {
					msg = "Copy failed while copying: ";
				}
				Log.error(this.getClass().getName(), "performOpertaion",
						msg + object.toString() + " from user: " + user + " to user: " + destUser, e);
				// Any failure for one user is recorded under that user's id, and the loop goes on
				// with the remaining users.
				resultObject.addException(destUser, new StrategyException(this, object, destUser, e.toString()));
			}
		}
		if (!getPathsForUsers().isEmpty())
			resultObject.setResult(getPathsForUsers());

		return resultObject;
	}

	@Override
	public ResultObject exists(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcData) {
		ResultObject resultObject = new ResultObject();

		SideBarData sourceData = null;
		try {
			// The source is loaded only when no data is supplied and the object carries a
			// "SideBar-Group" attribute; otherwise sourceData stays null and the later steps must
			// cope with that.
			if ((srcData != null) || (object.getAttribute("SideBar-Group") == null)) {
				sourceData = srcData;
			} else {
				sourceData = getManager().getDatafromObject(user, object);
			}

		} catch (Exception e) {
			Log.error(this.getClass().getName(), "exists", "Could not retrieve source object: " + object.toString(), e);
			resultObject.addException(object, e);
			return resultObject;
		}

		if (sourceData != null && sourceData.isBlotterType())
			return getBlotterInstanceSelectionStrategy().exists(object, user, destUsers, sourceData);
		else if (sourceData == null) {
			PathExtracts pathExtracts = new PathExtracts(object.toString());
			if (pathExtracts.category
					.equals(SideBarManager.Category.BLOTTER.getValue())) {
				return getBlotterInstanceSelectionStrategy().exists(object, user, destUsers, sourceData);
			}
		}

		getPathsForUsers().clear();
		for (String destUser : destUsers) {
			SideBarData destData = null;
			try {
				// Passing a null name makes the base lookup take the sidebar name from the
				// object's path instead.
				destData = getDataFromObject(destUser, object, sourceData != null ? sourceData.getName() : null);

				if (destData == null) {
					// Unlike performOpertaion, a missing destination sidebar is skipped silently,
					// with nothing added to the result.
					continue;
				}
				ResultObject groupResultObject = getSideBarGroupSelectionStrategy().exists(object, sourceData, destData);

				if (groupResultObject.getResult() != null)
					addToPathsForUsers(destUser, groupResultObject.getResult());

			} catch (Exception e) {
				// Failures here are only logged; they never reach the returned result.
				Log.error(this.getClass().getName(), "exist",
						"Couldn't check existence for" + object.toString() + " from user: " + user + " to user: " + destUser, e);
			}
		}
		if (!getPathsForUsers().isEmpty()) {
			resultObject.setResult(getPathsForUsers());
		}

		return resultObject;
	}

}
