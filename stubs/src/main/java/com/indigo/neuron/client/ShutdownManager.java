/* Stand-in for the trading platform's com.indigo.neuron.client.ShutdownManager: only the members the Deployment
 * Manager calls, and the shutdown that asks them. */
package com.indigo.neuron.client;

import com.indigo.utils.Log;
import com.indigo.utils.ShutdownListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the client's shutdown listeners. A shutdown asks every listener to confirm, and only when all
 * agree tells each one that the client shuts down.
 */
public class ShutdownManager {

    private static final String CLASS_NAME = ShutdownManager.class.getName();

    private static final ShutdownManager INSTANCE = new ShutdownManager();

    private final List<ShutdownListener> listeners = new ArrayList<ShutdownListener>();

    public static ShutdownManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerShutdownListener(ShutdownListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterShutdownListener(ShutdownListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns false, doing nothing more, when a listener vetoes; otherwise runs every onShutdown and
     * returns true.
     */
    public boolean shutdown() {
        List<ShutdownListener> current;
        synchronized (this) {
            current = new ArrayList<ShutdownListener>(listeners);
        }
        for (ShutdownListener listener : current) {
            if (!listener.confirmShutdown()) {
                Log.info(CLASS_NAME, "shutdown", "Shutdown vetoed by " + listener);
                return false;
            }
        }
        for (ShutdownListener listener : current) {
            try {
                listener.onShutdown();
            } catch (RuntimeException ex) {
                Log.error(CLASS_NAME, "shutdown", "Shutdown listener failed " + listener, ex);
            }
        }
        return true;
    }
}
