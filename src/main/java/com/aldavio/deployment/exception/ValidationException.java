package com.aldavio.deployment.exception;

/**
 * Signals that a tree node has nothing a workspace object screen can show; an expected condition,
 * callers log it and show an empty screen instead.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
        super(message);
    }
}
