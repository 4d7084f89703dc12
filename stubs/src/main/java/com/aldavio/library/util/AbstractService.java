/* Stand-in for the trading platform's com.aldavio.library.util.AbstractService: only the members the Deployment
   Manager calls. */
package com.aldavio.library.util;

/**
 * A server-side service that the host starts at server start-up and stops at shutdown.
 */
public abstract class AbstractService {

    private final String id;
    private final String displayName;
    private final String startupType;

    public AbstractService(String id, String displayName, String startupType) {
        this.id = id;
        this.displayName = displayName;
        this.startupType = startupType;
    }

    public abstract void start() throws Exception;

    public abstract void stop() throws Exception;

    @Override
    public String toString() {
        return displayName + " (" + id + ", " + startupType + ")";
    }
}
