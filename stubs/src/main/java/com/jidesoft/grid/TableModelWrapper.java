/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * A table model that wraps another one; lets TableModelWrapperUtils walk the chain of wrappers.
 */
public interface TableModelWrapper extends TableModel {

    /** @return the wrapped model */
    TableModel getActualModel();
}
