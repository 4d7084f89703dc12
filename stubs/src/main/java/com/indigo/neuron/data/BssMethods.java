/* Stand-in for the trading platform's com.indigo.neuron.data.BssMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Bss blotters.
 */
public class BssMethods
{
    public static final AbstractAccessMethod[] BASKET_DETAIL_BLOTTER_COLUMNS = AbstractAccessMethod.columns("bss", "Symbol", "Side", "Quantity", "Executed");

    public static final AbstractAccessMethod[] INDEX_DETAIL_BLOTTER_COLUMNS = AbstractAccessMethod.columns("bss", "Symbol", "Weight", "Quantity");
}
