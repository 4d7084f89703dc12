/*
 * Gives callers the deployment sync service under the name DEPLOYMENT_SYNC_SERVICE. A server
 * process keeps a ServerSideDeploymentSyncService in its local registry and registers it on first
 * demand, while a client gets a remote object implementing IDeploymentSyncService.
 */
package com.aldavio.deployment.sync;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.io.RegistrySource;
import com.aldavio.io.RemoteObjectSource;

public class DeploymentSyncServiceProxy {

	private static final String CLASS_NAME = DeploymentSyncServiceProxy.class.getName();//$NON-NLS-1$
	
	public static void registerDeploymentSyncService() {
		// Registration happens only in a server process, so calling this on a client changes
		// nothing.
		if(PropertyFile.getInstance().isServer()) {
			RegistrySource.getRegistry().put("DEPLOYMENT_SYNC_SERVICE", new ServerSideDeploymentSyncService());	//$NON-NLS-1$
			Log.info(CLASS_NAME, "registerDeploymentSyncService", " Successfully registred deployment sync service : DEPLOYMENT_SYNC_SERVICE");//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	public static IDeploymentSyncService getDeploymentSyncService() {
		IDeploymentSyncService service = null;
		if(PropertyFile.getInstance().isServer()) {
			service = (IDeploymentSyncService) RegistrySource.getRegistry().get("DEPLOYMENT_SYNC_SERVICE"); //$NON-NLS-1$
			// Lazy registration covers callers that ask before registerDeploymentSyncService has
			// run; the registry is then read again.
			if(service == null) {
				Log.info(CLASS_NAME, "getDeploymentSyncService", "DeploymentSyncServiceProxy not available on the server, attempting to register the service"); //$NON-NLS-1$ //$NON-NLS-2$
				registerDeploymentSyncService();
				service = (IDeploymentSyncService) RegistrySource.getRegistry().get("DEPLOYMENT_SYNC_SERVICE"); //$NON-NLS-1$
			}
		} else {
			service = (IDeploymentSyncService) RemoteObjectSource.getRemoteObject("DEPLOYMENT_SYNC_SERVICE", IDeploymentSyncService.class); //$NON-NLS-1$
			// A client with no remote service fails fast here instead of returning null.
			if(service == null) {
				throw new RuntimeException("There is no deployment service registered with the name : DEPLOYMENT_SYNC_SERVICE");//$NON-NLS-1$
			}
		}
		return service;
	}

	
}
