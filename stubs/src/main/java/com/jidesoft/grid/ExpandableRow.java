/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

/**
 * A tree-table row that may have child rows.
 */
public interface ExpandableRow extends Row, Expandable {
}
