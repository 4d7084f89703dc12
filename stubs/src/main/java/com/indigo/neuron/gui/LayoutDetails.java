/* Stand-in for the trading platform's com.indigo.neuron.gui.LayoutDetails: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A view: the layouts of its components (JavaBean, stored with XMLEncoder).
 */
public class LayoutDetails implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<ComponentLayout> componentList = new ArrayList<ComponentLayout>();

    public LayoutDetails()
    {
    }

    public List<ComponentLayout> getComponentList()
    {
        return componentList;
    }

    public void setComponentList(List<ComponentLayout> componentList)
    {
        this.componentList = componentList;
    }
}
