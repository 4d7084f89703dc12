/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.util.Set;

/**
 * A wrapping table model that hides the rows not passing its filters.
 */
public interface IFilterableTableModel extends RowTableModelWrapper {

    /**
     * @return whether the auto-filter header offers a filter on this column
     */
    boolean isColumnAutoFilterable(int column);

    /**
     * Keeps only rows whose value in column is one of values; null removes the column's filter.
     */
    void setColumnFilter(int column, Set<Object> values);

    /**
     * @return the values allowed in column, null when it is not filtered
     */
    Set<Object> getColumnFilter(int column);
}
