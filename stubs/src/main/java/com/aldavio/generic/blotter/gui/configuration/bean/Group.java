/* Stand-in for the trading platform's com.aldavio.generic.blotter.gui.configuration.bean.Group: only the members the Deployment Manager calls. */
package com.aldavio.generic.blotter.gui.configuration.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.indigo.neuron.gui.blotter.BlotterType;

/**
 * A named group of a sidebar holding its actions (hot buttons) in order (JavaBean, stored with
 * XMLEncoder inside SideBarData).
 */
public class Group implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    private BlotterType blotterType;

    private int index;

    private List<AbstractActionBean> actionsList = new ArrayList<AbstractActionBean>();

    public Group()
    {
    }

    public Group(String name, BlotterType blotterType)
    {
        this.name = name;
        this.blotterType = blotterType;
    }

    public Group(String name, BlotterType blotterType, int index)
    {
        this(name, blotterType);
        this.index = index;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public BlotterType getBlotterType()
    {
        return blotterType;
    }

    public void setBlotterType(BlotterType blotterType)
    {
        this.blotterType = blotterType;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /** The live list of actions of this group. */
    public List<AbstractActionBean> getActionsList()
    {
        return actionsList;
    }

    public void setActionsList(List<AbstractActionBean> actionsList)
    {
        this.actionsList = actionsList;
    }

    public void addAction(AbstractActionBean action)
    {
        actionsList.add(action);
    }

    /** True when an action of this group has the given name. */
    public boolean hasHotButton(String buttonName)
    {
        for (AbstractActionBean action : actionsList)
        {
            if (action.getName() != null && action.getName().equals(buttonName))
            {
                return true;
            }
        }
        return false;
    }

    /** Removes the actions with the given name. */
    public void removeHotButton(String buttonName)
    {
        for (Iterator<AbstractActionBean> it = actionsList.iterator(); it.hasNext();)
        {
            AbstractActionBean action = it.next();
            if (action.getName() != null && action.getName().equals(buttonName))
            {
                it.remove();
            }
        }
    }
}
