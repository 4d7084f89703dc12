/* Stand-in for the trading platform's com.indigo.neuron.filter.BasicFilter: only the members the Deployment Manager calls. */
package com.indigo.neuron.filter;

import java.io.Serializable;

/**
 * One named blotter filter: its name and its condition (JavaBean, stored with XMLEncoder).
 */
public class BasicFilter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    private String condition;

    public BasicFilter()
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

    public String getCondition()
    {
        return condition;
    }

    public void setCondition(String condition)
    {
        this.condition = condition;
    }
}
