/* Stand-in for the trading platform's com.indigo.neuron.gui.ComponentLayout: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import java.io.Serializable;

/**
 * The layout of one component of a view: which GUI component, its data type, and the layout,
 * filter and grouping it shows (JavaBean, stored with XMLEncoder).
 */
public class ComponentLayout implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean visible;

    private short objectType;

    private String componentName;

    private String guiComponentInstanceName;

    private String guiComponentType;

    private String layoutName;

    private String filterName;

    private String groupingName;

    private FilterInfoBean filterInfo;

    public ComponentLayout()
    {
    }

    public boolean getVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /** Data type (ptsDataType) of the component. */
    public short getObjectType()
    {
        return objectType;
    }

    public void setObjectType(short objectType)
    {
        this.objectType = objectType;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public String getGuiComponentInstanceName()
    {
        return guiComponentInstanceName;
    }

    public void setGuiComponentInstanceName(String guiComponentInstanceName)
    {
        this.guiComponentInstanceName = guiComponentInstanceName;
    }

    public String getGuiComponentType()
    {
        return guiComponentType;
    }

    public void setGuiComponentType(String guiComponentType)
    {
        this.guiComponentType = guiComponentType;
    }

    public String getLayoutName()
    {
        return layoutName;
    }

    public void setLayoutName(String layoutName)
    {
        this.layoutName = layoutName;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public void setFilterName(String filterName)
    {
        this.filterName = filterName;
    }

    /** Name of the sort (grouping) the component shows. */
    public String getGroupingName()
    {
        return groupingName;
    }

    public void setGroupingName(String groupingName)
    {
        this.groupingName = groupingName;
    }

    public FilterInfoBean getFilterInfo()
    {
        return filterInfo;
    }

    public void setFilterInfo(FilterInfoBean filterInfo)
    {
        this.filterInfo = filterInfo;
    }

    /**
     * The filter a component applies, and whether it is permanent (JavaBean).
     */
    public static class FilterInfoBean implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private String filterName;

        private boolean isPermanentFilter;

        public FilterInfoBean()
        {
        }

        public String getFilterName()
        {
            return filterName;
        }

        public void setFilterName(String filterName)
        {
            this.filterName = filterName;
        }

        public boolean getIsPermanentFilter()
        {
            return isPermanentFilter;
        }

        public void setIsPermanentFilter(boolean isPermanentFilter)
        {
            this.isPermanentFilter = isPermanentFilter;
        }
    }
}
