/*
 * Splits a "/"-separated path once at construction into public fields: part 0 comes before the
 * first slash, type is part 1 and category part 2. For the global category the sidebar name, group
 * and button are parts 3 to 5; otherwise part 3 is the blotter and they shift to 4 to 6. Fields
 * past a short path stay null.
 */
package com.aldavio.deployment.utils;

import com.aldavio.deployment.manager.SideBarManager;

public class PathExtracts {
	
	public String type;
	public String category;
	public String blotter;
	public String group;
	public String sidebarName;
	public String buttonName;
	public int length;
	public String path;
	
	public PathExtracts(String aPath){
		path = aPath;
		extractValuesFromPath(path);
	}
	
	private void extractValuesFromPath(String path) {
		String[] pathParts = path.split("/");
		try{
			length = pathParts.length;
			type = pathParts[1];
			category = pathParts[2];
			int indexToName = category.equals(SideBarManager.Category.GLOBAL.getValue()) ? 3 : 4;
			if(indexToName == 4){
				blotter = pathParts[3];
			}
			sidebarName = pathParts[indexToName];
			group = pathParts[indexToName+1];
			buttonName = pathParts[indexToName+2];
		} catch (ArrayIndexOutOfBoundsException ie){
			
		}
	}

	public String getValAtIndex(int i){
		String[] pathParts = path.split("/");
		if(i < pathParts.length){
			return pathParts[i];
		}
		return null;
	}
}
