/* Stand-in for the trading platform's com.aldavio.configuration.util.ConfigUIUtil: only the members the Deployment Manager calls. */
package com.aldavio.configuration.util;

/**
 * State of the config editor.
 */
public class ConfigUIUtil {
    private static volatile Object selectedConfigNode;

    private ConfigUIUtil() {
    }

    /**
     * The node selected in the config editor's tree (a ConfigTreeNode for config nodes), or null.
     */
    public static Object getSelectedConfigNode() {
        return selectedConfigNode;
    }

    /**
     * Called by the config editor when its selection changes.
     */
    public static void setSelectedConfigNode(Object node) {
        selectedConfigNode = node;
    }
}
