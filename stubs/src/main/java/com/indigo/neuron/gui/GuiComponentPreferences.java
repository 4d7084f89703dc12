/* Stand-in for the trading platform's com.indigo.neuron.gui.GuiComponentPreferences: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Preferences of one GUI component instance: free-form custom preferences and the primary
 * filters (JavaBean, stored with XMLEncoder).
 */
public class GuiComponentPreferences implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Map<String, Object> customPreferences = new HashMap<String, Object>();

    private List<String> primaryFilters = new ArrayList<String>();

    public GuiComponentPreferences()
    {
    }

    public Map<String, Object> getCustomPreferences()
    {
        return customPreferences;
    }

    public void setCustomPreferences(Map<String, Object> customPreferences)
    {
        this.customPreferences = customPreferences;
    }

    public List<String> getPrimaryFilters()
    {
        return primaryFilters;
    }

    public void setPrimaryFilters(List<String> primaryFilters)
    {
        this.primaryFilters = primaryFilters;
    }
}
