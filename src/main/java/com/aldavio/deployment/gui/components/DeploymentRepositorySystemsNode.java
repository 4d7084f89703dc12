/*
 * Category node named SystemUsers that shows, in ADMIN mode only, the users from the shared list
 * whose names appear in the service's set of system users. Each matching user becomes a
 * UserWorkspaceObjectTreeNode in the children list supplied by the caller.
 */
package com.aldavio.deployment.gui.components;

import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.ExportImportUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DeploymentRepositorySystemsNode extends DeploymentRepositoryUserCategory {
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_SYSTEMUSERS_NODE_NAME= "SystemUsers";
	private ExportImportUtil data;

	public DeploymentRepositorySystemsNode(DeploymentGUIMode mode, List<UserWorkspaceObject> users) throws UserReportableException {
		this(mode, null, users);
	}
	
	public DeploymentRepositorySystemsNode(DeploymentGUIMode mode, ExportImportUtil data, List<UserWorkspaceObject> users) throws UserReportableException {
		// The export/import data and the user list go to the superclass, which holds users and
		// mode for updateChildrenNodes.
		super(mode, data, users, DEFAULT_SYSTEMUSERS_NODE_NAME);
	}

	private Set<String> getAllUsers() {
		Set<String> allUsers = new HashSet<String>();
		for(UserWorkspaceObject usr : users) {
			allUsers.add(usr.getUserName());
		}
		return allUsers;
	}	

	@Override
	public void updateChildrenNodes(ClientSideDeploymentManagementService service,
			List<DeploymentRepositoryTreeNode> childrenNodes) throws UserReportableException {
		try {
			// The system-user set is fetched before the mode check, so the service is called in
			// every mode.
			Set<String> systemUsers = service.getSystemUsers();
			// Outside ADMIN mode nothing is added, and the category stays empty.
			if(mode == DeploymentGUIMode.ADMIN) {
				for(UserWorkspaceObject user : users) {
					if(systemUsers.contains(user.getUserName())) {
						childrenNodes.add(new UserWorkspaceObjectTreeNode(mode, user));
					}
				}
			}
		} catch (Exception e) {
			// Service or node-construction failures are wrapped in UserReportableException.
			throw new UserReportableException(e);
		}
	}
	
}
