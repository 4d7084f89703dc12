/*
 * Merges sidebar buttons into the target sidebar's group named "Default", whatever group they came
 * from. merge copies either the buttons named in the source object's SIDEBAR_GROUPS attributes or,
 * without them, every button of every source group. It replaces target buttons of the same name
 * and returns the destination paths it touched. exists reports, as WorkspaceObjects, the buttons
 * already present in the target's Default group. A failure for one group is recorded in the
 * ResultObject and the remaining groups still run.
 */
package com.aldavio.deployment.strategies.sidebar;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.SideBarUtil;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.generic.blotter.gui.configuration.bean.AbstractActionBean;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AlwaysToDefaultGroup extends SideBarGroupSelectionStrategy {

   @Override
   public ResultObject merge(WorkspaceObject srcObj, SideBarData srcData, SideBarData targetData) {
      ResultObject resultObject = new ResultObject();
      Set<String> destPaths = new HashSet<String>();
      Group tGroup = null;
      // getGroupByName signals a missing group by throwing, so the catch creates an empty Default
      // group of the source blotter type and adds it to the target.
      try {
         tGroup = targetData.getGroupByName("Default");
      } catch (Exception e) {
         tGroup = new Group("Default", srcData.getBlotterType());
         targetData.getGroups().add(tGroup);
      }
      // The attribute is present on objects built by SideBarUtil, and then only the listed groups
      // and buttons are copied.
      if (srcObj.getAttribute(SideBarUtil.SIDEBAR_GROUPS) != null) {
         String path = getDestinationPath(srcObj.toString(), srcData.getName(), targetData.getName());
         Set<String> groups = (Set<String>) srcObj.getAttribute(SideBarUtil.SIDEBAR_GROUPS);
         for (String group : groups) {
            try {
               if (srcObj.getAttribute(group) != null) {
                  Set<String> buttons = (Set<String>) srcObj.getAttribute(group);
                  // An empty button set means the whole group: every action is copied, each
                  // replacing a same-named button already in Default.
                  if (buttons.isEmpty()) {
                     for (AbstractActionBean action : srcData.getGroupByName(group).getActionsList()) {
                        if (tGroup.hasHotButton(action.getName())) {
                           tGroup.removeHotButton(action.getName());
                        }
                        tGroup.getActionsList().add(action);
                     }
                     // Default is still empty only if the source group had no actions and Default
                     // had none before; then the group itself is recorded as the destination.
                     if (tGroup.getActionsList().isEmpty())
                        destPaths.add(path + "/" + tGroup.getName());
                  } else {
                     for (String button : buttons) {
                        if (tGroup.hasHotButton(button)) {
                           tGroup.removeHotButton(button);
                        }
                        // Removing first keeps one button per name; e.g. copying "B1" into a
                        // Default that already holds "B1" leaves a single "B1", taken from the
                        // source group.
                        tGroup.getActionsList().add(getButtonFromGroup(srcData.getGroupByName(group), button));

                        destPaths.add(path + "/" + tGroup.getName() + "/" + button);
                     }
                  }
               }

            } catch (Exception e) {
               resultObject.addException(group, e);
               Log.error(getClass().getName(), "merge", "Couldn't perform operation for group: " + group);
            }
         }
      } else {
         // Without group attributes the whole sidebar is merged, and paths are built from the
         // target data alone.
         String path = getDestinationPath(targetData);
         if (srcData.getGroups().isEmpty()) {
            destPaths.add(path);//this shud never happen
         }
         for (Group group : srcData.getGroups()) {
            for (AbstractActionBean button : group.getActionsList()) {
               if (tGroup.hasHotButton(button.getName())) {
                  tGroup.removeHotButton(button.getName());
               }
               tGroup.getActionsList().add(button);
               destPaths.add(path + "/" + tGroup.getName() + "/" + button.getName());
            }
            // Checked after each source group, so the Default path is added whenever Default is
            // still empty after a group with no actions.
            if (tGroup.getActionsList().isEmpty())
               destPaths.add(path + "/" + tGroup.getName());
         }
      }
      // Collected in a set, so a path reached through several groups appears once.
      resultObject.setResult(new ArrayList<String>(destPaths));
      return resultObject;
   }

   @Override
   public ResultObject exists(WorkspaceObject srcObj, SideBarData srcData, SideBarData targetData) {
      ResultObject resultObject = new ResultObject();
      Set<WorkspaceObject> destPaths = new HashSet<WorkspaceObject>();
      Group tGroup = null;
      try {
         tGroup = targetData.getGroupByName("Default");
      } catch (Exception e) {
         //does not exists
      }
      if (srcObj.getAttribute(SideBarUtil.SIDEBAR_GROUPS) != null) {
         // With no Default group nothing can clash, so this returns before any result is set.
         if (tGroup == null) {
            return resultObject;
         }
         String path = getDestinationPath(srcObj.toString(), srcData.getName(), targetData.getName());
         Set<String> groups = (Set<String>) srcObj.getAttribute(SideBarUtil.SIDEBAR_GROUPS);
         for (String group : groups) {
            try {
               if (srcObj.getAttribute(group) != null) {
                  Set<String> buttons = (Set<String>) srcObj.getAttribute(group);
                  if (!buttons.isEmpty()) {
                     for (String button : buttons) {
                        if (tGroup.hasHotButton(button)) {
                           // Each clash pairs the destination button path with the source path and
                           // the target's existing button.
                           destPaths.add(getDuplicateWO(path + "/" + tGroup.getName() + "/" + button, srcObj.toString() + "/" + group + "/" + button, getButtonFromGroup(tGroup, button)));
                        }
                     }
                  }
               }
            } catch (Exception e) {
               resultObject.addException(group, e);
               Log.error(getClass().getName(), "merge", "Couldn't perform operation for group: " + group);
            }
         }
      } else {
         String path = getDestinationPath(targetData);
         // Here the source object's own path tells which group and button are being moved.
         PathExtracts pathExtracts = new PathExtracts(srcObj.toString());
         if (pathExtracts.group == null) {//cant be true
            WorkspaceObject duplicateObj = new WorkspaceObject(path);
            duplicateObj.addAttribute("Source-Obj", srcObj.toString());
            destPaths.add(duplicateObj);
         }
         // The name is resolved through the source group before checking Default for a button of
         // the same name.
         if (pathExtracts.buttonName != null && tGroup != null) {
            try {
               String buttonName = getButtonFromGroup(srcData.getGroupByName(pathExtracts.group), pathExtracts.buttonName).getName();
               if (tGroup.hasHotButton(buttonName)) {
                  destPaths.add(getDuplicateWO(path + "/" + tGroup.getName() + "/" + buttonName, srcObj.toString(), getButtonFromGroup(tGroup, buttonName)));
               }
            } catch (Exception e) {
               resultObject.addException(srcObj, e);
            }
         }
      }
      resultObject.setResult(new ArrayList<WorkspaceObject>(destPaths));
      return resultObject;
   }

}
