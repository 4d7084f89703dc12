/*
 * Asks the user for a zip file, stores its folder as a preference, then opens the import screen
 * for that file and the action's nodes on a background worker. The main frame is disabled during
 * the import and enabled again when the worker finishes or reports a failure.
 */
package com.aldavio.deployment.gui.actions;

import com.indigo.neuron.gui.ExtensionFileFilter;
import com.indigo.utils.Log;
import com.indigo.utils.gui.SwingWorker;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.screen.ImportGUI;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

public class ImportAction extends DeploymentAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The all-files filter lets any file be picked, so the extension is checked again after the
	 * dialog closes.
	 */
	private static final FileFilter[] fileFilters = new FileFilter[] { new ExtensionFileFilter("All files(*.*)", new String[] { ".*" }),
		        new ExtensionFileFilter("zip files (*.zip)", new String[] { ".zip" }) };

	/**
	 * Constructs an Action for specified node.
	 * 
	 * @param node
	 */
	public ImportAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException {
		this(new DeploymentRepositoryTreeNode[] { node });
	}

	/**
	 * Constructs an Action for specified nodes.
	 * 
	 * @param nodes
	 */
	public ImportAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException {
		super(nodes, DefaultActionID.IMPORT.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String prefPath = null;
		try {
			// A failed preference read is only logged, and the chooser then opens with a null
			// start folder.
			prefPath = DeploymentMainFrame.getPreference().getValue("importFileDir", null);
		} catch (Exception ex) {
			Log.debug(getClass().getName(), "actionPerformed", "Could not load preference", ex);
		}
		JFileChooser chooser = GUIUtil.getFileChooser("Import", fileFilters, prefPath);
		int state = chooser.showOpenDialog(DeploymentMainFrame.getFrame());

		// Only cancel stops here; any other dialog result falls through to the selected-file
		// check.
		if (state == JFileChooser.CANCEL_OPTION) {
			return;
		}
		final File file = chooser.getSelectedFile();
		if (file != null) {
			String extension = FilenameUtils.getExtension(file.getName());

			// The check ignores case, so "backup.ZIP" passes while "backup.tar" or a name with no
			// extension is rejected before any preference is stored.
			if (!"zip".equalsIgnoreCase(extension)) {
				DeploymentMainFrame.showMessage("Invalid file selected for import, File :  " + file.getName(), StatusMessageType.ERROR_MESSAGE);
				return;
			}

			// Stored before the import starts, so the next chooser opens in this folder even if
			// the import fails.
			DeploymentMainFrame.getPreference().setValue("importFileDir", file.getParent());

			SwingWorker worker = new ExceptionSwingWorker() {

				@Override
				public Object backgroundTask() throws UserReportableException {
					try {
						DeploymentMainFrame.setActive(false);
						ImportGUI.launch(file, ImportAction.this.getTreeNodes());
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
					DeploymentMainFrame.setActive(true);
					// The failure wrapped in backgroundTask is read back through get() and shown
					// to the user.
					UserReportableException ex = (UserReportableException)get(); 
					DeploymentMainFrame.showMessage(ex);
				}
			};
			worker.start();
		}

	}

}
