/* Stand-in for the trading platform's com.aldavio.io.RegistrySource: only the members the Deployment Manager calls. */
package com.aldavio.io;

import com.aldavio.utils.rmi.RMIUtil;
import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.NoSuchObjectException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Process-wide registry of named objects. On the server every object put in it is also bound under its
 * name in the RMI registry at basketserver.hosts[0]:basketserver.ports[0], so that clients reach it through
 * RemoteObjectSource.
 */
public class RegistrySource {

    private static final String CLASS_NAME = RegistrySource.class.getName();

    private static final ObjectRegistry REGISTRY = new ObjectRegistry();

    public static Map<String, Object> getRegistry() {
        return REGISTRY;
    }

    /**
     * Keeps the objects; in server mode each put also exports the object under its name.
     */
    private static class ObjectRegistry extends Hashtable<String, Object> {

        private static final long serialVersionUID = 1L;

        private final Map<String, Invoker> exported = new HashMap<String, Invoker>();

        @Override
        public synchronized Object put(String name, Object object) {
            Object old = super.put(name, object);
            if (PropertyFile.getInstance().isServer()) {
                export(name, object);
            }
            return old;
        }

        private void export(String name, Object object) {
            PropertyFile props = PropertyFile.getInstance();
            String host = props.getBasketServerHosts()[0];
            int port = props.getBasketServerPorts()[0];
            try {
                Registry registry = RMIUtil.createRegistry(host, port);
                Invoker invoker = new Invoker(object);
                RemoteInvoker stub = (RemoteInvoker) RMIUtil.exportObject(invoker, 0);
                registry.rebind(name, stub);
                Invoker previous = exported.put(name, invoker);
                if (previous != null) {
                    unexport(previous);
                }
                Log.info(CLASS_NAME, "put", "Bound " + name + " in the RMI registry at " + host + ":" + port);
            } catch (Exception ex) {
                Log.error(CLASS_NAME, "put", "Cannot bind " + name + " in the RMI registry at " + host + ":" + port, ex);
            }
        }

        private void unexport(Invoker invoker) {
            try {
                UnicastRemoteObject.unexportObject(invoker, true);
            } catch (NoSuchObjectException ex) {
                // already gone
            }
        }
    }

    /**
     * Server end of a proxied call: runs the named method on the kept object.
     */
    private static class Invoker implements RemoteInvoker {

        private final Object target;

        Invoker(Object target) {
            this.target = target;
        }

        public Object invoke(String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getTargetException();
                if (cause instanceof Exception) {
                    throw (Exception) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw ex;
            }
        }
    }
}
