/* Stand-in for the trading platform's com.aldavio.configuration.ui.table.CustomTableFilterField: only the members the Deployment Manager calls. */
package com.aldavio.configuration.ui.table;

import javax.swing.table.TableModel;

import com.jidesoft.grid.QuickTableFilterField;

/**
 * The platform's quick filter field over a table model: typing filters the rows of
 * getDisplayTableModel(); cell values are matched as their displayed text.
 */
public class CustomTableFilterField extends QuickTableFilterField {

    private static final long serialVersionUID = 1L;

    public CustomTableFilterField(TableModel model) {
        super(model);
        setObjectConverterManagerEnabled(true);
    }
}
