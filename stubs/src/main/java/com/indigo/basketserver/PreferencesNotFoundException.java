/* Stand-in for the trading platform's com.indigo.basketserver.PreferencesNotFoundException: only the members the
   Deployment Manager calls. */
package com.indigo.basketserver;

/**
 * Thrown when a user has no stored preferences of the requested type and name.
 */
public class PreferencesNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public PreferencesNotFoundException(String msg) {
        super(msg);
    }
}
