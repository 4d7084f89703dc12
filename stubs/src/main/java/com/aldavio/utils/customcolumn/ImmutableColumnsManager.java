/* Stand-in for the trading platform's com.aldavio.utils.customcolumn.ImmutableColumnsManager: only the members the Deployment Manager calls. */
package com.aldavio.utils.customcolumn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.indigo.neuron.gui.blotter.BlotterType;
import com.indigo.utils.properties.PropertyFile;

/**
 * The custom columns that users may not change, per blotter data type. They are read from the
 * settings: key "immutable.columns.&lt;ptsDataType&gt;", a comma list of column names.
 */
public class ImmutableColumnsManager
{
    private static final String KEY_PREFIX = "immutable.columns.";

    private static final ImmutableColumnsManager INSTANCE = new ImmutableColumnsManager();

    private final Map<Short, Set<String>> columns = new HashMap<Short, Set<String>>();

    private ImmutableColumnsManager()
    {
    }

    public static ImmutableColumnsManager getInstance()
    {
        return INSTANCE;
    }

    /** (Re)reads the immutable columns of every blotter type from the settings. */
    public synchronized void loadImmutableCustomColumns()
    {
        columns.clear();
        for (BlotterType type : BlotterType.values())
        {
            String list = PropertyFile.getInstance().getString(KEY_PREFIX + type.getPTSType(), "");
            Set<String> names = new HashSet<String>();
            for (String name : list.split(","))
            {
                if (name.trim().length() > 0)
                {
                    names.add(name.trim());
                }
            }
            columns.put(Short.valueOf(type.getPTSType()), names);
        }
    }

    public synchronized boolean isImmutableColumnExists(short ptsDataType, String columnName)
    {
        Set<String> names = columns.get(Short.valueOf(ptsDataType));
        return names != null && names.contains(columnName);
    }
}
