/*
 * Presents each user's configurations as a tree of WorkspaceObjects with paths of the form
 * "/<deployable name>/<type path>/<encoded name>", and reads, creates, copies and deletes them
 * through per-config managers from ConfigDeploymentManagerFactory. Listing starts from the
 * factory's user-specific ConfigDescription map: each description yields name/type pairs, and
 * getAllWorkspaceObjects turns these into folder objects for type segments and one leaf object per
 * config. Path depth decides what an operation targets: a path that splits into two parts is the
 * whole deployable, a folder expands to the leaves beneath it, and a leaf maps back to a
 * ConfigNameType through ConfigDeploymentUtil. Content travels as XMLEncoder bean XML: effective
 * configs are encoded for streaming, and create decodes an uploaded file into a Config. The
 * constructor fetches the factory once, and every method that reaches it shares that instance.
 */
package com.aldavio.deployment.manager;

import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.SimpleRemoteInputStream;
import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigPath;
import com.aldavio.deployment.data.ConfigNameType;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserDeployableKey;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.manager.config.ConfigDeploymentManagerFactory;
import com.aldavio.deployment.manager.config.IUserConfigManager;
import com.aldavio.deployment.utils.ConfigDeploymentUtil;
import com.aldavio.deployment.utils.IOUtils;
import com.aldavio.deployment.utils.SpecialCharHandlerUtil;
import com.aldavio.deployment.utils.Zipper;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class UserConfigManager implements IDeployableManager {

	/**
	 * Its name becomes the first path segment of every object built here, and loadObjects uses it
	 * in its map keys.
	 */
	protected Deployable deployable;

	public Deployable getDeployable() {
		return deployable;
	}

	/**
	 * Stays null if the constructor's lookup threw, so every method that uses it relies on that
	 * lookup having succeeded.
	 */
	ConfigDeploymentManagerFactory configDeploymentManagerFactory = null;
	
	public UserConfigManager(Deployable deployable) {
		super();
		this.deployable = deployable;
		// A failed lookup is logged and swallowed, so construction always completes.
		try {
			configDeploymentManagerFactory = ConfigDeploymentManagerFactory.getInstance();
		} catch (Exception e) {
			Log.error(UserConfigManager.class.getName(), "ConfigDescriptionTableManager", 
					"Error getting configManager or configDeploymentManagerFactory instance.",e);
		}
	}

	
	/**
	 * Encodes any bean as XMLEncoder XML fully in memory. close ends the XML document before
	 * toByteArray is read, so the returned stream holds a complete document.
	 */
	private InputStream getInputStream(Object object) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(baos);
		encoder.writeObject(object); // write out bean
		encoder.flush();
		encoder.close();
		ByteArrayInputStream bytesAsInputStream =  new ByteArrayInputStream(baos.toByteArray());
		return bytesAsInputStream;
	}
	
	
	
	/**
	 * getRMIIOInputStream.
	 * 
	 * @param userID user whose effective config is streamed
	 * @param object WorkspaceObject
	 * @return SimpleRemoteInputStream
	 * @throws IOException
	 */

	public RemoteInputStream getRMIIOInputStream(String userID, WorkspaceObject object)
	  throws IOException {
		// Lookup failures from the two-argument getInputStream propagate before any wrapper is
		// built. Otherwise the bean XML is buffered and wrapped in an RMIIO remote stream so a
		// remote caller can pull it.
		return new SimpleRemoteInputStream(new BufferedInputStream(getInputStream(userID, object)));
	}
	
	
	
	/**
	 * Resolves the object to its name/type pair and asks the manager for that pair for the user's
	 * effective config, then returns it encoded as bean XML. A null object, a failed lookup or a
	 * missing config each end in IOException, and a failed lookup keeps only the message of its
	 * cause.
	 */
	public InputStream getInputStream(String userID, WorkspaceObject object) throws IOException {
		if (object == null) {
			Log.error(getClass().getName(), "getInputStream", "Cannot get Config ID for a null object ");
			throw new IOException("Cannot get Config ID for a null object ");
		}		

		Config config = null;
		ConfigNameType nameType = ConfigDeploymentUtil.getNameType(object);
		try {
			config = configDeploymentManagerFactory.getConfigDeploymentManager(nameType).
						getUserEffectiveConfig(userID, nameType);
		} catch (Exception e) {
			Log.error(UserConfigManager.class.getName(), "getInputStream", 
					"Error getting effective config for user: " + userID + " key: " + nameType.getType(),e);
			throw new IOException(e.getMessage());
		}

		if (config == null) {
			Log.info(getClass().getName(), "getInputStream", "No config found in the database for WorkspaceObject " + object);
			throw new IOException("No result found for " + object);
		}

		return getInputStream(config);
	}
	
	
	
	/**
	 * Gathers objects from every user-specific config description into a set, so objects that
	 * compare equal across descriptions appear once. It returns null rather than an empty array
	 * when nothing is found, and toList and loadObjects turn that null into an empty list.
	 */
	public WorkspaceObject[] getWorkspaceObjects(String userID, boolean returnFolders) throws IOException {
		Set<WorkspaceObject> workspaceObjects = new HashSet<WorkspaceObject>();

		for (Map.Entry<String, ConfigDescription> entry: configDeploymentManagerFactory.getUserSpecificCDList().entrySet()) {
			ConfigDescription cd = entry.getValue();
			workspaceObjects.addAll(getWorkSpaceObjectsOfConfigDescription(userID, cd, returnFolders));
		}

		if (workspaceObjects.isEmpty()) return null;

		return workspaceObjects.toArray(new WorkspaceObject[0]);
	}		
	
	
	/**
	 * Builds a folder node from a cumulative type prefix and its last segment. For example, prefix
	 * "/db/pool" with segment "pool" on deployable "dep" gives path "/dep/db/pool" and display
	 * name "pool".
	 */
	private WorkspaceObject getFolderWorkspaceObject(String subType, String displayName) {		
		if (subType.startsWith("/")) subType = subType.substring(1);
		String path =  "/" + deployable.getName() + "/" + subType;
		WorkspaceObject folderObject = new WorkspaceObject(path);
		folderObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, displayName);
		folderObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER,true);
		addDisplayAttributes(folderObject);
		return folderObject;
	}


	/**
	 * Adds one display attribute under the NAME key that pairs the deployable's name with the
	 * object's name.
	 */
	private void addDisplayAttributes(WorkspaceObject workspaceObject)
	{
		workspaceObject.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.NAME, deployable.getName(), 
				workspaceObject.getName()));
	}
	// ConfigName-Type combo make up unique Key.
	public WorkspaceObject getWorkspaceObject(String type, String name) {
		// Slashes in the name are encoded so the whole name stays one path segment, while slashes
		// in the type remain folder levels. For example, type "/db/pool" and name "main" on
		// deployable "dep" give path "/dep/db/pool/main" with NAME "main".
		// ConfigDeploymentUtil.getNameType reverses this mapping for the other operations.
		String encodedName = SpecialCharHandlerUtil.encodeSlashChars(name);
		if (type.startsWith("/")) type = type.substring(1); // remove leading "/"
		String path = "/" + deployable.getName() + "/" + type + "/" + encodedName;
		WorkspaceObject wObject = new WorkspaceObject(path);
		wObject.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER,false);
		// the displayed name carries no leading "/".
		if (name.startsWith("/")) name = name.substring(1);
		wObject.addAttribute(WorkspaceObject.DefaultAttributes.NAME, name);
		addDisplayAttributes(wObject);		
		return wObject;    
	}
	

	
	/**
	 * The manager for this description supplies the user's name/type pairs, and
	 * getAllWorkspaceObjects turns them into folders, if asked for, and leaves.
	 */
	public List<WorkspaceObject> getWorkSpaceObjectsOfConfigDescription(String userID, ConfigDescription cd, boolean returnFolders) throws IOException {
			List<ConfigNameType> nameTypeList = 
				configDeploymentManagerFactory.getConfigDeploymentManager(cd).getConfigNameTypeList(userID, cd);
 
		return getAllWorkspaceObjects(userID, nameTypeList, returnFolders);

	}

	

	/**
	 * A leaf is returned as a one-element array. For a folder, only descriptions whose deployable
	 * path equals the folder path or lies below it are expanded. The added "/" stops folder
	 * "/dep/a" from matching "/dep/ab". The method returns null when nothing remains.
	 */
	public WorkspaceObject[]	getWorkspaceObjectsUnderPath(String userID, WorkspaceObject object,boolean returnFolders) throws IOException {   
		if(!object.isFolder()) return new WorkspaceObject[] {object}; // if it is file then return.

		List<WorkspaceObject> workspaceObjects = new ArrayList<WorkspaceObject>();

	    for (Map.Entry<String, ConfigDescription> entry: configDeploymentManagerFactory.getUserSpecificCDList().entrySet()) {

	    	// Example: with deployable "dep" and key "/db", the path is "/dep/db".
	    	String cdDeployablePath = "/" + deployable.getName() +  entry.getKey(); // entry.getKey() starts with "/"

	    	// only config descriptions at or below the folder path
	    	if(cdDeployablePath.startsWith(object.getPath() + "/") || cdDeployablePath.equals(object.getPath())) {
	    		List<WorkspaceObject> workspaceObjectsForKey = getWorkSpaceObjectsOfConfigDescription(userID, entry.getValue(), returnFolders);
	    		// The skip test is a substring test on paths. For folder "/dep/db/pool", objects
	    		// at "/dep/db" and "/dep/db/pool" are dropped and "/dep/db/pool/main" is kept.
	    		for(WorkspaceObject workspaceObject : workspaceObjectsForKey) {
	    			// skip the folder itself and its ancestors
	    			if (!object.getPath().contains(workspaceObject.getPath()))  
	    				workspaceObjects.add(workspaceObject);
	    		}
	    	}
	    }

	    if(workspaceObjects.isEmpty()) return null;
	    return workspaceObjects.toArray(new WorkspaceObject[0]);
	}




	/**
	 * listFiles.
	 * 
	 * @param userID
	 * @param object
	 * @param filter
	 * @return WorkspaceObject[]
	 * @throws IOException
	 */
	public WorkspaceObject[] listFiles(String userID, WorkspaceObject object, FilenameFilter filter)
			throws IOException {
		String filePath = object.getPath();

		// Depth comes from the split. "/dep" gives ["", "dep"], two parts, meaning the deployable
		// root, which lists every user object with folders. Three or more parts give null for a
		// leaf and the folder's contents, with folders, otherwise. "/" gives zero parts and ""
		// gives one, and both end in the illegal-path IOException.
		String parts[] = filePath.split("/");

		if (parts.length == 2) {
			// If '/' then return available list of configs that are user specific.
			try {
				return getWorkspaceObjects(userID, true);
			} catch (IOException ex) {
				Log.error(getClass().getName(), "listFilesRecursively", 
						"Could not get the available WorkspaceObjects for user " + ex.getMessage(), ex);
				throw ex;
			}
		} else if (parts.length >= 3) {
			try {
				if (!object.isFolder()){
					return null;
				}
				return getWorkspaceObjectsUnderPath(userID, object, true);
			} catch (IOException ex) {
				Log.error(getClass().getName(), "listFiles", 
						"Could not get the WorspaceObjects for type " + ex.getMessage(), ex);
				throw ex;
			}
		}

		Log.error(getClass().getName(), "listFiles", "Illegal path in the WorspaceObject " + object);
		throw new IOException("Illegal path in the WorspaceObject " + object);
	}





	/**
	 * listFilesRecursively.
	 * 
	 * @param userID
	 * @param object
	 *            parent
	 * @param filter
	 * @return WorkspaceObject[]
	 * @throws IOException
	 */
	public WorkspaceObject[] listFilesRecursively(String userID, WorkspaceObject object, FilenameFilter filter)
	  throws IOException {
		
		// The root path is handled the same way listFiles handles it. Every other path goes to
		// listFiles, so the illegal-path error and deeper results come from there. That is already
		// a full listing, because getWorkspaceObjectsUnderPath returns every leaf below the
		// folder.
		String filePath = object.getPath();

		String parts[] = filePath.split("/");

		if (parts.length == 2) {
			// If '/' then return available list of configs that are user specific.
			try {
				return getWorkspaceObjects(userID, true);
			} catch (IOException ex) {
				Log.error(getClass().getName(), "listFilesRecursively", 
						"Could not get the available WorkspaceObjects for user " + ex.getMessage(), ex);
				throw ex;
			}
		} else {
            return listFiles(userID, object, filter);			
		}
	}


	
	

	/**
	 * For each pair, folders are optionally added for each cumulative prefix of the type not yet
	 * seen in this call, followed by the leaf. For example, "db/pool" adds "/db" and "/db/pool"; a
	 * later "db/cache" adds only "/db/cache". Blank segments from leading or doubled slashes are
	 * skipped, and the `folders` set keeps duplicate folder nodes out of the result.
	 */
	private List<WorkspaceObject> getAllWorkspaceObjects(String userID, List<ConfigNameType> nameTypeList,
			boolean returnFolders) {
	
		Set<String> folders = new HashSet<String>();
		List<WorkspaceObject> viewWorkspaceObjects = new ArrayList<WorkspaceObject>();

		for (ConfigNameType nameType : nameTypeList) {
			String type = nameType.getType();
			String name = nameType.getname();

			if (returnFolders) {
				// loop through each '/'-separated subType and add a folder for each new level
				String[] subTypes = type.split("/");	
				String folderName = "";
				for (String subType : subTypes) {
					if(!StringUtils.isBlank(subType)) {
						folderName += "/" + subType;	
						if (!folders.contains(folderName)) {
							folders.add(folderName);
							viewWorkspaceObjects.add(getFolderWorkspaceObject(folderName, subType));
						}
					}
				}
			}

			// A leaf is marked GLOBAL=true when the user has no instance of their own. If that
			// check throws IOException, the error is logged and the leaf is still added, without
			// the mark.
			WorkspaceObject workspaceObject = getWorkspaceObject(type, name);	
			try {
				if(!configDeploymentManagerFactory.getConfigDeploymentManager(nameType)
						.userInstanceExists(userID, nameType)) {
							workspaceObject.addAttribute("GLOBAL",true);
				}
			} catch (IOException e) {
				Log.error(UserConfigManager.class.getName(), "getAllWorkspaceObjects",
						"Error checking if user instance exists or not");
			}
			viewWorkspaceObjects.add(workspaceObject);
		}
		
		// The result is never null. An empty input list yields a fresh empty list.
		if (viewWorkspaceObjects.isEmpty()) return new ArrayList<WorkspaceObject>();
		else return viewWorkspaceObjects;
	}	
	
	
	
	/**
	 * Check to see if there is any value pair available in the DB for given
	 * arguments.
	 * 
	 * @param srcUser
	 * @param userID
	 * @param wsObject
	 * @return ResultObject
	 * @throws IOException
	 */
	public ResultObject exists(String srcUser, String userID, WorkspaceObject wsObject) throws IOException {
		// A null user or object is rejected with IOException before any lookup.
		if (userID == null || wsObject == null) {
			Log.error(getClass().getName(), "exists",
					"Invalid arguments to the exists API userID " + userID + 
					" object " + wsObject);
			throw new IOException("Invalid arguments to the exists API userID " + userID + 
					" object " + wsObject);
		}
		
		ConfigNameType nameType = ConfigDeploymentUtil.getNameType(wsObject);
		IUserConfigManager userConfigManager = 
			configDeploymentManagerFactory.getConfigDeploymentManager(nameType);
		
		// A null manager means the config's key has no user-specific manager, and this is reported
		// as an IOException naming the key.
		if (userConfigManager == null) {
			throw new IOException("Config '" + ConfigDeploymentUtil.getKey(nameType) + 
					"' is not found or is not user specific. Please uncheck this to proceed further.");
		}
		
		ResultObject resultObject = new ResultObject();
		resultObject.setResult(userConfigManager.exists(userID, nameType));

		return resultObject;
	}
	
	
	public ResultObject copy(String srcUser, List<String> destUsers, List<WorkspaceObject> objects,
			boolean copyDependencies) throws IOException {
		
		// An empty or null list is rejected up front. An IOException raised later by expansion or
		// by the single-object copy propagates and ends the whole copy.
		if ((objects == null) || (objects.isEmpty())) {
			Log.error(getClass().getName(), "copy", "Cannot copy empty/null list of WorkspaceObjects ");
			throw new IOException("Cannot copy empty/null list of WorkspaceObjects ");
		}

		Set<WorkspaceObject> fileObjects = new HashSet<WorkspaceObject>();
		
		ResultObject masterResultObject = new ResultObject();
		ResultObject childResultObject = new ResultObject();
		// Each entry is expanded to leaves under srcUser: the root gives all leaves, a folder
		// gives the leaves beneath it, and a leaf stands for itself. The set collapses overlaps,
		// for example a folder listed together with one of its own leaves.
		for (WorkspaceObject object : objects) {
			Log.info(getClass().getName(), "copy", " Copying object " + object);
			String filePath = object.getPath();
			String parts[] = filePath.split("/");

			if (parts.length == 2) {
				fileObjects.addAll(toList(getWorkspaceObjects(srcUser, false)));
			} else if (object.isFolder()) {
				fileObjects.addAll(toList(getWorkspaceObjectsUnderPath(srcUser, object, false)));
			} else {
				fileObjects.add(object); // convert to file.
			}
		}
		
		if (fileObjects.size() != 0) {
			for (WorkspaceObject fileObject : fileObjects) {
				childResultObject.appendExceptionMap(copy(srcUser, destUsers, fileObject, copyDependencies).getExceptionMap());
			}
		}
		
		masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
		return masterResultObject;
	}	
	
	
	/**
	 * A single leaf is copied by its manager's duplicateConfig. Only the first exception in that
	 * result's map is kept, recorded under this object.
	 */
	public ResultObject copy(String srcUser, List<String> destUsers, WorkspaceObject object,
			boolean copyDependencies) throws IOException {

		if (object == null) {
			Log.error(getClass().getName(), "copy", "WorkspaceObject cannot be null");
			throw new IOException("Cannot copy empty/null list of WorkspaceObjects ");
		}

		// The list form expands with returnFolders false, so it calls back here with leaves only
		// and this path does not loop.
		if (object.isFolder()) {
			// the service copies a whole deployable or a folder through this form; the list form expands it
			return copy(srcUser, destUsers, Arrays.asList(object), copyDependencies);
		}
		ResultObject masterResultObject = new ResultObject();
		ConfigNameType configNameType = ConfigDeploymentUtil.getNameType(object);
		ResultObject childResultObject = configDeploymentManagerFactory.getConfigDeploymentManager(
				configNameType).duplicateConfig(srcUser, destUsers, configNameType);

		Collection<Exception> exceptionList =
			childResultObject.getExceptionMap().values();
		if (exceptionList != null && !exceptionList.isEmpty()) {
			masterResultObject.addException(object, exceptionList.iterator().next());
		}
		return masterResultObject;
	}


	

	
	/**
	 * Adds nothing to the zipper, so an export of this deployable holds only the config XML
	 * itself.
	 */
	public void exportAdditionalFiles(String userName, WorkspaceObject wObject, Zipper zipper) throws IOException
	{
		return;
	}
	
	
	public boolean create(String userID, WorkspaceObject object, File contentFile) throws IOException {
		
		XMLDecoder decoder = null;
		 
		Config bean = null;

		try {			
			
			// Bean XML read through IOUtils.readBeanXml is decoded with this class's loader.
			// Errors the decoder reports through the listener are only logged, while an exception
			// from readObject or from the cast becomes IOException. The decoder is closed in the
			// finally block whether decoding fails or not.
			decoder = new XMLDecoder (
	                  IOUtils.readBeanXml(new FileInputStream (contentFile)),
	                  null, new ExceptionListener() {
	                      public void exceptionThrown( Exception e ) {
	                          Log.error(UserConfigManager.class.getName(), "create.exceptionThrown",
	                      		"Failed decoding contentFile " + contentFile.getName(), e);
	                      }
	                  } , getClass().getClassLoader());
	         
			bean = (Config) decoder.readObject();
		} catch (Exception ex) {
			Log.error(getClass().getName(), "create", "Could not decode "  + contentFile, ex);
			throw new IOException("Could not decode "  + contentFile);
		} finally {
			if (decoder != null) {
				decoder.close();
			}
		}

		// The effective-config attribute is removed before storing. The manager is chosen by the
		// bean's own key, and the target ConfigPath comes from the object's type and name.
		bean = ConfigDeploymentUtil.removeEffectiveConfigAttribute(bean);
		ConfigNameType nameType = ConfigDeploymentUtil.getNameType(object);
		return configDeploymentManagerFactory.getConfigDeploymentManager(bean.getKey()).
			createConfig(userID, new ConfigPath(nameType.getType(), nameType.getname()), bean);

	}

	

	/**
	 * Null becomes an empty ArrayList. Otherwise a fixed-size list view of the array is returned,
	 * and addAll callers only read from it.
	 */
	private static List<WorkspaceObject> toList(WorkspaceObject[] objects) {
		return (objects == null) ? new ArrayList<WorkspaceObject>() : Arrays.asList(objects);
	}

	public ResultObject bulkCopyOfWorkspaceObjects(String srcUser, List<String> destUsers, boolean copyDependecies) throws IOException {
		return null;
	}

	/**
	 * Works like the list copy: each entry is expanded to leaves under userID, duplicates collapse
	 * in the set, and each leaf goes to the single-object delete with its exception map merged in.
	 */
	public ResultObject delete(String userID, List<WorkspaceObject> objects, boolean deleteDependencies) throws IOException 
	{
		if ((objects == null) || (objects.isEmpty())) {
			Log.error(getClass().getName(), "copy", "Cannot copy empty/null list of WorkspaceObjects ");
			throw new IOException("Cannot copy empty/null list of WorkspaceObjects ");
		}

		Set<WorkspaceObject> fileObjects = new HashSet<WorkspaceObject>();
		
		ResultObject masterResultObject = new ResultObject();
		ResultObject childResultObject = new ResultObject();
		for (WorkspaceObject object : objects) {
			String filePath = object.getPath();
			String parts[] = filePath.split("/");

			if (parts.length == 2) {
				fileObjects.addAll(toList(getWorkspaceObjects(userID, false)));
			} else if (object.isFolder()) {
				fileObjects.addAll(toList(getWorkspaceObjectsUnderPath(userID, object, false)));
			} else {
				fileObjects.add(object); // convert to file.
			}
		}
		
		if (fileObjects.size() != 0) {
			for (WorkspaceObject fileObject : fileObjects) {
				childResultObject.appendExceptionMap(delete(userID, fileObject, false).getExceptionMap());
			}
		}
		
		masterResultObject.appendExceptionMap(childResultObject.getExceptionMap());
		return masterResultObject;
	}	
	
	

	
	/**
	 * Expands the object itself, so a folder or the root also works here without the list form.
	 * Each leaf is deleted through its own manager, and an IOException on one leaf is recorded
	 * under the object passed in rather than the leaf, and the loop goes on to the remaining
	 * leaves.
	 */
	public ResultObject delete(String userID, WorkspaceObject object, boolean deleteDependencies) throws IOException 
	{
		ResultObject masterResultObject = new ResultObject();
		ConfigNameType nameType = null;
		Set<WorkspaceObject> fileObjects = new HashSet<WorkspaceObject>();
		Log.info(getClass().getName(), "delete", " Deleting object " + object);
		String filePath = object.getPath();
		String parts[] = filePath.split("/");
		
		if (parts.length == 2) {
			fileObjects.addAll(toList(getWorkspaceObjects(userID, false)));
		} else if (object.isFolder()) {
			fileObjects.addAll(toList(getWorkspaceObjectsUnderPath(userID, object, false)));
		} else  {
			fileObjects.add(object); // convert to file.
		}
		
		for (WorkspaceObject fileObject : fileObjects) {
			nameType = ConfigDeploymentUtil.getNameType(fileObject);		
			try {
				configDeploymentManagerFactory.getConfigDeploymentManager(nameType).delete(userID, nameType);
			} catch (IOException ex) {
				masterResultObject.addException(object, ex);
			}
		}
		
		return masterResultObject;
	}
	
	public ResultObject bulkDeleteOfWorkspaceObjects(String srcUser, boolean deleteDependencies) throws IOException {
		return null;
	}
	public ResultObject bulkSaveOfWorkspaceObjects(String... toUsers) throws IOException {
		return null;
	}

	public boolean copy(String srcUser, WorkspaceObject srcWkspcObject, String targetUser,
			WorkspaceObject targetWkspcObject) throws IOException {
		throw new UnsupportedOperationException("Copy not implemented for this deployable manager " + 
				getClass().getName());
	}

	public ResultObject getDependencies(String userID, WorkspaceObject object, boolean recursive) throws IOException {
		return null;
	}

	public WorkspaceObject getWorkspaceObject(Map<String, Object> criteriaMap) throws IOException {
		return null;
	}
	/**
	 * Fills and returns the caller's map with one entry per user, keyed by user and this
	 * deployable. A user whose listing fails is logged and gets an empty list, so the remaining
	 * users are still loaded.
	 */
	public Map<UserDeployableKey, List<WorkspaceObject>> loadObjects(WorkspaceObject object, 
			FilenameFilter filter, Map<UserDeployableKey, List<WorkspaceObject>> map, String... users) throws IOException {
		WorkspaceObject[] objects = null;
		for (String userID : users) {
			objects = null;
			try {
				objects = listFilesRecursively(userID, object, filter);
			} catch (IOException e) {
				Log.error(getClass().getName(), "loadObjects", e.getMessage());
			}
			map.put(new UserDeployableKey(userID, getDeployable()), 
					(objects == null) ? new ArrayList<WorkspaceObject>() : Arrays.asList(objects));
		}
		return map;
	}
	
	
	/**
	 *  No format required
	 * @see com.aldavio.deployment.manager.IDeployableManager#format(java.util.List)
	 */
	public WorkspaceObject[] format(List<WorkspaceObject> workspaceObjects) {
		return null;
	}
	
	public boolean supportSingleObjectOperation() {
		return true;
	}

}
