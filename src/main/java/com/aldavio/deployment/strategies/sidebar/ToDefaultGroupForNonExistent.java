package com.aldavio.deployment.strategies.sidebar;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.generic.blotter.gui.configuration.bean.AbstractActionBean;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Merges source groups and buttons into a target sidebar. A group missing from the target goes
 * into its "Default" group, which is created when absent.
 */
public class ToDefaultGroupForNonExistent extends SideBarGroupSelectionStrategy {

	@Override
	public ResultObject merge(WorkspaceObject srcObj, SideBarData srcData, SideBarData targetData) {
		ResultObject resultObject = new ResultObject(); 
		// A set, so a path reached twice, such as two groups falling into "Default" with the same
		// button, is listed once.
		Set<String> destPaths = new HashSet<String>();
		//if there is source object and the attribute: "SideBar-Group" is specified
		if(srcObj.getAttribute("SideBar-Group") != null){
			//For cases: Import from file and Copy from an existing sidebar group
			String path = getDestinationPath(srcObj.toString(), srcData.getName(), targetData.getName());
			//iterate over all the groups to be imported
			Set<String> groups = (Set<String>)srcObj.getAttribute("SideBar-Group");
			// "SideBar-Group" holds the group names. Each group's own attribute holds the selected
			// button names.
			for(String group : groups){
				try{
					//Check if the destination sidebar has the group
					Group tGroup = null;
					try{
						// getGroupByName signals a missing group by throwing. The fallback runs
						// from the named group to "Default" to a new "Default" added to the
						// target.
						tGroup = targetData.getGroupByName(group);
					}catch(Exception e){
						try{
						tGroup = targetData.getGroupByName("Default");
						}catch(Exception ex){
							tGroup = new Group("Default", srcData.getBlotterType());
							targetData.getGroups().add(tGroup);
						}
					}
					//Iterate over all the buttons of the group
					if(srcObj.getAttribute(group) != null){
						Set<String> buttons = (Set<String>)srcObj.getAttribute(group);
						//If set of buttons is empty then select all the buttons
						if(buttons.isEmpty()){
							//Import all the buttons
							for(AbstractActionBean actionBean : srcData.getGroupByName(group).getActionsList()){
								// An empty selection means every button of the source group.
								buttons.add(actionBean.getName());
							}
						}
						//Iterate over all the buttons
						for(String button : buttons){
							// A same-named button is removed first so the target ends with a
							// single copy.
							if(tGroup.hasHotButton(button))
								tGroup.removeHotButton(button);
							tGroup.getActionsList().add(getButtonFromGroup(srcData.getGroupByName(group), button));
							destPaths.add(path + "/" + tGroup.getName() + "/" + button);
						}
						//Add this path if there is no button
						if(srcData.getGroupByName(group).getActionsList().isEmpty()){
							// A group without buttons still reports its own path.
							destPaths.add(path + "/" + tGroup.getName());	
						}
					}
				}catch(Exception e){
					// A failing group is recorded and the remaining groups continue.
					resultObject.addException(group, e);
					Log.error(this.getClass().getName(), "merge" , "Couldn't perform operation for group: " + group);
				}
			}
		}
		//Copy case: Copy from an existing sidebar
		else{
			// Copy case: every source group is merged. A source with no groups reports just the
			// sidebar path.
			String path = getDestinationPath(targetData);
			if(srcData.getGroups().isEmpty())
				destPaths.add(path);
			//iterate over all the groups of the source data
			for(Group group : srcData.getGroups()){
				//Check if the destination sidebar has the group
				Group tGroup = null;
				try{
					tGroup = targetData.getGroupByName(group.getName());
					if(group.getActionsList().isEmpty())
						destPaths.add(path + "/" + tGroup.getName());
				}catch(Exception e){
					try{
						tGroup = targetData.getGroupByName("Default");
					}catch(Exception ex){
						tGroup = new Group("Default", srcData.getBlotterType());
						targetData.getGroups().add(tGroup);
					}
				}
				//Iterate over all the buttons of the group
				for(AbstractActionBean button : group.getActionsList()){
					if(tGroup.hasHotButton(button.getName()))
						tGroup.removeHotButton(button.getName());
					// The source's button object itself is added to the target group.
					tGroup.getActionsList().add(button);
					destPaths.add(path + "/" + tGroup.getName() + "/" + button.getName());
				}
				//Add this path if there is no button
				if(group.getActionsList().isEmpty()){
					destPaths.add(path + "/" + tGroup.getName());	
				}
			}
		}
		//set the destination path for this source object
		resultObject.setResult(new ArrayList<String>(destPaths));
		//return the result object 
		return resultObject;
	}

	/**
	 * Reports target paths that would collide, as duplicate workspace objects, without changing
	 * the target.
	 */
	@Override
	public ResultObject exists(WorkspaceObject srcObj, SideBarData srcData, SideBarData targetData) {
		ResultObject resultObject = new ResultObject(); 
		Set<WorkspaceObject> destPaths = new HashSet<WorkspaceObject>();
		//if there is source object and the attribute: "SideBar-Group" is specified
		if(srcObj.getAttribute("SideBar-Group") != null){
			//For cases: Import from file and Copy from an existing sidebar group
			String path = getDestinationPath(srcObj.toString(), srcData.getName(), targetData.getName());
			//iterate over all the groups to be imported
			Set<String> groups = (Set<String>)srcObj.getAttribute("SideBar-Group");
			for(String group : groups){
				try{
					//Check if the destination sidebar has the group
					Group tGroup = null;
					try{
						tGroup = targetData.getGroupByName(group);
					}catch(Exception e){
						try{
						tGroup = targetData.getGroupByName("Default");
						}catch(Exception ex){
							// Unlike merge, no "Default" is created; the group is skipped.
							continue;
						}
					}
					//Iterate over all the buttons of the group
					if(srcObj.getAttribute(group) != null){
						Set<String> buttons = (Set<String>)srcObj.getAttribute(group);
						//If set of buttons is empty then select all the buttons
						if(buttons.isEmpty()){
							//Add the group existence for the source data
							//The condition of button empty means only group in destination, no buttons with same name
							if(srcData.getGroupByName(group).getActionsList().isEmpty() && tGroup.getName().equals(group)){
								// The group-only path is reported only for an empty source group
								// that the target has under the same name, not under "Default".
								destPaths.add(getDuplicateWO(path + "/" + tGroup.getName(), srcObj.toString() + group, null));
							}
							//Select all the buttons
							for(AbstractActionBean actionBean : srcData.getGroupByName(group).getActionsList()){
								buttons.add(actionBean.getName());
							}
						}
						//Iterate over all the buttons
						for(String button : buttons){
							if(tGroup.hasHotButton(button)){
								destPaths.add(getDuplicateWO(path + "/" + tGroup.getName() + "/" + button, srcObj.toString() + "/" + group + "/" + button,getButtonFromGroup(tGroup, button)));
							}
						}
					}
				}catch(Exception e){
					resultObject.addException(group, e);
					Log.error(this.getClass().getName(), "merge" , "Couldn't perform operation for group: " + group);
				}
			}
		}
		//Copy case: Copy from an existing sidebar
		else{
			String path = getDestinationPath(targetData);
			//derive the group name from the source objPath
			PathExtracts pathExtracts = new PathExtracts(srcObj.toString());
			String groupName = pathExtracts.group;
			// With no group in the path, the whole sidebar is checked.
			if(groupName == null){
				//Add existence check path for the sidebar
				WorkspaceObject duplicateObj = new WorkspaceObject(path);
				//Set the source object
				duplicateObj.addAttribute("Source-Obj",srcObj.toString());
				destPaths.add(duplicateObj);
				resultObject.setResult(new ArrayList<WorkspaceObject>(destPaths));
				return resultObject;
			}
			//Check if the destination sidebar has the group
			Group tGroup = null;
			try{
				tGroup = targetData.getGroupByName(groupName);
				//Add the existence check path for the group if no button has been selected
				if(pathExtracts.buttonName == null){
					destPaths.add(getDuplicateWO(path + "/" + groupName, srcObj.toString(), null));
				}
			}
			catch(Exception e){
				try{
					tGroup = targetData.getGroupByName("Default");
				}catch(Exception ex){
					// With neither the group nor "Default" in the target, the exception is
					// returned with no result set.
					resultObject.addException(srcObj, ex);
					return resultObject;
				}
			}
			//Check whether the group has the selected button
			if(tGroup.hasHotButton(pathExtracts.buttonName)){
				destPaths.add(getDuplicateWO(path + "/" + tGroup.getName() + "/" + pathExtracts.buttonName, srcObj.toString(),getButtonFromGroup(tGroup, pathExtracts.buttonName)));
			}
		}
		//set the destination path for this source object
		resultObject.setResult(new ArrayList<WorkspaceObject>(destPaths));
		//return the result object 
		return resultObject;
	}
}
