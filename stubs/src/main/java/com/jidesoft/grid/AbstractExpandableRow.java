/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable row whose subclass keeps the children list; this class keeps parent and expansion.
 */
public abstract class AbstractExpandableRow implements ExpandableRow {

    private Expandable parent;
    private boolean expanded;

    public AbstractExpandableRow() {
    }

    public abstract List<?> getChildren();

    public abstract void setChildren(List<?> children);

    public Expandable getParent() {
        return parent;
    }

    public void setParent(Expandable parent) {
        this.parent = parent;
    }

    public int getChildrenCount() {
        List<?> children = getChildren();
        return children == null ? 0 : children.size();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Appends child to the children and makes this row its parent.
     */
    @SuppressWarnings("unchecked")
    public Row addChild(Row child) {
        if (getChildren() == null) {
            setChildren(new ArrayList<Object>());
        }
        ((List<Object>) getChildren()).add(child);
        if (child instanceof Expandable) {
            ((Expandable) child).setParent(this);
        }
        return child;
    }
}
