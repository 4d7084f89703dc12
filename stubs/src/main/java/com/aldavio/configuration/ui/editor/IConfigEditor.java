/* Stand-in for the trading platform's com.aldavio.configuration.ui.editor.IConfigEditor: only the members the Deployment Manager calls. */
package com.aldavio.configuration.ui.editor;

/**
 * Editor told by the config UI when another property of the same config (or table row) changes.
 */
public interface IConfigEditor {

    void onConfigChange(String configPath, Object newValue);
}
