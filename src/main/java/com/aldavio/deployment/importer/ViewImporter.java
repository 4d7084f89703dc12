/*
 * Collects the workspace objects that a saved view depends on, and merges a user's view-related
 * settings during import. getDependencies first checks the object with isValidLayoutDetails. It
 * then gathers, in order, the layout files named by the view's visible components (optionally
 * expanded through a layout importer built by reflection), toolbar algorithm sources, filter
 * sources, sort files and the GUI component instance file. Each helper returns a ResultObject
 * whose exception map is folded into one master result. The per-component helpers each decode the
 * view file again through getViewBean. importDump runs the inherited import and then copies
 * toolbar buttons, GUI component instances, permanent filters, the selected view and default
 * blotter names from the source user folder into each target user.
 */
package com.aldavio.deployment.importer;

import com.indigo.neuron.client.SortGroupUtility;
import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.filter.FilterInfo;
import com.indigo.neuron.gui.ComponentLayout;
import com.indigo.neuron.gui.GuiComponentData;
import com.indigo.neuron.gui.LayoutDetails;
import com.indigo.neuron.gui.LayoutDetails2;
import com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig;
import com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig.AlgoButton;
import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.DeploymentWarning;
import com.aldavio.deployment.manager.IDeployableManager;
import com.aldavio.deployment.manager.ViewManager;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Adds view-specific dependency discovery and settings merging to the default importer;
 * rootFolderPath, eiUtil and deployable are set by the superclass constructor and are shared by
 * every helper below.
 */
public class ViewImporter extends DefaultDeployableImporter {

    /**
     * Built once in the constructor and reused for every recursive layout lookup in
     * getDependencies; nothing in this class reassigns it afterwards.
     */
    private IDeployableImporter layoutImporter = null;

    public ViewImporter(String rootFolderPath, Deployable deployable, ExportImportUtil eiUtil) {
        super(rootFolderPath, deployable, eiUtil);
        // Must run after super(...) because the factory reads rootFolderPath and eiUtil, which are
        // set there; any failure here throws and aborts construction of this importer.
        layoutImporter = getLayoutImporter();
    }

    /**
     * Looks up the deployable registered for the layouts path, loads its importer class by name
     * and invokes its public (String, Deployable, ExportImportUtil) constructor. The configured
     * class must therefore implement IDeployableImporter and declare exactly that public
     * constructor, since getConstructor only finds public ones.
     */
    private IDeployableImporter getLayoutImporter() {
        Deployable layoutDeployable = eiUtil.getDeployableFromPath("/data/workspace/layouts");
        String importerClassName = layoutDeployable.getImporterClassName();
        IDeployableImporter importer = null;
        try {
            Class<?> clazz = Class.forName(importerClassName);
            importer = (IDeployableImporter) clazz.getConstructor(String.class, Deployable.class,
                    ExportImportUtil.class).newInstance(rootFolderPath, layoutDeployable, eiUtil);
        } catch (Exception ex) {
            // Every reflection failure (class not found, no matching constructor, constructor
            // throwing, or failed cast) is logged and rethrown unchecked, instead of returning a
            // null importer.
            Log.error(getClass().getName(), "getLayoutImporter", "Could not load class " + importerClassName, ex);
            throw new RuntimeException("Could not load class " + importerClassName, ex);
        }
        return importer;
    }

    /**
     * Check used by every dependency helper: it is true only when the object's blotter name is
     * exactly "view" and its own name is not "selectedView". For example, a view "Trading" in the
     * view blotter passes, but the same name in another blotter fails, and so does the
     * selectedView entry. Both getters must return non-null because equals is called on them.
     */
    public boolean isValidLayoutDetails(WorkspaceObject viewObject) throws IOException {
        String folderName = getBlotterName(viewObject);
        if (!folderName.equals("view")) {
            return false;
        }
        String viewName = viewObject.getName();
        if (viewName.equals("selectedView")) {
            return false;
        }
        return true;
    }

    /**
     * whatever is dependent on this object, i.e. consider a view object. look at its name and fetch dependents
     */
    @Override
    public ResultObject getDependencies(String userID, WorkspaceObject wkspcObject, boolean recursive)
            throws IOException {

        // Categories are appended in the order layouts, layout sub-dependencies, algorithms,
        // filters, sorts and GUI instances. Only the layout sub-dependencies are de-duplicated by
        // path; the other categories are appended as their helpers return them.
        List<WorkspaceObject> allDependencies = new ArrayList<>();
        // All helpers resolve files relative to rootFolderPath/userID; for example, root "dump"
        // and user "alice" give the folder dump/alice.
        File userFolder = new File(rootFolderPath, userID);

        ResultObject masterResultObject = new ResultObject();
        WorkspaceObject[] dependenctLayouts = null;

        // Each category runs in its own try block, so an IOException in one is recorded in the
        // master exception map and the remaining categories still run.
        try {
            ResultObject layoutResultObject = getDependentLayouts(userID, wkspcObject, deployable, userFolder);
            if (layoutResultObject != null) {
                masterResultObject.appendExceptionMap(layoutResultObject.getExceptionMap());
                // Stays null when the helper returns null (the object is not a view, or the view
                // has no component layouts), and that also skips the recursive pass below.
                dependenctLayouts = (WorkspaceObject[]) layoutResultObject.getResult();
                if (dependenctLayouts != null && dependenctLayouts.length != 0) {
                    allDependencies.addAll(Arrays.asList(dependenctLayouts));
                }
            }
        } catch (IOException ex) {
            Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent layouts for "
                    + wkspcObject);
            masterResultObject.addException(wkspcObject + " Error in fetching dependent layouts ", ex);
        }

        // The recursive pass hands each direct layout to the layout importer. Children reached
        // from several layouts are added once, keyed by path; the direct layouts themselves are
        // not entered in this set.
        if (dependenctLayouts != null && dependenctLayouts.length != 0 && recursive) {
            Set<String> distinctDependencyPaths = new HashSet<>();
            for (WorkspaceObject layout : dependenctLayouts) {
                try {
                    // The child result's warnings and errors are merged into the master map even
                    // when it carries no dependencies.
                    ResultObject childResultObject = layoutImporter.getDependencies(userID, layout, recursive);
                    if (childResultObject != null) {
                        masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
                        WorkspaceObject[] layoutDependencies = (WorkspaceObject[]) childResultObject.getResult();
                        if (layoutDependencies != null && layoutDependencies.length != 0) {
                            for (WorkspaceObject dependency : layoutDependencies) {
                                if (!distinctDependencyPaths.contains(dependency.getPath())) {
                                    distinctDependencyPaths.add(dependency.getPath());
                                    allDependencies.add(dependency);
                                }
                            }
                        }
                    }
                } catch (IOException ex) {
                    Log.error(getClass().getName(), "getDependencies", "Error in fetching dependencies for layout "
                            + layout);
                    masterResultObject.addException(layout + " Error in fetching dependencies for layout ", ex);
                }
            }
        }

        // code to get algorithm dependencies

        try {
            // Unlike the other helpers, this one receives no folder or deployable; it rebuilds the
            // user folder from userID itself.
            ResultObject resultObject = getDependentAlgorithms(userID, wkspcObject);
            if (resultObject != null) {
                masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                List<WorkspaceObject> algoObjects = (List<WorkspaceObject>) resultObject.getResult();
                if (algoObjects != null && algoObjects.size() != 0) {
                    allDependencies.addAll(algoObjects);
                }
            }
        } catch (IOException ex) {
            Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent algos for " + wkspcObject);
            masterResultObject.addException("Error in fetching dependent algos for " + wkspcObject, ex);
        }

        // code for filters dependency

        try {
            ResultObject resultObject = getDependantFilters(userID, wkspcObject, deployable, userFolder);
            if (resultObject != null) {
                masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                WorkspaceObject[] filters = (WorkspaceObject[]) resultObject.getResult();
                if (filters != null && filters.length != 0) {
                    allDependencies.addAll(Arrays.asList(filters));
                    // The filters workspace object itself is added only when recursive is set and
                    // at least one filter file was found for this view.
                    if (recursive)
                        allDependencies.add(getFiltersWorkspaceObject(userFolder));
                }
            }
        } catch (IOException ex) {
            Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent filters for "
                    + wkspcObject);
            masterResultObject.addException("Error in fetching dependent filters for " + wkspcObject, ex);
        }

        // code for sorts dependency
        try {
            ResultObject resultObject = getDependentSorts(userID, wkspcObject, deployable, userFolder);
            if (resultObject != null) {
                masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                WorkspaceObject[] sorts = (WorkspaceObject[]) resultObject.getResult();
                if (sorts != null && sorts.length != 0) {
                    allDependencies.addAll(Arrays.asList(sorts));
                }
            }
        } catch (IOException ex) {
            Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent sorts for " + wkspcObject);
            masterResultObject.addException("Error in fetching dependent sorts for " + wkspcObject, ex);
        }

        // code for GUIComponentInstances dependency

        try {
            ResultObject resultObject = getDependentViews(userID, wkspcObject, deployable, userFolder);
            if (resultObject != null) {
                masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                List<WorkspaceObject> guiInstances = (List<WorkspaceObject>) resultObject.getResult();
                // This helper returns a List rather than an array, so it is appended directly
                // without Arrays.asList.
                if (guiInstances != null) {
                    allDependencies.addAll(guiInstances);
                }
            }
        } catch (IOException ex) {
            Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent gui instance object for "
                    + wkspcObject);
            masterResultObject.addException("Error in fetching dependent gui instance object for " + wkspcObject, ex);
        }

        // When nothing was found the result is left unset rather than set to an empty array, and
        // the exception map still reports any per-component warnings.
        if (!allDependencies.isEmpty()) {
            masterResultObject.setResult(allDependencies.toArray(new WorkspaceObject[allDependencies.size()]));
        }
        return masterResultObject;
    }

    /**
     * Resolves the sort (grouping) file that each visible component uses. It returns null when the
     * object is not a view or the view has no component layouts. Otherwise it returns an array of
     * distinct sort workspace objects; missing files and per-component IOExceptions go into the
     * result's exception map without stopping the loop.
     */
    private ResultObject getDependentSorts(String userID, WorkspaceObject wkspcObject, Deployable deployable,
            File userFolder) throws IOException {

        // sorts are applicable only for view objects
        if (!isValidLayoutDetails(wkspcObject)) {
            return null;
        }

        // Converts the object to its file-system path and joins it to the user folder, so that
        // getViewBean can read the view XML.
        WorkspaceObject translatedObject = WorkspaceObjectUtil.translateDeployableToActual(deployable, wkspcObject);
        String dependentChildPath = translatedObject.getPath();
        File workspaceObjectFile = appendFileName(userFolder, dependentChildPath);

        // construct the view bean to know the component layout details
        LayoutDetails viewBean = getViewBean(workspaceObjectFile);

        // retrieve the component list
        List<ComponentLayout> compLayouts = viewBean.getComponentList();
        // An absent or empty component list is logged and gives null, exactly as for a non-view,
        // so the caller adds no sorts.
        if (compLayouts != null && compLayouts.size() != 0) {

            // if sort is not [None], add it to the dependency list
            List<WorkspaceObject> sorts = new ArrayList<>();
            Set<File> sortFiles = new HashSet<>();
            ResultObject resultObject = new ResultObject();

            for (ComponentLayout compLayout : compLayouts) {
                try {

                    String compName;

                    if (!compLayout.getVisible()) {
                        Log.info(getClass().getName(), "getDependentSorts",
                                "The component is not visible. Hence skipping it " + compLayout);
                        continue;
                    }

                    // When no component name is set, the GUI component type stands in; the
                    // resulting name is used only to skip unnamed components.
                    compName = compLayout.getComponentName() == null ? compLayout.getGuiComponentType() : compLayout
                            .getComponentName();

                    if (StringUtils.isEmpty(compName)) {
                        Log.info(getClass().getName(), "getDependentSorts",
                                "The component name is empty. Hence skipping it " + compLayout);
                        continue;
                    }

                    // A component whose object type maps to no blotter DB name is skipped with
                    // only a log entry, not an exception-map entry, so callers see no trace of it
                    // in the result.
                    String blotterDBName = eiUtil.getBlotterDBName(compLayout.getObjectType());

                    if (blotterDBName == null) {
                        Log.error(getClass().getName(), "getDependentSorts",
                                "Could not find the blotter DB name for " + compLayout);
                        continue;
                    }

                    // A component with no grouping, or with the literal "[None]", has no sort
                    // dependency.
                    String sortName = compLayout.getGroupingName();

                    if (sortName == null || "[None]".equals(sortName)) {
                        continue;
                    }

                    // The short data type selects the per-blotter sort folder; -1 marks a failed
                    // lookup.
                    short iptsData = eiUtil.getIPTSData(blotterDBName);

                    if (iptsData == -1) {
                        Log.error(getClass().getName(), "getDependentSorts", "Could not find the IPTSData for "
                                + blotterDBName + " for component" + compLayout);
                        continue;
                    }

                    // construct the File object based on the IPTS Data and
                    // retrieve the sort object

                    Deployable dependentDeployable = eiUtil.getDeployableFromPath("/data/workspace/sorts");
                    String deployableDirPath = dependentDeployable.getPath();
                    // The sort folder name is derived from the data type through SortGroupUtility,
                    // whereas layouts use the blotter DB name directly as their folder.
                    String folderName = SortGroupUtility.ptsDataToFolderName(iptsData);
                    File deployableFolder = new File(userFolder, deployableDirPath);
                    File blotterFolder = new File(deployableFolder, folderName);

                    // The blotter's sort folder is read afresh for each component, so components
                    // sharing a blotter re-read the same folder.
                    Map<String, String> groupNameToFileNameMap = loadSorts(blotterFolder);
                    if (groupNameToFileNameMap == null || groupNameToFileNameMap.isEmpty()) {
                        // log an error message and skip this sort component
                        Log.error(getClass().getName(), "getDependentSorts", "No sorts to be loaded for "
                                + blotterFolder);
                        continue;
                    }

                    // The component's grouping name is matched against each file's GROUP_NAME
                    // property. For example, a file "g1" whose GROUP_NAME is "ByAccount" is chosen
                    // when the component groups by "ByAccount".
                    String fileName = groupNameToFileNameMap.get(sortName);
                    if (fileName == null) {
                        // log an error message and skip this sort component
                        Log.error(getClass().getName(), "getDependantSorts", "No sort file founf for " + sortName);
                        continue;
                    }

                    File sortFile = new File(blotterFolder, fileName);

                    if (!sortFile.exists()) {

                        // log a warning and report this sort component
                        Log.warning(getClass().getName(), "getDependentSorts", "sortfile does nto exist " + sortFile);
                        // A missing file is raised as a DeploymentWarning; the catch below turns
                        // it into an exception-map entry for this component and the loop
                        // continues.
                        throw new DeploymentWarning("sortFile does not exist " + sortFile);
                    }
                    // Only distinct files are added: two components using the same grouping in the
                    // same blotter yield one workspace object.
                    if (!sortFiles.contains(sortFile)) {
                        WorkspaceObject sortWorkspaceObject = getWorkspaceObject(sortFile, dependentDeployable);
                        sorts.add(sortWorkspaceObject);
                        sortFiles.add(sortFile);
                    }
                } catch (DeploymentWarning warning) {
                    resultObject.addException("Could not fetch dependent sorts for " + compLayout.getComponentName(),
                            warning);
                } catch (IOException ex) {
                    Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent sorts for "
                            + compLayout.getComponentName());
                    resultObject.addException("Error in fetching dependent sorts for " + compLayout.getComponentName(),
                            ex);
                }

            }

            resultObject.setResult(sorts.toArray(new WorkspaceObject[sorts.size()]));
            return resultObject;
        } else {
            Log.error(getClass().getName(), "getDependentSorts", "No Component Layouts for " + wkspcObject);
            return null;
        }

    }

    /**
     * Maps each file's GROUP_NAME property to its file name by loading every entry of the folder
     * as a properties file. It returns null when listFiles gives null (the folder is missing, is
     * not a directory or cannot be read) or when the folder is empty; files that fail to load are
     * logged and skipped. When two files declare the same GROUP_NAME, the one listed later wins,
     * and listFiles guarantees no order.
     */
    private static Map<String, String> loadSorts(File blotterFolder) {

        File[] files = blotterFolder.listFiles();

        if (files == null || files.length == 0)
            return null;

        Map<String, String> groupNameToFileNameMap = new HashMap<>();

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            Properties props = new Properties();
            try {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);
                props.load(bis);
            } catch (Exception e) {
                Log.error("ViewManager", "loadSorts", "Could not load sort " + file);
                continue;
            } finally {
                try {
                    // Closing the buffered stream also closes the wrapped file stream, so one
                    // close is enough; a failure while closing is ignored.
                    if (bis != null) {
                        bis.close();
                    } else if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
            // Reached only after a successful load, because the catch moves on to the next file; a
            // file without GROUP_NAME is stored under a null key.
            groupNameToFileNameMap.put(props.getProperty("GROUP_NAME"), file.getName());
        }
        return groupNameToFileNameMap;
    }

    /**
     * Resolves the filter source file that each visible component uses. It follows
     * getDependentSorts, but locates files by data-type subfolder and filter name instead of a
     * properties lookup. It returns null for non-views and for views without component layouts.
     */
    private ResultObject getDependantFilters(String userID, WorkspaceObject wkspcObject, Deployable deployable,
            File userFolder) throws IOException {

        // filters are applicable only for view objects
        if (!isValidLayoutDetails(wkspcObject)) {
            return null;
        }

        WorkspaceObject translatedObject = WorkspaceObjectUtil.translateDeployableToActual(deployable, wkspcObject);
        String dependentChildPath = translatedObject.getPath();
        File workspaceObjectFile = appendFileName(userFolder, dependentChildPath);

        // construct the view bean to know the component layout details
        LayoutDetails viewBean = getViewBean(workspaceObjectFile);

        // retrieve the component list
        List<ComponentLayout> compLayouts = viewBean.getComponentList();
        if (compLayouts != null && compLayouts.size() != 0) {

            // if filter is not [None], add it to the dependency list
            List<WorkspaceObject> filters = new ArrayList<>();
            Set<File> filterFiles = new HashSet<>();
            ResultObject resultObject = new ResultObject();

            for (ComponentLayout compLayout : compLayouts) {
                try {
                    String compName;

                    if (!compLayout.getVisible()) {
                        Log.debug(getClass().getName(), "getDependantFilters",
                                "The component is not visible. Hence skipping it " + compLayout);
                        continue;
                    }

                    compName = compLayout.getComponentName() == null ? compLayout.getGuiComponentType() : compLayout
                            .getComponentName();

                    if (StringUtils.isEmpty(compName)) {
                        Log.info(getClass().getName(), "getDependantFilters",
                                "The component name is empty. Hence skipping it " + compLayout);
                        continue;
                    }

                    String blotterDBName = eiUtil.getBlotterDBName(compLayout.getObjectType());

                    if (blotterDBName == null) {
                        Log.error(getClass().getName(), "getDependantFilters",
                                "Could not find the blotter DB name for " + compLayout);
                        continue;
                    }
                    short iptsData = eiUtil.getIPTSData(blotterDBName);

                    if (iptsData == -1) {
                        Log.error(getClass().getName(), "getDependantFilters", "Could not find the IPTSData for "
                                + blotterDBName + " for " + compLayout);
                        continue;
                    }

                    // record the visible blotters with their data types

                    visibleBlotterNameToDataTypeMap.put(blotterDBName, Short.valueOf(iptsData));

                    String filterName = compLayout.getFilterName();

                    if (filterName == null || "[None]".equals(filterName)) {
                        continue;
                    }

                    // construct the file name and retrieve the file

                    String classNamePrefix = ExportImportUtil.getSubFolder(iptsData);
                    // For example, if getSubFolder returns "ord" and the filter is "Big", the file
                    // looked up is <filters deployable path>/ord/ordfilterBig.java under the user
                    // folder.
                    String javaFileName = classNamePrefix + "filter" + filterName + ".java";

                    Deployable dependentDeployable = eiUtil.getDeployableFromPath("/data/workspace/filters");
                    File deployableFolder = new File(userFolder, dependentDeployable.getPath());
                    File filterFile = new File(deployableFolder, classNamePrefix + File.separator + javaFileName);
                    if (!filterFile.exists()) {
                        Log.warning(getClass().getName(), "getDependentFilters", "filterfile does nto exist "
                                + filterFile);
                        throw new DeploymentWarning("filterfile does not exist " + filterFile);
                    }
                    // Components sharing one filter file contribute a single workspace object.
                    if (!filterFiles.contains(filterFile)) {
                        WorkspaceObject filterWorkspaceObject = getWorkspaceObject(filterFile, dependentDeployable);
                        filters.add(filterWorkspaceObject);
                        filterFiles.add(filterFile);
                    }

                } catch (DeploymentWarning warning) {
                    resultObject.addException(
                            "Could not fetch dependent filters for " + compLayout.getComponentName(), warning);
                } catch (IOException ex) {
                    Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent filters for "
                            + compLayout.getComponentName());
                    resultObject.addException(
                            "Error in fetching dependent filters for " + compLayout.getComponentName(), ex);
                }

            }
            resultObject.setResult(filters.toArray(new WorkspaceObject[filters.size()]));
            return resultObject;
        } else {
            Log.error(getClass().getName(), "getDependantFilters", "No Component Layouts for " + wkspcObject);
            return null;
        }
    }

    /**
     * Adds the user's GUI component instance file as one dependency of any valid view, whatever
     * its components are. A null user or object throws IOException, a non-view gives null, and a
     * failure locating the file is recorded and leaves the list empty.
     */
    private ResultObject getDependentViews(String userID, WorkspaceObject viewObject, Deployable deployable,
            File userFolder) throws IOException {
        if (userID == null || viewObject == null) {
            Log.error(getClass().getName(), "getDependentViews", "Arguments cannot be null" + " userID  " + userID
                    + " object " + viewObject);
            throw new IOException("Arguments cannot be null" + " userID  " + userID + " object " + viewObject);
        }

        // GUI component instances are applicable only for view objects
        if (!isValidLayoutDetails(viewObject)) {
            return null;
        }

        List<WorkspaceObject> viewObjects = new ArrayList<>();
        ResultObject resultObject = new ResultObject();

        try {
            File guiCompInstanceFile = getGUICompInstanceFile(userFolder);
            WorkspaceObject guiCompInstanceObject = getWorkspaceObject(guiCompInstanceFile,
                    eiUtil.getDeployableFromPath("/data/workspace/views"));
            if (guiCompInstanceObject != null) {
                viewObjects.add(guiCompInstanceObject);
            }
        } catch (IOException ex) {
            Log.error(getClass().getName(), "getDependentViews", "Error in fetching GUIComponentInstances for "
                    + viewObject);
            resultObject.addException("Error in fetching GUIComponentInstances for " + viewObject, ex);
        }
        resultObject.setResult(viewObjects);
        return resultObject;
    }

    /**
     * Lists the source files of the user's toolbar algorithm buttons whose button type is 1, as
     * found in the toolbar config read from the user folder. It returns null when the object is
     * not a view or no toolbar config exists, and a missing source file becomes a warning keyed by
     * button. The view's own contents are never read, so every valid view gets the same algorithm
     * list for a given user.
     */
    private ResultObject getDependentAlgorithms(String userID, WorkspaceObject viewObject) throws IOException {

        if (userID == null || viewObject == null) {
            Log.error(getClass().getName(), "getDependentAlgorithms", "Arguments cannot be null" + " userID  " + userID
                    + " object " + viewObject);
            throw new IOException("Arguments cannot be null" + " userID  " + userID + " object " + viewObject);
        }

        // algorithms are applicable only for view objects
        if (!isValidLayoutDetails(viewObject)) {
            return null;
        }

        File userFolder = new File(rootFolderPath, userID);

        AlgorithmToolbarConfig toolbarConfig = getToolbarConfig(userFolder);

        if (toolbarConfig == null) {
            return null;
        }

        Map<String, Object> srcAlgoButtonMap = toolbarConfig.getMapAlgorithmButtons();
        Set<String> algoButtonKeys = srcAlgoButtonMap.keySet();
        List<WorkspaceObject> algoObjects = new ArrayList<WorkspaceObject>();
        ResultObject resultObject = new ResultObject();

        if (algoButtonKeys != null && !algoButtonKeys.isEmpty()) {
            for (String srcAlgoButtonKey : algoButtonKeys) {
                try {
                    AlgoButton srcAlgoButton = (AlgoButton) srcAlgoButtonMap.get(srcAlgoButtonKey);
                    // Only type 1 buttons have a source file resolved; buttons of other types are
                    // ignored, which matches the filter applied to toolbar buttons in importDump.
                    if (srcAlgoButton.getButtonType() == 1) {
                        File algoFile = getAlgoFile(userFolder, srcAlgoButtonKey, srcAlgoButton);
                        if (!algoFile.exists()) {
                            Log.warning(getClass().getName(), "getDependentAlgorithms", "Algofile does nto exist "
                                    + algoFile);
                            throw new DeploymentWarning("Algofile does not exist " + algoFile);
                        }

                        WorkspaceObject algoObject = getWorkspaceObject(algoFile,
                                eiUtil.getDeployableFromPath("/data/workspace/algorithms"));
                        algoObjects.add(algoObject);
                    }
                } catch (DeploymentWarning warning) {
                    resultObject.addException("Could not fetch dependent algos for " + srcAlgoButtonKey, warning);
                } catch (IOException ex) {
                    Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent algos for "
                            + srcAlgoButtonKey);
                    resultObject.addException("Error in fetching dependent algos for " + srcAlgoButtonKey, ex);
                }
            }
        }

        resultObject.setResult(algoObjects);
        return resultObject;

    }

    /**
     * Builds the expected path of an algorithm source from the button key and the algorithm name.
     * The key's part before the first colon must hold "algoType,menuType" as two integers, or an
     * unchecked exception escapes. Example: key "2,4:x" with algorithm "Split" gives <algorithms
     * path>/menu/<folder for menu type 4>/Split.java, while "0,4:x" gives <algorithms
     * path>/toplevel/Split.java.
     */
    public File getAlgoFile(File userFolder, String algoButtonKey, AlgoButton algoButton) throws IOException {

        String algoName = algoButton.getAlgoName();
        String completeAlgoName = algoName + ".java";

        String[] algoButtonKeyParts = algoButtonKey.split(":");
        String algoTypeMenuType = algoButtonKeyParts[0];
        String[] algoTypeMenuTypeParts = algoTypeMenuType.split(",");

        String algoType = algoTypeMenuTypeParts[0];
        String menuType = algoTypeMenuTypeParts[1];

        String algoTypeFolderName;

        switch (Integer.parseInt(algoType)) {

        case 0:
            algoTypeFolderName = "toplevel";
            break;
        case 1:
            algoTypeFolderName = "destination";
            break;
        case 2:
            algoTypeFolderName = "menu";
            break;
        default:
            // An unrecognised algorithm type leaves an empty folder segment; java.io.File
            // collapses the doubled separator, so the menu folder then sits directly under the
            // algorithms path.
            algoTypeFolderName = "";
            break;
        }

        // The menu type is parsed and looked up even for top-level algorithms, whose path then
        // ignores the result.
        String menuTypeFolderName = eiUtil.getBlotterFolderNameFromMenuType(Integer.parseInt(menuType));

        String deployablePath = FileSystemUtil.getTrimmedDeployablePath("/data/workspace/algorithms");
        String relativeAlgoPath;

        if (algoTypeFolderName.equals("toplevel")) {
            relativeAlgoPath = deployablePath + File.separator + algoTypeFolderName + File.separator + completeAlgoName;
        } else {
            relativeAlgoPath = deployablePath + File.separator + algoTypeFolderName + File.separator
                    + menuTypeFolderName + File.separator + completeAlgoName;
        }

        // The path is relative, so it resolves under the user folder rather than the process
        // working directory.
        File algoFile = new File(userFolder, relativeAlgoPath);
        return algoFile;
    }

    /**
     * Resolves the layout file that each visible component names, under <layouts deployable
     * path>/<blotter DB name>/<encoded layout name>. It returns null for non-views and for views
     * without component layouts. Otherwise it returns distinct layout objects, with missing files
     * recorded as warnings; getDependencies passes these objects to the layout importer for
     * recursion.
     */
    public ResultObject getDependentLayouts(String userID, WorkspaceObject wkspcObject, Deployable deployable,
            File userFolder) throws IOException {

        // view specific code
        if (!isValidLayoutDetails(wkspcObject)) {
            return null;
        }

        WorkspaceObject translatedObject = WorkspaceObjectUtil.translateDeployableToActual(deployable, wkspcObject);
        String dependentChildPath = translatedObject.getPath();
        File workspaceObjectFile = appendFileName(userFolder, dependentChildPath);

        // construct the view bean to know the component layout details
        LayoutDetails viewBean = getViewBean(workspaceObjectFile);

        // retrieve the component list
        List<ComponentLayout> compLayouts = viewBean.getComponentList();
        if (compLayouts != null && compLayouts.size() != 0) {

            List<WorkspaceObject> layouts = new ArrayList<>();
            Set<File> dependentFiles = new HashSet<>();
            ResultObject resultObject = new ResultObject();

            for (ComponentLayout compLayout : compLayouts) {

                try {
                    String compName;

                    if (!compLayout.getVisible()) {
                        Log.debug(getClass().getName(), "getDependentLayouts",
                                "The component is not visible. Hence skipping it " + compLayout);
                        continue;
                    }

                    compName = compLayout.getComponentName() == null ? compLayout.getGuiComponentType() : compLayout
                            .getComponentName();

                    if (StringUtils.isEmpty(compName)) {
                        Log.info(getClass().getName(), "getDependentLayouts",
                                "The component name is empty. Hence skipping it " + compLayout);
                        continue;
                    }

                    // construct the blotterDBName for this

                    String blotterDBName = eiUtil.getBlotterDBName(compLayout.getObjectType());

                    if (blotterDBName == null) {
                        Log.error(getClass().getName(), "getDependentLayouts",
                                "Could not find the blotter DB name for " + compLayout);
                        continue;
                    }

                    String layoutName = compLayout.getLayoutName();
                    // A visible component without a layout name only logs at info level and adds
                    // no entry to the exception map.
                    if (StringUtils.isEmpty(layoutName)) {
                        Log.info(getClass().getName(), "getDependantLayouts", "No layout for visible blotter "
                                + compLayout);
                        continue;
                    }

                    Deployable dependentDeployable = eiUtil.getDeployableFromPath("/data/workspace/layouts");
                    File deployableFolder = new File(userFolder, dependentDeployable.getPath());

                    // The stored file name is the layout name passed through both encoders in this
                    // order, so changing the order changes which file is looked up.
                    layoutName = SpecialCharHandlerUtil.encodeSlashChars(SpecialCharHandlerUtil
                            .encodeSpecialChars(layoutName));

                    File layoutFile = new File(deployableFolder, blotterDBName + File.separator + layoutName);
                    if (!layoutFile.exists()) {
                        Log.warning(getClass().getName(), "getDependentLayouts", "layout files does nto exist "
                                + layoutFile);
                        throw new DeploymentWarning("Layout file does nto exist " + layoutFile);
                    }

                    if (!dependentFiles.contains(layoutFile)) {

                        WorkspaceObject layoutObject = getWorkspaceObject(layoutFile, dependentDeployable);
                        layouts.add(layoutObject);
                        dependentFiles.add(layoutFile);
                    }

                } catch (DeploymentWarning warning) {
                    resultObject.addException("could not get layout object for " + compLayout.getComponentName(),
                            warning);
                } catch (IOException ex) {
                    Log.error(getClass().getName(), "getDependentLayouts", "Error in constructing layout object for "
                            + compLayout.getComponentName());
                    resultObject.addException(
                            "Error in constructing layout object for " + compLayout.getComponentName(), ex);
                }

            }
            resultObject.setResult(layouts.toArray(new WorkspaceObject[layouts.size()]));
            return resultObject;
        } else {
            Log.info(getClass().getName(), "getDependentLayouts", "No Component Layouts for " + wkspcObject);
            return null;
        }
    }

    @Override
    public ResultObject importDump(String fromUserInZip, String[] toUsers, IDeployableManager manager)
            throws IOException {
        // The inherited import runs first; its result also collects the toolbar update failures
        // recorded below.
        ResultObject resultObject = super.importDump(fromUserInZip, toUsers, manager);

        File userFolder = new File(rootFolderPath, fromUserInZip);

        AlgorithmToolbarConfig srcToolbarConfig = getToolbarConfig(userFolder);

        if (srcToolbarConfig != null) {
            Map<String, Object> srcAlgoButtonMap = srcToolbarConfig.getMapAlgorithmButtons();

            if (srcAlgoButtonMap != null && !srcAlgoButtonMap.isEmpty()) {
                // Only type 1 buttons are copied; for example, a source with three buttons of
                // types 1, 0 and 1 passes two entries to each user.
                Map<String, Object> targetDiffAlgoButtonMap = new HashMap<String, Object>();

                Set<Entry<String, Object>> entries = srcAlgoButtonMap.entrySet();

                for (Entry<String, Object> entry : entries) {
                    if (((AlgoButton) entry.getValue()).getButtonType() == 1)
                        targetDiffAlgoButtonMap.put(entry.getKey(), entry.getValue());
                }

                // With no target users the buttons are written back to the source user.
                if (toUsers == null || toUsers.length == 0) {
                    try {
                        updateToolbarConfig(fromUserInZip, targetDiffAlgoButtonMap);
                    } catch (IOException ex) {
                        resultObject.addException("Could not update toolbar config of user " + fromUserInZip, ex);
                    }
                } else {
                    for (String toUser : toUsers) {
                        try {
                            updateToolbarConfig(toUser, targetDiffAlgoButtonMap);
                        } catch (IOException ex) {
                            resultObject.addException("Could not update toolbar config of user " + toUser, ex);
                        }
                    }
                }
            }
        }

        // With no target users the remaining settings are merged into the source user, as the
        // toolbar buttons are.
        if (toUsers == null || toUsers.length == 0) {
            // Reassigning the parameter here makes every later step write to the source user when
            // no targets were given.
            toUsers = new String[] { fromUserInZip };
        }

        Map<String, Map<String, GuiComponentData>> sourceInstanceMap = getGUIComponentInstanceConfig(userFolder);
        if (sourceInstanceMap != null) {
            for (String destUser : toUsers) {
                // When the destination has no stored instances, the source map object itself is
                // written for that user; otherwise ViewManager copies each GUI type's instances
                // into the destination map.
                Map<String, Map<String, GuiComponentData>> destInstanceMap = getGUIConfigInstanceFromDB(destUser);

                if (destInstanceMap == null) {
                    destInstanceMap = sourceInstanceMap;
                } else {
                    Iterator<Entry<String, Map<String, GuiComponentData>>> i = sourceInstanceMap.entrySet().iterator();

                    while (i.hasNext()) {
                        Entry<String, Map<String, GuiComponentData>> entry = i.next();
                        String guiType = entry.getKey();
                        Map<String, GuiComponentData> srcIdInstanceMap = sourceInstanceMap.get(entry.getKey());
                        if (srcIdInstanceMap == null)
                            continue;
                        ViewManager.copyGuiComponentDatas(guiType, srcIdInstanceMap, destInstanceMap);
                    }
                }
                updateGUICompInstanceConfig(destUser, destInstanceMap);
            }
        }

        // Read from the dump folder and merged into each destination's stored filter config; a
        // destination without one starts from an empty FilterConfig, and the whole config is
        // written back once per user.
        FilterConfig srcFilterInstanceConfig = getFiltersConfig(userFolder);

        if (srcFilterInstanceConfig != null) {

            for (String destUser : toUsers) {
                FilterConfig destFilterConfig = getFilterInstanceConfigFromDB(destUser);
                if (destFilterConfig == null) {
                    destFilterConfig = new FilterConfig();
                }

                for (Entry<Integer, FilterInfo> entry : srcFilterInstanceConfig.getFilterMap().entrySet()) {
                    FilterInfo srcFilterInfo = entry.getValue();
                    FilterInfo targetFilterInfo = destFilterConfig.getFilterInfo(entry.getKey().shortValue());

                    Set<String> srcFilterNames = srcFilterInfo.getFiltersMap().keySet();
                    // Only filters named in permanentFilters are passed on: for a data type whose
                    // source filters are My_Trades and Custom1, the intersection is just
                    // My_Trades.
                    Collection<String> filters = CollectionUtils.intersection(srcFilterNames,
                            Arrays.asList(permanentFilters));
                    ViewManager.handlePermanentFilters(srcFilterInfo, targetFilterInfo, filters);
                }
                updatePermanentFilterConfig(destUser, destFilterConfig);
            }
        }

        String srcSelectedViewInstanceConfig = getSelectedViewInstanceConfig(userFolder);

        if (srcSelectedViewInstanceConfig != null) {
            // The selected view is copied only when the value in the dump matches the one stored
            // for the source user, and that stored value is what each destination receives.
            String selectedView = getSelectedViewConfigInstanceFromDB(fromUserInZip);

            if (srcSelectedViewInstanceConfig.equals(selectedView)) {
                for (String destUser : toUsers) {
                    updateSelectedViewConfig(destUser, selectedView);
                }
            }
        }

        Map<Short, String> srcBlotterNameInstanceConfig = getDefaultBlotterNameInstanceConfig(userFolder);

        if (srcBlotterNameInstanceConfig != null) {
            for (String destUser : toUsers) {
                // Source entries overwrite destination entries with the same data-type key and
                // leave the others untouched: destination {1:A, 2:B} merged with source {2:C}
                // becomes {1:A, 2:C}.
                Map<Short, String> destUserBlotterNameMap = getBlotterNameConfigInstanceFromDB(destUser);
                for (Entry<Short, String> entry : srcBlotterNameInstanceConfig.entrySet()) {
                    destUserBlotterNameMap.put(entry.getKey(), entry.getValue());
                }
                updateDefaultBlotterNameConfig(destUser, destUserBlotterNameMap);
            }
        }

        return resultObject;
    }

    /**
     * Rejects folders and objects with any of the four listed names, so they are not treated as
     * importable objects; every other non-folder object is accepted.
     */
    @Override
    public boolean isValidImportObject(WorkspaceObject wkspcObject) {

        if (wkspcObject.isFolder()) {
            return false;
        }

        String name = wkspcObject.getName();

        if (name.equals("toolbar.algorithm") || name.equals("filters") || name.equals("columns")
                || name.equals("GuiComponentInstancesData2")) {
            return false;
        }
        return true;
    }

    /**
     * Decodes a view file into LayoutDetails, re-encoding only the file name with
     * encodeSpecialChars and leaving its parent folders as they are. A missing file is logged as a
     * warning and still passed to decodeXML. A LayoutDetails2 result is converted by carrying over
     * only its component list; any other object is cast, so an unexpected type raises
     * ClassCastException.
     */
    private LayoutDetails getViewBean(File workspaceObjectFile) throws IOException {
        String viewName = SpecialCharHandlerUtil.encodeSpecialChars(workspaceObjectFile.getName());
        File viewFile = new File(workspaceObjectFile.getParent() + File.separator + viewName);

        if (!viewFile.exists()) {
            Log.warning(getClass().getName(), "getViewBean", "view files does nto exist " + viewFile);
        }

        Object obj = decodeXML(viewFile);
        LayoutDetails viewBean;
        if (obj instanceof LayoutDetails2) {
            viewBean = new LayoutDetails();
            viewBean.setComponentList(((LayoutDetails2) obj).getComponentList());
        } else {
            viewBean = (LayoutDetails) obj;
        }
        return viewBean;
    }
    
    /**
     * Names of the filters that importDump carries to each destination; matching through the
     * intersection is exact and case-sensitive. Instance field initializers run before the
     * constructor body, so the array is already set when any method runs.
     */
    private String[] permanentFilters = { "My_Trades", "Cross", "All_Filled", "All_Open", "Buy_Orders", "Sell_Orders",
        "Canceled", "Pending_CR", "Rejected", "Staged", "Unacknowledged", "Not_Expired" };

    /**
     * Maps blotter DB name to data type for visible components and is filled as a side effect of
     * getDependantFilters; entries are overwritten per name and never cleared by this class.
     */
    Map<String, Short> visibleBlotterNameToDataTypeMap = new HashMap<String, Short>();
}
