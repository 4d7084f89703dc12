/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

/**
 * Adds entries to the right-click menu of a table header.
 */
public interface TableHeaderPopupMenuCustomizer {

    /**
     * @param clickingColumn the view column clicked, -1 if none
     */
    void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn);
}
