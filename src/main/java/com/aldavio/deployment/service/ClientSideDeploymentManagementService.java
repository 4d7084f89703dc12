/*
 * Client-side proxy for the deployment management service. Most methods log and forward to a
 * remote service, which `initialize` fetches when the singleton is built. The recursive listing
 * methods can instead walk the local file system for file-based deployables, using the local
 * deployable map from `ClientSideDeploymentManager`. The two `importDump` variants that take a
 * local unzipped export folder pick the needed files and zip them into a temp file. They then
 * stream the zip to a server temp object over RMIIO and finish through the server-side
 * `importDump` forwards. `getInstance` must succeed before any method is usable, because the
 * static `service` and `workspaceObjectSystemService` fields are only set during construction.
 */
package com.aldavio.deployment.service;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteOutputStreamClient;
import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ExistingWorkspaceObjects;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;
import com.aldavio.deployment.utils.Zipper;

import configdescriptor.DeploymentConfigDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

/**
 * Class providing access to the client side deployment management service.
 */
public class ClientSideDeploymentManagementService implements IDeploymentManagementService {

	/**
	 * Lazily created by `getInstance`. If the constructor throws, this stays null, so the next
	 * call tries again.
	 */
	private static ClientSideDeploymentManagementService singleton;

	/**
	 * Remote management service that nearly every public method forwards to. It is assigned in
	 * `initialize`, so each successful construction replaces it.
	 */
	private static IDeploymentManagementService service;

	/**
	 * Used only by the `importDump` variants, to create a server temp object and open an RMIIO
	 * output stream into it.
	 */
	private static IWorkspaceObjectSystemService workspaceObjectSystemService;

	/**
	 * Cache for `getConnectedToBSUsers`. It is filled on the first non-null answer and not
	 * refreshed afterwards by this class.
	 */
	private String[] connectedToBSUsers;

	/**
	 * Cache for `getSystemUsers`, derived from the two user caches rather than fetched directly.
	 */
	private Set<String> systemUsers;

	/**
	 * Cache for `getUsers`. A null answer from the service leaves it null, so the next call asks
	 * again.
	 */
	private String[] allUsers;

	/**
	 * Calling `initialize` here makes a failure to reach either remote service surface from
	 * `getInstance` instead of from a later call.
	 */
	private ClientSideDeploymentManagementService() throws Exception {
		// disallow instantiation
		initialize();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Only creation is
	 * serialized; the caches filled lazily below are not guarded.
	 */
	public static synchronized ClientSideDeploymentManagementService getInstance() throws Exception {

		if (singleton == null) {
			singleton = new ClientSideDeploymentManagementService();
		}

		return singleton;
	}

	/**
	 * initializes this service proxy.
	 * @throws Exception
	 */
	private void initialize() throws Exception {
		// Both proxies are fetched in order. Any failure is logged and the same exception is
		// rethrown, so the constructor fails and `singleton` stays null.
		try {
			Log.debug(getClass().getName(), "initialize", "Initializing ClientSideDeploymentManagementService");
			service = DeploymentManagmentServiceProxy.getManagmentService();
			workspaceObjectSystemService = WorkspaceObjectSystemServiceProxy.getWorkspaceObjectSystemService();
		} catch (Exception ex) {
			Log.error(getClass().getName(), "initialize", "Could not initialize the required services", ex);
			throw ex;
		}
	}

	/**
	 * Always asks the server; unlike the recursive listing there is no local-file-system variant.
	 */
	@Override
	public WorkspaceObject[] listFiles(String userID, WorkspaceObject parent) throws IOException {

		Log.debug(getClass().getName(), "listFiles", "Calling listFiles for " + parent);
		return service.listFiles(userID, parent);
	}

	@Override
	public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject parent) throws IOException {

		Log.debug(getClass().getName(), "listFilesRecursively", "Calling listFilesRecursively for " + parent);
		// The interface form always lists from the server file system.
		return listFilesRecursively(userID, parent, true);
	}

	/**
	 * When `serverFileSystem` is false, the deployable is looked up by the second path segment and
	 * the local folder is walked with that deployable's filename filter. Display attributes are
	 * added and algorithm classes optionally hidden, then paths are translated back to deployable
	 * form. Null is returned when the deployable is unknown locally or is not file based.
	 */
	public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject parent, boolean serverFileSystem) throws IOException {

		Log.debug(getClass().getName(), "listFilesRecursively", "Calling listFilesRecursively for " + parent + "userID " + userID
		        + " serverFileSystem " + serverFileSystem);
		if (serverFileSystem) {
			return service.listFilesRecursively(userID, parent);
		} else {

			// Throws `IOException` when the path has no second segment, before any local lookup.
			String deployableName = getDeployableName(parent);
			Deployable deployable = ClientSideDeploymentManager.getInstance().getDeployableMap().get(deployableName);
			parent = WorkspaceObjectUtil.translateDeployableToActual(deployable, parent);
			if (deployable != null && deployable.isFileBasedDeployable()) {
				List<WorkspaceObject> workspaceObjects = new ArrayList<WorkspaceObject>();
				// The walk fills `workspaceObjects` with both files and folders, recursing into
				// every subfolder that passes the filter.
				listFiles(userID, new File(FileSystemUtil.getAbsolutePath(userID, parent)), workspaceObjects,
				        deployable.getFileNameFilter(), true);
				WorkspaceObject wsObjArray[] = new WorkspaceObject[workspaceObjects.size()];
				workspaceObjects.toArray(wsObjArray);
				addDisplayAttrbutes(wsObjArray);
				// Display attributes are added before filtering, so objects that survive the
				// filter keep them.
				WorkspaceObject objArray[] = handleAlgorithmsCleanUp(deployable, wsObjArray);
				return WorkspaceObjectUtil.translateAllToDeployable(deployable, objArray);
			}

		}

		return null;
	}

	/**
	 * Takes the second element of the path split on '/'. For example "/Reports/daily" splits into
	 * ["", "Reports", "daily"] and yields "Reports". "/" splits into an empty array, which leads
	 * to the logged `IOException`.
	 */
	private String getDeployableName(WorkspaceObject object) throws IOException {

		String filePath = object.getPath();
		String pathParts[] = filePath.split("/");
		if (pathParts != null && pathParts.length >= 2) {
			return pathParts[1];
		}
		Log.error(getClass().getName(), "getDeployableName", " Invalid path. Cannot find deployable name from the path " + object);
		throw new IOException("Invalid path " + filePath);
	}

	/**
	 * The copy overloads only log and forward; duplicate checks and dependency handling are left
	 * to the server.
	 */
	@Override
	public ResultObject copy(String srcUser, String[] destUsers, WorkspaceObject[] objects) throws IOException {

		Log.debug(getClass().getName(), "copy", "Copying " + Arrays.toString(objects) + " from srcUser " + srcUser + " to destUsers "
		        + Arrays.toString(destUsers));
		return service.copy(srcUser, destUsers, objects);
	}

	@Override
	public ResultObject copy(List<UserWorkspaceObject> wkspcObjects, String... destUsers) throws IOException {

		Log.debug(getClass().getName(), "copy", "Copying " + wkspcObjects + " to destUsers " + Arrays.toString(destUsers));
		return service.copy(wkspcObjects, destUsers);
	}

	@Override
	public ResultObject copy(Map<String, List<UserWorkspaceObject>> destUserToWorkpsaceObjectsMap) throws IOException {
		Log.debug(getClass().getName(), "copy", "Copying " + destUserToWorkpsaceObjectsMap.toString());
		return service.copy(destUserToWorkpsaceObjectsMap);
	}

	/**
	 * Convenience overload, outside the interface, that always asks the server to delete
	 * dependencies too.
	 */
	public ResultObject delete(String userID, WorkspaceObject[] objects) throws IOException {

		Log.debug(getClass().getName(), "delete", "Deleting " + Arrays.toString(objects) + " from userID " + userID);
		return service.delete(userID, objects, true);
	}

	@Override
	public ResultObject delete(String userID, WorkspaceObject[] objects, boolean deleteDependencies) throws IOException {
		Log.debug(getClass().getName(), "delete", "Deleting " + Arrays.toString(objects) + " from userID " + userID);
		return service.delete(userID, objects, deleteDependencies);

	}

	/**
	 * The returned RMIIO stream reads data that stays on the server; nothing is buffered locally
	 * here.
	 */
	@Override
	public RemoteInputStream getInputStream(String userID, WorkspaceObject object) throws IOException {

		Log.debug(getClass().getName(), "getInputStream", "Fetching InputStream for " + object + " of userID " + userID);
		return service.getInputStream(userID, object);
	}

	/**
	 * The load methods only log and forward; whether the server fills in object contents is
	 * decided by the server side.
	 */
	@Override
	public UserWorkspaceObject loadAllFileObjectsPerUser(String userID) throws IOException {
		Log.debug(getClass().getName(), "loadAllFileObjectsPerUser", "Loading all objects of userID " + userID);
		return service.loadAllFileObjectsPerUser(userID);
	}

	@Override
	public List<UserWorkspaceObject> loadAllFileObjects(boolean load) throws IOException {
		Log.debug(getClass().getName(), "loadAllFileObjects", "Loading all objects of all users ");
		return service.loadAllFileObjects(load);
	}

	@Override
	public List<UserWorkspaceObject> loadDeployablesForUsers(Map<String, Set<String>> userDeployablesMap)
	        throws IOException {
		Log.debug(getClass().getName(), "loadDeployablesForUsers", "Loading selected deployables for selected users ");
		return service.loadDeployablesForUsers(userDeployablesMap);
	}

	@Override
	public List<WorkspaceObject> getWorkspaceObjectsPerDeployable(String userID, String deployableName)
	        throws IOException {

		Log.debug(getClass().getName(), "getWorkspaceObjectsPerDeployable",
		        "Fetching workspace objects of deployable " + deployableName + " for userID " + userID);
		return service.getWorkspaceObjectsPerDeployable(userID, deployableName);
	}

	@Override
	public List<WorkspaceObject> getWorkspaceObjectsPerDeployableRecursively(String userID, String deployableName)
	        throws IOException {

		Log.debug(getClass().getName(), "getWorkspaceObjectsPerDeployableRecursively",
		        "Fetching workspace objects of deployable " + deployableName + " for userID " + userID + " recursively ");
		// The interface form always reads the server file system.
		return getWorkspaceObjectsPerDeployableRecursively(userID, deployableName, true);
	}

	/**
	 * Same local walk as `listFilesRecursively`, except that the start folder is a synthetic root
	 * object built from `deployableName` instead of a caller-supplied object. The result comes
	 * from `Arrays.asList`, so it is a fixed-size list.
	 */
	public List<WorkspaceObject> getWorkspaceObjectsPerDeployableRecursively(String userID, String deployableName,
	        boolean serverFileSystem) throws IOException {

		Log.debug(getClass().getName(), "getWorkspaceObjectsPerDeployableRecursively",
		        "Fetching workspace objects of deployable " + deployableName + " for userID " + userID + " recursively serverFileSystem "
		                + serverFileSystem);

		if (serverFileSystem) {
			return service.getWorkspaceObjectsPerDeployableRecursively(userID, deployableName);
		} else {

			Deployable deployable = ClientSideDeploymentManager.getInstance().getDeployableMap().get(deployableName);
			// The root "/name" is translated to its actual location before it is resolved to an
			// absolute local path.
			WorkspaceObject deployableWorkspaceObject = WorkspaceObjectUtil.translateDeployableToActual(deployable,
			        getDeployableRootFileObject(deployableName));
			if (deployable != null && deployable.isFileBasedDeployable()) {
				List<WorkspaceObject> workspaceObjects = new ArrayList<WorkspaceObject>();
				listFiles(userID, new File(FileSystemUtil.getAbsolutePath(userID, deployableWorkspaceObject)),
				        workspaceObjects, deployable.getFileNameFilter(), true);
				WorkspaceObject wsObjArray[] = new WorkspaceObject[workspaceObjects.size()];
				workspaceObjects.toArray(wsObjArray);
				addDisplayAttrbutes(wsObjArray);
				WorkspaceObject objArray[] = handleAlgorithmsCleanUp(deployable, wsObjArray);
				return Arrays.asList(WorkspaceObjectUtil.translateAllToDeployable(deployable, objArray));
			}

		}

		return null;
	}

	/**
	 * A null or empty array is a no-op, so callers can pass an empty listing straight through.
	 */
	private void addDisplayAttrbutes(WorkspaceObject objects[]) {

		if (objects == null || objects.length == 0) {
			return;
		}

		for (WorkspaceObject object : objects) {
			addDisplayAttributes(object);
		}
	}

	/**
	 * The name attribute is always added, even when its value is null. Size and modified time are
	 * added only when the object carries them; the labels are the column headers that are shown.
	 */
	private void addDisplayAttributes(WorkspaceObject object) {

		object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.NAME, "File Name",
		        object.getAttribute(WorkspaceObject.DefaultAttributes.NAME)));

		Object attribute = object.getAttribute(WorkspaceObject.DefaultAttributes.FILE_SIZE);
		if (attribute != null) {
			object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.FILE_SIZE, "File Size (Byte)", attribute));
		}

		attribute = object.getAttribute(WorkspaceObject.DefaultAttributes.LAST_MODIFIED_TIME);
		if (attribute != null) {
			object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.LAST_MODIFIED_TIME, "Modified Time",
			        attribute));
		}
	}

	/**
	 * Applies only to the algorithms deployable; every other deployable returns the array
	 * untouched. Hiding is the default when the type-names map or its "HIDE_CLASSES" key is
	 * absent. Otherwise the first element goes through `Boolean.parseBoolean`: "TRUE" hides
	 * classes, while "yes" or "false" keeps them.
	 */
	private WorkspaceObject[] handleAlgorithmsCleanUp(Deployable deployable, WorkspaceObject wsObjArray[]) {
		if(!deployable.getName().equals(DeploymentConfigDescriptor.DeploymentConfig.ALGORITHMS.getKey())) {
			return wsObjArray;
		}
		Boolean boolValue = true;
		Map<String, String[]> typeNamesMap = deployable.getTypeNamesMap();
		if(typeNamesMap != null) {
			String[] arr = typeNamesMap.get("HIDE_CLASSES");
			if(arr != null)
				boolValue = Boolean.parseBoolean(arr[0]);
		}
		if(boolValue) {
			WorkspaceObject objArray[] =  WorkspaceObjectUtil.filterClasses(wsObjArray);
			return objArray;
		}
		return wsObjArray;
	}

	/**
	 * Synthetic folder object for a deployable's root, path "/" plus the name, used as the start
	 * of a local walk.
	 */
	private WorkspaceObject getDeployableRootFileObject(String deployableName) {

		WorkspaceObject fObject = new WorkspaceObject("/" + deployableName);
		fObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, true);
		fObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, deployableName);
		return fObject;
	}

	/**
	 * Depth-first pre-order walk: each folder is added before its contents. Because the filter is
	 * applied at every level, a folder the filter rejects is neither listed nor entered.
	 * `File.listFiles` returns null for a non-directory or an I/O error, which is treated like an
	 * empty folder.
	 */
	private void listFiles(String userID, File srcFolder, List<WorkspaceObject> list, FilenameFilter filter, boolean recursive) {

		File[] children = srcFolder.listFiles(filter);
		if (children == null || children.length == 0) {
			return;
		}

		for (File file : children) {
			if (file.isFile()) {
				list.add(FileSystemUtil.getWorkspaceObject(userID, file));
			} else {
				list.add(FileSystemUtil.getWorkspaceObject(userID, file));
				if (recursive)
					listFiles(userID, file, list, filter, recursive);
			}
		}

	}

	/**
	 * The first non-null list of users is cached for the life of the singleton.
	 */
	@Override
	public String[] getUsers() throws IOException {
		Log.debug(getClass().getName(), "getUsers", "Fetching the users avaiable ");
		if(allUsers == null) {
			return allUsers = service.getUsers();
		}
		return allUsers;
	}

	@Override
	public Deployable[] getDeployables() throws IOException {
		Log.debug(getClass().getName(), "getDeployables", " Fetching the deployables configured ");
		return service.getDeployables();
	}

	@Override
	public ResultObject copyUserWorkspace(String srcUser, String[] destUsers) throws IOException {
		Log.debug(getClass().getName(), "copyUserWorkspace", " Copying workspace from " + srcUser + " to " + Arrays.toString(destUsers));
		return service.copyUserWorkspace(srcUser, destUsers);
	}

	/**
	 * Convenience overload, outside the interface, that always copies dependencies.
	 */
	public ResultObject copyDeployable(String srcUser, String[] destUsers, String[] deployableNames) throws IOException {
		Log.debug(getClass().getName(), "copyDeployable", " Copying deployables " + Arrays.toString(deployableNames) + " from "
		        + srcUser + " to " + Arrays.toString(destUsers));
		return service.copyDeployable(srcUser, destUsers, deployableNames, true);
	}

	@Override
	public ResultObject copyDeployable(String srcUser, String[] destUsers, String[] deployableNames,
	        boolean copyDependencies) throws IOException {
		Log.debug(getClass().getName(), "copyDeployable", " Copying deployables " + Arrays.toString(deployableNames) + " from "
		        + srcUser + " to " + Arrays.toString(destUsers));
		return service.copyDeployable(srcUser, destUsers, deployableNames, copyDependencies);
	}

	@Override
	public ResultObject createExportDumpOfAllUsers(String loggedInUser) throws IOException {
		Log.debug(getClass().getName(), "createExportDumpOfAllUsers", " Creating export dump for all users. Logged in user is "
		        + loggedInUser);
		return service.createExportDumpOfAllUsers(loggedInUser);
	}

	/**
	 * For every user entry, collects the files under `localUnzippedFolder` that the selection
	 * needs. A deployable with an empty list takes all of its objects; a selection is expanded and
	 * handed to the importer; an entry without a map takes the whole user folder. The files are
	 * zipped with a marker entry into a local temp file, which is uploaded to one server temp
	 * object. The server then imports that object for `toUsers`.
	 */
	public ResultObject importDump(String loggedInUser, List<UserWorkspaceObject> userWorkspaceObjects, String[] toUsers,
	        File localUnzippedFolder) throws IOException {

		Log.debug(getClass().getName(), "importDump", " Importing export dump from " + localUnzippedFolder + " to "
		        + Arrays.toString(toUsers) + " userWorkspaceObjects " + userWorkspaceObjects + " logged in user is " + loggedInUser);
		String userID = DeploymentUtils.getCurrentUser();
		String tmpDir = FileSystemUtil.getTempDir(userID);
		// The temp zip sits in the current user's temp directory under a date-based name. If a
		// file by that name already exists it is reused as is.
		File tmpFile = new File(tmpDir, "tmp_" + DeploymentUtils.getFormattedDateForTempFile(new Date()) + ".zip");
		if(!tmpFile.exists()) {
			tmpFile.createNewFile();
			// `deleteOnExit` is a backstop only; the finally block deletes the file on every exit
			// from the try.
			tmpFile.deleteOnExit();
		}
		ExportImportUtil eiUtil = null;
		try {
			eiUtil = new ExportImportUtil(localUnzippedFolder.getPath());
		} catch (Exception ex) {
			Log.error(getClass().getName(), "importDump", "Error in initializing export import util ");
			throw new IOException("Error in initializing export import util ");
		}

		FileInputStream iStream = null;
		OutputStream oStream = null;
		Zipper zipper = null;
		WorkspaceObject tmpObject = null;
		try {
			zipper = new Zipper(tmpFile);
			// `zipper` is created before this check, so even the early null return passes through
			// finally: the zipper is closed, the temp file deleted and `DeploymentUtils.clear`
			// run.
			if (userWorkspaceObjects == null || userWorkspaceObjects.size() == 0) {
				Log.info(getClass().getName(), "importDump", "No workspace objects to be imported ");
				return null;
			}
			Set<File> filesToBeZipped = new HashSet<File>();
			for (UserWorkspaceObject userWkspcObject : userWorkspaceObjects) {
				String userName = userWkspcObject.getUserName();
				File userFolder = new File(localUnzippedFolder, userName);
				Map<Deployable, List<WorkspaceObject>> workspaceMap = userWkspcObject.getWorkspaceMap();
				if (workspaceMap != null && workspaceMap.isEmpty() == false) {
					Set<Deployable> deployables = workspaceMap.keySet();
					for (Deployable deployable : deployables) {
						List<WorkspaceObject> workspaceObjects = workspaceMap.get(deployable);
						if (workspaceObjects == null || workspaceObjects.size() == 0) {
							// An empty or null selection for a deployable means "everything": all
							// objects that `eiUtil` finds for that user and deployable are added
							// one by one.
							WorkspaceObject[] allWorkspaceObjects = eiUtil.getWorkspaceObjects(userName, deployable);
							if (allWorkspaceObjects != null)
								for (WorkspaceObject wkspcObj : allWorkspaceObjects) {
									addWorkspaceObject(userName, userFolder, deployable, wkspcObj, eiUtil, filesToBeZipped);
								}
						} else {
							List<String> selectedPaths = new ArrayList<String>();
							for(WorkspaceObject obj : workspaceObjects) {
								selectedPaths.addAll(DeploymentUtils.getSelectedPaths(obj));
							}
							// This appends the selected paths and custom-column objects to the
							// caller's own list inside the workspace map.
							workspaceObjects.addAll(DeploymentUtils.getCustomColumnObjects(selectedPaths));
							// A false answer means the importer did not add the files itself, so
							// each object is resolved through `addWorkspaceObject` instead.
							if (eiUtil.getImporter(deployable).addFilesToBeZipped(workspaceObjects, filesToBeZipped,
							        localUnzippedFolder, userName) == false) {
								for (WorkspaceObject workspaceObject : workspaceObjects) {
									addWorkspaceObject(userName, userFolder, deployable, workspaceObject, eiUtil, filesToBeZipped);
								}
							}
						}
					}
				} else {
					// An entry with no workspace map adds the whole user folder to the set.
					filesToBeZipped.add(userFolder);
				}
			}
			markImportZipFile(zipper);
			// Entries are zipped relative to `localUnzippedFolder`, so the user-name folders stay
			// at the top of the archive.
			zipper.makeZip(localUnzippedFolder, filesToBeZipped, Deflater.BEST_COMPRESSION);
			tmpObject = workspaceObjectSystemService.createTmpFile(loggedInUser);
			// The server temp object is created only after the local zip is built, and the zip
			// bytes are copied into it through the RMIIO wrapper.
			oStream = RemoteOutputStreamClient.wrap(workspaceObjectSystemService.getRMIIOOutputStream(loggedInUser, tmpObject));
			iStream = new FileInputStream(tmpFile);
			IOUtils.transferData(iStream, oStream);
		} finally {
			tmpFile.delete();
			DeploymentUtils.clear();
			IOUtils.closeStreams(iStream, oStream);
			if (zipper != null)
				zipper.close();
		}
		// Runs only if the try block finished without an exception or an early return. The server
		// receives the single uploaded object together with `toUsers`.
		return importDump(loggedInUser, tmpObject, toUsers);
	}

	/**
	 * Like the list variant, except that files are grouped per destination user. Each key of the
	 * map gets its own zip pass, its own server temp object and its own upload, and the resulting
	 * user-to-object map goes to the server in one call.
	 */
	@Override
	public ResultObject importDump(String loggedInUser,
	        Map<String, List<UserWorkspaceObject>> destUserToWorkpsaceObjectsMap, File localUnzippedFolder)
	        throws IOException {

		String userID = DeploymentUtils.getCurrentUser();
		String tmpDir = FileSystemUtil.getTempDir(userID);
		File tmpFile = new File(tmpDir, "tmp_" + DeploymentUtils.getFormattedDateForTempFile(new Date()) + ".zip");
		if(!tmpFile.exists()) {
			tmpFile.createNewFile();
			tmpFile.deleteOnExit();
		}
		ExportImportUtil eiUtil = null;
		try {
			eiUtil = new ExportImportUtil(localUnzippedFolder.getPath());
		} catch (Exception ex) {
			Log.error(getClass().getName(), "importDump", "Error in initializing export import util ");
			throw new IOException("Error in initializing export import util ");
		}

		Map<String, WorkspaceObject> userNameTotmpObjectMap = new HashMap<String, WorkspaceObject>();
		WorkspaceObject tmpObject = null;
		Zipper zipper = null;
		OutputStream oStream = null;
		FileInputStream iStream = null;
		try {
			zipper = new Zipper(tmpFile);
			// An empty or null map returns null; finally still closes the zipper and deletes the
			// temp file.
			if (destUserToWorkpsaceObjectsMap == null || destUserToWorkpsaceObjectsMap.size() == 0) {
				Log.info(getClass().getName(), "importDump", "No workspace objects to be imported ");
				return null; 
			}
			for(String user : destUserToWorkpsaceObjectsMap.keySet()) {
				Log.debug(getClass().getName(), "importDump", " Importing export dump from "
						+ localUnzippedFolder + " to " + user + " userWorkspaceObjects " + destUserToWorkpsaceObjectsMap.toString() + " logged in user is " + loggedInUser);
				// A fresh set per destination user keeps each upload limited to that user's own
				// selections.
				Set<File> filesToBeZipped = new HashSet<File>();
				List<UserWorkspaceObject> userWorkspaceObjects = destUserToWorkpsaceObjectsMap.get(user);
				for (UserWorkspaceObject userWkspcObject : userWorkspaceObjects) {
					String userName = userWkspcObject.getUserName();
					File userFolder = new File(localUnzippedFolder, userName);
					Map<Deployable, List<WorkspaceObject>> workspaceMap = userWkspcObject.getWorkspaceMap();
					if (workspaceMap != null && workspaceMap.isEmpty() == false) {
						Set<Deployable> deployables = workspaceMap.keySet();
						for (Deployable deployable : deployables) {
							List<WorkspaceObject> workspaceObjects = workspaceMap.get(deployable);
							if (workspaceObjects == null || workspaceObjects.size() == 0) {
								WorkspaceObject[] allWorkspaceObjects = eiUtil.getWorkspaceObjects(userName, deployable);
								if (allWorkspaceObjects != null)
									for (WorkspaceObject wkspcObj : allWorkspaceObjects) {
										addWorkspaceObject(userName, userFolder, deployable, wkspcObj, eiUtil, filesToBeZipped);
									}
							} else {
								List<String> selectedPaths = new ArrayList<String>();
								for(WorkspaceObject obj : workspaceObjects) {
									selectedPaths.addAll(DeploymentUtils.getSelectedPaths(obj));
								}
								workspaceObjects.addAll(DeploymentUtils.getCustomColumnObjects(selectedPaths));
								if (eiUtil.getImporter(deployable).addFilesToBeZipped(workspaceObjects, filesToBeZipped,
										localUnzippedFolder, userName) == false) {
									for (WorkspaceObject workspaceObject : workspaceObjects) {
										addWorkspaceObject(userName, userFolder, deployable, workspaceObject, eiUtil, filesToBeZipped);
									}
								}
							}
						}
					} else {
						// An entry with no workspace map adds the whole user folder to the set.
						filesToBeZipped.add(userFolder);
					}
				}
				// The files of all this user's entries are zipped and uploaded once, into one
				// tmpObject per destination user.
				markImportZipFile(zipper);
				zipper.makeZip(localUnzippedFolder, filesToBeZipped, Deflater.BEST_COMPRESSION);
				tmpObject = workspaceObjectSystemService.createTmpFile(loggedInUser);
				oStream = RemoteOutputStreamClient.wrap(workspaceObjectSystemService.getRMIIOOutputStream(loggedInUser, tmpObject));
				iStream = new FileInputStream(tmpFile);
				IOUtils.transferData(iStream, oStream);
				IOUtils.closeStreams(iStream, oStream);
				// The streams are nulled after closing, so finally only closes streams left open
				// by a failure inside the current iteration.
				iStream = null;
				oStream = null;
				// The destination user's name, not the source user names inside the entries, is
				// the key the server import receives.
				userNameTotmpObjectMap.put(user, tmpObject);
			}
		} finally {
			tmpFile.delete();
			IOUtils.closeStreams(iStream, oStream);
			if (zipper != null)
				zipper.close();
		}

		// The server receives one uploaded tmp object per destination user.
		return importDump(loggedInUser, userNameTotmpObjectMap);
	}

	/**
	 * Writes an entry named "deploymentMarkFile" whose content comes from an in-memory stream
	 * rather than a file. A failure is only logged as a warning, and the zip is built without the
	 * marker.
	 */
	private void markImportZipFile(Zipper zipper) {
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream("".getBytes());
			zipper.addZipEntryToZippedStream("deploymentMarkFile", inputStream);
		} catch (IOException ex) {
			Log.warning(getClass().getName(), "markImportZipFile", "Could not mark the export zip " + zipper);
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Folders are skipped entirely; only file objects add entries to the set. A file adds its own
	 * path under `userFolder`. If its deployable has dependencies, it also adds each dependency
	 * and the custom-column objects, then any dependent files that `eiUtil` reports. Because
	 * `filesToBeZipped` is a `Set`, a file reached through several objects is zipped once.
	 */
	private void addWorkspaceObject(String userID, File userFolder, Deployable parentDeployable, WorkspaceObject parentObject,
	        ExportImportUtil eiUtil, Set<File> filesToBeZipped) throws IOException {

            // Special characters in the path are translated first, so the file name resolved below
            // matches the one on disk.
            parentObject = WorkspaceObjectUtil.translateSpecialCharPath(parentObject);
	        if(!parentObject.isFolder()) {
			WorkspaceObject translatedObject = WorkspaceObjectUtil.translateDeployableToActual(parentDeployable, parentObject);
			String childPath = translatedObject.getPath();
			File workspaceObjectFile = appendFileName(userFolder, childPath);
			filesToBeZipped.add(workspaceObjectFile);
			if (parentDeployable.hasDependency()) {
				ResultObject resultObject = eiUtil.getDependencies(userID, parentObject, true);
				if (resultObject != null) {
					WorkspaceObject dependentObjects[] = (WorkspaceObject[]) resultObject.getResult();
					if (dependentObjects != null) {
						List<WorkspaceObject> dependencies = new ArrayList<WorkspaceObject>();
						dependencies.addAll(Arrays.asList(dependentObjects));
						dependencies.addAll(DeploymentUtils.getCustomColumnObjects());
						for (WorkspaceObject dependent : dependencies) {
							dependent = WorkspaceObjectUtil.translateSpecialCharPath(dependent);
							// A dependency may belong to another deployable, so its own deployable
							// is looked up from its path. A path without a second segment throws
							// `IOException` and aborts the whole import.
							Deployable dependentDeployable = getDeployable(dependent);
							WorkspaceObject translatedDependentObject = WorkspaceObjectUtil.translateDeployableToActual(
							        dependentDeployable, dependent);
							String dependentChildPath = translatedDependentObject.getPath();
							File dependentWorkspaceObjectFile = appendFileName(userFolder, dependentChildPath);
							filesToBeZipped.add(dependentWorkspaceObjectFile);
						}
					}
				}
			}
			// This runs for every file object, whether or not its deployable declares
			// dependencies.
			List<File> dependentFiles = eiUtil.getDependentFiles(userID, parentObject, true);
			if (dependentFiles != null) {
				filesToBeZipped.addAll(dependentFiles);
			}
		}
	}

	private Deployable getDeployable(WorkspaceObject dependentObject) throws IOException {
		String deployableName = getDeployableName(dependentObject);
		return ClientSideDeploymentManager.getInstance().getDeployableMap().get(deployableName);
	}

	/**
	 * Both separator styles are turned into the platform separator and one leading separator is
	 * dropped, so the path resolves under the parent. On Unix, "\Reports\a.txt" becomes
	 * "/Reports/a.txt", then "Reports/a.txt", giving parent/Reports/a.txt.
	 */
	private File appendFileName(File parent, String childName) {
		childName = childName.replace("/", File.separator);
		childName = childName.replace("\\", File.separator);
		if (childName.startsWith(File.separator)) {
			childName = childName.substring(1);
		}
		return new File(parent, childName);
	}

	/**
	 * Server-side import of an object that was already uploaded; the list-based `importDump` ends
	 * here.
	 */
	@Override
	public ResultObject importDump(String loggedInUser, WorkspaceObject object, String[] toUsers) throws IOException {
		Log.debug(getClass().getName(), "importDump", " Importing export dump from " + object + " to " + Arrays.toString(toUsers)
		        + " logged in user is " + loggedInUser);
		return service.importDump(loggedInUser, object, toUsers);
	}

	/**
	 * Server-side import of one uploaded object per destination user; the map-based `importDump`
	 * ends here.
	 */
	@Override
	public ResultObject importDump(String loggedInUser, Map<String, WorkspaceObject> userToWorkapceObjectMap)
	        throws IOException {
		Log.debug(getClass().getName(), "importDump", " Importing export dump from " + userToWorkapceObjectMap
		        + ". Logged in user is " + loggedInUser);
		return service.importDump(loggedInUser, userToWorkapceObjectMap);
	}

	@Override
	public ResultObject createExportDump(String loggedInUser, List<UserWorkspaceObject> objects) throws IOException {
		Log.debug(getClass().getName(), "createExportDump", " Creating export dump of " + objects + " logged in user is "
		        + loggedInUser);
		return service.createExportDump(loggedInUser, objects);
	}

	@Override
	public ResultObject getDependencies(String userID, WorkspaceObject wkspcObject) throws IOException {
		Log.debug(getClass().getName(), "getDependencies", " Getting dependencies for " + wkspcObject + " of userID " + userID);
		return service.getDependencies(userID, wkspcObject);
	}

	@Override
	public ResultObject copy(String srcUser, String[] destUsers, Map<WorkspaceObject, List<WorkspaceObject>> dependencyMap)
	        throws IOException {
		Log.debug(getClass().getName(), "copy", " Copying  " + dependencyMap + " of userID " + srcUser + " to "
		        + Arrays.toString(destUsers));
		return service.copy(srcUser, destUsers, dependencyMap);
	}

	@Override
	public ResultObject delete(String userID, Map<WorkspaceObject, List<WorkspaceObject>> dependencyMap) throws IOException {
		Log.debug(getClass().getName(), "delete", " Deleting  " + dependencyMap + " of userID " + userID);
		return service.delete(userID, dependencyMap);
	}

	@Override
	public ResultObject copyDeployable(String srcUser, String[] destUsers, Map<String, Boolean> dependencyMap)
	        throws IOException {
		Log.debug(getClass().getName(), "copyDeployable", " Copying  " + dependencyMap + " of userID " + srcUser);
		return service.copyDeployable(srcUser, destUsers, dependencyMap);
	}

	@Override
	public ExistingWorkspaceObjects[] checkForDuplicates(List<UserWorkspaceObject> wkspcObjects, String[] destUsers)
	        throws IOException {
		Log.debug(getClass().getName(), "checkForDuplicates", "Checking duplicates");
		return service.checkForDuplicates(wkspcObjects, destUsers);
	}

	@Override
	public ExistingWorkspaceObjects[] checkForDuplicates(String srcUser, String[] destUsers,
	        WorkspaceObject wkspcObject, WorkspaceObject[] dependencies) throws IOException {
		Log.debug(getClass().getName(), "checkForDuplicates", "Checking duplicates for workspace object = " + wkspcObject);
		return service.checkForDuplicates(srcUser, destUsers, wkspcObject, dependencies);
	}

	/**
	 * Returns null without contacting the service.
	 */
	@Override
	public ResultObject copy(String srcUser, WorkspaceObject srcWkspcObject, String targetUser,
	        WorkspaceObject targetWkspcObject) throws IOException {
		return null;
	}

    @Override
    public void setSelectedUsers(Set<String> users) throws Exception {

    	// Forwarded without logging; the cached user arrays in this class are left as they are.
    	service.setSelectedUsers(users);
    }

	/**
	 * Same caching as `getUsers`: the first non-null answer is kept for later calls.
	 */
	@Override
	public String[] getConnectedToBSUsers() {
		Log.debug(getClass().getName(), "getConnectedToBSUsers", "Fetching the users avaiable ");
		if(connectedToBSUsers == null) {
			return connectedToBSUsers = service.getConnectedToBSUsers();
		}
		return connectedToBSUsers;
	}
	
	/**
	 * System users are all users minus those connected to BS. For example, all {a, b, c} with
	 * connected {b} gives {a, c}. The set is computed once and the same instance is returned on
	 * every later call.
	 */
	public Set<String> getSystemUsers() throws IOException {
		if(systemUsers == null) {
			Set<String> users = new HashSet<String>(Arrays.asList(getUsers()));
			Set<String> connectedToBSUsers = new HashSet<String>(Arrays.asList(getConnectedToBSUsers()));
			users.removeAll(connectedToBSUsers);
			systemUsers = users;
			return users;
		}
		return systemUsers;
	}

}
