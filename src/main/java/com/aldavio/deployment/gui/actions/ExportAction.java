/*
 * Runs the export screen for the action's nodes on a background worker, disabling the main frame
 * while it runs and enabling it again when the task ends or fails. Any failure is wrapped so the
 * worker can show it to the user.
 */
package com.aldavio.deployment.gui.actions;

import com.indigo.utils.gui.SwingWorker;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.screen.ExportCopyGUI;

import java.awt.event.ActionEvent;

public class ExportAction extends DeploymentAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an Action for specified node.
	 * 
	 * @param node
	 */
	public ExportAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException{
		this(new DeploymentRepositoryTreeNode[] {node});
	}

	/**
	 * Constructs an Action for specified nodes.
	 * 
	 * @param nodes
	 */
	public ExportAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException {
		// The superclass rejects a null or empty node array and applies the GUI properties stored
		// under this action's ID.
		super(nodes, DefaultActionID.EXPORT.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		SwingWorker worker = new ExceptionSwingWorker() {
			
			@Override
			public Object backgroundTask() throws UserReportableException {
				try {
					DeploymentMainFrame.setActive(false);
					// The nodes are read when the task runs, so changes made through setTreeNodes
					// after construction are used.
					ExportCopyGUI.launch(ExportAction.this.getTreeNodes(), true);
				} catch (Exception ex) {
					throw new UserReportableException(ex);
				}
				
				return null;
			}

			@Override
            public void done() {
				DeploymentMainFrame.setActive(true);
			}
			
			
			@Override
			protected void reportExceptionToUser() {
				Object exception = get(); 
				DeploymentMainFrame.showMessage((Exception)exception);
				DeploymentMainFrame.setActive(true);
			}
		
		};
		worker.start();
		
	}
}
