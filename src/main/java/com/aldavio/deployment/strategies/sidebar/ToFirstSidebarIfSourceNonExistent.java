package com.aldavio.deployment.strategies.sidebar;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.StrategyException;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 
 * This strategy merges the source sidebar into the destination user's sidebar with the same name.
 * If the destination user has no such sidebar, the first non-blotter sidebar of that user (ordered by name)
 * is used as the target. Blotter sidebars are handed over to the blotter instance selection strategy.
 *
 */
public class ToFirstSidebarIfSourceNonExistent extends SideBarCITargetSelectionStrategy {

	public ToFirstSidebarIfSourceNonExistent(
			SideBarGroupSelectionStrategy sideBarGroupSelectionStrategy,
			SideBarManager manager,
			BlotterInstanceSelectionStrategy blotterInstanceSelectionStrategy) {
		super(sideBarGroupSelectionStrategy, manager,
				blotterInstanceSelectionStrategy);
	}

	/**
	 * @Description : Merges the source sidebar into the matching (or first) sidebar of each destination user,
	 * saves it and collects the resulting paths per user. Failures are recorded as exceptions in the result.
	 *
	 */
	@Override
	public ResultObject performOpertaion(WorkspaceObject object, String user,
			List<String> destUsers, SideBarData srcData) {
		// Exceptions and per-user paths are collected here. The result is set only when at least
		// one destination user produced paths.
		ResultObject resultObject = new ResultObject();
		SideBarData sourceData = null;

		// With no source sidebar supplied, it is loaded from the source user's workspace. An
		// IOException is recorded against the object and leaves sourceData null.
		try {
			if(srcData == null)
				sourceData = getManager().getDatafromObject(user, object);
			else
				sourceData = srcData;
		} catch (IOException e) {
			resultObject.addException(object, e);
		}

		// Without source data nothing can be merged, so the result holds only the recorded
		// exception, if there is one.
		if(sourceData == null)
			return resultObject;
		
		// Blotter sidebars are passed to the blotter strategy as they are, so none of the per-user
		// logic below applies to them.
		if(sourceData.isBlotterType())
			return getBlotterInstanceSelectionStrategy().performOpertaion(object, user, destUsers, sourceData);
		
		// The path map is state held by the strategy. Clearing it keeps paths from an earlier call
		// out of this result.
		getPathsForUsers().clear();
		
		for(String destUser : destUsers) {
			List<SideBarData> targetSideBars = new ArrayList<SideBarData>();
			try {  
				SideBarData destData = null;
				destData = getDataFromObject(destUser, object, sourceData.getName());
				
				// When no sidebar has the source name, every non-blotter sidebar of the
				// destination user becomes a candidate. Null entries are skipped.
				if(destData == null) {
					Log.info(this.getClass().getName(), "performOpertaion", "Sidebar with id " + sourceData.getID() + " does not exist for user " + destUser + "perform operation for all the target sidebars");
					Map<String, SideBarData> destUserSideBars = getManager().loadSidebarsForUsers(destUser);
					for(SideBarData data : destUserSideBars.values()) {
						if(data == null || data.isBlotterType())
							continue;
						targetSideBars.add(data);
					}
				} else
					targetSideBars.add(destData);
				
				boolean success = false; 
				// Sorting by name makes the choice of target predictable. For example, sidebars
				// "Beta" and "Alpha" give "Alpha".
				Collections.sort(targetSideBars, new SidebarComparator());
				
				// only the first sidebar in name order is used
				for(SideBarData sideBarData : targetSideBars) {
					ResultObject groupResultObject = performGroupOperation(object, sourceData, sideBarData, destUser);
					if(groupResultObject == null)
						resultObject.addException(destUser + "-" + sourceData.getName(), new StrategyException(this, object, destUser));
					else if(groupResultObject.getResult() != null)
						addToPathsForUsers(destUser, groupResultObject.getResult());
					success = true;
					break; 
				}

				// success stays false only when the candidate list is empty, that is, the user has
				// neither a matching sidebar nor any non-blotter sidebar.
				if(!success){
					Log.error(this.getClass().getName(), "performOpertaion", "No global sidebar found for " +object.toString() + " for user: "+destUser);
					resultObject.addException(destUser, new StrategyException(this, object, destUser));
				}
			} catch(Exception ex) {
				String msg = "Import failed while importing: ";
				// srcData null means the source was loaded from a user, which counts as a copy. A
				// supplied srcData counts as an import. Only the log wording changes.
				if(srcData == null)
					msg = "Copy failed while copying: ";
				Log.error(this.getClass().getName(), "performOpertaion", msg+object.toString() +" from user: "+user+" to user: "+destUser, ex);
				resultObject.addException(destUser + "-" + sourceData.getName(), new StrategyException(this, object, destUser));
			}
		}
		if (!getPathsForUsers().isEmpty())
			resultObject.setResult(getPathsForUsers());
		return resultObject;
	}
	
	/**
	 * Orders sidebars by name with String.compareTo, so the order is case-sensitive.
	 */
	private class SidebarComparator implements Comparator<SideBarData> {

		@Override
		public int compare(SideBarData o1, SideBarData o2) {
			return o1.getName().compareTo(o2.getName());
		}
	}

	/**
	 * @Description : Collects the duplicate workspace objects for the hot buttons that already exist in the
	 * matching (or first) sidebar of each destination user.
	 * 
	 */
	@Override
	public ResultObject exists(WorkspaceObject object, String user,
			List<String> destUsers, SideBarData srcData) {
		ResultObject resultObject = new ResultObject();
		SideBarData sourceData = null;
		try {
			// Source data is loaded only when the object names sidebar groups. Otherwise the
			// supplied srcData, possibly null, is used as it is.
			if(srcData == null && object.getAttribute("SideBar-Group") != null)
				sourceData = getManager().getDatafromObject(user, object);
			else
				sourceData = srcData;
		} catch (IOException e) {
			resultObject.addException(object, e);
		}
			
		if(sourceData != null && sourceData.isBlotterType())
			return getBlotterInstanceSelectionStrategy().exists(object, user, destUsers, sourceData);
		else if(sourceData == null) {
			PathExtracts pathExtracts = new PathExtracts(object.toString());
			if(pathExtracts.category.equals(SideBarManager.Category.BLOTTER.getValue()))
				return getBlotterInstanceSelectionStrategy().exists(object, user, destUsers, sourceData);
		}	
		
		getPathsForUsers().clear();
		for(String destUser : destUsers) {
			List<SideBarData> 	targetSideBars = new ArrayList<SideBarData>();
			try {  
				SideBarData destData = null;
				destData = getDataFromObject(destUser, object, sourceData != null ? sourceData.getName(): null);

					if(destData == null) {
						Log.info(this.getClass().getName(), "performOpertaion", "Sidebar with id " + (sourceData != null ? sourceData.getID() : object.toString()) + " does not exist for user " + destUser + "perform operation for all the target sidebars");
						Map<String, SideBarData> destUserSideBars = getManager().loadSidebarsForUsers(destUser);
						for(SideBarData data : destUserSideBars.values()) {
							if(data == null || data.isBlotterType())
								continue;
							targetSideBars.add(data);
						}
					} else
						targetSideBars.add(destData);
				
					boolean success = false; 
					Collections.sort(targetSideBars, new SidebarComparator());
					
					// only the first sidebar in name order is checked
					for(SideBarData sideBarData : targetSideBars) {
						ResultObject groupResultObject = getSideBarGroupSelectionStrategy().exists(object, sourceData, sideBarData);
						if(groupResultObject.getResult() != null)
							addToPathsForUsers(destUser, groupResultObject.getResult());
						success = true;
						break; 
					}
					
					if(!success)
						Log.error(this.getClass().getName(), "performOpertaion", "No global sidebar found for " +object.toString() + " for user: "+destUser);
			} catch(Exception ex) {
				Log.error(this.getClass().getName(), "exists", "Couldn't check existence for" +object.toString() + " from user: "+user+" to user: "+destUser, ex);
				resultObject.addException(destUser, new StrategyException(this, object, destUser));
			}
		}
		if (!getPathsForUsers().isEmpty())
			resultObject.setResult(getPathsForUsers());
		return resultObject;
	}
	
	/**
	 * Merges into destData in place and saves it for destUser only when the merge produced paths.
	 * Returns the merge result unsaved when nothing was merged, and null when merge or save threw; the error is logged.
	 */
	private ResultObject performGroupOperation(WorkspaceObject object, SideBarData sourceData, SideBarData destData, String destUser) {

		try {
			ResultObject groupResultObject = 
					getSideBarGroupSelectionStrategy().merge(object, sourceData, destData);
			
			if(groupResultObject.getResult() == null)
				return groupResultObject;
			save(destUser, object, destData); 
			return groupResultObject;
		} catch(Exception ex) {
			Log.error(this.getClass().getName(), "performGroupOperation", "Error while saving sidebat to user: "+destUser, ex);
		}
		return null;
	}

}
