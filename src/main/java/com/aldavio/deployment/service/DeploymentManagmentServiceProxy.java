/*
 * Registers and looks up the deployment management service under the registry key
 * DEPLOYMENT_MANAGEMENT_SERVICE. On a server, registerManagmentService builds a
 * ServerSideDeploymentManagementService and stores it in the local registry, and
 * getManagmentService reads it from there, registering it on the first miss. On a client,
 * getManagmentService fetches a remote object under the same key instead, and throws if none is
 * returned.
 */
package com.aldavio.deployment.service;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.io.RegistrySource;
import com.aldavio.io.RemoteObjectSource;

public class DeploymentManagmentServiceProxy 
{
	private static final String CLASS_NAME = DeploymentManagmentServiceProxy.class.getName();

	public static void registerManagmentService() throws Exception
	{
		if(PropertyFile.getInstance().isServer())
		{
			IDeploymentManagementService managmentService = null;
			
			try
			{
				managmentService = new ServerSideDeploymentManagementService();
			}
			catch (Exception ex) 
			{
				Log.error(CLASS_NAME, "registerManagmentService", "Cannot initialize " + managmentService, ex);
				// The exception is rethrown after logging, so a caller such as
				// DeploymentRegistryService.start stops before the service is stored in the
				// registry.
				throw ex;
			}
			
			RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", managmentService);
			Log.info(CLASS_NAME, "registerManagmentService", " Successfully registred managment service : DEPLOYMENT_MANAGEMENT_SERVICE");	
		}
	}
	
	public static IDeploymentManagementService getManagmentService() throws Exception
	{
		IDeploymentManagementService service = null;
		
		// The server branch always reads from the local registry, so every server caller shares
		// the one instance stored there.
		if(PropertyFile.getInstance().isServer())
		{
			service = (IDeploymentManagementService) RegistrySource.getRegistry().get("DEPLOYMENT_MANAGEMENT_SERVICE");
			if(service == null)
			{
				registerManagmentService();
				// The recursive call reads the registry again, so the value returned is the
				// instance that was just stored.
				service = getManagmentService();
			}
		}
		else
		{
			// A client never registers anything itself; it depends on a remote object already
			// published under this key.
			service = (IDeploymentManagementService) RemoteObjectSource.getRemoteObject("DEPLOYMENT_MANAGEMENT_SERVICE", IDeploymentManagementService.class);
           
            if(service == null)
            {
                throw new RuntimeException("There is no management service registered with the name : DEPLOYMENT_MANAGEMENT_SERVICE");
            }
		}	
		return service;
	}
}
