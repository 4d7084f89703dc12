/*
 * Presents a user's saved sidebar configurations as a tree of workspace objects (Global folder,
 * Blotter folder with one subfolder per blotter type, then sidebar, group and button nodes) and
 * reads, lists, copies and deletes them. The listing paths first fill the shared sideBarDataMap
 * field through loadSidebarsForUsers, then call buildWorkspaceObjects once per sidebar id, which
 * reads only that field. Reads decode the stored bean XML and re-encode a copy trimmed to the
 * group, button or attribute-selected subset named by the object. Copy and delete regroup objects
 * through SideBarUtil, act through the copy strategy or the config store, and follow each button's
 * app config, found by appId, a delimiter and appName under "/data/workspace/configs".
 */
package com.aldavio.deployment.manager;

import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtil;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.SideBarWO;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.ServerSideDeploymentManagementService;
import com.aldavio.deployment.service.SideBarUtil;
import com.aldavio.deployment.strategies.sidebar.SideBarCITargetSelectionStrategy;
import com.aldavio.deployment.strategies.sidebar.TargetSelectionStrategyFactory;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.generic.blotter.gui.configuration.bean.AbstractActionBean;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.configuration.bean.HotButtonData;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds on inherited calls such as super.getInputStream, deleteConfig, save, getNameType,
 * loadSidebarsForUsers and the superclass folder and leaf object builders.
 */
public class SideBarManager extends SideBarDBDeployableManager {
  /**
   * Resolved on first use by getConfigManager from the management service for
   * "/data/workspace/configs", then reused.
   */
  private IDeployableManager configManager;

  /**
   * Fetched from the proxy on first use by getManagementService and cached.
   */
  private ServerSideDeploymentManagementService service;

  /**
   * Sidebars keyed by sidebar id. buildWorkspaceObjects reads nothing else, so every caller must
   * fill this field first; getWorkspaceObjects and loadWorkspaceObjects set it back to null in
   * their finally blocks.
   */
  private Map<String, SideBarData> sideBarDataMap;

  public SideBarManager(Deployable deployable) {
    super(deployable);
  }

  /**
   * The value of each constant is used both as a path segment and as a marker in the
   * userSettingsTypes set, showing that the folder has already been emitted.
   */
  public enum Category {
    GLOBAL("Global"), BLOTTER("Blotter");

    private String value;

    Category(String val) {
      value = val;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * A SideBarWO is resolved through its children, which getPopulatedSideBarData and the private
   * delete add with appId and appName copied from buttons. Any other object is resolved through
   * its own attributes. Returns null when no app config is found, so callers must test for null
   * before reading the map.
   */
  @Override
  public ResultObject getDependencies(String userID, WorkspaceObject object, boolean recursive)
      throws IOException {
    ResultObject masterResultObject = new ResultObject();
    Map<String, WorkspaceObject[]> dependencyMap = new HashMap<>();
    List<WorkspaceObject> dependentObjs = new ArrayList<>();
    if (object instanceof SideBarWO) {
      for (WorkspaceObject obj : ((SideBarWO) object).getChildren()) {
        WorkspaceObject dependentObj = getDependentApp(userID, obj, "-");
        if (dependentObj != null) {
          dependentObjs.add(dependentObj);
        }
      }
    } else {
      WorkspaceObject dependentObj = getDependentApp(userID, object, "-");
      if (dependentObj != null) {
        dependentObjs.add(dependentObj);
      }
    }
    if (dependentObjs.isEmpty()) {
      return null;
    }
    WorkspaceObject[] apps = dependentObjs.toArray(new WorkspaceObject[0]);
    dependencyMap.put("/data/workspace/configs", apps);
    masterResultObject.setResult(dependencyMap);
    return masterResultObject;
  }

  /**
   * The recursion stops after '|', so there are at most three lookups. For example, appId 42 and
   * appName Pricer tries 42-Pricer, then 42_Pricer, then 42|Pricer. Any exception, including one
   * from getConfigManager, gives null instead of propagating.
   */
  private WorkspaceObject getDependentApp(String userID, WorkspaceObject object, String delimiter)
      throws IOException {
    // app config name is appId + delimiter + appName; tries "-", then "_", then "|"
    Map<String, Object> criteriaMap = new HashMap<>();
    try {
      // Nodes without an appId, such as sidebar and group nodes, have no app dependency.
      if (object.getAttribute("appId") == null) {
        return null;
      }
      String appName = object.getAttribute("appId") + delimiter + object.getAttribute("appName");
      criteriaMap.put("USERID", userID);
      // The criteria limit the lookup to this user's AldavioApp configs with the exact built name.
      criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, "AldavioApp");
      criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, appName);
      WorkspaceObject obj = getConfigManager().getWorkspaceObject(criteriaMap);
      if (obj == null) {
        if (delimiter.equals("-")) {
          delimiter = "_";
        } else {
          if (delimiter.equals("_")) {
            delimiter = "|";
          } else {
            return null;
          }
        }
        return getDependentApp(userID, object, delimiter);
      }

      Log.info(getClass().getName(), "getDependentApp", obj.toString());
      return obj;

    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Only beans whose type equals the deployable name are used. Sidebars are loaded once, for the
   * user of the first such bean whose load returns data. Each bean's name is then looked up as a
   * sidebar id in that same map, even when later beans carry other user IDs.
   */
  @Override
  public List<WorkspaceObject> loadWorkspaceObjects(Set<ConfigUtil.UserConfigBean> configList)
      throws IOException {

    List<WorkspaceObject> userSettingsObjects = new ArrayList<>();
    Set<String> userSettingsTypes = new HashSet<>();
    Map<String, WorkspaceObject> categoryObjectMap = new HashMap<>();
    Log.info(getClass().getName(), "loadWorkspaceObjects()", "Loading of side bar objects started");

    try {
      for (ConfigUtil.UserConfigBean bean : configList) {
        String type = bean.getType();
        String name = bean.getName();
        if (!type.equals(deployable.getName())) {
          continue;
        }
        if (!userSettingsTypes.contains(type)) {
          sideBarDataMap = loadSidebarsForUsers(bean.getUserId());
          // The type is not marked when nothing loads, so the next matching bean tries the load
          // again with its own user ID.
          if (sideBarDataMap == null || sideBarDataMap.isEmpty()) {
            continue;
          }
          userSettingsTypes.add(type);
        }


        buildWorkspaceObjects(userSettingsObjects, name, userSettingsTypes, categoryObjectMap);
      }
    } catch (Exception e) {
      // A failure part-way is only logged, and the objects built so far are still returned.
      Log.error(getClass().getName(), "loadWorkspaceObjects", "Couldn't load sidebar objects", e);
    } finally {
      if (sideBarDataMap != null) {
        sideBarDataMap = null;
      }
    }

    Log.info(getClass().getName(), "loadWorkspaceObjects()",
        "Loading of side bar objects completed");

    return userSettingsObjects;
  }


  /**
   * Appends, in order, any category folder not yet emitted, then the sidebar node, each group and
   * each non-null button. Paths take the form Global/sidebar/group/button or
   * Blotter/typeName/sidebar/group/button. userSettingsTypes and categoryObjectMap persist across
   * calls, so each folder is emitted once per listing.
   */
  protected void buildWorkspaceObjects(List<WorkspaceObject> viewWorkspaceObjects, String name,
      Set<String> userSettingsTypes, Map<String, WorkspaceObject> categoryObjectMap) {

    if (name == null || name.isEmpty()) {
      return;
    }

    if (sideBarDataMap == null || sideBarDataMap.isEmpty()) {
      return;
    }

    SideBarData sideBarData = sideBarDataMap.get(name);
    if (sideBarData == null) {
      return;
    }

    // Non-blotter sidebars always go under Global.
    String parentPath = Category.GLOBAL.value;

    // check if sidebar is of blotter type then we have to create category for blotter
    if (sideBarData.isBlotterType()) {
      // If category has not created yet then create it first
      if (!userSettingsTypes.contains(Category.BLOTTER.value)) {
        WorkspaceObject blotterObj = super.getFolderWorkspaceObject(Category.BLOTTER.value);
        viewWorkspaceObjects.add(blotterObj);
        categoryObjectMap.put(blotterObj.getPath(), blotterObj);
        userSettingsTypes.add(Category.BLOTTER.value);
      }
      // The blotter type's display name becomes the second segment; for example, display name
      // Equity gives parentPath "Blotter/Equity".
      String category = sideBarData.getBlotterType().getDisplayName();
      parentPath = Category.BLOTTER.value + "/" + category;

      // Records the id on the top Blotter folder as well as, further down, on the type folder.
      updateSidebarIdsForCategory(categoryObjectMap, Category.BLOTTER.value, name);
      if (userSettingsTypes != null && !userSettingsTypes.contains(category)) {
        // Type folders are built with the deployable-prefixed path, so their map key matches the
        // lookup in updateSidebarIdsForCategory only when the deployable name is SideBarData.
        WorkspaceObject categoryObj =
            getWorkspaceObjectForSideBar(Category.BLOTTER.value, category);
        categoryObjectMap.put(categoryObj.getPath(), categoryObj);
        viewWorkspaceObjects.add(categoryObj);
        userSettingsTypes.add(category);
      }
    } else {
      // Global save it in Global folder
      if (!userSettingsTypes.contains(Category.GLOBAL.value)) {
        WorkspaceObject globalObj = super.getFolderWorkspaceObject(Category.GLOBAL.value);
        viewWorkspaceObjects.add(globalObj);
        categoryObjectMap.put(globalObj.getPath(), globalObj);
        userSettingsTypes.add(Category.GLOBAL.value);
      }
    }

    List<Group> groups = sideBarData.getGroups();
    // A sidebar without groups is built with the superclass builder and has no children; a sidebar
    // with groups becomes a folder here.
    if (groups == null || groups.isEmpty()) {
      WorkspaceObject obj =
          super.getWorkspaceObject(parentPath, sideBarData.getName());
      obj.addAttribute("SideBarId", name);
      viewWorkspaceObjects.add(obj);
      // Adds the id to the folder registered under parentPath, if there is one.
      updateSidebarIdsForCategory(categoryObjectMap, parentPath, name);
      return;
    } else {
      WorkspaceObject obj =
          getWorkspaceObjectForSideBar(parentPath, sideBarData.getName());
      obj.addAttribute("SideBarId", name);
      viewWorkspaceObjects.add(obj);
      updateSidebarIdsForCategory(categoryObjectMap, parentPath, name);
      String path = parentPath + "/" + sideBarData.getName();
      for (Group group : groups) {
        WorkspaceObject groupObject = null;
        // Groups with no actions are built by the superclass builder; groups with actions become
        // folders holding their buttons.
        if (group.getActionsList().isEmpty()) {
          groupObject = super.getWorkspaceObject(path, group.getName());
        } else {
          groupObject = getWorkspaceObjectForSideBar(path, group.getName());
        }
        // Every node carries the sidebar id, which listFiles requires before it will expand a
        // node.
        groupObject.addAttribute("SideBarId", name);
        List<AbstractActionBean> hotButtons = group.getActionsList();
        viewWorkspaceObjects.add(groupObject);
        String localPath = path + "/" + group.getName();
        for (AbstractActionBean button : hotButtons) {
          // Null entries in a group's action list are skipped instead of producing nodes.
          if (button == null) {
            continue;
          }
          WorkspaceObject buttonObj = super.getWorkspaceObject(localPath, button.getName());
          buttonObj.addAttribute("SideBarId", name);
          // Copies appId and appName so getDependentApp can find this button's app config.
          addAppProperties(button, buttonObj);
          viewWorkspaceObjects.add(buttonObj);
        }
      }
    }
  }

  /**
   * Records the sidebar id in the list kept on the category folder object (Global, Blotter or a
   * blotter type) found under the given parent path.
   */
  private void updateSidebarIdsForCategory(Map<String, WorkspaceObject> categoryObjectMap,
      String parentPath, String id) {
    // Looks up "/SideBarData/" plus parentPath; for example, parentPath "Blotter/Equity" looks up
    // "/SideBarData/Blotter/Equity". Folders registered under any other path form get no ids.
    String key = "/SideBarData/" + parentPath;
    WorkspaceObject globalObj;
    if (categoryObjectMap != null && (globalObj = categoryObjectMap.get(key)) != null) {
      // Appends to an existing list without checking for duplicates, or starts a new list holding
      // this id.
      if (globalObj.getAttributeMap().containsKey("Global-Sidebar-Ids")) {
        ((List) globalObj.getAttribute("Global-Sidebar-Ids")).add(id);
      } else {
        List<String> ids = new LinkedList<>();
        ids.add(id);
        globalObj.addAttribute("Global-Sidebar-Ids", ids);;
      }
    }

  }

  /**
   * An action that is not a HotButtonData throws ClassCastException, which is only logged, so the
   * object gets no appId and getDependentApp returns null for it.
   */
  private void addAppProperties(AbstractActionBean button, WorkspaceObject object) {
    try {
      HotButtonData buttonData = (HotButtonData) button;
      String id = buttonData.getAppId();
      String appName = buttonData.getAppLaunchDataName();
      object.addAttribute("appId", id);
      object.addAttribute("appName", appName);
    } catch (Exception e) {
      Log.error(getClass().getName(), "addAppProperties", e.getMessage());
    }
  }

  /**
   * Builds a folder object at "/" + deployable name + "/" + type + "/" + name. Slashes in the name
   * are encoded so they do not split the path, while the NAME attribute keeps the raw name; for
   * example, type Global and name A/B gives one segment under Global.
   */
  protected WorkspaceObject getWorkspaceObjectForSideBar(String type, String name) {
    String encodedName = SpecialCharHandlerUtil.encodeSlashChars(name);
    String path = "/" + deployable.getName()
        + "/" + type + "/"
        + encodedName;
    WorkspaceObject wObject = new WorkspaceObject(path);
    wObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, true);
    wObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, name);
    addDisplayAttributes(wObject);
    return wObject;

  }

  @Override
  public InputStream getInputStream(String userID, WorkspaceObject object) throws IOException {
    // Reads the raw stored stream through the superclass, then trims it with the two-argument
    // overload.
    return getInputStream(super.getInputStream(userID, object), object);
  }

  /**
   * True only when the name type parsed from the object is "SideBarData"; an IOException from
   * parsing counts as false.
   */
  public boolean isSideBar(WorkspaceObject object) {
    try {
      ConfigDBDeployableManager.NameType nameType = getNameType(object);
      if (!nameType.type.equals("SideBarData")) {
        return false;
      }
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * Decodes one SideBarData bean, trims it for the object's path and re-encodes it into memory. A
   * null stream gives null. The input stream is closed in all cases, and decode or trim errors are
   * rethrown as IOException.
   */
  public InputStream getInputStream(InputStream stream, WorkspaceObject object) throws IOException {
    if (stream != null) {
      XMLDecoder decoder = null;
      XMLEncoder encoder = null;
      ByteArrayOutputStream baos = null;
      try {
        decoder = new XMLDecoder(IOUtils.readBeanXml(stream));
        SideBarData data = (SideBarData) decoder.readObject();
        baos = new ByteArrayOutputStream();
        // The buffered encoder output reaches baos only after the flush and close in the finally
        // block, which run before toByteArray at the return.
        encoder = new XMLEncoder(new BufferedOutputStream(baos));
        SideBarData newSideBarData = null;
        PathExtracts pathExtracts = new PathExtracts(object.getPath());
        // With no group in the path, the attributes decide the subset; with a group, the path
        // alone decides it.
        if (pathExtracts.group == null) {
          newSideBarData = getPopulatedSideBarData(object, data);
        } else {
          /**
           * If group is also present in object path, keep only that group (and the button, if
           * present) in sidebar data and return the sidebar data object
           **/
          updateSideBarData(data, pathExtracts);
          newSideBarData = data;
        }
        encoder.writeObject(newSideBarData);
      } catch (Exception e) {
        Log.error(getClass().getName(), "getInputStream", e);
        throw new IOException("Could not read sidebar " + object + " : " + e.getMessage(), e);
      } finally {
        if (decoder != null) {
          decoder.close();
        }
        if (encoder != null) {
          encoder.flush();
          encoder.close();
        }
        stream.close();
      }

      return new ByteArrayInputStream(baos.toByteArray());
    }
    return null;
  }

  /**
   * Changes data in place. An unknown group leaves an empty group list. When the path also names a
   * button, the group keeps only that button, or no actions if the button is not found.
   */
  private void updateSideBarData(SideBarData data, PathExtracts pathExtracts) throws Exception {
    List<Group> newGroup = new ArrayList<Group>();
    Group selectedGroup = data.getGroupByName(pathExtracts.group);
    if (selectedGroup == null) {
      data.setGroups(newGroup);
      return;
    }

    /** Check if The button name is also present in the object path **/
    if (pathExtracts.buttonName != null) {
      List<AbstractActionBean> newBean = new ArrayList<AbstractActionBean>();
      AbstractActionBean requiredButton =
          getButtonFromGroup(selectedGroup, pathExtracts.buttonName);
      if (requiredButton != null) {
        newBean.add(requiredButton);
      }
      selectedGroup.setActionsList(newBean);
    }

    /** Add the selected Group to the sidebar data **/
    newGroup.add(selectedGroup);
    data.setGroups(newGroup);
  }

  /**
   * Returns the button with the given name from the group, or null if there is none.
   */
  public AbstractActionBean getButtonFromGroup(Group group, String buttonName) {
    // Returns the first action whose name matches exactly (case-sensitive).
    for (AbstractActionBean requiredButton : group.getActionsList()) {
      if (requiredButton.getName().equals(buttonName)) {
        return requiredButton;
      }
    }
    return null;
  }

  /**
   * This function checks if there is a group present in the object attributes. If present It
   * returns a data which contains only the those groups from sidebardata. Else simply append the
   * sidebarData's groups to new sidebardata Object and and return it
   * 
   * @param object
   * @param sideBarData
   * @return
   * @throws Exception
   */
  private SideBarData getPopulatedSideBarData(WorkspaceObject object, SideBarData sideBarData)
      throws Exception {
    SideBarData newSideBarData = null;

    // Copies the header fields and properties into a new bean; the groups are added separately
    // below.
    newSideBarData = new SideBarData(sideBarData.getID(), sideBarData.getName(),
        sideBarData.getPtsDataType(), sideBarData.getBlotterName(), sideBarData.isBlotterType());
    newSideBarData.setDockingState(sideBarData.getDockingState());
    newSideBarData.getProperties().putAll(sideBarData.getProperties());

    // The "SideBar-Group" key marks a selection: attributes named after groups each hold a Set of
    // button names to keep.
    if (object.getAttributeMap().containsKey("SideBar-Group")) {
      for (Group group : sideBarData.getGroups()) {
        if (object.getAttributeMap().containsKey(group.getName())) {
          // The source group object itself is added, so setActionsList below also changes that
          // group inside sideBarData.
          newSideBarData.getGroups().add(group);

          Group addedGroup = null;
          if ((addedGroup = newSideBarData.getGroupByName(group.getName())) != null) {
            List<AbstractActionBean> newBean = new ArrayList<>();
            for (String button : (Set<String>) object.getAttribute(group.getName())) {
              if (group.hasHotButton(button)) {
                newBean.add(getButtonFromGroup(group, button));
              }
            }
            // An empty selection set, or one that matches no buttons, keeps all of the group's
            // buttons.
            if (!newBean.isEmpty()) {
              addedGroup.setActionsList(newBean);
            }

            // Each kept button becomes a child carrying appId and appName; getDependencies later
            // reads these children.
            if (object instanceof SideBarWO) {
              for (AbstractActionBean buttonBean : addedGroup.getActionsList()) {
                WorkspaceObject subObj = new WorkspaceObject(object.getPath());
                addAppProperties(buttonBean, subObj);
                ((SideBarWO) object).addChild(subObj);
              }
            }
          }
        }
      }
    } else {
      // With no selection, the new bean shares the source's group list.
      newSideBarData.setGroups(sideBarData.getGroups());

      if (object instanceof SideBarWO) {
        for (Group addedGroup : newSideBarData.getGroups()) {
          for (AbstractActionBean buttonBean : addedGroup.getActionsList()) {
            WorkspaceObject subObj = new WorkspaceObject(object.getPath());
            addAppProperties(buttonBean, subObj);
            ((SideBarWO) object).addChild(subObj);
          }
        }
      }
    }
    return newSideBarData;
  }

  /**
   * Builds the full tree for the user, in the key order of the loaded map.
   */
  @Override
  public WorkspaceObject[] getWorkspaceObjects(String userID, boolean returnFolders)
      throws IOException {

    List<WorkspaceObject> sideBarObjs = new ArrayList<>();
    Set<String> userSettingsTypes = new HashSet<>();
    Map<String, WorkspaceObject> categoryObjectMap = new HashMap<>();
    try {
      sideBarDataMap = loadSidebarsForUsers(userID);
      if (sideBarDataMap != null && !sideBarDataMap.isEmpty()) {
        for (String name : sideBarDataMap.keySet()) {
          buildWorkspaceObjects(sideBarObjs, name, userSettingsTypes, categoryObjectMap);
        }
      }
    } finally {
      if (sideBarDataMap != null) {
        sideBarDataMap = null;
      }
    }
    return sideBarObjs.toArray(new WorkspaceObject[0]);

  }

  /**
   * Dispatches on the number of path segments: 2 means the deployable root and gives the whole
   * tree, 3 means a category, 4 with a blotter means one blotter type, and anything else is
   * expanded by listFiles. A SideBarWO gives null.
   */
  @Override
  public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject object,
      FilenameFilter filter) throws IOException {
    if (object instanceof SideBarWO) {
      return null;
    }
    String filePath = object.getPath();
    PathExtracts pathExtracts = new PathExtracts(filePath);

    if (pathExtracts.length == 2) {
      // Fetch all the objects
      try {
        return getWorkspaceObjects(userID, true);
      } catch (IOException ex) {
        Log.error(getClass().getName(), "listFilesRecursively",
            "Could not get the available WorkspaceObjects for user " + ex.getMessage(), ex);
        throw ex;
      }
    } else if (pathExtracts.length == 3) {
      try {
        // Any category other than Global is treated as Blotter.
        if (pathExtracts.category.equals(Category.GLOBAL.value)) {
          return getAllGlobalSidebars(userID, object);
        } else {
          return getAllBlotterSidebars(userID, object);
        }
      } catch (Exception e) {
        // Category failures are logged and give null, unlike the whole-tree case, which rethrows.
        Log.error(getClass().getName(), "listFilesRecursively", e.getMessage(), e);
        return null;
      }
    } else if (pathExtracts.length == 4 && pathExtracts.blotter != null) {
      return getSpecificBlotterSidebars(userID, object, pathExtracts.blotter);
    }
    return listFiles(userID, object, filter);
  }

  /**
   * Seeding Global in userSettingsTypes stops buildWorkspaceObjects from emitting the Global
   * folder; the folder is put in the map only so it collects sidebar ids. The result holds
   * sidebars and their descendants. sideBarDataMap is not reset here.
   */
  private WorkspaceObject[] getAllGlobalSidebars(String userID, WorkspaceObject object)
      throws IOException {
    List<WorkspaceObject> sideBarObjs = new ArrayList<>();
    Set<String> userSettingsTypes = new HashSet<>();
    userSettingsTypes.add(Category.GLOBAL.value);
    Map<String, WorkspaceObject> categoryObjectMap = new HashMap<>();
    sideBarDataMap = loadSidebarsForUsers(userID);
    WorkspaceObject globalObj = super.getFolderWorkspaceObject(Category.GLOBAL.value);
    categoryObjectMap.put(globalObj.getPath(), globalObj);
    if (sideBarDataMap != null && !sideBarDataMap.isEmpty()) {
      for (Map.Entry<String, SideBarData> entry : sideBarDataMap.entrySet()) {
        if (entry.getValue() != null && !entry.getValue().isBlotterType()) {
          buildWorkspaceObjects(sideBarObjs, entry.getKey(), userSettingsTypes, categoryObjectMap);
        }
      }
    }

    return sideBarObjs.toArray(new WorkspaceObject[0]);
  }

  /**
   * Only the Blotter folder is seeded, so the per-type folders are still emitted into the result.
   */
  private WorkspaceObject[] getAllBlotterSidebars(String userID, WorkspaceObject object)
      throws IOException {
    List<WorkspaceObject> sideBarObjs = new ArrayList<>();
    Set<String> userSettingsTypes = new HashSet<>();
    userSettingsTypes.add(Category.BLOTTER.value);
    Map<String, WorkspaceObject> categoryObjectMap = new HashMap<>();
    sideBarDataMap = loadSidebarsForUsers(userID);
    WorkspaceObject globalObj = super.getFolderWorkspaceObject(Category.BLOTTER.value);
    categoryObjectMap.put(globalObj.getPath(), globalObj);
    if (sideBarDataMap != null && !sideBarDataMap.isEmpty()) {
      for (Map.Entry<String, SideBarData> entry : sideBarDataMap.entrySet()) {
        if (entry.getValue() != null && entry.getValue().isBlotterType()) {
          buildWorkspaceObjects(sideBarObjs, entry.getKey(), userSettingsTypes, categoryObjectMap);
        }
      }
    }

    return sideBarObjs.toArray(new WorkspaceObject[0]);

  }

  /**
   * Seeds both Blotter and the given type, so neither folder is emitted. Sidebars are kept only
   * when their type's display name equals blotterType exactly.
   */
  private WorkspaceObject[] getSpecificBlotterSidebars(String userID, WorkspaceObject object,
      String blotterType) throws IOException {
    List<WorkspaceObject> sideBarObjs = new ArrayList<>();
    Set<String> userSettingsTypes = new HashSet<>();
    userSettingsTypes.add(Category.BLOTTER.value);
    userSettingsTypes.add(blotterType);
    Map<String, WorkspaceObject> categoryObjectMap = new HashMap<>();
    sideBarDataMap = loadSidebarsForUsers(userID);
    WorkspaceObject globalObj =
        super.getFolderWorkspaceObject(Category.BLOTTER.value + "/" + blotterType);
    categoryObjectMap.put(globalObj.getPath(), globalObj);
    if (sideBarDataMap != null && !sideBarDataMap.isEmpty()) {
      for (Map.Entry<String, SideBarData> entry : sideBarDataMap.entrySet()) {
        if (entry.getValue() != null && entry.getValue().isBlotterType()
            && entry.getValue().getBlotterType().getDisplayName().equals(blotterType)) {
          buildWorkspaceObjects(sideBarObjs, entry.getKey(), userSettingsTypes, categoryObjectMap);
        }
      }
    }

    return sideBarObjs.toArray(new WorkspaceObject[0]);
  }

  /**
   * Returns an empty array for nodes without a SideBarId. Otherwise it rebuilds the tree of the
   * one sidebar decoded from the object, then filters it down to the nodes below the object.
   */
  @Override
  public WorkspaceObject[] listFiles(String userID, WorkspaceObject object, FilenameFilter filter)
      throws IOException {
    List<WorkspaceObject> sideBarObjs = new ArrayList<>();
    if (object.getAttribute("SideBarId") == null) {
      return sideBarObjs.toArray(new WorkspaceObject[0]);
    }

    Set<String> userSettingsTypes = new HashSet<>();
    Map<String, WorkspaceObject> categoryObjectMap = new HashMap<>();
    SideBarData sidebarData = getDatafromObject(userID, object);
    try {
      // Replaces the field with a one-entry map keyed by the sidebar's own id, the name that
      // buildWorkspaceObjects looks up. The field keeps this map after the method returns.
      sideBarDataMap = new HashMap<String, SideBarData>();
      sideBarDataMap.put(sidebarData.getID(), sidebarData);
      buildWorkspaceObjects(sideBarObjs, sidebarData.getID(), userSettingsTypes,
          categoryObjectMap);
    } finally {
      if (sideBarDataMap != null) {
        sidebarData = null;
      }
    }


    // keep only objects below the given object's path
    PathExtracts parent = new PathExtracts(object.toString());
    // A node is kept only when it has more segments than the given object and shares its segment
    // at the object's last index. For a group object, this keeps its buttons and drops the
    // category, sidebar and group nodes themselves.
    Iterator<WorkspaceObject> iterator = sideBarObjs.iterator();
    while (iterator.hasNext()) {
      WorkspaceObject obj = (WorkspaceObject) iterator.next();
      PathExtracts child = new PathExtracts(obj.toString());
      if (child.length <= parent.length
          || !parent.getValAtIndex(parent.length - 1)
              .equals(child.getValAtIndex(parent.length - 1)))
        iterator.remove();
    }
    return sideBarObjs.toArray(new WorkspaceObject[0]);
  }

  /**
   * Any failure to obtain the service becomes an IOException carrying only the message.
   */
  private ServerSideDeploymentManagementService getManagementService() throws IOException {
    if (service == null) {
      try {
        service = (ServerSideDeploymentManagementService) DeploymentManagmentServiceProxy
            .getManagmentService();
      } catch (Exception ex) {
        Log.error(getClass().getName(), "getManagementService", "Cannot get Management Service ",
            new Object[] {ex.getMessage()});
        throw new IOException(ex.getMessage());
      }
    }
    return service;
  }


  /**
   * Looks up an AldavioApp config by exact name through the ConfigTableManager form; any
   * exception, including a failed cast, gives null.
   */
  private WorkspaceObject getDependentApp(String userID, String dependentConfig)
      throws IOException {
    try {
      WorkspaceObject obj = ((ConfigTableManager) getConfigManager()).getWorkspaceObject(
          "AldavioApp", dependentConfig);
      return obj;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The first call can throw IOException from getManagementService; later calls return the cached
   * manager.
   */
  public IDeployableManager getConfigManager() throws IOException {
    if (configManager == null) {
      configManager = getManagementService()
          .getManagerFromPath("/data/workspace/configs");
    }
    return configManager;
  }

  /**
   * Uses the same path scheme as getWorkspaceObjectForSideBar but returns a non-folder SideBarWO,
   * whose second constructor argument is the raw name.
   */
  @Override
  public WorkspaceObject getWorkspaceObject(String type, String name) {
    String encodedName = SpecialCharHandlerUtil.encodeSlashChars(name);

    String path = "/" + deployable.getName()
        + "/" + type + "/"
        + encodedName;

    SideBarWO wObject = new SideBarWO(path, name);
    wObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, false);
    wObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, name);
    addDisplayAttributes(wObject);
    return wObject;
  }

  @Override
  public ResultObject exists(String sourceUser, String destUser, WorkspaceObject wsObject)
      throws IOException {
    // A null object gives the result false; a null strategy result gives a ResultObject with no
    // result set.
    ResultObject resultObject = new ResultObject();

    if (wsObject == null) {
      resultObject.setResult(false);
      return resultObject;
    }
    SideBarCITargetSelectionStrategy strategy =
        TargetSelectionStrategyFactory.getInstance()
            .getStrategy(deployable.getStrategyConfigMap(), this);

    try {
      // Checks only the single destination user, then flattens the strategy's per-key lists into
      // one list.
      ResultObject strategyResult = strategy.exists(wsObject, sourceUser,
          Arrays.asList(new String[] {destUser}), null);
      if (strategyResult.getResult() == null) {
        return resultObject;
      }
      Map<String, List<WorkspaceObject>> resultMap =
          (Map<String, List<WorkspaceObject>>) strategyResult.getResult();
      List<WorkspaceObject> result = new ArrayList<WorkspaceObject>();
      for (List<WorkspaceObject> list : resultMap.values()) {
        result.addAll(list);
      }
      resultObject.setResult(result);
    } catch (Exception ex) {
      // Strategy errors are only logged, and the result is returned with whatever was set before
      // the error.
      Log.error(getClass().getName(), "exists", "Error while copying " + wsObject, ex);
    }

    return resultObject;
  }


  /**
   * Decodes the whole stored bean without trimming. Returns null when the object is not a sidebar
   * or no stream exists.
   */
  public SideBarData getDatafromObject(String userID, WorkspaceObject object) throws IOException {
    SideBarData data = null;
    if (isSideBar(object)) {
      InputStream stream = super.getInputStream(userID, object);
      if (stream == null) {
        return null;
      }
      stream = IOUtils.readBeanXml(stream);
      XMLDecoder decoder = null;
      try {
        decoder = new XMLDecoder(stream);
        data = (SideBarData) decoder.readObject();
      } finally {
        decoder.close();
        stream.close();
      }
    }
    return data;
  }

  @Override
  public ResultObject copy(String srcUser, List<String> destUsers, WorkspaceObject object,
      boolean copyDependencies) throws IOException {
    // the service copies a whole deployable through this form, with the deployable's root object
    WorkspaceObject[] objects = listFilesRecursively(srcUser, object, null);
    // listFilesRecursively gives null for a SideBarWO or a failed category listing; this becomes
    // an empty list, so copy returns an empty result.
    return copy(srcUser, destUsers, objects == null ? new ArrayList<WorkspaceObject>() : Arrays.asList(objects),
        copyDependencies);
  }


  @Override
  public ResultObject bulkCopyOfWorkspaceObjects(String srcUser, List<String> destUsers,
      boolean copyDependecies) throws IOException {
    return null;
  }

  /**
   * Regroups the objects through SideBarUtil, copies each through the strategy, and merges the
   * destination paths per user. A failure on one object is recorded against it and the loop
   * continues. App dependencies are gathered into a set and copied once at the end. Errors outside
   * the loop are recorded against srcUser.
   */
  @Override
  public ResultObject copy(String srcUser, List<String> destUsers, List<WorkspaceObject> objects,
      boolean copyDependencies) throws IOException {

    ResultObject resultObject = new ResultObject();
    if (objects == null || objects.isEmpty()) {
      return resultObject;
    }
    SideBarUtil sideBarUtil = new SideBarUtil();
    sideBarUtil.convertToSidebarObjects(objects, true);
    Map<String, List<String>> destPathsForUsers = new HashMap<String, List<String>>();
    try {
      SideBarCITargetSelectionStrategy strategy = TargetSelectionStrategyFactory.getInstance().getStrategy(deployable.getStrategyConfigMap(), this);
      Set<WorkspaceObject> dependencies = new HashSet<>();

      for (WorkspaceObject object : sideBarUtil.getSideBarObjects()) {
        Log.info(getClass().getName(), "copy", "Copying " + object + " from " + srcUser + " to " + destUsers);
        try {
          ResultObject strategyRObj = strategy.performOpertaion(object, srcUser, destUsers, null);
          resultObject.appendExceptionMap(strategyRObj.getExceptionMap());
          if (strategyRObj.getResult() != null) {
            Map<String, List<String>> resultMap = (Map<String, List<String>>) strategyRObj.getResult();
            for (Map.Entry<String, List<String>> entry : resultMap.entrySet()) {
              // The first list seen for a user is stored as the strategy returned it; later lists
              // for that user are appended to it.
              if (destPathsForUsers.get(entry.getKey()) != null) {
                destPathsForUsers.get(entry.getKey()).addAll(entry.getValue());
              } else {
                destPathsForUsers.put(entry.getKey(), entry.getValue());
              }
            }
          }
          // Dependencies are resolved even when copyDependencies is false, so their exception maps
          // are still merged.
          ResultObject dependencyRObj = getDependencies(srcUser, object, false);
          if (dependencyRObj != null) {
            Map<String, WorkspaceObject[]> dependencyMap = (Map<String, WorkspaceObject[]>) dependencyRObj.getResult();
            if (copyDependencies) {
              if (dependencyMap != null) {
                dependencies.addAll(Arrays.asList(dependencyMap.get("/data/workspace/configs")));
              }
            }
            resultObject.appendExceptionMap(dependencyRObj.getExceptionMap());
          }
        } catch (Exception ex) {
          Log.error(getClass().getName(), "bulkCopyOfWorkspaceObjects", "Error while copying " + object, ex);
          resultObject.addException(object, ex);
        }
      }
      if (dependencies != null && !dependencies.isEmpty()) {
        // Passes false so the copied app configs do not copy dependencies of their own.
        resultObject.appendExceptionMap(getConfigManager().copy(srcUser, destUsers,
            Arrays.asList(dependencies.toArray(new WorkspaceObject[0])), false).getExceptionMap());
      }
    } catch (Exception e) {
      resultObject.addException(srcUser, e);

    }
    // The result is set only when the strategy returned destination paths for at least one user.
    if (!destPathsForUsers.isEmpty() && !destPathsForUsers.values().isEmpty()) {
      resultObject.setResult(destPathsForUsers);
    }
    return resultObject;
  }

  @Override
  public ResultObject delete(String userID, WorkspaceObject object, boolean deleteDependencies)
      throws IOException {
    // Single-object delete gives null; deletion goes through the list form.
    return null;
  }

  @Override
  public ResultObject bulkDeleteOfWorkspaceObjects(String targetUser, boolean deleteDependencies)
      throws IOException {
    return null;
  }

  /**
   * Handles only SideBarWO objects. completeDel removes the whole stored config by id. With a
   * "SideBar-Group" selection, it removes the chosen buttons or whole groups and saves the rest.
   * Without one, it removes the whole sidebar. In both of these cases it can also delete the
   * dependent app configs.
   */
  private ResultObject delete(String targetUser, WorkspaceObject object, boolean completeDel,
      boolean deleteDependencies) throws Exception {

    ResultObject resultObject = new ResultObject();
    if (!(object instanceof SideBarWO)) {
      return resultObject;
    }

    if (completeDel) {
      deleteConfig(targetUser, "SideBarData", ((SideBarWO) object).getId());
      return resultObject;
    }
    SideBarWO sideBarObj = (SideBarWO) object;
    if (sideBarObj.getAttribute("SideBar-Group") != null) {
      SideBarData sideBarData = getDatafromObject(targetUser, object);
      if (sideBarData == null) {
        return resultObject;
      }

      // Does nothing unless the stored sidebar's id matches the object's id.
      if (!sideBarData.getID().equals(sideBarObj.getId())) {
        return resultObject;
      }

      Iterator<Group> groupIterator = sideBarData.getGroups().iterator();
      while (groupIterator.hasNext()) {
        Group group = groupIterator.next();
        if (object.getAttribute(group.getName()) != null) {
          Set<String> buttons = (Set<String>) object.getAttribute(group.getName());
          // An empty button set means the whole group goes. Its buttons are first added as
          // children so getDependencies can still find their apps after removal.
          if (buttons.isEmpty()) {
            for (AbstractActionBean bean : group.getActionsList()) {
              WorkspaceObject workspaceObject = new WorkspaceObject(bean.getName());
              addAppProperties(bean, workspaceObject);
              sideBarObj.addChild(workspaceObject);
            }
            groupIterator.remove();
            continue;
          }
          for (String button : buttons) {
            // A name that is not found gives remove(null), which leaves the list unchanged unless
            // it holds a null entry.
            group.getActionsList().remove(getButtonFromGroup(group, button));
          }
        }
      }
      // Saved before dependencies are resolved; those come from the object's children, not from
      // the saved data.
      save(targetUser, object, sideBarData);
      if (deleteDependencies) {
        ResultObject dependenciesObj = this.getDependencies(targetUser, object, false);
        WorkspaceObject[] dependencies = null;
        try {
          if (dependenciesObj != null) {
            Map<String, WorkspaceObject[]> depndencyMap =
                (Map<String, WorkspaceObject[]>) dependenciesObj.getResult();
            dependencies = depndencyMap.get("/data/workspace/configs");
            getConfigManager().delete(targetUser, Arrays.asList(dependencies), deleteDependencies);
          }
        } catch (Exception e) {
          Log.error(getClass().getName(), "delete",
              "Exception while deleting dependeny of: " + object, e);
        }
      }
    } else {
      if (deleteDependencies) {
        // The stream is discarded. The call is made because, with no group selection,
        // getPopulatedSideBarData adds a child for every button, which getDependencies then
        // resolves.
        getInputStream(targetUser, object);
        ResultObject dependenciesObj = this.getDependencies(targetUser, object, false);
        WorkspaceObject[] dependencies = null;
        try {
          if (dependenciesObj != null) {
            Map<String, WorkspaceObject[]> depndencyMap =
                (Map<String, WorkspaceObject[]>) dependenciesObj.getResult();
            dependencies = depndencyMap.get("/data/workspace/configs");
            getConfigManager().delete(targetUser, Arrays.asList(dependencies), deleteDependencies);
          }
        } catch (Exception e) {
          Log.error(getClass().getName(), "delete",
              "Exception while deleting dependeny of: " + object, e);
        }

      }

      // The config is deleted after its dependencies, so the read above can still find it.
      super.deleteConfig(targetUser, "SideBarData", sideBarObj.getId());
    }
    return resultObject;
  }

  @Override
  public WorkspaceObject[] format(List<WorkspaceObject> workspaceObjects) {
    // Regroups the objects with SideBarUtil, passing true, and returns the resulting sidebar
    // objects.
    SideBarUtil sideBarUtil = new SideBarUtil();
    sideBarUtil.convertToSidebarObjects(workspaceObjects, true);
    return sideBarUtil.getSideBarObjects().toArray(new WorkspaceObject[0]);
  }


  @Override
  public boolean supportSingleObjectOperation() {
    // Reports false; single-object delete and bulk operations here return null.
    return false;
  }

  /**
   * Regroups the objects and deletes each one partially. When that fails for an object whose path
   * names a whole sidebar without a group, it retries a complete delete of the config with that
   * object's id. The retry is made once a loaded sidebar of the user has the same name, and stops
   * after the first success.
   */
  @Override
  public ResultObject delete(String targetUser, List<WorkspaceObject> objects,
      boolean deleteDependencies) throws IOException {
    ResultObject resultObject = new ResultObject();
    if (objects == null || objects.isEmpty()) {
      return resultObject;
    }
    try {
      SideBarUtil sideBarUtil = new SideBarUtil();
      sideBarUtil.convertToSidebarObjects(objects, deleteDependencies);
      // delete children and use main object id to delete parent
      for (WorkspaceObject object : sideBarUtil.getSideBarObjects()) {
        Log.info(getClass().getName(), "bulkDeleteOfWorkspaceObjects", "Deleting " + object);
        try {
          ResultObject childRObj = delete(targetUser, object, false, deleteDependencies);
          resultObject.appendExceptionMap(childRObj.getExceptionMap());
        } catch (Exception ex) {
          resultObject.addException(object, ex);
          PathExtracts pathExtracts = new PathExtracts(object.toString());
          // Failures on group-level or unnamed paths are recorded but not retried.
          if (pathExtracts.sidebarName == null || pathExtracts.group != null) {
            continue;
          }
          Map<String, SideBarData> all = loadSidebarsForUsers(targetUser);
          for (SideBarData data : all.values()) {
            // Matches by the sidebar name in the path; the retry still uses the failing object's
            // id, not the matched data's id.
            if (data == null || !data.getName().equals(pathExtracts.sidebarName)) {
              continue;
            }
            ResultObject childRObj = null;
            try {
              SideBarWO tmpObj = new SideBarWO(object.toString(), ((SideBarWO) object).getId());
              childRObj = delete(targetUser, tmpObj, true, deleteDependencies);
              break;
            } catch (Exception e) {
              e.printStackTrace();
              if (childRObj != null) {
                resultObject.appendExceptionMap(childRObj.getExceptionMap());
              }
            }
          }
        }
      }
    } catch (Exception e) {
      resultObject.addException(targetUser, e);
    }
    return resultObject;
  }
}
