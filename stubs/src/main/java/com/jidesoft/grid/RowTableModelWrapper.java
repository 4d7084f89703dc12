/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

/**
 * A wrapper that shows the rows of the wrapped model in another order or a subset of them.
 */
public interface RowTableModelWrapper extends TableModelWrapper {

    /** @return the row of the wrapped model shown at the given row of this model */
    int getActualRowAt(int row);

    /** @return the row of this model that shows the given row of the wrapped model, -1 if hidden */
    int getVisualRowAt(int actualRow);
}
