/* Stand-in for the trading platform's com.aldavio.library.util.PluginVersionInfoBean: only the members the
   Deployment Manager calls. */
package com.aldavio.library.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A plug-in jar and its manifest attributes, keyed "Main: &lt;attribute&gt;".
 */
public class PluginVersionInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pluginName;
    private Map<String, Object> attributesMap = new HashMap<String, Object>();

    public PluginVersionInfoBean() {
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public Map<String, Object> getAttributesMap() {
        return attributesMap;
    }

    public void setAttributesMap(Map<String, Object> attributesMap) {
        this.attributesMap = attributesMap;
    }
}
