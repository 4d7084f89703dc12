/*
 * Extends the quick tree filter field so that the tree is fully expanded while a filter is active
 * and returned to its earlier expansion when the filter text is cleared. The expansion state is
 * saved when a tree is attached, and again from the document listener whenever text is typed into
 * an empty field. applyFilter restores that saved state when the text is empty. Auto-expansion and
 * the listener registration are switched on and off together through setEnableAutoExpand.
 */
package com.aldavio.deployment.gui.common;

import com.indigo.utils.StringUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.jidesoft.tree.TreeUtils;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeModel;

public class AutoExpandQuickTreeFilterField extends QuickTreeFilterField implements DocumentListener {
    private static final long serialVersionUID = 1L;
    
    private boolean enableAutoExpand = true;
    /**
     * Holds the state saved by TreeUtils.saveExpansionState starting at row 0. It is null when no
     * tree is set, and then an empty filter expands every node instead of restoring anything.
     */
    private String expansionState = null; // Full expansion state of the tree

    public AutoExpandQuickTreeFilterField() { addDocumentListener(); }
    public AutoExpandQuickTreeFilterField(TreeModel treeModel) { super(treeModel); addDocumentListener(); }
    public AutoExpandQuickTreeFilterField(boolean enableAutoExpand) {
        if(enableAutoExpand)
            addDocumentListener();
        // Runs after the optional registration so the flag matches it; for false the flag flips
        // from its default true, so removeDocumentListener is called.
        setEnableAutoExpand(enableAutoExpand);
    }
    public AutoExpandQuickTreeFilterField(TreeModel treeModel, boolean enableAutoExpand) {
        super(treeModel);
        if(enableAutoExpand)
            addDocumentListener();
        setEnableAutoExpand(enableAutoExpand);
    }
    
    private void addDocumentListener() {
        JTextField textField = getTextField();
        textField.getDocument().addDocumentListener(this);
    }
    private void removeDocumentListener() {
        JTextField textField = getTextField();
        textField.getDocument().removeDocumentListener(this);
    }
    
    @Override
    public void setTree(JTree tree) {
        super.setTree(tree);
        
        if(tree == null)
            expansionState = null;
        else
            expansionState = TreeUtils.saveExpansionState(tree, 0);
    }
    
    public void setEnableAutoExpand(boolean enableAutoExpand) {
        if(this.enableAutoExpand != enableAutoExpand) {
            this.enableAutoExpand = enableAutoExpand;
            
            if(enableAutoExpand)
                addDocumentListener();
            else
                removeDocumentListener();
        }
    }
    public boolean isEnableAutoExpand() { return enableAutoExpand; }
    
    @Override
    public void applyFilter(String text) {
        super.applyFilter(text);
        
        if(enableAutoExpand) {
            JTree tree = getTree();
            if(tree != null) {
                // Empty text with a saved state first collapses everything below row 0, so nodes
                // opened by the filter do not stay open, then reloads the saved state; any other
                // text, or no saved state, expands every node.
                if(StringUtils.isNullOrEmpty(text) && expansionState != null) {
                    // Reset the tree to the previous expanded state excluding the root node
                    TreeUtils.expandAll(tree, tree.getPathForRow(0), false);
                    TreeUtils.loadExpansionState(tree, 0, expansionState);
                } else
                    TreeUtils.expandAll(tree, true); // Expand all nodes in the tree
            } // IF
        }
    }

    // ------------------ //
    // DocumentListener
    // ------------------ //
    @Override
    public void insertUpdate(DocumentEvent e) {
        // Note: this code is called even if the text field is not a focused component
        
        int insertedLength = e.getLength();
        int currentLength = e.getDocument().getLength();
        
        // Equal lengths mean the document was empty before this insert: typing 'a' into an empty
        // field gives 1 == 1 and saves the state, while a second key gives 1 against 2 and keeps
        // the earlier one.
        if(insertedLength == currentLength) {
            // A new text is typed in the field
            JTree tree = getTree();
            if(tree != null)
                expansionState = TreeUtils.saveExpansionState(tree, 0);
            else
                expansionState = null;
        }
    }
    @Override
    public void removeUpdate(DocumentEvent e) { }    
    @Override
    public void changedUpdate(DocumentEvent e) { }
}
