/* Stand-in for the trading platform's com.indigo.neuron.data.IndicationMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Indication blotters.
 */
public class IndicationMethods
{
    public static final AbstractAccessMethod[] INDICATION_BLOTTER_COLUMNS = AbstractAccessMethod.columns("indication", "Symbol", "Side", "Quantity");

    public static final AbstractAccessMethod TRANSACT_TIME = AbstractAccessMethod.column("indication", "Transact Time");
}
