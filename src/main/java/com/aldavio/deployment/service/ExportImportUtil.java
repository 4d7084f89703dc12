/*
 * Reads an extracted export folder. The root must contain a marker file and one subfolder per
 * user. The constructor loads deployables from the management service, indexes them by path and by
 * name, and fills fixed lookup tables that map blotter names to codes, menu types and subfolder
 * names. To list a user's data, the code walks that user's deployable folders and asks a
 * per-deployable importer to turn each file or folder into a WorkspaceObject. The importers are
 * built by reflection on the first getImporter call and also answer dependency queries.
 * WorkspaceObject paths take the form /deployableName/..., and the first segment selects the
 * deployable.
 */
package com.aldavio.deployment.service;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.DeployableDecorator;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.SideBarDataDecorator;
import com.aldavio.deployment.data.SideBarWO;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.importer.IDeployableImporter;
import com.aldavio.deployment.importer.SideBarDataImporter;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;
import com.aldavio.deployment.utils.WorkspaceObjectUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/*
 * Class to open the zip file and show various user data.	
 */

public class ExportImportUtil 
{
	/**
	 * The constructor trims one trailing separator, so this path never ends with a single
	 * separator.
	 */
	private String rootFolderPath;
	/**
	 * This stays null when the management service returns no deployables.
	 */
	Deployable[] deployables = null;
	Map<String, Deployable> nameToDeployableMap = new HashMap<String, Deployable>();
	Map<String, Deployable> pathToDeployableMap = new HashMap<String, Deployable>();
	public Map<String, Short> blotterNameToptsdataMap = new HashMap<String, Short>();
	public Map<Short, String> ptsDataToDBName =  new HashMap<Short, String>();
	public Map<String, Integer> blotterNameToMenuTypeMap = new HashMap<String, Integer>();
	public Map<Integer, String> menuTypeToSubFolderNameMap = new HashMap<Integer, String>();
	
	/**
	 * This stays null until the first getImporter call builds it.
	 */
	public Map<String, IDeployableImporter> deployableNameToImporterMap = null;
	
	public ExportImportUtil(String rootFolder) throws Exception{
		// The marker file is checked on the untrimmed path; when it is missing, construction fails
		// with a RuntimeException.
		File markFile = new File(rootFolder, "deploymentMarkFile");
		if(!markFile.exists()){
			Log.error(getClass().getName(), "ExportImportUtil", "Invalid zip " + rootFolder);
			throw new RuntimeException("Invalid zip " + rootFolder);
		}
		
		// For example, "/tmp/exp/" becomes "/tmp/exp"; only one trailing separator is removed.
		if(rootFolder.endsWith(File.separator)){
			rootFolder = rootFolder.substring(0, rootFolder.length()-1);
		}
		rootFolderPath = rootFolder;	
		
		IDeploymentManagementService service = DeploymentManagmentServiceProxy.getManagmentService();
		if(service != null){
			this.deployables = service.getDeployables();

			if(this.deployables != null){
				// When two deployables share a path or a name, the later one wins in that map.
				for(Deployable deployable:deployables){
					this.pathToDeployableMap.put(deployable.getPath(), deployable);
					this.nameToDeployableMap.put(deployable.getName(), deployable);
				}
			}
		}
		
		
		initializePTSDataToBlotterNameMap();
		initializeIPTSDataMap();
		initializeBlotterNameToMenuTypeMap();
		initializeMenuTypeToSubFolderName();
	}

	/**
	 * The method is synchronized, so concurrent first calls build the importer map once; an
	 * unknown deployable name returns null.
	 */
	public synchronized IDeployableImporter getImporter(Deployable deployable)
	{
		if(deployableNameToImporterMap == null){
			initilializeImporterMap(rootFolderPath, this);
		}
		
		return deployableNameToImporterMap.get(deployable.getName());
	}
	
	/**
	 * Initializes {@code deployableNameToImporterMap} with the importers that will be used
	 * by {@code ExportImportUtil}. 
	 * 
	 * @param rootFolderPath the root of the zip from which to import.
	 * @param expImpUtil a reference to the {@code ExportImportUtil} passed to each importer.
	 */
	private void initilializeImporterMap(String rootFolderPath, ExportImportUtil expImpUtil)
	{
		// The map is assigned after the loop. If a class fails to load, it stays null, so a
		// later call builds it again.
		Map<String, IDeployableImporter> importerMap = new HashMap<String, IDeployableImporter>();
		
		Deployable[] deployables = getDeployables();
		// A null deployable array is treated as empty and gives an empty importer map.
		for(Deployable deployable:(deployables == null ? new Deployable[0] : deployables)){
			String importerClassName = deployable.getImporterClassName();
			// A null or empty importer class name falls back to the default importer.
			if(StringUtils.isEmpty(importerClassName)){
				importerClassName = "com.aldavio.deployment.importer.DefaultDeployableImporter";
			}
			
			try{
				Class<?> clazz = Class.forName(importerClassName);
				
				// getConstructor finds only public constructors, so every importer class needs a
				// public (String, Deployable, ExportImportUtil) constructor.
				Constructor<?> importerConstructor = clazz.getConstructor(String.class,
						Deployable.class, ExportImportUtil.class);
				IDeployableImporter importer = (IDeployableImporter) importerConstructor.newInstance(
						rootFolderPath, deployable, expImpUtil);
				
				importerMap.put(deployable.getName(), importer);
			}catch(Exception ex){
				Log.error(getClass().getName(), "initilializeImporterMap", "Could not load class " + importerClassName, ex);
				// Any failure, whether a missing class, a missing constructor or a constructor
				// that throws, stops the whole build.
				throw new RuntimeException("Could not load class " + importerClassName, ex);
			}
		}
		deployableNameToImporterMap = importerMap;
	}
	
	/**
	 * Names without an entry here, such as "activity" or "staging", make getMenuType return -1.
	 */
	private void initializeBlotterNameToMenuTypeMap()
	{
		this.blotterNameToMenuTypeMap.put("basket", Integer.valueOf(0));
		this.blotterNameToMenuTypeMap.put("basket_detail", Integer.valueOf(2));
		this.blotterNameToMenuTypeMap.put("index", Integer.valueOf(5));
		this.blotterNameToMenuTypeMap.put("index_detail", Integer.valueOf(7));
		this.blotterNameToMenuTypeMap.put("index_wave", Integer.valueOf(6));
		this.blotterNameToMenuTypeMap.put("wave", Integer.valueOf(1));
		this.blotterNameToMenuTypeMap.put("wave_detail", Integer.valueOf(3));
		this.blotterNameToMenuTypeMap.put("index_wave_detail", Integer.valueOf(8));
		this.blotterNameToMenuTypeMap.put("inbound_ticket", Integer.valueOf(10));
		this.blotterNameToMenuTypeMap.put("outbound_ticket", Integer.valueOf(9));
		this.blotterNameToMenuTypeMap.put("indication",Integer.valueOf(11));
		this.blotterNameToMenuTypeMap.put("position",Integer.valueOf(12));
        this.blotterNameToMenuTypeMap.put("quote", Integer.valueOf(13));
	}
	
	private void initializeIPTSDataMap(){
		this.blotterNameToptsdataMap.put("basket", (short) 1);
		this.blotterNameToptsdataMap.put("activity", (short) 13);
		this.blotterNameToptsdataMap.put("basket_detail", (short) 3);
		this.blotterNameToptsdataMap.put("index", (short) 8);
		this.blotterNameToptsdataMap.put("index_wave", (short) 9);
		this.blotterNameToptsdataMap.put("staging", (short) 14);
		this.blotterNameToptsdataMap.put("wave", (short) 2);
		this.blotterNameToptsdataMap.put("wave_detail", (short) 4);
		this.blotterNameToptsdataMap.put("index_wave_detail", (short) 15);
		this.blotterNameToptsdataMap.put("inbound_ticket",  (short) 21);
		this.blotterNameToptsdataMap.put("outbound_ticket", (short) 20);
		this.blotterNameToptsdataMap.put("indication", (short) 22);
		this.blotterNameToptsdataMap.put("ticket", (short) 5);
		this.blotterNameToptsdataMap.put("position",(short) 16);
		this.blotterNameToptsdataMap.put("order_entry",(short) 23);
        this.blotterNameToptsdataMap.put("quote", (short) 17);
        
	}
	
	/**
	 * This map mostly inverts blotterNameToptsdataMap, but code 11 appears only here, and "ticket"
	 * appears only in the forward map.
	 */
	private void initializePTSDataToBlotterNameMap(){
		this.ptsDataToDBName.put((short) 8, "index");
		this.ptsDataToDBName.put((short) 11, "index_detail");
		this.ptsDataToDBName.put((short) 1, "basket");
		this.ptsDataToDBName.put((short) 3, "basket_detail");
		this.ptsDataToDBName.put((short) 2, "wave");
		this.ptsDataToDBName.put((short) 4, "wave_detail");
		this.ptsDataToDBName.put((short) 9, "index_wave");
		this.ptsDataToDBName.put((short) 15, "index_wave_detail");
		this.ptsDataToDBName.put((short) 16, "position");
		this.ptsDataToDBName.put((short) 23, "order_entry");
		this.ptsDataToDBName.put((short) 21, "inbound_ticket");
		this.ptsDataToDBName.put((short) 20, "outbound_ticket");
		this.ptsDataToDBName.put((short) 13, "activity");
		this.ptsDataToDBName.put((short) 22, "indication");
		this.ptsDataToDBName.put((short) 17, "quote");
		this.ptsDataToDBName.put((short) 14, "staging");

	}
	
	/**
	 * Folder names are the blotter names with underscores removed; for example, "index_detail"
	 * gives menu type 7, which gives "indexdetail".
	 */
	private void initializeMenuTypeToSubFolderName(){
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(0), "basket");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(2), "basketdetail");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(5), "index");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(7), "indexdetail");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(6), "indexwave");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(1), "wave");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(3), "wavedetail");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(8), "indexwavedetail");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(10), "inboundticket");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(9), "outboundticket");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(11), "indication");
		this.menuTypeToSubFolderNameMap.put(Integer.valueOf(12), "position");
        this.menuTypeToSubFolderNameMap.put(Integer.valueOf(13), "quote");

    }
	
	/**
	 * Returns null for a menu type with no entry.
	 */
	public String getBlotterFolderNameFromMenuType(Integer menuType){
		String folderName = menuTypeToSubFolderNameMap.get(menuType);
		return folderName;
	}
	
	public String getBlotterDBName(Short ptsData){
		return ptsDataToDBName.get(ptsData);
	}
	
	public short getIPTSData(String blotterName){
		Short ptsData = blotterNameToptsdataMap.get(blotterName);
		// The -1 sentinel stands for an unknown blotter name; getMenuType uses the same
		// convention.
		return ptsData == null ? -1 : ptsData.shortValue();
	}
	
	public int getMenuType(String blotterName){
		Integer menutype = blotterNameToMenuTypeMap.get(blotterName);
		return menutype == null ? -1 : menutype.intValue();
	}
	
	public Deployable getDeployableFromPath(String path){
		return this.pathToDeployableMap.get(path);
	}
	
	public String[] getUsers(){
		File rootFolder = new File(rootFolderPath);
		String[] files = rootFolder.list();
		// The root needs at least two entries to return anything. For example,
		// [deploymentMarkFile, user1] gives [user1], while [deploymentMarkFile] alone gives null.
		if(files != null && files.length > 1){
			List<String> userList = new ArrayList<String>();
			for(String userName:files){
				if("deploymentMarkFile".equals(userName)){
					continue;
				}
				
				userList.add(userName);
			}
			return userList.toArray(new String[0]);
		}
		
		return null;
	}
	
	public Deployable[] getDeployables(){
		return this.deployables;
	}
	
	public WorkspaceObject[] getWorkspaceObjects(String userID) throws IOException{
		// An absent deployable list is an IOException here, while a deployable without a folder is
		// simply skipped below.
		if(deployables == null || deployables.length == 0){
			Log.error(getClass().getName(), "getWorkspaceObjects", "No deployables oncifugred");
			throw new IOException("No deployables oncifugred");
		}
		List<WorkspaceObject> allUserObjects = new ArrayList<WorkspaceObject>();
		
		for(Deployable deployable:deployables){
			WorkspaceObject[] objectsOfDeployable = getWorkspaceObjects(userID, deployable);
			if(objectsOfDeployable == null || objectsOfDeployable.length == 0){
				continue;
			}
			
			// Results are concatenated in deployable order.
			allUserObjects.addAll(Arrays.asList(objectsOfDeployable));
		}
		
		return allUserObjects.toArray(new WorkspaceObject[allUserObjects.size()]);
	}
	
	public WorkspaceObject[] getWorkspaceObjects(String userID, Deployable deployable) throws IOException
	{
		Log.info(getClass().getName(), "getWorkspaceObjects", "Getting workspace objects for rootFolder " + rootFolderPath 
				+ " userID " + userID +" deployable " + deployable);
		if(userID == null || deployable == null){
			Log.error(getClass().getName(), "getWorkspaceObjects", "Invalid arguments. Cannot be null ");
		}
		
		String deployablePath = deployable.getPath();
		
		/*
		 * Normalize the deployable path to forward slashes with a leading and trailing slash.
		 */
		deployablePath = deployablePath.replace("/", "/");
		// For example, "a\\b" becomes "a/b", and the next steps turn it into "/a/b/".
		deployablePath = deployablePath.replace("\\", "/");
		if(!deployablePath.startsWith("/")){
			deployablePath = "/" + deployablePath;
		}

		if(!deployablePath.endsWith("/")){
			deployablePath = deployablePath + "/";
		}
		
		File userFolder = new File(rootFolderPath, userID);
		// The File(parent, child) constructor resolves the slash-prefixed path under the user
		// folder.
		File deployableFolder = new File(userFolder, deployablePath);
		
		if(!deployableFolder.exists()){
			Log.info(getClass().getName(), "getWorkspaceObjects", "Deployable folder " + deployableFolder +" does not exist");
			
			//Retry SideBarData through its decorator when its folder is missing
			if(deployable.getName().equals("SideBarData") && !(deployable instanceof DeployableDecorator))
			{
				return getWorkspaceObjects(userID, new SideBarDataDecorator(deployable));
			}
			
			return null;
		}
		
		List<WorkspaceObject> workspaceObjects = new ArrayList<WorkspaceObject>();
		getWorkspaceObjects(deployableFolder, deployable, workspaceObjects);
		
		return workspaceObjects.toArray(new WorkspaceObject[workspaceObjects.size()]);
	}
	
	private void getWorkspaceObjects(File file, Deployable deployable, List<WorkspaceObject> objects)  throws IOException
	{
		// A SideBarData importer reads the whole folder in one call, and only the children of a
		// SideBarWO result are added; any other result adds nothing.
		if(SideBarDataImporter.class.getName().equals(deployable.getImporterClassName()))
		{
			WorkspaceObject object = getImporter(deployable).getWorkspaceObject(file, deployable);
			if(object instanceof SideBarWO)
			{
				objects.addAll(((SideBarWO) object).getChildren());
			}
			return;
		}
		
		// listFiles returns null for a non-directory or on an I/O error, and either case adds
		// nothing.
		File[] children = file.listFiles();
		if(children == null || children.length == 0)
		{
			return;
		}
			
		for(File child: children){
			if(child.isDirectory())
			{
				//Nested SideBarData folders are skipped
				if(child.getName().equals("SideBarData"))
				{
					continue;
				}
				WorkspaceObject object = getImporter(deployable).getFolderWorkspaceObject(child, deployable);
				// When the importer rejects a folder, its whole subtree is skipped too.
				if(object == null)
				{
					continue;
				}
				
				// Each folder is added before its contents, so the list comes out in pre-order;
				// sibling order follows listFiles, which is unspecified.
				objects.add(object);
				getWorkspaceObjects(child, deployable, objects);
			}
			else
			{
				WorkspaceObject object = getImporter(deployable).getWorkspaceObject(child, deployable);
				if(object == null)
				{
					continue;
				}
				objects.add(object);
			}
		}
	}
	
	public List<WorkspaceObject> listWorkspaceObjectsResursively(String userInZip, WorkspaceObject folderWorkspaceObject) throws IOException
	{			
		if(!folderWorkspaceObject.isFolder())
		{
			// A non-folder returns null, not an empty list.
			return null;
		}
		
		List<WorkspaceObject> workspaceObjects = new ArrayList<WorkspaceObject>();
		// The deployable comes from the first path segment, so the folder's path must start with
		// /deployableName.
		Deployable deployable = getDeployable(folderWorkspaceObject);
		
		String folderPath = getZipPathFromWorkspaceObjectPath(folderWorkspaceObject, deployable);
		File userFolder = new File(rootFolderPath, userInZip);
		File subFolder = new File(userFolder, folderPath);
	
		getWorkspaceObjects(subFolder, deployable, workspaceObjects);
		
		if(workspaceObjects.isEmpty()){
			// An empty result is also returned as null.
			return null;
		}
		
		return workspaceObjects;
	}

	public String getZipPathFromWorkspaceObjectPath(WorkspaceObject object, Deployable deployable)
	{
		/*
		 * To find out path in zip we need relative path of the deployable 
		 */
		String deployablePath = deployable.getPath();
		String deployableName = deployable.getName();
		
		deployablePath = deployablePath.replace("/", "/");
		deployablePath = deployablePath.replace("\\", "/");
		
		// For example, a deployable path "\\config\\filters\\" named Filters becomes
		// "config/filters".
		if(deployablePath.startsWith("/")){
			deployablePath = deployablePath.substring(1);
		}

		if(deployablePath.endsWith("/")){
			deployablePath = deployablePath.substring(0, deployablePath.length()-1);
		}
		
		String workspaceObjectPath = object.getPath();
		
		// The object path must start with "/" plus the deployable name; for example,
		// "/Filters/sub/a.xml" leaves "/sub/a.xml", and the result is "/config/filters/sub/a.xml"
		// with platform separators.
		String relativePath = workspaceObjectPath.substring(
				("/" + deployableName).length());
		
		workspaceObjectPath  = "/"
		   						+ deployablePath + relativePath;
		
		workspaceObjectPath = workspaceObjectPath.replace("/", File.separator);
		
		return workspaceObjectPath;
	}
	
	public ResultObject getDependencies(String userID, WorkspaceObject wObject, boolean recursive) throws IOException
	{
		Deployable deployable = getDeployable(wObject);
		// The importer receives the translated object, while the deployable is resolved from the
		// original path.
		WorkspaceObject wkObject = WorkspaceObjectUtil.translateSpecialCharPath(wObject);
		
		// This returns null when the deployable declares no dependencies.
		if(deployable.hasDependency())
		{
			return getImporter(deployable).getDependencies(userID, wkObject, recursive);
		}
		return null;
	}
	
	public List<File> getDependentFiles(String userId, WorkspaceObject pkg, boolean displayDetails) throws IOException
	{
		Deployable deployable = getDeployable(pkg);
		// The deployable is resolved from the package's first path segment, and the importer does
		// the actual lookup.
		return getImporter(deployable).getDependentFiles(userId,pkg);
	}
	
	/**
	 * Gets the subfolder name for the given data type. Unknown data types are logged
	 * and fall back to "basket".
	 * @param ptsDataType
	 * @return
	 */
	public static String getSubFolder(int ptsDataType)
	{
		// This static switch does not read the instance maps; any unlisted code logs an error and
		// returns "basket".
		switch (ptsDataType)
		{
			case 8:
				return "index";
				
			case 11:
				return "indexdetail";
				
			case 1:
				return "basket";
				
			case 3:
				return "basketdetail";
				
			case 2:
				return "wave";
				
			case 4:
				return "wavedetail";
				
			case 9:
				return "indexwave";
				
			case 15:
				return "indexwavedetail";
			
			case 16:
				return "position";

			case 5:
				return "order";
				
			case 19:
				return "inboundorder";
				
			case 20:
				return "outboundticket";
				
			case 21:
				return "inboundticket";
			
			case 13:
				return "activity";
			case 22:
				return "indication";
			case 17:
				return "quote";
			case 14:
				return "staging";
			default:
				Log.error(ExportImportUtil.class.getName(), "getSubFolder","Unknown datatype: "+ ptsDataType);
				return "basket";
		}
	}
	
	private Deployable getDeployable(WorkspaceObject dependentObject) throws IOException
	{
		String deployableName = getDeployableName(dependentObject);
		// A server resolves the deployable from the maps built in the constructor, and a client
		// uses the ClientSideDeploymentManager's deployable map.
		if(PropertyFile.getInstance().isServer())
		{
			return nameToDeployableMap.get(deployableName);
		}
		else
		{
			return (Deployable)ClientSideDeploymentManager.getInstance().getDeployableMap().get(deployableName);
		}
	}
	
	//path: /deployableName/...
	private String getDeployableName(WorkspaceObject object) throws IOException
	{
		String filePath = object.getPath();
		// For example, "/Filters/x" splits into ["", "Filters", "x"] and gives "Filters"; a path
		// without a leading slash, such as "Filters", splits into one part and raises an
		// IOException.
		String[] pathParts = filePath.split("/");
		
		if(pathParts == null || pathParts.length < 2)
		{
			Log.error(getClass().getName(), "getDeployableName", " Invalid path. Cannot find deployable name from the path " + object);
			throw new IOException("Invalid path " +  filePath);
		}
		
		return pathParts[1];
	}
}
