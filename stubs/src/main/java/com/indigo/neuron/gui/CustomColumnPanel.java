/* Stand-in for the trading platform's com.indigo.neuron.gui.CustomColumnPanel: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui;

import com.indigo.neuron.gui.blotter.BlotterType;

/**
 * Custom column editor of the platform; here only its static helper.
 */
public class CustomColumnPanel
{
    /** Package (sub-folder) of the custom columns of the given blotter data type, e.g. "basket". */
    public static String getSubFolder(short ptsDataType)
    {
        BlotterType type = BlotterType.fromPTSType(ptsDataType);
        return type == null ? String.valueOf(ptsDataType) : type.getFolderName();
    }
}
