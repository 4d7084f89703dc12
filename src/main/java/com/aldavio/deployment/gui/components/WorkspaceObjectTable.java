/*
 * Shows the workspace objects of a node in a table and maps each view row back to the file node
 * behind it. getNodeAt translates a view row through any models wrapped around the table's model
 * down to the WorkspaceObjectTableModel, whose rows hold the nodes. The detail window opened by
 * double click or Enter and the per-row colouring in prepareRenderer both go through getNodeAt.
 * closeAllDetailWindows walks that same model to close the windows of its objects.
 */
package com.aldavio.deployment.gui.components;

import com.jidesoft.grid.TableModelWrapperUtils;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.common.ObjectTable;
import com.aldavio.deployment.gui.components.detailviews.DetailViewManager;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table of the workspace objects of a node (rows of a WorkspaceObjectTableModel). A double click or
 * Enter on a row opens the object's detail window; rows of objects that are not in sync are
 * coloured with their sync status.
 */
public class WorkspaceObjectTable extends ObjectTable
{
    private static final long serialVersionUID = 1L;
    /**
     * Key of the Enter binding in the input map and of its action in the action map; both must use
     * the same string.
     */
    private static final String SHOW_DETAILS = "showDetails";

    public WorkspaceObjectTable(DeploymentRepositoryTreeNode node, TableModel model)
    {
        super(model);
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // rowAtPoint gives -1 for a click below the last row, which getNodeAt turns into
                // null, so nothing opens.
                if (e.getClickCount() == 2 && !e.isPopupTrigger())
                {
                    showDetails(rowAtPoint(e.getPoint()));
                }
            }
        });
        // Bound for focus anywhere inside the table; with no selection getSelectedRow is -1 and
        // nothing opens.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                SHOW_DETAILS);
        getActionMap().put(SHOW_DETAILS, new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                showDetails(getSelectedRow());
            }
        });
    }

    /**
     * The tree node shown in the given view row, or null.
     */
    public DeploymentRepositoryTreeNode getNodeAt(int viewRow)
    {
        WorkspaceObjectTableModel model = getWorkspaceObjectTableModel();
        // The model is null when no WorkspaceObjectTableModel is found under the table's model,
        // and out-of-range view rows also give null instead of an exception.
        if (model == null || viewRow < 0 || viewRow >= getRowCount())
        {
            return null;
        }
        // View and model order can differ, e.g. view row 0 may be model row 3, so the row is
        // mapped down to the WorkspaceObjectTableModel before its node is read.
        int modelRow = TableModelWrapperUtils.getActualRowAt(getModel(), viewRow, WorkspaceObjectTableModel.class);
        if (modelRow < 0 || modelRow >= model.getRowCount())
        {
            return null;
        }
        return model.getNode(modelRow);
    }

    private WorkspaceObjectTableModel getWorkspaceObjectTableModel()
    {
        return (WorkspaceObjectTableModel) TableModelWrapperUtils.getActualTableModel(getModel(),
                WorkspaceObjectTableModel.class);
    }

    private void showDetails(int viewRow)
    {
        DeploymentRepositoryTreeNode rowNode = getNodeAt(viewRow);
        // Only workspace object nodes have a detail window; any other node type is ignored.
        if (rowNode instanceof WorkspaceObjectTreeNode)
        {
            DetailViewManager.getInstance().showWindow((WorkspaceObjectTreeNode) rowNode, GUIUtil.getAncestorScreen(this));
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component component = super.prepareRenderer(renderer, row, column);
        // Selected rows keep the selection colours set by super.
        if (!isRowSelected(row))
        {
            // Renderers are shared between rows, so an in-sync row gets the normal background back.
            component.setBackground(getBackground());
            // A tooltip set for an unsynced row would otherwise stay on the shared renderer.
            if (component instanceof JComponent)
            {
                ((JComponent) component).setToolTipText(null);
            }
            DeploymentRepositoryTreeNode rowNode = getNodeAt(row);
            if (rowNode != null)
            {
                rowNode.modifyUnsyncNodeRenderer(this, component);
            }
        }
        return component;
    }

    /**
     * Closes the detail windows opened for the objects of this table.
     */
    public void closeAllDetailWindows()
    {
        WorkspaceObjectTableModel model = getWorkspaceObjectTableModel();
        if (model == null)
        {
            return;
        }
        List<WorkspaceObject> objects = new ArrayList<WorkspaceObject>();
        // Walks model rows rather than view rows, so every row of the model is covered, whatever
        // the view shows.
        for (int i = 0; i < model.getRowCount(); i++)
        {
            DeploymentRepositoryTreeNode rowNode = model.getNode(i);
            if (rowNode != null)
            {
                // Every row node must wrap a WorkspaceObject; any other wrapped type would throw
                // ClassCastException here.
                objects.add((WorkspaceObject) rowNode.getWrappedObject());
            }
        }
        DetailViewManager.getInstance().closeAllDetailWindows(objects);
    }
}
