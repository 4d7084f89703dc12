/*
 * Concrete user category shown under the name "Users". In admin mode it adds a node for each user
 * in the inherited users list whose name the service reports as connected. In any other mode it
 * adds nothing.
 */
package com.aldavio.deployment.gui.components;

import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.ExportImportUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class DeploymentRepositoryUserNode extends DeploymentRepositoryUserCategory {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_USERS_NODE_NAME = "Users";

    private ExportImportUtil data;

    public DeploymentRepositoryUserNode(DeploymentGUIMode mode, List<UserWorkspaceObject> users)
            throws UserReportableException {
        // Passing null data makes the node a non-import node.
        this(mode, null, users);
    }

    public DeploymentRepositoryUserNode(DeploymentGUIMode mode, ExportImportUtil data,
            List<UserWorkspaceObject> users) throws UserReportableException {
        super(mode, data, users, DEFAULT_USERS_NODE_NAME);
    }

    @Override
    public void updateChildrenNodes(ClientSideDeploymentManagementService service,
            List<DeploymentRepositoryTreeNode> childrenNodes) throws UserReportableException {
        try {
            // The connected names go into a set, so each user is checked with one lookup.
            HashSet<String> connectedToBS = new HashSet<>(Arrays.asList(service.getConnectedToBSUsers()));

            if (mode == DeploymentGUIMode.ADMIN) {
                for (UserWorkspaceObject user : users) {
                    // Example: users a, b and c with only b connected yields a single node, for b.
                    if (connectedToBS.contains(user.getUserName())) {
                        childrenNodes.add(new UserWorkspaceObjectTreeNode(mode, user));
                    }
                }
            }
        } catch (Exception e) {
            // Service failures reach the caller wrapped as a UserReportableException.
            throw new UserReportableException(e);
        }
    }
}
