/*
 * Swing checkbox tree for repository nodes whose cell renderer shows each node's sync state,
 * lazy-load state and, optionally, a dependency button beside the label. The tree-wide
 * checkBoxVisible flag gates every per-node checkbox, and showDependency can only be on while
 * checkboxes are. The renderer and the mouse handler stay in step on one layout rule: the button
 * sits at the trailing edge of the row. A left click there on a node with dependencies opens the
 * dependency view, but only inside a DependencyWindow.
 */
package com.aldavio.deployment.gui.components;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeCellRenderer;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.screen.DependencyViewManager;
import com.aldavio.deployment.gui.screen.DependencyWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * IMP: This class does not work with defaultmutabletreenodes. Make sure the tree node you are associating this with extends DeploymentRepositoryTreeNode.
 */
public class DeploymentRepositoryTree extends CheckBoxTree {

	private static final long serialVersionUID = 1L;
	private boolean checkBoxVisible;
	
	private boolean showDependency; //set the show dependency on only when checkbox is visible
	
    public DeploymentRepositoryTree(TreeModel model) {
    	// Defaults to no checkboxes, which also forces showDependency off even though the next
    	// constructor passes true.
    	this(model, false);
    }
    
    public DeploymentRepositoryTree(TreeModel model, boolean checkBoxVisible) {
    	this(model, checkBoxVisible, true);
    }
    
    public DeploymentRepositoryTree(TreeModel model, boolean checkBoxVisible, boolean showDependency) {
    	super(model);
    	this.checkBoxVisible = checkBoxVisible;
    	// For example (model, false, true) ends with showDependency false, so no dependency button
    	// is rendered or hit-tested as clicked.
    	this.showDependency = checkBoxVisible ? showDependency : false;
	}

	/**
	 * Make the checkbox invisible by default. Override and provide your checkbox appearance logic by overriding.
	 */
	public boolean isCheckBoxVisible(TreePath treePath) {
		// The tree flag is a master switch: a node can hide its own checkbox but cannot show one
		// when the tree flag is false. A null path or a non-DeploymentRepositoryTreeNode falls
		// back to the tree flag.
		if (treePath != null) {
			Object treeNode = treePath.getLastPathComponent();
			if (treeNode != null && treeNode instanceof DeploymentRepositoryTreeNode) {
				return !checkBoxVisible ? false : ((DeploymentRepositoryTreeNode) treeNode).isCheckBoxVisible();
			}
		}
		return checkBoxVisible;
    }
	
	/**
	 * Override to change tool tip.
	 */
	@Override
	protected CheckBoxTreeCellRenderer createCellRenderer(TreeCellRenderer renderer) {
		return super.createCellRenderer(new CustomCellRenderer());
	}
	
	/**
	 * Override to open the dependency view when the dependency button is clicked.
	 */
	@Override
	protected Handler createHandler() {
		return new CustomHandler(this);
	}
	
	/**
	 * One renderer instance serves every row, so each call must reset any state a previous row may
	 * have left, such as tooltip, icon and button visibility.
	 */
	private class CustomCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		private JPanel panel = null;
		private JButton button = null;

		private CustomCellRenderer() {
			panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			button = new DependencyButton();
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
		boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Called first so the default text and folder or leaf icon are set, letting the steps
			// below override the icon.
			super.getTreeCellRendererComponent(tree, value, sel, 
				expanded, leaf, row, hasFocus);
		
			if(value instanceof CustomIconProviderNode) {
				CustomIconProviderNode nodeHavingIcon = (CustomIconProviderNode)value;
				Icon icon = nodeHavingIcon.getIcon(sel, expanded, hasFocus);
				//If it's null then use default open and close folder icons..
				if (icon != null) {
					setIcon(icon);
				}
			}
		
			if (value instanceof DeploymentRepositoryTreeNode) {
				DeploymentRepositoryTreeNode node = (DeploymentRepositoryTreeNode)value;
				if (node.getSyncStatus() != DeploymentRepositoryTreeNode.SyncStatus.IN_SYNC) {
					setToolTipText(node.getSyncStatus().toString());
					node.modifyUnsyncNodeRenderer(tree, this);
					// Wraps whatever icon is current at this point, including a custom node icon,
					// adding the red marker.
					setIcon(new SyncIcon(Color.RED, getIcon()));
				} else {
					// Cleared explicitly because the reused renderer would otherwise keep the
					// tooltip of the last out-of-sync row.
					setToolTipText(null);
				}
				// Lazy-load icons apply only in ADMIN mode, only to nodes that support them, and
				// never in the tree named ImportGUITree. A loaded node shows its own icon,
				// replacing the icon chosen above, while an unloaded one gets the blue marker.
				boolean supportLazyLoad = true;
				if (tree.getName() != null && tree.getName().equals("ImportGUITree")) {
					supportLazyLoad = false;
				}
				if (supportLazyLoad && DeploymentMainFrame.getMode() == DeploymentGUIMode.ADMIN && node.isLoadIconSupported()) {
					setIcon(node.isLoaded() ? node.getIcon(sel, expanded, hasFocus) : new NotLoadedIcon(getIcon()));
				}
			}
			
			if(showDependency) {
				// Re-adding a component that is already a child moves it rather than duplicating
				// it, so the panel holds just the label followed by the button.
				panel.add(this);
				panel.add(button);

				// Hidden first so a button shown for an earlier row does not carry over.
				button.setVisible(false);
				if (value instanceof IDependentObject) {
					IDependentObject dependentObj = (IDependentObject)value;
					if(dependentObj.hasDependency()){ //show the dependency button only for objects that have dependencies
						button.setVisible(true);
					}
				}
				if (!sel) {
					panel.setBackground(getBackgroundNonSelectionColor());
				}
				return panel;
			}
			
			return this;
		} 
		
		public class SyncIcon implements Icon {
			private Icon icon = null;
			private Color syncColor = Color.RED;
			
			public SyncIcon(Color syncColor, Icon icon) {
				this.icon = icon;
				this.syncColor = syncColor;
			}
			
			public void paintIcon(Component c, Graphics g, int x, int y) {
				icon.paintIcon(c, g, x, y);
				// Marker is a third of the icon size drawn at the graphics origin, e.g. a 16x16
				// icon gets a 5x5 square (16/3 = 5).
				final int width = getIconWidth()/3;
				final int height = getIconHeight()/3;					
				g.clearRect(0, 0, width, height);
				g.setColor(syncColor);
				g.fillRect(0, 0, width, height);
			}

			public int getIconWidth() {
				return icon.getIconWidth();
			}

			public int getIconHeight() {
				return icon.getIconHeight();
			}
		}
	}
	
	/**
	 * Renderer for not loaded yet icon.
	 */
	public class NotLoadedIcon implements Icon {
		private Icon icon = null;
		
		public NotLoadedIcon(Icon icon) {
			this.icon = icon;
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y) {
			icon.paintIcon(c, g, x, y);
			// Quarter size, e.g. a 16x16 icon gets a 4x4 blue disc at the graphics origin.
			final int width = getIconWidth()/4;
			final int height = getIconHeight()/4;					
			g.clearRect(0, 0, width, height);
			g.setColor(Color.BLUE);
			g.drawOval(0, 0, width, height);
			g.fillOval(0, 0, width, height);
		}

		public int getIconWidth() {
			return icon.getIconWidth();
		}

		public int getIconHeight() {
			return icon.getIconHeight();
		}
	}

	protected static class CustomHandler extends Handler {

		/**
		 * Singleton is looked up once when the handler is built and shared by all clicks.
		 */
		private DependencyViewManager dependencyManager = DependencyViewManager.getInstance();
		
		public CustomHandler(CheckBoxTree cTree) {
			super(cTree);
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Superclass runs first so checkbox toggling still works; the dependency view opens
			// only for a left click outside the checkbox that lands on the button area of a
			// WorkspaceObjectTreeNode.
			super.mouseClicked(e);
			TreePath path = getLeftClickPath(e);
			if (path != null) {
				if (!clicksInCheckBox(e, path)) {
		    		if (clicksOnButton(e, path)) {
		    			Object component = path.getLastPathComponent();
		    			if (component instanceof WorkspaceObjectTreeNode) {
		    				Window window = SwingUtilities.getWindowAncestor(_tree);    				
		    				if (window instanceof DependencyWindow) {                          
		    					dependencyManager.showWindow(window, (WorkspaceObjectTreeNode)component);
		    				}   						
		    			}
		    		}
		    	}
			}
		}
		
		private TreePath getLeftClickPath(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e)) {
				//return null if not left mouse button
				return null;
			}
			// Returns null when the click is not on any row.
			return _tree.getPathForLocation(e.getX(), e.getY());
		}
		
		private boolean clicksOnButton(MouseEvent e, TreePath path) {
			if (path == null || !(path.getLastPathComponent() instanceof IDependentObject)) {
				return false;	
			}
			//the button is only shown for objects that have dependencies
			if (path.getLastPathComponent() instanceof IDependentObject) {
				if (!((IDependentObject)path.getLastPathComponent()).hasDependency()) {
					return false;
				}				
			}			
			// Hit test uses only the x position against the row bounds, matching the button's
			// trailing position. Left to right with rect.x=20, width=120 and a 16-pixel button
			// needs x > 124; right to left needs x < 36.
			Rectangle rect = _tree.getPathBounds(path);
			if (_tree.getComponentOrientation().isLeftToRight()) {
				return e.getX() > rect.x + rect.width - DependencyButton.PREFERRED_SIZE.width;
			} else {
				return e.getX() < rect.x + DependencyButton.PREFERRED_SIZE.width;
			}
		}

	}
	
   
}
