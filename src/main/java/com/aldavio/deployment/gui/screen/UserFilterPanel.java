package com.aldavio.deployment.gui.screen;

import com.indigo.neuron.gui.multimonitor.MultiMonitorOptionPane;
import com.indigo.utils.Log;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.global.UserGroupAccessor;
import com.aldavio.configuration.ui.common.StandardPanel;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.CollectionUtils;

/**
 * This class displays panel with various groupBy options 
 * like by users, groups, roles etc. 
 *
 */
public class UserFilterPanel extends StandardPanel implements ItemListener{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Static, so the static confirmSelection can reach it. Each new instance replaces the value,
     * so the most recently built panel's dialog is the one kept.
     */
    private static JDialog dialog;
    
    private JComponent groupPanel=null;
    private JComponent userPanel=null;
    private JComponent rolesPanel=null;
    private JComboBox<String> comboBox=null;
    /**
     * Static so confirmSelection can use it as the parent of its dialogs. It is shared by all
     * instances and replaced by each new one.
     */
    private static JPanel currentPanel= null;
    private CheckBoxTree tree=null;
    private CheckBoxTree rolesTree=null;
    private MultiCheckBoxUsersPanel multiCBusersPanel;
    private Set<String> selectedUsers;
    
    private static final int USER_TYPE= 0;
    private static final int GROUP_TYPE= 1;
    private static final int ROLE_TYPE= 2;
    
    private static final String CATEGORY_NONE="NONE";
    private static final String CATEGORY_GROUP="GROUPS";
    private static final String CATEGORY_ROLE="ROLES";
    
    private static final String ROLE_ADMIN="ADMIN";
    private static final String ROLE_TRADER="TRADER";
    private static final String ROLE_SUPER_ADMIN="SUPER ADMIN";
    private static final String ROLE_RESTRICTED_ADMIN="RESTRICTED ADMIN";
    
	public UserFilterPanel (JDialog dialog){
		super (3,1);
		createGUI();
		// Set after createGUI. The Launch listener reads it only when clicked, so this order is
		// enough.
		UserFilterPanel.dialog=dialog;
	}
	
	/**
	 * This method creates GUI
	 */
	private void createGUI(){
			
			// create panel with all users
			userPanel = createUsersPanel();
			
			// create panel with groups tree
			groupPanel = createGroupsPanel();
			
			// create panel with roles
			rolesPanel=createRolesPanel();
			
			comboBox = createComboBox();
			// Attached only after the items are added, so the first selection made while filling
			// the combo never reaches itemStateChanged while currentPanel is still null.
			comboBox.addItemListener(this);
			
			JPanel comboBoxPanel= new JPanel (new FlowLayout(FlowLayout.RIGHT));
	        comboBoxPanel.add(new JLabel("Group by: "));
	        comboBoxPanel.add(comboBox);
	        add(comboBoxPanel,1d,0d);
			
	        currentPanel= new JPanel(new BorderLayout());
	        
	        //setting panel size for users panel
	        currentPanel.setPreferredSize(new Dimension(400, 400));
	        
	        currentPanel.add(userPanel,BorderLayout.CENTER);
	        add(currentPanel, 1d, 1d);
	        
	        JPanel buttonPanel =createButtonPanel();
	        add(buttonPanel,1d,2d);

	}
	
	/**
	 * It creates button panel with submit button. 
	 * On submit it confirms the users who are selected
	 * @return
	 */
	private JPanel createButtonPanel(){
		// action listener on submit button
        ActionListener listener = new ActionListener() {
        	 public void actionPerformed(ActionEvent event) {
        		 selectedUsers = getSelectedUsers();
        		 confirmSelection(selectedUsers,dialog);
        	 }
        };
		
        JPanel buttonPanel = multiCBusersPanel.createButtonPanel("Launch", listener);
		
		return buttonPanel;
	}
	
	/**
	 * Confirm user selection before showing DMTAdmin GUI
	 * If neither of user is selected - show message
	 * @param selectedUsers
	 * @param dialog
	 */
	public static void confirmSelection(Set<String> selectedUsers,JDialog dialog){
		// A null or empty set shows the warning and leaves the dialog open.
		if (CollectionUtils.isNotEmpty(selectedUsers)){
			int option = MultiMonitorOptionPane.showConfirmDialog(	
				currentPanel,
				"DMT Admin GUI would be shown only for selected user(s). \n Click on Yes To Continue.",
				"Confirm Selection", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
			
			// Choosing No or closing the prompt returns with the dialog still open.
			if (option==JOptionPane.YES_OPTION){
				// pass the selected users to the deployment service
				try{
					// If the service call throws, the error is logged and the dialog stays open.
					ClientSideDeploymentManagementService service=ClientSideDeploymentManagementService.getInstance();
					service.setSelectedUsers(selectedUsers);
				        // close the dialog
				        dialog.dispose();
				}catch(Exception e){
					Log.error(UserFilterPanel.class.getName(),"actionPerformed",e.getMessage());
				}
			}
			else{
				return;
			}
        }
		// user hasn't selected any user
        else{
        	MultiMonitorOptionPane.showMessageDialog(currentPanel,
        			 "Please select any user(s).", "Warning",
        			 JOptionPane.WARNING_MESSAGE);
        }
	}
	
	/**
	 * This method creates roles panel(JScrollPaine)
	 * with check box tree in it. CheckBox Tree contains roles as parent node 
	 * and users with that roles as its child nodes.
	 * @return
	 */
	private JComponent createRolesPanel(){
		
		try{
			// Will store all users who has corresponding roles
			Set<String> adminUsers=new HashSet<String>();
			Set<String> traderUsers=new HashSet<String>();
			Set<String> superAdminUsers=new HashSet<String>();
			Set<String> restAdminUsers=new HashSet<String>();
			
			Set<Config> allUsersConfig= ConfigManagerFactory.getInstance().getConfigManager().getUsers();
			List<String> values =null;
			String userID=null;
			
			// With no user configs, or if reading them throws, rolesTree stays null and no panel
			// is returned, so createComboBox leaves ROLES out.
			if (allUsersConfig!=null && !allUsersConfig.isEmpty()){
				for (Config userConfig:allUsersConfig){
					// extract user roles from config
					values =(List<String>)userConfig.getValue("Roles");
					userID= userConfig.getId();  //this is user name
					if(values!=null && !values.isEmpty()){
						for (String value:values){
							
							// Matching is exact and case-sensitive. Role names other than the four
							// constants are ignored.
							if(value.equals(ROLE_ADMIN)){
								adminUsers.add(userID);
							}
							if(value.equals(ROLE_TRADER)){
								traderUsers.add(userID);
							}
							if(value.equals(ROLE_SUPER_ADMIN)){
								superAdminUsers.add(userID);
							}
							if(value.equals(ROLE_RESTRICTED_ADMIN)){
								restAdminUsers.add(userID);
							}
						}
						
					}
				}
				DefaultMutableTreeNode root= new DefaultMutableTreeNode("Roles");
				
				root.add(getNode(ROLE_ADMIN,adminUsers));
				root.add(getNode(ROLE_TRADER,traderUsers));
				root.add(getNode(ROLE_SUPER_ADMIN,superAdminUsers));
				root.add(getNode(ROLE_RESTRICTED_ADMIN,restAdminUsers));
				rolesTree=new CheckBoxTree(root);
			}
		}
		catch(Exception e){
			Log.error(UserFilterPanel.class.getName(),"createRolesPanel",e.getMessage());
		}
		if (rolesTree == null)
			return null;
		
		JPanel rolePanel= new JPanel(new BorderLayout());
		rolePanel.add(new JLabel("Select role(s) from the list below:"),BorderLayout.NORTH);
		rolePanel.add(new JScrollPane(rolesTree),BorderLayout.CENTER);
		
		return rolePanel;
	}
	
	/**
	 * This method creates hierarchy of thr nodes
	 * @param role
	 * @param users
	 * @return
	 */
	private MutableTreeNode getNode(String role,Set<String> users){
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NodeObject(role, ROLE_TYPE));
		// A role with no users still gets a node, with no children.
		if(users!=null && !users.isEmpty()){
			// TreeSet sorts by natural String order, which is case-sensitive, so "Zed" comes
			// before "adam".
			TreeSet<String> sortedUsers= new TreeSet<String>(users);
			for(String user:sortedUsers){
				DefaultMutableTreeNode userNode= new DefaultMutableTreeNode(new NodeObject(user, USER_TYPE));
				node.add(userNode);
			}
		}
		return node;
	}
	
	/**
	 * This method creates groups panel(JScrollPaine)
	 * with check box tree in it. CheckBox Tree contains groups as parent nodes
	 * and their users as child nodes. Returns null if there are no groups.
	 * @return
	 */
	private JComponent createGroupsPanel(){
		
		
		// When there are no groups, this returns null and createComboBox leaves GROUPS out of the
		// combo.
		Set<String> groups=UserGroupAccessor.getInstance().getGroups();
		
		JPanel groupsPanel =null;
		
		if(groups!=null && !groups.isEmpty()){
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Groups");
			TreeSet<String> sortedGroups= new TreeSet<String>(groups);

			Set<DefaultMutableTreeNode> allUserNodes = new HashSet<DefaultMutableTreeNode>();

			for (String group:sortedGroups){

				//creating first level as group
				DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(new NodeObject(group,GROUP_TYPE));

				// getting users belonging to the group
				List<String> users = UserGroupAccessor.getInstance().getUsers(group);

				// group may be empty
				if(users!=null && !users.isEmpty()){
					// The TreeSet sorts the names and drops repeated ones within a group. A user
					// in two groups gets a node under each.
					TreeSet<String> sortedUsers= new TreeSet<String>(users);
					for(String user:sortedUsers){
						DefaultMutableTreeNode userNode = new DefaultMutableTreeNode(new NodeObject(user,USER_TYPE));
						groupNode.add(userNode);
						allUserNodes.add(userNode);
					}
				}
				root.add(groupNode);
			}
			tree= new CheckBoxTree(root);
			
			groupsPanel= new JPanel(new BorderLayout());
			groupsPanel.add(new JLabel("Select group(s) from the list below:"),BorderLayout.NORTH);
			groupsPanel.add(new JScrollPane(tree),BorderLayout.CENTER);
		}
		return groupsPanel;
		
	}
	
	/**
	 * Creates CheckBox panel of all the users using MultiCheckBoxUsersPanel
	 * @return
	 */
	private JComponent createUsersPanel(){

		Set<String> allUsers = UserGroupAccessor.getInstance().getUsers();
		// The user list is sorted here. The panel is expected to show the names in this given
		// order.
		String[] allUsersArray = allUsers.toArray(new String[allUsers.size()]);
		Arrays.sort(allUsersArray);

		multiCBusersPanel = new MultiCheckBoxUsersPanel();
		// create panel with all users
		JPanel usersPanel = multiCBusersPanel.createCheckBoxPanel(allUsersArray);

		return usersPanel;
	}
	
	/**
	 * It creates comboBox and add options in it
	 * @return
	 */
	 private JComboBox<String> createComboBox() {
		 // This also sets the field, and it runs before the listener is attached.
		 comboBox = new JComboBox<String>();
		 comboBox.addItem(CATEGORY_NONE);//default selection
		 comboBox.setSelectedIndex(0);
		 if (groupPanel!=null){
			 comboBox.addItem(CATEGORY_GROUP);
		 }
		 if(rolesPanel!=null){
			 comboBox.addItem(CATEGORY_ROLE);
		 }
		 return comboBox;
	 }
	 
	 /**
	  * TreeNode Object to hold Name as well its type.
	  *
	  */
	 class NodeObject {
		 public final String name;
		 public final int type;

		 private NodeObject(String name, int type) {
			 this.name = name;
			 this.type = type;
		 }

		 @Override
		 public String toString() {
			 // The tree renders nodes by toString, so only the name is shown, not the type.
			 return name;
		 } 
	 }
	 
	 /**
	  * Implemented abstract method of the ItemListener interface
	  */
	 public void itemStateChanged(ItemEvent e) {
		 
		 // Each change also fires DESELECTED for the old item; only SELECTED swaps the panel, so
		 // it is swapped once.
		 if (e.getStateChange() == ItemEvent.SELECTED) {    
			 Object selectedObj = comboBox.getSelectedItem();
			 if(selectedObj!=null){
				 
				 if(selectedObj.toString().equals(CATEGORY_NONE)){	 
					 currentPanel.removeAll();
					 currentPanel.add(userPanel,BorderLayout.CENTER);
					 currentPanel.revalidate();
					 currentPanel.repaint();
				 }
				 else if(selectedObj.toString().equals(CATEGORY_GROUP)){	 
					 currentPanel.removeAll();
					 currentPanel.add(groupPanel,BorderLayout.CENTER);
					 currentPanel.invalidate();
					 currentPanel.revalidate();	
					 currentPanel.repaint();
				 }
				 else if(selectedObj.toString().equals(CATEGORY_ROLE)){
					 currentPanel.removeAll();
					 currentPanel.add(rolesPanel,BorderLayout.CENTER);
					 currentPanel.invalidate();
					 currentPanel.revalidate();	
					 currentPanel.repaint();
				 }
			 }
		 }
	 }
	 
	 /**
	  * returns all the users that are selected by the user
	  * @return
	  */
	 public Set<String> getSelectedUsers(){
		 	
		 	// Only the view currently shown in the combo is read. Checks made in the other views
		 	// are ignored.
		 	Object selectedObject = comboBox.getSelectedItem();
		 	Set<String> selectedUsers = new HashSet<String>();
		 	if(selectedObject!=null){
				if(selectedObject.toString().equals(CATEGORY_NONE)){
					//get the list of all the checked items in UserPanel
					List<String> users= multiCBusersPanel.getSelectedItems();
					selectedUsers.addAll(users);
				}
				else if(selectedObject.toString().equals(CATEGORY_GROUP)){
					// A user checked under two groups is returned once, since the result is a set.
					return getUsersOfTree(tree);
				}
				else if(selectedObject.toString().equals(CATEGORY_ROLE)){
					return getUsersOfTree(rolesTree);
				}
		 	}
		 	return selectedUsers;
	 }
	 
	 /**
	  * 
	  * @param tree
	  * 
	  * @return all users belonging to the selected groups/roles.
	  */
	 private Set<String> getUsersOfTree(CheckBoxTree tree){
		     Set<String> selectedUsers = new HashSet<String>();
		     final CheckBoxTreeSelectionModel selectModel = tree.getCheckBoxTreeSelectionModel();         

		            if (!selectModel.isSelectionEmpty()) {
		                final TreePath selectedPaths[] = selectModel.getSelectionPaths();
		                for (final TreePath selectedPath : selectedPaths) {
		                	// check whether any of the selected path is not partially selected
		                	if (!selectModel.isPartiallySelected(selectedPath)){
		                	
		                		final Object node = selectedPath.getLastPathComponent();
		                		if (node instanceof DefaultMutableTreeNode) {
		                			final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node;
		                			//travers hierarchy and get all the users selected in group/roles
		                			Set<String> users =getGroupUsers(parentNode);
		                			selectedUsers.addAll(users);
		                		}
		                	}
		                }
		            }
		            
		            return selectedUsers;
	 }
	 
	 /**
	  * Recursive. Only nodes of USER_TYPE contribute names; group, role and root nodes are just
	  * descended into.
	  */
	 private Set<String> getGroupUsers(final DefaultMutableTreeNode grpNode){
		 Set<String> selectedUsers= new HashSet<String>();
		 
		 Object obj = grpNode.getUserObject();
		 if(obj instanceof NodeObject){
			 NodeObject nodeObject=(NodeObject)obj;
			if(nodeObject.type==USER_TYPE){
				selectedUsers.add(nodeObject.name);
			}
		 }
		 
		 //travers all user nodes tree hierchy
		 Enumeration<?> grpChildEnum= grpNode.children();
		 
		 
		 while (grpChildEnum.hasMoreElements()) { // If has children
			Object grpChild = grpChildEnum.nextElement();
			if(grpChild instanceof DefaultMutableTreeNode){
				Set<String> users =getGroupUsers((DefaultMutableTreeNode)grpChild);
				selectedUsers.addAll(users);
			}
        }
		 return selectedUsers;  
	 }

}
