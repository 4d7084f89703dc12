/* Stand-in for the trading platform's com.indigo.neuron.client.BaseBlotterLayout2: only the members the Deployment Manager calls. */
package com.indigo.neuron.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A blotter layout: the column states keyed by column name (JavaBean, stored with XMLEncoder).
 */
public class BaseBlotterLayout2 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Map<String, ColumnState> columnStates = new HashMap<String, ColumnState>();

    public BaseBlotterLayout2()
    {
    }

    public Map<String, ColumnState> getColumnStates()
    {
        return columnStates;
    }

    public void setColumnStates(Map<String, ColumnState> columnStates)
    {
        this.columnStates = columnStates;
    }
}
