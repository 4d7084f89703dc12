/* Stand-in for the trading platform's com.indigo.neuron.filter.FilterInfo: only the members the Deployment Manager calls. */
package com.indigo.neuron.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filters of one blotter type: the filters by name and the order of their tabs
 * (JavaBean, stored with XMLEncoder).
 */
public class FilterInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Map<String, BasicFilter> filtersMap = new HashMap<String, BasicFilter>();

    private List<String> tabsOrder = new ArrayList<String>();

    public FilterInfo()
    {
    }

    public Map<String, BasicFilter> getFiltersMap()
    {
        return filtersMap;
    }

    public void setFiltersMap(Map<String, BasicFilter> filtersMap)
    {
        this.filtersMap = filtersMap;
    }

    public List<String> getTabsOrder()
    {
        return tabsOrder;
    }

    public void setTabsOrder(List<String> tabsOrder)
    {
        this.tabsOrder = tabsOrder;
    }
}
