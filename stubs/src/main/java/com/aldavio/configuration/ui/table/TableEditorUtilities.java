/* Stand-in for the trading platform's com.aldavio.configuration.ui.table.TableEditorUtilities: only the members the Deployment Manager calls. */
package com.aldavio.configuration.ui.table;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;

import java.util.List;
import java.util.Map;

/**
 * Builds the values of TABLE properties.
 */
public class TableEditorUtilities {

    private TableEditorUtilities() {
    }

    /**
     * A table value: a Config keyed like the description with one row Config per map, each row
     * holding one child per column of the description (key = column key, value = the map's value).
     */
    public static Config getTableConfig(List<Map<String, Object>> rows, ConfigDescription tableDescription) {
        Config table = new Config();
        table.setKey(tableDescription.getKey());
        int index = 0;
        for (Map<String, Object> row : rows) {
            Config rowConfig = new Config();
            rowConfig.setKey(String.valueOf(index++));
            for (ConfigDescription column : tableDescription.getChildren()) {
                Config cell = new Config();
                cell.setKey(column.getKey());
                cell.setValue(row.get(column.getKey()));
                rowConfig.addChild(cell);
            }
            table.addChild(rowConfig);
        }
        return table;
    }
}
