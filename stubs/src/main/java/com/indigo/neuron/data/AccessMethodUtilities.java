/* Stand-in for the trading platform's com.indigo.neuron.data.AccessMethodUtilities: only the members the Deployment Manager calls. */
package com.indigo.neuron.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the column access methods of each blotter data type.
 */
public class AccessMethodUtilities
{
    private static final Map<Integer, AbstractAccessMethod[]> METHODS = new HashMap<Integer, AbstractAccessMethod[]>();

    /** Registers (replaces) the access methods of the given data type. */
    public static synchronized void registerMethods(int ptsDataType, List methods)
    {
        AbstractAccessMethod[] array = new AbstractAccessMethod[methods.size()];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = (AbstractAccessMethod) methods.get(i);
        }
        METHODS.put(Integer.valueOf(ptsDataType), array);
    }

    /** The access methods registered for the data type, or null. */
    public static synchronized AbstractAccessMethod[] getMethods(short ptsDataType)
    {
        return METHODS.get(Integer.valueOf(ptsDataType));
    }
}
