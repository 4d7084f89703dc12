package com.aldavio.deployment.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Small icon-only button drawn at the end of a tree row whose object has dependencies. It is only
 * painted by the tree's renderer; DeploymentRepositoryTree detects clicks on it from
 * PREFERRED_SIZE, so the button's real size must equal it.
 */
public class DependencyButton extends JButton {

	private static final long serialVersionUID = 1L;

	public static final Dimension PREFERRED_SIZE = new Dimension(16, 16);

	public DependencyButton() {
		super(new DependencyIcon());
		setToolTipText("Show dependencies");
		setBorder(BorderFactory.createEmptyBorder());
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
		setOpaque(false);
		setPreferredSize(PREFERRED_SIZE);
		setMinimumSize(PREFERRED_SIZE);
		setMaximumSize(PREFERRED_SIZE);
	}

	/**
	 * Two linked boxes: the object and the object it depends on.
	 */
	private static class DependencyIcon implements Icon {

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color old = g.getColor();
			g.setColor(new Color(40, 90, 170));
			g.drawRect(x + 1, y + 1, 6, 6);
			g.drawRect(x + 8, y + 8, 6, 6);
			g.drawLine(x + 7, y + 4, x + 11, y + 4);
			g.drawLine(x + 11, y + 4, x + 11, y + 8);
			g.setColor(old);
		}

		public int getIconWidth() {
			return PREFERRED_SIZE.width;
		}

		public int getIconHeight() {
			return PREFERRED_SIZE.height;
		}
	}
}
