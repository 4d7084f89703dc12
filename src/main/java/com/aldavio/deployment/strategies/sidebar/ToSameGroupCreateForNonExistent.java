/*
 * Merges hot-button groups from a source sidebar into a target sidebar, and lists the target
 * entries that such a merge would overwrite. merge changes targetData in place and returns the
 * destination paths it touched. exists changes nothing and returns duplicate WorkspaceObjects.
 * Both branch on the "SideBar-Group" attribute of srcObj. When it is present, only the listed
 * groups and buttons are handled. Without it, merge copies every source group, while exists checks
 * the single group or button parsed from the object's path.
 */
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
 * 
 * This class will copy the source sidebar hotbuttons details into target user corresponding hotbuttons details. 
 */
public class ToSameGroupCreateForNonExistent extends SideBarGroupSelectionStrategy {

	@Override
	public ResultObject merge(WorkspaceObject srcObj,
			SideBarData srcData, SideBarData targetData) {


		ResultObject resultObject = new ResultObject();

		
		// A HashSet drops duplicate paths, so the order of the returned list is unspecified.
		Set<String> destPaths = new HashSet<String>();
		
		// The attribute holds group names, and each group name is itself an attribute holding the
		// selected button names.
		if(srcObj.getAttribute("SideBar-Group") != null) {
			String path = getDestinationPath(srcObj.toString(), srcData.getName(), targetData.getName());
			
			Set<String> groups = (Set<String>) srcObj.getAttribute("SideBar-Group");
			for(String group : groups) {

				try {
					
					// A failed lookup leaves tGroup null, which later code treats as the group
					// being absent from the target.
					Group tGroup = null;
					try {
					tGroup = targetData.getGroupByName(group);
					} catch(Exception ex) {

					}
					
					if(srcObj.getAttribute(group) != null) {
						Set<String> buttons = (Set<String>) srcObj.getAttribute(group);

						// An empty button set means the whole source group is copied.
						if(buttons.isEmpty()) {
							if(tGroup == null) {
								
								Group groupTobeAdded = srcData.getGroupByName(group);
								targetData.getGroups().add(groupTobeAdded);
								
								// An empty group still yields one path (e.g. P/G), so the group
								// shows up in the result.
								if(groupTobeAdded.getActionsList().isEmpty())
									destPaths.add(path + "/" + groupTobeAdded.getName());

								for(AbstractActionBean buttonBean : groupTobeAdded.getActionsList()) {

									destPaths.add(path + "/" + groupTobeAdded.getName() + "/" + buttonBean.getName());
								}
							} else {

								if(srcData.getGroupByName(group).getActionsList().isEmpty())
									destPaths.add(path + "/" + tGroup.getName());
								for(AbstractActionBean buttonBean : srcData.getGroupByName(group).getActionsList()) {
									// Removing first makes a same-named button get replaced
									// instead of listed twice.
									if(tGroup.hasHotButton(buttonBean.getName()))
										tGroup.removeHotButton(buttonBean.getName());
									tGroup.getActionsList().add(buttonBean);
									destPaths.add(path + "/" + tGroup.getName() + "/" + buttonBean.getName());
								}

							}
							// The per-button copy below is skipped, since the whole group was
							// handled.
							continue;
						} if(tGroup == null) {
							// A missing target group is created empty with the source group's
							// name, blotter type and index, and only the selected buttons are
							// added to it.
							Group srcGroup = srcData.getGroupByName(group);
							tGroup = new Group(srcGroup.getName(), srcGroup.getBlotterType(), srcGroup.getIndex());
							targetData.getGroups().add(tGroup);
						} 

						for(String button : buttons) {
							if(tGroup.hasHotButton(button)) {
								tGroup.removeHotButton(button);
							}
							tGroup.getActionsList().add(getButtonFromGroup(srcData.getGroupByName(group), button));
							// For example, path P, group G and button A give P/G/A.
							destPaths.add(path + "/" + tGroup.getName() + "/" + button);
						}
						
					}
				} catch(Exception ex) {
					// A failing group is recorded and the loop goes on, so the other groups still
					// merge.
					resultObject.addException(group, ex);
					Log.error(this.getClass().getName(), "merge", "Couldn't perform operation for group: "+group, ex);
				}
			}
		} else {

			String path = getDestinationPath(targetData);
			// An empty source sidebar still reports the sidebar path itself.
			if(srcData.getGroups().isEmpty()) {
				destPaths.add(path);
			} 
			for(Group group : srcData.getGroups()) {
				
				Group tGroup = null;
				try {
				tGroup = targetData.getGroupByName(group.getName());
				} catch(Exception ex) {
					// A failed lookup creates the group in the target instead of skipping it.
					tGroup = new Group(group.getName(), group.getBlotterType(), group.getIndex());
					targetData.getGroups().add(tGroup);
				}
				if(group.getActionsList().isEmpty())
					destPaths.add(path + "/" + tGroup.getName());

				for(AbstractActionBean button : group.getActionsList()) {
					if(tGroup.hasHotButton(button.getName()))
						tGroup.removeHotButton(button.getName());
					tGroup.getActionsList().add(button);
					destPaths.add(path + "/" + tGroup.getName() + "/" + button.getName());
				}
			}
		}
		// The result is always set, even to an empty list.
		resultObject.setResult(new ArrayList<String>(destPaths));
		return resultObject;
	}

	@Override
	public ResultObject exists(WorkspaceObject srcObj, SideBarData srcData,
			SideBarData targetData) {
		ResultObject resultObject = new ResultObject();
		
		// Holds duplicates as WorkspaceObjects pairing a destination path with its source path.
		Set<WorkspaceObject> destPaths = new HashSet<WorkspaceObject>();
		
		if(srcObj.getAttribute("SideBar-Group") != null) {
			String path = getDestinationPath(srcObj.toString(), srcData.getName(), targetData.getName());
			
			Set<String> groups = (Set<String>) srcObj.getAttribute("SideBar-Group");
			for(String group : groups) {
				try {
					
					Group tGroup = null;
					try {
					tGroup = targetData.getGroupByName(group);
					} catch(Exception ex) {

					}

					
					
					if(srcObj.getAttribute(group) != null) {
						Set<String> buttons = (Set<String>) srcObj.getAttribute(group);

						if(buttons.isEmpty()) {
							// For a whole group, duplicates exist only if the target already has
							// that group.
							if(tGroup != null) {
								if(srcData.getGroupByName(group).getActionsList().isEmpty()) {
									destPaths.add(getDuplicateWO(path + "/" + tGroup.getName(), srcObj.toString() + "/" + group, null));
								}
								for(AbstractActionBean buttonBean : srcData.getGroupByName(group).getActionsList()) {
									if(tGroup.hasHotButton(buttonBean.getName())) {
										destPaths.add(getDuplicateWO(path + "/" + tGroup.getName() + "/" + buttonBean.getName(), srcObj.toString() + "/" + group + "/" + buttonBean.getName(), buttonBean));
									}
								}
							}
							continue;
						} else if(tGroup == null) {
							continue;
						} 
						
						for(String button : buttons) {
							if(tGroup.hasHotButton(button)) {
								// The duplicate carries the target's existing button, not the
								// source one.
								destPaths.add(getDuplicateWO(path + "/" + tGroup.getName() + "/" + button, srcObj.toString() + "/" + group + "/"+button, getButtonFromGroup(tGroup, button)));
							}
						}
						
					}
				} catch(Exception ex) {
					resultObject.addException(group, ex);
				}
			}
		} else {

			String path = getDestinationPath(targetData);
			
			// Without group attributes, the group and button are read from the object's own path.
			PathExtracts pathExtracts = new PathExtracts(srcObj.toString());
			// No group in the path means the sidebar itself is the duplicate, tagged with its
			// source path and folder flag.
			if(pathExtracts.group == null) {
				WorkspaceObject duplicateObj = new WorkspaceObject(path);
				duplicateObj.addAttribute("Source-Obj", srcObj.toString());
				duplicateObj.getAttributeMap().put(WorkspaceObject.DefaultAttributes.IS_FOLDER, srcObj.isFolder());
				destPaths.add(duplicateObj);
			}
			
			Group tGroup = null;
			try {
				tGroup = targetData.getGroupByName(pathExtracts.group);
			} catch(Exception ex) {
				// If the group is missing in the target, the method returns whatever was collected
				// so far.
				resultObject.setResult(new ArrayList<WorkspaceObject>(destPaths));
				return resultObject;
			}

			if(pathExtracts.buttonName != null) {
				try {
					if(tGroup.hasHotButton(pathExtracts.buttonName)) {
						destPaths.add(getDuplicateWO(path + "/" + tGroup.getName() + "/" + pathExtracts.buttonName, srcObj.toString(), getButtonFromGroup(tGroup, pathExtracts.buttonName)));
					}
				} catch(Exception ex) {
					// Errors are recorded against the whole source object.
					resultObject.addException(srcObj, ex);
				}
			} else {
				// Only a group in the path reports the group's destination path as the duplicate.
				destPaths.add(getDuplicateWO(path + "/" + tGroup.getName(), srcObj.toString() + "/" + pathExtracts.group, null));
			}
			
		}
		
		resultObject.setResult(new ArrayList<WorkspaceObject>(destPaths));
		return resultObject;
	}

}
