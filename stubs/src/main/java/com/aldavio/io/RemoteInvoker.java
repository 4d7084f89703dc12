/* Stand-in for the trading platform's remote call carrier: not called by the Deployment Manager itself, it carries
 * the calls made through RemoteObjectSource proxies to the objects RegistrySource keeps on the server. */
package com.aldavio.io;

import java.rmi.Remote;

/**
 * The one remote interface the registry exports per object: runs a method of the kept object by name and
 * parameter types and returns its result. The object's own exception is thrown as it is.
 */
public interface RemoteInvoker extends Remote {

    Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception;
}
