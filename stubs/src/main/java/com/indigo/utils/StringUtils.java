/* Stand-in for the trading platform's com.indigo.utils.StringUtils: only the members the Deployment Manager calls. */
package com.indigo.utils;

/**
 * String tests.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrWhitespace(String s) {
        return s == null || s.trim().isEmpty();
    }
}
