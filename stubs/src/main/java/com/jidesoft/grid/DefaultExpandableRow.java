/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable row with its own children list; subclasses give the cell values.
 */
public class DefaultExpandableRow extends AbstractExpandableRow {

    private List<?> children = new ArrayList<Object>();

    public DefaultExpandableRow() {
    }

    /** No values by default. */
    public Object getValueAt(int column) {
        return null;
    }

    public List<?> getChildren() {
        return children;
    }

    public void setChildren(List<?> children) {
        this.children = children;
    }
}
