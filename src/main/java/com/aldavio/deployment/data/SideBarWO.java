/*
 * Side-bar workspace object whose path is built from its id: id "7" gives "/SideBarData/7".
 * Objects with the same id therefore match when compared by path. getChildren returns the live
 * list that addChild appends to.
 */
package com.aldavio.deployment.data;

import java.util.ArrayList;
import java.util.List;

public class SideBarWO extends WorkspaceObject {
	private final String id;
	private final static long serialVersionUID = 1L;
	private List<WorkspaceObject> children;
	
	public SideBarWO(String parent, String id) {
		super(parent);
		this.id = id;
		children = new ArrayList<WorkspaceObject>();
	}

	public void addChild(WorkspaceObject obj) {
		children.add(obj);
	}
	
	public List<WorkspaceObject> getChildren() {
		return children;
	}
	
	public String getId() {
		return id;
	}
	
	@Override
	public String getPath() {
		return "/SideBarData/"+id;
	}

}
