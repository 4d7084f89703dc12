/* Stand-in for the trading platform's com.aldavio.utils.rmi.RMIUtil: only the members the Deployment Manager calls. */
package com.aldavio.utils.rmi;

import com.indigo.utils.Log;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * Small RMI helpers: a registry on a host and port, and the export of a remote object.
 */
public class RMIUtil {

    private static final String CLASS_NAME = RMIUtil.class.getName();

    /**
     * Returns the registry already running on host:port, or creates one on that port when there is
     * none. Stubs exported afterwards name the given host unless java.rmi.server.hostname is set.
     */
    public static synchronized Registry createRegistry(String host, int port) throws RemoteException {
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", host);
        }
        Registry registry = LocateRegistry.getRegistry(host, port);
        try {
            registry.list();
            return registry;
        } catch (RemoteException ex) {
            Log.info(CLASS_NAME, "createRegistry", "No registry running on " + host + ":" + port + ", creating one");
        }
        return LocateRegistry.createRegistry(port);
    }

    /**
     * Exports the object on the given port (0 = any free port) and returns its stub.
     */
    public static Remote exportObject(Remote obj, int port) throws RemoteException {
        return UnicastRemoteObject.exportObject(obj, port);
    }
}
