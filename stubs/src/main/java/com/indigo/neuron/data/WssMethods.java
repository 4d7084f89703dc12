/* Stand-in for the trading platform's com.indigo.neuron.data.WssMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Wss blotters.
 */
public class WssMethods
{
    public static final AbstractAccessMethod[] WAVE_DETAIL_BLOTTER_COLUMNS = AbstractAccessMethod.columns("wss", "Symbol", "Side", "Quantity");

    public static final AbstractAccessMethod[] INDEX_WAVE_DETAIL_BLOTTER_COLUMNS = AbstractAccessMethod.columns("wss", "Symbol", "Weight", "Quantity");
}
