/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/**
 * Walks chains of wrapping table models (sort wrapper, filter wrappers, data model).
 */
public final class TableModelWrapperUtils {

    private TableModelWrapperUtils() {
    }

    /**
     * @return the first model of the chain, starting with model itself, that is an instance of
     *         modelClass; null if none is
     */
    public static TableModel getActualTableModel(TableModel model, Class<?> modelClass) {
        TableModel current = model;
        while (current != null) {
            if (modelClass.isInstance(current)) {
                return current;
            }
            current = current instanceof TableModelWrapper ? ((TableModelWrapper) current).getActualModel() : null;
        }
        return null;
    }

    /**
     * @return the innermost model of the chain that starts with model
     */
    public static TableModel getActualTableModel(TableModel model) {
        TableModel current = model;
        while (current instanceof TableModelWrapper) {
            current = ((TableModelWrapper) current).getActualModel();
        }
        return current;
    }

    /**
     * Maps a row of model to the row of the innermost model.
     */
    public static int getActualRowAt(TableModel model, int row) {
        TableModel current = model;
        int actualRow = row;
        while (current instanceof TableModelWrapper) {
            if (current instanceof RowTableModelWrapper) {
                actualRow = ((RowTableModelWrapper) current).getActualRowAt(actualRow);
            }
            current = ((TableModelWrapper) current).getActualModel();
        }
        return actualRow;
    }

    /**
     * Maps a row of model to the row of the model instance stopAt in the chain.
     */
    public static int getActualRowAt(TableModel model, int row, TableModel stopAt) {
        TableModel current = model;
        int actualRow = row;
        while (current != stopAt && current instanceof TableModelWrapper) {
            if (current instanceof RowTableModelWrapper) {
                actualRow = ((RowTableModelWrapper) current).getActualRowAt(actualRow);
            }
            current = ((TableModelWrapper) current).getActualModel();
        }
        return actualRow;
    }

    /**
     * Maps a row of model to the row of the first model in the chain that is a stopAt.
     */
    public static int getActualRowAt(TableModel model, int row, Class<?> stopAt) {
        TableModel current = model;
        int actualRow = row;
        while (!stopAt.isInstance(current) && current instanceof TableModelWrapper) {
            if (current instanceof RowTableModelWrapper) {
                actualRow = ((RowTableModelWrapper) current).getActualRowAt(actualRow);
            }
            current = ((TableModelWrapper) current).getActualModel();
        }
        return actualRow;
    }

    /**
     * Maps a row of the innermost model back to the row of model; -1 when a wrapper hides it.
     */
    public static int getRowAt(TableModel model, int actualRow) {
        if (model instanceof TableModelWrapper) {
            int innerRow = getRowAt(((TableModelWrapper) model).getActualModel(), actualRow);
            if (innerRow == -1 || !(model instanceof RowTableModelWrapper)) {
                return innerRow;
            }
            return ((RowTableModelWrapper) model).getVisualRowAt(innerRow);
        }
        return actualRow;
    }
}
