/* Stand-in for the trading platform's com.aldavio.generic.blotter.gui.sidebar.uidata.SideBarData: only the members the Deployment Manager calls. */
package com.aldavio.generic.blotter.gui.sidebar.uidata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aldavio.generic.blotter.gui.configuration.bean.Group;
import com.indigo.neuron.gui.blotter.BlotterType;

/**
 * A sidebar: its id and name, the blotter it belongs to (when it is a blotter sidebar), its
 * groups of hot buttons, its docking state and free properties (JavaBean, stored with
 * XMLEncoder).
 */
public class SideBarData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private short ptsDataType;

    private String blotterName;

    private boolean blotterSideBar;

    private String dockingState;

    private List<Group> groups = new ArrayList<Group>();

    private Map<String, Object> properties = new HashMap<String, Object>();

    public SideBarData()
    {
    }

    public SideBarData(String id, String name, short ptsDataType, String blotterName, boolean isBlotterType)
    {
        this.id = id;
        this.name = name;
        this.ptsDataType = ptsDataType;
        this.blotterName = blotterName;
        this.blotterSideBar = isBlotterType;
    }

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public short getPtsDataType()
    {
        return ptsDataType;
    }

    public void setPtsDataType(short ptsDataType)
    {
        this.ptsDataType = ptsDataType;
    }

    public String getBlotterName()
    {
        return blotterName;
    }

    public void setBlotterName(String blotterName)
    {
        this.blotterName = blotterName;
    }

    /** True for the sidebar of a blotter, false for a global sidebar. */
    public boolean isBlotterType()
    {
        return blotterSideBar;
    }

    /** Stored form of isBlotterType(). */
    public boolean isBlotterSideBar()
    {
        return blotterSideBar;
    }

    public void setBlotterSideBar(boolean blotterSideBar)
    {
        this.blotterSideBar = blotterSideBar;
    }

    /** The blotter type of the data type of this sidebar, or null for an unknown data type. */
    public BlotterType getBlotterType()
    {
        return BlotterType.fromPTSType(ptsDataType);
    }

    /** The live list of groups. */
    public List<Group> getGroups()
    {
        return groups;
    }

    public void setGroups(List<Group> groups)
    {
        this.groups = groups;
    }

    /**
     * The first group with the given name.
     *
     * @throws IllegalArgumentException when the sidebar has no group of that name (callers rely
     *         on this to detect a missing group)
     */
    public Group getGroupByName(String groupName)
    {
        for (Group group : groups)
        {
            if (group.getName() != null && group.getName().equals(groupName))
            {
                return group;
            }
        }
        throw new IllegalArgumentException("No group " + groupName + " in sidebar " + name);
    }

    public String getDockingState()
    {
        return dockingState;
    }

    public void setDockingState(String dockingState)
    {
        this.dockingState = dockingState;
    }

    /** The live map of free properties. */
    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public void setProperties(Map<String, Object> properties)
    {
        this.properties = properties;
    }
}
