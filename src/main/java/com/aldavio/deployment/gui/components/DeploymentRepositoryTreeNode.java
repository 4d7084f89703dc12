package com.aldavio.deployment.gui.components;

import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.components.popupproviders.DefaultPopupMenuProvider;
import com.aldavio.deployment.gui.components.popupproviders.IPopupMenuProvider;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.utils.DeploymentPreferences;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base for all nodes of the repository trees; the tree model and renderer cast to this type.
 */
public abstract class DeploymentRepositoryTreeNode extends DefaultMutableTreeNode implements AliasableObject, CustomIconProviderNode, ILazyLoadOperation {

	private static final long serialVersionUID = 1L;
	
	private IPopupMenuProvider popupProvider;
	private Object object;
	protected final DeploymentGUIMode mode;
	
	private SyncStatus syncStatus;
	
	private String alias;
	
	protected boolean isImport;		// if the tree node model for import GUI
	private boolean isLoaded = false;		// If this node is loaded	
	private boolean supportLoadIcon = false;	// Whether this node supports load icon
	
	
	public DeploymentRepositoryTreeNode(DeploymentGUIMode mode, Object object, boolean createChildren) 
	  throws IllegalArgumentException, UserReportableException {
		this(mode, object, createChildren, false);
	}
	
	public DeploymentRepositoryTreeNode(DeploymentGUIMode mode, Object object, boolean createChildren, boolean fetchFreshData) 
		throws IllegalArgumentException, UserReportableException {
		// Rejected because the actual name is built from this object.
		if (object == null) {
			throw new IllegalArgumentException("Object cannot be null");
		}
		alias = null;
		this.mode = mode;
		this.object = object;
		syncStatus = SyncStatus.IN_SYNC;
		// The default provider is built around this node, so it passes the association check.
		setPopupMenuProvider(new DefaultPopupMenuProvider(this));
		if (createChildren){
			// createChildren is called here, before subclass field initializers have run, so
			// overrides must not rely on their own fields when children are created from the
			// constructor.
			refresh(fetchFreshData, false);
		}
	}
	
	public synchronized void refresh(boolean fetchFreshData, boolean load) throws UserReportableException {
		final List<? extends DeploymentRepositoryTreeNode> childList = createChildren(fetchFreshData, load);
		// Null keeps the current children untouched.
		if (childList == null) {
			return;
		}
		// A node of a tree has its children replaced on the event thread, which paints and expands
		// them; a node still being built has no parent yet and does it at once.
		Runnable replaceChildren = new Runnable() {
			public void run() {
				// Removed from the end so earlier indexes do not shift during the loop.
				for (int i = (getChildCount() - 1); i >= 0; i--) {
					remove(i);
				}	
				sortNodes(childList);
				//Now add all children.
				for (DeploymentRepositoryTreeNode child : childList) {
					// Appending at the end keeps the sorted order.
					insert(child, getChildCount());
				}
		
				// Import trees keep their hidden children.
				if (!isImport) {
					GUIUtil.filterHiddenChildNodesFrom(DeploymentRepositoryTreeNode.this, false);
				}
			}
		};
		if (getParent() == null) {
			replaceChildren.run();
		} else {
			GUIUtil.invokeAndWait(replaceChildren);
		}
	}
	
	protected void sortNodes(List<? extends DeploymentRepositoryTreeNode> children) {
		Collections.sort(children, new Comparator<DeploymentRepositoryTreeNode>() {
			public int compare(DeploymentRepositoryTreeNode o1, DeploymentRepositoryTreeNode o2) {
				// Sorted by display name, which may be an alias; String.compareTo is
				// case-sensitive, so "B" sorts before "a".
				return o1.toString().compareTo(o2.toString());
			}
		});
	}

	/**
	 * Create/ Fetch children from the Overriding presentation information objects at each level 
	 * @return the child nodes, or null to leave the current children unchanged
	 */
	protected abstract List<? extends DeploymentRepositoryTreeNode> createChildren(boolean fetchFreshData, boolean load) throws UserReportableException;

	public IPopupMenuProvider getPopupMenuProvider() {
		return popupProvider;
	}
	
	public void setPopupMenuProvider(IPopupMenuProvider popupProvider) throws IllegalArgumentException {
		// The provider must point back to this node; null clears it.
		if (popupProvider != null && !DeploymentRepositoryTreeNode.this.equals(popupProvider.getAssociatedNode())) {
			throw new IllegalArgumentException("The Popup Provider has a different associated node");
		}
		this.popupProvider = popupProvider;
	}
	
	/**
	 * Returns the object associated with this node.
	 * @return Underlying object represented by this node.
	 */
	public Object getWrappedObject() {
		return object;
	}
	
	/**
	 * Return this node's screen implementation, if any.
	 * @return the screen implementation for this node
	 */
	public abstract TreeAssociatedScreen getAssociatedScreen();
	
	/**
	 * Whether this node has a screen implementation or not.
	 * @return true if this node has a screen implementation; false otherwise
	 */
	public abstract boolean hasScreen();
	
	/**
	 * Register this node as the screen implementation for the object it wraps
	 * @return the node that previously was registered for this screen - possibly null 
	 */
	public abstract DeploymentRepositoryTreeNode registerAsOtherNodesScreen();
	
	public enum SyncStatus {
		IN_SYNC ("In Sync"),
		CHANGED_ON_SERVER_ONLY ("Changed on server only"),
		CHANGED_ON_CLIENT_ONLY ("Changed on client only"),
		CHANGED_ON_BOTH ("Changed on server and client"),
		
		EXISTS_ON_SERVER_ONLY ("Exists on server only"),
		EXISTS_ON_CLIENT_ONLY ("Exists on client only"),
		
		CHILDREN_NOT_IN_SYNC ("One or more children are not in sync");
		
		private String desc;
		SyncStatus(String desc) {
			this.desc = desc;
		}
		
		/**
		 * The description is also the tooltip text for unsynced rows.
		 */
		public String toString() {
			return desc;
		}
	}
	
	public final SyncStatus getSyncStatus() {
		return syncStatus;
	}
	
	public final void setSyncStatus(SyncStatus syncStatus) {
		if (this.syncStatus != syncStatus) {
			this.syncStatus = syncStatus;
		}
	}
	
	public Component modifyUnsyncNodeRenderer(JComponent sourceComponent, Component component) {
		SyncStatus status = getSyncStatus();
		// These two statuses leave the component's colors and tooltip unchanged.
		if (status == SyncStatus.IN_SYNC || status == SyncStatus.CHILDREN_NOT_IN_SYNC) {
			return component;
		}
		
		Color foreground = component.getForeground();
		
		//Change color to indicate the sync status visually.
    	switch (status) {
    		case CHANGED_ON_BOTH:
    			// Preference keys are worded differently from the status descriptions.
    			foreground = DeploymentPreferences.getColorFor("Changed on both Server and Client");
    			break;
    		case EXISTS_ON_SERVER_ONLY:
    			foreground = DeploymentPreferences.getColorFor("Exists only on Server");
    			break;
    		case CHANGED_ON_SERVER_ONLY:
    			foreground = DeploymentPreferences.getColorFor("Changed only on Server");
    			break;
    		case EXISTS_ON_CLIENT_ONLY:
    			foreground = DeploymentPreferences.getColorFor("Exists only on Client");
    			break;
    		case CHANGED_ON_CLIENT_ONLY:
    			foreground = DeploymentPreferences.getColorFor("Changed only on Client");
    			break;
    	}
    	// In tables the status color fills the cell background; elsewhere it colors the text.
    	if (sourceComponent instanceof JTable) {
    		component.setBackground(foreground);
    	} else {
    		component.setForeground(foreground);
    	}
    	if (component instanceof JComponent) {
    		((JComponent)component).setToolTipText(status.toString());
    	}
		return component;
	}
	
	public Icon getIcon(boolean sel, boolean expanded, boolean hasFocus) {
		return null;
	}
	
	public boolean isCheckBoxVisible() {
		return true;
	}
	
	public String getActualName() {
		return object.toString();
	}
	
	public final String getAliasName() {
		// Read once and cached; a null from the config is read again on every call.
		return (alias == null ? (alias = GUIUtil.readAliasNameFromConfig(this, false)) : alias);
	}
	
	@Override
	public final String toString() {
		// This display name is also the sort key for siblings.
		return GUIUtil.findDisplayNameFor(this);
	}

	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

	@Override
	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	@Override
	public boolean isLoadIconSupported() {
		return supportLoadIcon;
	}

	@Override
	public void setLoadIconSupported(boolean supportLoadIcon) {
		this.supportLoadIcon = supportLoadIcon;
	}

	@Override
	public LoadLevel getLoadLevel() {
		return ILazyLoadOperation.LoadLevel.NONE;
	}

	public DeploymentGUIMode getMode() {
		return mode;
	}
}
