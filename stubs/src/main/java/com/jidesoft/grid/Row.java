/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

/**
 * One row of a tree table.
 */
public interface Row {

    /** @return the value shown in the given column */
    Object getValueAt(int column);
}
