/*
 * Supplies the workspace object system service, creating it in-process on a server and fetching it
 * as a remote object otherwise. On a server, registerWorkspaceObjectSystemService builds the
 * service and stores it in the registry under "WORKSPACEOBJECT_SYSTEM_SERVICE".
 * getWorkspaceObjectSystemService reads that entry and registers on first use. Elsewhere the same
 * name is looked up remotely, and a missing service raises a RuntimeException.
 */
package com.aldavio.deployment.service;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.io.RegistrySource;
import com.aldavio.io.RemoteObjectSource;

public class WorkspaceObjectSystemServiceProxy {

  private static final String CLASS_NAME = WorkspaceObjectSystemServiceProxy.class.getName();

  public static void registerWorkspaceObjectSystemService() throws Exception {
    // Does nothing outside a server, where the service is remote.
    if (PropertyFile.getInstance().isServer()) {
      // if server then create service and register with registry
      IWorkspaceObjectSystemService workspaceObjectSystemService = null;
      try {
        workspaceObjectSystemService = new ServerSideWorkspaceObjectSystemService();
      } catch (Exception ex) {
        Log.error(CLASS_NAME, "registerWorkspaceObjectSystemService", "Cannot initialize " + workspaceObjectSystemService, ex);
        // Construction failures are logged and rethrown, so nothing is registered.
        throw ex;
      }
      RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", workspaceObjectSystemService);
      Log.info(CLASS_NAME, "registerWorkspaceObjectSystemService", "Successfully registred WorkspaceObjectSystem service : WORKSPACEOBJECT_SYSTEM_SERVICE");
    }
  }

  public static IWorkspaceObjectSystemService getWorkspaceObjectSystemService() throws Exception {
    IWorkspaceObjectSystemService service = null;
    if (PropertyFile.getInstance().isServer()) {
      service = (IWorkspaceObjectSystemService) RegistrySource.getRegistry().get("WORKSPACEOBJECT_SYSTEM_SERVICE");
      // Lazy registration: the recursive call repeats the registry lookup now that an entry has
      // been stored.
      if (service == null) {
        registerWorkspaceObjectSystemService();
        service = getWorkspaceObjectSystemService();
      }
    } else {
      service = (IWorkspaceObjectSystemService) RemoteObjectSource.getRemoteObject("WORKSPACEOBJECT_SYSTEM_SERVICE", IWorkspaceObjectSystemService.class);
      if (service == null) {
        throw new RuntimeException("There is no WorkspaceObjectSystem service registered with the name : WORKSPACEOBJECT_SYSTEM_SERVICE");
      }
    }
    return service;
  }

}
