/* Stand-in for the trading platform's com.aldavio.generic.blotter.gui.configuration.bean.AbstractActionBean: only the members the Deployment Manager calls. */
package com.aldavio.generic.blotter.gui.configuration.bean;

import java.io.Serializable;

/**
 * An action (button) of a sidebar group: its name and its position in the group (JavaBean,
 * stored with XMLEncoder inside SideBarData).
 */
public abstract class AbstractActionBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    private int index;

    public AbstractActionBean()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
