package com.aldavio.deployment.exception;

/**
 * Signals that a deployable's installer could not be loaded or failed while installing or
 * uninstalling; callers report its message.
 */
public class InstallationFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallationFailureException(String message) {
        super(message);
    }

    public InstallationFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
