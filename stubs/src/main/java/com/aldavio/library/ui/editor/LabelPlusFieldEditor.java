/* Stand-in for the trading platform's com.aldavio.library.ui.editor.LabelPlusFieldEditor: only the members the Deployment Manager calls. */
package com.aldavio.library.ui.editor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label followed by an editor's component.
 */
public class LabelPlusFieldEditor extends JPanel {
    private static final long serialVersionUID = 1L;

    public LabelPlusFieldEditor(String label, AbstractPropertyEditor editor) {
        super(new BorderLayout(5, 0));
        JLabel jLabel = new JLabel(label);
        jLabel.setLabelFor(editor.getEditorComponent());
        add(jLabel, BorderLayout.WEST);
        add(editor.getEditorComponent(), BorderLayout.CENTER);
    }
}
