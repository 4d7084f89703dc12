/* Stand-in for the trading platform's com.aldavio.io.RemoteObjectSource: only the members the Deployment Manager calls. */
package com.aldavio.io;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

/**
 * Client-side lookup of the objects the server keeps in RegistrySource.
 */
public class RemoteObjectSource {

    private static final String CLASS_NAME = RemoteObjectSource.class.getName();

    /**
     * Returns a proxy of the given interface whose calls run on the server object bound under the name, or
     * null when nothing is bound. In server mode, and when no RMI registry answers, the object kept in this
     * process's RegistrySource is returned (null when absent).
     */
    public static Object getRemoteObject(String name, Class<?> type) {
        PropertyFile props = PropertyFile.getInstance();
        if (props.isServer()) {
            return RegistrySource.getRegistry().get(name);
        }
        String host = props.getBasketServerHosts()[0];
        int port = props.getBasketServerPorts()[0];
        Remote remote;
        try {
            remote = LocateRegistry.getRegistry(host, port).lookup(name);
        } catch (NotBoundException ex) {
            Log.info(CLASS_NAME, "getRemoteObject", "Nothing bound under " + name + " at " + host + ":" + port);
            return null;
        } catch (RemoteException ex) {
            Log.info(CLASS_NAME, "getRemoteObject", "No RMI registry at " + host + ":" + port + ", using the local registry for " + name);
            return RegistrySource.getRegistry().get(name);
        }
        if (!(remote instanceof RemoteInvoker)) {
            Log.error(CLASS_NAME, "getRemoteObject", name + " is not bound by the registry");
            return null;
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                new RemoteCallHandler(name, (RemoteInvoker) remote));
    }

    /**
     * Carries each call over RMI; equals, hashCode and toString stay local.
     */
    private static class RemoteCallHandler implements InvocationHandler {

        private final String name;

        private final RemoteInvoker invoker;

        RemoteCallHandler(String name, RemoteInvoker invoker) {
            this.name = name;
            this.invoker = invoker;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                return "Remote " + name;
            }
            return invoker.invoke(method.getName(), method.getParameterTypes(), args);
        }
    }
}
