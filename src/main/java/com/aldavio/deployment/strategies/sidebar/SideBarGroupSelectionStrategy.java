package com.aldavio.deployment.strategies.sidebar;

import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.generic.blotter.gui.configuration.bean.AbstractActionBean;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.configuration.bean.HotButtonData;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

/**
 * Top level sidebar group selection strategy for different CI operations
 * 
 */
public abstract class SideBarGroupSelectionStrategy {
	public static final String DEFAULT_GROUP = "Default";

	/**
	 * Method to perform the respective CI operation depending upon the strategy coming from property file
	 * 
	 * @param object
	 * @param srcData
	 * @param destData
	 * @return ResultObject
	 */
	public abstract ResultObject merge(WorkspaceObject object, SideBarData srcData, SideBarData destData);

	/**
	 * Method for the existence check for the respective CI operation depending upon the strategy coming from property file
	 * 
	 * @param object
	 * @param srcData
	 * @param destData
	 * @return ResultObject
	 */
	public abstract ResultObject exists(WorkspaceObject object, SideBarData srcData, SideBarData destData);

	/**
	 * @param objPath
	 * @param srcPath
	 * @param buttonBean
	 * @return
	 */
	protected WorkspaceObject getDuplicateWO(String objPath, String srcPath, AbstractActionBean buttonBean) {
		WorkspaceObject duplicateObj = new WorkspaceObject(objPath);
		// The duplicate records its source path and is always marked as not a folder.
		duplicateObj.addAttribute("Source-Obj", srcPath);
		duplicateObj.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);

		if (buttonBean != null) {
			// buttonBean must be a HotButtonData; any other subtype throws ClassCastException.
			HotButtonData buttonData = (HotButtonData) buttonBean;
			duplicateObj.addAttribute("appId", buttonData.getAppId());
			duplicateObj.addAttribute("appName", buttonData.getAppLaunchDataName());
		}

		return duplicateObj;
	}

	/**
	 * @param srcPath
	 * @param srcName
	 * @param targetName
	 * @return
	 */
	protected String getDestinationPath(String srcPath, String srcName, String targetName) {
		// Replaces the last occurrence of srcName and everything after it, e.g. ("/a/X/b", "X",
		// "Y") gives "/a/Y". srcName must occur in srcPath, or substring is given -1 and throws.
		return srcPath.substring(0, srcPath.lastIndexOf(srcName)) + targetName;
	}

	/**
	 * @param targetData
	 * @return
	 */
	protected String getDestinationPath(SideBarData targetData) {
		String category = targetData.isBlotterType() ? SideBarManager.Category.BLOTTER.getValue() : SideBarManager.Category.GLOBAL.getValue();
		// This gives "/SideBarData/<category>/<blotter display name>/<name>" for blotter sidebars,
		// and the same without the blotter segment otherwise.
		String path = "/SideBarData/" + category;

		if (category.equals(SideBarManager.Category.BLOTTER.getValue()))
			path = path + "/" + targetData.getBlotterType().getDisplayName();

		return path + "/" + targetData.getName();
	}

	/**
	 * @param group
	 * @param buttonName
	 * @return
	 */
	protected AbstractActionBean getButtonFromGroup(Group group, String buttonName) {
		// Returns the first button whose name matches exactly, or null if none does.
		for (AbstractActionBean requiredButton : group.getActionsList()) {
			if (requiredButton.getName().equals(buttonName)) {
				return requiredButton;
			}
		}
		return null;
	}
}
