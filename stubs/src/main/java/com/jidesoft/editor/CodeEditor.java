/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.editor;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Source-code view: monospaced text with line numbers, scrolling vertically by itself.
 */
public class CodeEditor extends JComponent {
    private static final long serialVersionUID = 1L;

    private final JTextArea textArea = new JTextArea();
    private final JTextArea lineNumbers = new JTextArea("1");

    public CodeEditor() {
        setLayout(new BorderLayout());
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
        textArea.setFont(font);
        lineNumbers.setFont(font);
        lineNumbers.setEditable(false);
        lineNumbers.setFocusable(false);
        lineNumbers.setBackground(getBackground());
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateLineNumbers();
            }

            public void removeUpdate(DocumentEvent e) {
                updateLineNumbers();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setRowHeaderView(lineNumbers);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setText(String text) {
        textArea.setText(text);
        textArea.setCaretPosition(0);
    }

    public String getText() {
        return textArea.getText();
    }

    public void setEditable(boolean editable) {
        textArea.setEditable(editable);
    }

    private void updateLineNumbers() {
        int lines = textArea.getLineCount();
        StringBuilder numbers = new StringBuilder();
        for (int i = 1; i <= lines; i++) {
            numbers.append(i).append(i < lines ? "\n" : "");
        }
        lineNumbers.setText(numbers.toString());
    }
}
