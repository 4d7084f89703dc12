/*
 * Turns a flat list of workspace objects into one SideBarWO per sidebar, each holding the group
 * and button names found beneath it in the object paths. convertToSidebarObjects keeps only paths
 * whose type segment is SIDEBAR_FOLDER_NAME. It passes each one through a chain of processors that
 * stop early for folder-level paths, collect global sidebar ids, create the per-sidebar object and
 * then record group and button names as attributes on it. After the walk, each collected global id
 * not already built from a path gets a bare placeholder entry. All results live in instance fields
 * that are never cleared, so repeated calls on one instance accumulate.
 */
package com.aldavio.deployment.service;

import com.aldavio.deployment.data.SideBarWO;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.utils.PathExtracts;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SideBarUtil {

   public static final String SIDE_BAR_ID = "SideBarId";
   public static final String DEPENDENT_APP_NAME = "appName";
   public static final String DEPENDENT_APP_ID = "appId";
   public static final String GLOBAL_IDS = "Global-Sidebar-Ids";
   public static final String SIDEBAR_GROUPS = "SideBar-Group";
   public static final String SIDEBAR_FOLDER_NAME = "SideBarData";
   public static final String DEPENDENT_APP_FOLDER_NAME = "AldavioApp";

   /**
    * Keyed by sidebar name for objects built from paths, and by id for the global placeholders
    * added at the end of convertToSidebarObjects.
    */
   private Map<String, WorkspaceObject> sideBarGroupMap = new HashMap<String, WorkspaceObject>();
   /**
    * Ids gathered from GLOBAL_IDS attributes on folder-level entries; as a set, an id listed by
    * several objects still yields one placeholder.
    */
   private Set<String> globalObjs = new HashSet<String>();
   /**
    * Ids of sidebar objects built from paths, checked so that a global id already present gets no
    * second placeholder.
    */
   private Set<String> addedElements = new HashSet<String>();


   /**
    * Returns the live map, so callers see, and can change, the accumulated state.
    */
   public Map<String, WorkspaceObject> getSideBarGroupMap() {
      return sideBarGroupMap;
   }

   public boolean hasSideBarObjects() {
      return !sideBarGroupMap.isEmpty();
   }

   public Collection<WorkspaceObject> getSideBarObjects() {
      return sideBarGroupMap.values();
   }

   public void convertToSidebarObjects(List<WorkspaceObject> objects) {
      convertToSidebarObjects(objects, false);
   }

   public void convertToSidebarObjects(List<WorkspaceObject> objects, boolean addDepnedency) {
      FirstPathProcessor firstPathProcessor = new FirstPathProcessor();
      for (WorkspaceObject object : objects) {
         PathExtracts pathExtracts = new PathExtracts(object.getPath());
         if (pathExtracts.type.equals(SIDEBAR_FOLDER_NAME)) {
            firstPathProcessor.process(pathExtracts, object);
            // With addDepnedency set, an entry carrying both appId and appName attributes is also
            // attached as a child of the sidebar object that the chain just found or created for
            // its sidebar name.
            if (addDepnedency && (object.getAttribute(DEPENDENT_APP_ID) != null) && (object.getAttribute(DEPENDENT_APP_NAME) != null)) {
               SideBarWO wrkObj = (SideBarWO) sideBarGroupMap.get(pathExtracts.sidebarName);
               wrkObj.addChild(object);
            }
         }
      }
      //add all global elemnts
      for (String id : globalObjs) {
         if (addedElements.contains(id)) {//in case global is from current app
            continue;
         }
         // Placeholder for a global sidebar with no path in this list: the id serves as both map
         // key and SIDE_BAR_ID attribute, and no groups are recorded.
         SideBarWO gwrkObj = new SideBarWO(SIDEBAR_FOLDER_NAME, id);
         gwrkObj.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
         gwrkObj.addAttribute(SIDE_BAR_ID, id);
         sideBarGroupMap.put(id, gwrkObj);
      }
   }

   /**
    * Each step handles one depth of the path and either stops or creates the next step and hands
    * off to it.
    */
   private interface IPathProcessor {
      boolean process(PathExtracts pathExtracts, WorkspaceObject object);
   }

   private class FirstPathProcessor implements IPathProcessor {
      //SideBarData,Temp,WSName      
      @Override
      public boolean process(PathExtracts pathExtracts, WorkspaceObject object) {
         // A two-segment path names only the top folder, so nothing is recorded for it.
         if (pathExtracts.length == 2) {
            return true;//can be two in case of local folder
         } else {

            IPathProcessor secondProcessor = new SecondPathProcessor();
            return secondProcessor.process(pathExtracts, object);
         }
      }
   }

   private class SecondPathProcessor implements IPathProcessor {
      //SideBarData,Global,APPName,SideBarId
      //SideBarData, App, App Name,App ID,SideBarId
      @Override
      public boolean process(PathExtracts pathExtracts, WorkspaceObject object) {
         // The sidebar name sits at segment 3 under the global category and at 4 otherwise, so a
         // path no longer than that index is a folder-level entry: a global path of length 3 or an
         // app path of length 4 stops here, while an app path of length 5 continues.
         int indexToName = pathExtracts.category.equals(SideBarManager.Category.GLOBAL.getValue()) ? 3 : 4;
         if (indexToName >= pathExtracts.length) {
            // Only folder-level entries contribute global ids; the attribute is cast to a list of
            // strings.
            if (object.getAttribute(GLOBAL_IDS) != null) {
               globalObjs.addAll((List<String>) object.getAttribute(GLOBAL_IDS));
            }
            return true;
         } else {
            IPathProcessor processor = new ThirdPathProcessor();
            return processor.process(pathExtracts, object);
         }
      }
   }

   private class ThirdPathProcessor implements IPathProcessor {
      @Override
      public boolean process(PathExtracts pathExtracts, WorkspaceObject object) {
         SideBarWO wrkObj = null;
         String sideBarName = pathExtracts.sidebarName;
         String filePath = object.getPath();
         // Many buttons share one sidebar, so the first object seen for a name creates the group
         // object and later ones reuse it.
         if (sideBarGroupMap.containsKey(sideBarName)) {//create group wsobj if not already
            wrkObj = (SideBarWO) sideBarGroupMap.get(sideBarName);
         } else {
            // The group path is the object's path cut just after the last occurrence of the
            // sidebar name, e.g. "SideBarData/App/A/7/Trades/G1/B1" with name "Trades" gives
            // "SideBarData/App/A/7/Trades"; the id comes from the entry's SIDE_BAR_ID attribute,
            // which must be present here.
            wrkObj = new SideBarWO(filePath.substring(0, (filePath.lastIndexOf(sideBarName) + sideBarName.length())), object.getAttribute(SIDE_BAR_ID).toString());
            wrkObj.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
            wrkObj.addAttribute(WorkspaceObject.DefaultAttributes.NAME, sideBarName);
            sideBarGroupMap.put(sideBarName, wrkObj);
            addedElements.add(wrkObj.getId());
         }
         IPathProcessor processor = new FourthPathProcessor();
         return processor.process(pathExtracts, object);
      }
   }

   private class FourthPathProcessor implements IPathProcessor {
      @Override
      public boolean process(PathExtracts pathExtracts, WorkspaceObject object) {
         // ThirdPathProcessor always runs first, so the map holds an entry for this sidebar name.
         SideBarWO wrkObj = (SideBarWO) sideBarGroupMap.get(pathExtracts.sidebarName);

         // Group names accumulate in a set under SIDEBAR_GROUPS, and each group's button names are
         // stored under an attribute named after the group itself.
         if (pathExtracts.group != null) {
            String group = pathExtracts.group;
            if (wrkObj.getAttributeMap().containsKey(SIDEBAR_GROUPS)) {
               ((Set<String>) wrkObj.getAttribute(SIDEBAR_GROUPS)).add(group);
            } else {
               Set<String> groupNames = new HashSet<String>();
               groupNames.add(group);
               wrkObj.addAttribute(SIDEBAR_GROUPS, groupNames);
            }

            if (pathExtracts.buttonName != null) {//if bittonname, add it
               String button = pathExtracts.buttonName;
               if (wrkObj.getAttributeMap().containsKey(group)) {
                  ((Set<String>) wrkObj.getAttribute(group)).add(button);
               } else {
                  Set<String> buttonNames = new HashSet<String>();
                  buttonNames.add(button);
                  wrkObj.addAttribute(group, buttonNames);
               }
            } else {
               // A group path with no button stores an empty set, which AlwaysToDefaultGroup reads
               // as the whole group.
               wrkObj.addAttribute(group, new HashSet<String>());
            }
         }
         return true;
      }
   }

}
