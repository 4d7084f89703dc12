/*
 * Lists each deployable child of a user node along with the number of non-folder workspace objects
 * beneath it, in a read-only filterable table. populateData fills the model on the event thread
 * from a worker, then resizes the columns, syncs the selection with the tree and reactivates the
 * screen. Each row wraps one SummaryBean; SummaryTableModel.getNode maps a row back to its
 * deployable node for that selection sync.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.utils.gui.SwingWorker;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.aldavio.configuration.ui.table.CustomTableFilterField;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.ObjectTable;
import com.aldavio.deployment.gui.common.ObjectTableModel;
import com.aldavio.deployment.gui.components.DeployableObjectTreeNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DeploymentScreen;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.components.ISyncSelectionWithTree_TableModel;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JScrollPane;

public class WorkspaceObjectSummaryScreen extends DeploymentScreen {
	private static final long serialVersionUID = 1L;
	private UserWorkspaceObjectTreeNode userNode;
	private ObjectTable table;

	public WorkspaceObjectSummaryScreen(UserWorkspaceObjectTreeNode userNode) {
		super(2, 1);
		this.userNode = userNode;
		ObjectTableModel model = new SummaryTableModel();
		QuickTableFilterField field = new CustomTableFilterField(model);

		// The table shows the filter's display model, so populateData unwraps it to reach the
		// SummaryTableModel.
		table = new ObjectTable(field.getDisplayTableModel());
		setEnableSelectionSyncOn(table, true);
		setEnableContextMenu(true);
		add(field, 1, 0);
		add(new JScrollPane(table), 1, 1);
	}

	public void populateData() {
		SwingWorker worker = new ExceptionSwingWorker() {
			public Object backgroundTask() throws UserReportableException {
				// The shown table's model is changed on the event thread; its insert event is then
				// queued ahead of done().
				GUIUtil.invokeAndWait(new Runnable() {
					public void run() {
						SummaryTableModel model = (SummaryTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), SummaryTableModel.class);
						model.populateModel(userNode);
					}
				});
				return null;
			}
			
			public void done() {
				repaint();
				TableUtils.autoResizeAllColumns(table, true);
				syncSelctionBetweenTableAndTree();
				setActive(true);
			}
		};
		
		// The screen is inactive until done() runs.
		setActive(false);
		worker.start();
	}

	/**
	 * Row object for one deployable; count is fixed when the bean is created and changes only when
	 * the rows are rebuilt.
	 */
	private static class SummaryBean {
		private DeployableObjectTreeNode node;
		private String count;

		public SummaryBean(DeployableObjectTreeNode node) {
			this.node = node;
			// An unloaded node shows "Not loaded" in place of a number, which is why count is a
			// String.
			if(node.isLoaded()) {
				count = countObjects() + "";
			} else {
				count = "Not loaded";
			}
		}

		/**
		 * The depth-first walk includes the node itself and counts only tree nodes that wrap a
		 * non-folder WorkspaceObject. For example, a deployable holding folder F with two files
		 * inside gives 2.
		 */
		private int countObjects() {
			int c = 0;
			if(node != null){
				Enumeration<?> depthEnum = node.depthFirstEnumeration();
				if(depthEnum != null){
					while(depthEnum.hasMoreElements()) {
						Object objNode = depthEnum.nextElement();
						if(objNode != null && objNode instanceof WorkspaceObjectTreeNode) {
							WorkspaceObjectTreeNode wsNode = (WorkspaceObjectTreeNode) objNode;
							Object wrapObj = wsNode.getWrappedObject();
							if(wrapObj != null && wrapObj instanceof WorkspaceObject && !((WorkspaceObject) wrapObj).isFolder()) {
								c++;
							}
						}
					}
				}
			}
			return c;
		}
		
		public DeployableObjectTreeNode getNode () {
			return node;
		}
		
		public String getName() {
			if(node != null) {
				return node.toString();
			} else {
				return "";
			}
		}

		public String getCount() {
			return count;
		}
	}

	private static class SummaryTableModel extends ObjectTableModel implements ISyncSelectionWithTree_TableModel {

		private static final long serialVersionUID = 1L;

		public SummaryTableModel() {
			addColumn(new ColumnData("Deployable Name", SummaryBean.class, "Name"));
			addColumn(new ColumnData("Total Workspace Items", SummaryBean.class, "Count"));
		}

		/**
		 * Every cell is read-only.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		/**
		 * Every child of userNode must be a DeployableObjectTreeNode, or the cast fails. Rows are
		 * added in child order, and nothing is added when there are no children.
		 */
		public void populateModel(UserWorkspaceObjectTreeNode userNode) {
			if(userNode != null) {
				Enumeration<?> deplEnum = userNode.children();
				if(deplEnum != null) {
					List<SummaryBean> rows = new LinkedList<SummaryBean>();
					while(deplEnum.hasMoreElements()) {
						DeployableObjectTreeNode deployableNode= (DeployableObjectTreeNode)deplEnum.nextElement();
						if(deployableNode != null) {
							rows.add(new SummaryBean(deployableNode));
						}
					}
					
					if(rows != null && !rows.isEmpty()) {
						addSingleBeanRows(rows);
					}
				}
			}
		}
		/**
		 * A row's first object is its SummaryBean; a row with no objects gives null.
		 */
		public DeploymentRepositoryTreeNode getNode(int row) {
			List<Object> rowObjects = getObjects(row);
			if(rowObjects != null && !rowObjects.isEmpty()) {
				SummaryBean bean = (SummaryBean) rowObjects.get(0);
				return bean.getNode();
			}
			return null;
		}
	}
}
