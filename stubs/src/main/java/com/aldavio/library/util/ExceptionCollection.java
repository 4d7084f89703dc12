/* Stand-in for the trading platform's com.aldavio.library.util.ExceptionCollection: only the members the
   Deployment Manager calls. */
package com.aldavio.library.util;

import com.aldavio.library.event.ErrorObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors of a batch so they can be reported together.
 */
public class ExceptionCollection extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<ErrorObject> exceptions = new ArrayList<ErrorObject>();

    public ExceptionCollection() {
    }

    public void addException(ErrorObject e) {
        exceptions.add(e);
    }

    public List<ErrorObject> getExceptions() {
        return exceptions;
    }

    public boolean hasException() {
        return !exceptions.isEmpty();
    }
}
