/* Stand-in for the trading platform's com.indigo.utils.ShutdownListener: only the members the Deployment Manager
   calls. */
package com.indigo.utils;

/**
 * Told about an application shutdown: first asked to confirm it, then told that it happens.
 */
public interface ShutdownListener {

    /**
     * @return false to veto the shutdown
     */
    boolean confirmShutdown();

    /**
     * Called once the shutdown has been confirmed by every listener.
     */
    void onShutdown();
}
