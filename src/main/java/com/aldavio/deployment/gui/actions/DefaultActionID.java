/*
 * Built-in action identifiers; each constant carries a dotted key that toString returns, and
 * CopyAction and DeleteAction pass that key to the DeploymentAction constructor.
 */
package com.aldavio.deployment.gui.actions;

public enum DefaultActionID {

	NEW_WINDOW("action.newWindow"),
	COPY("action.copy"), 
	DELETE("action.delete"), 
	EXPORT("action.export"), 
	IMPORT("action.import"), 
	REFRESH("action.refresh"), 
	SYNC("action.sync"), 
	LAZYLOAD_DEPLOYABLES("action.lazyload.deployables"), 
	LAZYLOAD_ALL("action.lazyload.all");
	
	private String actionId;

	private DefaultActionID(String actionId){
		this.actionId = actionId;
	}
	
	public String toString(){
		return actionId;
	}
}
