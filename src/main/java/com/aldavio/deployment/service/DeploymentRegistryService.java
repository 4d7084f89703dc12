/*
 * Starts the server-side deployment services. It runs only when the property file marks this
 * process as a server, and does nothing on a client. start fixes the RMIIO exporter port, then
 * registers the file system, sync, management and workspace object services. Next it prepares user
 * and deployable folders, registers the export/import service, and finally runs two handlers. A
 * failure while preparing the folders is logged and does not stop start; a failure in any
 * registration call propagates to the caller.
 */
package com.aldavio.deployment.service;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.handler.FilterConfigHandler;
import com.aldavio.deployment.handler.GuiComponentDataHandler;
import com.aldavio.deployment.handler.IDeploymentHandler;
import com.aldavio.deployment.sync.DeploymentSyncServiceProxy;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.library.filesystem.FileSystemServiceProxy;
import com.aldavio.library.util.AbstractService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeploymentRegistryService extends AbstractService {

	private static final String CLASS_NAME = DeploymentRegistryService.class.getName();
	/**
	 * Handlers are appended on each start, so a second start on the same instance adds and runs a
	 * second pair.
	 */
	List<IDeploymentHandler> handlers = new ArrayList<IDeploymentHandler>();
	/**
	 * This stays null in the shown code, and it is the value passed to each handler's handle call.
	 */
	Object obj = null;
	

	public DeploymentRegistryService() 
	{
		super(CLASS_NAME, "Deployment Service", "Automatic");
	}

	@Override
	public void start() throws Exception
	{
		if(PropertyFile.getInstance().isServer())
		{
			//General setup
			System.setProperty("com.healthmarketscience.rmiio.exporter.port",String.valueOf(PropertyFile.getInstance().getBasketServerPort2(2151)));
			FileSystemServiceProxy.registerFileSystemService();
			DeploymentSyncServiceProxy.registerDeploymentSyncService();
			// The management service must be in the registry before
			// createDeployableAndUsersFolders, which reads users and deployables through it.
			DeploymentManagmentServiceProxy.registerManagmentService();
			WorkspaceObjectSystemServiceProxy.registerWorkspaceObjectSystemService();

			//Deployment structures setup
			try {
				createDeployableAndUsersFolders();
				FileSystemUtil.cleanUsersFolder();
			} catch (Exception ex) {
				// Folder errors are only logged, so start goes on to register the export/import
				// service and run the handlers.
				Log.error(getClass().getName(), "start", "Could not create/delete deployable and user folders ",ex);
			}
			
			//Export import setup
			ExportImportServiceProxy.registerExportImportService();
			
			handlers.add(new FilterConfigHandler());
			handlers.add(new GuiComponentDataHandler());
			// Handlers run in the order they were added, filter config first and then GUI
			// component data.
			for(IDeploymentHandler handler:handlers){
				handler.handle(obj);
			}
		}
	}

	@Override
	public void stop() throws Exception
	{
		// No logic at the moment.
	}


	/**
	 * Create user specific and deployable specific folders
	 * Should be called on each startup of deployment server.
	 * @throws Exception
	 */
	private void createDeployableAndUsersFolders() throws Exception
	{	
		// mkdirs also creates any missing parent directories of the user root; its boolean result
		// is not checked.
		String usersRootFolder = DeploymentPreferences.getDeploymentUserRootDir();
		File rootFolder = new File(usersRootFolder);
		if(!rootFolder.exists()){
			Log.info(getClass().getName(), "createDeployableAndUsersFolders", "Creating folder " + rootFolder);
			rootFolder.mkdirs();
		}
		
		IDeploymentManagementService service = DeploymentManagmentServiceProxy.getManagmentService();
		
		String[] sharedUsers = service.getUsers();
		// When there are no users or no deployables, nothing is created and no exception is
		// raised, so start carries on normally.
		if(sharedUsers == null || sharedUsers.length == 0){
			Log.info(getClass().getName(), "createDeployableAndUsersFolders", "No users to create folders for");
			return;
		}
		
		Deployable[] deployables = service.getDeployables();
		if(deployables == null || deployables.length == 0){
			Log.info(getClass().getName(), "createDeployableAndUsersFolders", "No deployables to create folders for");
			return;
		}
		
		DeploymentUtils.createUsersFolders(sharedUsers, deployables);
	}
}
