/*
 * Exposes one deployable's files to callers under a virtual root of "/" plus the deployable name,
 * and forwards each operation to a lazily fetched workspace object system service. Every path goes
 * through translateIn on the way to the service and through translateOut on the way back, which
 * swaps the virtual root for the deployable's normalized storage path. Bulk copy and delete run
 * the single-object versions in turn and merge their exception maps, so one failing object does
 * not stop the rest. Static helpers map between integer data type codes and subfolder names.
 */
package com.aldavio.deployment.manager;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.indigo.utils.Log;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserDeployableKey;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.service.IWorkspaceObjectSystemService;
import com.aldavio.deployment.service.WorkspaceObjectSystemServiceProxy;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.Zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FileSystemDeployableManager implements IDeployableManager {
        /**
         * Supplies both the name that forms the virtual root and the storage path that translateIn
         * and translateOut swap it with.
         */
        private Deployable deployable;
	/**
	 * Filled on first use by getWorkspaceObjectSystemService and reused by every later call.
	 */
	private IWorkspaceObjectSystemService wkspcObjectSystemService;

	public FileSystemDeployableManager(Deployable deployable) {
		this.deployable = deployable;
	}

	@Override
	public Deployable getDeployable() {
		return deployable;
	}

	/**
	 * Synchronized so that concurrent first calls fetch the proxy only once. Any failure from the
	 * proxy is logged and rethrown as IOException, the only checked exception the public methods
	 * declare.
	 */
	private synchronized IWorkspaceObjectSystemService getWorkspaceObjectSystemService() throws IOException {
		if (wkspcObjectSystemService == null) {
			try {
				wkspcObjectSystemService = WorkspaceObjectSystemServiceProxy.getWorkspaceObjectSystemService();
			} catch (Exception ex) {
				Log.error(getClass().getName(), "getWorkspaceObjectSystemService",
						"Error in fetching WorkspaceObjectSystemService ");
				throw new IOException("Error in fetching WorkspaceObjectSystemService ");
			}
		}
		return wkspcObjectSystemService;

	}

	@Override
	public WorkspaceObject[] listFiles(String userID, WorkspaceObject dirObject, FilenameFilter fileFilter)
			throws IOException {
		IWorkspaceObjectSystemService wkspcObjectSystemService = getWorkspaceObjectSystemService();
		WorkspaceObject[] files = wkspcObjectSystemService.listFiles(userID, translateIn(dirObject), fileFilter);
		// Display attributes are added to the service's objects before translation, and
		// translateOut carries them onto the new objects.
		addDisplayAttrbutes(files);
		return translateOutAll(files);
	}

	@Override
	public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject folder, FilenameFilter filenameFilter)
			throws IOException {
		WorkspaceObject[] files = getWorkspaceObjectSystemService().listFilesRecursively(userID, translateIn(folder),
				filenameFilter);
		addDisplayAttrbutes(files);
		return translateOutAll(files);
	}

	@Override
	public ResultObject copy(String srcUser, List<String> destUsers, List<WorkspaceObject> objects,
			boolean copyDependecies) throws IOException {
		// Null or empty arguments are rejected as a whole before any object is touched.
		if (srcUser == null || destUsers == null || destUsers.isEmpty() || objects == null || objects.isEmpty()) {
			Log.error(getClass().getName(), "copy", "srcUser = " + srcUser + "destUsers = " + destUsers + "objects = "
					+ objects);
			throw new IOException("Illegal arguments for copy srcUser = " + srcUser + "destUsers = " + destUsers
					+ "objects = " + objects);
		}

		final ResultObject masterResultObject = new ResultObject();
		for (WorkspaceObject object : objects) {
			try {

				// An IOException from one object is recorded against that object and the loop goes
				// on with the next one.
				final ResultObject childResultObject = copy(srcUser, destUsers, object, copyDependecies);
				masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
			} catch (IOException ex) {
				masterResultObject.addException(object, ex);
			}
		}
		return masterResultObject;
	}

	@Override
	public ResultObject copy(final String srcUser, final List<String> destUsers, final WorkspaceObject object,
			boolean copyDependecies) throws IOException {
		// The copy target is the source object's parent folder, expressed relative to the source
		// user, so each destination user gets the object at the same relative place.
		final String srcAbsolutePath = FileSystemUtil.getAbsolutePath(srcUser, translateIn(object));
		// Cuts at the last platform separator: an absolute path ending in ".../views/a.xml" gives
		// ".../views".
		final String parentAbsolutePath = srcAbsolutePath.substring(0, srcAbsolutePath.lastIndexOf(File.separator));
		final String parentRelativePath = FileSystemUtil.getRelativePath(srcUser, parentAbsolutePath);
		final WorkspaceObject targetObject = new WorkspaceObject(parentRelativePath);
		ResultObject masterResultObject = new ResultObject();
		for (String destUser : destUsers) {
			String destParentAbsolutePath = FileSystemUtil.getAbsolutePath(destUser, targetObject);
			File destParentFolder = new File(destParentAbsolutePath);
			// The destination parent folder is created on the local file system before the service
			// copy, so the copy has a folder to write into.
			if (!destParentFolder.exists())
				destParentFolder.mkdirs();
			try {

				getWorkspaceObjectSystemService().copy(srcUser, translateIn(object), destUser, targetObject);

			} catch (IOException ex) {
				Log.error(getClass().getName(), "copy", "Cannot copy " + object + " to " + destUser,
						new Object[] { ex.getMessage() });

				masterResultObject.addException(object, ex);
			} catch (Exception e) {
				Log.error(getClass().getName(), "copy", "Cannot copy " + object + " to " + destUser,
						new Object[] { e.getMessage() });
				masterResultObject.addException(object, e);
			}

		}

		return masterResultObject;
	}

	@Override
	public ResultObject delete(String userID, List<WorkspaceObject> objects, boolean deleteDependencies)
			throws IOException {
		ResultObject masterResultObject = new ResultObject();
		// Each object is deleted in turn, and their exception maps are merged into one result.
		for (WorkspaceObject object : objects) {
			try {
				ResultObject childResultObject = delete(userID, object, deleteDependencies);
				masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());

			} catch (IOException ex) {
				masterResultObject.addException(object, ex);
			}

		}
		return masterResultObject;

	}

	@Override
	public ResultObject delete(String userID, WorkspaceObject object, boolean deleteDependencies) throws IOException {
		ResultObject resultObject = new ResultObject();
		try {
			// The service's boolean status is only logged. Only an IOException is recorded in the
			// result, so this method reports failures through the ResultObject and does not throw
			// them.
			boolean success = getWorkspaceObjectSystemService().delete(userID, translateIn(object));
			Log.notice(getClass().getName(), "delete", "delete status of " + object + " : " + success);
		} catch (IOException ex) {
			Log.error(getClass().getName(), "delete", "Error in deleting " + object);
			resultObject.addException(object, ex);
		}
		return resultObject;
	}

	@Override
	public RemoteInputStream getRMIIOInputStream(String userID, WorkspaceObject object) throws IOException {
		return getWorkspaceObjectSystemService().getRMIIOInputStream(userID, translateIn(object));
	}

	@Override
	public InputStream getInputStream(String userID, WorkspaceObject object) throws IOException {
		return getWorkspaceObjectSystemService().getInputStream(userID, translateIn(object));
	}

	public void addCustomAttributes(WorkspaceObject object) {
	}

	/**
	 * Maps a virtual path to a storage path. The path must start with "/" followed by the
	 * deployable name, since that many characters plus one are cut off. Example: name "views",
	 * storage path "data\workspace\views\", and input "/views/a.xml" gives "/a.xml" after the cut,
	 * the storage path normalizes to "/data/workspace/views", and the result is
	 * "/data/workspace/views/a.xml".
	 */
	public WorkspaceObject translateIn(WorkspaceObject workspaceObject) {
		final String originalPath = workspaceObject.getPath();
                String path = originalPath.substring(deployable.getName().length() +1);
                
                
		String deployablePath = deployable.getPath();
		// Normalization gives forward slashes, no trailing slash and exactly one leading slash,
		// and translateOut repeats these same steps so that the two stay inverse.
		deployablePath = deployablePath.replace("\\", "/");
		if (deployablePath.endsWith("/")) {
			deployablePath = deployablePath.substring(0, deployablePath.length() - 1);
		}
		if (!deployablePath.startsWith("/")) {
			deployablePath = "/" + deployablePath;
		}
		WorkspaceObject translatedObject = new WorkspaceObject(deployablePath + path);
		// The attribute map and display attributes are carried over onto the new object, because
		// only the path changes.
		translatedObject.setAttributeMap(workspaceObject.getAttributeMap());
		translatedObject.setDisplayAttributes(workspaceObject.getDisplayAttributes());
		return translatedObject;
	}

	/**
	 * Inverse of translateIn. It strips the normalized storage path by length and prefixes "/"
	 * plus the deployable name, so "/data/workspace/views/a.xml" becomes "/views/a.xml". The input
	 * must start with that storage path.
	 */
	public WorkspaceObject translateOut(WorkspaceObject workspaceObject) {
		String originalPath = workspaceObject.getPath();
		String deployablePath = deployable.getPath();
		deployablePath = deployablePath.replace("\\", "/");
		if (deployablePath.endsWith("/")) {
			deployablePath = deployablePath.substring(0, deployablePath.length() - 1);
		}
		if (!deployablePath.startsWith("/")) {
			deployablePath = "/" + deployablePath;
		}
		originalPath = originalPath.substring(deployablePath.length());
		WorkspaceObject translatedObject = new WorkspaceObject(getRootObjectPath() + originalPath);
		translatedObject.setAttributeMap(workspaceObject.getAttributeMap());
		translatedObject.setDisplayAttributes(workspaceObject.getDisplayAttributes());
		return translatedObject;
	}

	private String getRootObjectPath() {

		return "/" + deployable.getName();
	}

	protected WorkspaceObject[] translateOutAll(WorkspaceObject[] objects) {
		// A null or empty array is returned as is, not copied.
		if (objects == null || objects.length == 0) {
			return objects;
		}
		WorkspaceObject[] newObjects = new WorkspaceObject[objects.length];
		for (int i = 0; i < objects.length; i++) {
			newObjects[i] = translateOut(objects[i]);
		}
		return newObjects;
	}

	protected WorkspaceObject[] translateInAll(WorkspaceObject[] objects) {
		if (objects == null || objects.length == 0) {
			return objects;
		}
		WorkspaceObject[] newObjects = new WorkspaceObject[objects.length];
		for (int i = 0; i < objects.length; i++) {
			newObjects[i] = translateIn(objects[i]);
		}
		return newObjects;
	}

	protected void addDisplayAttrbutes(WorkspaceObject[] objects) {
		if (objects == null || objects.length == 0) {
			return;
		}
		for (WorkspaceObject object : objects) {
			addDisplayAttributes(object);
		}
	}

	protected void addDisplayAttributes(WorkspaceObject object) {

		// Each label's value is read from the object's own attributes under the same key the
		// display attribute uses.
		object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.NAME, "File Name", object
				.getAttribute(WorkspaceObject.DefaultAttributes.NAME)));
		object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.FILE_SIZE, "File Size (Byte)", object
				.getAttribute(WorkspaceObject.DefaultAttributes.FILE_SIZE)));
		object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.LAST_MODIFIED_TIME, "Modified Time", object
				.getAttribute(WorkspaceObject.DefaultAttributes.LAST_MODIFIED_TIME)));

	}

	@Override
	public boolean create(String userID, WorkspaceObject workspaceObject, File contendFile) throws IOException {
		// contendFile is not checked here. It is only opened for non-folder objects, so folders
		// may be created without content.
		if (userID == null || workspaceObject == null) {
			Log.error(getClass().getName(), "create", "Invalid arguments to the create API " + "userID " + userID
					+ " object " + workspaceObject);
			throw new IOException("Invalid arguments to the create API " + "userID " + userID + " object "
					+ workspaceObject);
		}
		workspaceObject = translateIn(workspaceObject);
		// The object must be created on the service first, and a false result aborts before any
		// content is written.
		boolean success = getWorkspaceObjectSystemService().create(userID, workspaceObject);
		if (!success) {
			Log.error(getClass().getName(), "create", "Cannot create WorkspaceObject " + workspaceObject);
			throw new IOException("Cannot create WorkspaceObject " + workspaceObject);
		}
		if (!workspaceObject.isFolder()) {
			OutputStream oStream = null;
			InputStream iStream = null;
			try {
				// The local file is streamed into the service's output stream, and both streams
				// are closed in the finally block whether or not the transfer succeeds.
				oStream = getWorkspaceObjectSystemService().getOutputStream(userID, workspaceObject);
				iStream = new FileInputStream(contendFile);
				IOUtils.transferData(iStream, oStream);

			} catch (IOException ex) {
				Log.error(getClass().getName(), "create",
						"Cannot copy content from " + contendFile + " to " + workspaceObject, ex);
				throw new IOException("Cannot copy content from " + contendFile + " to " + workspaceObject);
			} finally {
				IOUtils.closeStreams(iStream, oStream);
			}
		}
		return true;
	}

	@Override
	public ResultObject getDependencies(String userID, WorkspaceObject object, boolean recursive) throws IOException {

		return null;
	}

	@Override
	public WorkspaceObject getWorkspaceObject(Map<String, Object> criteriaMap) throws IOException {
		return null;
	}

	@Override
	public ResultObject exists(final String srcUser, final String destUser, final WorkspaceObject wsObject)
			throws IOException {

		// Only the destination user and the object are checked, and the lookup runs under the
		// destination user. The boolean answer is returned as the ResultObject's result.
		if (destUser == null || wsObject == null) {
			Log.error(getClass().getName(), "exists", "Invalid arguments to the exists API " + "userID " + destUser
					+ " object " + wsObject);
			throw new IOException("Invalid arguments to the exists API " + "userID " + destUser + " object " + wsObject);
		}
		final ResultObject resultObject = new ResultObject();
		resultObject.setResult(getWorkspaceObjectSystemService().exists(destUser, translateIn(wsObject)));
		return resultObject;
	}

	public String getDeployableDir(String userID) {
		return deployable.getDeploymentDirectory(userID);
	}

	/**
	 * Maps an integer data type code to a subfolder name. An unknown code is logged and falls back
	 * to "basket".
	 */
	public static String getSubFolder(int ptsDataType) {
		switch (ptsDataType) {

		case 1:
			return "basket";

		case 5:
			return "order";

		case 16:
			return "position";

		case 2:
			return "wave";

		case 3:
			return "basketdetail";

		case 4:
			return "wavedetail";

		case 8:
			return "index";

		case 9:
			return "indexwave";

		case 11:
			return "indexdetail";

		case 15:
			return "indexwavedetail";

		case 13:
			return "activity";
			
		case 14:
			return "staging";

		case 17:
			return "quote";
			
		case 19:
			return "inboundorder";
			
		case 20:
			return "outboundticket";
		case 21:
			return "inboundticket";
		case 22:
			return "indication";

		default:
			Log.error(ViewManager.class.getName(), "getSubFolder", "Unknown datatype: " + ptsDataType);
			return "basket";
		}
	}
	
	
	/**
	 * Matches getSubFolder except for codes 8 and 11, which map to "indexbasket" and
	 * "indexbasketdetail" instead of "index" and "indexdetail".
	 */
	public static String getAlgoSubFolder(int ptsDataType) {
			switch (ptsDataType) {

			case 1:
				return "basket";

			case 5:
				return "order";

			case 16:
				return "position";

			case 2:
				return "wave";

			case 3:
				return "basketdetail";

			case 4:
				return "wavedetail";

			case 8:
				return "indexbasket";

			case 9:
				return "indexwave";

			case 11:
				return "indexbasketdetail";

			case 15:
				return "indexwavedetail";

			case 13:
				return "activity";
				
			case 14:
				return "staging";

			case 17:
				return "quote";
				
			case 19:
				return "inboundorder";
				
			case 20:
				return "outboundticket";
			case 21:
				return "inboundticket";
			case 22:
				return "indication";

			default:
				Log.error(ViewManager.class.getName(), "getSubFolder", "Unknown datatype: " + ptsDataType);
				return "basket";
			}
		}

	/**
	 * Inverse of getSubFolder's names. Any other name, including the "indexbasket" names from
	 * getAlgoSubFolder, yields -1.
	 */
	public static short getPTSDataType(String subfolderName) {
	
		 if(subfolderName.equals("basket"))
		 {
			 return 1;
		 }
		 else if(subfolderName.equals("index"))
		 {
			 return 8;
		 }
		 else if(subfolderName.equals("wave"))
		 {
			 return 2;
		 }
		 else if(subfolderName.equals("indexwave"))
		 {
			 return 9;
		 }
		 else if(subfolderName.equals("basketdetail"))
		 {
			 return 3;
		 }
		 else if(subfolderName.equals("indexdetail"))
		 {
			 return 11;
		 }
		 else if(subfolderName.equals("wavedetail"))
		 {
			 return 4;
		 }
		 else if(subfolderName.equals("indexwavedetail"))
		 {
			 return 15;
		 }
		 else if(subfolderName.equals("activity"))
		 {
			 return 13;
		 }

		 else if(subfolderName.equals("staging"))
		 {
			 return 14;
		 }
		 else if(subfolderName.equals("order"))
		 {
			 return 5;
		 }
		 else if(subfolderName.equals("inboundorder"))
		 {
			 return 19;
		 }
		 else if(subfolderName.equals("position"))
		 {
			 return 16;
		 }
		 else if(subfolderName.equals("quote"))
		 {
			 return 17;
		 }
		 else if(subfolderName.equals("outboundticket"))
		 {
			 return 20;
		 }			 
		 else if(subfolderName.equals("inboundticket"))
		 {
			 return 21;
		 }
		 else if(subfolderName.equals("indication"))
		 {
			 return 22;
		 }			
		 else return -1;
	
	}

	@Override
	public boolean copy(String userName, WorkspaceObject object, String targetEnvDestUserName,
			WorkspaceObject targetDestWkspcObject) throws IOException {
		throw new UnsupportedOperationException(
				"Copy not implemented for this deployable manager " + getClass().getName());
	}

	@Override
	public void exportAdditionalFiles(String serverUserName, WorkspaceObject object, Zipper zipper) throws IOException {
	}

	@Override
	public ResultObject bulkCopyOfWorkspaceObjects(String srcUser, List<String> destUsers, boolean copyDependecies)
			throws IOException {
		return null;
	}

	@Override
	public ResultObject bulkSaveOfWorkspaceObjects(String... toUsers) throws IOException {
		return null;
	}

	@Override
	public ResultObject bulkDeleteOfWorkspaceObjects(String user, boolean deleteDependencies) throws IOException {
		return null;
	}

	@Override
	public Map<UserDeployableKey, List<WorkspaceObject>> loadObjects(WorkspaceObject object, FilenameFilter filter,
			Map<UserDeployableKey, List<WorkspaceObject>> map, String... users)
					throws IOException {

		// Each user is listed separately. A listing failure is logged, and that user still gets an
		// entry holding an empty list, so every requested user appears in the map.
		long startTime = System.currentTimeMillis();
		for (String userID : users) {
			WorkspaceObject[] objects = null;
			try {

				objects = listFilesRecursively(userID, object, filter);

			} catch (IOException e) {
				Log.error(getClass().getName(), "loadObjects", e.getMessage());
			}


			// Entries go into the caller's map, which is also returned, and a key for the same
			// user and deployable replaces the earlier list.
			map.put(new UserDeployableKey(userID, getDeployable()),
					objects == null ? new ArrayList<>() : Arrays.asList(objects));
		}
		long endTime = System.currentTimeMillis();
		// The elapsed time is whole seconds from integer division, so 1999 ms is reported as 1.
		Log.info("FileSystemDeployableManager", "loadObjects",
				" Time taken to load the deployable , " + deployable.getName() + " for all the users is , " + (endTime - startTime) / 1000 + "seconds.");

		return map;
	}
	
	@Override
	public WorkspaceObject[] format(List<WorkspaceObject> workspaceObjects) {
	return null;
	}
	
	@Override
	public boolean supportSingleObjectOperation() {
		return true;
	}
}
