/*
 * Sends a sidebar to each destination user by finding a sidebar there that belongs to the same
 * blotter, then delegating the button-level work to the group selection strategy. performOpertaion
 * tries the user's sidebar with the source's ID first. Next it tries any sidebar of the same
 * blotter type and name, and finally a new copy of the source sidebar if that user has the
 * blotter, saving whatever was merged. exists walks the first two steps without saving. Both clear
 * and refill the inherited per-user path collection, so results reflect only the current call.
 */
package com.aldavio.deployment.strategies.sidebar;

import com.indigo.neuron.gui.blotter.BlotterType;
import com.indigo.utils.Log;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.StrategyException;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlwaysToSameBlotterInstance extends BlotterInstanceSelectionStrategy {

   public AlwaysToSameBlotterInstance(SideBarGroupSelectionStrategy sideBarGroupSelectionStrategy, SideBarManager manager) {
      super(sideBarGroupSelectionStrategy, manager);
   }

   @Override
   public ResultObject performOpertaion(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcSideBarData) {
      ResultObject resultObject = new ResultObject();
      // for each user
      getPathsForUsers().clear();
      for (String destUser : destUsers) {
         try {
            Map<String, SideBarData> sidebarDataMap = getSidebarsForUser(destUser);
            SideBarData destSideBarData = sidebarDataMap.get(srcSideBarData.getID());
            // A sidebar with the same ID counts only if it is a blotter sidebar of the same type
            // and name; otherwise this user gets nothing merged and no exception.
            if (destSideBarData != null) {
               if (destSideBarData.isBlotterType() && destSideBarData.getBlotterType().equals(srcSideBarData.getBlotterType()) && destSideBarData.getBlotterName().equals(srcSideBarData.getBlotterName())) {
                  ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, srcSideBarData, destSideBarData);
                  // Saves only when the group strategy produced a result; otherwise nothing is
                  // saved for this user.
                  if (groupResultObject.getResult() != null) {
                     save(destUser, object, destSideBarData);
                     addToPathsForUsers(destUser, groupResultObject.getResult());
                  }
               }
            } else {
               boolean success = false;
               // Falls back to the first sidebar of the same blotter type and name whose merge
               // yields a result; later matches are not tried.
               for (SideBarData sideBarData : sidebarDataMap.values()) {
                  if (sideBarData != null && sideBarData.isBlotterType() && sideBarData.getBlotterType().equals(srcSideBarData.getBlotterType()) && sideBarData.getBlotterName().equals(srcSideBarData.getBlotterName())) {
                     ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, srcSideBarData, sideBarData);
                     if (groupResultObject.getResult() != null) {
                        save(destUser, object, sideBarData);
                        addToPathsForUsers(destUser, groupResultObject.getResult());
                        success = true;
                        break;
                     }
                  }
               }
               if (!success) {
                  // As a last resort a new sidebar is built, copying the source's ID, name, data
                  // type, blotter, docking state and properties, but only if the user has that
                  // blotter; otherwise a StrategyException is recorded under "user-sidebar name".
                  if (blotterExistsOnTarget(destUser, srcSideBarData.getBlotterName(), srcSideBarData.getPtsDataType())) {
                     SideBarData destData = new SideBarData(srcSideBarData.getID(), srcSideBarData.getName(), srcSideBarData.getPtsDataType(), srcSideBarData.getBlotterName(), srcSideBarData.isBlotterType());
                     destData.setDockingState(srcSideBarData.getDockingState());
                     destData.getProperties().putAll(srcSideBarData.getProperties());
                     ResultObject groupResultObject = getSideBarGroupSelectionStrategy().merge(object, srcSideBarData, destData);
                     if (groupResultObject.getResult() != null) {
                        save(destUser, object, destData);
                        addToPathsForUsers(destUser, groupResultObject.getResult());
                     }
                  } else {
                     resultObject.addException(destUser + "-" + srcSideBarData.getName(), new StrategyException(this, object, destUser));
                  }
               }
            }
         } catch (Exception e) {
            Log.error(getClass().getName(), "performOpertaion", "Cannot perform operation for " + object.toString(), e);
            // One user's failure is recorded and the loop continues with the next user.
            resultObject.addException(destUser + "-" + srcSideBarData.getName(), new StrategyException(this, object, destUser, e.toString()));
         }
      }
      // The result is set only when some user received paths; otherwise it is left unset.
      if (!getPathsForUsers().isEmpty()) {
         resultObject.setResult(getPathsForUsers());
      }
      return resultObject;
   }

   @Override
   public ResultObject exists(WorkspaceObject object, String user, List<String> destUsers, SideBarData srcSideBarData) {
      // With no source data given, it is rebuilt from the object's path.
      if (srcSideBarData == null) {
         srcSideBarData = buildDataFromPath(object);
      }
      ResultObject resultObject = new ResultObject();
      getPathsForUsers().clear();
      for (String destUser : destUsers) {
         try {
            Map<String, SideBarData> sidebarDataMap = getSidebarsForUser(destUser);
            SideBarData destSideBarData = sidebarDataMap.get(srcSideBarData.getID());
            if (destSideBarData != null) {
               // Unlike performOpertaion, matching here compares the blotter name but not the
               // blotter type.
               if (destSideBarData.isBlotterType() && destSideBarData.getBlotterName().equals(srcSideBarData.getBlotterName())) {
                  ResultObject groupResultObject = getSideBarGroupSelectionStrategy().exists(object, srcSideBarData, destSideBarData);
                  if (groupResultObject.getResult() != null) {
                     addToPathsForUsers(destUser, groupResultObject.getResult());
                  }
               }
            } else {
               for (SideBarData sideBarData : sidebarDataMap.values()) {
                  if (sideBarData != null && sideBarData.isBlotterType() && sideBarData.getBlotterName().equals(srcSideBarData.getBlotterName())) {
                     ResultObject groupResultObject = getSideBarGroupSelectionStrategy().exists(object, srcSideBarData, sideBarData);
                     if (groupResultObject.getResult() != null) {
                        addToPathsForUsers(destUser, groupResultObject.getResult());
                        break;//break for only one blotter of same type
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Failures are only logged here; the returned result does not carry them.
            Log.error(getClass().getName(), "exist", "Couldn't check existence for" + object.toString() + " from user: " + user + " to user: " + destUser, e);
         }
      }
      if (!getPathsForUsers().isEmpty()) {
         resultObject.setResult(getPathsForUsers());
      }
      return resultObject;
   }

   /**
    * Reports whether the user has a blotter of this name for the data type, checking custom
    * blotters first and then default ones; any exception, such as a user with no map entry, yields
    * false.
    */
   private boolean blotterExistsOnTarget(String destUser, String blotterName, short ptsDataType) {
      try {
         Set<String> customBlotters = getUserCustomBlotterMap().get(destUser).get(ptsDataType);
         Log.info(getClass().getName(), "blotterExistsOnTarget", "Retrieved custom blotter instances for user: " + destUser + " " + customBlotters);
         if (customBlotters.contains(blotterName)) {
            return true;
         }
         Set<String> defaultBlotters = getUserDefaultBlotterMap().get(destUser).get(ptsDataType);
         Log.info(getClass().getName(), "blotterExistsOnTarget", "Retrieved default blotter instances for user: " + destUser + " " + defaultBlotters);
         for (String dBlotterName : defaultBlotters) {
            // Default names are normalised before comparing: " (Default)" is stripped, and a name
            // equal to the data type's blotter name gets " Blotter" appended, e.g. "X (Default)"
            // becomes "X Blotter" when the type's blotter name is "X".
            dBlotterName = dBlotterName.endsWith(" (Default)") ? dBlotterName.substring(0, dBlotterName.lastIndexOf(" (Default)")) : dBlotterName;
            if (BlotterType.getBlotterName(ptsDataType).equals(dBlotterName)) {
               dBlotterName = dBlotterName + " Blotter";
            }
            if (blotterName.equals(dBlotterName)) {
               return true;
            }
         }
      } catch (Exception e) {
         // do nothing it will have the defualt value of false
      }
      return false;
   }

}
