/* Stand-in for the trading platform's com.indigo.neuron.data.QuoteMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Quote blotters.
 */
public class QuoteMethods
{
    public static final AbstractAccessMethod[] QUOTE_COLUMNS = AbstractAccessMethod.columns("quote", "Symbol", "Bid", "Ask", "Last");
}
