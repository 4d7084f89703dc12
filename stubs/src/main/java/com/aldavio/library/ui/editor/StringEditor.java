/* Stand-in for the trading platform's com.aldavio.library.ui.editor.StringEditor: only the members the Deployment Manager calls. */
package com.aldavio.library.ui.editor;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Text field editor of a String value.
 */
public class StringEditor extends AbstractPropertyEditor {
    private final JTextField field;

    public StringEditor() {
        this(0);
    }

    public StringEditor(int columns) {
        field = new JTextField(columns);
    }

    public void set(Object value) {
        field.setText(value == null ? "" : value.toString());
    }

    public Object get() throws Exception {
        return field.getText();
    }

    public void setEditable(boolean editable) {
        field.setEditable(editable);
    }

    public void clear() {
        field.setText("");
    }

    public JComponent getEditorComponent() {
        return field;
    }
}
