/* Stand-in for the trading platform's com.indigo.neuron.client.SortGroupUtility: only the members the Deployment Manager calls. */
package com.indigo.neuron.client;

import com.indigo.neuron.gui.blotter.BlotterType;

/**
 * Sort/group helpers of the blotters.
 */
public class SortGroupUtility
{
    /** Folder holding the sort files of blotters of the given data type. */
    public static String ptsDataToFolderName(short ptsDataType)
    {
        BlotterType type = BlotterType.fromPTSType(ptsDataType);
        return type == null ? String.valueOf(ptsDataType) : type.getFolderName();
    }
}
