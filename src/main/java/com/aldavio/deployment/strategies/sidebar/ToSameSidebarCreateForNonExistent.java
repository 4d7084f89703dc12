package com.aldavio.deployment.strategies.sidebar;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.StrategyException;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.io.IOException;
import java.util.List;

/**
 * 
 * This strategy will copy the sidebar details into a new sidebar with the source name if the destination user does not contain the same source name. 
 * If the destination user contains the same source name, then this strategy will overwrite the hotbuttons details of the matching 
 * name. Blotter sidebars are handed over to the blotter instance selection strategy.
 *
 */
public class ToSameSidebarCreateForNonExistent extends SideBarCITargetSelectionStrategy {

	public ToSameSidebarCreateForNonExistent(
			SideBarGroupSelectionStrategy sideBarGroupSelectionStrategy,
			SideBarManager manager,
			BlotterInstanceSelectionStrategy blotterInstanceSelectionStrategy) {
		super(sideBarGroupSelectionStrategy, manager,
				blotterInstanceSelectionStrategy);
	}

	/**
	 * @Description : Merges the source sidebar into the sidebar with the same name of each destination user,
	 * creating it when missing, saves it and collects the resulting paths per user. Failures are recorded as
	 * exceptions in the result.
	 *
	 */
	@Override
	public ResultObject performOpertaion(WorkspaceObject object, String user,
			List<String> destUsers, SideBarData srcData) {
		ResultObject resultObject = new ResultObject();
		SideBarData sourceData = null;

		try {
			if(srcData == null)
				sourceData = getManager().getDatafromObject(user, object);
			else
				sourceData = srcData;
		} catch (IOException e) {
			resultObject.addException(object, e);
		}

		if(sourceData == null)
			return resultObject;
		
		if(sourceData.isBlotterType())
			return getBlotterInstanceSelectionStrategy().performOpertaion(object, user, destUsers, sourceData);
		
		// The path map is held by the strategy. Clearing it keeps paths from an earlier call out
		// of this result.
		getPathsForUsers().clear();
		for(String destUser : destUsers) {
			SideBarData destData = null;
			try {  
				destData = getDataFromObject(destUser, object, sourceData.getName());
				
				// A missing destination sidebar is built from the source's ID, name, data type,
				// blotter name, blotter flag, docking state and properties. It is saved only if
				// the merge below produces paths.
				if(destData == null) {
					destData = new SideBarData(sourceData.getID(), sourceData.getName(), sourceData.getPtsDataType(), sourceData.getBlotterName(), sourceData.isBlotterType());
					destData.setDockingState(sourceData.getDockingState());
					destData.getProperties().putAll(sourceData.getProperties());
				}
				
				
				ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, sourceData, destData);


				// Saving and path recording happen only for a non-null merge result.
				if(groupResultObject.getResult() != null) {
					save(destUser, object, destData); 
					addToPathsForUsers(destUser, groupResultObject.getResult());
				}
				
			} 
			catch(Exception ex) 
			{
				String msg = "Import failed while importing: ";
				if(srcData == null)
					msg = "Copy failed while copying: ";
				Log.error(this.getClass().getName(), "performOpertaion", msg+object.toString() +" from user: "+user+" to user: "+destUser, ex);
				// The failure is keyed as "destUser-sidebarName" and carries the exception text.
				// The loop then goes on with the next user.
				resultObject.addException(destUser + "-" + sourceData.getName(), new StrategyException(this, object, destUser, ex.toString()));	
				
			}

		}

		if (!getPathsForUsers().isEmpty())
			resultObject.setResult(getPathsForUsers());
		return resultObject;
	}

	/**
	 * @Description : Collects the duplicate workspace objects for the hot buttons that already exist in the
	 * sidebar with the same name of each destination user. Stops with an empty result as soon as a destination
	 * user has no such sidebar.
	 * 
	 */
	@Override
	public ResultObject exists(WorkspaceObject object, String user,
			List<String> destUsers, SideBarData srcData) {
		ResultObject resultObject = new ResultObject();
		SideBarData sourceData = null;
		try {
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
			SideBarData destData = null;
			try {  
				
				destData = getDataFromObject(destUser, object, sourceData != null ? sourceData.getName(): null);
				
				// A destination user without the sidebar ends the whole check at once. setResult
				// below is then skipped, so paths found for earlier users are not returned.
				if(destData != null)  {
					ResultObject groupResultObject = 
							getSideBarGroupSelectionStrategy().exists(object, sourceData, destData);
					
					if(groupResultObject.getResult() != null)
						addToPathsForUsers(destUser, groupResultObject.getResult());
				} else 
					return resultObject; 

			} catch(Exception ex) {
				// A failure for one user is only logged, with no exception recorded, and the check
				// goes on with the next user.
				Log.error(this.getClass().getName(), "exists", "Couldn't check existence for" +object.toString() + " from user: "+user+" to user: "+destUser, ex);
			}
		}
		if (!getPathsForUsers().isEmpty())
			resultObject.setResult(getPathsForUsers());
		return resultObject;
	}

}
