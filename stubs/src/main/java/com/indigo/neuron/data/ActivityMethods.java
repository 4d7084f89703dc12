/* Stand-in for the trading platform's com.indigo.neuron.data.ActivityMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Activity blotters.
 */
public class ActivityMethods
{
    public static final AbstractAccessMethod[] ACTIVITY_COLUMNS = AbstractAccessMethod.columns("activity", "Symbol", "Side", "Quantity", "Price", "Time");
}
