/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.io.Serializable;

/**
 * Names a kind of cell editor.
 */
public class EditorContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    public EditorContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
