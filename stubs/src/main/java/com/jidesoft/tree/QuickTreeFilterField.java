/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * A text field that filters a tree model as you type. getDisplayTreeModel() is the filtered view
 * to show in the tree; every text change calls applyFilter(text).
 */
public class QuickTreeFilterField extends JPanel {
    private static final long serialVersionUID = 1L;

    private final HintTextField textField = new HintTextField();
    private final FilterableTreeModel displayModel;
    private JTree tree;

    public QuickTreeFilterField() {
        this(new DefaultTreeModel(null));
    }

    public QuickTreeFilterField(TreeModel model) {
        super(new BorderLayout());
        displayModel = new FilterableTreeModel(model);
        add(textField, BorderLayout.CENTER);
        // Registered first, so listeners a subclass adds later hear of each change before this
        // one filters (documents notify the latest listener first).
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                applyFilter(getSearchingText());
            }

            public void removeUpdate(DocumentEvent e) {
                applyFilter(getSearchingText());
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setTree(JTree tree) {
        this.tree = tree;
    }

    public JTree getTree() {
        return tree;
    }

    /** @return the filtered view of the model; always the same instance */
    public FilterableTreeModel getDisplayTreeModel() {
        return displayModel;
    }

    /** @return the current filter text */
    public String getSearchingText() {
        return textField.getText();
    }

    /** Filters the display model by text, at once. */
    public void applyFilter(String text) {
        displayModel.setFilterText(text);
        displayModel.refresh();
    }

    public void setWildcardEnabled(boolean enabled) {
        displayModel.setWildcardEnabled(enabled);
    }

    /** Text shown in the empty field while it has no focus. */
    public void setHintText(String hint) {
        textField.hint = hint;
        textField.repaint();
    }

    public void setHideEmptyParentNode(boolean hide) {
        displayModel.setHideEmptyParentNode(hide);
    }

    /**
     * Text field that paints the hint text while empty and unfocused.
     */
    private static class HintTextField extends JTextField {
        private static final long serialVersionUID = 1L;

        private String hint;

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (hint != null && getText().length() == 0 && !isFocusOwner()) {
                Insets insets = getInsets();
                g.setColor(Color.GRAY);
                g.drawString(hint, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
            }
        }
    }
}
