package com.aldavio.deployment.gui.components;

import com.indigo.utils.Log;
import com.indigo.utils.gui.ImageLoader;
import com.jidesoft.tree.SortableTreeModel;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Every node passed in is cast to DeploymentRepositoryTreeNode; any other node type fails with
 * ClassCastException.
 */
public class DeploymentRepositoryTreeModel extends SortableTreeModel {
	
	private DeploymentRepositoryTreeNode root;
	private DeploymentGUIMode mode;
	
	public DeploymentRepositoryTreeModel(DeploymentGUIMode mode) throws UserReportableException {
		this.mode = mode;
		root = new DeploymentRepositoryRootNode(mode);
	}
	
	/**
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getRoot()
	 */
	public Object getRoot() {
		return root;
	}

	/**
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
	 */
	public Object getChild(Object parent, int index) {
		boolean returnDummyNode = false;
		try {
			// DefaultMutableTreeNode throws ArrayIndexOutOfBoundsException for an index outside
			// the current children, e.g. while lazily loaded children are not there yet; a
			// placeholder is returned instead.
			TreeNode child = ((DeploymentRepositoryTreeNode)parent).getChildAt(index);
			if (child != null) {
				return child;
			}
			returnDummyNode = true;
		} catch (ArrayIndexOutOfBoundsException e) {
			returnDummyNode = true;
		}
		try {
			// A new placeholder is built on each call, so two calls never return the same object
			// and getIndexOfChild gives -1 for it.
			return returnDummyNode ? new DummyTreeNode("Please wait...") : null;
		} catch (UserReportableException ex) {
			Log.logException(5, "Unable to create dummy node", ex);
		}
		// Null is returned only when the placeholder itself cannot be built.
		return null;
	}

	/**
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
	 */
	public int getChildCount(Object parent) {
		return ((DeploymentRepositoryTreeNode)parent).getChildCount();
	}

	/**
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
	 */
	public boolean isLeaf(Object node) {
		return ((DeploymentRepositoryTreeNode)node).isLeaf();
	}

	/**
	 * (non-Javadoc)
	 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object, java.lang.Object)
	 */
	public int getIndexOfChild(Object parent, Object child) {
		return ((DeploymentRepositoryTreeNode)parent).getIndex((DeploymentRepositoryTreeNode)child);
	}
	

	/**
	 * Dummy node which will be rendered for those nodes (for eg. workspace contents)
	 * which will be loaded lazily.
	 */
	private class DummyTreeNode extends DeploymentRepositoryTreeNode {

		private static final long serialVersionUID = 1L;
		private Icon icon = ImageLoader.loadAsIcon("images/icons/help.updates.manual.gif");
		
		public DummyTreeNode(String name) throws UserReportableException {
			super(DeploymentRepositoryTreeModel.this.mode, name, false); //make sure you do not load children for Dummy node
		}

		@Override
		public Icon getIcon(boolean sel, boolean expanded, boolean hasFocus) {
			return icon;
		}

		/**
		 * (non-Javadoc)
		 * @see com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode#createChildren(boolean, boolean)
		 */
		@Override
		protected List<? extends DummyTreeNode> createChildren(boolean fetchFreshData, boolean load) throws UserReportableException {
			// a dummy node never has children
			return new ArrayList<DummyTreeNode>();
		}

		/**
		 * (non-Javadoc)
		 * @see com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode#hasScreen()
		 */
		@Override
		public boolean hasScreen() {
			return false;
		}

		/**
		 * (non-Javadoc)
		 * @see com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode#registerAsOtherNodesScreen()
		 */
		@Override
		public DeploymentRepositoryTreeNode registerAsOtherNodesScreen() {
			return null;
		}

		/**
		 * (non-Javadoc)
		 * @see com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode#getAssociatedScreen()
		 */
		@Override
		public TreeAssociatedScreen getAssociatedScreen() {
			return null;
		}
	}

	/**
	 * Refresh this tree from the specified nodes..
	 * @param source
	 * @param nodes 
	 */
	public void refresh(final Object source, final DeploymentRepositoryTreeNode[] nodes, boolean load) throws UserReportableException {
		// All nodes are reloaded with fresh data before listeners hear of any change.
		for (final DeploymentRepositoryTreeNode node : nodes) {
			node.refresh(true, load);
		}		
		Runnable r = new Runnable() {
			public void run() {
				// One structure-change event at the nearest common ancestor covers every refreshed
				// node.
				TreePath path = GUIUtil.formTreePath(GUIUtil.findCommonParent(nodes));
				fireTreeStructureChanged(source, path);
			}
		};
		// Listeners must be notified on the event thread; invokeAndWait blocks the caller until
		// they have been.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				// The interrupt status is kept so the caller can see it.
				Thread.currentThread().interrupt();
				Log.logException(5, e);
			} catch (Exception e) {
				// A listener failure is only logged; refresh still returns normally.
				Log.logException(5, e);
			}
		}
	}

}
