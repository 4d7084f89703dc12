/*
 * Opens the export and copy screen for the selected tree nodes from a background worker, keeping
 * the main frame disabled while that task runs.
 */
package com.aldavio.deployment.gui.actions;

import com.indigo.utils.gui.SwingWorker;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.screen.ExportCopyGUI;

import java.awt.event.ActionEvent;

public class CopyAction extends DeploymentAction {

	private static final long serialVersionUID = 1L;

	public CopyAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException {
		this(new DeploymentRepositoryTreeNode[] {node});
	}
	
	public CopyAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException {
		super(nodes, DefaultActionID.COPY.toString());
	}
	
	/**
	 * This method calls the GUI 
	 * to select the source and destination objects
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		SwingWorker worker = new ExceptionSwingWorker() {

			public Object backgroundTask() throws UserReportableException {

				try {

					// Disable the main frame, then launch the ExportCopyGUI
					DeploymentMainFrame.setActive(false);
					// Any exception from launching is wrapped in a UserReportableException, whose
					// message then comes from the root cause.
					ExportCopyGUI.launch(getTreeNodes(), false);	
					return null;
				}

				catch (Exception ex) {
					throw new UserReportableException(ex);
				}
			}

			// Re-enables the frame after the task; reportExceptionToUser does the same, so the
			// failure path also ends with the frame active.
			public void done() {
				DeploymentMainFrame.setActive(true);
			}
			
			protected void reportExceptionToUser() {
				// On this path get returns the thrown exception, which is cast and shown.
				Object exception = this.get();
				DeploymentMainFrame.showMessage((Exception)exception);
				DeploymentMainFrame.setActive(true);
			}

		}; 
		worker.start();
	}

}
