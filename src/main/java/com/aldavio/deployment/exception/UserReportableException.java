/*
 * Checked exception for failures whose message is meant for the user.
 */
package com.aldavio.deployment.exception;

import org.apache.commons.lang.exception.ExceptionUtils;

public class UserReportableException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserReportableException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public UserReportableException(String message) {
        super(message);
    }
    
    public UserReportableException(Throwable cause) {
        // Takes the message from the deepest cause found by ExceptionUtils.getRootCause, or from
        // cause itself when it has none, while keeping cause attached; an IOException caused by a
        // SocketException shows the SocketException's message.
        super(ExceptionUtils.getRootCause(cause) != null ?  ExceptionUtils.getRootCause(cause).getMessage():cause.getMessage(), cause);
    }
    
}
