/*
 * Registers and looks up the export/import service under the registry key EXPORT_IMPORT_SERVICE.
 * On a server, a ServerSideExportImportService is built once, stored in the local registry and
 * read from there. On a client the service is fetched as a remote object, and a missing object
 * raises a RuntimeException.
 */
package com.aldavio.deployment.service;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.io.RegistrySource;
import com.aldavio.io.RemoteObjectSource;

public class ExportImportServiceProxy {
	private static final String CLASS_NAME = ExportImportServiceProxy.class.getName();

	public static void registerExportImportService() throws Exception
	{
		if(PropertyFile.getInstance().isServer())
		{
			IExportImportService exportImportService = null;
			
			try
			{
				exportImportService = new ServerSideExportImportService();
			}
			catch (Exception ex) 
			{
				Log.error(CLASS_NAME, "registerExportImportService", "Cannot initialize " + exportImportService, ex);
				// The exception is rethrown after logging, so nothing is stored in the registry
				// and the caller sees the construction failure.
				throw ex;
			}
			
			RegistrySource.getRegistry().put("EXPORT_IMPORT_SERVICE", exportImportService);
			Log.info(CLASS_NAME, "registerExportImportService", " Successfully registred export import service : EXPORT_IMPORT_SERVICE");	
		}
	}
	
	public static IExportImportService getExportImportService() throws Exception
	{
		IExportImportService exportImportService = null;
		
		if(PropertyFile.getInstance().isServer())
		{
			exportImportService = (IExportImportService) RegistrySource.getRegistry().get("EXPORT_IMPORT_SERVICE");
			if(exportImportService == null)
			{
				// The lock and the second registry check mean that when several threads miss at
				// the same time, only the first one to enter constructs and registers the service.
				synchronized (ExportImportServiceProxy.class)
				{
					if(RegistrySource.getRegistry().get("EXPORT_IMPORT_SERVICE") == null)
					{
						registerExportImportService();
					}
				}
				// The recursive call runs outside the lock and returns whatever instance the
				// registry now holds.
				exportImportService = getExportImportService();
			}
		}
		else
		{
			exportImportService = (IExportImportService) RemoteObjectSource.getRemoteObject("EXPORT_IMPORT_SERVICE", IExportImportService.class);
            if(exportImportService == null)
            {
                throw new RuntimeException("There is no export import service registered with the name : EXPORT_IMPORT_SERVICE");
            }
		}	
		return exportImportService;
	}
}
