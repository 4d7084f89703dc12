/* Stand-in for the trading platform's com.aldavio.configuration.EditorProperty: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.io.Serializable;

/**
 * Names the custom editor class of a property, its constructor arguments and the state handed to
 * its init(state).
 */
public class EditorProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String editorClassName;
    private final Object editorArgs;
    private final Object state;

    public EditorProperty(String editorClassName, Object editorArgs, Object state) {
        this.editorClassName = editorClassName;
        this.editorArgs = editorArgs;
        this.state = state;
    }

    public String toString() {
        return editorClassName + "(" + editorArgs + ", " + state + ")";
    }
}
