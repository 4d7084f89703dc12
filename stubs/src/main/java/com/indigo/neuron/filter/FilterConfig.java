/* Stand-in for the trading platform's com.indigo.neuron.filter.FilterConfig: only the members the Deployment Manager calls. */
package com.indigo.neuron.filter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's blotter filters: one FilterInfo per blotter data type, plus the tab placement and the
 * manual reset flag (JavaBean, stored with XMLEncoder under gui.preferences/filters).
 */
public class FilterConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Map<Integer, FilterInfo> filterMap = new HashMap<Integer, FilterInfo>();

    private int tabPlacement;

    private boolean manuallyReset;

    public FilterConfig()
    {
    }

    public Map<Integer, FilterInfo> getFilterMap()
    {
        return filterMap;
    }

    public void setFilterMap(Map<Integer, FilterInfo> filterMap)
    {
        this.filterMap = filterMap;
    }

    /** The filters of the given data type; an empty FilterInfo is added when there is none yet. */
    public FilterInfo getFilterInfo(short ptsDataType)
    {
        Integer key = Integer.valueOf(ptsDataType);
        FilterInfo info = filterMap.get(key);
        if (info == null)
        {
            info = new FilterInfo();
            filterMap.put(key, info);
        }
        return info;
    }

    public int getTabPlacement()
    {
        return tabPlacement;
    }

    public void setTabPlacement(int tabPlacement)
    {
        this.tabPlacement = tabPlacement;
    }

    public boolean isManuallyReset()
    {
        return manuallyReset;
    }

    public void setManuallyReset(boolean manuallyReset)
    {
        this.manuallyReset = manuallyReset;
    }
}
