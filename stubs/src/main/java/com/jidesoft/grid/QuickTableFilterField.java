/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

/**
 * A text field that filters a table model as you type: a row stays when the text of any of its
 * cells contains the typed text, ignoring case. Tables are built on getDisplayTableModel().
 */
public class QuickTableFilterField extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JTextField textField = new JTextField(20);
    private final DisplayTableModel displayModel;
    private boolean objectConverterManagerEnabled;

    public QuickTableFilterField(TableModel model) {
        super(new BorderLayout());
        displayModel = new DisplayTableModel(model, this);
        add(textField, BorderLayout.CENTER);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                displayModel.refresh();
            }

            public void removeUpdate(DocumentEvent e) {
                displayModel.refresh();
            }

            public void changedUpdate(DocumentEvent e) {
                displayModel.refresh();
            }
        });
    }

    /** @return the filtered wrapper of the model passed in; always the same instance */
    public TableModel getDisplayTableModel() {
        return displayModel;
    }

    /** With converters on, dates are matched as the text they are shown as. */
    public void setObjectConverterManagerEnabled(boolean enabled) {
        objectConverterManagerEnabled = enabled;
        displayModel.refresh();
    }

    private String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (objectConverterManagerEnabled && value instanceof Date) {
            return DateFormat.getDateTimeInstance().format((Date) value);
        }
        return value.toString();
    }

    /**
     * The filtered model of the field.
     */
    static class DisplayTableModel extends FilterableTableModel {
        private static final long serialVersionUID = 1L;

        private final QuickTableFilterField field;

        DisplayTableModel(TableModel model, QuickTableFilterField field) {
            super(model);
            this.field = field;
            refresh();
        }

        @Override
        protected boolean isRowAccepted(int actualRow) {
            // The field is not yet set while the super constructor computes the first rows.
            if (field == null) {
                return true;
            }
            if (!super.isRowAccepted(actualRow)) {
                return false;
            }
            String text = field.textField.getText().trim().toLowerCase();
            if (text.length() == 0) {
                return true;
            }
            TableModel actual = getActualModel();
            for (int c = 0; c < actual.getColumnCount(); c++) {
                if (field.toText(actual.getValueAt(actualRow, c)).toLowerCase().contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }
}
