/*
 * Manages blotter layout configurations stored in the config database and tracks what each layout
 * depends on: custom columns, menu algorithm files, the user's toolbar and columns preference
 * objects, and custom icons. Dependency lookups decode a layout into a BaseBlotterLayout bean and
 * read its column states. Related objects are resolved through sibling managers, each fetched
 * lazily from the server-side management service by workspace path. getDependencies merges the
 * findings into a map keyed by those same paths and records per-item failures instead of stopping.
 * duplicateConfigs copies layouts and then their custom columns, algorithms, toolbar buttons,
 * icons and column preferences to each destination user, and deleteDependencies removes custom
 * columns that none of the blotter's layouts still uses.
 */
package com.aldavio.deployment.manager;

import com.indigo.neuron.client.BaseBlotterLayout;
import com.indigo.neuron.client.BaseBlotterLayout2;
import com.indigo.neuron.client.ColumnState;
import com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig;
import com.indigo.neuron.gui.prefs.ColumnPreferences;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.IConfigUtil;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeploymentConstants;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.DeploymentWarning;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.ServerSideDeploymentManagementService;
import com.aldavio.deployment.utils.DMTConfigUtil;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;
import com.aldavio.deployment.utils.Zipper;
import com.aldavio.utils.customcolumn.ImmutableColumnsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * The manager implementation for handling Blotter layouts.
 */
public class LayoutManager extends ConfigDBDeployableManager {

    /**
     * Database name reported for layouts in general; the folder-aware overload returns it for
     * every folder except the two that it routes to "layouts".
     */
    public static final String DB_LAYOUT_NAME = "layout";

    /**
     * Custom column manager, resolved from the service on first use and then reused; its workspace
     * path is also the key for custom columns in the dependency map.
     */
    private IDeployableManager ccManager = null;

    /**
     * Algorithm manager, cached after the first lookup; it copies algorithm source and class files
     * and supplies the Deployable used to translate algorithm files.
     */
    private IDeployableManager algoManager = null;

    /**
     * View manager, cached; it finds and reads the per-user "gui.preferences" objects for the
     * toolbar and columns configs.
     */
    private IDeployableManager viewManager = null;

    /**
     * Custom icon manager, cached; callers cast it to FileSystemDeployableManager to reach the
     * deployable used for icon files.
     */
    private IDeployableManager customIconManager = null;

    /**
     * Management service, obtained once through the proxy and shared by the manager lookups and
     * the blotter queries for menu type, ipts data and blotter number.
     */
    private ServerSideDeploymentManagementService service = null;

    /**
     * Passes the deployable to the config-database base class; no manager or service lookup
     * happens here, since all of them are deferred until first needed.
     */
    public LayoutManager(Deployable deployable) throws Exception {
        super(deployable);
    }

    /**
     * Shared by all instances; filled once by the static initializer and queried only by
     * getImmutableColumns.
     */
    private static ImmutableColumnsManager manager;

    static {
        // Runs once when the class is initialized, so the immutable custom column list is loaded
        // before any instance can query it; an unchecked exception here stops the class from
        // initializing.
        manager = ImmutableColumnsManager.getInstance();
        manager.loadImmutableCustomColumns();
    }

    private ServerSideDeploymentManagementService getManagementService() throws IOException {
        if (service == null) {
            try {
                // The proxy result is cast to the server-side type because getManagerFromPath and
                // the blotter queries are called on it; a failed cast is reported like any other
                // exception below.
                service = (ServerSideDeploymentManagementService) DeploymentManagmentServiceProxy.getManagmentService();
            } catch (Exception ex) {
                Log.error(getClass().getName(), "getManagementService", "Cannot get Management Service ",
                        new Object[] {ex.getMessage()});
                // Only the message is kept and the original exception is not chained, so callers
                // see a plain IOException.
                throw new IOException(ex.getMessage());
            }
        }

        // After the first success the cached service is returned without touching the proxy; after
        // a failure the field stays null, so the next call tries again.
        return service;
    }

    /**
     * Each manager getter follows the same pattern: the manager is resolved from its workspace
     * path on the first call and kept in its field, and an IOException from the service lookup
     * propagates to the caller.
     */
    private IDeployableManager getCustomColumnManager() throws IOException {
        if (ccManager == null) {
            ccManager = getManagementService().getManagerFromPath("/data/workspace/customcols");
        }

        return ccManager;
    }

    private IDeployableManager getAlgoManager() throws IOException {
        if (algoManager == null) {
            algoManager = getManagementService().getManagerFromPath("/data/workspace/algorithms");
        }

        return algoManager;
    }

    private IDeployableManager getViewManager() throws IOException {
        if (viewManager == null) {
            viewManager = getManagementService().getManagerFromPath("/data/workspace/views");
        }

        return viewManager;
    }

    /**
     * Callers cast this result to FileSystemDeployableManager to call getDeployable when
     * translating icon files.
     */
    private IDeployableManager getCustomIconManager() throws IOException {
        if (customIconManager == null) {
            customIconManager = getManagementService().getManagerFromPath("/data/workspace/img");
        }
        return customIconManager;
    }

    @Override
    public String getDBNameOfDeployable() {
        // Used when no folder is known, and as the fallback for ordinary blotter folders in the
        // overload below.
        return DB_LAYOUT_NAME;
    }

    //Routing between config and ORder Pane Shown folder to Layouts db
    @Override
    public String getDBNameOfDeployable(String folderName) {
        // Only the exact folder names "config" and "order_pane.shown" are routed to "layouts";
        // null or any other name falls through to "layout", so a folder "blotterA" gives "layout".
        if (folderName != null && (folderName.equals("config") || folderName.equals("order_pane.shown"))) {
            return "layouts";
        }
        return getDBNameOfDeployable();
    }

    private boolean isValidBaseBlotterLayout(WorkspaceObject layoutObject) throws IOException {
        // A layout counts as a base blotter layout unless its blotter segment is one of the two
        // folders routed to "layouts"; the dependency, duplication and immutable-column code skips
        // those. A path without exactly four segments throws from getBlotterName.
        String blotterName = getBlotterName(layoutObject);
        if (blotterName != null && (blotterName.equals("config") || blotterName.equals("order_pane.shown"))) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private ResultObject getDependentCustomColumns(String userID,
                                                   WorkspaceObject layoutObject) throws IOException {
        // Overload used by duplicateConfigs and deleteDependencies: it checks the arguments,
        // returns null for non-base layouts, and otherwise decodes the layout before delegating to
        // the three-argument version, which may also return null.
        if (userID == null || layoutObject == null) {
            Log.error(getClass().getName(), "getDependencies", "Arguments cannot be null userID  " + userID +
                    " object " + layoutObject);
            // Null arguments are logged and thrown as IOException, so callers that catch
            // IOException per item record them like any other lookup failure.
            throw new IOException("Arguments cannot be null userID  " + userID + " object " + layoutObject);
        } else {
            if(!isValidBaseBlotterLayout(layoutObject)){
                return null;
            }
            BaseBlotterLayout bean = getLayoutBean(userID, layoutObject);
            return getDependentCustomColumns(userID, layoutObject, bean);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResultObject getDependencies(String userID,
                                        WorkspaceObject layoutObject, boolean recursive)
            throws IOException {
        // Collects every exception from the four categories below, together with the final map of
        // results.
        ResultObject masterResultObject = new ResultObject();
        if (userID == null || layoutObject == null) {
            Log.error(getClass().getName(), "getDependentAlgorithms", "Arguments cannot be null userID  " + userID +
                    " object " + layoutObject);
            throw new IOException("Arguments cannot be null userID  " + userID + " object " + layoutObject);
        } else {

            Map<String, WorkspaceObject[]> dependencyMap = new HashMap<String, WorkspaceObject[]>();
            // Special blotters get a result holding an empty map rather than null, so callers can
            // always read the map.
            if(!isValidBaseBlotterLayout(layoutObject)){
               masterResultObject.setResult(dependencyMap);
               return masterResultObject;
            }
            ResultObject resultObject = null;
            // The layout is decoded once and the bean is shared by the custom column, algorithm
            // and icon lookups; a decoding failure here escapes the method, unlike failures inside
            // the four blocks below.
            BaseBlotterLayout bean = getLayoutBean(userID, layoutObject);

                 
            // Each category has its own try so that an IOException in one is recorded and the
            // remaining categories are still gathered; only non-empty lists become map entries.
            try {
                resultObject = getDependentCustomColumns(userID, layoutObject, bean);
                if (resultObject != null) {
                    List<WorkspaceObject> dependentCustomColumns = (List<WorkspaceObject>) resultObject.getResult();
                    if (dependentCustomColumns != null && dependentCustomColumns.size() != 0) {
                        dependencyMap.put("/data/workspace/customcols",
                                dependentCustomColumns.toArray(new WorkspaceObject[dependentCustomColumns.size()]));
                    }
                    // Per-item problems collected inside the helper are merged even when its list
                    // is empty.
                    masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                }

            } catch (IOException ex) {
                Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent custom columns for " + layoutObject);
                masterResultObject.addException("Error in fetching dependent custom columns for " + layoutObject, ex);
            }

            try {
                resultObject = getDependentAlgorithms(userID, layoutObject, bean);
                if (resultObject != null) {
                    List<WorkspaceObject> algoObjects = (List<WorkspaceObject>) resultObject.getResult();
                    if (algoObjects != null && algoObjects.size() != 0) {
                        dependencyMap.put("/data/workspace/algorithms",
                                algoObjects.toArray(new WorkspaceObject[algoObjects.size()]));
                    }
                    masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                }
            } catch (IOException ex) {
                Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent algos for " + layoutObject);
                masterResultObject.addException("Error in fetching dependent algos for " + layoutObject, ex);
            }

            try {
                // Views are the user's toolbar and columns preference objects; they are found by
                // user alone, not from the layout's contents.
                resultObject = getDependentViews(userID, layoutObject);
                if (resultObject != null) {
                    List<WorkspaceObject> viewObjects = (List<WorkspaceObject>) resultObject.getResult();
                    if (viewObjects != null && viewObjects.size() != 0) {
                        dependencyMap.put("/data/workspace/views",
                                viewObjects.toArray(new WorkspaceObject[viewObjects.size()]));
                    }
                    masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                }

            } catch (IOException ex) {
                Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent views for " + layoutObject);
                masterResultObject.addException("Error in fetching dependent views for " + layoutObject, ex);
            }

            try {
                resultObject = getDependentCustomIcons(userID, layoutObject, bean);
                if (resultObject != null) {
                    List<WorkspaceObject> customIconObjects = (List<WorkspaceObject>) resultObject.getResult();
                    if (customIconObjects != null && customIconObjects.size() != 0) {
                        dependencyMap.put("/data/workspace/img", customIconObjects.toArray(new
                                WorkspaceObject[customIconObjects.size()]));
                    }
                    masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                }
            } catch (IOException ex) {
                Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent Custom Icons for " +
                        layoutObject);
                masterResultObject.addException("Error in fetching dependent Custom Icons for " +
                        layoutObject, ex);
            }

            // The map is set last; when every category is empty or failed it is still an empty,
            // non-null map.
            masterResultObject.setResult(dependencyMap);
        }
        return masterResultObject;
    }

    @SuppressWarnings("unchecked")
    private ResultObject getDependentViews(String userID, WorkspaceObject layoutObject)
            throws IOException {
        // Looks up the toolbar and columns preference objects separately, so a failure on one
        // still returns the other; a missing object is left out rather than added as null.
        List<WorkspaceObject> viewObjects = new ArrayList<WorkspaceObject>();
        ResultObject resultObject = new ResultObject();
        try {
            WorkspaceObject toolbarAlgoObject = getToolbarWorkspaceObject(userID);
            if (toolbarAlgoObject != null) {
                viewObjects.add(toolbarAlgoObject);
            }
        } catch (IOException ex) {
            Log.error(getClass().getName(), "getDependentViews", "Error in retrieveing toolbar config for " + userID);
            resultObject.addException("Error in retrieveing toolbar config for " + userID, ex);
        }

        try {
            WorkspaceObject columnsObject = getColumnsWorkspaceObject(userID);
            if (columnsObject != null) {
                viewObjects.add(columnsObject);
            }
        } catch (IOException ex) {
            Log.error(getClass().getName(), "getDependentViews", "Error in retrieveing columns config for " + userID);
            resultObject.addException("Error in retrieveing columns config for " + userID, ex);
        }
        resultObject.setResult(viewObjects);
        return resultObject;
    }

    @SuppressWarnings("unchecked")
    private ResultObject getDependentAlgorithms(String userID, WorkspaceObject layoutObject,
                                                BaseBlotterLayout layoutBean)
            throws IOException {
        // Returns null when the layout has no visible type-4 columns or the user has no toolbar
        // config; otherwise it returns a list, possibly empty, with per-algorithm failures
        // recorded against the layout object.
        Set<String> algoColNames = getAlgoColumns(layoutBean);
        if (algoColNames == null || algoColNames.isEmpty()) {
            Log.debug(getClass().getName(), "getDependentAlgorithms", "No algo columns for layout " + layoutObject);
            return null;
        }
        AlgorithmToolbarConfig toolbarConfig = getToolbarConfig(userID);
        if (toolbarConfig == null) {
            Log.debug(getClass().getName(), "getDependentAlgorithms", "No toolbar config for user " + userID);
            return null;
        }
        @SuppressWarnings("unchecked") 
        Map<String, Object> srcAlgoButtonMap = (Map<String, Object>) toolbarConfig.getMapAlgorithmButtons();
        // Groups the type-2 buttons by the part of their key before ':', mapping column name to
        // algorithm name within each group.
        Map<String, Map<String, String>> columnNameToAlgoNameMapPerKey = prepareColumnNameToAlgoNameMap(srcAlgoButtonMap);

        String blotterName = getBlotterName(layoutObject);
        // Menu type and ipts data are both read from the service by blotter name; ipts data picks
        // the algorithm subfolder in getAlgoFile.
        int menuType = getManagementService().getMenuType(blotterName);
        // Buttons are grouped under "2," plus the menu type, so menuType 3 selects group "2,3",
        // which holds keys such as "2,3: MyAlgo".
        String algoButtonKey = "2," + menuType;
        Map<String, String> columnNameToAlgoNameMap = columnNameToAlgoNameMapPerKey.get(algoButtonKey);
        List<WorkspaceObject> algoObjects = new ArrayList<WorkspaceObject>();
        int iptsData = getManagementService().getIPTSData(blotterName);
        ResultObject resultObject = new ResultObject();
        // A missing or empty group leaves the list empty but still returns a result.
        if (columnNameToAlgoNameMap != null && !columnNameToAlgoNameMap.isEmpty()) {
            Set<Map.Entry<String, String>> entries = columnNameToAlgoNameMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                try {
                    String columnName = entry.getKey();
                    // Only columns that are both mapped in the toolbar group and present as
                    // visible type-4 columns in the layout lead to an algorithm.
                    if (algoColNames.contains(columnName)) {
                        String algoName = entry.getValue();
                        // The last argument, 2, selects the "menu" folder in getAlgoFile.
                        File algoFile = getAlgoFile(userID, algoName, iptsData, 2);
                        if (!algoFile.exists()) {
                            // A missing file is a warning: it is recorded against the layout and
                            // the loop moves on to the next column.
                            throw new DeploymentWarning(algoFile +
                                    " does not exist. May be it needs to be synced or has been deleted from the server");
                        }
                        //Class files are added only when no installer class is configured.
                        Deployable algoDeployable = getAlgoManager().getDeployable();
                        String installerClassName = algoDeployable.getInstallerClassName();
                        // When the algorithm deployable names an installer class, only the source
                        // file is added; otherwise the class files found by name in the same
                        // directory are added first.
                        if (installerClassName == null || installerClassName.isEmpty()) {
                            List<File> classFiles = FileSystemUtil.getClassFiles(algoFile.getName(),
                                    algoFile.getParent());
                            for (File classFile : classFiles) {
                                WorkspaceObject classObject = FileSystemUtil.getWorkspaceObject(userID,
                                        classFile);
                                algoObjects.add(WorkspaceObjectUtil.translateActualToDeployable(getAlgoManager().
                                        getDeployable(), classObject));
                            }
                        }

                        WorkspaceObject algoWkspcObject = FileSystemUtil.getWorkspaceObject(userID,
                                algoFile);
                        // Files are translated from their actual workspace location into the
                        // algorithm deployable's form before being returned.
                        algoObjects.add(WorkspaceObjectUtil.translateActualToDeployable(getAlgoManager().
                                getDeployable(), algoWkspcObject));

                    }
                } catch (DeploymentWarning warning) {
                    Log.warning(getClass().getName(), "getDependentAlgorithms", warning.getMessage());
                    resultObject.addException(layoutObject, warning);
                } catch (IOException ex) {
                    Log.error(getClass().getName(), "getDependentAlgorithms", ex.getMessage());
                    resultObject.addException(layoutObject, ex);
                }
            }
        }
        resultObject.setResult(algoObjects);
        return resultObject;
    }

    @SuppressWarnings("unchecked")
    private ResultObject getDependentCustomIcons(String userID, WorkspaceObject layoutObject,
                                                 BaseBlotterLayout layoutBean)
            throws IOException {
        // Collects custom icon files for toolbar buttons whose menu type matches the blotter's,
        // whose column is a visible type-4 column in the layout, and whose icon counts as custom.
        // The result always carries a list, and a failure for one button is recorded while the
        // loop continues.
        String blotterName = getBlotterName(layoutObject);

        int menuType = getManagementService().getMenuType(blotterName);
        // Null when the bean or its column states are missing; the null check in the filter below
        // then rejects every button, giving an empty list.
        Set<String> algoColNames = getAlgoColumns(layoutBean);
        List<WorkspaceObject> iconObjects = new ArrayList<WorkspaceObject>();
        ResultObject resultObject = new ResultObject();
        AlgorithmToolbarConfig toolbarConfig = getToolbarConfig(userID);
        if (toolbarConfig == null){
        	resultObject.setResult(iconObjects);
        	return resultObject;
        }
	    @SuppressWarnings("unchecked") 

        	Map<String, Object> algoButtonMap = (Map<String, Object>) toolbarConfig.getMapAlgorithmButtons();
         // MapUtils.isEmpty treats null and empty alike, so either case returns the empty list.
         if(MapUtils.isEmpty(algoButtonMap)){
         	resultObject.setResult(iconObjects);
         	return resultObject;
         }
        for (Map.Entry<String, Object> entry : algoButtonMap.entrySet()) {
            try {
				AlgorithmToolbarConfig.AlgoButton algoButton = (AlgorithmToolbarConfig.AlgoButton) entry.getValue();
				// All three conditions must hold; a button on another menu type or for a column
				// not shown in this layout contributes nothing.
				if (algoButton.getMenuType() == menuType && algoColNames != null
						&& algoColNames.contains(algoButton.getColumnName())
						&& isCustomAlgorithmIcon(algoButton)) {
					File[] iconFiles = getCustomIcons(userID, algoButton);
                    for(File iconFile : iconFiles){
						WorkspaceObject iconWkspcObject = FileSystemUtil.getWorkspaceObject(userID, iconFile);
						// Each icon file is translated to the icon deployable's form before it is
						// listed.
						iconObjects.add(WorkspaceObjectUtil.translateActualToDeployable(((FileSystemDeployableManager)getCustomIconManager())
                                .getDeployable(), iconWkspcObject));
                    }
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(),"getDependentCustomIcons", ex.getMessage());
				resultObject.addException(layoutObject, ex);
			}
        }
        resultObject.setResult(iconObjects);
        return resultObject;
    }

	private boolean isCustomAlgorithmIcon(AlgorithmToolbarConfig.AlgoButton algoButton) {
		// A button's icon counts as custom when its type is 2 and its icon name does not start
		// with "images/"; for example "images/buy.png" does not count and "myIcons/buy.png" does.
		return (algoButton.getButtonType() == 2 &&
				!algoButton.getIconName().startsWith("images/"));
	}

	private int getIptsData(WorkspaceObject layoutObject)
            throws IOException {
    	// Both this helper and getMenuType below derive the blotter name from the layout path and
    	// ask the service; getDependentCustomColumns treats an ipts value of -1 as invalid.
    	String blotterName = getBlotterName(layoutObject);
        return getManagementService().getIPTSData(blotterName);

    }

    private int getMenuType(WorkspaceObject layoutObject)
            throws IOException {
    	String blotterName = getBlotterName(layoutObject);
        return getManagementService().getMenuType(blotterName);

    }
    
    private String getBlotterName(WorkspaceObject layoutObject) throws IOException{
    	String filePath = layoutObject.getPath();
        // For a path such as "/layout/blotterA/myLayout" the split gives "", "layout", "blotterA"
        // and "myLayout", so the blotter name at index 2 is "blotterA".
        String[] pathSplits = filePath.split("/");
        // String.split drops trailing empty strings, so a trailing slash leaves the count
        // unchanged, but any extra or missing segment fails this check.
        if (pathSplits.length != 4) {
            Log.error(getClass().getName(), "getIptsData", "Invalid layout object " + layoutObject);
            throw new IOException("Invalid layout object " + layoutObject);
        }
        String blotterName = pathSplits[2];
        
        return blotterName;
    }

    private Set<String> getAlgoColumns(BaseBlotterLayout bean)
            throws IOException {
        // A null bean or a layout without column states gives null, which getDependentAlgorithms
        // reads as having no such columns.
        if(bean==null){
        	return null;
        }
        Map<String, ColumnState> columnStateMap = null;
        columnStateMap = bean.getColumnStates();
        if(columnStateMap == null || columnStateMap.size() == 0){
        	return null;
        }
        Set<String> algoColumns = new HashSet<String>();
        Collection<ColumnState> columnStates = columnStateMap.values();
        for (ColumnState colState : columnStates) {
            // Only visible columns whose state type is 4 are collected.
            if (colState.getType() == 4 && colState.isVisible()) {
                algoColumns.add(colState.getName());
            }
        }
        return algoColumns;
    }

    protected Set<String> getAllColumns(BaseBlotterLayout layoutBean){
        // Returns every column name in the layout, hidden ones included, and an empty set rather
        // than null when there are no column states; the bean itself must not be null.
        Map<String, ColumnState> columnStateMap = layoutBean.getColumnStates();
        Iterator states;
        Set<String> columnNames = new HashSet<String>();
        if(columnStateMap == null || columnStateMap.size() == 0){
        	return columnNames;
        }
        states = columnStateMap.values().iterator();
        while(states.hasNext()){
        	ColumnState state = (ColumnState)states.next();
        	columnNames.add(state.getName());
        }
        return columnNames;
    }
//----------------------------------------------ColumnNames Utility Methods Starts---------------------------//
     protected Set<String> getImmutableColumns(String userID, WorkspaceObject layoutObject) throws IOException{
        // Returns null for special blotters and for layouts without columns; otherwise it returns
        // the column names, hidden ones included, that the shared manager reports as immutable for
        // this blotter's ipts data.
        if(!isValidBaseBlotterLayout(layoutObject)){
           return null;
        }
        BaseBlotterLayout layoutBean = getLayoutBean(userID, layoutObject);
        Set<String> columnNames = getAllColumns(layoutBean);
        if(columnNames == null || columnNames.isEmpty()){
        	return null;
        }
        String blotterName = getBlotterName(layoutObject);
        // The ipts value is narrowed to short for the manager's lookup, so values outside the
        // short range would wrap.
        short iptsData = (short)getManagementService().getIPTSData(blotterName);
        Set<String> immutableColumns = new HashSet<String>();
        for(String columnName: columnNames){
        	if(manager.isImmutableColumnExists(iptsData, columnName))
        		immutableColumns.add(columnName);
        }
        return immutableColumns;
      }
//----------------------------------------------ColumnNames Utility Methods Ends---------------------------//


    public BaseBlotterLayout getLayoutBean(String userID,
                                           WorkspaceObject layoutObject) throws IOException {
        // Decodes the stored layout XML. A BaseBlotterLayout is returned as it is, a
        // BaseBlotterLayout2 is turned into a new bean by copying only its column states, and any
        // other decoded type yields null.
        InputStream is = null;
        BaseBlotterLayout bean = null;
        try {
            is = getInputStream(userID, layoutObject);

            Object decodedObj = decodeXML(is, layoutObject);
            if (decodedObj instanceof BaseBlotterLayout) {
                bean = (BaseBlotterLayout) decodedObj;
            } else if (decodedObj instanceof BaseBlotterLayout2) {
                bean = new BaseBlotterLayout();
                bean.setColumnStates(((BaseBlotterLayout2) decodedObj).getColumnStates());
            }

        } finally {
            // The stream is closed even when decoding throws; an IOException from close propagates
            // to the caller.
            if (is != null) {
                is.close();
            }
        }

        return bean;
    }

    /**
     * Includes copying of the toolbar config file too if copyDependencies flag is true
     */
    @Override
    @SuppressWarnings("unchecked")
    protected ResultObject duplicateConfigs(String srcUser, List<String> destUsers, List<WorkspaceObject> objects,
                                            boolean copyDependencies) throws IOException {
        // The base class copies the layouts themselves first; everything after this only adds
        // dependency work to the same result, and all of it is skipped when copyDependencies is
        // false.
        ResultObject masterResultObject = super.duplicateConfigs(srcUser, destUsers, objects, copyDependencies);
        if (!copyDependencies) {
            return masterResultObject;
        }

        // The source toolbar and columns configs are read once and reused for every layout; either
        // may be null when the source user has none, which disables the matching step below.
        AlgorithmToolbarConfig srcToolbarConfig = getToolbarConfig(srcUser);
        Map<String, Object> srcAlgoButtonMap = null;
        Map<String, Map<String, String>> columnNameToAlgoNameMap = null;
        if(srcToolbarConfig != null){
            srcAlgoButtonMap = (Map<String, Object>) srcToolbarConfig.getMapAlgorithmButtons();
            columnNameToAlgoNameMap = prepareColumnNameToAlgoNameMap(srcAlgoButtonMap);
        }

        Map<String, ColumnPreferences>[] srcColumnsMap = getColumnsConfig(srcUser);
        Map<Integer, Set<String>> blotterNumToColumnNameMap = null;
        if(srcColumnsMap != null){
            // Maps each blotter index to the names of the columns that have preferences in the
            // source columns config.
            blotterNumToColumnNameMap = prepareBlotterNumToColumnNameMap(srcColumnsMap);
        }
            // Each layout goes through three steps: copy its custom columns, add its algorithm
            // buttons and icons to each destination toolbar, then copy its column preferences.
            // Special blotters are skipped entirely.
            for (WorkspaceObject wkspcObject : objects) {
                if(!isValidBaseBlotterLayout(wkspcObject)){
                   continue;
                }
            try {
                // Custom columns are found for the source user and copied by the custom column
                // manager; a null result, meaning no custom columns, skips only this copy.
                ResultObject resultObject = getDependentCustomColumns(srcUser, wkspcObject);
                if (resultObject != null) {
                    masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
                    List<WorkspaceObject> sourceCustomCols =
                            (List<WorkspaceObject>) resultObject.getResult();
                    // A null list moves straight to the next layout, so its toolbar and column
                    // preference steps are not run either.
                    if (sourceCustomCols == null) {
                        continue;
                    }
                    
                    Log.info(getClass().getName(), "duplicateConfigs", "Copying dependencies of " +
                            wkspcObject);
                    ResultObject copyResultObject = getCustomColumnManager().copy(srcUser,
                            destUsers, sourceCustomCols, copyDependencies);
                    if (copyResultObject != null) {
                        masterResultObject.appendExceptionMap(copyResultObject.getExceptionMap());
                    }

                }
            } catch (IOException ex) {
                Log.error(getClass().getName(), "duplicateConfigs", "Could not copy dependencies for " +
                        wkspcObject);
                masterResultObject.addException(wkspcObject, ex);
            }

            //Update the toolbar config with the correct algorithms
            BaseBlotterLayout bean = getLayoutBean(srcUser, wkspcObject);
            // Returns all visible columns of the layout, custom or not, or an immutable empty set;
            // both the algorithm step and the preference step filter by it.
            Set<String> allColumnNames = getCustomColumNames(bean);
            if(srcAlgoButtonMap != null && !srcAlgoButtonMap.isEmpty()) {
                int menuType = getMenuType(wkspcObject);
                // Same group key as in getDependentAlgorithms, for example "2,3" for menu type 3.
                String index = "2," + menuType;
                Map<String, String> srcColumnNameToAlgoNameMapPerGroup = columnNameToAlgoNameMap.get(index);

                for (String destUser : destUsers) {
                    try {
                        // A destination without a toolbar config starts from a new one, which is
                        // later saved for that user.
                        AlgorithmToolbarConfig targetToolbarConfig = getToolbarConfig(destUser);
                        if (targetToolbarConfig == null) {
                            targetToolbarConfig = new AlgorithmToolbarConfig();
                        }
                        Map<String, Object> targetAlgoButtonMap = (Map<String, Object>) targetToolbarConfig.getMapAlgorithmButtons();
                        Map<String, Map<String, String>> targetColumnNameToAlgoNameMap =
                                prepareColumnNameToAlgoNameMap(targetAlgoButtonMap);
                        Map<String, String> targetColumnNameToAlgoMapPerGroup =
                                targetColumnNameToAlgoNameMap.get(index);

                        for (String columnName : allColumnNames) {
                            // Columns with no algorithm in the source group, or a missing group,
                            // are skipped.
                            if (srcColumnNameToAlgoNameMapPerGroup == null ||
                                    !srcColumnNameToAlgoNameMapPerGroup.containsKey(columnName)) {
                                continue;
                            }
                            
                            try {
                                List<WorkspaceObject> algoObjects = new ArrayList<WorkspaceObject>();
                                String algoName = srcColumnNameToAlgoNameMapPerGroup.get(columnName);
                                // Rebuilds the source button key in the "group: name" form that
                                // prepareColumnNameToAlgoNameMap splits, such as "2,3: MyAlgo";
                                // the lookup below only finds stored keys written exactly this
                                // way, with one space after the colon.
                                String key = index + ": " + algoName;
                                // The algorithm file is resolved in the source user's workspace
                                // under the "menu" folder.
                                File algoFile = getAlgoFile(srcUser, algoName, getIptsData(wkspcObject), 2);
                                if (!algoFile.exists()) {
                                    Log.error(getClass().getName(), "duplicateConfigs", "Though the layout bean has " +
                                            "an algo column the algo file does not exist on the server. May be it " +
                                            "needs to be synced or has been deleted");
                                    // A missing file is recorded for this column and the loop goes
                                    // on to the next column and the later steps.
                                    throw new DeploymentWarning(algoFile +
                                            " does not exist. May be it needs to be synced or has been deleted from " +
                                            "the server");
                                }
                                //Class files are added only when no installer class is configured.
                                Deployable algoDeployable = getAlgoManager().getDeployable();
                                String installerClassName = algoDeployable.getInstallerClassName();
                                if (installerClassName == null || installerClassName.isEmpty()) {
                                    List<File> classFiles = FileSystemUtil.getClassFiles(algoFile.getName(),
                                            algoFile.getParent());
                                    for (File classFile : classFiles) {
                                        WorkspaceObject classObject = FileSystemUtil.getWorkspaceObject(srcUser, classFile);
                                        algoObjects.add(WorkspaceObjectUtil.translateActualToDeployable(getAlgoManager().
                                                getDeployable(), classObject));
                                    }
                                }
                                WorkspaceObject algoWkspcObject = FileSystemUtil.getWorkspaceObject(srcUser, algoFile);
                                algoWkspcObject = WorkspaceObjectUtil.translateActualToDeployable(getAlgoManager().
                                        getDeployable(), algoWkspcObject);
                                algoObjects.add(algoWkspcObject);

                                List<String> targetUsers = new ArrayList<String>();
                                targetUsers.add(destUser);
                                // Files are copied to one destination user at a time, so a failure
                                // affects only that user's button.
                                ResultObject childResultObject = getAlgoManager().copy(srcUser, targetUsers,
                                        algoObjects, copyDependencies);
                                masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
                                //Copy the toolbar config only if copying the files has succeeded
                                if(childResultObject.getExceptionMap().isEmpty()) {
                                    // The button is added only when the copy reported no
                                    // exceptions, so a failed copy leaves this button out at this
                                    // step.
                                    targetAlgoButtonMap.put(key, srcAlgoButtonMap.get(key));
                                }
                            } catch (DeploymentWarning warning) {
                                Log.error(getClass().getName(), "duplicateConfigs", warning.getMessage());
                                masterResultObject.addException("Could not update toolbar config for column " +
                                columnName, warning);
                            } catch (IOException ex) {
                                Log.error(getClass().getName(), "duplicateConfigs", ex.getMessage());
                                masterResultObject.addException("Error in updating toolbar config for column " +
                                        columnName, ex);
                            }

                        }
                        // The toolbar is saved after the algorithm step and before icons are
                        // tried, so algorithm buttons are kept even if icon copying fails.
                        updateToolBarConfig(destUser, targetToolbarConfig);
                        //Now copy custom icon
                        try {
                            // Each source button with the layout's menu type, a column visible in
                            // the layout and a custom icon has its icon files copied and is then
                            // put in the target map under the same key, whatever the copy
                            // reported; the config is then saved a second time.
                            for (Map.Entry<String, Object> entry : srcAlgoButtonMap.entrySet()) {
                                AlgorithmToolbarConfig.AlgoButton srcAlgoButton = (AlgorithmToolbarConfig.AlgoButton) entry.getValue();
                                if (srcAlgoButton.getMenuType() == menuType && allColumnNames.contains(srcAlgoButton.columnName)
                                        && isCustomAlgorithmIcon(srcAlgoButton)) {
                                    ResultObject childResultObject = copyIcon(srcUser, destUser, entry.getKey(),
                                            srcAlgoButton);
                                    masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
                                    targetAlgoButtonMap.put(entry.getKey(), srcAlgoButton);
                                }
                            }
                            updateToolBarConfig(destUser, targetToolbarConfig);

                        } catch (IOException ex) {
                            Log.error(getClass().getName(), "copyCustomIcons", "Could not copy Custom Icons for user " +
                                    destUser + " from user " + srcUser, new Object[]{ex.getMessage()});
                            masterResultObject.addException("Could not copy Custom Icons for user " +
                                    destUser + " from user " + srcUser, ex);
                        }

                    } catch (IOException ex) {
                        Log.error(getClass().getName(), "duplicateConfigs", "Error in updating the toolbar config of " +
                                "user " + " " + destUser, new Object[] {ex.getMessage()});
                        masterResultObject.addException(wkspcObject, ex);
                    }
                }
            }
            // Column preferences are copied per blotter: the blotter number from the service
            // indexes the source array, and only entries for the layout's visible columns are
            // copied, replacing destination entries with the same name.
            if(srcColumnsMap != null){
                int blotterNum = getManagementService().getBlotterNumber(getBlotterName(wkspcObject));
                Map<String, ColumnPreferences> srcBlotterColumnMap = srcColumnsMap[blotterNum];
                if(srcBlotterColumnMap == null || srcBlotterColumnMap.isEmpty()){
                    // An empty or missing source map for this blotter ends the processing of this
                    // layout.
                    continue;
                }
                for(String destUser: destUsers){
                    try {
                        Map<String, ColumnPreferences>[] targetColumnsMap = getColumnsConfig(destUser);
                        if(targetColumnsMap == null){
                            // A destination without a columns config gets twenty empty per-blotter
                            // maps, so blotter numbers 0 to 19 can index it.
                            targetColumnsMap = createEmptyMaps();
                        }
                        Map<String, ColumnPreferences> targetBlotterColumnMap = targetColumnsMap[blotterNum];
                        // blotterNumToColumnNameMap is non-null here because it is built whenever
                        // srcColumnsMap is non-null.
                        Set<String> srcColumnNames = blotterNumToColumnNameMap.get(blotterNum);
                        for(String srcColumnName : srcColumnNames){
                            if(allColumnNames.contains(srcColumnName)){
                                ColumnPreferences srcColumnPreference = srcBlotterColumnMap.get(srcColumnName);
                                targetBlotterColumnMap.put(srcColumnName, srcColumnPreference);
                            }
                        }
                        // Saved once for each destination and layout, after all matching
                        // preferences are merged.
                        updateColumnsConfig(destUser, targetColumnsMap);
                    } catch (IOException ex) {
                        Log.error(getClass().getName(), "duplicateConfigs", "Error in updating the columns config " +
                                "for " + destUser, new Object[] {ex.getMessage()});
                        masterResultObject.addException(wkspcObject, ex);
                    }
                }
            }


        }
        return masterResultObject;
    }

    @SuppressWarnings("unchecked")
    private Map<String, ColumnPreferences>[] createEmptyMaps(){
        // Builds the array used when a destination has no columns config; each slot gets its own
        // HashMap, so writes for one blotter do not touch another.
        Map[] newMap = new Map[20];
        for(int i=0; i<newMap.length; i++)
            newMap[i] = new HashMap<String, ColumnPreferences>();
        return newMap;
    }

    private Map<Integer, Set<String>> prepareBlotterNumToColumnNameMap(
            Map<String, ColumnPreferences>[] srcColumnsMap) {
        // Keys each source blotter's column name set by its array position; every slot is expected
        // to hold a map.
        Map<Integer, Set<String>> blotterNumToColumnNameMap = new HashMap<Integer, Set<String>>();
        for (int i = 0; i < srcColumnsMap.length; i++) {
            Map<String, ColumnPreferences> blotterPrefMap = srcColumnsMap[i];
            blotterNumToColumnNameMap.put(i, blotterPrefMap.keySet());
        }
        return blotterNumToColumnNameMap;
    }

    private File getAlgoFile(String userName, String algoName, int iptsData, int algoType) {
        // For algoName "MyAlgo" and algoType 2 the result is the user's workspace directory, then
        // the trimmed algorithms path, "menu", the subfolder chosen by ipts data, and
        // "MyAlgo.java".
        String completeAlgoName = algoName + ".java";
        String subFolderName = FileSystemDeployableManager.getAlgoSubFolder(iptsData);
        String deployablePath = FileSystemUtil.getTrimmedDeployablePath("/data/workspace/algorithms");
        String algoTypeFolder = "";
        // algoType 2 selects "menu", 1 "destination" and 0 "toplevel"; any other value leaves this
        // path segment empty.
        if(algoType == 2){
            algoTypeFolder = "menu";
        } else if(algoType == 1){
            algoTypeFolder = "destination";
        } else if(algoType == 0){
            algoTypeFolder = "toplevel";
        }
        String relativeAlgoPath = deployablePath + File.separator + algoTypeFolder + File.separator + subFolderName +
                File.separator + completeAlgoName;

        String workspaceDir = FileSystemUtil.getWorkSpaceDir(userName);
        // A separator is appended only when missing, so the workspace directory and the relative
        // path are joined by exactly one separator.
        if (!workspaceDir.endsWith(File.separator)) {
            workspaceDir = workspaceDir + File.separator;
        }
        String completeFilePath = workspaceDir + relativeAlgoPath;
        return new File(completeFilePath);
    }


    private void updateToolBarConfig(String destUser, AlgorithmToolbarConfig targetToolbarConfig)
            throws IOException {
        try{
            // Saves the whole toolbar config under subtype "gui.preferences" and name
            // "toolbar.algorithm", the same pair that getToolbarWorkspaceObject searches for; a
            // database error becomes an IOException carrying only its message.
            IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
            configUtil.saveObject(destUser, "gui.preferences", "toolbar.algorithm", targetToolbarConfig);
        } catch(SQLException ex){
            Log.error(getClass().getName(), "updateToolBarConfig", "Could not update toolbar config for " +
                    destUser, new Object[] {ex.getMessage()});
            throw new IOException(ex.getMessage());
        }

    }

     private void updateColumnsConfig(String destUser, Map<String, ColumnPreferences>[] columnsConfig)
            throws IOException {
        try{
            // Saves the full per-blotter array under "gui.preferences" and "columns", matching the
            // criteria used by getColumnsWorkspaceObject, so the whole array is replaced and not
            // merged.
            IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
            configUtil.saveObject(destUser, "gui.preferences", "columns",
                    columnsConfig);
        } catch(SQLException ex){
            Log.error(getClass().getName(), "updateColumnsConfig", "Could not update columns config for " +
                    destUser, new Object[] {ex.getMessage()});
            throw new IOException(ex.getMessage());
        }
    }

    public WorkspaceObject getColumnsWorkspaceObject(String srcUser)
            throws IOException {
        // Finds the user's columns preference object through the view manager by user, subtype and
        // config name; a null result is treated as absent by getColumnsConfig and
        // getDependentViews.
        Map<String, Object> criteriaMap = new HashMap<String, Object>();
        criteriaMap.put("USERID", srcUser);
        criteriaMap.put(SUBTYPE, "gui.preferences");
        criteriaMap.put(CONFIGNAME, "columns");
        WorkspaceObject columnsWkspcObject = getViewManager().getWorkspaceObject(criteriaMap);
        return columnsWkspcObject;
    }

    @SuppressWarnings("unchecked")
    public Map[] getColumnsConfig(String srcUser)
            throws IOException {
        // Returns the decoded array of per-blotter column preference maps, or null when the user
        // has none; the decoded object is cast without a check.
        WorkspaceObject columnsWkspcObject = getColumnsWorkspaceObject(srcUser);
        if (columnsWkspcObject == null) {
            return null;
        }
        Map<String, ColumnPreferences>[] columnsMap = null;
        InputStream iStream = null;
        try {
            iStream = getViewManager().getInputStream(srcUser, columnsWkspcObject);
            columnsMap = (Map<String, ColumnPreferences>[]) decodeXML(iStream, columnsWkspcObject);
        } finally {
            if (iStream != null) {
                // Errors while closing are ignored, while read and decode errors still propagate
                // from the try block.
                try {
                    iStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return columnsMap;
    }

    public WorkspaceObject getToolbarWorkspaceObject(String srcUser)
            throws IOException {
        // Same lookup as for columns but with config name "toolbar.algorithm"; getToolbarConfig
        // and getDependentViews both rely on it.
        Map<String, Object> criteriaMap = new HashMap<String, Object>();
        criteriaMap.put("USERID", srcUser);
        criteriaMap.put(SUBTYPE, "gui.preferences");
        criteriaMap.put(CONFIGNAME, "toolbar.algorithm");
        WorkspaceObject toolbarWkspcObject = getViewManager().getWorkspaceObject(criteriaMap);
        return toolbarWkspcObject;
    }

    public AlgorithmToolbarConfig getToolbarConfig(String srcUser)
            throws IOException {
        // Returns null when the user has no toolbar object; otherwise it returns the decoded
        // config, with stream close errors ignored.
        WorkspaceObject toolbarWkspcObject = getToolbarWorkspaceObject(srcUser);

        if (toolbarWkspcObject == null) {
            return null;
        }
        AlgorithmToolbarConfig config = null;
        InputStream iStream = null;
        try {
            iStream = getViewManager().getInputStream(srcUser, toolbarWkspcObject);
            config = (AlgorithmToolbarConfig) decodeXML(iStream, toolbarWkspcObject);
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return config;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResultObject deleteDependencies(String userID, Map<String, WorkspaceObject[]> dependentWkspcObjectMap,
                                              WorkspaceObject layoutObject) throws IOException {
        // Only the custom column entry of the dependency map is handled. A listed custom column is
        // deleted only when no layout of the same blotter, among those returned for the user,
        // still depends on a column with that name.
        ResultObject resultObject = new ResultObject();
        if (dependentWkspcObjectMap == null || dependentWkspcObjectMap.isEmpty()) {
            Log.info(getClass().getName(), "deleteDependencies", "No dependent custom columns for " + layoutObject);
            // Both early returns give an empty result without deleting anything.
            return new ResultObject();
        }
        WorkspaceObject[] dependantCustomColumns =
                dependentWkspcObjectMap.get("/data/workspace/customcols");
        if (dependantCustomColumns == null || dependantCustomColumns.length == 0) {
            return resultObject;
        }
        String blotterName = getBlotterName(layoutObject);
        // The user's layouts of the same blotter are fetched; when there are none, all listed
        // custom columns are deleted in one call.
        WorkspaceObject[] layoutObjects = getWorkspaceObjectsForType(userID, blotterName);
        if(layoutObjects == null || layoutObjects.length == 0){
            Log.info(getClass().getName(), "deleteDependencies", "No other layout is present in the system. Only " +
                    layoutObject);
            resultObject = getCustomColumnManager().delete(userID, Arrays.asList(dependantCustomColumns), true);
            return resultObject;
        }
        // Names are compared rather than objects, so a column counts as used if any layout depends
        // on a column with the same name.
        Set<String> customColumnNames = new HashSet<String>();
        //First fetch the list of all dependent columns from all layouts
        for (WorkspaceObject layout : layoutObjects) {
            try {
                // A layout whose lookup fails adds nothing to the used set, so columns it relies
                // on may be treated as unused.
                ResultObject childResultObject = getDependentCustomColumns(userID, layout);
                if (childResultObject != null) {
                    resultObject.appendExceptionMap(childResultObject.getExceptionMap());
                    List<WorkspaceObject> customCols = (List<WorkspaceObject>) childResultObject.getResult();
                    if (customCols != null) {
                        for(WorkspaceObject customCol : customCols){
                            customColumnNames.add(customCol.getName());
                        }
                    }
                }
            } catch (IOException ex) {
                Log.error(getClass().getName(), "deleteDependencies", "Error in fetching dependencies for " + layout);
                resultObject.addException("Error in fetching dependencies for " + layout, ex);
            }
        }
        //Now compare all the custom columns of this layout with the ones that are retrieved.
        for (WorkspaceObject ccColumn : dependantCustomColumns) {
            try {
                if (customColumnNames.contains(ccColumn.getName())) {
                    continue;
                }
                else{
                    Log.info(getClass().getName(), "deleteDependencies", " Custom Column " + ccColumn + " is not being" +
                            " used anywhere . Hence deleting it.");
                    // Deletes one column per call, so each failure is recorded against its own
                    // column.
                    ResultObject childResultObject = getCustomColumnManager().delete(userID,
                            Arrays.asList(ccColumn), true);
                    resultObject.appendExceptionMap(childResultObject.getExceptionMap());
                }
            } catch (IOException ex) {
                Log.error(getClass().getName(), "deleteDependencies", "Error in deleting customcolumn " + ccColumn);
                resultObject.addException("Error in deleting customcolumn " + ccColumn, ex);
            }
        }
        return resultObject;
    }

    private Map<String, Map<String, String>> prepareColumnNameToAlgoNameMap(Map<String, Object>
                                                                                    algoButtonMap) {
        // For key "2,3: MyAlgo" on a type-2 button for column "Col1", the split gives group "2,3"
        // and the trimmed name "MyAlgo", so the result maps "2,3" to {Col1=MyAlgo}.
        Set<String> keys = algoButtonMap.keySet();
        Map<String, Map<String, String>> columnNameToAlgoNameMap = new HashMap<String, Map<String, String>>();
        for (String key : keys) {
            AlgorithmToolbarConfig.AlgoButton button = (AlgorithmToolbarConfig.AlgoButton) algoButtonMap.get(key);
            // Only type-2 buttons are grouped; buttons of any other type are skipped.
            if (button.buttonType != 2) {
                continue;
            }
            String keyParts[] = key.split(":");
            String columnName = button.getColumnName();
            Map<String, String> columnNameToAlgoNameMapPerGroup = columnNameToAlgoNameMap.get(keyParts[0]);
            if (columnNameToAlgoNameMapPerGroup == null) {
                columnNameToAlgoNameMapPerGroup = new HashMap<String, String>();
            }
            // A later button with the same column name in the same group replaces the earlier
            // algorithm name.
            columnNameToAlgoNameMapPerGroup.put(columnName, keyParts[1].trim());
            columnNameToAlgoNameMap.put(keyParts[0], columnNameToAlgoNameMapPerGroup);
        }
        return columnNameToAlgoNameMap;
    }


    @Override
    public void exportAdditionalFiles(String userName, WorkspaceObject wObject, Zipper zipper) throws IOException {
        // Layouts add no extra files to an export archive; the zipper is left untouched.
        return;
    }

    private ResultObject copyIcon(String srcUser, String destUser, String algoButtonKey, AlgorithmToolbarConfig.AlgoButton algoButton)
            throws IOException {
        // Gathers the button's custom icon files from the source workspace, translates each to the
        // icon deployable's form, and copies them to the single destination user with dependencies
        // enabled; the icon manager's result is returned for merging.
        List<WorkspaceObject> iconObjects = new ArrayList<WorkspaceObject>();
        File[] iconFiles = getCustomIcons(srcUser, algoButton);
        for(File iconFile : iconFiles){
            WorkspaceObject algoWkspcObject = FileSystemUtil.getWorkspaceObject(srcUser, iconFile);
            iconObjects.add(WorkspaceObjectUtil.translateActualToDeployable(((FileSystemDeployableManager)getCustomIconManager())
                    .getDeployable(), algoWkspcObject));
        }

        List<String> targetUsers = new ArrayList<String>();
		targetUsers.add(destUser);
		return getCustomIconManager().copy(srcUser, targetUsers, iconObjects, true);
	}


    @Override
    public List<WorkspaceObject> loadWorkspaceObjects(Set<ConfigUtil.UserConfigBean> configList) throws IOException {
        // Keeps only config entries whose type starts with "layout". The part after the first '.'
        // names the folder, so "layout.blotterA" gives "blotterA"; a type without '.' uses the
        // whole type.
        List<WorkspaceObject> layoutObjects = new ArrayList<WorkspaceObject>();
        // Below the list of config types which belong to layout
        Set<String> layoutTypes = new HashSet<String>();
        for (ConfigUtil.UserConfigBean bean : configList) {
            String type = bean.getType();
            String name = bean.getName();
            if (type.startsWith("layout")) {
                String subType = type.substring(type.indexOf('.') + 1);

                // Adding folder
                if (!layoutTypes.contains(subType)) {
                    layoutTypes.add(subType);
                    layoutObjects.add(getFolderWorkspaceObject(subType));
                }

                WorkspaceObject workspaceObject = getWorkspaceObject(type, name);
                layoutObjects.add(workspaceObject);
            }
        }
        return layoutObjects;
    }

	/**
	 * Returns column names that are visible only in a layout.
	 * @param bean - Bean class for Layout
	 * @return the visible column names
	 */
    @SuppressWarnings("unchecked")
	private Set<String> getCustomColumNames(BaseBlotterLayout bean){
		 // The bean must not be null. When there are no column states or no visible columns, the
		 // immutable Collections.EMPTY_SET is returned, so callers must not add to the result.
		 Map<String, ColumnState> columnStateMap = bean.getColumnStates();
		 Set<String> columnNames = new HashSet<String>();
		 if(columnStateMap == null || columnStateMap.size() == 0){
			 return Collections.EMPTY_SET;
		 }
		 Collection<ColumnState> columnStates = columnStateMap.values();
		 for( ColumnState colState : columnStates ){
			 if(!colState.isVisible()){
				 continue;
			 }
			 String colName = colState.getName();
			 columnNames.add(colName);

		 }
		 // Reached when every column is hidden.
		 if(CollectionUtils.isEmpty(columnNames))
			 return Collections.EMPTY_SET;
		 return columnNames;
	}

	/**
    * Utility method to get the dependendent CustomColums. It get the Custom Columns which
    * are directly registerd with layout.This method look at the hierarchy of the custom Columns
    * to find those CustomColums which are dependent.
    *
	 * @param bean - Bean class for Layout
	 * @param allCCWorkSpaceObjectsMap - Custom column workspace objects by name
	 * @throws IOException
	 */

	@SuppressWarnings("unchecked")
	private ResultObject getCustomColumNames(BaseBlotterLayout bean,Map<String, WorkspaceObject> allCCWorkSpaceObjectsMap) throws IOException{
		 // Expands the layout's visible custom columns through
		 // CustomColumnManager.getDependentsColumns, which gets the name-keyed map of all custom
		 // columns, the shared map being built and the result object for errors. The column state
		 // map must not be null.
		 Map<String, ColumnState> columnStateMap = bean.getColumnStates();
		 Set<String> columnNames = new HashSet<String>();
		 Map<String,HashSet<String>> visibleAndDependentColumnMap = new HashMap<String,HashSet<String>>();
		 ResultObject resultObject = new ResultObject();
		 try{
			 Collection<ColumnState> columnStates = columnStateMap.values();
			 for( ColumnState  state: columnStates ){
				 if(state == null){
					continue;
				 }
				 String colName = state.getName();
				 // A column is expanded only when it is visible, is a known custom column for this
				 // blotter and has no entry yet in the shared map.
				 if(!(state.isVisible() && allCCWorkSpaceObjectsMap.containsKey(colName) && !visibleAndDependentColumnMap.containsKey(colName))){
					 continue;
				 }
				 //preparing visibleAndDependentColumnMap
				 ((CustomColumnManager)getCustomColumnManager()).getDependentsColumns(allCCWorkSpaceObjectsMap,colName,visibleAndDependentColumnMap,resultObject);
			 }
			 // The result is the union of the map's value sets, with null keys skipped; a key
			 // itself is included only if it also appears in some value set.
			 for(String column:visibleAndDependentColumnMap.keySet()){
				 if(column == null){
					 continue;
				 }
				 columnNames.addAll(visibleAndDependentColumnMap.get(column));
			 }
		 }finally{
			 visibleAndDependentColumnMap = null;
		 }
		 resultObject.setResult(columnNames);
		 return resultObject;
	}

   /**
    * Utility method to get the dependendent CustomColums.
	*
    * @param userID - User ID
	 * @param layoutObject - Workspace Object
	 * @param bean - Bean class for Layout
	 * @throws IOException
	 */
	    @SuppressWarnings("unchecked")
		private ResultObject getDependentCustomColumns(String userID,
				  WorkspaceObject layoutObject, BaseBlotterLayout bean)
				throws IOException {
			 // Maps the layout's blotter name to the folder that holds its custom columns, using
			 // the association in DeploymentConstants.CUSTOM_COLUMN_NAME.
			 String blotterName = getBlotterName(layoutObject);
			 blotterName = DeploymentConstants.CUSTOM_COLUMN_NAME.getAssociatedCustomColumnName(
					 blotterName).getCustomColumnName();
			 WorkspaceObject blotterWkspcObject = getFolderWorkspaceObject(blotterName);
			 // All of the user's custom columns in that folder are listed; when there are none,
			 // the method returns null.
			 WorkspaceObject[] allCustomColumns = getCustomColumnManager().listFiles(userID, blotterWkspcObject, null);
			 if(allCustomColumns == null || allCustomColumns.length == 0){
				Log.info(getClass().getName(), "getDependencies", " No custom columns exist for the blotter " +
						blotterName);
				return null;
			 }
			 // Keyed by name, so when two listed columns share a name the later one wins.
			 Map<String, WorkspaceObject> allCCWorkspaceObjectsMap = new HashMap<String, WorkspaceObject>();
			 for(WorkspaceObject customColumn : allCustomColumns ){
				 allCCWorkspaceObjectsMap.put(customColumn.getName(), customColumn);
			 }

			 ResultObject resultObject = new ResultObject();
			 //Get Dependents CustomColumns
			 resultObject = getCustomColumNames(bean,allCCWorkspaceObjectsMap);
			 Set<String> customColNames = (Set<String>)resultObject.getResult();
			 // Null is returned when the layout shows no custom columns, just as when the blotter
			 // has none; callers treat null as nothing to do.
			 if(customColNames.isEmpty()){
				 Log.info(getClass().getName(), "getDependencies", " No custom columns exist in the " +
					 "layout " + layoutObject);
				 return null;
			 }

			 int iptsData = getIptsData(layoutObject);
			 // An ipts value of -1 is thrown as an IOException, unlike the per-column failures
			 // below, which are collected.
			 if(iptsData == -1){
				 Log.error(getClass().getName(), "getDependencies", "Invalid iptsdata for layout " + layoutObject);
				 throw new IOException("Invalid iptsdata for layout " + layoutObject);
			 }

			 List<WorkspaceObject> ccObjects = new ArrayList<WorkspaceObject>();
			 // The same criteria map is reused; each pass overwrites all three keys, so no value
			 // is carried from one column to the next.
			 Map<String, Object> criteriaMap = new HashMap<String, Object>();
			 for(String customColumnName : customColNames){
				 try {
					 criteriaMap.put("COLUMNNAME", customColumnName);
					 criteriaMap.put("USERID", userID);
					 criteriaMap.put("IPTSDATA", iptsData);
					 // Each column is fetched by name, user and ipts data; a failure for one is
					 // recorded and the rest continue.
					 WorkspaceObject ccObject = getCustomColumnManager().getWorkspaceObject(criteriaMap);
					 ccObjects.add(ccObject);
				 } catch (IOException ex) {
					 Log.error(getClass().getName(), "getDependentCustomColumns", " Error in fetching dependent " +
							 "custom column " + customColumnName, new Object[] {ex.getMessage()});
					 resultObject.addException(" Error in fetching dependent " +
							 "custom column " + customColumnName, ex);
				 }
			 }
			 if(getManagementService().isFileExportSupported()){
				 // When the service supports file export, the custom column manager's own
				 // dependencies for the found objects are appended; addAll does not remove
				 // duplicates.
				 ResultObject resObject = ((CustomColumnManager)getCustomColumnManager()).getDependencies(userID, ccObjects);
				 if( resObject != null){
					List<WorkspaceObject> customColumnObjects = ( List<WorkspaceObject>)resObject.getResult();
					if(customColumnObjects != null ){
						ccObjects.addAll(customColumnObjects);
					}
				 }
			 }
			// The list holds the directly used columns first, followed by any appended
			// dependencies.
			resultObject.setResult(ccObjects);
			return resultObject;
	  }   
}
