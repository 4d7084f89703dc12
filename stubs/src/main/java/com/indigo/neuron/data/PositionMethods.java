/* Stand-in for the trading platform's com.indigo.neuron.data.PositionMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Position blotters.
 */
public class PositionMethods
{
    public static final AbstractAccessMethod[] POSITION_COLUMNS = AbstractAccessMethod.columns("position", "Symbol", "Position", "Cost");

    public static final AbstractAccessMethod CURRENT_POS_PRICE = AbstractAccessMethod.column("position", "Current Price");

    public static final AbstractAccessMethod NET_COMMITTED = AbstractAccessMethod.column("position", "Net Committed");
}
