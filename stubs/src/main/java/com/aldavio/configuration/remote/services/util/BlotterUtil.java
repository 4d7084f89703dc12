/* Stand-in for the trading platform's com.aldavio.configuration.remote.services.util.BlotterUtil: only the members the Deployment Manager calls. */
package com.aldavio.configuration.remote.services.util;

import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.remote.services.data.UserData;
import com.indigo.utils.properties.ConfigUtilFactory;
import com.indigo.utils.properties.IConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the users' blotters from the per-user object store: the default blotter names
 * (blotter.defaultname/blottername, Map&lt;Short,String&gt;) and the blotter instances
 * (GuiComponentManager/GuiComponentInstancesData2, Map&lt;blotter type, Map&lt;instance name, ..&gt;&gt;;
 * types that are not data type numbers are skipped).
 */
public class BlotterUtil {

    private BlotterUtil() {
    }

    public static List<UserData> getDefaultBlottersforAllUsers() throws Exception {
        IConfigUtil configUtil = ConfigUtilFactory.getInstance();
        List<UserData> result = new ArrayList<UserData>();
        for (String user : ConfigManagerFactory.getInstance().getConfigManager().getAllUsers()) {
            UserData data = new UserData(user);
            Object names = configUtil.loadObject(user, "blotter.defaultname", "blottername");
            if (names instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) names).entrySet()) {
                    Short type = toType(entry.getKey());
                    if (type != null && entry.getValue() != null) {
                        names(data, type).add(entry.getValue().toString());
                    }
                }
            }
            result.add(data);
        }
        return result;
    }

    /**
     * The blotter names shared by every user's defaults: data type -> names present for all users.
     */
    public static Object getCommonDefaultBlotters() throws Exception {
        Map<Short, Set<String>> common = null;
        for (UserData data : getDefaultBlottersforAllUsers()) {
            if (common == null) {
                common = new HashMap<Short, Set<String>>(data.getObjectsMap());
            } else {
                common.keySet().retainAll(data.getObjectsMap().keySet());
                for (Map.Entry<Short, Set<String>> entry : common.entrySet()) {
                    Set<String> shared = new LinkedHashSet<String>(entry.getValue());
                    shared.retainAll(data.getObjectsMap().get(entry.getKey()));
                    entry.setValue(shared);
                }
            }
        }
        return common == null ? new HashMap<Short, Set<String>>() : common;
    }

    public static List<UserData> getBlotterInstancesForAllUsers() throws Exception {
        IConfigUtil configUtil = ConfigUtilFactory.getInstance();
        List<UserData> result = new ArrayList<UserData>();
        for (String user : ConfigManagerFactory.getInstance().getConfigManager().getAllUsers()) {
            UserData data = new UserData(user);
            Object instances = configUtil.loadObject(user, "GuiComponentManager", "GuiComponentInstancesData2");
            if (instances instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) instances).entrySet()) {
                    Short type = toType(entry.getKey());
                    if (type != null && entry.getValue() instanceof Map) {
                        for (Object name : ((Map<?, ?>) entry.getValue()).keySet()) {
                            names(data, type).add(String.valueOf(name));
                        }
                    }
                }
            }
            result.add(data);
        }
        return result;
    }

    private static Set<String> names(UserData data, Short type) {
        Set<String> names = data.getObjectsMap().get(type);
        if (names == null) {
            names = new LinkedHashSet<String>();
            data.getObjectsMap().put(type, names);
        }
        return names;
    }

    private static Short toType(Object key) {
        if (key instanceof Number) {
            return Short.valueOf(((Number) key).shortValue());
        }
        try {
            return key == null ? null : Short.valueOf(key.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
