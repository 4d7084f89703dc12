/*
 * Collects, for one user, parent workspace objects mapped to their dependent workspace objects.
 * Parents and dependents are matched by getPath rather than equals, so two objects with the same
 * path count as one. addWorkspaceObject is the only way entries are added. getWorkspaceObjects
 * returns a read-only view of the map, though the lists inside it can still be changed. The static
 * merge folds lists that belong to the same user into the first one seen.
 */
package com.aldavio.deployment.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExistingWorkspaceObjects implements Serializable{
	public static final String SOURCE_OBJ = "Source-Obj";
	private static final long serialVersionUID = 1L;
	private String userName;
	private Map<WorkspaceObject, List<WorkspaceObject>> workspaceMap;

	public ExistingWorkspaceObjects(String userName){
		this.userName = userName;
		this.workspaceMap = new HashMap<WorkspaceObject, List<WorkspaceObject>>();
	}

	public String getUserName() {
		return userName;
	}
	public Map<WorkspaceObject, List<WorkspaceObject>> getWorkspaceObjects() {
		return Collections.unmodifiableMap(workspaceMap);
	}

	/**
	 * Returns true only when a new dependent is stored. A null dependent still registers the
	 * parent with an empty list but returns false. A null parent, or a dependent whose path is
	 * already listed, changes nothing and returns false.
	 */
	public boolean addWorkspaceObject(WorkspaceObject parent, WorkspaceObject workspaceObject){
		if(parent != null){
			WorkspaceObject existingParent = parentExists(parent);
			// Matching by path returns the stored key, so dependents attach to the instance
			// already in the map, not to the argument.
			if(existingParent == null){
				this.workspaceMap.put(parent, new ArrayList<WorkspaceObject>());
				existingParent = parent;
			}
			if(workspaceObject != null && dependentExists(existingParent, workspaceObject) == -1){
				List<WorkspaceObject> dependents = workspaceMap.get(existingParent);
				if(dependents == null){
					dependents = new ArrayList<WorkspaceObject>();
					workspaceMap.put(existingParent, dependents);
				}
				dependents.add(workspaceObject);
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear scan over all parents comparing paths, so the cost grows with the number of parents.
	 */
	public WorkspaceObject parentExists(WorkspaceObject object){
		if(object != null){
			for(WorkspaceObject parent : workspaceMap.keySet()){
				if(parent.getPath().equals(object.getPath())){
					return parent;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the dependent's position in its parent's list, or -1 if either argument is null, the
	 * parent is not present, or the dependent is not found.
	 */
	public int dependentExists(WorkspaceObject parent, WorkspaceObject dependent){

		if(parent != null && dependent != null){
			WorkspaceObject existingParent = parentExists(parent);
			if(existingParent != null){
				return existsIn(dependent, workspaceMap.get(existingParent));
			}
		}
		return -1;
	}

	private int existsIn(WorkspaceObject object, List<WorkspaceObject> list){
		if(object != null && list != null ){
			String workspacePath = object.getPath();
			int i = 0;
			for (WorkspaceObject wsObj : list){
				if(workspacePath.equals(wsObj.getPath())){
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	/**
	 * Groups by user name and keeps the first object for each user, adding later entries into it
	 * in place. For example, [A(u1), B(u1), C(u2)] returns [A now holding B's entries, C]. A is
	 * the same instance passed in, not a copy.
	 */
	public static List<ExistingWorkspaceObjects> merge(List<ExistingWorkspaceObjects> list){
		List<ExistingWorkspaceObjects> mergedList = new ArrayList<ExistingWorkspaceObjects>();
		if(list != null){
			for(ExistingWorkspaceObjects existWsObj : list){
				boolean addAsNew = true;
				for(ExistingWorkspaceObjects existWsObjInMergeList : mergedList){
					if(existWsObj.getUserName().equals(existWsObjInMergeList.getUserName())){
						addAsNew = false;
						Map<WorkspaceObject, List<WorkspaceObject>>map = existWsObj.getWorkspaceObjects();
						if(map != null){
							for(Map.Entry<WorkspaceObject, List<WorkspaceObject>> entry : map.entrySet()){	
								WorkspaceObject parent = entry.getKey();
								List<WorkspaceObject> dependents = entry.getValue();
								if(dependents != null && !dependents.isEmpty()){
									for(WorkspaceObject dependent : dependents){
										existWsObjInMergeList.addWorkspaceObject(parent, dependent);
									}
								}else{
									// Keeps parents that have no dependents, so they are not lost
									// in the merge.
									existWsObjInMergeList.addWorkspaceObject(parent, null);
								}
							}
						}
					}
				}
				if(addAsNew){
					mergedList.add(existWsObj);
				}
			}
		}

		return mergedList;
	}

}
