/* Stand-in for the trading platform's com.indigo.utils.Required: only the members the Deployment Manager calls. */
package com.indigo.utils;

/**
 * How a missing property is reported when it is looked up: not at all, as a warning or as an error.
 */
public enum Required {
    IGNORE,
    WARNING,
    ERROR
}
