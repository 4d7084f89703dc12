/*
 * Finds what each blotter layout in a workspace depends on and imports layouts together with the
 * matching parts of the user's algorithm toolbar and column-preference configuration.
 * getDependencies runs three finders in turn: custom columns of the layout's blotter, algorithms
 * bound to toolbar buttons for the blotter's menu type, and the user-level toolbar and columns
 * objects. Each finder's failure is caught and recorded, so the other finders still run.
 * importDump runs the base import first, then narrows the source user's toolbar buttons and column
 * preferences to the imported layouts' blotters and merges them into each target user's stored
 * configuration. The getWorkspaceObject overrides keep war and jar entries from being deployed.
 */
package com.aldavio.deployment.importer;

import com.indigo.neuron.client.BaseBlotterLayout;
import com.indigo.neuron.client.BaseBlotterLayout2;
import com.indigo.neuron.client.ColumnState;
import com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig;
import com.indigo.neuron.gui.prefs.ColumnPreferences;
import com.indigo.utils.Log;
import com.indigo.utils.properties.IConfigUtil;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserCustomColumnBean;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.DeploymentWarning;
import com.aldavio.deployment.manager.IDeployableManager;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.utils.DMTConfigUtil;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;
import com.aldavio.library.filesystem.FileSystemFactory;
import com.aldavio.library.filesystem.IFileSystemService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This importer is for blotterlayuts folder under workspace
 * 
 */
public class LayoutImporter extends DefaultDeployableImporter {

	/**
	 * Hands the root folder, deployable and util to the base class; the methods here read them
	 * back as rootFolderPath, deployable and eiUtil.
	 */
	public LayoutImporter(String rootFolderPath, Deployable deployable, ExportImportUtil eiUtil) {
		super(rootFolderPath, deployable, eiUtil);
	}
	
	/**
	 * Tells whether dependencies should be collected for the layout. Layouts of the
	 * config and order_pane.shown blotters are skipped.
	 * 
	 * @param layoutObject
	 * @throws IOException
	 */
	private boolean isValidBaseBlotterLayout(WorkspaceObject layoutObject) throws IOException {
		// When no blotter name is found, the result is null and the layout still counts as valid.
		String blotterName = getBlotterName(layoutObject);
		if (blotterName != null && (blotterName.equals("config") || blotterName.equals("order_pane.shown")) ) {
			return false;
		}
		return true;
	}

	/**
	 * Always returns an array of WorkspaceObject, empty when nothing is found, never null. An
	 * IOException from one finder is logged and stored under a message, and collection goes on
	 * with the next finder.
	 */
	@Override
	public ResultObject getDependencies(String userID, WorkspaceObject wkspcObject, boolean recursive) throws IOException {
		List<WorkspaceObject> allDependencies = new ArrayList<WorkspaceObject>();
		ResultObject masterResultObject = new ResultObject();
		try {
			// A null result means the layout's blotter is skipped, or that no custom column files
			// exist for that blotter.
			ResultObject resultObject = getDependentCustomColumns(userID, wkspcObject);
			if (resultObject != null) {
				// Only this finder's per-file warnings are copied into the returned result.
				masterResultObject.appendExceptionMap(resultObject.getExceptionMap());
				List<WorkspaceObject> customColumns = (List<WorkspaceObject>) resultObject.getResult();
				if (customColumns != null && customColumns.size() != 0) {
					allDependencies.addAll(customColumns);
				}
			}
		} catch (IOException ex) {
			Log.error(this.getClass().getName(), "getDependencies", "Error in fetching dependent custom columns for "
					+ wkspcObject);
			masterResultObject.addException("Error in fetching dependent custom columns for " + wkspcObject, ex);
		}

		try {
			ResultObject resultObject = getDependentAlgorithms(userID, wkspcObject);
			if (resultObject != null) {
				List<WorkspaceObject> algos = (List<WorkspaceObject>) resultObject.getResult();
				if (algos != null && algos.size() != 0) {
					allDependencies.addAll(algos);
				}
			}
		} catch (IOException ex) {
			Log.error(this.getClass().getName(), "getDependencies", "Error in fetching dependent algorithmss for "
					+ wkspcObject);
			masterResultObject.addException("Error in fetching dependent algorithms for " + wkspcObject, ex);
		}

		try {
			ResultObject resultObject = getDependentViews(userID, wkspcObject);
			if (resultObject != null) {
				List<WorkspaceObject> views = (List<WorkspaceObject>) resultObject.getResult();
				if (views != null && views.size() != 0) {
					allDependencies.addAll(views);
				}
			}
		} catch (IOException ex) {
			Log.error(this.getClass().getName(), "getDependencies", "Error in fetching dependent views for " + wkspcObject);
			masterResultObject.addException("Error in fetching dependent views for " + wkspcObject, ex);
		}
		
		// The array is sized from the list, so an empty list gives an empty array.
		masterResultObject.setResult(allDependencies.toArray(new WorkspaceObject[allDependencies.size()]));
		return masterResultObject;
	}

	/**
	 * Returns the user's toolbar and columns workspace objects. These do not depend on which
	 * layout is passed, beyond the layout being valid, so every valid layout of a user yields the
	 * same two objects.
	 */
	private ResultObject getDependentViews(String userID, WorkspaceObject layoutObject) throws IOException {
		if (userID == null || layoutObject == null) {
			Log.error(this.getClass().getName(), "getDependentViews", "Arguments cannot be null userID  " + userID
					+ " object " + layoutObject);
			throw new IOException("Arguments cannot be null userID  " + userID + " object " + layoutObject);
		}

		if (!isValidBaseBlotterLayout(layoutObject)) {
			return null;
		}

		// Workspace data for a user sits under rootFolderPath/userID.
		File userFolder = new File(rootFolderPath, userID);
		List<WorkspaceObject> viewObjects = new ArrayList<WorkspaceObject>();

		ResultObject resultObject = new ResultObject();
		try {
			WorkspaceObject toolbarAlgoObject = getToolbarWorkspaceObject(userFolder);
			if (toolbarAlgoObject != null) {
				viewObjects.add(toolbarAlgoObject);
			}
		} catch (IOException ex) {
			Log.error(this.getClass().getName(), "getDependentViews", "Error in retrieveing toolbar config for " + userID);
			// A toolbar failure is recorded, and the columns object is still attempted.
			resultObject.addException("Error in retrieveing toolbar config for " + userID, ex);
		}

		try {
			WorkspaceObject columnsObject = getColumnsWorkspaceObject(userFolder);
			if (columnsObject != null) {
				viewObjects.add(columnsObject);
			}
		} catch (IOException ex) {
			Log.error(this.getClass().getName(), "getDependentViews", "Error in retrieveing columns config for " + userID);
			resultObject.addException("Error in retrieveing columns config for " + userID, ex);
		}

		resultObject.setResult(viewObjects);
		
		return resultObject;
	}

	/**
	 * Reads the user's toolbar config and groups buttons of type 2 by key prefix. It then picks
	 * the group "2,<menuType>" for the layout's blotter and resolves each algorithm name in that
	 * group to a file. For example, a blotter of menu type 3 selects the group "2,3".
	 */
	private ResultObject getDependentAlgorithms(String userID, WorkspaceObject layoutObject) throws IOException {
		if (userID == null || layoutObject == null) {
			Log.error(this.getClass().getName(), "getDependentAlgorithms", "Arguments cannot be null userID  " + userID
					+ " object " + layoutObject);
			throw new IOException("Arguments cannot be null userID  " + userID + " object " + layoutObject);
		}

		if (!isValidBaseBlotterLayout(layoutObject)) {
			return null;
		}

		File userFolder = new File(rootFolderPath, userID);

		AlgorithmToolbarConfig toolbarConfig = getToolbarConfig(userFolder);
		// Without a toolbar config the method returns null, as it does for a skipped layout.
		if (toolbarConfig == null) {
			return null;
		}

		Map<String, Object> srcAlgoButtonMap = toolbarConfig.getMapAlgorithmButtons();
		Map<String, Map<String, String>> columnNameToAlgoNameMapPerKey = prepareColumnNameToAlgoNameMap(srcAlgoButtonMap);

		String blotterName = getBlotterName(layoutObject);

		int menuType = eiUtil.getMenuType(blotterName);
		String algoButtonKey = "2," + menuType;
		// Null when no type-2 button belongs to this menu type; the result is then an empty list.
		Map<String, String> columnNameToAlgoNameMap = columnNameToAlgoNameMapPerKey.get(algoButtonKey);

		List<WorkspaceObject> algoObjects = new ArrayList<WorkspaceObject>();

		int iptsData = eiUtil.getIPTSData(blotterName);
		
		ResultObject resultObject = new ResultObject();
		if (columnNameToAlgoNameMap != null && !columnNameToAlgoNameMap.isEmpty()) {
			Collection<String> values = columnNameToAlgoNameMap.values();
			// Values can repeat when two columns map to the same algorithm, and each occurrence is
			// looked up and added again.
			for (String algoName : values) {
				try {
					File algoFile = getAlgoFile(userFolder, algoName, iptsData, 2);
					if (!algoFile.exists()) {
						Log.warning(this.getClass().getName(), "getDependentAlgorithms", "Algofile does nto exist " + algoFile);
						// The warning is caught just below and recorded under the algorithm name,
						// so the remaining algorithms are still checked.
						throw new DeploymentWarning("Algofile does nto exist " + algoFile);
					} else {
						// The object is built against the algorithms deployable, not against this
						// importer's layout deployable.
						WorkspaceObject algoWkspcObject = getWorkspaceObject(algoFile, eiUtil
								.getDeployableFromPath("/data/workspace/algorithms"));
						algoObjects.add(algoWkspcObject);
					}
				} catch(DeploymentWarning warning) {
					resultObject.addException(algoName, warning);
				}
			}
		}

		resultObject.setResult(algoObjects);
		
		return resultObject;
	}

	/**
	 * Button keys have the form "group:algoName". Each type-2 button is filed under its group,
	 * mapping its column name to the trimmed algorithm name. For example, key "2,3:Algo " with
	 * column "Px" gives {"2,3": {"Px": "Algo"}}. A key without a colon, or a value that is not an
	 * AlgoButton, throws.
	 */
	private Map<String, Map<String, String>> prepareColumnNameToAlgoNameMap(Map<String, Object> algoButtonMap) {
		Set<String> keys = algoButtonMap.keySet();
		Map<String, Map<String, String>> columnNameToAlgoNameMap = new HashMap<String, Map<String, String>>();
		for (String key : keys) {
			AlgorithmToolbarConfig.AlgoButton button = (AlgorithmToolbarConfig.AlgoButton) algoButtonMap.get(key);
			if (button.buttonType != 2) {
				continue;
			}

			// Only the first two colon-separated parts are used; any later parts are ignored.
			String[] keyParts = (key).split(":");
			String columnName = button.getColumnName();
			Map<String, String> columnNameToAlgoNameMapPerGroup = columnNameToAlgoNameMap.get(keyParts[0]);
			if (columnNameToAlgoNameMapPerGroup == null) {
				columnNameToAlgoNameMapPerGroup = new HashMap<String, String>();
			}
			// If two buttons in one group share a column name, the later one in iteration order
			// replaces the earlier one.
			columnNameToAlgoNameMapPerGroup.put(columnName, (keyParts[1]).trim());
			columnNameToAlgoNameMap.put(keyParts[0], columnNameToAlgoNameMapPerGroup);
		}
		return columnNameToAlgoNameMap;
	}

	/**
	 * Decodes the layout XML, lists the custom column folder of the same blotter, and indexes the
	 * decoded column beans by column name. It then keeps the files whose column name appears in
	 * the layout's column states and turns them into workspace objects through the custom-columns
	 * importer.
	 */
	public ResultObject getDependentCustomColumns(String userName, WorkspaceObject layoutObject) throws IOException {
		if (userName == null || layoutObject == null) {
			Log.error(this.getClass().getName(), "getDependentCustomColumns", "Arguments cannot be null userName  "
					+ userName + " object " + layoutObject);
			throw new IOException("Arguments cannot be null userName  " + userName + " object " + layoutObject);
		}

		if (!isValidBaseBlotterLayout(layoutObject)) {
			return null;
		}

		File userFolder = new File(rootFolderPath, userName);
		// The layout's deployable path is translated to its on-disk path and special characters
		// are encoded, so that it matches the stored file name.
		WorkspaceObject translatedObject = WorkspaceObjectUtil.translateDeployableToActual(deployable, layoutObject);
		String dependentChildPath = translatedObject.getPath();

		dependentChildPath = SpecialCharHandlerUtil.encodeSpecialChars(dependentChildPath);

		File workspaceObjectFile = appendFileName(userFolder, dependentChildPath);

		Object decodeObj = decodeXML(workspaceObjectFile);
		BaseBlotterLayout bean = getLayoutBean(decodeObj);

		Deployable dependentDeployable = eiUtil
				.getDeployableFromPath("/data/workspace/customcols");
		// Layout files sit in a folder named after their blotter, and custom columns use the same
		// folder name under the custom-columns deployable.
		String blotterName = workspaceObjectFile.getParentFile().getName();

		File deployableFolder = new File(userFolder, dependentDeployable.getPath());
		File blotterFolder = new File(deployableFolder, blotterName);

		// listFiles returns null when the folder is missing or is not a directory; both cases end
		// here as "no custom columns".
		File[] allCustomColumnFiles = blotterFolder.listFiles();
		if (allCustomColumnFiles == null || allCustomColumnFiles.length == 0) {
			Log.info(this.getClass().getName(), "getDependenciesForLayouts", " No custom columns exist for the blotter "
					+ blotterName);
			return null;
		}

		ResultObject resultObject = new ResultObject();
		Map<String, File> allCustomColNamesMap = new HashMap<String, File>();
		Set<File> javaAndClassObjects = new HashSet<File>();
		for (File ccFile:allCustomColumnFiles) {
			try {
				if (!ccFile.exists()) {
					Log.warning(this.getClass().getName(), "getDependentCustomColumns", "Custom Column file does nto exist " + ccFile);
					throw new DeploymentWarning("Custom Column file does nto exist " + ccFile);
				} else if (!ccFile.getName().endsWith(".java") && !ccFile.getName().endsWith(".class")) {
					// Every file not ending in .java or .class must decode to a
					// UserCustomColumnBean. Two files with the same column name leave only the
					// later one in the map.
					UserCustomColumnBean ccBean = (UserCustomColumnBean)decodeXML(ccFile);
					allCustomColNamesMap.put(ccBean.getColumnName(), ccFile);
				} else {
					// Source and compiled files carry no column name, so they are held back and
					// attached only if some column matches.
					javaAndClassObjects.add(ccFile);
				}
			} catch (DeploymentWarning warning) {
				// Per-file problems are recorded against the file, and the remaining files are
				// still processed.
				resultObject.addException(ccFile, warning);
			} catch (IOException ex) {
				Log.error(this.getClass().getName(), "getDependenciesForLayouts", "Error in decodeing cc column  " + ccFile);
				resultObject.addException(ccFile, ex);
			}
		}
		
		Set<File> customColFiles = getCustomColumFiles(bean, allCustomColNamesMap);
		// With no matching column, an empty list is returned with the recorded warnings, and the
		// .java and .class files are not included.
		if (customColFiles.isEmpty()) {
			Log.info(this.getClass().getName(), "getDependenciesForLayouts", " No custom columns exist in the layout "
					+ layoutObject);
			resultObject.setResult(new ArrayList<WorkspaceObject>());
			return resultObject;
		}

		List<WorkspaceObject> ccObjects = new ArrayList<WorkspaceObject>();
		if (javaAndClassObjects != null) {
			// When at least one column matches, every .java and .class file of the blotter is
			// added, not only those of the matched columns.
			customColFiles.addAll(javaAndClassObjects);
		}
		
		for (File customColumnFile : customColFiles) {
			try {
				// The custom-columns importer may return null for a file, and such files are
				// skipped.
				WorkspaceObject ccObject = eiUtil.getImporter(dependentDeployable).getWorkspaceObject(customColumnFile,
						dependentDeployable);
				if (ccObject != null) {
					ccObjects.add(ccObject);
				}
			} catch (IOException ex) {
				Log.error(this.getClass().getName(), "getDependenciesForLayouts", "Error in decodeing cc column  "
						+ customColumnFile);
				resultObject.addException(customColumnFile, ex);
			}
		}
		
		resultObject.setResult(ccObjects);
		
		return resultObject;
	}

	/**
	 * Matches column states by name against the known custom columns. The HashSet removes a file
	 * reached through two states, and a null bean or empty state map gives an empty set.
	 */
	private Set<File> getCustomColumFiles(BaseBlotterLayout bean, Map<String, File> allCustomColNamesMap) {
		Map<String, ColumnState> columnStateMap = bean == null ? null : bean.getColumnStates();
		Set<File> columnFiles = new HashSet<File>();
		if (columnStateMap == null || columnStateMap.size() == 0) {
			return columnFiles;
		}

		Collection values = columnStateMap.values();
		Iterator states = values.iterator();
		while (states.hasNext()) {
			ColumnState state = (ColumnState) states.next();
			String colName = state.getName();
			if (allCustomColNamesMap.containsKey(colName)) {
				columnFiles.add(allCustomColNamesMap.get(colName));
			}
		}

		return columnFiles;
	}
	
	/**
	 * The layout importer needs to import the algorithm toolbar and column preferences configuration
	 */
	@Override
	public ResultObject importDump(String fromUserInZip, String[] toUsers, IDeployableManager manager) throws IOException {
		// The base import runs first; its result collects every configuration failure below.
		ResultObject resultObject = super.importDump(fromUserInZip, toUsers, manager);
		
		File userFolder = new File(rootFolderPath, fromUserInZip);
		
		//Get all the workspace objects for this user so that we can filter
		//the toolbar configuration and column preference configuration
		
		WorkspaceObject[] userWorkspaceObjects = eiUtil.getWorkspaceObjects(fromUserInZip, deployable);
		// If no workspace objects are listed for the source user, neither the toolbar nor the
		// columns configuration is changed.
		if (userWorkspaceObjects != null) {
			//Import the toolbar config
			AlgorithmToolbarConfig toolbarConfig = getToolbarConfig(userFolder);
			if (toolbarConfig != null) {
				Map<String, Object> srcAlgoButtonMap = toolbarConfig.getMapAlgorithmButtons();
				if (srcAlgoButtonMap != null && !srcAlgoButtonMap.isEmpty()) {
					// The return value is discarded, but a malformed button key still throws here,
					// before any configuration is written.
					prepareColumnNameToAlgoNameMap(srcAlgoButtonMap);
					
					Map<String, Object> targetDiffAlgoButtonMap = new HashMap<String, Object>();
					Set<String> indexSet = new HashSet<String>();
					// Every non-folder layout adds its "2,<menuType>" group, including config and
					// order_pane.shown layouts, which the column step below skips.
					for (WorkspaceObject layoutObject:userWorkspaceObjects) {
						if (layoutObject.isFolder()) {
							continue;
						}
						
						String blotterName = getBlotterName(layoutObject);
						
						int menuType = this.getManagementService().getMenuType(blotterName);

						String index = "2" + "," + menuType;
						
						indexSet.add(index);
					}
					
					//Keep only the buttons whose group index belongs to one of the imported layouts
					Set<String> keys = srcAlgoButtonMap.keySet();
					for (String key:keys) {
						// For example, key "2,3:Algo" has group "2,3" and is kept only if some
						// imported layout has menu type 3.
						String index = key.split(":")[0];
						if (indexSet.contains(index)) {
							targetDiffAlgoButtonMap.put(key, srcAlgoButtonMap.get(key));
						}						
					}
					
					// With no target users, the filtered buttons are written back to the source
					// user from the zip.
					if (toUsers == null || toUsers.length == 0) {
						try {
							updateToolbarConfig(fromUserInZip, targetDiffAlgoButtonMap);
						} catch (IOException ex) {
							resultObject.addException("Could not update toolbar config of user " + fromUserInZip, ex);
						}
					} else {
						for (String toUser:toUsers) {
							try {
								// A failure for one user is recorded, and the remaining users are
								// still updated.
								updateToolbarConfig(toUser, targetDiffAlgoButtonMap);
							} catch (IOException ex) {
								 resultObject.addException("Could not update toolbar config of user " + toUser, ex);
							}
						}
					}
				}	
			}
			
			//Import the column preferences
			Map[] srcColumnsMap = getColumnsConfig(userFolder);
			Map<Integer, Set<String>> blotterNumToColumnNameMap = null;
			if (srcColumnsMap != null) {
				// Holds each blotter's key set, so lookups below see the source maps' current
				// keys.
				blotterNumToColumnNameMap = prepareBlotterNumToColumnNameMap(srcColumnsMap);
				Map[] diffMap = createEmptyMaps();
				for (WorkspaceObject layoutObject:userWorkspaceObjects) {
					// Folders and the config and order_pane.shown layouts contribute no column
					// preferences.
					if (layoutObject.isFolder() || !isValidBaseBlotterLayout(layoutObject)) {
						continue;
					}
					
					WorkspaceObject translatedObject = WorkspaceObjectUtil.translateDeployableToActual(deployable, layoutObject);
					String dependentChildPath = translatedObject.getPath();

					dependentChildPath = SpecialCharHandlerUtil.encodeSpecialChars(dependentChildPath);

					File workspaceObjectFile = appendFileName(userFolder, dependentChildPath);

					Object decodeObj = decodeXML(workspaceObjectFile);
					BaseBlotterLayout bean = getLayoutBean(decodeObj);
					
					if (bean == null || bean.getColumnStates() == null) {
						continue;
					}
					Set<String> allColumnNames = bean.getColumnStates().keySet();
					
					// The blotter number is used as an index into both srcColumnsMap and the
					// 20-slot diffMap, so it must be below both lengths.
					int blotterNum = this.getManagementService().getBlotterNumber(getBlotterName(layoutObject));
					Map<String, ColumnPreferences> srcPrefsMapPerBlotter = srcColumnsMap[blotterNum];
					Set<String> columnNames = blotterNumToColumnNameMap.get(blotterNum);
					if (columnNames != null) {
						for(String columnName:columnNames) {
							// A preference is copied only for columns both configured for this
							// blotter and present in the layout. For example, source columns
							// {A,B,C} and layout columns {B,D} copy only B.
							if (allColumnNames.contains(columnName)) {
								Map<String, ColumnPreferences> prefsForBlotterNum = diffMap[blotterNum];
								prefsForBlotterNum.put(columnName, srcPrefsMapPerBlotter.get(columnName));
							}
						}
					}
				}
				
				if (toUsers == null || toUsers.length == 0) {
					try {
						updateColumnsConfig(fromUserInZip, diffMap);
					} catch (IOException ex) {
						resultObject.addException("Could not update columns config of user " + fromUserInZip, ex);
					}
				} else {
					for (String toUser:toUsers) {
						try {
							updateColumnsConfig(toUser, diffMap);
						} catch (IOException ex) {
							resultObject.addException("Could not update columns config of user " + toUser, ex);
						}
					}
				}
			}
		}
		
		return resultObject;
	}
	
	/**
	 * Builds rootFolderPath/user/trimmed deployable path/jarFolderName/customcolumns.jar and
	 * copies it into <root>/lib/jarFolderName. Nothing happens when the jar is absent.
	 */
	private void copyCustomColumnJar(String fromUserInZip, String jarFolderName) throws IOException {
		String jarFile = rootFolderPath
				+ File.separator
				+ fromUserInZip
				+ File.separator
				+ FileSystemUtil.getTrimmedDeployablePath(deployable.getPath())
				+ File.separator
				+ jarFolderName
				+ File.separator
				+ "customcolumns.jar";
		
		String ROOT = PropertyFile.getInstance().getRootDir();

		String LIB_DIR = ROOT + File.separator + "lib";
		
		IFileSystemService filesystemService = FileSystemFactory.getFileSystem();
		
		if (new File(jarFile).exists()) {
			String targetJarFolder = LIB_DIR + File.separator + jarFolderName;
			filesystemService.copy(jarFile, targetJarFolder);
		}	
	}
	
	/**
	 * Starts from the user's stored array, or from 20 empty maps when none is stored. It merges
	 * each source map into the target map at the same index, with source entries replacing
	 * existing ones for the same column, then saves the whole array back. prefsDiffMapArray must
	 * be at least as long as the target array.
	 */
	protected void updateColumnsConfig(String targetUser, Map[] prefsDiffMapArray) throws IOException {
		Map[] targetMapArray = getColumnsConfigFromDB(targetUser);
		if (targetMapArray == null) {
			targetMapArray = createEmptyMaps();
		}
		
		for (int i = 0; i < targetMapArray.length; i++) {
			Map targetMap = targetMapArray[i];
			Map srcMap = prefsDiffMapArray[i];
			
			targetMap.putAll(srcMap);
		}
		
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			configUtil.saveObject(targetUser, "gui.preferences",
					"columns", targetMapArray);
		}
		catch (SQLException ex) {
			Log.error(getClass().getName(), "updateColumnsConfig", "Could not update columns config for " + targetUser, ex);
			// The SQLException is rethrown as an IOException carrying only its message, so callers
			// can record it per user.
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Loads the array stored for the user under "gui.preferences" / "columns". A null result is
	 * handled by updateColumnsConfig, which starts from empty maps.
	 */
	protected Map[] getColumnsConfigFromDB(String user) throws IOException {
		Map[] config = null;
		try {
			IConfigUtil configUtil = DMTConfigUtil.getConfigUtil();
			config = (Map[]) configUtil.loadObject(user, "gui.preferences", "columns");
		}
		catch (SQLException ex) {
			Log.error(getClass().getName(), "getColumnsConfigFromDB", "Could not get the columns config for " + user, ex);
			throw new IOException(ex.getMessage());
		}
		return config;
	}
	
	/**
	 * Maps index i to the key set of srcColumnsMap[i]; every entry must be non-null.
	 */
	private Map<Integer, Set<String>> prepareBlotterNumToColumnNameMap(Map[] srcColumnsMap) {
		Map<Integer, Set<String>> blotterNumToColumnNameMap = new HashMap<Integer, Set<String>>();
		for (int i = 0; i < srcColumnsMap.length;i++) {
			Map<String, ColumnPreferences> blotterPrefMap = srcColumnsMap[i];
			blotterNumToColumnNameMap.put(i, blotterPrefMap.keySet());
		}
		
		return blotterNumToColumnNameMap;
	}
	
	/**
	 * Gives fixed 20 slots of mutable HashMaps, indexed by blotter number where they are used.
	 */
	private Map[] createEmptyMaps() {
		Map[] newMap = new Map[20];
		for (int i = 0; i < newMap.length; i++) {
			newMap[i] = new HashMap();
		}
		return newMap;
	}

	@Override
	public List<File> getDependentFiles(String fromUserInZip, WorkspaceObject wkspcObject) throws IOException {
		return null;
	}
	
	@SuppressWarnings("unused")
	private String getMark(File markFile) throws IOException {
		int fileSize = (int) markFile.length();
		byte arr[] = new byte[fileSize];
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(markFile));
			// The array is sized from length() before reading, so the file must fit in an int.
			is.read(arr, 0, fileSize);
		}
		catch (IOException ex) {
			Log.info(this.getClass().getName(), "Could not read mark file " + markFile, ex);
			throw new IOException(ex.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
					// ignored on close
				}
			}
		}

		String mark = new String(arr);
		mark = mark.replace("/", File.separator);
		mark = mark.replace("\\", File.separator);

		return mark;
	}
	
	/**
	 * The layout importer, we dont want to deploy files ending in .jar, external.war or client.war
	 */
	@Override
	public WorkspaceObject getWorkspaceObject(File file, Deployable deployable) throws IOException {
		// Filters the base result by name. The customcolumns.jar test ignores case, while the
		// other suffix tests are case-sensitive, so "CustomColumns.JAR" is dropped but "lib.JAR"
		// is kept.
		WorkspaceObject wObject = super.getWorkspaceObject(file, deployable);
		if (wObject != null) {
			String name = wObject.getName();
			if (name != null) {
				if (name.endsWith("external.war") || name.endsWith("client.war")
					|| name.equalsIgnoreCase("customcolumns.jar") || name.endsWith(".jar")) {
					return null;
				}
			}
		}
		
		return wObject;
	}
	
	/**
	 * The layout importer, we dont want to deploy folders called external.war and client.war
	 */
	@Override
	public WorkspaceObject getFolderWorkspaceObject(File file, Deployable deployable) throws IOException {
		// Unlike the file filter, folders are dropped only on an exact name match, ignoring case.
		WorkspaceObject wObject = super.getFolderWorkspaceObject(file, deployable);
		if (wObject != null) {
			String name = wObject.getName();
			if (name != null) {
				if (name.equalsIgnoreCase("external.war") || name.equalsIgnoreCase("client.war") ) {
					return null;
				}
			}
		}
		
		return wObject;
	}
	
	/**
	 * The XML files could either be serialzed as BaseBlotterLayout or BaseBlotterLayout2.
	 * Both are supported; a BaseBlotterLayout2 is converted to a BaseBlotterLayout with its column states.
	 * 
	 * @param decodeObj
	 */
	private BaseBlotterLayout getLayoutBean(Object decodeObj) {
		// Returns null for any other decoded type, including null. A converted BaseBlotterLayout2
		// carries only its column states, and the other fields keep their defaults.
		BaseBlotterLayout bean = null;
		if (decodeObj instanceof BaseBlotterLayout) {
			bean = (BaseBlotterLayout) decodeObj;
		} else if (decodeObj instanceof BaseBlotterLayout2) {
			bean = new BaseBlotterLayout();
			bean.setColumnStates(((BaseBlotterLayout2) decodeObj).getColumnStates());
		}

		return bean;
	}
}
