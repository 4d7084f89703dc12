/* Stand-in for the trading platform's com.indigo.neuron.data.AbstractAccessMethod: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

import java.io.Serializable;

/**
 * Describes how a blotter column reads its value: the column name, the class of the row object
 * and the name by which formulas refer to that object.
 */
public abstract class AbstractAccessMethod implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String columnName;

    private final Class<?> objectClass;

    private final String objectName;

    protected AbstractAccessMethod(String columnName, Class<?> objectClass, String objectName)
    {
        this.columnName = columnName;
        this.objectClass = objectClass;
        this.objectName = objectName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public Class<?> getObjectClass()
    {
        return objectClass;
    }

    public String getObjectName()
    {
        return objectName;
    }

    /** Access methods of the given columns, all on row objects named objectName. */
    static AbstractAccessMethod[] columns(String objectName, String... columnNames)
    {
        AbstractAccessMethod[] methods = new AbstractAccessMethod[columnNames.length];
        for (int i = 0; i < columnNames.length; i++)
        {
            methods[i] = column(objectName, columnNames[i]);
        }
        return methods;
    }

    /** Access method of one column on row objects named objectName. */
    static AbstractAccessMethod column(String objectName, String columnName)
    {
        return new AbstractAccessMethod(columnName, Object.class, objectName)
        {
            private static final long serialVersionUID = 1L;
        };
    }
}
