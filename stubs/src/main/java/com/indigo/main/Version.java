/* Stand-in for the trading platform's com.indigo.main.Version: only the members the Deployment Manager calls. */
package com.indigo.main;

/**
 * The platform's release number (read reflectively by the plug-in).
 */
public final class Version {

    public static final String VERSION = "7.1.0";

    private Version() {
    }
}
