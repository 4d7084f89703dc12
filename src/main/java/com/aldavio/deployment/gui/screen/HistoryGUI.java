/*
 * Shows a modal dialog that lists exported dumps fetched from the server, with a filter field
 * above the table and an import button in each row. launch() gets the single shared instance and,
 * on the event thread, packs and centres it, starts populateData and shows it. close() disposes
 * the dialog and clears INSTANCE, so the next launch builds a new one. populateData fetches the
 * file list on a background worker and replaces the table rows on the event thread; the refresh
 * button runs it again. A row's import button downloads that file into a per-user temp directory,
 * which is wiped first, and passes the zip to ImportGUI; both workers disable the screen while
 * they run.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.utils.gui.ButtonUtil;
import com.indigo.utils.gui.SwingWorker;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.aldavio.configuration.ui.table.CustomTableFilterField;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.ObjectTable;
import com.aldavio.deployment.gui.common.ObjectTableModel;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideExportImportService;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.library.filesystem.FileObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class HistoryGUI extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the one open dialog; close() sets it back to null.
	 */
	private static HistoryGUI INSTANCE = null;
	private Screen screen;
	private JTable table;
	private JButton cancelButton;
	private JButton refreshButton;

	private HistoryGUI()
	{
		super(DeploymentMainFrame
				.getFrame(), "History");
		setLayout(new BorderLayout());
		setModal(true);
		createGUI();
		// The window's close button goes through close() as Cancel does, so INSTANCE is cleared
		// either way.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
	}

	private void close()
	{
		setVisible(false);
		dispose();
		// Without this reset, getInstance would return a disposed dialog on the next launch.
		INSTANCE = null;
	}

	private JButton createImportButton()
	{
		JButton button = DeploymentMainFrame.settings
				.createButton("import_history", true);
		return button;
	}

	private void createGUI()
	{
		// The three components are added below in row order: filter field, scrolling table, button
		// panel.
		screen = new Screen(3, 1, true);
		List<ObjectTableModel.ColumnData> columns = new ArrayList<ObjectTableModel.ColumnData>();
		columns.add(new ObjectTableModel.ColumnData("File Name", FileObject.class, "#getAttribute",
				new Class[] { String.class }, new String[] { FileObject.DefaultAttributes.NAME }));
		columns.add(new ObjectTableModel.ColumnData("File Size (bytes)", FileObject.class,
				"#getAttribute", new Class[] { String.class }, new String[] { FileObject.DefaultAttributes.FILE_SIZE }));
		ObjectTableModel.ColumnData lastModCol=new ObjectTableModel.ColumnData("Last Modified", FileObject.class, "#getAttribute", new Class[] { String.class }, new String[]{FileObject.DefaultAttributes.LAST_MODIFIED_TIME});
		columns.add(lastModCol);
		// The import column must stay last, because isCellEditable, getCellEditor and the width
		// setup all find it as the final column index.
		columns.add(new ObjectTableModel.ColumnData("Import", createImportButton()));
		TableModel model = new ObjectTableModel(columns)
		{
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int rowIndex, int columnIndex)
			{
				// the last column holds the import button
				if (columnIndex == getColumnCount() - 1)
				{
					return true;
				}
				else
				{
					return super.isCellEditable(rowIndex, columnIndex);
				}
			}

		};
		// The table shows the filter field's display model, which wraps the ObjectTableModel, so
		// view rows and columns must be mapped back through TableModelWrapperUtils before the
		// underlying model is read.
		QuickTableFilterField field = new CustomTableFilterField(model);
		table = new ObjectTable(field.getDisplayTableModel())
		{
			private static final long serialVersionUID = 1L;

			public TableCellEditor getCellEditor(int row, int column)
			{
				// Converts from view order to model order, so the check still holds if the user
				// moves columns.
				int modelColumn = convertColumnIndexToModel(column);
				ObjectTableModel innerModel = (ObjectTableModel) TableModelWrapperUtils.getActualTableModel(getModel(), ObjectTableModel.class);
				if (modelColumn == innerModel.getColumnCount() - 1)
				{
					// A new editor for each edit gives each click its own button, bound to the row
					// being edited.
					return new CustomEditor();
				}
				else
				{
					return super.getCellEditor(row, column);
				}

			}

		};
		TableColumn detailColumn = table
				.getColumnModel().getColumn(table.getColumnCount() - 1);
		detailColumn.setPreferredWidth(80);
		// Caps the import column at 80 pixels so the automatic resize in populateData's done()
		// does not widen it.
		detailColumn.setMaxWidth(80);
		screen.add(field, 1.0, 0.0);
		screen.add(new JScrollPane(table), 1.0, 1.0);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		refreshButton = DeploymentMainFrame.settings
				.createButton("refresh_history");
		refreshButton.addActionListener(this);
		cancelButton = ButtonUtil.createCancelButton();
		cancelButton.addActionListener(this);
		buttonPanel.add(refreshButton);
		buttonPanel.add(cancelButton);
		
		screen.add(buttonPanel, 1.0, 0.0);
		add(screen, BorderLayout.CENTER);
	}

	/**
	 * Edits the import cell: getTableCellEditorComponent records the edited row's FileObject, and
	 * clicking the returned button starts the download of that file.
	 */
	private class CustomEditor extends AbstractCellEditor implements
			TableCellEditor, ActionListener
	{

		private static final long serialVersionUID = 1L;
		private FileObject fileObject;
		private JButton importButton;

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column)
		{
			importButton = createImportButton();
			importButton.addActionListener(CustomEditor.this);
			// Maps the view row to the model row, so the right file is picked when the filter
			// hides or reorders rows.
			int modelRow = TableModelWrapperUtils.getActualRowAt(
					table.getModel(), row);
			ObjectTableModel actualModel = (ObjectTableModel) TableModelWrapperUtils
					.getActualTableModel(table.getModel(),
							ObjectTableModel.class);
			// The row's first bound object is the FileObject that populateData added through
			// addSingleBeanRows.
			fileObject = (FileObject) actualModel.getObjects(modelRow).get(0);
			return importButton;
		}

		public Object getCellEditorValue()
		{
			return importButton;
		}

		public void actionPerformed(ActionEvent e)
		{
			SwingWorker worker = new ExceptionSwingWorker()
			{

				public Object backgroundTask() throws UserReportableException
				{
					try
					{
						screen.setActive(false);
						ClientSideExportImportService service = ClientSideExportImportService
								.getInstance();
						// The temp directory is per current user; deleting it and creating it
						// again leaves only the newly downloaded zip in it.
						File downloadDir = new File(FileSystemUtil.getTempDir(DeploymentUtils.getCurrentUser()));
						GUIUtil.recursiveDelete(downloadDir);
						downloadDir.mkdirs();
						File zipFile = service.downloadZipFile(fileObject, downloadDir);
						ImportGUI.launch(zipFile);
					}
					catch (Exception e)
					{
						// Wrapping every failure as UserReportableException routes it to
						// reportExceptionToUser, which shows it on the screen.
						throw new UserReportableException(e);
					}
					return null;
				}

				public void done()
				{
					screen.setActive(true);
				}

				protected void reportExceptionToUser()
				{
					// get() yields the thrown exception here, which is then shown as the screen
					// message.
					Exception ex = (Exception) get();
					screen.setActive(true);
					screen.setMessage(ex);
				}

			};
			worker.start();
		}
	}

	private void populateData()
	{
		SwingWorker worker = new ExceptionSwingWorker()
		{

			public Object backgroundTask() throws UserReportableException
			{
				try
				{
					screen.setActive(false);
					screen.setMessage("Getting history from server...");
					ClientSideExportImportService service = ClientSideExportImportService
							.getInstance();
					final FileObject[] objects = service.getExportedDumps();
					// invokeAndWait makes the model change on the event thread and keeps the
					// worker from finishing, and done() from resizing, before the rows are in
					// place.
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							ObjectTableModel objModel = (ObjectTableModel) TableModelWrapperUtils
									.getActualTableModel(table.getModel(),
											ObjectTableModel.class);
							// Existing rows are removed before the new ones are added, so a
							// refresh replaces the list rather than adding to it.
							objModel.deleteRows(null);
							// If the server returns null, the table stays empty.
							if (objects != null)
							{
								objModel.addSingleBeanRows(Arrays.asList(objects));
							}
						}
					});
				}
				catch (Exception e)
				{
					throw new UserReportableException(e);
				}
				return null;
			}

			public void done()
			{
				repaint();
				// Column widths are recomputed to fit the newly loaded data.
				TableUtils.autoResizeAllColumns(table, true);
				screen.setActive(true);
			}

			protected void reportExceptionToUser()
			{
				Exception ex = (Exception) get();
				screen.setActive(true);
				screen.setMessage(ex);
			}

		};
		worker.start();
	}

	/**
	 * Synchronized so that concurrent calls share one instance instead of building two dialogs.
	 */
	private synchronized static HistoryGUI getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new HistoryGUI();
		}
		return INSTANCE;
	}

	public synchronized static void launch()
	{
		final HistoryGUI dlg = getInstance();
		// populateData is started before setVisible, because setVisible on this modal dialog
		// blocks the runnable until the dialog is hidden.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				dlg.pack();
				dlg.setLocationRelativeTo(dlg.getParent());
				dlg.populateData();
				dlg.setVisible(true);
			}
		});
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == refreshButton)
		{
			// Refresh reloads the shared instance, which is this dialog while it is open.
			getInstance().populateData();
		}
		else if (source == cancelButton)
		{
			close();
		}

	}

}
