/*
 * User-reportable exception that also carries a StatusMessageType for how its message is shown.
 * Both constructors replace a null type with INFO_MESSAGE, so getMessageType never returns null.
 */
package com.aldavio.deployment.exception;

import com.aldavio.deployment.gui.common.StatusMessageType;

public class StatusMessageException extends UserReportableException {

    private static final long serialVersionUID = 1L;
	private StatusMessageType messageType;
    
    public StatusMessageException(String message, Throwable cause, StatusMessageType messageType) {
        super(message, cause);
        this.messageType = messageType != null ? messageType : StatusMessageType.INFO_MESSAGE;
    }
    
    public StatusMessageException(String message, StatusMessageType messageType) {
        super(message);
        this.messageType = messageType != null ? messageType : StatusMessageType.INFO_MESSAGE;
    }
    
    public StatusMessageType getMessageType(){
        return this.messageType;
    }
}
