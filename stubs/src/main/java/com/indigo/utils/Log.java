/* Stand-in for the trading platform's com.indigo.utils.Log: only the members the Deployment Manager calls. */
package com.indigo.utils;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging facade over java.util.logging. Messages go to the logger named after the calling class.
 * Numeric levels follow the syslog order: 0-3 error, 4 warning, 5 notice, 6 info, 7 debug. Never throws.
 */
public final class Log {

    private Log() {
    }

    public static void debug(String className, String method, String message) {
        log(Level.FINE, className, method, message, null);
    }

    public static void debug(String className, String method, String message, Throwable t) {
        log(Level.FINE, className, method, message, t);
    }

    public static void info(String className, String method, String message) {
        log(Level.INFO, className, method, message, null);
    }

    public static void info(String className, String message, Throwable t) {
        log(Level.INFO, className, null, message, t);
    }

    public static void notice(String className, String method, String message) {
        log(Level.INFO, className, method, message, null);
    }

    public static void notice(String className, String method, String message, Throwable t) {
        log(Level.INFO, className, method, message, t);
    }

    public static void warning(String className, String method, String message) {
        log(Level.WARNING, className, method, message, null);
    }

    public static void warning(String className, String message, Throwable t) {
        log(Level.WARNING, className, null, message, t);
    }

    public static void error(String className, String method, String message) {
        log(Level.SEVERE, className, method, message, null);
    }

    public static void error(String className, String method, String message, Throwable t) {
        log(Level.SEVERE, className, method, message, t);
    }

    public static void error(String className, String method, String message, Object[] args) {
        log(Level.SEVERE, className, method, message + (args == null ? "" : " " + Arrays.toString(args)), null);
    }

    public static void error(String className, String message, Throwable t) {
        log(Level.SEVERE, className, null, message, t);
    }

    public static void logException(int level, Throwable t) {
        logException(level, t == null ? null : t.toString(), t);
    }

    public static void logException(int level, String message, Throwable t) {
        log(toLevel(level), "Log", "logException", message, t);
    }

    private static Level toLevel(int level) {
        if (level <= 3) {
            return Level.SEVERE;
        } else if (level == 4) {
            return Level.WARNING;
        } else if (level <= 6) {
            return Level.INFO;
        }
        return Level.FINE;
    }

    private static void log(Level level, String className, String method, String message, Throwable t) {
        try {
            String name = className == null ? "Log" : className;
            Logger logger = Logger.getLogger(name);
            if (logger.isLoggable(level)) {
                logger.logp(level, name, method, String.valueOf(message), t);
            }
        } catch (RuntimeException ex) {
            // a logging facade must never disturb its caller
            System.err.println(message);
        }
    }
}
