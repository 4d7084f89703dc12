/* Stand-in for the trading platform's com.aldavio.library.ui.editor.AbstractPropertyEditor: only the members the Deployment Manager calls. */
package com.aldavio.library.ui.editor;

import javax.swing.JComponent;

/**
 * Editor of one property value, wrapping one Swing component.
 */
public abstract class AbstractPropertyEditor {

    public AbstractPropertyEditor() {
    }

    public abstract void set(Object value);

    public abstract Object get() throws Exception;

    public abstract void setEditable(boolean editable);

    public abstract void clear();

    public abstract JComponent getEditorComponent();
}
