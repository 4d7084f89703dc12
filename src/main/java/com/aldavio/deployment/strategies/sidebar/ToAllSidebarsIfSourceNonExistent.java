/*
 * Deploys a sidebar's groups to each destination user and checks for existing copies, handing
 * blotter-typed sources to the blotter instance strategy. The source comes from the argument or is
 * loaded for the source user through the manager. For each destination user, the sidebar found for
 * the source name is the target. If there is none, every non-blotter sidebar of that user is a
 * target. Each target is merged through the group strategy and saved, and the paths are gathered
 * in the inherited per-user collection, cleared per call. exists follows the same target choice
 * but only queries the group strategy.
 */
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
import java.util.List;
import java.util.Map;

public class ToAllSidebarsIfSourceNonExistent extends SideBarCITargetSelectionStrategy {

	public ToAllSidebarsIfSourceNonExistent (SideBarGroupSelectionStrategy sideBarGroupSelectionStrategy, SideBarManager manager, BlotterInstanceSelectionStrategy
			blotterInstanceSelectionStrategy) {
		super(sideBarGroupSelectionStrategy,manager,blotterInstanceSelectionStrategy);
	}
	
	@Override
	public ResultObject performOpertaion(WorkspaceObject object,String user,List<String> destUsers,SideBarData srcData) {
		ResultObject resultObject = new ResultObject();
		SideBarData sourceData = null;
		// A load failure is recorded in the result and leaves sourceData null, which ends the call
		// just below.
		try {
			if(srcData==null)
				sourceData = getManager().getDatafromObject(user, object);
			else
				sourceData = srcData;
		} catch (IOException e) {
			resultObject.addException(object, e);
		}
		//No source data to deploy, the failure is already recorded
		if (sourceData == null)
			return resultObject;
		// Delegated before the path collection is cleared, because the blotter strategy clears and
		// fills it itself.
		if (sourceData.isBlotterType())
			return getBlotterInstanceSelectionStrategy().performOpertaion(object,user,destUsers,sourceData);
		getPathsForUsers().clear();
		for (String destUser : destUsers) {
			List<SideBarData> targetSideBars = new ArrayList<SideBarData>();
			try {
				SideBarData destData = null;
				destData = getDataFromObject(destUser, object,sourceData.getName());
				//If sidebar does not exist for the user then add all the non-blotter
				// sidebars of the user to target sidebars
				if (destData == null) {
					Log.info(this.getClass().getName(),"performOpertaion","Sidebar with id " + sourceData.getID() + " does not exist for user " + destUser + "performing operation for all the target sidebars");
					// The fallback targets are all non-blotter sidebars of the user; null entries
					// are skipped.
					Map<String, SideBarData> destUserSideBars = getSidebarsForUser(destUser); 
					for (SideBarData data : destUserSideBars.values()) {
						if (data == null || data.isBlotterType())
							continue;
						targetSideBars.add(data);
					}
				}
				// If sidebar exists then pick the existing sidebar for performing the operation.
				else {
					targetSideBars.add(destData);
				}
				// Success needs at least one target to yield merged paths; otherwise one exception
				// is recorded for this user.
				boolean success = false;
				for (SideBarData sideBarData : targetSideBars) {
					// performGroupOperation returns null both for an empty merge and for a failed
					// save, so neither counts as success.
					ResultObject groupResult = performGroupOperation(object, sourceData, sideBarData, destUser);
					if (groupResult != null && groupResult.getResult()!= null) {
						addToPathsForUsers(destUser, groupResult.getResult());
						success = true;
					}
				}
				if(!success){
					Log.error(this.getClass().getName(), "performOpertaion" ,"No global sidebar found for user:" + destUser);
					resultObject.addException(destUser, new StrategyException(this,object,destUser,
							"No global sidebar found for user:"));
				}
			} catch(Exception e) {
				String msg = "Import failed while importing: ";
				// A null srcData means the source was loaded from the source user, which is
				// reported as a copy; a supplied one is reported as an import.
				if (srcData == null)
					msg =   "Copy failed while copying: ";
				Log.error(this.getClass().getName(), "performOpertaion" ,msg + object.toString() + " from user: "+ user + " to user: " + destUser, e );
				resultObject.addException(object, e);
 			}
		}
		// The result stays null when no paths were recorded.
		if (!getPathsForUsers().isEmpty()) 
			resultObject.setResult(getPathsForUsers());
		return resultObject;
	}
	
	@Override
	public ResultObject exists(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcData){
		ResultObject resultObject = new ResultObject();
		// Get the sidebar data of the source object
		SideBarData sourceData = null;
		try{
			// The source is loaded only when the object carries a "SideBar-Group" attribute;
			// otherwise sourceData is srcData and may be null.
			if(srcData == null && object.getAttribute("SideBar-Group") != null)
				sourceData = getManager().getDatafromObject(user, object);
			else
				sourceData = srcData;
		} catch (IOException e) {
			resultObject.addException(object, e);
		}
		//Check the case when the object paths are sidebars of blotter type
		//Also whenever there in no source data retrieved
		if(sourceData != null && sourceData.isBlotterType()){
			//Check for the destination paths for the blotter instances
			return getBlotterInstanceSelectionStrategy().exists(object, user, destUsers, sourceData);
		}
		if(sourceData == null){
			//Check whether the category is blotter from the path
			PathExtracts pathExtracts = new PathExtracts(object.toString());
			// A null source whose path category is blotter goes to the blotter strategy with null,
			// and that strategy rebuilds the data from the path.
			if(pathExtracts.category.equals(SideBarManager.Category.BLOTTER.getValue())){
				//check for blotter instances
				return getBlotterInstanceSelectionStrategy().exists(object, user, destUsers, sourceData);
			}
		}
		getPathsForUsers().clear();
		//For each destination user check for existence
		for(String destUser : destUsers){
			List<SideBarData> targetSideBars = new ArrayList<SideBarData>();
			try{
				SideBarData destData = null;
				// With no source data, the name passed for the lookup is null.
				destData = getDataFromObject(destUser, object, sourceData != null ? sourceData.getName() : null);
				//If sidebar does not exist for the user then get all the non-blotter
				// sidebars of the user
				if(destData == null){
					Log.info(this.getClass().getName(), "exists" ,
							"Sidebar with id " + (sourceData != null ? sourceData.getID() : null) + " does not exist for user "+destUser+ "performing operation for all the target sidebars");
					Map<String, SideBarData> destUserSideBars = getSidebarsForUser(destUser); 
					for(SideBarData data : destUserSideBars.values()){
						if(data == null || data.isBlotterType())
							continue;
						targetSideBars.add(data);
					}
				}
				//If sidebar exists then add the existing sidebar
				else{
					targetSideBars.add(destData);
				}
				boolean success = false;
				for(SideBarData sideBarData : targetSideBars){
					// Existence is only queried here, so nothing is saved.
					ResultObject groupResult = getSideBarGroupSelectionStrategy().exists(object, sourceData, sideBarData);
					if(groupResult.getResult() != null){
						addToPathsForUsers(destUser, groupResult.getResult());
						success = true;
					}
				}
				if(!success){
					resultObject.addException(destUser, new StrategyException(this, object, destUser, "No global sidebar found for user:"));	
				}
			} catch(Exception e) {
				Log.error(this.getClass().getName(), "exists" ,
						"Couldn't perform existence check for " + object.toString() + " from user: "+ user + " to user: " + destUser, e);
				resultObject.addException(object, e);
			}
		}
		if(!getPathsForUsers().isEmpty()){
			resultObject.setResult(getPathsForUsers());
		}
		return resultObject;
	}

	/**
	 * Merges, then saves only when the merge produced paths. Any exception from either step is
	 * logged and turned into null, so the caller treats it as no success.
	 */
	private ResultObject performGroupOperation(WorkspaceObject object,
			SideBarData sourceData, SideBarData destData, String destUser) {
		try {
			ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, sourceData, destData);
			if(groupResultObject.getResult() == null)
				return null;
			save(destUser, object, destData);
			return groupResultObject;
		} catch(Exception e) {
			Log.error(this.getClass().getName(), "performGroupOperation" ,"Error while saving sidebar to user: " + destUser, e);
		}
		return null;
	}

}
