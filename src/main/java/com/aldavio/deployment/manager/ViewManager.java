/*
 * Gathers, copies and deletes the per-user configuration that makes up a GUI view: the view's
 * decoded layout details name per-component layouts, filters and sorts, while the user's algorithm
 * toolbar, multi-blotter instances, permanent filters, selected view and default blotter names are
 * tied to it as well. getDependencies and the getDependant/getDependent helpers turn these into
 * WorkspaceObjects keyed by deployable path, duplicateConfigs pushes them to other users through
 * the matching deployable managers, and deleteDependencies removes only those that no other view
 * still references. The other managers and the management service are looked up lazily and cached
 * in fields. getDependantFilters records each visible blotter's data type in an instance map that
 * copyPermanentFilters later reads and clears, so filters must be gathered before permanent
 * filters are copied. Most per-item errors are logged and collected in ResultObject exception maps
 * instead of ending the whole operation.
 */
package com.aldavio.deployment.manager;

import com.indigo.neuron.client.SortGroupUtility;
import com.indigo.neuron.filter.BasicFilter;
import com.indigo.neuron.filter.FilterConfig;
import com.indigo.neuron.filter.FilterInfo;
import com.indigo.neuron.gui.ComponentLayout;
import com.indigo.neuron.gui.GuiComponentData;
import com.indigo.neuron.gui.GuiComponentPreferences;
import com.indigo.neuron.gui.LayoutDetails;
import com.indigo.neuron.gui.LayoutDetails2;
import com.indigo.neuron.gui.blotter.BlotterType;
import com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig;
import com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig.AlgoButton;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.ConfigUtilFactory;
import com.indigo.utils.properties.IConfigUtil;
import com.aldavio.config.ConfigInfo;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.DeploymentWarning;
import com.aldavio.deployment.service.DeploymentManagmentServiceProxy;
import com.aldavio.deployment.service.ServerSideDeploymentManagementService;
import com.aldavio.deployment.utils.DMTConfigUtil;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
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
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class ViewManager extends GenericConfigDBDeployableManager {
	
	/**
	 * Config types in the config database that belong to a view, each mapped to its config names.
	 * loadWorkspaceObjects uses the keys to decide which user configs are view configs, and
	 * getConfigInfoArray builds one ConfigInfo per entry. The map is static and public, so every
	 * ViewManager instance shares it and any change to it affects all of them.
	 */
	public static Map viewTypeNameMap = new HashMap();
	/**
	 * Names of the built-in permanent filters. copyPermanentFilters intersects each blotter's
	 * source filter names with this list, so only these names are ever carried over to the
	 * destination users' filter configs.
	 */
	private String [] permanentFilters = {
		"My_Trades",
		"Cross",
		"All_Filled",
		"All_Open",
		"Buy_Orders",
		"Sell_Orders",
		"Canceled",
		"Pending_CR",
		"Rejected",
		"Staged",
		"Unacknowledged",
		"Not_Expired"
	};

        /**
         * Key in GuiComponentPreferences' custom preferences under which the ordered list of
         * filter tab names is stored; replaceGuiComponentPreferences reads it from the source and
         * writes it to the destination.
         */
        private static final String FILTER_TABS_ORDER = "FILTER_TABS_ORDER";
		
	//the config types (and their config names) in the configdb that are handled as part of a view
	static {
		// Fills viewTypeNameMap once, when the class loads. A null name array is stored for some
		// types and is passed on unchanged to getConfigInfo by getConfigInfoArray.
		viewTypeNameMap.put("gui.preferences", new String [] {"advanced", "columns",
            "dialogstate","filters", "lnf.settings", "orderentry.prefs.level1","profiles.defaults",
            "screen.settings","toolbar.algorithm"});
		
		viewTypeNameMap.put("blotterCompColorClass", new String [] {"blotterCompColorClass"});
		viewTypeNameMap.put("blotterorderbutseq.prefs", null);
		viewTypeNameMap.put("blotterorderpanel.prefs", null);
		viewTypeNameMap.put("dialogs.scrsettings.cache", new String [] {"dialog.scrsettings.cache"});
		viewTypeNameMap.put("executepanel.prefs",new String []{"PREFERENCES_MAP"});
		viewTypeNameMap.put("GUI_CONFIGURATION_TYPE", new String[]{"GUI_CONFIGURATION_NAME"});
		viewTypeNameMap.put("quote.watchlists", new String [] {"quote.watchlists"});
		viewTypeNameMap.put("quickorderpanel.prefs",null);
		viewTypeNameMap.put("quote.prefs",null);
		 viewTypeNameMap.put("GuiComponentManager",null); 
		 viewTypeNameMap.put("view",null); 
	}
	
	 /**
	  * Blotter DB name to data type, filled as a side effect by getDependantFilters for every
	  * visible component whose blotter and data type resolve, whether or not it has a filter.
	  * copyPermanentFilters reads it to know which blotters' permanent filters to copy and then
	  * clears it, so its contents depend on which views were scanned on this instance since the
	  * last clear.
	  */
	 Map<String, Short> visibleBlotterNameToDataTypeMap = new HashMap<String, Short>();
	
	/**
	 * Managers for the related deployables, each resolved once from the management service by
	 * workspace path in its getter and then reused. They stay null until their getter is first
	 * called.
	 */
	private IDeployableManager layoutManager = null;
	private IDeployableManager filterManager = null;
	private IDeployableManager sortManager = null;
	private IDeployableManager algoManager = null;
	private IDeployableManager customIconManager = null;
	/**
	 * Cached management service; set on the first successful call to getManagementService and kept
	 * for the life of this instance.
	 */
	private ServerSideDeploymentManagementService service = null;
	
	public ViewManager(Deployable deployable) throws Exception {
		super(deployable);
	}
	
	/**
	 * Creates the service proxy on first use only. Any failure in the lookup is logged and
	 * rethrown as an IOException that carries just the original message, so the caller sees the
	 * same exception type as for the other I/O failures in this class.
	 */
	private ServerSideDeploymentManagementService getManagementService() throws IOException {
		try {
			if(service == null) {
				service = (ServerSideDeploymentManagementService)DeploymentManagmentServiceProxy.getManagmentService();
			}
		} catch (Exception ex) {
			Log.error(getClass().getName(), "getManagementService", "Cannot get Management Service ", 
					new Object[] {ex.getMessage()});
			throw new IOException(ex.getMessage());
		}
		return service;
	}
	
	/**
	 * Each of these getters resolves its manager through getManagementService on first call, so a
	 * failure to reach the service appears here as an IOException. A later call retries the lookup
	 * while the field is still null.
	 */
	private IDeployableManager getLayoutManager() throws IOException {
		if(layoutManager== null) {
			layoutManager = getManagementService().getManagerFromPath("/data/workspace/layouts");
		}
		return layoutManager;
	}
	
	private IDeployableManager getFilterManager() throws IOException {
		if(filterManager == null) {
			filterManager = getManagementService().getManagerFromPath("/data/workspace/filters");
		}
		return filterManager;
	}
	
	private IDeployableManager getSortManager() throws IOException {
		if(sortManager == null) {
			sortManager = getManagementService().getManagerFromPath("/data/workspace/sorts");
		}
		return sortManager;
	}
	
	private IDeployableManager getAlgoManager() throws IOException {
		if(algoManager == null) {
			algoManager = getManagementService().getManagerFromPath("/data/workspace/algorithms");
		}
		return algoManager;
	}
	
	private IDeployableManager getCustomIconManager() throws IOException {
		if(customIconManager == null) {
			customIconManager = getManagementService().getManagerFromPath("/data/workspace/img");
		}
		return customIconManager;
	}	
	
	
	/**
	 * Builds one ConfigInfo per entry of viewTypeNameMap, passing the type and its name array,
	 * which may be null, to getConfigInfo. The result order follows HashMap iteration, not the
	 * order of the static block.
	 */
	public ConfigInfo[] getConfigInfoArray(Connection conn, String userID) throws IOException {
		Set entries = viewTypeNameMap.entrySet();
		List configInfoList = new ArrayList();
		for(Iterator iter = entries.iterator(); iter.hasNext(); ){
			Map.Entry entry = (Map.Entry)iter.next();
			configInfoList.add(getConfigInfo((String)entry.getKey(), (String [])entry.getValue(), conn));
		}
		return (ConfigInfo []) configInfoList.toArray(new ConfigInfo[configInfoList.size()]);
	}
	
	
	/**
	 * A workspace object is treated as a real view only when its folder segment is "view" and its
	 * name is not "selectedView". The selectedView config lives in the same folder but holds only
	 * the chosen view name, so every dependency helper returns an empty result for it.
	 * getFolderName throws IOException when the path does not split into exactly four parts.
	 */
	public boolean isValidLayoutDetails(WorkspaceObject viewObject) throws IOException {
		String folderName = getFolderName(viewObject);
		if(!folderName.equals("view")) {
			return false;
		}
		String viewName = viewObject.getName(); 
		if(viewName.equals("selectedView")) {
			return false;
		}
		return true;
	}
	
	/*
	 * Views depend on layouts. Also they depend on a Gui component.  Views depend upon custom cols indirectly through layouts
	 * 
	 */
	
	public ResultObject getDependencies(String userID, WorkspaceObject viewObject, boolean recursive) throws IOException {
		// Collects a view's dependencies into a map from deployable path to objects: layouts
		// always; custom columns, algorithms, icons and extra view configs only when recursive;
		// then filters, related view configs and sorts. Each stage has its own catch, so a failure
		// in one stage is added to the master exceptions and the rest still run. The map is set as
		// the result even when some stages failed.
		Map<String, WorkspaceObject []> dependencyMap = new HashMap<String, WorkspaceObject []>();
		ResultObject masterResultObject = new ResultObject();

		// An invalid view or the selectedView config returns a ResultObject with no result set,
		// not an empty map.
		if(!isValidLayoutDetails(viewObject)) {
			return masterResultObject;
		}
		
		// Kept outside the try so the recursive stage below can walk the layouts even though they
		// were fetched in a separate block; it stays null if fetching them failed.
		WorkspaceObject [] dependenctLayouts = null;
		//get the dependant layouts for the view
		try {
			ResultObject layoutResultObject = getDependantLayouts(userID, viewObject);
			if(layoutResultObject != null) {
				masterResultObject.appendExceptionMap(layoutResultObject.getExceptionMap());
				dependenctLayouts = (WorkspaceObject [])layoutResultObject.getResult();
				if(dependenctLayouts != null) {
					dependencyMap.put("/data/workspace/layouts", dependenctLayouts);
				}
			}
		} catch (IOException ex) {
			Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent layouts for "+viewObject);
			masterResultObject.addException("" + viewObject + " Error in fetching dependent layout ", ex);
		}
		
		
		// Recursive mode asks the layout manager for each layout's own dependencies
		// (non-recursively) and pools custom columns, algorithms and icons across all layouts
		// before merging in the toolbar-derived algorithms and icons.
		if(recursive) {
			List<WorkspaceObject> dependentCustomCols = new ArrayList<WorkspaceObject>();
			List<WorkspaceObject> dependentAlgos = new ArrayList<WorkspaceObject>();
			List<WorkspaceObject> dependentCustomIcons = new ArrayList<WorkspaceObject>();
		
			if(dependenctLayouts != null && dependenctLayouts.length != 0) {
				for(WorkspaceObject dependentLayout : dependenctLayouts) {
					//get the dependencies for all layouts
					try {
						// Each layout is queried on its own so that one failing layout only adds
						// an exception and the remaining layouts are still processed.
						ResultObject layoutResultObject = getLayoutManager().getDependencies(userID, dependentLayout, false);
						if(layoutResultObject != null) {
							masterResultObject.appendExceptionMap(layoutResultObject.getExceptionMap());
							Map<String, WorkspaceObject []> layoutDependencyMap = (Map<String, WorkspaceObject []>)layoutResultObject.getResult();
							if(layoutDependencyMap != null && !layoutDependencyMap.isEmpty()) {
								WorkspaceObject [] customColsColl = layoutDependencyMap.get("/data/workspace/customcols");
								if(customColsColl != null && customColsColl.length != 0) {
									dependentCustomCols.addAll(Arrays.asList(customColsColl));
								}
								WorkspaceObject [] algoObjects = layoutDependencyMap.get("/data/workspace/algorithms");
								if(algoObjects != null && algoObjects.length != 0) {
									dependentAlgos.addAll(Arrays.asList(algoObjects));
								}
								WorkspaceObject [] iconObjects = layoutDependencyMap.get("/data/workspace/img");
								if(iconObjects != null && iconObjects.length != 0) {
									dependentCustomIcons.addAll(Arrays.asList(iconObjects));
								}
								// Only the first layout that returns a non-empty dependency map
								// supplies the views entry; the entries from later layouts are not
								// read. The value stored may be null if that layout reported no
								// views.
								if(!dependencyMap.containsKey("/data/workspace/views")) {
									dependencyMap.put("/data/workspace/views", layoutDependencyMap.get("/data/workspace/views"));
								}
							} 
						}
					} catch (IOException ex) {
						Log.error(getClass().getName(), "getDependencies", "Error in fetching dependencies for layout "+dependentLayout);
						masterResultObject.addException("" + dependentLayout + " Error in fetching dependencies for layout ", ex);
					}
				}
			} 
			// Custom columns come only through layouts, so the entry is added only when at least
			// one layout reported some.
			if(dependentCustomCols.size() != 0) {
				dependencyMap.put("/data/workspace/customcols", dependentCustomCols.
						toArray(new WorkspaceObject[dependentCustomCols.size()]));
			}
			// Toolbar algorithms are appended after those found through layouts; the algorithms
			// entry is written only when the combined list is non-empty. No duplicate check is
			// made, so the same algorithm can appear twice when a layout and the toolbar both name
			// it.
			try {
				ResultObject resultObject = getDependentAlgorithms(userID, viewObject);
				if(resultObject != null) {
					masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					List<WorkspaceObject> dependentToolbarAlgos = (List<WorkspaceObject>) resultObject.getResult();
					if(dependentToolbarAlgos != null && dependentToolbarAlgos.size() != 0) {
						dependentAlgos.addAll(dependentToolbarAlgos);
					}
					if(dependentAlgos.size() !=0) {
						dependencyMap.put("/data/workspace/algorithms", dependentAlgos.
								toArray(new WorkspaceObject[dependentAlgos.size()]));
					}
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent algos for "+viewObject);
				masterResultObject.addException("Error in fetching dependent algos for "+viewObject, ex);
			}
			// Same pattern as for algorithms: icons found through layouts are joined with the
			// custom icons of the user's toolbar buttons before the img entry is written.
			try {
				ResultObject resultObject = getDependentCustomIcons(userID, viewObject);
				if(resultObject != null) {
					masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					List<WorkspaceObject> customIconObjects = (List<WorkspaceObject>) resultObject.getResult();
					if(customIconObjects != null && customIconObjects.size() != 0) {
						dependentCustomIcons.addAll(customIconObjects);
					}
					if(dependentCustomIcons.size() !=0) {
						dependencyMap.put("/data/workspace/img", dependentCustomIcons.
								toArray(new WorkspaceObject[dependentCustomIcons.size()]));
					}
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent CustomIcons for "+viewObject);
				masterResultObject.addException("Error in fetching dependent CustomIcons for "+viewObject, ex);
			}
			
			
		}
		
		//Get Filters from layouts
		ResultObject filterResultObject = new ResultObject();
		// Filters are gathered in both modes. This call also fills visibleBlotterNameToDataTypeMap
		// for the visible blotters of this view.
		try {
			filterResultObject = getDependantFilters(userID,viewObject);
			if(filterResultObject != null) {
				masterResultObject.appendExceptionMap(filterResultObject.getExceptionMap());
				WorkspaceObject [] dependentFilters = (WorkspaceObject [])filterResultObject.getResult();
				if((dependentFilters != null) && (dependentFilters.length != 0 ))  {
					dependencyMap.put("/data/workspace/filters", dependentFilters);
					if(recursive) {
						// In recursive mode only the first element of the filter array is passed
						// to the filter manager, and only the views entry of its dependency map is
						// used.
						filterResultObject = getFilterManager().getDependencies(userID, dependentFilters[0], 
								false);
						if(filterResultObject != null) {
							masterResultObject.appendExceptionMap(filterResultObject.getExceptionMap());
							Map<String, WorkspaceObject []> filterDependencyMap = (Map<String, WorkspaceObject []>) filterResultObject.getResult();
							List<WorkspaceObject> dependentViewObjects = new ArrayList<WorkspaceObject>();
							// Views already recorded from the layouts are kept and the filter
							// manager's views are appended to them, so the entry grows rather than
							// being replaced.
							WorkspaceObject [] existingDependentViewObjects = dependencyMap.get("/data/workspace/views");
							if(existingDependentViewObjects != null && existingDependentViewObjects.length != 0) {
								dependentViewObjects.addAll(Arrays.asList(existingDependentViewObjects));
							}
							WorkspaceObject [] filtersObject = filterDependencyMap.get("/data/workspace/views");
							if(filtersObject != null && filtersObject.length != 0) {
								dependentViewObjects.addAll(Arrays.asList(filtersObject));
							}
							if(dependentViewObjects.size() != 0) {
								dependencyMap.put("/data/workspace/views", dependentViewObjects.
										toArray(new WorkspaceObject[dependentViewObjects.size()]));
							}
						}
					}
				}
			}
		} catch (IOException ex) {
			Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent filters for "+viewObject);
			masterResultObject.addException("Error in fetching dependent filters for "+viewObject, ex);
		}		
		// The four per-user configs from getDependentViews are placed first and any views gathered
		// earlier are appended after them; the entry is rewritten only when getDependentViews
		// returned at least one object.
		try {
			ResultObject resultObject = getDependentViews(userID, viewObject);
			if(resultObject != null) {
				masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
				List<WorkspaceObject> dependentViewObjects = (List<WorkspaceObject>) resultObject.getResult();
				if(dependentViewObjects != null && dependentViewObjects.size() != 0) {
					WorkspaceObject [] existingDependentViewObjects = dependencyMap.get("/data/workspace/views");
					if(existingDependentViewObjects != null && existingDependentViewObjects.length != 0) {
						dependentViewObjects.addAll(Arrays.asList(existingDependentViewObjects));
					}
					if(dependentViewObjects.size() != 0) {
						dependencyMap.put("/data/workspace/views", dependentViewObjects.
								toArray(new WorkspaceObject[dependentViewObjects.size()]));
					}
				}
			}
		} catch (IOException ex) {
			Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent views for "+viewObject);
			masterResultObject.addException("Error in fetching dependent views for "+viewObject,
					ex);
		}
		
		
		
		//Get Sorts from layouts
		try {
			// Unlike the other stages, the sorts entry is stored without an emptiness check, so it
			// is present whenever getDependantSorts returns a ResultObject, even one holding an
			// empty array.
			ResultObject resultObject = getDependantSorts(userID, viewObject);
			if(resultObject != null) {
				masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
				dependencyMap.put("/data/workspace/sorts", (WorkspaceObject [])resultObject.getResult());
			}
		} catch (IOException ex) {
			Log.error(getClass().getName(), "getDependencies", "Error in fetching dependent sorts for "+viewObject);
			masterResultObject.addException("Error in fetching dependent sorts for "+viewObject, ex);
		}
		masterResultObject.setResult(dependencyMap);
		return masterResultObject;
	}
	
	/**
	 * Finds icon files for toolbar buttons that count as custom (see isCustomAlgorithmIcon) and
	 * turns each into a deployable-relative WorkspaceObject of the custom icon manager. A null
	 * user or object throws IOException, while an invalid view or a missing toolbar config returns
	 * a ResultObject with no result.
	 */
	private ResultObject getDependentCustomIcons(String userID, WorkspaceObject layoutObject) throws IOException {
		if(userID != null && layoutObject != null) {
			ResultObject resultObject = new ResultObject();
			if(!isValidLayoutDetails(layoutObject)) {
				return resultObject;
			}
			AlgorithmToolbarConfig toolbarConfig = getToolbarConfig(userID);
			if(toolbarConfig == null) {
				return resultObject;
			}
			Map<String, Object> algoButtonMap = toolbarConfig.getMapAlgorithmButtons();
			List<WorkspaceObject> iconObjects  =  new ArrayList<WorkspaceObject>();
			// An empty or null button map still sets an empty list as the result, so callers can
			// tell no icons apart from no toolbar config.
			if(MapUtils.isEmpty(algoButtonMap)) {
				resultObject.setResult(iconObjects);
				return resultObject;
			}
			// Each button has its own try, so an I/O failure while listing or translating one
			// button's icons is recorded against the layout object and the loop moves on to the
			// next button.
			for(Entry<String, Object> entry : algoButtonMap.entrySet()) {
				try {
					AlgoButton algoButton = (AlgoButton) entry.getValue();
					if(isCustomAlgorithmIcon(algoButton)) {
						File [] customIconFiles = getCustomIcons(userID, algoButton);
						//translate out
						for(File customIconFile : customIconFiles) {
							WorkspaceObject iconWkspcObject = FileSystemUtil.getWorkspaceObject(userID, customIconFile);
							iconObjects.add(WorkspaceObjectUtil.
									translateActualToDeployable(((FileSystemDeployableManager)getCustomIconManager()).
											getDeployable(), iconWkspcObject));
						}
					} 
				
				} catch (IOException ex) {
					Log.error(getClass().getName(), "getDependentCustomIcons", ex.getMessage());
					resultObject.addException(layoutObject, ex);
				}
				
			}
			resultObject.setResult(iconObjects);
			return resultObject;
			
			
			
		} else {
			Log.error(getClass().getName(), "getDependentCustomIcons", "Arguments cannot be null userID  "
					+ userID + " object "+layoutObject);
			throw new IOException("Arguments cannot be null userID  "
					+ userID + " object "+layoutObject);
		}
	}
	/**
	 * Gathers up to four per-user configs that travel with any view: multi-blotter instances, the
	 * gui.preferences filters config (holding the permanent filters), the selected view and the
	 * default blotter names. Each lookup has its own catch, so a missing or failing one is just
	 * left out of the returned list.
	 */
	private ResultObject getDependentViews(String userID,
			WorkspaceObject viewObject) throws IOException {
		if(userID != null && viewObject != null) {
			ResultObject resultObject = new ResultObject();
			if(!isValidLayoutDetails(viewObject)) {
				return resultObject;
			}
			
			List<WorkspaceObject> viewObjects = new ArrayList<WorkspaceObject>();
			try {
				WorkspaceObject guiCompInstanceObject = getMultiBlotterInstanceObject(userID);
				if(guiCompInstanceObject != null) {
					viewObjects.add(guiCompInstanceObject);
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependentViews", "Error in fetching GUIComponentInstances for "+viewObject);
				resultObject.addException("Error in fetching GUIComponentInstances for "+viewObject, ex);
			}
			try {
				WorkspaceObject permanentFilterInstanceObject = getPermanentFilterInstanceObject(userID);
				if(permanentFilterInstanceObject != null) {
					viewObjects.add(permanentFilterInstanceObject);
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependentViews", "Error in fetching Permanent Filters for "+viewObject);
				resultObject.addException("Error in fetching Permanent Filters for "+viewObject, ex);
			}
			try {
				WorkspaceObject selectedViewInstanceObject = getSelectedViewInstanceObject(userID);
				if(selectedViewInstanceObject != null) {
					viewObjects.add(selectedViewInstanceObject);
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependentViews", "Error in fetching Selected View for "+viewObject);
				resultObject.addException("Error in fetching Selected View  for "+viewObject, ex);
			}
			try {
				WorkspaceObject blotterNameInstanceObject = getDefaultBlotterNameInstanceObject(userID);
				if(blotterNameInstanceObject != null) {
					viewObjects.add(blotterNameInstanceObject);
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependentViews", "Error in fetching Default Blotter Names  for "+viewObject);
				resultObject.addException("Error in fetching Default Blotter Names for "+viewObject, ex);
			}
			resultObject.setResult(viewObjects);
			return resultObject;
		} else {
			Log.error(getClass().getName(), "getDependentViews", "Arguments cannot be null userID  "
					+ userID + " object "+viewObject);
			throw new IOException("Arguments cannot be null userID  "
					+ userID + " object "+viewObject);
		}

	}

	//Custom algorithms are picked up from the toolbar config only.
	private ResultObject getDependentAlgorithms(String userID,
			WorkspaceObject viewObject) throws IOException {
		// Collects the source and, where needed, class files of the toolbar's custom algorithm
		// buttons as algorithm-manager deployables. A null user or view throws IOException; an
		// invalid view or no toolbar config returns a ResultObject without a result.
		if(userID != null && viewObject != null) {
			ResultObject resultObject = new ResultObject();
			if(!isValidLayoutDetails(viewObject)) {
				return resultObject;
			}
			AlgorithmToolbarConfig toolbarConfig = getToolbarConfig(userID);
			if(toolbarConfig == null) {
				return resultObject;
			}
			Map<String, Object> srcAlgoButtonMap = toolbarConfig.getMapAlgorithmButtons();
			Set<String> algoButtonKeys = srcAlgoButtonMap.keySet();
			List<WorkspaceObject> algoObjects  =  new ArrayList<WorkspaceObject>();
			if(algoButtonKeys == null || algoButtonKeys.isEmpty()) {
				//nothing has to be done
			} else {
				for(String srcAlgoButtonKey : algoButtonKeys) {
					AlgoButton srcAlgoButton = (AlgoButton)srcAlgoButtonMap.get(srcAlgoButtonKey);
					// Button type 1 marks a custom algorithm; buttons of other types are skipped
					// here and in copyToolBarAlgos.
					if(srcAlgoButton.getButtonType()== 1) { 
					//custom algorithm
						try {
							File algoFile = getAlgoFile(userID, srcAlgoButtonKey, srcAlgoButton);
							if(!algoFile.exists()) {
								Log.warning(getClass().getName(),"getDependentAlgorithms", "The algofile does not exist "+algoFile);
								throw new DeploymentWarning("The algofile does not exist "+algoFile);
							} 
							Deployable algoDeployable = getAlgoManager().getDeployable();
							String installerClassName = algoDeployable.getInstallerClassName();
							// With no installer class configured for the algorithm deployable, the
							// compiled class files next to the source are gathered first so they
							// are deployed along with it.
							if((installerClassName == null) || installerClassName.isEmpty()) {
								//if installer classname is empty then class file has to be added
								List<File> classFiles = FileSystemUtil.getClassFiles(algoFile.getName(), 
										algoFile.getParent());
								for(File classFile : classFiles ) {
									WorkspaceObject classObject = FileSystemUtil.getWorkspaceObject(userID, classFile);
									algoObjects.add(WorkspaceObjectUtil.
											translateActualToDeployable(getAlgoManager().getDeployable(), classObject));
								}
							}

							// The .java file itself is always added last for each button, after
							// any class files.
							WorkspaceObject algoObject = FileSystemUtil.getWorkspaceObject(userID, algoFile);
							algoObjects.add(WorkspaceObjectUtil.
									translateActualToDeployable(getAlgoManager().getDeployable(), algoObject));
						} catch (DeploymentWarning warning) {
							Log.warning(getClass().getName(), "getDependentAlgorithms", warning.getMessage());
							resultObject.addException("Algo File does not exist for "+srcAlgoButton.getAlgoName(), 
									warning);
						} catch (IOException ex) {
							Log.error(getClass().getName(), "getDependentAlgorithms", ex.getMessage());
							resultObject.addException("Error in getting algo file for "+srcAlgoButton.getAlgoName(), 
									ex);
						}
					}
				}
			}
			resultObject.setResult(algoObjects);
			return resultObject;
		} else {
			Log.error(getClass().getName(), "getDependentAlgorithms", "Arguments cannot be null userID  "
					+ userID + " object "+viewObject);
			throw new IOException("Arguments cannot be null userID  "
					+ userID + " object "+viewObject);
			
		}
	}
	
	/**
	 * Reads the view bean and, for each visible named component, resolves its blotter DB name and
	 * looks up the matching layout config for this user. The result is an array of the layouts
	 * that exist; a missing one adds a warning and a component whose blotter cannot be resolved is
	 * skipped with only a log entry.
	 */
	private ResultObject getDependantLayouts(String userID,
			WorkspaceObject viewObject) throws IOException {
		ResultObject resultObject = new ResultObject();
		if(!isValidLayoutDetails(viewObject)) {
			return resultObject;
		}
		LayoutDetails viewBean = getViewBean(userID, viewObject);
		if(viewBean == null) {
			return resultObject;
		}
		List<ComponentLayout> compLayouts = viewBean.getComponentList();
		if (compLayouts == null || compLayouts.size() == 0) {
			Log.error(getClass().getName(), "getDependantLayouts","No Component Layouts for "+viewObject);
			return resultObject;
		}
		List<WorkspaceObject> layouts = new ArrayList<WorkspaceObject>();
		for(ComponentLayout compLayout : compLayouts) {
			try {
				
				// Hidden components are skipped first, so their layouts are never treated as
				// dependencies of the view.
				if(!(compLayout.getVisible())) {
					Log.debug(getClass().getName(), "getDependantLayouts", "The component is not visible. Hence skipping it "+compLayout);
					continue;
				}
				String compName = compLayout.getComponentName();
				if(compName == null) { 
					//fall back to the gui component type
					compName = compLayout.getGuiComponentType();
				}
				if(StringUtils.isEmpty(compName)) {
					Log.debug(getClass().getName(), "getDependantLayouts", "The component name is empty. Hence skipping it "+compLayout);
					continue;
				}
				// The component's object type is mapped to the blotter DB name that is used as the
				// layout's config subtype.
				String blotterDBName = getManagementService().getBlotterDBName(compLayout.getObjectType());
				if(blotterDBName == null) {
					Log.error(getClass().getName(), "getDependantLayouts", "Could not find the blotter DB name for "+compLayout);
					continue;
				}
				String layoutName = compLayout.getLayoutName();
				// A component with no layout name is looked up under the layout named "DEFAULT
				// LAYOUT".
				if(StringUtils.isEmpty(layoutName)) {
					layoutName = "DEFAULT LAYOUT";
				}
				Map<String, Object> criteriaMap = new HashMap<String, Object>();
				criteriaMap.put("USERID", userID);
				criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, blotterDBName);
				criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, layoutName);
				//Check whether the layout exists
				WorkspaceObject layoutObject = getLayoutManager().getWorkspaceObject(criteriaMap);
				// A layout named in the bean but absent from the server becomes a
				// DeploymentWarning, caught just below, so it appears in the exceptions while the
				// other components are still checked.
				if(layoutObject == null ){
					Log.warning(getClass().getName(), "getDependantLayouts", "Though the layout is part of the view bean it does not exist on the server. May be it has been deleted on the server. Layout : "+criteriaMap);
					throw new DeploymentWarning("Though the layout is part of the view bean it does not exist on the server. May be it has been deleted on the server. Layout: "+criteriaMap);
				}
				layouts.add(layoutObject);
			} catch (DeploymentWarning warning) {
				Log.warning(getClass().getName(), "getDependantLayouts", warning.getMessage());
				resultObject.addException(viewObject + " for component "+compLayout.getComponentName(), 
						warning);
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependantLayouts", ex.getMessage());
				resultObject.addException(viewObject + " for component "+compLayout.getComponentName(), 
						ex);
			}
		}
		resultObject.setResult(layouts.toArray(new WorkspaceObject[0]));
		return resultObject;
	}
	
	/**
	 * For each visible, named component with a real filter, locates the filter's .java file in the
	 * user's filter workspace and returns it, plus class files when no installer class is set, as
	 * translated filter WorkspaceObjects. Permanent filters and "[None]" are skipped because they
	 * are not stored as files.
	 */
	private ResultObject getDependantFilters(String userID,
			WorkspaceObject viewObject) throws IOException {
		ResultObject resultObject = new ResultObject();
		if(!isValidLayoutDetails(viewObject)) {
			return resultObject;
		}
		LayoutDetails viewBean = getViewBean(userID, viewObject);
		if(viewBean == null) {
			return resultObject;
		}
		List<ComponentLayout> compLayouts = viewBean.getComponentList();
		if (compLayouts == null || compLayouts.size() == 0) {
			Log.error(getClass().getName(), "getDependantFilters","No Component Layouts for "+viewObject);
			return resultObject;
		}
		List<WorkspaceObject> filters = new ArrayList<WorkspaceObject>();
		for(ComponentLayout compLayout : compLayouts) {
			try {
				
				if(!(compLayout.getVisible())) {
					Log.debug(getClass().getName(), "getDependantLayouts", "The component is not visible. Hence skipping it "+compLayout);
					continue;
				}
				String compName = compLayout.getComponentName();
				if(compName == null) { 
					//fall back to the gui component type
					compName = compLayout.getGuiComponentType();
				}
				if(StringUtils.isEmpty(compName)) {
					Log.debug(getClass().getName(), "getDependantFilters", "The component name is empty. Hence skipping it "+compLayout);
					continue;
				}
				String blotterDBName = getManagementService().getBlotterDBName(compLayout.getObjectType());
				if(blotterDBName == null) {
					Log.error(getClass().getName(), "getDependantFilters", "Could not find the blotter DB name for "+compLayout);
					continue;
				}
				// A data type of -1 means the blotter's type could not be resolved; the component
				// is skipped before it is recorded.
				short iptsData = getManagementService().getIPTSData(blotterDBName);
				if(iptsData == -1) { 
					Log.error(getClass().getName(), "getDependantFilters", "Could not find the IPTSData for "+blotterDBName + " for " +compLayout);
					continue;
				}
                // Recorded before the filter checks below, so blotters whose component has no
                // filter or a permanent filter still take part in copyPermanentFilters.
                visibleBlotterNameToDataTypeMap.put(blotterDBName, iptsData); 
				String filterName = compLayout.getFilterName();
				// A null name or the "[None]" marker means the component has no filter, so nothing
				// is added for it.
				if((filterName == null) || ("[None]".equals(filterName))) {
					//do nothing. No additional processing needs to be done.
				} else {
					ComponentLayout.FilterInfoBean filterInfoBean = compLayout.getFilterInfo();
					// Filters flagged permanent live in the user's filters config rather than in a
					// file, so they are left for copyPermanentFilters.
					if(filterInfoBean != null && filterInfoBean.getIsPermanentFilter() == true) {
						Log.error(getClass().getName(), "getDependantFilters", " Filter "+filterName+" is a permanent filter for "+compLayout);
						continue;
					}
					//get filter file and class file
					String classNamePrefix = FileSystemDeployableManager.getSubFolder(iptsData);
					// The file name is the data-type prefix, "filter", then the filter name; with
					// prefix "P" and filter "Big" the path becomes
					// <deployableDir>/P/PfilterBig.java.
					String javaFileName = classNamePrefix + "filter" + filterName + ".java";
					//get the workspace dir for the user
					String deployableDir = ((FileSystemDeployableManager)getFilterManager()).getDeployableDir(userID);
					String filterFilePath = deployableDir+File.separator+classNamePrefix+File.separator+javaFileName;
					//Check whether the filter exists
					File filterFile = new File(filterFilePath);
					if(!filterFile.exists()) {
						Log.warning(getClass().getName(), "getDependantFilters", filterFile + " does not exist. May be it needs to be synced or has been deleted from the server");
						throw new DeploymentWarning(filterFile + " does not exist. May be it needs to be synced or has been deleted from the server");
					}
					Deployable filterDeployable = getFilterManager().getDeployable();
					String installerClassName = filterDeployable.getInstallerClassName();
					// As with algorithms, class files next to the source are added ahead of the
					// .java file when no installer class is configured.
					if((installerClassName == null) || installerClassName.isEmpty()) {
						//if installer classname is empty then class file has to be added
						List<File> classFiles = FileSystemUtil.getClassFiles(filterFile.getName(), 
								filterFile.getParent());
						for(File classFile : classFiles ) {
							WorkspaceObject classObject = FileSystemUtil.getWorkspaceObject(userID, classFile);
							filters.add(((FileSystemDeployableManager)getFilterManager()).translateOut(classObject));
						}
					}
					
					WorkspaceObject filterWorkspaceObject = FileSystemUtil.getWorkspaceObject(userID, new File(filterFilePath));
					filters.add(((FileSystemDeployableManager)getFilterManager()).
							translateOut(filterWorkspaceObject));
				}
			} catch (DeploymentWarning warning) {
				Log.warning(getClass().getName(), "getDependantFilters", warning.getMessage());
				resultObject.addException("FilterFile does not exist for "+compLayout.getLayoutName(), 
						warning);
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependantLayouts", ex.getMessage());
				resultObject.addException("Error in getting dependent filters for "+compLayout.getComponentName(), 
						ex);
			}
		}
		resultObject.setResult(filters.toArray(new WorkspaceObject[0]));
		return resultObject;
	}
	
	/**
	 * Finds, for each named, visible component with a grouping, the sort file in the user's sort
	 * workspace whose GROUP_NAME matches that grouping, and returns those files as translated sort
	 * WorkspaceObjects. A grouping with no matching file adds a warning.
	 */
	private ResultObject getDependantSorts(String userID, WorkspaceObject viewObject) throws IOException {
		ResultObject resultObject = new ResultObject();
		if(!isValidLayoutDetails(viewObject)) {
			return resultObject;
		}
		LayoutDetails viewBean = getViewBean(userID, viewObject);
		if(viewBean == null) {
			return resultObject;
		}
		List<ComponentLayout> compLayouts = viewBean.getComponentList();
		if (compLayouts == null || compLayouts.size() == 0) {
			Log.error(getClass().getName(), "getDependantSorts", "No Component Layouts for "+viewObject);
			return resultObject;
		}
		List<WorkspaceObject> sorts = new ArrayList<WorkspaceObject>();
		for(ComponentLayout compLayout : compLayouts) {
			try {
				// Unlike the layout and filter scans, the name check comes before the visibility
				// check; both must pass before the grouping is read.
				String compName = compLayout.getComponentName();
				if(compName == null) { 
					//fall back to the gui component type
					compName = compLayout.getGuiComponentType();
				}
				if(StringUtils.isEmpty(compName)) {
					Log.debug(getClass().getName(), "getDependantSorts", "The component name is empty. Hence skipping it "+compLayout);
					continue;
				}
				if(!(compLayout.getVisible())) {
					Log.debug(getClass().getName(), "getDependantSorts", "The component is not visible. Hence skipping it "+compLayout);
					continue;
				}
				// A null grouping or the "[None]" marker means the component has no sort to
				// collect.
				String sortName = compLayout.getGroupingName();
				if((sortName == null) || ("[None]".equals(sortName))) {
					//do nothing as there is no additional processing needed
				} else {
					String blotterDBName = getManagementService().getBlotterDBName(compLayout.getObjectType());
					if(blotterDBName == null) {
						Log.error(getClass().getName(), "getDependantSorts", "Could not find the blotter DB name for "+compLayout);
						continue;
					}
					short iptsData = getManagementService().getIPTSData(blotterDBName);
					if(iptsData == -1) { 
						Log.error(getClass().getName(), "getDependantSorts", "Could not find the IPTSData for "+blotterDBName+" for component" + compLayout);
						continue;
					}
					String deployableDir = ((FileSystemDeployableManager)getSortManager()).getDeployableDir(userID);
					// The blotter's data type selects the sort subfolder, and loadSorts reads
					// every file there afresh for each component, mapping group names to file
					// names.
					String folderName = SortGroupUtility.ptsDataToFolderName(iptsData);
					File blotterFolder = new File(deployableDir, folderName);
					Map<String, String> groupNameToFileNameMap = loadSorts(blotterFolder);
					if((groupNameToFileNameMap != null) && (!groupNameToFileNameMap.isEmpty())) {
						// Sort files are found by the GROUP_NAME property inside them, not by file
						// name; a grouping that no file declares raises a DeploymentWarning.
						String fileName = groupNameToFileNameMap.get(sortName);
						if(fileName == null) {
							Log.warning(getClass().getName(), "getDependantSorts", "No sort file found for "+sortName+". May it is not synced or has been deleted");
							throw new DeploymentWarning("No sort file found for "+sortName+". May it is not synced or has been deleted");
						}
						File sortFile = new File(blotterFolder, fileName);
						WorkspaceObject sortWorkspaceObject = FileSystemUtil.getWorkspaceObject(userID, sortFile);
						sorts.add(((FileSystemDeployableManager)getSortManager()).
								translateOut(sortWorkspaceObject));
					} else {
						Log.error(getClass().getName(), "getDependantSorts", "No sorts to be loaded for "+blotterFolder);
					}
				}
			} catch (DeploymentWarning warning) {
				Log.warning(getClass().getName(), "getDependantSorts", warning.getMessage());
				resultObject.addException("Sort File does not exist for sort "+compLayout.getGroupingName(), 
						warning);
			} catch (IOException ex) {
				Log.error(getClass().getName(), "getDependantSorts", ex.getMessage());
				resultObject.addException("Error in getting dependent sorts for "+compLayout.getComponentName(), 
						ex);
			}
		}
		resultObject.setResult(sorts.toArray(new WorkspaceObject[0]));
		return resultObject;
		
		
	}
	
	/**
	 * Reads every file in the folder as a Properties file and maps its GROUP_NAME value to the
	 * file name. Returns null for a missing, unreadable or empty folder. Files that fail to load
	 * are logged and skipped; if two files declare the same GROUP_NAME, the one listed later
	 * replaces the earlier, and a file without GROUP_NAME is stored under a null key.
	 */
	private static Map<String, String> loadSorts(File blotterFolder) 
	{
			File [] files = blotterFolder.listFiles();
			if (files == null || files.length == 0)
				return null;
			Map<String, String> groupNameToFileNameMap = new HashMap<String, String>();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				FileInputStream fis = null;
	            BufferedInputStream bis = null;
	                Properties props = new Properties();
	                try {
	                    fis = new FileInputStream(file);
	                    bis = new BufferedInputStream(fis);
	                    props.load(bis);
	                } catch(Exception e) {
	                	Log.error("ViewManager",
	                		"loadSorts", "Could not load sort "+file);
	                	// The continue runs after the finally block below, so the streams are
	                	// still closed for a file that could not be loaded.
	                	continue;
	                } finally {
	                    // Closing the buffered stream also closes the FileInputStream it wraps, so
	                    // the raw stream is closed directly only when wrapping never happened.
	                    // Close failures are ignored.
	                    try {
	                        if(bis != null)
	                            bis.close();
	                        else
	                        if(fis != null)
	                            fis.close();
	                    } catch(IOException e) { }
	                }
	                groupNameToFileNameMap.put(props.getProperty("GROUP_NAME"), file.getName());
			}
			return groupNameToFileNameMap;
	}


	/**
	 * The path must split on "/" into exactly four parts, and the third part is taken as the
	 * folder; for example "/a/view/Main" splits into "", "a", "view", "Main" and gives "view". Any
	 * other shape throws IOException.
	 */
	private String getFolderName(WorkspaceObject layoutObject) throws IOException {
		String filePath = layoutObject.getPath();
		String [] pathSplits = filePath.split("/");
		if(pathSplits.length != 4) {
			Log.error(getClass().getName(), "getIptsData", "Invalid layout object "+layoutObject);
			throw new IOException("Invalid layout object "+layoutObject);
		}
		return pathSplits[2];
	}

	/**
	 * Decodes the view's stored XML into a LayoutDetails. The stream is closed in finally even
	 * when decoding fails.
	 */
	public LayoutDetails getViewBean(String userID, WorkspaceObject layoutObject) throws IOException {
		InputStream inputStream = null;
		LayoutDetails bean = null;
		try {
			inputStream = getInputStream(userID, layoutObject);
			Object decodedObject = decodeXML(inputStream, layoutObject);
			// A LayoutDetails2 is converted by copying only its component list into a new
			// LayoutDetails; any other decoded type is cast directly, so a value of an unrelated
			// type throws ClassCastException.
			if (decodedObject instanceof com.indigo.neuron.gui.LayoutDetails2)
			{
				bean = new LayoutDetails();
				bean.setComponentList(((LayoutDetails2)decodedObject).getComponentList());
			}
			else
			{
				bean = (LayoutDetails)decodedObject;
			}
		}  finally {
			if(inputStream != null) {
				inputStream.close();
			}
		}
		return bean;
	}
	
	/**
	 * Runs the generic copy first, then, only when copyDependencies is true, copies each valid
	 * view's layouts, filters, sorts and multi-blotter instances, and updates the selected view
	 * where it matches. If at least one view was handled, the user-wide toolbar algorithms,
	 * permanent filters, custom icons and default blotter names are copied once afterwards. Each
	 * step records its own exceptions and the others still run.
	 */
	protected ResultObject duplicateConfigs(String srcUser, List<String> destUsers, List<WorkspaceObject> objects,
			boolean copyDependencies) throws IOException {
		ResultObject masterResultObject = super.duplicateConfigs(srcUser, destUsers,
				objects, copyDependencies);
		//only in case of copy dependencies as false the processing of following configs are not carried out
		if(!copyDependencies) {
			Log.info(getClass().getName(), "duplicateConfigs",
					"Ignoring the depedencies while copying : srcUser : "+
					srcUser+ ", target user : "+ destUsers );
			return masterResultObject;
		}
		// Set for any valid view handled below, so the user-wide copies after the loop run only if
		// at least one real view was in the list.
		boolean viewCopied = false;
		for(WorkspaceObject wkspcObject : objects) {
			// Folders and the selectedView config in the list pass through the generic copy only;
			// none of the dependency steps run for them.
			if (!isValidLayoutDetails(wkspcObject)) {
				Log.info(getClass().getName(), "duplicateConfigs", "Invlid LayoutDetails object "+wkspcObject);
				continue;
			}
			
			//copy layouts
			try {
				ResultObject resultObject = getDependantLayouts(srcUser, wkspcObject);
				if(resultObject != null) {
					masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					WorkspaceObject [] layouts = (WorkspaceObject [])resultObject.getResult();
					if((layouts != null) && (layouts.length != 0)) {
						Log.info(getClass().getName(), "duplicateConfigs", "Copying dependant layouts of "+wkspcObject);
						 resultObject = getLayoutManager().copy(srcUser, destUsers, Arrays.asList(layouts), copyDependencies);
						 masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					}
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "duplicateConfigs", "Could not copy dependant layouts for "+wkspcObject);
				masterResultObject.addException(wkspcObject, ex);
			}
			//customcols are not copied here
			//copy filters
			try {
				// Besides supplying the filters to copy, this call fills
				// visibleBlotterNameToDataTypeMap, which copyPermanentFilters reads after the
				// loop; that is why it must run before the permanent filter copy.
				ResultObject resultObject = getDependantFilters(srcUser, wkspcObject);
				if(resultObject != null) {
					masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					WorkspaceObject [] filters = (WorkspaceObject [])resultObject.getResult();
					if((filters != null) && (filters.length != 0)) {
						Log.info(getClass().getName(), "duplicateConfigs", "Copying dependant filters of "+wkspcObject);
						 resultObject = getFilterManager().copy(srcUser, destUsers, Arrays.asList(filters), copyDependencies);
						 masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					}
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "duplicateConfigs", "Could not copy dependant filters for "+wkspcObject);
				masterResultObject.addException(wkspcObject, ex);
			}
			//copy sorts
			try {
				ResultObject resultObject = getDependantSorts(srcUser, wkspcObject);
				if(resultObject != null) {
					masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					WorkspaceObject [] sorts = (WorkspaceObject [])resultObject.getResult();
					if((sorts != null) && (sorts.length != 0)) {
						Log.info(getClass().getName(), "duplicateConfigs", "Copying dependant sorts of "+wkspcObject);
						resultObject = getSortManager().copy(srcUser, destUsers, Arrays.asList(sorts), copyDependencies);
						masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					}
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "duplicateConfigs", "Could not copy dependant sorts for "+wkspcObject);
				masterResultObject.addException(wkspcObject, ex);
			}
			//copy multi blotter instances
			try {
				// Multi-blotter instances are merged into each destination user for the GUI types
				// this view uses; see copyMultiBlotterInstances.
				ResultObject childResultObject = copyMultiBlotterInstances(srcUser, destUsers, wkspcObject);
				masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
			} catch (IOException ex) {
				Log.error(getClass().getName(), "duplicateConfigs", "Could not copy Multi Blotter Instances "
						+ srcUser + " to " + destUsers);
				masterResultObject.addException("Could not copy Multi Blotter Instances from "+srcUser +" to "+ destUsers, ex);
			}
			viewCopied = true;
			// Read again for each view. If the copied view is the source user's selected view,
			// each destination user's selected view is set to it. These two calls sit outside any
			// try, so an IOException here ends duplicateConfigs.
			String selectedViewName = getAssociatedSelectedView(srcUser);
			String viewName = wkspcObject.getName();
			if(viewName.equals(selectedViewName)) {
				for(String destUser : destUsers) {
					updateSelectedView(destUser, viewName);
				}
			}
		}
		//copies the custom toolbar algos along with their algo and class files
		if(viewCopied) {
			// Custom toolbar algorithms are copied once for all views, since the toolbar config
			// belongs to the user rather than to a view.
			try {
				ResultObject childResultObject = copyToolBarAlgos(srcUser, destUsers);
				masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
			} catch (IOException ex) {
				Log.error(getClass().getName(), "duplicateConfigs", "Could not copy toolbar algos from "+srcUser+" to "+destUsers);
				masterResultObject.addException("Could not copy toolbar algos from "+srcUser+" to "+destUsers, ex);
			}
			//copy permanent filters
			try {
				// Uses and then clears the blotter map filled during the loop, so only blotters
				// visible in the copied views have their permanent filters copied.
				ResultObject resultObject = copyPermanentFilters(srcUser, destUsers);
				masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
			} catch (IOException ex) {
				Log.error(getClass().getName(), "duplicateConfigs", "Could not copy Permanent filters from "+srcUser +"to"+destUsers);
				masterResultObject.addException("Could not copy Permanent filters from "+srcUser +"to"+destUsers, ex);
			}
			//Copy remaining customAlgoIcons
			try {
				// Custom icons are copied after the algorithms; copyCustomIcons saves each
				// destination's toolbar config again with the icon buttons applied.
				ResultObject iconResultObject = copyCustomIcons(srcUser, destUsers);
				if(iconResultObject != null) {
					masterResultObject.appendExceptionMap(iconResultObject.getExceptionMap());
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "duplicateConfigs", "Could not copy Custom Icons from "+srcUser +"to"+destUsers);
				masterResultObject.addException("Could not copy Custom Icons from "+srcUser +"to"+destUsers, ex);
			}
			// Default blotter names are merged into each destination user, with the source's
			// entries winning on the same key.
			try {
				ResultObject childResultObject = copyDefaultBlotterNames(srcUser, destUsers);
				if(childResultObject != null) {
					masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
				}
			} catch (IOException ex) {
				Log.error(getClass().getName(), "duplicateConfigs", "Could not copy default Blotter Names " +
						" from "+srcUser + " to "+ destUsers);
				masterResultObject.addException("Could not copy default Blotter Names from "+
						srcUser + " to "+ destUsers, ex);
			}
		}
		return masterResultObject;
	}
	
	/**
	 * Views need no separate update step here; an empty ResultObject with no exceptions is
	 * returned.
	 */
	public ResultObject update(String srcUser, List<String> destUsers, WorkspaceObject wkspcObject) throws IOException {
		//nothing needs to be done here
		return new ResultObject();
	}

	/**
	 * Copies the source user's GUI component instances to each destination and saves them under
	 * GuiComponentManager / GuiComponentInstancesData2, the same keys that
	 * getMultiBlotterInstanceObject reads. A failed save for one user is recorded and the other
	 * users are still processed.
	 */
	private ResultObject copyMultiBlotterInstances(String srcUser,
			List<String> destUsers, WorkspaceObject viewObject) throws IOException {
		ResultObject masterResultObject = new ResultObject();
		Map<String, Map<String, GuiComponentData>> sourceInstanceMap = getMultiBlotterInstances(srcUser);
		if(sourceInstanceMap == null){
			return masterResultObject;
		}
		LayoutDetails layoutDetails = getViewBean(srcUser, viewObject);
		if(layoutDetails == null) {
			Log.debug(getClass().getName(), "copyMultiBlotterInstances", "Layout details not found for user : "
					+ srcUser +", viewObject : "+ viewObject);
			return masterResultObject;
		}
		for(String destUser : destUsers) {
			Map<String, Map<String, GuiComponentData>> destInstanceMap = getMultiBlotterInstances(destUser);
			// A destination with no instances yet receives the whole source map, every GUI type
			// included, not only the types this view uses.
			if(destInstanceMap == null) {
				destInstanceMap = sourceInstanceMap;
			} else {
				// Otherwise only the GUI types of this view's components are merged, whether those
				// components are visible or not.
				List<ComponentLayout> layouts = layoutDetails.getComponentList();
				for(ComponentLayout compLayout : layouts) {
					String guiType = compLayout.getGuiComponentType();
					Short objType = compLayout.getObjectType();
					String blotterType = BlotterType.getBlotterName(objType);
					// A component with no GUI type falls back to its blotter name plus " Blotter";
					// for example a blotter named "Order" gives "Order Blotter".
					if(guiType == null) {
						guiType = blotterType+" Blotter";
					}
					Map<String, GuiComponentData> srcIdInstanceMap = sourceInstanceMap.get(guiType);
					if(srcIdInstanceMap == null) {
						continue;
					}
					copyGuiComponentDatas(guiType, srcIdInstanceMap,destInstanceMap);
				}
			}
			try {
				ConfigUtilFactory.getInstance().saveObject(destUser, "GuiComponentManager",
						"GuiComponentInstancesData2", destInstanceMap);
				Log.info(getClass().getName(), "copyMultiBlotterInstances", "Saved Multi BLotter Instance : "
						+ "src user :"+srcUser +" : Target User : "+destUser);
			}catch( SQLException e ) {
				masterResultObject.addException(viewObject,
					new Exception("Failed saving Multi Instance Blotter state, " +
					"target User:  " + destUser +
					", Reason :  " + e.getMessage())
				);
			
			}

		}
		return masterResultObject;
	}
	
	/**
	 * Merges source instances into destMasterMap for one GUI type and returns destMasterMap.
	 * Instances are matched by display name, ignoring case. For a match, only the filter tab order
	 * and primary filters go onto the existing destination instance, and the source entry is
	 * left out of a working copy, so the caller's source map is not changed. Example: dest
	 * {d1:"Main"}, src {s1:"main", s2:"Other"} gives d1 with s1's filter order, and dest becomes
	 * {d1, s2}.
	 */
	public static Map<String, Map<String, GuiComponentData>> copyGuiComponentDatas(String guiType, Map<String, GuiComponentData> srcIdInstanceMap, Map<String, Map<String, GuiComponentData>> destMasterMap) {
		// Copied first so that removing matched entries below does not change the caller's map;
		// the copy is also what gets stored or merged into the destination.
		srcIdInstanceMap = new HashMap<String, GuiComponentData>(srcIdInstanceMap);
		if(destMasterMap.containsKey(guiType)) {
			Map<String, GuiComponentData> destIdInstanceMap = destMasterMap.get(guiType);
			 Iterator<Entry<String, GuiComponentData>> iter = srcIdInstanceMap.entrySet().iterator(); 
			 while(iter.hasNext()) {
				    Entry<String, GuiComponentData> srcEntry = iter.next(); 
				    GuiComponentData srcGuiData = srcEntry.getValue();
				    String srcUserDisplayName = srcGuiData.getName();
				    boolean matched = false;
				    // Every destination instance with a matching name receives the source
				    // preferences, not just the first match.
				    for(GuiComponentData destGuiData : destIdInstanceMap.values()) {
				    	String destUserDisplayName = destGuiData.getName();
				    	if (srcUserDisplayName.equalsIgnoreCase(destUserDisplayName)){
				    		//If yes dont construct a duplicate & replace the old one 
				    		ViewManager.replaceGuiComponentPreferences(srcGuiData,destGuiData);
				    		matched = true;
				    	}
				    }
				    if (matched) {
				    	iter.remove();
				    }
				}
			// Source instances that matched none are added under their source ids, replacing any
			// destination entry that has the same id.
			destIdInstanceMap.putAll(srcIdInstanceMap);
		} else {
			// A copy of the source inner map is stored, not the caller's map.
			destMasterMap.put(guiType,srcIdInstanceMap);
		}
		return destMasterMap;
	}

	/**
	 * Copies only the filter tab order and the primary filter list from the source preferences to
	 * the destination; all other destination preferences stay as they are. Both lists are copied
	 * into new ArrayLists so the two instances never share a list, and a null source list becomes
	 * an empty list.
	 */
	private static void replaceGuiComponentPreferences(GuiComponentData srcGuiData, GuiComponentData destGuiData) {
		GuiComponentPreferences srcPreferences = srcGuiData.getPreferences();
		GuiComponentPreferences destPreferences = destGuiData.getPreferences();
		@SuppressWarnings("unchecked") List<String> srcTabsOrder = (List<String>) srcPreferences.getCustomPreferences().get(FILTER_TABS_ORDER);
		List<String> newTabOrderList = new ArrayList<String>();
		if (srcTabsOrder!=null) {
			newTabOrderList.addAll(srcTabsOrder);
		}
		destPreferences.getCustomPreferences().put(FILTER_TABS_ORDER,newTabOrderList);
		
		List<String> srcPrimaryFiltersOrder = srcPreferences.getPrimaryFilters();
		List<String> newPrimaryFiltersOrder = new ArrayList<String>();
		if (srcPrimaryFiltersOrder!=null){
			newPrimaryFiltersOrder.addAll(srcPrimaryFiltersOrder);
		}
		destPreferences.setPrimaryFilters(newPrimaryFiltersOrder);
	}
	
	/**
	 * For each destination user that already has a toolbar config, copies every custom (type 1)
	 * algorithm's files through copyAlgo and writes the source button into the destination button
	 * map under the same key, replacing any existing one, then saves the config. Users without a
	 * toolbar config are skipped and none is created for them.
	 */
	private ResultObject copyToolBarAlgos(String srcUser, List<String> destUsers) throws IOException {
		ResultObject masterResultObject = new ResultObject();
		 AlgorithmToolbarConfig srcToolbarConfig = getToolbarConfig(srcUser);
		 if(srcToolbarConfig == null) {
			 return masterResultObject;
		 }
		Map<String, Object> srcAlgoButtonMap = srcToolbarConfig.getMapAlgorithmButtons();
		if(srcAlgoButtonMap == null || srcAlgoButtonMap.isEmpty()) {
			return masterResultObject;
		}
		Set<String> srcKeys = srcAlgoButtonMap.keySet();
		for(String destUser : destUsers) {
			try{
				AlgorithmToolbarConfig targetToolbarConfig = getToolbarConfig(destUser);
				if(targetToolbarConfig == null) {
					continue;
				}
				Map<String, Object> targetAlgoButtonMap = targetToolbarConfig.getMapAlgorithmButtons();
				targetAlgoButtonMap.keySet();
				for(String srcAlgoButtonKey : srcKeys) {
					AlgoButton srcAlgoButton = (AlgoButton)srcAlgoButtonMap.get(srcAlgoButtonKey);
					// Copy errors reported by copyAlgo are merged into the master result, and the
					// button is still put into the target map.
					if(srcAlgoButton.getButtonType()== 1) { 
						//custom algorithm
						ResultObject childResultObject = copyAlgo(srcUser, destUser, srcAlgoButtonKey, srcAlgoButton);
						masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
						//just globally replace the existing ones and make current
						targetAlgoButtonMap.put(srcAlgoButtonKey, srcAlgoButton);
					} 
				}
				// Saved once per user after all buttons are applied. A DeploymentWarning or
				// IOException from any button jumps to the catches below and skips this save, so
				// none of that user's toolbar changes are stored.
				updateToolBarConfig(destUser, targetToolbarConfig);
			} catch (DeploymentWarning warning) {
				masterResultObject.addException("Could not copy toolbar algos for user "+destUser +" from user "+ srcUser, warning);
			}
			catch (IOException ex) {
				Log.error(getClass().getName(), "copyToolBarAlgos", "Could not copy toolbar algos for user " +
						destUser + " from user "+ srcUser, new Object[] {ex.getMessage()});
				masterResultObject.addException("Could not copy toolbar algos for user "+destUser +" from user "+ srcUser, ex);
			}
		}	
		return masterResultObject;
	}

	
	/**
	 * Saves the toolbar config as gui.preferences / toolbar.algorithm, the keys getToolbarConfig
	 * reads, turning a SQLException into IOException.
	 */
	private void updateToolBarConfig(String destUser, AlgorithmToolbarConfig targetToolbarConfig) throws IOException {
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject(destUser, "gui.preferences", "toolbar.algorithm", targetToolbarConfig);
		} catch (SQLException ex) {
			Log.error(getClass().getName(), "updateToolBarConfig", "Could not update toolbar config for " +
					destUser, new Object[] {ex.getMessage()});
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Builds the same file list as getDependentAlgorithms for a single button (class files first
	 * when no installer class is set, then the .java file) and copies it with dependencies to one
	 * destination user. A missing algorithm file raises DeploymentWarning before anything is
	 * copied.
	 */
	private ResultObject copyAlgo(String srcUser, String destUser, String algoButtonKey,
			AlgoButton algoButton) throws IOException, DeploymentWarning {
		List<WorkspaceObject> algoObjects = new ArrayList<WorkspaceObject>();
		File algoFile = getAlgoFile(srcUser, algoButtonKey, algoButton);
		if(!algoFile.exists()) {
			Log.warning(getClass().getName(), "copyAlgo", "Algofile not present."+algoFile);
			throw new DeploymentWarning("Algofile not present."+algoFile);
		}
		Deployable algoDeployable = getAlgoManager().getDeployable();
		String installerClassName = algoDeployable.getInstallerClassName();
		if((installerClassName == null) || installerClassName.isEmpty()) {
			//if installer classname is empty then class file has to be added
			List<File> classFiles = FileSystemUtil.getClassFiles(algoFile.getName(), algoFile.getParent());
			for(File classFile : classFiles ) {
				WorkspaceObject classObject = FileSystemUtil.getWorkspaceObject(srcUser, classFile);
				algoObjects.add(WorkspaceObjectUtil.
						translateActualToDeployable(getAlgoManager().getDeployable(), classObject));
			}
		}
		
		WorkspaceObject algoWkspcObject = FileSystemUtil.getWorkspaceObject(srcUser, algoFile);
		algoObjects.add(WorkspaceObjectUtil.
				translateActualToDeployable(getAlgoManager().getDeployable(), algoWkspcObject));
		List<String> targetUsers = new ArrayList<String>();
		targetUsers.add(destUser);
		// The algorithm manager performs the actual copy; its ResultObject, holding any per-file
		// errors, is returned to copyToolBarAlgos.
		ResultObject resultObject = getAlgoManager().copy(srcUser, targetUsers, algoObjects, true);
		return resultObject;
	}

	/**
	 * Builds the absolute path of a button's algorithm source: <workspace>/<trimmed algorithms
	 * path>/<type folder>/[<blotter folder>/]<algoName>.java. Nothing here checks that the file
	 * exists; callers do that.
	 */
	private File getAlgoFile(String srcUser,
			String algoButtonKey, AlgoButton algoButton) throws IOException {
		
		String algoName = algoButton.getAlgoName();
		String completeAlgoName = algoName+".java";
		 //KEY- algoType,menuType
        String [] algoButtonKeyParts = algoButtonKey.split(":");
		// The key's part before ":" holds "algoType,menuType"; for key "1,3:x" algoType is "1" and
		// menuType is "3". A key without a comma in that part or with non-numeric values throws a
		// runtime exception that this method does not catch.
		String algoTypeMenuType = algoButtonKeyParts[0];
		String [] algoTypeMenuTypeParts = algoTypeMenuType.split(",");
		String algoType = algoTypeMenuTypeParts[0];
		String menuType = algoTypeMenuTypeParts[1];
		String algoTypeFolderName;
		// Type 0 gives "toplevel", 1 "destination", 2 "menu"; any other number gives an empty
		// folder name.
		switch(Integer.parseInt(algoType)) {
			case 0 : algoTypeFolderName = "toplevel";
			break;
			case 1 : algoTypeFolderName = "destination";
			break;
			case 2 : algoTypeFolderName = "menu";
			break;
			default : algoTypeFolderName = "";
			break;
		}
		// The blotter folder is resolved from the menu type for every button, even top-level ones
		// that do not use it.
		String menuTypeFolderName = getManagementService().getBlotterFolderNameFromMenuType(Integer.parseInt(menuType));
		String deployablePath = FileSystemUtil.getTrimmedDeployablePath("/data/workspace/algorithms");
		String relativeAlgoPath;
		// Only the top-level folder omits the blotter folder; an unknown type still takes the
		// blotter branch with an empty type folder name.
		if(algoTypeFolderName.equals("toplevel")) {
			//top level algos are not kept in a blotter folder
			relativeAlgoPath = deployablePath+File.separator+algoTypeFolderName+File.separator+completeAlgoName;		
		} else { //a blotter based algo
			relativeAlgoPath = deployablePath+File.separator+algoTypeFolderName+File.separator+menuTypeFolderName+
				File.separator+completeAlgoName;		
		}
		
		//get the workspace dir for the user
		String workspaceDir = FileSystemUtil.getWorkSpaceDir(srcUser);
		// A separator is appended when missing so that joining with the relative path yields a
		// single separator.
		if(!workspaceDir.endsWith(File.separator)) {
			workspaceDir = workspaceDir + File.separator;
		}
		String completeFilePath = workspaceDir+relativeAlgoPath;
		File algoFile = new File(completeFilePath);
		return algoFile;
	}

	/**
	 * These lookups each build a USERID / SUBTYPE / CONFIGNAME criteria map for one fixed per-user
	 * config and return what getWorkspaceObject finds; callers treat null as "the user has no such
	 * config".
	 */
	public WorkspaceObject getMultiBlotterInstanceObject(String srcUser) throws IOException {
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("USERID", srcUser);
		criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, "GuiComponentManager");
		criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, "GuiComponentInstancesData2");
		return getWorkspaceObject(criteriaMap);
	}
	public WorkspaceObject getPermanentFilterInstanceObject(String srcUser) throws IOException {
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("USERID", srcUser);
		criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, "gui.preferences");
		criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, "filters");
		return getWorkspaceObject(criteriaMap);
	}
	
	public WorkspaceObject getSelectedViewInstanceObject(String srcUser) throws IOException {
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("USERID", srcUser);
		criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, "view");
		criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, "selectedView");
		return getWorkspaceObject(criteriaMap);
	}

	public WorkspaceObject getDefaultBlotterNameInstanceObject(String srcUser) throws IOException {
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("USERID", srcUser);
		criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, "blotter.defaultname");
		criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, "blottername");
		return getWorkspaceObject(criteriaMap);
	}
	
	
	/**
	 * Returns the user's GUI instance map (GUI type to id to instance data), or null when the
	 * config is absent or decodes to something other than a Map.
	 */
	public Map<String, Map<String, GuiComponentData>> getMultiBlotterInstances(String srcUser) throws IOException {
		WorkspaceObject multiBlotterInstanceObject = getMultiBlotterInstanceObject(srcUser);
		if(multiBlotterInstanceObject == null) {
			return null;
		}
		Object object =  decodeXML(getInputStream(srcUser,multiBlotterInstanceObject), multiBlotterInstanceObject);
		if(object instanceof Map) {
			return (Map<String, Map<String, GuiComponentData>>)object;
		}
		return null;
	}
	
	/**
	 * Decodes the user's toolbar.algorithm config; returns null when the user has none, and a
	 * decoded value of another type throws ClassCastException.
	 */
	public AlgorithmToolbarConfig getToolbarConfig(String srcUser) throws IOException {
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("USERID", srcUser);
		criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, "gui.preferences");
		criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, "toolbar.algorithm");
		WorkspaceObject toolbarWkspcObject = getWorkspaceObject(criteriaMap);
		if(toolbarWkspcObject == null) {
			return null;
		}
		Object toolbarObject =  decodeXML(getInputStream(srcUser,toolbarWkspcObject), toolbarWkspcObject);
		return (AlgorithmToolbarConfig)toolbarObject;
	}
	
	/**
	 * Deletes layouts, filters and sorts listed in the dependency map, but only those not
	 * referenced by any remaining view of the user; with no views at all, every listed item of
	 * that kind is deleted. A null or empty map returns an empty result, and an object outside the
	 * view folder throws IOException.
	 */
	protected ResultObject deleteDependencies(String userID,
			Map<String, WorkspaceObject []> dependentWkspcObjectMap, WorkspaceObject viewObject) throws IOException {
		if(MapUtils.isEmpty(dependentWkspcObjectMap)) {
			Log.error(getClass().getName(), "deleteDependencies", "Dependency map is empty/null for "+viewObject);
			return new ResultObject();
		}
		String folderName = getFolderName(viewObject);
		if(!folderName.equals("view")) {
			Log.error(getClass().getName(), "deleteDependencies", "Cannot delete dependancies for " + viewObject);
			throw new IOException("Cannot delete dependancies for " + viewObject);
		}
		ResultObject masterResultObject = new ResultObject();
		// Fetched once and used for all three kinds. The selectedView config in this folder
		// contributes nothing, because the dependency helpers return empty results for it.
		WorkspaceObject [] viewObjects = getWorkspaceObjectsForType(userID, folderName);
		
		//for layouts
		WorkspaceObject [] dependantLayouts = dependentWkspcObjectMap.get("/data/workspace/layouts");
		// For each kind: skip when nothing is listed, delete everything when no views exist,
		// otherwise delete only the items whose path no view uses.
		if((dependantLayouts == null) || (dependantLayouts.length == 0)) {
			//nothing needs to be done
		} else if ((viewObjects == null) || (viewObjects.length ==0)) {
			Log.info(getClass().getName(), "deleteDependencies", "No other view is present in the system. Only "+viewObject);
			ResultObject resultObject = getLayoutManager().delete(userID, Arrays.asList(dependantLayouts), true);
			masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
		} else{
			//collect the layouts used by all views and delete only the unused ones
			Set<String> layoutPathsSet = new HashSet<String>();
			// Paths are compared rather than objects, so a layout counts as in use when any view's
			// dependency scan yields an object with the same path. Exceptions from the scans are
			// kept in the master result.
			for(WorkspaceObject view : viewObjects) {
				ResultObject resultObject = getDependantLayouts(userID, view);
				if(resultObject != null) {
					masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					WorkspaceObject [] otherLayouts = (WorkspaceObject [])resultObject.getResult();
					if((otherLayouts != null) && (otherLayouts.length != 0)) {
						for(WorkspaceObject layout : otherLayouts) {
							layoutPathsSet.add(layout.getPath());
						}
					}
				}
			}
			// For example, with layouts A and B listed and only B still used by another view, only
			// A is deleted, each deletion recording its own exceptions.
			for(WorkspaceObject dependantLayout : dependantLayouts) {
				if(!layoutPathsSet.contains(dependantLayout.getPath())) {
					Log.info(getClass().getName(), "deleteDependencies", " Layout "+ dependantLayout + 
							" is not being used anywhere . Hence deleting it.");
					ResultObject childResultObject = getLayoutManager().delete(userID, dependantLayout, true);
					masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
			
				}
			}
		}
		
		//for filters
		WorkspaceObject [] dependantFilters = dependentWkspcObjectMap.get("/data/workspace/filters");
		// Filters follow the same rule as layouts, using getDependantFilters on every view; this
		// scan also adds entries to visibleBlotterNameToDataTypeMap.
		if((dependantFilters == null) || (dependantFilters.length == 0)) {
			//nothing needs to be done
		} else if ((viewObjects == null) || (viewObjects.length ==0)) {
			Log.info(getClass().getName(), "deleteDependencies", "No other view is present in the system. Only "+viewObject);
			ResultObject resultObject = getFilterManager().delete(userID, Arrays.asList(dependantFilters), true);
			masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
		} else{
			//collect the filters used by all views and delete only the unused ones
			Set<String> filterPathsSet = new HashSet<String>();
			for(WorkspaceObject view : viewObjects) {
				ResultObject resultObject = getDependantFilters(userID, view);
				if(resultObject != null) {
					masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					WorkspaceObject [] otherFilters = (WorkspaceObject [])resultObject.getResult();
					if((otherFilters != null) && (otherFilters.length != 0)) {
						for(WorkspaceObject filter : otherFilters) {
							filterPathsSet.add(filter.getPath());
						}
					}
				}
			}
			for(WorkspaceObject dependantFilter : dependantFilters) {
				if(!filterPathsSet.contains(dependantFilter.getPath())) {
					Log.info(getClass().getName(), "deleteDependencies", " Filter "+ dependantFilter + 
							" is not being used anywhere . Hence deleting it.");
					ResultObject childResultObject = getFilterManager().delete(userID, dependantFilter, true);
					masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
				}
			}
		}
		
		//for sorts
		WorkspaceObject [] dependantSorts = dependentWkspcObjectMap.get("/data/workspace/sorts");
		// Sorts follow the same rule, scanning every view with getDependantSorts.
		if((dependantSorts == null) || (dependantSorts.length == 0)) {
			//nothing needs to be done
		} else if ((viewObjects == null) || (viewObjects.length ==0)) {
			Log.info(getClass().getName(), "deleteDependencies", "No other view is present in the system. Only "+viewObject);
			ResultObject resultObject = getSortManager().delete(userID, Arrays.asList(dependantSorts), true);
			masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
		} else{
			//collect the sorts used by all views and delete only the unused ones
			Set<String> sortPathsSet = new HashSet<String>();
			for(WorkspaceObject view : viewObjects) {
				ResultObject resultObject = getDependantSorts(userID, view);
				if(resultObject != null) {
					masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
					WorkspaceObject [] otherSorts = (WorkspaceObject [])resultObject.getResult();
					if((otherSorts != null) && (otherSorts.length != 0)) {
						for(WorkspaceObject sort : otherSorts) {
							sortPathsSet.add(sort.getPath());
						}
					}
				}
			}
			for(WorkspaceObject dependantSort : dependantSorts) {
				if(!sortPathsSet.contains(dependantSort.getPath())) {
					Log.info(getClass().getName(), "deleteDependencies", " Sort "+ dependantSort + 
							" is not being used anywhere . Hence deleting it.");
					ResultObject childResultObject = getSortManager().delete(userID, dependantSort, true);
					masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
				}
			}
		}
		
		return masterResultObject;
		
		
		
		
	}
	
	/**
	 * For each destination, copies the permanent filters of every blotter in
	 * visibleBlotterNameToDataTypeMap from the source's filter config into the destination's, then
	 * saves it. A failed save is recorded per user, but a failure loading a destination's filter
	 * config leaves the method. The shared map is cleared at the end in every case that returns
	 * normally, including when the source has no filter config.
	 */
	private ResultObject copyPermanentFilters(String srcUser,
			List<String> destUsers) throws IOException {
		ResultObject masterResultObject = new ResultObject();
		FilterConfig srcFilterConfig = getFilterConfig(srcUser);
		if(srcFilterConfig != null ) {
			 for(String destUser : destUsers) {
				 FilterConfig destFilterConfig = getFilterConfig(destUser);
				 // A destination without a filter config starts from a new FilterConfig, so the
				 // permanent filters are still written for that user.
				 if(destFilterConfig == null){
					 destFilterConfig = new FilterConfig();
				 }
				 // Only blotters recorded by earlier getDependantFilters calls are handled; if
				 // none were recorded, each destination's config is saved unchanged.
				 for(String blotterName :visibleBlotterNameToDataTypeMap.keySet()) {
					 short ptsDataType = visibleBlotterNameToDataTypeMap.get(blotterName);
					 FilterInfo srcFilterInfo = srcFilterConfig.getFilterInfo(ptsDataType);
					 FilterInfo targetFilterInfo = destFilterConfig.getFilterInfo(ptsDataType);
					 Set<String> srcFilterNames = srcFilterInfo.getFiltersMap().keySet();
					// Only names present both in the source blotter's filters and in
					// permanentFilters are copied; for example source filters {Staged, MyCustom}
					// give just {Staged}.
					Collection<String> filters = CollectionUtils.intersection(srcFilterNames, Arrays.asList(permanentFilters));
					handlePermanentFilters(srcFilterInfo, targetFilterInfo, filters);
				 }
				 try {
					Log.info(getClass().getName(), "copyPermanentFilters", "Updating PermantFilters for the user : "+destUser);
					updateFilterConfig(destUser, destFilterConfig);
				} catch (IOException ex) {
					Log.error(getClass().getName(), "copyPermanentFilters", "Could not update PermanentFilters config for " +
							destUser, new Object[] {ex.getMessage()});
					masterResultObject.addException("Could not update PermanentFilters config for " +
							destUser, ex);
				}
			 }
		}
		// Cleared so that blotters recorded for this copy do not carry over into the next one on
		// the same instance.
		if(visibleBlotterNameToDataTypeMap != null) {
			visibleBlotterNameToDataTypeMap.clear();
		} 
		return masterResultObject;
	}
	
    /**
     * Copies each source filter whose name is in the given collection into the target's filter
     * map, replacing any filter with that name, and appends the name to the target's tab order
     * only when it is not already there. Calling it twice with the same input therefore leaves the
     * tab order unchanged the second time.
     */
    public static void handlePermanentFilters(FilterInfo srcFilterInfo,
            FilterInfo targetFilterInfo, Collection<String> filters)
    {
        for (Entry<String, BasicFilter> filterEntry :srcFilterInfo.getFiltersMap().entrySet()) {
            if(filters.contains(filterEntry.getKey())) {
                targetFilterInfo.getFiltersMap().put(filterEntry.getKey(), filterEntry.getValue());
                if(!targetFilterInfo.getTabsOrder().contains(filterEntry.getKey())) {
                    targetFilterInfo.getTabsOrder().add(filterEntry.getKey());
                }
            }
        }
    }
	
	/**
	 * For each destination user with a toolbar config, copies the icon files of every custom-icon
	 * button and writes the source button into the destination's button map, then saves the
	 * config. Users without a toolbar config are skipped, and an IOException for one user is
	 * recorded without stopping the others.
	 */
	private ResultObject copyCustomIcons(String srcUser, List<String> destUsers) throws IOException {
		 AlgorithmToolbarConfig srcToolbarConfig = getToolbarConfig(srcUser);
		 ResultObject masterResultObject = new ResultObject();
		 if(srcToolbarConfig == null) {
			 return masterResultObject ;
		 }
		Map<String, Object> srcAlgoButtonMap = srcToolbarConfig.getMapAlgorithmButtons();
		if(MapUtils.isEmpty(srcAlgoButtonMap)) {
			return masterResultObject;
		}
		for(String destUser : destUsers) {
			try {
				AlgorithmToolbarConfig targetToolbarConfig = getToolbarConfig(destUser);
				if(targetToolbarConfig == null) {
					continue;
				}
				Map<String, Object> targetAlgoButtonMap = targetToolbarConfig.getMapAlgorithmButtons();
				for(Entry<String, Object> entry : srcAlgoButtonMap.entrySet()) {
					AlgoButton srcAlgoButton = (AlgoButton) entry.getValue();
					if(isCustomAlgorithmIcon(srcAlgoButton)) {
						ResultObject childResultObject = copyIcon(srcUser, destUser, entry.getKey(), srcAlgoButton);
						masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
						// The button itself is also copied so the destination toolbar points at
						// the copied icon; this can overwrite a button already written by
						// copyToolBarAlgos under the same key.
						targetAlgoButtonMap.put(entry.getKey(), srcAlgoButton);
					}
				}
				updateToolBarConfig(destUser, targetToolbarConfig);
			} catch (IOException ex) {
				Log.error(getClass().getName(), "copyCustomIcons", "Could not copy Custom Icons for user " +
						destUser + " from user "+ srcUser, new Object[] {ex.getMessage()});
				masterResultObject.addException("Could not copy Custom Icons for user " +
						destUser + " from user "+ srcUser, ex);
			}
		}
		return masterResultObject;
	}

	//this should be an equivalent of copy algo. Note unlike algo. here there can be multiple icons for the same algo
	private ResultObject copyIcon(String srcUser, String destUser, String algoButtonKey,
			AlgoButton algoButton) throws IOException {
		// Translates every icon file found for the button into a custom-icon deployable and copies
		// them all, with dependencies, to the single destination user; a button can have several
		// icon files.
		List<WorkspaceObject> iconObjects = new ArrayList<WorkspaceObject>();
		File  [] files = getCustomIcons(srcUser, algoButton);
		for(File iconFile : files) {
			WorkspaceObject algoWkspcObject = FileSystemUtil.getWorkspaceObject(srcUser, iconFile);
			iconObjects.add(WorkspaceObjectUtil.
					translateActualToDeployable(((FileSystemDeployableManager)getCustomIconManager()).getDeployable(), 
											algoWkspcObject));
		}
		List<String> targetUsers = new ArrayList<String>();
		targetUsers.add(destUser);
		ResultObject resultObject = getCustomIconManager().copy(srcUser, targetUsers, iconObjects, true);
		return resultObject;
	}

	/**
	 * Merges the source user's data type to default blotter name map into each destination's map,
	 * the source value winning on equal keys, and saves it per user. Returns without changes when
	 * the source map is empty, and records a failed save for a user without stopping the others.
	 */
	private ResultObject copyDefaultBlotterNames(String srcUser, List<String> destUsers) throws IOException {
		ResultObject masterResultObject = new ResultObject();
		Map<Short, String> blotterNameMap = getBlotterNameConfig(srcUser);
		if(MapUtils.isEmpty(blotterNameMap)) {
			return masterResultObject;
		}
		for(String destUser : destUsers) {
			Map<Short, String> destUserBlotterNameMap  = getBlotterNameConfig(destUser);
			if(destUserBlotterNameMap == null) {
				destUserBlotterNameMap = new HashMap<Short, String>();
			}
			// getBlotterNameConfig never returns null, so the destination map is always a map that
			// can be written into before this merge.
			for(Entry<Short, String> entry : blotterNameMap.entrySet()) {
				destUserBlotterNameMap.put(entry.getKey(), entry.getValue());
			}
			try {
				Log.info(getClass().getName(), "copyDefaultBlotterNames", "Updating Default BlotterNames for " +destUser);
				updateDefaultBlotterNameConfig(destUser, destUserBlotterNameMap);
			} catch (IOException ex) {
				Log.error(getClass().getName(), "copyDefaultBlotterNames", "Could not update Default Blotter Names for " +
						destUser, new Object[] {ex.getMessage()});
				masterResultObject.addException("Could not update Default Blotter Names for " +
						destUser, ex);
			}
		}
		return masterResultObject;
	}

	/**
	 * Saves the filter config as gui.preferences / filters, the keys getFilterConfig reads and
	 * getPermanentFilterInstanceObject looks up, turning a SQLException into IOException.
	 */
	private void updateFilterConfig(String destUser, FilterConfig targetFilterConfig) throws IOException {
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject(destUser, "gui.preferences", "filters", targetFilterConfig);
		} catch (SQLException ex) {
			Log.error(getClass().getName(), "updateFilterConfig", "Could not update filter config for " +
					destUser, new Object[] {ex.getMessage()});
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Returns the name stored in the user's view / selectedView config, or null if the user has
	 * none; the decoded value is cast to String.
	 */
	private String getAssociatedSelectedView( String srcUser ) throws IOException 
	{
		 Map<String, Object> criteriaMap = new HashMap<String, Object>(); 
		 criteriaMap.put("USERID", srcUser); 
		 criteriaMap.put(ConfigDBDeployableManager.SUBTYPE, "view"); 
		 criteriaMap.put(ConfigDBDeployableManager.CONFIGNAME, "selectedView"); 
		 WorkspaceObject wkspcObject = getWorkspaceObject(criteriaMap); 
		 if(wkspcObject == null) {
			 return null;
		 }
		 Object obj = decodeXML(getInputStream(srcUser,wkspcObject), wkspcObject);
		 return (String) obj;
	}
	
	/**
	 * Writes the given view name as the user's view / selectedView config, which
	 * getAssociatedSelectedView reads back.
	 */
	private void updateSelectedView(String destUser, String viewName) throws IOException {
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject(destUser, "view", "selectedView", viewName);
		} catch (SQLException ex) {
			Log.error(getClass().getName(), "updateSelectedView", "Could not update Selected View for " +
					destUser, new Object[] {ex.getMessage()});
			throw new IOException(ex.getMessage());
		}
		
	}
	
	
	
	/**
	 * Loads the user's gui.preferences / filters config; the result may be null, which
	 * copyPermanentFilters checks for both source and destination.
	 */
	private FilterConfig getFilterConfig(String user) throws IOException {
		FilterConfig config = null;
		try{
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			config = (FilterConfig)configUtil.loadObject(user, "gui.preferences", "filters");
		} catch (SQLException ex) {
			Log.error(getClass().getName(), "getFilterConfig", "Could not get the filter config for " +
					user, new Object[] {ex.getMessage()});
			throw new IOException(ex.getMessage());
		}
		return config;
	}
	
	
	/**
	 * A button counts as a custom icon when it is a custom algorithm (type 1) and its icon name
	 * does not start with "images/"; both conditions are needed. An icon name of null throws
	 * NullPointerException here.
	 */
	private boolean isCustomAlgorithmIcon(AlgoButton algoButton) {
		return ((algoButton.getButtonType()== 1) && 
				(!algoButton.getIconName().startsWith("images/")));
	}

	/**
	 * Loads the data type to default blotter name map from blotter.defaultname / blottername; a
	 * null or empty stored value yields a new empty HashMap, so callers never receive null.
	 */
	@SuppressWarnings("unchecked")
	private Map<Short, String> getBlotterNameConfig(String srcUser)  throws IOException {
		Map<Short,String> ptsTypeToBlotterNameMap= new HashMap<Short, String>();
		 
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			ptsTypeToBlotterNameMap = (Map<Short, String>)configUtil.loadObject(srcUser,"blotter.defaultname", "blottername");
		} catch (SQLException ex) {
			Log.error(getClass().getName(), "getDefaultBlotterNameConfig", "Could not get the filter config for " +
					srcUser, new Object[] {ex.getMessage()});
			throw new IOException(ex.getMessage());
		}
		if(MapUtils.isEmpty(ptsTypeToBlotterNameMap)) {
			return new HashMap<Short, String>();
		}
		return ptsTypeToBlotterNameMap;
	}

	/**
	 * Saves the merged blotter name map under the same keys getBlotterNameConfig reads, turning a
	 * SQLException into IOException.
	 */
	private void updateDefaultBlotterNameConfig(String destUser, Map<Short, String> blotterNameMap) throws IOException {
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject(destUser, "blotter.defaultname", "blottername", blotterNameMap);
		} catch (SQLException ex) {
			Log.error(getClass().getName(), "updateDefaultBlotterNameConfig", "Could not update Default Blotter Name for " +
					destUser, new Object[] {ex.getMessage()});
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Picks out the user config beans whose type is a view type and returns their
	 * WorkspaceObjects, each type's folder object placed just before the first config of that
	 * type. For beans of types T1, T1, T2 the list becomes folder(T1), T1 a, T1 b, folder(T2), T2
	 * c; beans of other types are ignored.
	 */
	public List<WorkspaceObject> loadWorkspaceObjects(Set<ConfigUtil.UserConfigBean> configList) throws IOException {
		List<WorkspaceObject> viewObjects = new ArrayList<WorkspaceObject>();
		Set<String> viewTypes = new java.util.HashSet<String>();
		for(ConfigUtil.UserConfigBean bean : configList) {
			String type = bean.getType();
			String name = bean.getName();
			if(viewTypeNameMap.containsKey(type)) {
				// The set makes sure each type's folder object is added only once, however many
				// configs of that type follow.
				if(!viewTypes.contains(type)) {
					viewTypes.add(type);
					viewObjects.add(getFolderWorkspaceObject(type));
				}
				WorkspaceObject workspaceObject = getWorkspaceObject(type, name);
				viewObjects.add(workspaceObject);
			}
		}
		return viewObjects;
	}

}
