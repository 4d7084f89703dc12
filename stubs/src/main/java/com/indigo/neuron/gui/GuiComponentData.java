/* Stand-in for the trading platform's com.indigo.neuron.gui.GuiComponentData: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import java.io.Serializable;

/**
 * One named GUI component instance (e.g. a blotter) and its preferences (JavaBean, stored with
 * XMLEncoder under GuiComponentManager/GuiComponentInstancesData2).
 */
public class GuiComponentData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    private GuiComponentPreferences preferences = new GuiComponentPreferences();

    public GuiComponentData()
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

    public GuiComponentPreferences getPreferences()
    {
        return preferences;
    }

    public void setPreferences(GuiComponentPreferences preferences)
    {
        this.preferences = preferences;
    }
}
