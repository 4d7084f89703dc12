/*
 * Deploys a blotter-typed sidebar's groups to each destination user's sidebars for the same
 * blotter type, and checks whether they are already there. For each user, a sidebar with the
 * source ID is used if it matches the source's blotter type and name. Otherwise the user's
 * sidebars of that type are scanned: the first one with the same blotter name wins. Failing that,
 * the groups are merged into every other sidebar of the type, and new sidebars are created for the
 * user's default and custom blotter instances not yet covered. Group merging and existence checks
 * go through the group selection strategy. Paths are gathered in the inherited paths-for-users
 * collection, which each entry method clears first.
 */
package com.aldavio.deployment.strategies.sidebar;

import com.indigo.neuron.gui.blotter.BlotterType;
import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.StrategyException;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ToAllBlotterInstancesForNonExistent extends BlotterInstanceSelectionStrategy {

	public ToAllBlotterInstancesForNonExistent(SideBarGroupSelectionStrategy
			sideBarGroupSelectionStrategy, SideBarManager manager){
		super(sideBarGroupSelectionStrategy, manager);
	}

	@Override
	public ResultObject performOpertaion(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcSideBarData){
		ResultObject resultObject = new ResultObject();
		// The path collection is inherited state shared across calls, so it is cleared first; the
		// result set at the end then holds only this call's paths.
		getPathsForUsers().clear();
		for(String destUser : destUsers){
			try{
				//Get the sidebars for the given user
				Map<String, SideBarData> sidebarDataMap = getSidebarsForUser(destUser);
				//Check if the same sidebar exists
				SideBarData destSideBarData = sidebarDataMap.get(srcSideBarData.getID());
				// A sidebar with the source ID is used only if it is blotter-typed with the same
				// blotter type and blotter name. Otherwise nothing is saved and no exception is
				// recorded for this user.
				if(destSideBarData != null){
					//If there is a sidebar present with the same ID
					if(destSideBarData.isBlotterType() &&
				    		destSideBarData.getBlotterType().equals(srcSideBarData.getBlotterType()) &&
				    		destSideBarData.getBlotterName().equals(srcSideBarData.getBlotterName())){

				    	ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, srcSideBarData, destSideBarData);
				    	// A null merge result means nothing was merged, so the sidebar is neither
				    	// saved nor recorded.
				    	if(groupResultObject.getResult() != null){
				    		save(destUser,object,destSideBarData);
					    	addToPathsForUsers(destUser, groupResultObject.getResult());
				    	}
				    }
				}
				else{
					boolean success = false;
					List<String> sameBlotterTypeSidebars = new ArrayList<String>();
					//consider the sidebars having the blotter type as source
					for(SideBarData sideBarData: sidebarDataMap.values()){
						// Null map entries are skipped so a sparse map does not stop the scan.
						if(sideBarData != null && sideBarData.isBlotterType() &&
								sideBarData.getBlotterType().equals(srcSideBarData.getBlotterType())){
							// Sidebars of the same type with other blotter names are kept for the
							// second pass. The first same-name sidebar whose merge yields a result
							// ends the scan.
							if(!sideBarData.getBlotterName().equals(srcSideBarData.getBlotterName()))
								sameBlotterTypeSidebars.add(sideBarData.getID());
							else{
								ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, srcSideBarData, sideBarData);
								if(groupResultObject.getResult() != null){
									save(destUser,object,sideBarData);
									addToPathsForUsers(destUser, groupResultObject.getResult());
									success = true;
									break;
								}
							}
						}
					}
					// Reached only when no same-name sidebar took the merge. All other sidebars of
					// the type then receive it, not just one.
					if(!success){
						//if there is no present blotter instance in sidebarDataMap
						Set <String> blotterNames = new HashSet <String> ();
						//For all the sidebars which match the same blotter type merge the groups
						for(String id : sameBlotterTypeSidebars){
							SideBarData destData = sidebarDataMap.get(id);
							ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, srcSideBarData, destData);
							if(groupResultObject.getResult() != null){
								// The names collected here let the default and custom loops below
								// skip blotters that already have a sidebar.
								blotterNames.add(destData.getBlotterName());
								save(destUser,object,destData);
								addToPathsForUsers(destUser, groupResultObject.getResult());
								success = true;
							}
						}
						//Create sidebars for the default blotter instances of the user not handled yet
						try{
							// The default blotter map is keyed by user and then by PTS type. Any
							// exception in this block is logged at the catch below, and success
							// keeps whatever the earlier loops set.
							Set <String> userBlotters = (Set<String>) ((Map<?, ?>) getUserDefaultBlotterMap().get(destUser)).get(srcSideBarData.getBlotterType().getPTSType());
							Log.info(this.getClass().getName(), "performOperation", destUser + " Default: " + userBlotters);
							for(String userBlotter : userBlotters){
								// The name is normalised the same way as when a sidebar is
								// created. A default entry that already produced a sidebar in this
								// call is therefore recognised and skipped.
								if(!blotterNames.contains(storedBlotterName(userBlotter, srcSideBarData))){
									//new blotter sidebar
									String newID = UUID.randomUUID().toString();
									// The prefix is the part of the source name before its blotter
									// name. For example, source name "Desk Orders" with blotter
									// name "Orders" gives "Desk ", and a new blotter "Trades"
									// becomes "Desk Trades".
									String namePrefix = srcSideBarData.getName().substring(0, srcSideBarData.getName().indexOf(srcSideBarData.getBlotterName()));
									String blotterName = userBlotter.endsWith(" (Default)") ? userBlotter.substring(0, userBlotter.lastIndexOf(" (Default)")) : userBlotter;
									if(BlotterType.getBlotterName(srcSideBarData.getBlotterType().getPTSType()).equals(blotterName))
										blotterName = blotterName + " Blotter";
									String name = new StringBuffer(namePrefix).append(blotterName).toString();
									// A fresh random ID keeps the new sidebar apart from the
									// source ID. It inherits docking state and properties, and its
									// groups come only from the merge below.
									SideBarData destData = new SideBarData(newID, name, srcSideBarData .getPtsDataType(), blotterName, srcSideBarData.isBlotterType());
									destData.setDockingState(srcSideBarData.getDockingState());
									//Copy the properties of the source sidebar
									destData.getProperties().putAll(srcSideBarData.getProperties());
									ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, srcSideBarData, destData);
									if(groupResultObject.getResult() != null){
										blotterNames.add(destData.getBlotterName());
										save(destUser,object,destData);
										addToPathsForUsers(destUser, groupResultObject.getResult());
										success = true;
									}
								}
							}
							//Check if the user has some custom blotters specified
							if(getUserCustomBlotterMap().containsKey(destUser)){
								//With Custom blotters instances
								userBlotters = (Set<String>) ((Map<?, ?>) getUserCustomBlotterMap().get(destUser)).get(srcSideBarData.getBlotterType().getPTSType());
								Log.info(this.getClass().getName(), "performOperation", destUser + " Custom: " + userBlotters);
								for(String userBlotter : userBlotters){
									// Names added by the default loop are in the set, so a custom
									// blotter named like one just created is skipped.
									if(!blotterNames.contains(userBlotter)){
										//new blotter sidebar
										String newID = UUID.randomUUID().toString();
										String namePrefix = srcSideBarData.getName().substring(0, srcSideBarData.getName().indexOf(srcSideBarData.getBlotterName()));
										String name = new StringBuffer(namePrefix).append(userBlotter).toString();
										SideBarData destData = new SideBarData(newID, name, srcSideBarData .getPtsDataType(), userBlotter, srcSideBarData.isBlotterType());
										destData.setDockingState(srcSideBarData.getDockingState());
										//Copy the properties of the source sidebar
										destData.getProperties().putAll(srcSideBarData.getProperties());
										ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, srcSideBarData, destData);
										if(groupResultObject.getResult() != null){
											blotterNames.add(destData.getBlotterName());
											save(destUser,object,destData);
											addToPathsForUsers(destUser, groupResultObject.getResult());
											success = true;
										}
									}
								}
							}
						}
						catch(Exception e){
							Log.error(this.getClass().getName(), "performOpertaion" ,"Error: ", e);
						}
						// Success stays false only if none of the passes merged anything. The
						// exception is keyed by user plus source sidebar name.
						if(!success){
							Log.error(this.getClass().getName(), "performOpertaion" ,"No blotter instance present for blotter type: " + srcSideBarData.getBlotterType().getDisplayName() + " for user:" + destUser);
							resultObject.addException(destUser + "-" + srcSideBarData.getName(), 
									new StrategyException(this, object, destUser, "- No blotter instance present for blotter type: " + 
											srcSideBarData.getBlotterType().getDisplayName() + " for user:"));
						}
					}
				}
			}catch(Exception e){
				// Any other failure for this user is recorded under the user name, and the loop
				// continues with the next user.
				Log.error(this.getClass().getName(), "performOpertaion" ,"Cannot perform operation for " + object.toString(), e);
				resultObject.addException(destUser, new StrategyException(this, object, destUser, e.toString()));
			}
		}
		// The result stays null when no path was recorded, which tells the caller nothing was
		// deployed.
		if(!getPathsForUsers().isEmpty()){
			resultObject.setResult(getPathsForUsers()); 
		}
		return resultObject;
	}

	/**
	 * Mirrors performOpertaion without saving or creating sidebars. Blotter types are compared by
	 * display name against the blotter segment parsed from the object path.
	 */
	@Override
	public ResultObject exists(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcSideBarData){
		// If there is no source sidebar data, build it from path
		if(srcSideBarData == null)
			srcSideBarData = buildDataFromPath(object);
		ResultObject resultObject = new ResultObject();
		getPathsForUsers().clear();
		PathExtracts pathExtracts = new PathExtracts(object.toString());
		for(String destUser : destUsers){
			try{
				Map<String, SideBarData> sidebarDataMap = getSidebarsForUser(destUser);
				//Check if the same sidebar exists
				if(sidebarDataMap.get(srcSideBarData.getID()) != null){
					SideBarData destSideBarData = sidebarDataMap.get(srcSideBarData.getID());
					if(destSideBarData.isBlotterType() &&
							destSideBarData.getBlotterType().getDisplayName().equals(pathExtracts.blotter) &&
				    		destSideBarData.getBlotterName().equals(srcSideBarData.getBlotterName())){

				    	// Only existing groups are queried here, so the sidebar is not saved.
				    	ResultObject groupResultObject = getSideBarGroupSelectionStrategy().exists(object, srcSideBarData, destSideBarData);
				    	if(groupResultObject.getResult() != null){
					    	addToPathsForUsers(destUser, groupResultObject.getResult());
				    	}
				    }
				}
				else{
					boolean success = false;
					List<String> sameBlotterTypeSidebars = new ArrayList<String>();
					//consider the sidebars having the blotter type as source
					for(SideBarData destSideBarData: sidebarDataMap.values()){
						if(destSideBarData != null && destSideBarData.isBlotterType() &&
								destSideBarData.getBlotterType().getDisplayName().equals(pathExtracts.blotter)){
							if(!destSideBarData.getBlotterName().equals(srcSideBarData.getBlotterName()))
								sameBlotterTypeSidebars.add(destSideBarData.getID());
							else{
								ResultObject groupResultObject = getSideBarGroupSelectionStrategy().exists(object, srcSideBarData, destSideBarData);
								if(groupResultObject.getResult() != null){
									addToPathsForUsers(destUser, groupResultObject.getResult());
									success = true;
									break;
								}
							}
						}
					}
					if(!success){
						//For all the sidebars which match the same blotter type check the existence of the groups
						for(String id : sameBlotterTypeSidebars){
							SideBarData destData = sidebarDataMap.get(id);
							ResultObject groupResultObject = getSideBarGroupSelectionStrategy().exists(object, srcSideBarData, destData);
							if(groupResultObject.getResult() != null){
								addToPathsForUsers(destUser, groupResultObject.getResult());
								success = true;
							}
						}
						if(!success){
							// Default and custom instances are not consulted, because sidebars
							// that would only be created on deploy cannot already hold the groups.
							resultObject.addException(destUser, new StrategyException(this, object, destUser, "- No blotter instance present"));
						}
					}
				}
			}catch(Exception e){
				// Failures here are only logged, not added to the result.
				Log.error(this.getClass().getName(), "exist" ,"Couldn't check existence for" + 
											object.toString() + " from user: "+ user + " to user: " + destUser, e);
				
			}
		}
		if(!getPathsForUsers().isEmpty()){
			resultObject.setResult(getPathsForUsers()); 
		}
		return resultObject;	
	}

	// Blotter name under which a default blotter entry is stored on its sidebar.
	private static String storedBlotterName(String userBlotter, SideBarData srcSideBarData){
		// For example, "Orders (Default)" becomes "Orders". If the type's blotter name is also
		// "Orders", it becomes "Orders Blotter", matching how the default loop names new sidebars.
		String blotterName = userBlotter.endsWith(" (Default)") ? userBlotter.substring(0, userBlotter.lastIndexOf(" (Default)")) : userBlotter;
		if(BlotterType.getBlotterName(srcSideBarData.getBlotterType().getPTSType()).equals(blotterName))
			blotterName = blotterName + " Blotter";
		return blotterName;
	}
}
