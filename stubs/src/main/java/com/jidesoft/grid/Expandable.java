/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.util.List;

/**
 * Something with child rows that can be expanded or collapsed.
 */
public interface Expandable {

    /** @return the parent, null for a top-level row */
    Expandable getParent();

    void setParent(Expandable parent);

    /** @return the children, may be null */
    List<?> getChildren();

    int getChildrenCount();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
