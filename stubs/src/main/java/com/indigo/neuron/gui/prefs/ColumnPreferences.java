/* Stand-in for the trading platform's com.indigo.neuron.gui.prefs.ColumnPreferences: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.prefs;

import java.io.Serializable;

/**
 * Display preferences of one blotter column (JavaBean, stored with XMLEncoder under gui.preferences/columns).
 */
public class ColumnPreferences implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String columnName;

    private int width;

    private String format;

    public ColumnPreferences()
    {
    }

    public String getColumnName()
    {
        return columnName;
    }

    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }
}
