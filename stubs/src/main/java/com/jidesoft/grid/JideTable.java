/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Base table of the grid components.
 */
public class JideTable extends JTable {
    private static final long serialVersionUID = 1L;

    public JideTable(TableModel model) {
        super(model);
    }
}
