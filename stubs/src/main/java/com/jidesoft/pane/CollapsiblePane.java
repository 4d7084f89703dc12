/* Stand-in for JIDE Grids (commercial JIDE product): only the members this project calls are present. */
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A titled section: clicking the title bar collapses or expands the content. Starts expanded.
 */
public class CollapsiblePane extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JLabel title;
    private Container content;
    private boolean collapsed;

    public CollapsiblePane(String title, Icon icon) {
        super(new BorderLayout());
        this.title = new JLabel(title, icon, JLabel.LEADING);
        this.title.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
        this.title.setOpaque(true);
        this.title.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setCollapsed(!collapsed);
            }
        });
        add(this.title, BorderLayout.NORTH);
    }

    public void setContentPane(Container content) {
        if (this.content != null) {
            remove(this.content);
        }
        this.content = content;
        add(content, BorderLayout.CENTER);
        content.setVisible(!collapsed);
        revalidate();
    }

    /** Draws the title bar highlighted. */
    public void setEmphasized(boolean emphasized) {
        title.setFont(title.getFont().deriveFont(emphasized ? Font.BOLD : Font.PLAIN));
        title.setBackground(emphasized ? UIManager.getColor("textHighlight") : UIManager.getColor("Panel.background"));
        title.setForeground(emphasized ? UIManager.getColor("textHighlightText") : UIManager.getColor("Label.foreground"));
    }

    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if (content != null) {
            content.setVisible(!collapsed);
        }
        revalidate();
        repaint();
    }
}
