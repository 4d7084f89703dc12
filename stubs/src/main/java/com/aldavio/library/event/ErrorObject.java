/* Stand-in for the trading platform's com.aldavio.library.event.ErrorObject: only the members the Deployment
   Manager calls. */
package com.aldavio.library.event;

import java.io.Serializable;

/**
 * One error: a message object and the throwable behind it.
 */
public class ErrorObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object object;
    private final Throwable cause;

    public ErrorObject(Object object, Throwable cause) {
        this.object = object;
        this.cause = cause;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return cause == null ? String.valueOf(object) : object + ": " + cause;
    }
}
