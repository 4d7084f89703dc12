/*
 * Shows a filterable table of the workspace objects under one repository node. The table model
 * sits behind a quick filter field, and the table displays that field's filtered model.
 * populateData fills the real model from a worker, with the screen inactive until the load
 * finishes or fails. close also closes the table's detail windows when the base screen agrees to
 * close.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.utils.Log;
import com.indigo.utils.gui.SwingWorker;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.aldavio.configuration.ui.table.CustomTableFilterField;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.exception.ValidationException;
import com.aldavio.deployment.gui.common.ObjectTableModel;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DeploymentScreen;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.components.WorkspaceObjectTable;
import com.aldavio.deployment.gui.components.WorkspaceObjectTableModel;
import com.aldavio.deployment.gui.util.GUIUtil;

import javax.swing.JScrollPane;

/**
 * Screen that displays the workspace objects of a repository node.
 *
 */
public class WorkspaceObjectScreen extends DeploymentScreen {

	private static final long serialVersionUID = 1L;
	private WorkspaceObjectTable table = null;
	/**
	 * Kept so populateData can load rows from the same node the table was built for.
	 */
	private DeploymentRepositoryTreeNode node;

	/**
	 * @param node The repository node to fetch workspace objects from.
	 * @throws UserReportableException
	 * @throws ValidationException
	 */
	public WorkspaceObjectScreen(DeploymentRepositoryTreeNode node) throws UserReportableException, ValidationException {
		this(node, false);
	}
	
	public WorkspaceObjectScreen(DeploymentRepositoryTreeNode node, boolean showFullPath) throws UserReportableException, ValidationException {
		super(null, 2, 1);
		this.node = node;
		ObjectTableModel model = new WorkspaceObjectTableModel(node, showFullPath);
		QuickTableFilterField field = new CustomTableFilterField(model);
		// The table gets the filter's display model, so populateData has to unwrap it to reach the
		// WorkspaceObjectTableModel.
		table = new WorkspaceObjectTable(node, field.getDisplayTableModel());
		setEnableSelectionSyncOn(table, true);
		setEnableContextMenu(true);
		add(field, 1, 0);
		add(new JScrollPane(table), 1, 1);
	}

	
	/**
	 * Loads rows from a worker, which changes the shown table's model on the event thread. The
	 * screen stays inactive until done or the error handler re-enables it.
	 */
	public void populateData() {
		SwingWorker worker = new ExceptionSwingWorker() {
			public Object backgroundTask() throws UserReportableException {
				// A Runnable cannot throw this checked exception, so it is carried out in a
				// one-slot array and rethrown on the worker thread, where it reaches
				// reportExceptionToUser.
				final UserReportableException[] failure = new UserReportableException[1];
				GUIUtil.invokeAndWait(new Runnable() {
					public void run() {
						WorkspaceObjectTableModel model = (WorkspaceObjectTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), WorkspaceObjectTableModel.class);
						try {
							model.populateModel(node);
						} catch (UserReportableException e) {
							failure[0] = e;
						}
					}
				});
				if (failure[0] != null) {
					throw failure[0];
				}
				return null;
			}
			
			public void done() {
				repaint();
				TableUtils.autoResizeAllColumns(table, true);
				syncSelctionBetweenTableAndTree();
				setActive(true);
			}

			protected void reportExceptionToUser() {
				// Re-enables the screen first, so a failed load does not leave it inactive.
				setActive(true);
				Exception ex = (Exception) get();
				Log.logException(5, ex);
				getStatusBar().setMessage( "Could not populate the screen: " + ex.getMessage(), StatusMessageType.ERROR_MESSAGE);
			}
		};
		
		// Deactivated before the worker starts, so the screen cannot be used while it loads.
		setActive(false);
		worker.start();
	}

	public boolean close() {
		boolean closeable = super.close();
		// Detail windows are closed only when the base screen allows the close, and the same
		// answer is returned.
		if(closeable) {
			table.closeAllDetailWindows();
		}
		return closeable;
	}
}
