/* Stand-in for the trading platform's com.indigo.neuron.client.ColumnState: only the members the Deployment Manager calls. */
package com.indigo.neuron.client;

import java.io.Serializable;

/**
 * State of one blotter column in a layout (JavaBean, stored with XMLEncoder). Ordered by position.
 */
public class ColumnState implements Serializable, Comparable<ColumnState>
{
    private static final long serialVersionUID = 1L;

    private String name;

    private boolean visible;

    private boolean fixed;

    private int position;

    private int type;

    public ColumnState()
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

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    public void setFixed(boolean fixed)
    {
        this.fixed = fixed;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /** Column type; 4 is an algorithm column. */
    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int compareTo(ColumnState o)
    {
        return position < o.position ? -1 : (position == o.position ? 0 : 1);
    }
}
