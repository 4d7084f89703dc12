/* Stand-in for the trading platform's com.aldavio.library.ui.tree.TreeExpandCollapsePanel: only the members the Deployment Manager calls. */
package com.aldavio.library.ui.tree;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Two small buttons, "+" expanding every row of the tree and "-" collapsing them all.
 */
public class TreeExpandCollapsePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JTree tree;

    public TreeExpandCollapsePanel(JTree tree) {
        super(new FlowLayout(FlowLayout.LEADING, 1, 0));
        this.tree = tree;
        JButton expand = createButton("+", "Expand all");
        expand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandAll();
            }
        });
        JButton collapse = createButton("-", "Collapse all");
        collapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                collapseAll();
            }
        });
        add(expand);
        add(collapse);
    }

    private static JButton createButton(String text, String toolTip) {
        JButton button = new JButton(text);
        button.setToolTipText(toolTip);
        button.setMargin(new Insets(0, 4, 0, 4));
        button.setFocusable(false);
        return button;
    }

    /** Expands rows top-down; rows made visible by an expansion are expanded in turn. */
    void expandAll() {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
    }

    /** Collapses rows bottom-up, leaving only the top-level rows. */
    void collapseAll() {
        for (int row = tree.getRowCount() - 1; row >= 0; row--) {
            tree.collapseRow(row);
        }
        if (tree.isRootVisible() && tree.getRowCount() > 0 && !tree.getShowsRootHandles()) {
            tree.expandRow(0);
        }
    }
}
