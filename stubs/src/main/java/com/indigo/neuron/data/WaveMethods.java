/* Stand-in for the trading platform's com.indigo.neuron.data.WaveMethods: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

/**
 * Column access methods of the Wave blotters.
 */
public class WaveMethods
{
    public static final AbstractAccessMethod[] WAVE_COLUMNS = AbstractAccessMethod.columns("wave", "Name", "Status", "Executed");

    public static final AbstractAccessMethod[] INDEX_WAVE_COLUMNS = AbstractAccessMethod.columns("wave", "Name", "Index", "Executed");
}
