/* Stand-in for the trading platform's com.aldavio.configuration.AbstractValueProvider: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

/**
 * Value provider whose choices are sorted by default.
 */
public abstract class AbstractValueProvider implements ValueProvider {
    private static final long serialVersionUID = 1L;

    public boolean isSortable() {
        return true;
    }
}
