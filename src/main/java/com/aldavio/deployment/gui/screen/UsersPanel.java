/*
 * Lets the user pick target users in one of three categories chosen from a combo box: connected
 * users and system users as checkbox lists, and groups as a checkbox tree of group nodes with
 * member user nodes. Construction fetches the user lists from the deployment service and group
 * membership from the config manager. Normally the users of the given nodes become source users
 * and are left out of every view; with selectByDefault the source set stays empty, and those users
 * are pre-checked instead. getSelectedUsers reads only the view matching the combo box's current
 * category. updateTargetList rebuilds all three views so they keep only the given users, and it
 * relies on normalUsers, allSystemUsers and usertoGroupMap having been set during construction.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.ui.SelectableListModel;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.deployment.gui.common.SelectAllNoneButtonPanel;
import com.aldavio.deployment.gui.common.StandardPanel;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.library.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.MapUtils;

public class UsersPanel extends StandardPanel implements ItemListener{

	private static final long serialVersionUID = 1L;
	/**
	 * Checkbox list behind the USERS category.
	 */
	private CheckBoxList targetList = null;
	/**
	 * Stays null when the group map is empty, because createGroupsPanel then builds nothing.
	 */
	private CheckBoxTree tree = null;
	private JComboBox comboBox = null;
	private JComponent groupPanel = null;
	private JComponent userPanel = null;
	private JComponent systemUserPanel = null;
	private CheckBoxList systemUsersTargetList = null;
	/**
	 * Holder whose single child is swapped by itemStateChanged to show the chosen category's view.
	 */
	private JPanel currentPanel = null;
	/**
	 * Repository nodes whose users are either excluded as source users or pre-checked, depending
	 * on selectByDefault.
	 */
	private DeploymentRepositoryTreeNode nodes[] = null;
	/**
	 * Type tags stored in NodeObject, so getGroupUsers can tell user nodes from group nodes.
	 */
	private static final int USER_TYPE = 0;
	private static final int GROUP_TYPE = 1;
	/**
	 * Group name to member names, filled by usersToGroupMap and reused by updateTargetList to
	 * rebuild the tree.
	 */
	private HashMap<String, Set<String>> usertoGroupMap = null;
	private static final String USER_CATEGORY = "USERS";
	private static final String GROUP_CATEGORY = "GROUPS";
	private static final String SYSTEM_USER_CATEGORY = "SYSTEM_USERS";
	/**
	 * Filled in createGUI only when selectByDefault is false; each create*Panel call removes these
	 * names from its view.
	 */
	private Set<String> sourceUsers = new HashSet<String>();
	/**
	 * Full system-user set from the service, kept unfiltered so updateTargetList can filter it
	 * again.
	 */
	private Set<String> allSystemUsers = null;
	/**
	 * Full connected-user array from the service, kept for the same purpose in updateTargetList.
	 */
	private String normalUsers[] = null;

	public UsersPanel( DeploymentRepositoryTreeNode usersels[] ) throws Exception {
		this( usersels, false );
	}

	public UsersPanel( DeploymentRepositoryTreeNode usersels[], boolean selectByDefault ) throws Exception
	{
		super( 2, 1 );
		nodes = usersels;
		// Builds every view here, so all fields that other methods use are set once the
		// constructor returns.
		createGUI( selectByDefault );
	}

	/**
	 * Returns a new set built only from the view that the combo box currently names; checks made
	 * in hidden views are ignored. For example, with USERS chosen and alice and bob checked, the
	 * result is {alice, bob}.
	 */
	public Set<String> getSelectedUsers(){
		Object selectedObject = comboBox.getSelectedItem();
		Set<String> selectedUsers = new HashSet<String>();
		if ( selectedObject != null ){
			if ( selectedObject.toString().equals( USER_CATEGORY ) ){
				Object values[] = targetList.getCheckBoxListSelectedValues();
				if ( values != null && values.length > 0 ){
					String users[] = new String[values.length];
					for( int i=0; i<values.length; i++ ){
						users[i] = values[i].toString();
					}
					selectedUsers.addAll( Arrays.asList( users ) );
				}
			} else if ( selectedObject.toString().equals( GROUP_CATEGORY ) ){
				// Each fully selected path adds every user under its last node: a checked group
				// gives all of its members, and a checked user gives only itself. The set drops a
				// user who is reached through two groups.
				CheckBoxTreeSelectionModel selectModel = tree.getCheckBoxTreeSelectionModel();
				if ( !selectModel.isSelectionEmpty() ){
					TreePath selectedPaths[] = selectModel.getSelectionPaths();
					for( TreePath selectedPath : selectedPaths ){
						// only looking at fully selected nodes
						if ( !selectModel.isPartiallySelected( selectedPath ) ){
							Object node = selectedPath.getLastPathComponent();
							if ( node instanceof DefaultMutableTreeNode ){
							DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node;
								Set<String> users = getGroupUsers( parentNode );
								selectedUsers.addAll( users );
							}
						}
					}
				}
			} else if ( selectedObject.toString().equals( SYSTEM_USER_CATEGORY ) ){
				Object values[] = systemUsersTargetList.getCheckBoxListSelectedValues();
				if ( values != null && values.length > 0 ){
					String users[] = new String[values.length];
					for( int i=0; i<values.length; i++ ){
						users[i] = values[i].toString();
					}
					selectedUsers.addAll( Arrays.asList( users ) );
				}
			}
		}
		return selectedUsers;
	}

	/**
	 * The parameter shadows the field sourceUsers, so the field is not changed. Collections.sort
	 * reorders the caller's list in place. For example, with normalUsers {a, b, c} and sourceUsers
	 * [c, a], the target list becomes [a, c].
	 */
	public void updateTargetList( List<String> sourceUsers ){
		Collections.sort( sourceUsers );
		ArrayList<String> filteredUsers = new ArrayList<String>( Arrays.asList(normalUsers) );
		filteredUsers.retainAll(sourceUsers);
		Collections.sort(filteredUsers);
		targetList.setModel( new SelectableListModel( filteredUsers ) );
		
		// Update systemUsersTargetList.
		ArrayList<String> filteredSystemUsers = new ArrayList<String>(allSystemUsers);
		filteredSystemUsers.retainAll(sourceUsers);
		Collections.sort(filteredSystemUsers);
		systemUsersTargetList.setModel(new SelectableListModel(filteredSystemUsers));
		try{
			// Every group in the map gets a node, even one left with no matching members, which
			// then shows as an empty leaf.
			DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Groups" );
			TreeSet<String> sortedGroups = new TreeSet<String>( usertoGroupMap.keySet());
			Set<DefaultMutableTreeNode> allUserNodes = new HashSet<DefaultMutableTreeNode>();
			for( String group : sortedGroups ){
				DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode( new NodeObject( group, GROUP_TYPE ) );
				// If the map holds null for a group, this constructor throws, and the catch below
				// reports it.
				Set<String> usersToShow = new HashSet<String>(usertoGroupMap.get(group));
				// Only show the group members that are among the given source users.
				usersToShow.retainAll(sourceUsers);
				if ( usersToShow != null && !usersToShow.isEmpty() ){
					TreeSet<String> sortedUsers = new TreeSet<String>( usersToShow );
					for( String user : sortedUsers ){
						DefaultMutableTreeNode userNode = new DefaultMutableTreeNode( new NodeObject( user, USER_TYPE ) );
						groupNode.add( userNode );
						allUserNodes.add( userNode );
					}
				}
				root.add( groupNode );
			}
			// sortedGroups is empty exactly when tree was never created, so this check keeps
			// setModel from being called on null.
			if ( !sortedGroups.isEmpty() ){
				tree.setModel( new DefaultTreeModel(root) );
			}
		} catch( Exception e ){
			// The failure is shown as a status message instead of being thrown; the two lists
			// already updated above keep their new models.
			DeploymentMainFrame.showMessage( "Error occured while updating the user panel :: " + e.getMessage(), StatusMessageType.ERROR_MESSAGE );
		}
	}

	/**
	 * Gets all the users under this group recursively
	 * @param grpNode
	 * @return
	 */
	private Set<String> getGroupUsers( DefaultMutableTreeNode grpNode ){
		Set<String> selectedUsers = new HashSet<String>();
		
		// Group nodes carry GROUP_TYPE, so only user nodes add their own name; the root's user
		// object is a plain string and adds nothing.
		Object obj = grpNode.getUserObject();
		if ( obj instanceof NodeObject ){
			NodeObject nodeObject = (NodeObject)obj;
			if ( nodeObject.type == USER_TYPE ){
				selectedUsers.add( nodeObject.name );
			}
		}
		
		// Recursion covers any depth, although the trees built here have only two levels. For a
		// group with children u1 and u2 the result is {u1, u2}.
		Enumeration<?> grpChildEnum = grpNode.children();
		while( grpChildEnum.hasMoreElements() ){
			Object grpChild = grpChildEnum.nextElement();
			if ( grpChild instanceof DefaultMutableTreeNode ){
				Set<String> users = getGroupUsers( (DefaultMutableTreeNode)grpChild );
				selectedUsers.addAll( users );
			}
		}

		return selectedUsers;
	}

	/**
	 * sourceUsers must be filled before the three create*Panel calls, which remove those names.
	 * groupPanel must exist before createComboBox, which offers GROUPS only when groupPanel is
	 * non-null.
	 */
	private void createGUI ( boolean selectByDefault ) throws Exception{
		if ( !selectByDefault ){
			for( DeploymentRepositoryTreeNode userNode : nodes ){
				// The user node's toString is taken as the user name; any exception propagates out
				// of the constructor.
				UserWorkspaceObjectTreeNode user = GUIUtil.getUserNodeOf( userNode );
				sourceUsers.add( user.toString() );
			}
		}
		userPanel = createUsersPanel( selectByDefault ); 
		groupPanel = createGroupsPanel( selectByDefault );
		systemUserPanel = createSystemUsersPanel(selectByDefault);
		comboBox = createComboBox();
		// The listener is attached after createComboBox has set the initial selection, so that
		// selection does not trigger a view swap.
		comboBox.addItemListener( this );
		JPanel comboBoxPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		comboBoxPanel.add( new JLabel( "Category: "));
		comboBoxPanel.add( comboBox );
		add( comboBoxPanel, 1, 0 );
		// Starts on the users view, matching the combo box's initial USERS selection.
		currentPanel = new JPanel( new BorderLayout() );
		currentPanel.add( userPanel, BorderLayout.CENTER );
		add( currentPanel, 1, 1 );
	}

	/**
	 * Creates the JComponent to contain a list of system users
	 * @param selectByDefault - Flag indicating whether the users of the given nodes should be selected by default
	 * @throws Exception
	 * @return the created JComponent
	 */
	private JComponent createSystemUsersPanel(boolean selectByDefault) throws Exception{
		ClientSideDeploymentManagementService service= ClientSideDeploymentManagementService.getInstance();
		// allSystemUsers keeps the full set; only the local copy drops source users. For example,
		// {sys2, sys1, src} with source {src} is shown as [sys1, sys2], because the TreeSet sorts
		// the names.
		allSystemUsers= service.getSystemUsers();
		Set<String> sytemUsers = new HashSet<String>( allSystemUsers );
		sytemUsers.removeAll(sourceUsers);
		
		JPanel lowerPanel = new JPanel( new BorderLayout() );
		systemUsersTargetList = new CheckBoxList( new Vector<String>( new TreeSet( sytemUsers ) ) );
		systemUsersTargetList.setClickInCheckBoxOnly( false );
		// In this mode sourceUsers is empty, so every system user is listed and the nodes' users
		// are checked by matching names.
		if ( selectByDefault ){
			Set<String> selectedUsers = getUsersToBeSelected();
			ListModel listModel = systemUsersTargetList.getModel();
			int listSize = listModel.getSize();
			for( int i=0; i<listSize; i++ ){
				if ( selectedUsers.contains( listModel.getElementAt(i) ) ){
					systemUsersTargetList.addCheckBoxListSelectedIndex( i );
				}
			}
		}
		lowerPanel.add( new JScrollPane( systemUsersTargetList ), BorderLayout.CENTER );
		lowerPanel.add( new JLabel( "Select user(s) from the list below:" ), BorderLayout.NORTH );
		lowerPanel.add( SelectAllNoneButtonPanel.createInstance( systemUsersTargetList ), BorderLayout.SOUTH );
		return lowerPanel;
	}
	
	/**
	 * Items are added in the order USERS, SYSTEM_USERS, then GROUPS only if the groups view
	 * exists. The method also assigns the comboBox field.
	 */
	private JComboBox createComboBox() {
		comboBox = new JComboBox();
		comboBox.addItem( USER_CATEGORY );
		comboBox.setSelectedIndex( 0 );
		comboBox.addItem( SYSTEM_USER_CATEGORY );
		if ( groupPanel != null ){
			comboBox.addItem( GROUP_CATEGORY );
		}
		return comboBox;
	}

	/**
	 * User object of each tree node; toString gives the text the tree shows, and type marks the
	 * node as a group or a user.
	 */
	private class NodeObject {
		public final String name;
		public final int type;
		private NodeObject( String aName, int aType ) {
			name = aName;
			type = aType;
		}
		public String toString() {
			return name;
		}
	}

	private JComponent createGroupsPanel( boolean selectByDefault ) throws Exception {
		// Fills usertoGroupMap first. When the map is empty, the method returns null, so the
		// GROUPS item is left out and tree stays null.
		usersToGroupMap();
		if (MapUtils.isNotEmpty(usertoGroupMap)){

			DefaultMutableTreeNode root = new DefaultMutableTreeNode( "Groups" );
			TreeSet<String> sortedGroups = new TreeSet<String>( usertoGroupMap.keySet());
			Set<DefaultMutableTreeNode> allUserNodes = new HashSet<DefaultMutableTreeNode>();
			for( String group : sortedGroups ){
				DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode( new NodeObject( group, GROUP_TYPE ) );
				Set<String> users = new HashSet<String>(usertoGroupMap.get(group));
				// Source users are hidden inside each group; for example, group dev {a, b} with
				// source {a} shows only b.
				users.removeAll(sourceUsers);
				if ( users != null && !users.isEmpty() ){
					TreeSet<String> sortedUsers = new TreeSet<String>( users );
					for( String user : sortedUsers ){
						DefaultMutableTreeNode userNode = new DefaultMutableTreeNode( new NodeObject( user, USER_TYPE ) );
						groupNode.add( userNode );
						allUserNodes.add( userNode );
					}
				}
				root.add( groupNode );
			}
	
			tree = new CheckBoxTree( root );
	
			// A user who belongs to two groups has a separate node under each, so allUserNodes
			// holds both and both get checked.
			if ( selectByDefault ){
				Set<String> users = getUsersToBeSelected();
				List<TreePath> paths = new ArrayList<TreePath>();
				for( DefaultMutableTreeNode userNode : allUserNodes ){
					if ( users.contains( ((NodeObject)userNode.getUserObject()).name ) ){
						paths.add( GUIUtil.formTreePath( userNode ) );
					}
				}
				tree.getCheckBoxTreeSelectionModel().addSelectionPaths( paths.toArray( new TreePath[paths.size()] ));
			}
			return new JScrollPane( tree );
		}
		return null;
	}
	
/**
 * Create the JComponent to contain a list of users.
 * 
 * @param selectByDefault flag to indicate whether to select the users of the given nodes by default
 * @throws Exception
 * @return the created JComponent
 */
	private JComponent createUsersPanel( boolean selectByDefault ) throws Exception{
		// normalUsers keeps the full array for updateTargetList; the displayed set drops source
		// users and is sorted by the TreeSet.
		ClientSideDeploymentManagementService service= ClientSideDeploymentManagementService.getInstance();
		normalUsers = service.getConnectedToBSUsers();
		Set<String> users = new HashSet<String>( Arrays.asList( normalUsers ));
		users.removeAll(sourceUsers);
		
		JPanel lowerPanel = new JPanel( new BorderLayout() );
		targetList = new CheckBoxList( new Vector<String>( new TreeSet( users ) ) );
		targetList.setClickInCheckBoxOnly( false );
		// Pre-checks list rows whose value equals one of the nodes' user IDs.
		if ( selectByDefault ){
			Set<String> selectedUsers = getUsersToBeSelected();
			ListModel listModel = targetList.getModel();
			int listSize = listModel.getSize();
			for( int i=0; i<listSize; i++ ){
				if ( selectedUsers.contains( listModel.getElementAt(i) ) ){
					targetList.addCheckBoxListSelectedIndex( i );
				}
			}
		}
		lowerPanel.add( new JScrollPane( targetList ), BorderLayout.CENTER );
		lowerPanel.add( new JLabel( "Select user(s) from the list below:" ), BorderLayout.NORTH );
		lowerPanel.add( SelectAllNoneButtonPanel.createInstance( targetList ), BorderLayout.SOUTH );
		return lowerPanel;
	}

	/**
	 * Collects user IDs from the nodes and skips null or empty IDs; a null or empty node array
	 * gives an empty set.
	 */
	private Set<String> getUsersToBeSelected(){
		Set<String> selectedUsers = new HashSet<String>();
		if ( nodes != null && nodes.length > 0 ){
			for( DeploymentRepositoryTreeNode node : nodes ){
				String user = GUIUtil.getUserIDFrom(node);
				if ( !StringUtils.nullOrEmpty( user ) ){
					selectedUsers.add( user );
				}
			}
		}
		return selectedUsers;
	}
	public void itemStateChanged(ItemEvent e) {
		// The combo box also fires an event for the deselected item, so only the SELECTED event
		// swaps the view.
		if (e.getStateChange() == ItemEvent.SELECTED){
			Object selectedObj = comboBox.getSelectedItem();
			if ( selectedObj != null ){
				if ( selectedObj.toString().equals( USER_CATEGORY ) ){
					// removeAll followed by add keeps exactly one view in the holder; revalidate
					// lays it out again and repaint redraws it. The GROUPS branch can run only
					// when groupPanel exists, because that item is added only then.
					currentPanel.removeAll();
					currentPanel.add( userPanel, BorderLayout.CENTER );
					currentPanel.invalidate();
					currentPanel.revalidate();
					currentPanel.repaint();
				} else if ( selectedObj.toString().equals( GROUP_CATEGORY ) ){
					currentPanel.removeAll();
					currentPanel.add( groupPanel, BorderLayout.CENTER );
					currentPanel.invalidate();
					currentPanel.revalidate();
					currentPanel.repaint();
				} else if ( selectedObj.toString().equals( SYSTEM_USER_CATEGORY )){
					currentPanel.removeAll();
					currentPanel.add( systemUserPanel, BorderLayout.CENTER);
					currentPanel.invalidate();
					currentPanel.revalidate();
					currentPanel.repaint();
				}
			}
		}
	}
	
	/**
	 * Create a map of users corresponding to groups.
	 */
	private void usersToGroupMap(){
		try{
			// The map is created before any lookup, so it is non-null, possibly partly filled,
			// even when the lookup fails.
			usertoGroupMap = new HashMap<String, Set<String>>();
			Set<String> groups = ConfigManagerFactory.getInstance().getConfigManager().getAllGroups();
			for(String group:groups){
				// A cast or lookup failure for one group ends the loop; it is reported by the
				// catch below, and earlier groups stay in the map.
				HashSet<String> users =  (HashSet) ConfigManagerFactory.getInstance().getConfigManager().getUsers(group);
				usertoGroupMap.put(group, users);
			}
		}catch(Exception e){
			DeploymentMainFrame.showMessage("Error occured geting users :: "+e.getMessage(), StatusMessageType.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Get property sourceUsers
	 * @return
	 */
	public Set<String> getSourceUsers() {
		// Returns the live field, so changes made by the caller affect this panel's set.
		return sourceUsers;
	}

	/**
	 * Add a user to property sourceUsers
	 * @param user
	 */
	public void setSourceUsers(String user) {
		// Adds one name rather than replacing the set; the views already built are not rebuilt.
		this.sourceUsers.add(user);
	}
}
