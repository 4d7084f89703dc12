/* Stand-in for the trading platform's com.aldavio.library.ui.editor.BooleanEditor: only the members the Deployment Manager calls. */
package com.aldavio.library.ui.editor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Check box editor of a Boolean value.
 */
public class BooleanEditor extends AbstractPropertyEditor {
    private final JCheckBox checkBox = new JCheckBox();

    public BooleanEditor() {
    }

    /**
     * Ticks the box for Boolean.TRUE or the string "true".
     */
    public void set(Object value) {
        checkBox.setSelected(value != null && Boolean.parseBoolean(value.toString()));
    }

    public Object get() throws Exception {
        return Boolean.valueOf(checkBox.isSelected());
    }

    public void setEditable(boolean editable) {
        checkBox.setEnabled(editable);
    }

    public void clear() {
        checkBox.setSelected(false);
    }

    public JComponent getEditorComponent() {
        return checkBox;
    }
}
