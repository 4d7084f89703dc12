/*
 * Shows every user from UserGroupAccessor in a filterable, sortable table with a checkbox column
 * and each user's roles and groups, then passes the checked usernames to
 * UserFilterPanel.confirmSelection when Launch is pressed. The constructor order matters:
 * initUserData fills allUsers and the static allUsersConfig, createGUI builds the table from them
 * through getUserData and also creates quickSearchPanel, and layoutCompnents then stacks the
 * search field, table and button. The dialog is stored last, but the Launch listener reads it only
 * at click time.
 */
package com.aldavio.deployment.gui.screen;

import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.FilterableTreeTableModel;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTreeTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.tooltip.ExpandedTipUtils;
import com.aldavio.admin.ui.CheckBoxHeader;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.global.UserGroupAccessor;
import com.aldavio.deployment.data.UserData;
import com.aldavio.deployment.gui.common.UserDataPanelRow;
import com.aldavio.deployment.gui.common.UserDataTableModel;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class UserTablePanel extends JPanel {
		
	private JDialog dialog;
	private  ArrayList<String> allUsers; // all users
	
	//all components of the panel
	private JPanel tablePanel;
	private JPanel quickSearchPanel;
	private JPanel buttonPanel;
	/**
	 * Static, so every instance shares the configs most recently loaded by initUserData.
	 */
	private static Set<Config> allUsersConfig;
	private UserDataTableModel model;
	private JideTable table;
	
	public UserTablePanel(JDialog dialog){
		initUserData();
		createGUI();
		layoutCompnents();
		this.dialog = dialog;
	}
	
	private void initUserData(){
		allUsers = new ArrayList<String>(UserGroupAccessor.getInstance().getUsers());
		Collections.sort(allUsers);
		// If reading the configs throws, allUsersConfig keeps its earlier value; when that is
		// null, getUserConfig returns null for every user and each user's roles stay null.
		try {
			allUsersConfig=ConfigManagerFactory.getInstance().getConfigManager().getUsers();
		} catch (Exception e) {
		}
	}
	
	private void createGUI(){
		tablePanel=createTablePanel();
		buttonPanel=createButtonPanel();
	}
	
	private JPanel createTablePanel() {
		// The checkbox column of every row starts unchecked, because getUserData builds each
		// UserData with false.
		model = new UserDataTableModel(getUserData());
		quickSearchPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

	    // Set Filter field
		QuickTableFilterField filterField = new QuickTableFilterField(model);
	    filterField.setObjectConverterManagerEnabled(true);
	    quickSearchPanel.add(filterField);

	    // Models are chained as model, then the filter field's display model, then a filterable
	    // and a sortable tree table model, so the table's row indexes can differ from the model's.
	    SortableTreeTableModel<UserDataPanelRow> sortableTreeTableModel =new SortableTreeTableModel<UserDataPanelRow>(new FilterableTreeTableModel(filterField.getDisplayTableModel()));
	    sortableTreeTableModel.setDefaultSortableOption(2);
	    sortableTreeTableModel.setSortableOption(UserDataTableModel.UserDataColumnValues.SELECT.getIndex(),1);//restricting sorting of this column as its using checkbox renderer
	    table=new SortableTable(sortableTreeTableModel);
	    AutoFilterTableHeader header = new AutoFilterTableHeader(table);
	    header.setAutoFilterEnabled(true);
	    header.setUseNativeHeaderRenderer(true);
	    table.setTableHeader(header);
	    
	    // The header renderer is a checkbox; toggling it reaches ToggleSelectionListener, which
	    // checks or unchecks every row through model.changeSelection.
	    TableColumn checkBoxColumn = table.getColumnModel().getColumn(UserDataTableModel.UserDataColumnValues.SELECT.getIndex());
		
		//this class handles toggle selection of all checkbox in the column HEADER	
		checkBoxColumn.setHeaderRenderer(new CheckBoxHeader(new ToggleSelectionListener(model)));

	    ExpandedTipUtils.install(table.getTableHeader());
	    ExpandedTipUtils.install(table);

	    JPanel tablePanel = new JPanel();
	    tablePanel.setLayout(new GridBagLayout());
	    

	    JScrollPane scroll=new JScrollPane(table);
	    tablePanel.add(scroll);
	    return tablePanel;
	}
	
	private void layoutCompnents(){
		JPanel middlePanel= new JPanel();
		middlePanel.setLayout(new BoxLayout(middlePanel,BoxLayout.PAGE_AXIS));
		
		//adding all components to the middle panel
		middlePanel.add(quickSearchPanel);
		middlePanel.add(tablePanel);
		middlePanel.add(buttonPanel);
		
		//adding middle panel to the parent
		this.add(middlePanel);
	}

	public void setModel(List<UserData> list){
		// A null or empty list leaves the table unchanged; otherwise rows are appended after the
		// existing ones, not replacing them.
		if (CollectionUtils.isEmpty(list))
			return;
		for (UserData data : list) {
		  model.addRow(new UserDataPanelRow(data));	    	
	    }
		TableUtils.autoResizeAllColumns(this.table);
	}
	
	private JPanel createButtonPanel(){
		// action listener on submit button
        ActionListener listener = new ActionListener() {
        	 public void actionPerformed(ActionEvent event) {
        		Set<String> selectedUsers = getSelectedUsers();
        		UserFilterPanel.confirmSelection(selectedUsers,dialog);
        	 }
        };
        
        JPanel buttonPanel= new JPanel(new FlowLayout(FlowLayout.CENTER));
	    JButton submit_btn= new JButton("Launch");
   		
   		buttonPanel.add(submit_btn);
	   
        submit_btn.addActionListener(listener);
        return buttonPanel;
	}
	
	  /**
	  * returns all the users that are selected by the user
	  * @return
	  */
	 public Set<String> getSelectedUsers(){
		List<String> selectedUsersList= new ArrayList<String>();
		// Only rows currently shown count, so a checked user hidden by the quick filter or the
		// header auto-filter is not returned.
		for (int i=0;i<table.getRowCount();i++){
			// Maps view row i back through the wrapper models to the row of the base model, so
			// that sorting or filtering still reads the right user.
			int modelRowNum = TableModelWrapperUtils.getActualRowAt(table.getModel(), i, model);
			// The cell value goes through toString, so only a value whose text is "true" in any
			// letter case counts as checked.
			Boolean isChecked=Boolean.valueOf(model.getValueAt(modelRowNum, UserDataTableModel.UserDataColumnValues.SELECT.getIndex()).toString());
			if(isChecked){
				UserDataPanelRow row = (UserDataPanelRow)model.getRowAt(modelRowNum);
				String user=(String)row.getValueAt(UserDataTableModel.UserDataColumnValues.USERNAME.getIndex());
				selectedUsersList.add(user);
			}
		}
		// Duplicates collapse and list order is lost.
		Set<String> selectedUsers= new HashSet<String>(selectedUsersList);
		return selectedUsers;
	 }
	
	public List<UserData> getUserData(){
		
		List<UserData> userDataList= new ArrayList<UserData>();
		
		for(String user:allUsers){
			//fetch groups and roles
			List<String> groups=UserGroupAccessor.getInstance().getGroups(user);
			Config userConfig=getUserConfig(user);
			List<String> roles =getRoles(userConfig);
			//creating UserData object
			UserData userData=new UserData(false,user,StringUtils.join(roles,","),StringUtils.join(groups,","));
			userDataList.add(userData);
		}
		return userDataList;
	}
	
	private List<String> getRoles(Config userConfig){
		// no config found for the user
		if (userConfig==null)
			return null;
		return (List<String>)userConfig.getValue("Roles");
	}
	
	/**
	 * Linear search matching the username against each config id; returns null when nothing
	 * matches or no configs were loaded.
	 */
	private static  Config getUserConfig(String user){
		if (allUsersConfig!=null && !allUsersConfig.isEmpty()){
			for (Config userConfig:allUsersConfig){
				if(user.equals(userConfig.getId())){
					return userConfig;
				}
			}
		}
		return null;
	}
	
	//listener class on table header for toggling selection
	private class ToggleSelectionListener implements ItemListener {

		private UserDataTableModel tableModel;

		ToggleSelectionListener(UserDataTableModel tableModel) {
			super();
			this.tableModel = tableModel;

		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// A checked header makes changeSelection(true) check every row; an unchecked header
			// clears every row.
			boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
			this.tableModel.changeSelection(selected);
		}

	}
}
