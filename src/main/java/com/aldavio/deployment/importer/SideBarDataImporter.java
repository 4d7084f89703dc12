/*
 * Builds workspace object trees from sidebar bean XML files and imports, zips and resolves
 * dependencies for them. getWorkspaceObject decodes each sidebar file into one SideBarWO whose
 * flat child list holds category, blotter-type, sidebar, group and hot-button nodes, each tagged
 * with the sidebar's ID. importDump walks the leaf objects of a user's dump, decodes each content
 * file through the SideBarManager and passes it to one target selection strategy, merging the
 * per-user paths it reports. Hot-button nodes carry appId and appName, which getDependencies and
 * getDependentFiles turn into app file names under the configs deployable, trying three delimiters
 * in turn. addFilesToBeZipped calls createTmpFile before asking for dependent files, because
 * getPopulatedSideBarData is where the app child nodes get added to the SideBarWO.
 */
package com.aldavio.deployment.importer;

import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.SideBarDataDecorator;
import com.aldavio.deployment.data.SideBarWO;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject.DefaultAttributes;
import com.aldavio.deployment.manager.IDeployableManager;
import com.aldavio.deployment.manager.SideBarManager;
import com.aldavio.deployment.manager.SideBarManager.Category;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.service.SideBarUtil;
import com.aldavio.deployment.strategies.sidebar.SideBarCITargetSelectionStrategy;
import com.aldavio.deployment.strategies.sidebar.TargetSelectionStrategyFactory;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.PathExtracts;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;
import com.aldavio.generic.blotter.gui.configuration.bean.AbstractActionBean;
import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.aldavio.generic.blotter.gui.configuration.bean.HotButtonData;
import com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sidebar importer whose tree paths use the deployable name plus the fixed folder name
 * SideBarData, and whose app lookups always use the /data/workspace/configs deployable.
 */
public class SideBarDataImporter
        extends DefaultDeployableImporter {

    public SideBarDataImporter(String rootFolderPath, Deployable deployable, ExportImportUtil eiUtil) {
        super(rootFolderPath, deployable, eiUtil);
    }

    @Override
    public WorkspaceObject getWorkspaceObject(File file, Deployable deployable) throws IOException {
        // The root path is "/" + deployable name + "/SideBarData", e.g. "/Sidebars/SideBarData"
        // for a deployable named Sidebars; every node found is added as a child of this one
        // object.
        SideBarWO object = new SideBarWO(
                new StringBuilder("/").append(deployable.getName()).append("/").append("SideBarData").toString(), null);
        try {
            // use the deployable's subfolder if present
            File[] children = file.listFiles();
            for (File child : children) {
                // Only the first subfolder named after the deployable is used; its files replace
                // the top-level list, so files beside that subfolder are not read.
                if (child.isDirectory() && child.getName().equals(deployable.getName())) {
                    children = child.listFiles();
                    break;
                }
            }
            // A missing or empty folder yields the bare root with no children.
            if (children == null || children.length == 0) {
                return object;
            }
            // Shared by all files in the folder, so folder nodes such as Global or a blotter type
            // are added once even when several sidebars sit under them, and a sidebar path
            // repeated in a later file is dropped.
            Set<String> addedSet = new HashSet<String>();
            for (File child : children) {
                if (child.isDirectory()) {
                    continue;
                }
                // An unreadable file is skipped, so the remaining files are still read.
                try {
                    getWorkspaceObject(object, addedSet, child);
                } catch (IOException e) {
                    // I/O failures still abort the whole scan; other exceptions, such as malformed
                    // XML or a decoded object that is not SideBarData, only skip that one file.
                    throw e;
                } catch (Exception e) {
                    Log.error(this.getClass().getName(), "getWorkspaceObject", "Skipping unreadable sidebar file " + child, e);
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            Log.error(this.getClass().getName(), "getWorkspaceObject", "Error while getting workspace object", e);
        }
        return object;
    }

    /**
     * Decodes one sidebar file and appends its nodes to object's flat child list. E.g. a blotter
     * sidebar Trades of type Equity with group G holding button B adds .../Blotter,
     * .../Blotter/Equity, .../Blotter/Equity/Trades, .../Trades/G and .../Trades/G/B, each skipped
     * if its path is already in addedSet except the group and button nodes.
     */
    private void getWorkspaceObject(SideBarWO object, Set<String> addedSet, File child) throws IOException {
        XMLDecoder decoder = null;
        try {
            InputStream stream = new FileInputStream(child);
            decoder = new XMLDecoder(IOUtils.readBeanXml(stream));
            SideBarData data = (SideBarData) decoder.readObject();
            String category = "Global";
            // isBlotterType alone picks the category: Blotter when true, Global otherwise.
            if (data.isBlotterType()) {
                category = "Blotter";
            }
            String sideBarPath = object.getParentPath() + "/" + category;
            if (!addedSet.contains(sideBarPath)) {
                WorkspaceObject categoryObj = new WorkspaceObject(sideBarPath);
                categoryObj.addAttribute(DefaultAttributes.IS_FOLDER, true);
                categoryObj.addAttribute(DefaultAttributes.NAME, category);
                categoryObj.addAttribute("SideBarId", data.getID());
                object.addChild(categoryObj);
                addedSet.add(sideBarPath);
            }
            // Adds a blotter-type level between category and sidebar name only when the chosen
            // category equals Category.BLOTTER's value, so Global sidebars sit directly under
            // their category.
            if (category.equals(Category.BLOTTER.getValue())) {
                sideBarPath = sideBarPath + "/" + data.getBlotterType().getDisplayName();
                if (!addedSet.contains(sideBarPath)) {
                    WorkspaceObject categoryObj = new WorkspaceObject(sideBarPath);
                    categoryObj.addAttribute(DefaultAttributes.IS_FOLDER, true);
                    categoryObj.addAttribute(DefaultAttributes.NAME, data.getBlotterType().getDisplayName());
                    categoryObj.addAttribute("SideBarId", data.getID());
                    object.addChild(categoryObj);
                    addedSet.add(sideBarPath);
                }
            }
            sideBarPath = sideBarPath + "/" + data.getName();
            // A sidebar whose full path was already added, i.e. same name under the same category
            // and type, is skipped whole, including its groups and buttons.
            if (addedSet.contains(sideBarPath)) {
                return;
            }
            addedSet.add(sideBarPath);
            WorkspaceObject sideBarObject = new WorkspaceObject(sideBarPath);
            // A sidebar with no groups is a leaf; with groups it becomes a folder so the group
            // nodes below can hang under it.
            if (data.getGroups().isEmpty()) {
                sideBarObject.addAttribute(DefaultAttributes.IS_FOLDER, false);
            } else {
                sideBarObject.addAttribute(DefaultAttributes.IS_FOLDER, true);
            }
            sideBarObject.addAttribute(DefaultAttributes.NAME, data.getName());
            sideBarObject.addAttribute("SideBarId", data.getID());
            object.addChild(sideBarObject);
            // Group and button nodes are not checked against addedSet; they are only reached for a
            // sidebar path seen for the first time.
            for (Group group : data.getGroups()) {
                String path = sideBarPath + "/" + group.getName();
                WorkspaceObject groupObj = new WorkspaceObject(path);
                // Same leaf-or-folder rule one level down: a group is a folder only when it holds
                // actions.
                if (group.getActionsList().isEmpty()) {
                    groupObj.addAttribute(DefaultAttributes.IS_FOLDER, false);
                } else {
                    groupObj.addAttribute(DefaultAttributes.IS_FOLDER, true);
                }
                groupObj.addAttribute(DefaultAttributes.NAME, group.getName());
                groupObj.addAttribute("SideBarId", data.getID());
                object.addChild(groupObj);
                for (AbstractActionBean bean : group.getActionsList()) {
                    WorkspaceObject beanObj = new WorkspaceObject(path + "/" + bean.getName());
                    beanObj.addAttribute(DefaultAttributes.IS_FOLDER, false);
                    beanObj.addAttribute(DefaultAttributes.NAME, bean.getName());
                    beanObj.addAttribute("SideBarId", data.getID());
                    // Every action is cast to HotButtonData; a different action type throws here,
                    // the caller skips the file, and nodes already added for it stay in object.
                    HotButtonData buttonData = ((HotButtonData) bean);
                    // appId and the app launch data name are what getDependentWO and
                    // getDependentFile later join into an app file name.
                    beanObj.addAttribute("appId", buttonData.getAppId());
                    beanObj.addAttribute("appName", buttonData.getAppLaunchDataName());
                    object.addChild(beanObj);
                }
            }
        } finally {
            // Runs on every exit, including the early return for a duplicate sidebar and a failed
            // cast.
            if (decoder != null) {
                decoder.close();
            }
        }
    }

    /**
     * Returns a ResultObject whose exception map gathers per-object failures from this loop and
     * from the strategy, and whose result, when any were reported, maps user keys to the merged
     * path lists the strategy returned.
     */
    @Override
    public ResultObject importDump(String fromUserInZip, String[] toUsers, IDeployableManager manager)
            throws IOException {
        ResultObject resultObject = new ResultObject();
        // Called outside the try, so an IOException from the folder scan reaches the caller; a
        // missing deployable folder gives null and an empty result.
        WorkspaceObject[] userWorkspaceObjects = getWorkspaceObjects(fromUserInZip, deployable);
        try {
            if ((userWorkspaceObjects == null) || (userWorkspaceObjects.length == 0)) {
                return resultObject;
            }
            List<WorkspaceObject> objs = new ArrayList<WorkspaceObject>();
            objs.addAll(Arrays.asList(userWorkspaceObjects));
            if (objs != null)
                userWorkspaceObjects = objs.toArray(new WorkspaceObject[objs.size()]);
            // One strategy, chosen from the deployable's strategy config map, serves every object;
            // manager must be a SideBarManager, otherwise the cast fails and the outer catch only
            // logs it, returning an empty result.
            SideBarCITargetSelectionStrategy strategy = TargetSelectionStrategyFactory.getInstance().getStrategy(
                    deployable.getStrategyConfigMap(), (SideBarManager) manager);
            // collects the destination paths per user
            Map<String, List<String>> destPathsForUsers = new HashMap<String, List<String>>();

            for (WorkspaceObject wkspcObject : userWorkspaceObjects) {
                Log.debug(this.getClass().getName(), "importDump", "Importing " + wkspcObject);
                // skip the folders of the WorkspaceObject. Process only the leaf WorkspaceObject
                if (!wkspcObject.isFolder()) {
                    if (!isValidImportObject(wkspcObject)) {
                        Log.info(this.getClass().getName(), "importDump", "skipping import of " + wkspcObject
                                + " . Invalid object.");
                        continue;
                    }
                    try {
                        String wkspcObjectPath = wkspcObject.getPath();
                        // The content dump folder uses the encoded path as file path.
                        WorkspaceObject wkspcObjectTmp = WorkspaceObjectUtil.translateSpecialCharPath(wkspcObject);
                        // The zip-relative path is computed from the encoded copy, while
                        // wkspcObject itself, with its unencoded path, is what the strategy
                        // receives.
                        wkspcObjectPath = eiUtil.getZipPathFromWorkspaceObjectPath(wkspcObjectTmp, deployable);
                        // Joins root folder, separator and user, then appends the zip path
                        // directly with no separator in between.
                        String contentFilePath = rootFolderPath + File.separator + fromUserInZip + wkspcObjectPath;
                        ResultObject strategyResult = null;
                        // With no target users nothing is decoded or handed to the strategy; the
                        // object is only logged and the loop moves on.
                        if (toUsers == null || toUsers.length == 0) {
                            Log.debug(this.getClass().getName(), "importDump", "Importing dump of " + wkspcObject
                                    + " to userInZip " + fromUserInZip);
                            continue;
                        }
                        Log.debug(this.getClass().getName(), "importDump", "Importing dump of " + wkspcObject);
                        // Decoding happens inside this try, so a malformed content file is logged
                        // and recorded against this object without stopping the others.
                        SideBarData data = getDataFromFile(contentFilePath, manager);

                        strategyResult = strategy.performOpertaion(wkspcObject, fromUserInZip, Arrays.asList(toUsers),
                                data);
                        // Strategy exceptions are merged into the overall result even when the
                        // strategy also returned paths.
                        resultObject.appendExceptionMap(strategyResult.getExceptionMap());
                        if (strategyResult.getResult() != null) {
                            // The strategy result is cast unchecked to a map of user key to path
                            // list.
                            Map<String, List<String>> resultMap = (Map<String, List<String>>) strategyResult.getResult();
                            for (Map.Entry<String, List<String>> entry : resultMap.entrySet()) {
                                // The first list seen for a user is stored as given and later
                                // lists for that user are appended to it, e.g. {u1:[a]} then
                                // {u1:[b]} gives u1:[a, b].
                                if (destPathsForUsers.get(entry.getKey()) != null) {
                                    destPathsForUsers.get(entry.getKey()).addAll(entry.getValue());
                                } else {
                                    destPathsForUsers.put(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.error(this.getClass().getName(), "importDump", "Error in importing " + wkspcObject
                                + " for user " + fromUserInZip, ex);
                        resultObject.addException(wkspcObject, ex);
                    }
                } // end if !wkspcObject.isFolder()
            } // end for

            // The result stays unset when no strategy reported any path.
            if (!destPathsForUsers.isEmpty()) {
                resultObject.setResult(destPathsForUsers);
            }

        } catch (Exception e) {
            // Only the message is logged; exceptions already recorded in resultObject are still
            // returned.
            Log.error(this.getClass().getName(), "importDump", e.getMessage());

        }
        return resultObject;
    }

    /**
     * Normalises the deployable path to forward slashes with a leading and trailing slash, e.g.
     * data\sidebar becomes /data/sidebar/, resolves it under rootFolderPath/userID and collects
     * objects from the whole subtree; returns null when that folder doesn't exist.
     */
    public WorkspaceObject[] getWorkspaceObjects(String userID, Deployable deployable) throws IOException {
        Log.info(this.getClass().getName(), "getWorkspaceObjects", "Getting workspace objects for rootFolder "
                + rootFolderPath + " userID " + userID + " deployable " + deployable);
        if (userID == null || deployable == null) {
            Log.error(this.getClass().getName(), "getWorkspaceObjects", "Invalid arguments. Cannot be null ");
        }
        String deployablePath = deployable.getPath();
        deployablePath = deployablePath.replace("/", "/");
        deployablePath = deployablePath.replace("\\", "/");
        if (!deployablePath.startsWith("/")) {
            deployablePath = "/" + deployablePath;
        }
        if (!deployablePath.endsWith("/")) {
            deployablePath = deployablePath + "/";
        }

        File userFolder = new File(rootFolderPath, userID);
        // The leading slash does not make the path absolute here: File(parent, child) resolves the
        // child under the user folder.
        File deployableFolder = new File(userFolder, deployablePath);
        if (!deployableFolder.exists()) {
            Log.info(this.getClass().getName(), "getWorkspaceObjects", "Deployable folder " + deployableFolder
                    + " does not exist");
            return null;
        }
        List<WorkspaceObject> workspaceObjects = new ArrayList<WorkspaceObject>();
        getWorkspaceObjects(deployableFolder, deployable, workspaceObjects);
        return workspaceObjects.toArray(new WorkspaceObject[workspaceObjects.size()]);
    }

    /**
     * Depth-first walk into objects. Directories go through the inherited
     * getFolderWorkspaceObject, not the override below, and are only descended into when it
     * returns an object; that folder object is kept unless the deployable is named SideBarData.
     * Files use the inherited getWorkspaceObject, so each gives a per-file object rather than the
     * SideBarWO tree built above.
     */
    private void getWorkspaceObjects(File file, Deployable deployable, List<WorkspaceObject> objects)
            throws IOException {
        File[] children = file.listFiles();
        if (children == null || children.length == 0) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                WorkspaceObject object = super.getFolderWorkspaceObject(child, deployable);
                if (object != null) {
                    if (!deployable.getName().equals("SideBarData"))
                        objects.add(object);
                    getWorkspaceObjects(child, deployable, objects);
                }
            } else {
                WorkspaceObject object = super.getWorkspaceObject(child, deployable);
                if (object != null) {
                    objects.add(object);
                }
            }
        }
    }

    /**
     * Accepts only a directory named exactly SideBarData and returns null for any other folder, so
     * callers going through this override skip it.
     */
    @Override
    public WorkspaceObject getFolderWorkspaceObject(File file, Deployable deployable) throws IOException {
        if (!file.getName().equals("SideBarData")) {
            return null;
        }
        return super.getFolderWorkspaceObject(file, deployable);
    }

    /**
     * For a SideBarWO each child node is checked, for any other object the object itself; only
     * nodes with appId yield a dependency. The result is an array of app config objects, left
     * unset when none are found.
     */
    @Override
    public ResultObject getDependencies(String userID, WorkspaceObject object, boolean recursive) throws IOException {
        ResultObject masterResultObject = new ResultObject();
        List<WorkspaceObject> dependentObjs = new ArrayList<WorkspaceObject>();
        Deployable dependentDeployable = eiUtil.getDeployableFromPath("/data/workspace/configs");
        if (object instanceof SideBarWO) {
            for (WorkspaceObject obj : ((SideBarWO) object).getChildren()) {
                WorkspaceObject dependentObj = getDependentWO(dependentDeployable, userID, obj, "-");
                if (dependentObj != null) {
                    dependentObjs.add(dependentObj);
                }
            }
        } else {
            WorkspaceObject dependentObj = getDependentWO(dependentDeployable, userID, object, "-");
            if (dependentObj != null) {
                dependentObjs.add(dependentObj);
            }

        }
        if (!dependentObjs.isEmpty()) {
            masterResultObject.setResult(dependentObjs.toArray(new WorkspaceObject[0]));
        }
        return masterResultObject;
    }

    /**
     * Builds the app file name as appId + delimiter + appName, encodes its end characters, and
     * looks under <root>/<user><configs path>/AldavioApp/. A miss retries with "_" and then "|",
     * and a third miss returns null; e.g. appId 12 and appName Quote try 12-Quote, 12_Quote and
     * 12|Quote in that order. Objects without appId return null at once.
     */
    private WorkspaceObject getDependentWO(Deployable dependentDeployable, String userID, WorkspaceObject obj,
            String delimiter) throws IOException {
        WorkspaceObject dependentObj;
        if (obj.getAttribute("appId") != null) {
            String appName = obj.getAttribute("appId") + delimiter
                    + obj.getAttribute("appName");
            appName = SpecialCharHandlerUtil.encodeEndChars(appName);
            String contentFilePath = rootFolderPath + File.separator + userID + dependentDeployable.getPath()
                    + File.separator + "AldavioApp" + File.separator + appName;
            File contentFile = new File(contentFilePath);
            if (!contentFile.exists()) {
                if (delimiter.equals("-")) {
                    delimiter = "_";
                } else if (delimiter.equals("_")) {
                    delimiter = "|";
                } else {
                    return null;
                }
                return getDependentWO(dependentDeployable, userID, obj, delimiter);
            }
            // The file found is turned into an object by the importer registered for the configs
            // deployable.
            dependentObj = eiUtil.getImporter(dependentDeployable).getWorkspaceObject(contentFile,
                    dependentDeployable);
        } else {
            return null;
        }
        return dependentObj;
    }

    /**
     * Returns an empty list unless the deployable declares a dependency and the object is a
     * SideBarWO; children without appId are skipped, and each child contributes at most one file.
     */
    @Override
    public List<File> getDependentFiles(String userName, WorkspaceObject wkspcObject) throws IOException {
        Deployable dependentDeployable = eiUtil.getDeployableFromPath("/data/workspace/configs");
        File dependentFile = null;
        List<File> dependentFiles = new ArrayList<File>();
        if (deployable.hasDependency() && wkspcObject instanceof SideBarWO) {
            for (WorkspaceObject obj : ((SideBarWO) wkspcObject).getChildren()) {
                if (obj.getAttribute("appId") != null) {
                    dependentFile = getDependentFile(userName, obj, "-", dependentDeployable.getPath());
                    if (dependentFile != null) {
                        dependentFiles.add(dependentFile);
                    }
                }
            }
        }
        return dependentFiles;
    }

    /**
     * Same delimiter chain as getDependentWO ("-", then "_", then "|", then null), but the name is
     * passed through encodeSpecialChars and the File itself is returned.
     */
    private File getDependentFile(String userName, WorkspaceObject obj, String delimiter, String dependentDeployablePath) {
        String appName = obj.getAttribute("appId") + delimiter
                + obj.getAttribute("appName");
        appName = SpecialCharHandlerUtil.encodeSpecialChars(appName);
        String contentFilePath = rootFolderPath + File.separator + userName + dependentDeployablePath + File.separator
                + "AldavioApp" + File.separator + appName;
        File contentFile = new File(contentFilePath);
        if (!contentFile.exists()) {
            if (delimiter.equals("-")) {
                delimiter = "_";
            } else if (delimiter.equals("_")) {
                delimiter = "|";
            } else {
                return null;
            }
            return getDependentFile(userName, obj, delimiter, dependentDeployablePath);
        } else
            return contentFile;
    }

    /*
     * For each selected sidebar, writes a copy that holds only the selected groups and hot buttons, and adds it
     * together with its dependent files to the files to be zipped.
     */
    @Override
    public boolean addFilesToBeZipped(List<WorkspaceObject> workspaceObjects, Set<File> filesToBeZipped,
            File localUnzippedFolder, String userName) {
        // SideBarUtil turns the selected workspace objects into sidebar objects; when it finds
        // none, nothing is added and true is still returned.
        SideBarUtil sideBarUtil = new SideBarUtil();
        sideBarUtil.convertToSidebarObjects(workspaceObjects, true);

        if (sideBarUtil.hasSideBarObjects()) {
            // we found sidebar objects
            for (WorkspaceObject sideBarObj : sideBarUtil.getSideBarObjects()) {
                try {
                    // Must run before the dependent-file lookup below: getPopulatedSideBarData
                    // adds the appId/appName child nodes to sideBarObj, and that same object is
                    // then passed to eiUtil.getDependentFiles.
                    File tmpSideBarFile = createTmpFile(sideBarObj, localUnzippedFolder, userName);
                    // add this to the mix of temp files + dependent files which have to be zipped.
                    filesToBeZipped.add(tmpSideBarFile);
                    // Now add the dependent files associated with this sideBarFile to the mix to be zipped
                    filesToBeZipped.addAll(eiUtil.getDependentFiles(userName, sideBarObj, false));
                } catch (Exception e) {
                    Log.error(this.getClass().getName(), "addFilesToBeZipped", sideBarObj.toString(), e);
                    // false would hand the sidebars to the default per-object path, so the error is raised.
                    throw new IllegalStateException("Could not add sidebar " + sideBarObj + " to the zip", e);
                }
            }
        }
        // True is returned whether or not any sidebar objects were found.
        return true;
    }

    /*
     * Decodes the sidebar data stored in the given file.
     */
    private SideBarData getDataFromFile(String srcFilePath, IDeployableManager manager) throws IOException {
        InputStream stream = null;
        SideBarData sourceData = null;
        try {
            stream = new FileInputStream(srcFilePath);
            // manager must be a SideBarManager, whose decodeClob does the decoding; a close
            // failure is only printed, so it never replaces a decode exception.
            sourceData = ((SideBarManager) manager).decodeClob(stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sourceData;
    }

    /*
     * Reads the sidebar from the local folder and writes a "-Copy" file next to it that holds only the selected parts
     * of the sidebar.
     */
    public File createTmpFile(WorkspaceObject obj, File localFolder, String userId) throws IOException {
        // obj must be a SideBarWO; this cast sits before the try, so a failure propagates as
        // ClassCastException rather than being wrapped.
        SideBarWO sideBarObj = (SideBarWO) obj;
        // The source is <local folder>/<user>/<deployable path>/<sidebar id>, and the copy is
        // written beside it with a "-Copy" suffix.
        String filePath = localFolder.getAbsolutePath() + "/" + userId + "/" + deployable.getPath() + "/"
                + sideBarObj.getId();
        InputStream stream = null;
        XMLDecoder decoder = null;
        XMLEncoder encoder = null;
        BufferedOutputStream baos = null;
        FileOutputStream fos = null;
        File finalFile = null;
        try {
            try {
                stream = new FileInputStream(filePath);
            } catch (FileNotFoundException fne) {
                // fall back to the folder of the decorated deployable
                Deployable tmpDeployable = new SideBarDataDecorator(deployable);
                File tmp = new File(filePath);
                if (!tmp.getParentFile().exists()) {
                    tmp.getParentFile().mkdirs();
                }
                tmp = null;
                stream = new FileInputStream(localFolder.getAbsolutePath() + "/" + userId + "/"
                        + tmpDeployable.getPath() + "/" + sideBarObj.getId());
            }
            if (stream != null) {
                decoder = new XMLDecoder(IOUtils.readBeanXml(stream));
                SideBarData data = (SideBarData) decoder.readObject();
                finalFile = new File(filePath + "-Copy");
                fos = new FileOutputStream(finalFile);
                baos = new BufferedOutputStream(fos);
                encoder = new XMLEncoder(baos);
                SideBarData newSideBarData = null;
                PathExtracts pathExtracts = new PathExtracts(sideBarObj.getPath());
                // The filtered copy is only built when the sidebar path has no group part;
                // otherwise newSideBarData stays null and that null is what gets encoded.
                if (pathExtracts.group == null) {
                    newSideBarData = getPopulatedSideBarData(sideBarObj, data);
                }
                encoder.writeObject(newSideBarData);
            }
        } catch (Exception e) {
            Log.error(this.getClass().getName(), "createTmpFile", "Temp file creation for sidebar import: ", e);
            // Any failure, including the file missing from both folders, reaches the caller as an
            // IOException with the cause attached.
            throw new IOException("Temp file creation for sidebar failed", e);
        } finally {
            if (decoder != null) {
                decoder.close();
            }
            if (encoder != null) {
                encoder.close();
            }
            if (stream != null) {
                stream.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
        return finalFile;
    }

    /**
     * Copies ID, name, type, blotter name, docking state and properties into a new SideBarData.
     * With a SideBar-Group attribute only groups whose names are also attribute keys are kept,
     * each key's value being the set of selected button names; without it all groups are taken.
     * For a SideBarWO it also adds appId/appName child nodes used for dependency lookup.
     */
    private SideBarData getPopulatedSideBarData(WorkspaceObject object, SideBarData sideBarData) throws Exception {
        SideBarData newSideBarData = null;
        newSideBarData = new SideBarData(sideBarData.getID(), sideBarData.getName(), sideBarData.getPtsDataType(),
                sideBarData.getBlotterName(), sideBarData.isBlotterType());
        newSideBarData.setDockingState(sideBarData.getDockingState());
        newSideBarData.getProperties().putAll(sideBarData.getProperties());
        if (object.getAttributeMap().containsKey("SideBar-Group")) {
            for (Group group : sideBarData.getGroups()) {
                if (object.getAttributeMap().containsKey(group.getName())) {
                    // The group instance from sideBarData is added itself, not a copy.
                    newSideBarData.getGroups().add(group);
                    Group addedGroup = null;
                    if ((addedGroup = newSideBarData.getGroupByName(group.getName())) != null) {
                        List<AbstractActionBean> newBean = new ArrayList<AbstractActionBean>();
                        // The attribute under the group's name must be a Set of button names; a
                        // null value makes the loop throw.
                        Set<String> actionList = (Set<String>) object.getAttribute(group.getName());
                        for (String button : actionList) {
                            // Names for which hasHotButton is false are dropped, so a selection
                            // {B1, B3} on a group holding B1 and B2 keeps only B1.
                            if (group.hasHotButton(button)) {
                                newBean.add(getButtonFromGroup(group, button));
                            }
                        }
                        // App child nodes are only added when no selected name matched and the
                        // whole group is kept; a narrowed group adds none.
                        if (!newBean.isEmpty()) {
                            addedGroup.setActionsList(newBean);
                        } else if (object instanceof SideBarWO) {
                            for (AbstractActionBean buttonBean : addedGroup.getActionsList()) {
                                HotButtonData buttonData = ((HotButtonData) buttonBean);
                                WorkspaceObject subObj = new WorkspaceObject(object.getPath());
                                subObj.addAttribute("appId", buttonData.getAppId());
                                subObj.addAttribute("appName", buttonData.getAppLaunchDataName());
                                ((SideBarWO) object).addChild(subObj);
                            }
                        }
                    }
                }
            }
        } else {
            // All groups are shared with the source data, and every button of every group yields
            // an app child node on a SideBarWO.
            newSideBarData.setGroups(sideBarData.getGroups());
            if (object instanceof SideBarWO) {
                for (Group addedGroup : newSideBarData.getGroups()) {
                    for (AbstractActionBean buttonBean : addedGroup.getActionsList()) {
                        HotButtonData buttonData = ((HotButtonData) buttonBean);
                        WorkspaceObject subObj = new WorkspaceObject(object.getPath());
                        subObj.addAttribute("appId", buttonData.getAppId());
                        subObj.addAttribute("appName", buttonData.getAppLaunchDataName());
                        ((SideBarWO) object).addChild(subObj);
                    }
                }
            }
        }

        return newSideBarData;
    }

    /**
     * Returns the first action whose name matches exactly, or null when none does;
     * getPopulatedSideBarData calls it only after hasHotButton has accepted the name.
     */
    public AbstractActionBean getButtonFromGroup(Group group, String buttonName) {
        for (AbstractActionBean requiredButton : group.getActionsList()) {
            if (requiredButton.getName().equals(buttonName)) {
                return requiredButton;
            }
        }
        return null;
    }

}
