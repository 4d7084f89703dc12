package com.aldavio.deployment.gui.common;

import com.jidesoft.grid.DefaultExpandableRow;
import com.aldavio.deployment.data.UserData;

/**
 * This class represents a nested expandable row i.e one in which row data is
 * available in sub rows.
 * <p>
 * This representation of user data helps in displaying user data in a grouped
 * tree table which groups user data based on their common permissions i.e roles
 * or groups.
 * 
 */
public class UserDataPanelRow
        extends DefaultExpandableRow
{

    private UserData userData;

    public UserDataPanelRow(UserData userData)
    {
        this.userData = userData;
    }

    /*
     * (non-Javadoc)
     * @see com.jidesoft.grid.DefaultExpandableRow#getValueAt(int)
     */
    public Object getValueAt(int columnIndex)
    {
        // Without user data, every column shows its default: false for the check box and ""
        // otherwise.
        if (userData == null)
        {
            return getDefaultValue(columnIndex);
        }
        Object value = null;
        // Column order is the enum's declaration order. An index outside it throws
        // ArrayIndexOutOfBoundsException.
        UserDataTableModel.UserDataColumnValues columnValues =
                UserDataTableModel.UserDataColumnValues.values()[columnIndex];
        switch (columnValues)
        {
            case SELECT:

                value = userData.isSelect();
                break;
            case USERNAME:

                value = userData.getUserName();
                break;
            case GROUPS:

                value = userData.getGroups();
                break;
            case ROLES:

                value = userData.getRoles();
                break;
        }
        // A null field is shown as the same default, so the table never receives null from this
        // row.
        if (value == null)
        {
            value = getDefaultValue(columnIndex);
        }
        return value;
    }

    /**
     * Get a default value if the UserData for the row is not available.
     */
    private Object getDefaultValue(int columnIndex)
    {
        UserDataTableModel.UserDataColumnValues columnValues =
                UserDataTableModel.UserDataColumnValues.values()[columnIndex];
        switch (columnValues)
        {
            case SELECT:

                return false;
            case USERNAME:

                return "";
            case GROUPS:

                return "";
            case ROLES:

                return "";
            default:
                return "";
        }
    }
}
