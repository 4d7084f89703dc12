/* Stand-in for the trading platform's com.indigo.neuron.gui.blotter.BlotterType: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.blotter;

/**
 * The blotter types of the platform, each with its data type code (ptsDataType), its short name
 * and the folder name used for its files.
 */
public enum BlotterType
{
    BASKET((short) 1, "Basket", "basket"),
    WAVE((short) 2, "Wave", "wave"),
    BASKET_DETAIL((short) 3, "Basket Detail", "basketdetail"),
    WAVE_DETAIL((short) 4, "Wave Detail", "wavedetail"),
    ORDERS((short) 5, "Orders", "order"),
    INDEX((short) 8, "Index", "index"),
    INDEX_WAVE((short) 9, "Index Wave", "indexwave"),
    INDEX_DETAIL((short) 11, "Index Detail", "indexdetail"),
    ACTIVITY((short) 13, "Activity", "activity"),
    STAGING((short) 14, "Staging", "staging"),
    INDEX_WAVE_DETAIL((short) 15, "Index Wave Detail", "indexwavedetail"),
    POSITION((short) 16, "Position", "position"),
    QUOTE((short) 17, "Quote", "quote"),
    INBOUND_ORDER((short) 19, "Inbound Order", "inboundorder"),
    OUTBOUND_TICKET((short) 20, "Outbound Ticket", "outboundticket"),
    INBOUND_TICKET((short) 21, "Inbound Ticket", "inboundticket"),
    INDICATION((short) 22, "Indication", "indication"),
    ORDER_ENTRY((short) 23, "Order Entry", "orderentry");

    private final short ptsType;

    private final String blotterName;

    private final String folderName;

    private BlotterType(short ptsType, String blotterName, String folderName)
    {
        this.ptsType = ptsType;
        this.blotterName = blotterName;
        this.folderName = folderName;
    }

    public short getPTSType()
    {
        return ptsType;
    }

    /** The name shown for blotters of this type, e.g. "Orders Blotter". */
    public String getDisplayName()
    {
        return blotterName + " Blotter";
    }

    /** Folder (and custom column package) name for files of this type, e.g. "order". */
    public String getFolderName()
    {
        return folderName;
    }

    /** The type with the given data type code, or null. */
    public static BlotterType fromPTSType(int ptsDataType)
    {
        for (BlotterType type : values())
        {
            if (type.ptsType == ptsDataType)
            {
                return type;
            }
        }
        return null;
    }

    /** Short name of the default blotter of the given data type, e.g. "Orders"; null if unknown. */
    public static String getBlotterName(int ptsDataType)
    {
        BlotterType type = fromPTSType(ptsDataType);
        return type == null ? null : type.blotterName;
    }
}
