package com.aldavio.deployment.gui.common;

import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.TreeTableModel;
import com.aldavio.deployment.data.UserData;

import java.util.List;

/**
 * Table Model class which helps to display user data in the UserDataPanel.
 * 
 */
public class UserDataTableModel
        extends TreeTableModel<UserDataPanelRow>
{
    /**
     * The list passed in is kept as is, so setValueAt and changeSelection change the caller's
     * UserData objects.
     */
    List<UserData> userDataList;

    public UserDataTableModel(List<UserData> userDataList)
    {
        this.userDataList = userDataList;

    }

    /**
     * An Enum which helps in managing the data displayed in the columns of the
     * table.
     */
    public static enum UserDataColumnValues
    {
        /**
         * A column's position is its declaration order, while isCellEditable and changeSelection
         * use the index value, so the two must stay equal. Names must stay distinct because
         * getValueAt and setValueAt find a column by its name.
         */
        SELECT("Select", 0),
        USERNAME("User Name ", 1),
        ROLES("Roles", 2),
        GROUPS("Groups", 3);

        /**
         * @param name
         *            - name of the column
         * @param index
         *            - 0 based index of the column and also signifies the order
         *            in which the columns are going to be shown.
         */
        private UserDataColumnValues(String name, int index)
        {
            this.name = name;
            this.index = index;
        }

        private String name;
        private int index;

        public String getName()
        {
            return name;
        }

        public int getIndex()
        {
            return index;
        }
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        // An index outside the enum throws ArrayIndexOutOfBoundsException.
        UserDataColumnValues columnValues =
                UserDataColumnValues.values()[columnIndex];
        switch (columnValues)
        {
            case SELECT:
                return columnValues.getName();
            case USERNAME:
                return columnValues.getName();
            case ROLES:
                return columnValues.getName();
            case GROUPS:
                return columnValues.getName();
            default:
                return "";
        }
    }

    public Class<?> getCellClassAt(int row, int column)
    {
        return getColumnClass(column);
    }

    public EditorContext getEditorContextAt(int row, int column)
    {
        // Only the Select column gets a check box editor.
        if (getColumnName(column).equals(UserDataColumnValues.SELECT.getName()))
        {
            // use boolean check box cell editor to show check box.
            return BooleanCheckBoxCellEditor.CONTEXT;
        }
        else
        {
            // no editor context, means it's not editable
            return null;
        }
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        // A negative column index returns null.
        if (column < 0 || column > getColumnCount())
        {
            return null;
        }
        // The row number indexes the list directly, and an index past its end throws.
        UserData bean = userDataList.get(row);
        if (getColumnName(column).equals(UserDataColumnValues.SELECT.getName()))
        {
            // Return whether the row has been selected or not.
            // This way selection will be handled internally within the model.
            return bean.isSelect();
        }
        else if (getColumnName(column).equals(
                UserDataColumnValues.USERNAME.getName()))
        {
            return bean.getUserName();
        }
        else if (getColumnName(column).equals(
                UserDataColumnValues.ROLES.getName()))
        {
            return bean.getRoles();
        }
        else if (getColumnName(column).equals(
                UserDataColumnValues.GROUPS.getName()))
        {
            return bean.getGroups();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        UserData bean = userDataList.get(row);
        // The value must be a Boolean here, or the cast fails.
        if (getColumnName(column).equals(UserDataColumnValues.SELECT.getName()))
        {
            // set isSelected. It will be used in getValueAt()
            bean.setSelect((Boolean) value);
        }
        if (getColumnName(column).equals(
                UserDataColumnValues.USERNAME.getName()))
        {
            bean.setUserName((String) value);
        }
        if (getColumnName(column).equals(
                UserDataColumnValues.ROLES.getName()))
        {
            bean.setRoles((String) value);
        }
        if (getColumnName(column).equals(
                UserDataColumnValues.GROUPS.getName()))
        {
            bean.setGroups((String) value);
        }
    }

    @Override
    public int getColumnCount()
    {
        return UserDataColumnValues.values().length;
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
        UserDataColumnValues columnValues =
                UserDataColumnValues.values()[columnIndex];
        switch (columnValues)
        {
            case SELECT:
                return Boolean.class;
            case USERNAME:
                return String.class;
            case ROLES:
                return String.class;
            case GROUPS:
                return String.class;
            default:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Only the check box column accepts edits.
        if (column == UserDataColumnValues.SELECT.getIndex())
        {
            return true;
        }
        return false;
    }

    /**
     * The method called by the panel's SelectAll & DeselectAll buttons
     * @param selected
     */
    public void changeSelection(boolean selected)
    {
        // Every row goes through setValueAt, and then a single fireTableDataChanged refreshes the
        // view once. An empty list only fires the event.
        for (int i = 0; i < userDataList.size(); i++)
        {
            setValueAt(selected, i,
                    UserDataColumnValues.SELECT.getIndex());
        }
        fireTableDataChanged();
    }
}
