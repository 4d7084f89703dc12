/*
 * Base class for screens that can keep a JTable's row selection and the main frame's tree
 * selection in step, and that can show a right-click menu of actions for the selected rows. Both
 * features need a table whose model is, or wraps, an ISyncSelectionWithTree_TableModel.
 * setEnableSelectionSyncOn must supply that table before setEnableContextMenu(true) can attach the
 * menu. Each selection listener queues its update to the other side on the event thread and sets
 * its own AtomicBoolean until the update has run, so the echo event that comes back is ignored.
 * Each constructor starts with sync and the menu turned off.
 */
package com.aldavio.deployment.gui.components;

import com.indigo.utils.Log;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class DeploymentScreen extends Screen implements TreeAssociatedScreen, ListSelectionListener,
        TreeSelectionListener {

    private static final long serialVersionUID = 1L;

    public static final Dimension STANDARD_SIZE = new Dimension(580, 470);

    /**
     * Nodes whose rows syncSelctionBetweenTableAndTree selects. The setter replaces the list as a
     * whole, and it may be null.
     */
    private List<DeploymentRepositoryTreeNode> nodesToBeSelected;

    /**
     * Cleared by activateFrame and by any selection change the listeners forward, in either
     * direction.
     */
    private boolean autoselectTreeNode;

    /**
     * Non-null only while sync is enabled; the popup and selection listeners do nothing without
     * it.
     */
    private JTable table;

    /**
     * Kept so the same listener instance can later be removed from the table; null while the menu
     * is disabled.
     */
    private ContextMenu popup;

    /**
     * When you select one or more rows in the table, the tree selection will follow it automatically. When you select one or more items
     * in the tree, the table will also follow automatically. In order to avoid duplicate calls that we get from both listeners, we define
     * flags to determine the source of selection request.
     */
    private final AtomicBoolean isSelectionRequestFromTable = new AtomicBoolean(false);

    /**
     * Set when a tree change has queued a table update. The table listener ignores events until
     * the queued runnable clears it.
     */
    private final AtomicBoolean isSelectionRequestFromTree = new AtomicBoolean(false);

    public DeploymentScreen(int rows, int columns, boolean addStatusBar) {
        super(rows, columns, addStatusBar);
        setPreferredSize(STANDARD_SIZE);
        nodesToBeSelected = new ArrayList<>();
        autoselectTreeNode = false;
        // With a null table this only clears the table reference, because listener removal needs a
        // table.
        setEnableSelectionSyncOn(null, false);
        setEnableContextMenu(false);
    }

    public DeploymentScreen(int rows, int columns) {
        super(rows, columns);
        setPreferredSize(STANDARD_SIZE);
        nodesToBeSelected = new ArrayList<>();
        autoselectTreeNode = false;
        setEnableSelectionSyncOn(null, false);
        setEnableContextMenu(false);
    }

    public DeploymentScreen(String title, int rows, int columns, boolean addStatusBar) {
        super(title, rows, columns, addStatusBar);
        setPreferredSize(STANDARD_SIZE);
        nodesToBeSelected = new ArrayList<>();
        autoselectTreeNode = false;
        setEnableSelectionSyncOn(null, false);
        setEnableContextMenu(false);
    }

    public DeploymentScreen(String title, int rows, int columns) {
        super(title, rows, columns);
        setPreferredSize(STANDARD_SIZE);
        nodesToBeSelected = new ArrayList<>();
        autoselectTreeNode = false;
        setEnableSelectionSyncOn(null, false);
        setEnableContextMenu(false);
    }

    /**
     * (non-Javadoc)
     * @see com.aldavio.deployment.gui.components.TreeAssociatedScreen#populateData()
     */
    @Override
    public void populateData() {
    }

    /**
     * (non-Javadoc)
     * @see com.aldavio.deployment.gui.components.TreeAssociatedScreen#setNodesToBeSelected(java.util.List)
     */
    @Override
    public void setNodesToBeSelected(List<DeploymentRepositoryTreeNode> nodes) {
        this.nodesToBeSelected = nodes;
    }

    /**
     * (non-Javadoc)
     * @see com.aldavio.deployment.gui.components.TreeAssociatedScreen#getNodesToBeSelected()
     */
    @Override
    public List<DeploymentRepositoryTreeNode> getNodesToBeSelected() {
        return nodesToBeSelected;
    }

    /**
     * (non-Javadoc)
     * @see com.aldavio.deployment.gui.components.TreeAssociatedScreen#isAutoselectTreeNode()
     */
    @Override
    public final boolean isAutoselectTreeNode() {
        return autoselectTreeNode;
    }

    /**
     * (non-Javadoc)
     * @see com.aldavio.deployment.gui.components.TreeAssociatedScreen#setAutoselectTreeNode(boolean)
     */
    @Override
    public final void setAutoselectTreeNode(boolean autoselect) {
        this.autoselectTreeNode = autoselect;
    }

    /**
     * (non-Javadoc)
     * @see com.aldavio.deployment.gui.components.TreeAssociatedScreen#activateFrame()
     */
    @Override
    public final void activateFrame() {
        // Finds the nearest enclosing JInternalFrame; if the screen sits in none, nothing happens.
        Container c = SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
        if (c != null) {
            // Activating the frame must not make the screen pull the tree selection back to its
            // own nodes.
            setAutoselectTreeNode(false);
            ((JInternalFrame) c).moveToFront();
            try {
                ((JInternalFrame) c).setSelected(true);
            } catch (PropertyVetoException e) {
                // A listener may veto the selection; the frame then stays in front but unselected,
                // and the veto is only logged.
                Log.logException(5, e);
            }
        }
    }

    /**
     * Synchronize the selection of the table and tree. Here, we assume that the rows in the table correspond to the nodes in the tree.
     */
    protected void syncSelctionBetweenTableAndTree() {
        // Adds rows to the current selection without clearing it first. Example: nodes [A, C]
        // against model rows A, B, C give model indices 0 and 2, and each is mapped to its view
        // row before it is selected.
        List<Integer> indicesToBeSelected = findIndicesToBeSelected();
        if (indicesToBeSelected == null || indicesToBeSelected.isEmpty()) {
            return;
        }
        ListSelectionModel selModel = table.getSelectionModel();
        for (Integer integer : indicesToBeSelected) {
            // getRowAt maps a model index to its row in the possibly sorted or filtered view.
            int index = TableModelWrapperUtils.getRowAt(table.getModel(), integer);
            selModel.addSelectionInterval(index, index);
        }
    }

    /**
     * Find (one or more) indices of the rows that need to be selected in the table. Size of the returning array may be less than or equal
     * to the size of the <code>nodesToBeSelected()</code>.
     * @return
     */
    private List<Integer> findIndicesToBeSelected() {
        // Returns null when there is no table, when the model does not wrap a sync model, or when
        // there are no nodes to select; otherwise it returns model indices in ascending order,
        // possibly none.
        if (table == null) {
            return null;
        }
        TableModel innerModel = TableModelWrapperUtils.getActualTableModel(table.getModel(), ISyncSelectionWithTree_TableModel.class);
        if (innerModel == null) {
            return null;
        }
        ISyncSelectionWithTree_TableModel syncModel = (ISyncSelectionWithTree_TableModel) innerModel;
        List<DeploymentRepositoryTreeNode> nodesToBeSelected = getNodesToBeSelected();
        if ((nodesToBeSelected == null) || nodesToBeSelected.isEmpty()) {
            return null;
        }
        // A set gives one lookup per row; the result lists every row whose node is among the
        // requested ones.
        Set<DeploymentRepositoryTreeNode> nodesToBeSelectedSet = new LinkedHashSet<>(nodesToBeSelected);
        // rows to be selected in the table
        List<Integer> rowsSelected = new LinkedList<>();
        for (int i = 0; i < syncModel.getRowCount(); i++) {
            if (nodesToBeSelectedSet.contains(syncModel.getNode(i))) {
                // model index
                rowsSelected.add(i);
            }
        }
        return rowsSelected;
    }

    /**
     * @param enable true, if popup menu may be enabled on the table; false, otherwise
     */
    public final void setEnableContextMenu(boolean enable) {
        // Enabling needs the table set by setEnableSelectionSyncOn; without it an error is logged
        // and the menu stays off.
        if (enable) {
            if (table != null) {
                addPopupListeners();
            } else {
                Log.error(this.getClass().getName(),
                        "setEnableContextMenu",
                        "Popup menu may not be enabled because the selection sync is not enabled.");
            }
        } else {
            removePopupListeners();
        }
    }

    /**
     * (non-Javadoc)
     * @see com.aldavio.deployment.gui.common.Screen#close()
     */
    @Override
    public boolean close() {
        // Listeners are detached only once the superclass agrees to close, so a closed screen
        // stops reacting to the main frame's tree.
        boolean closeable = super.close();
        if (closeable) {
            removePopupListeners();
            removeSelectionListeners();
        }
        return closeable;
    }

    /**
     * Add popup listeners
     */
    private void addPopupListeners() {
        if (table != null) {
            // Created on first enable and reused until removePopupListeners drops it.
            if (popup == null) {
                popup = new ContextMenu();
            }
            table.addMouseListener(popup);
        }
    }

    /**
     * Remove popup listeners
     */
    private void removePopupListeners() {
        if (table != null && popup != null) {
            table.removeMouseListener(popup);
        }
        // Dropped, so the next enable builds a new listener.
        popup = null;
    }

    /**
     * A <code>ContextMenu</code> allows the hosted screens to display a menu that contains the actions that can applied to the component
     * in the screen. Upon right clicking on the hosted screen components, a <code>ContextMenu<code> appears. A <code>ContextMenu<code> contains the actions 
     * available based on the selection.
     */
    private class ContextMenu extends MouseAdapter {

        /**
         * Shows the actions available for the selected rows when the release is a popup trigger.
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            // A menu appears only for an enabled table backed by a sync model, with at least one
            // row selected, on a single-click release that is a popup trigger.
            if ((table == null) || !table.isEnabled()) {
                return;
            }
            TableModel innerModel = TableModelWrapperUtils.getActualTableModel(table.getModel(), ISyncSelectionWithTree_TableModel.class);
            if (innerModel == null) {
                return;
            }
            ISyncSelectionWithTree_TableModel syncModel = (ISyncSelectionWithTree_TableModel) innerModel;
            int x = e.getX();
            int y = e.getY();
            int selRow = table.getSelectedRow();
            if ((selRow == -1) || !e.isPopupTrigger() || (e.getClickCount() != 1)) {
                return;
            }
            // Selected view rows are converted to model rows so that each one can be mapped to its
            // tree node.
            int[] rowsSelected = table.getSelectedRows();
            DeploymentRepositoryTreeNode[] nodes = new DeploymentRepositoryTreeNode[rowsSelected.length];
            for (int i = 0; i < rowsSelected.length; i++) {
                int modelRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), rowsSelected[i]);
                nodes[i] = syncModel.getNode(modelRow);
            }
            Action[] actions = GUIUtil.createAvailableActionArray(nodes);
            // If no actions apply to the selected nodes, no menu is shown.
            if ((actions == null) || (actions.length <= 0)) {
                return;
            }
            JPopupMenu popupMenu = GUIUtil.createPopupMenu(actions);
            // x and y are relative to the table, which the event came from.
            popupMenu.show(table, x, y);
        }
    }

    /**
     * Enable/disable tree-table sync.
     * @param table
     * @param enable
     */
    public final void setEnableSelectionSyncOn(JTable table, boolean enable) {
        // A null table is ignored. Otherwise the table is stored and the listeners are added even
        // when its model is not a sync model; in that case they return early and only the error
        // below is logged.
        if (enable) {
            if (table == null) {
                return;
            }
            this.table = table;
            addSelectionListeners();
            // actual (unwrapped) table model
            TableModel tModel = TableModelWrapperUtils.getActualTableModel(table.getModel(), ISyncSelectionWithTree_TableModel.class);
            /**
             * If the table model is not an instance of ISyncSelectionWithTree_TableModel you will get a message.
             */
            if (tModel == null) {
                Log.error(
                        this.getClass().getName(),
                        "setEnableSelectionSyncOn",
                        "The supplied table is not an instance of " + ISyncSelectionWithTree_TableModel.class.getName()
                                + ". Selection sync may not be enabled.");
            }
        } else {
            // The listeners are removed before the reference is cleared, because removal reaches
            // them through the table.
            removeSelectionListeners();
            this.table = null;
        }
    }

    /**
     * Add table and tree selection listeners
     */
    private void addSelectionListeners() {
        if (table != null) {
            table.getSelectionModel().addListSelectionListener(this);
            // The tree is shared by the whole main frame, so every sync-enabled screen listens to
            // the same tree.
            DeploymentMainFrame.getTree().getSelectionModel().addTreeSelectionListener(this);
        }
    }

    /**
     * Remove table and tree selection listeners
     */
    private void removeSelectionListeners() {
        if (table != null) {
            table.getSelectionModel().removeListSelectionListener(this);
            DeploymentMainFrame.getTree().getSelectionModel().removeTreeSelectionListener(this);
        }
    }

    /**
     * (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events, echoes of tree-driven updates and screens without a table.
        // Every model row goes into either the selected or the deselected path list. Example: with
        // model rows 0 to 2 and only row 1 selected, row 1's path is added and the paths of rows 0
        // and 2 are removed; tree paths of nodes outside this table stay untouched.
        if (e.getValueIsAdjusting() || isSelectionRequestFromTree.get() || (table == null)) {
            return;
        }
        TableModel innerModel = TableModelWrapperUtils.getActualTableModel(table.getModel(), ISyncSelectionWithTree_TableModel.class);
        if (innerModel == null) {
            return;
        }
        ISyncSelectionWithTree_TableModel syncModel = (ISyncSelectionWithTree_TableModel) innerModel;
        // get the selected indexes in the view
        int[] rows = table.getSelectedRows();
        int[] actualRows = null;
        if (rows != null) {
            actualRows = new int[rows.length];
            // convert them to model indexes
            int i = 0;
            for (int row : rows) {
                // Converts each view row to its index in the unwrapped sync model, which is what
                // getNode expects.
                actualRows[i] = TableModelWrapperUtils.getActualRowAt(table.getModel(), row, ISyncSelectionWithTree_TableModel.class);
                ++i;
            }
        }
        final List<TreePath> pathsSelected = new ArrayList<>();
        final List<TreePath> pathsDeselected = new ArrayList<>();

        for (int i = 0; i < syncModel.getRowCount(); i++) {
            DeploymentRepositoryTreeNode correspondingNode = syncModel.getNode(i);
            TreePath treePath = GUIUtil.formTreePath(correspondingNode);
            boolean isIndexInSelectedRows = false;
            // Each model row is compared with every selected row, so the work grows with rows
            // times selections.
            if ((actualRows != null) && (actualRows.length > 0)) {
                for (int row : actualRows) {
                    if (row == i) {
                        isIndexInSelectedRows = true;
                        break;
                    }
                }
            }
            if (isIndexInSelectedRows) {
                pathsSelected.add(treePath);
            } else {
                pathsDeselected.add(treePath);
            }
        }
        // Every row lands in one of the two lists, so this holds whenever the model has any row.
        if (!pathsSelected.isEmpty() || !pathsDeselected.isEmpty()) {
            // disable the tree node autoselection feature
            setAutoselectTreeNode(false);
        }
        // Set before queuing, so tree events fired while the queued update runs are ignored; the
        // runnable clears the flag afterwards.
        isSelectionRequestFromTable.set(true);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JTree tree = DeploymentMainFrame.getTree();
                TreeSelectionModel selModel = tree.getSelectionModel();
                // Removing before adding leaves exactly the selected rows' nodes selected among
                // this table's nodes.
                selModel.removeSelectionPaths(pathsDeselected.toArray(new TreePath[pathsDeselected.size()]));
                selModel.addSelectionPaths(pathsSelected.toArray(new TreePath[pathsSelected.size()]));
                isSelectionRequestFromTable.set(false);
            }
        });
    }

    /**
     * (non-Javadoc)
     * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Reads the whole current tree selection rather than the event's change. Selected nodes
        // with no row in the table are ignored. Example: tree nodes A and D selected, with rows
        // only for A, B and C, selects just A's view row.
        if (isSelectionRequestFromTable.get() || (table == null)) {
            return;
        }
        TableModel innerModel = TableModelWrapperUtils.getActualTableModel(table.getModel(), ISyncSelectionWithTree_TableModel.class);
        if (innerModel == null) {
            return;
        }
        ISyncSelectionWithTree_TableModel syncModel = (ISyncSelectionWithTree_TableModel) innerModel;
        JTree tree = DeploymentMainFrame.getTree();
        TreePath[] selectedPaths = tree.getSelectionPaths();
        final List<Integer> rowsSelected = new ArrayList<Integer>();

        if (selectedPaths != null && selectedPaths.length > 0) {

            for (int i = 0; i < selectedPaths.length; i++) {
                // Assumes every node in the tree is a DeploymentRepositoryTreeNode; any other node
                // would throw here.
                DeploymentRepositoryTreeNode treeNode = (DeploymentRepositoryTreeNode) selectedPaths[i].getLastPathComponent();
                for (int j = 0; j < syncModel.getRowCount(); j++) {
                    DeploymentRepositoryTreeNode correspondingNode = syncModel.getNode(j);
                    if (correspondingNode.equals(treeNode)) {
                        int viewRow = TableModelWrapperUtils.getRowAt(table.getModel(), j);
                        rowsSelected.add(viewRow);
                        // Only the first row holding the node is selected.
                        break;
                    }
                }
            }
        }
        if (!rowsSelected.isEmpty()) {
            // disable the tree node autoselection feature
            setAutoselectTreeNode(false);
        }
        // Set before queuing; valueChanged(ListSelectionEvent) ignores table events until the
        // queued runnable clears the flag.
        isSelectionRequestFromTree.set(true);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                ListSelectionModel selModel = table.getSelectionModel();
                // Clearing and re-adding happen while the model is adjusting. With a standard
                // selection model, the final event fires while the flag is still set, so the table
                // listener does not send it back to the tree.
                selModel.setValueIsAdjusting(true);
                // The table selection is replaced, not merged, so a tree selection with no
                // matching rows leaves the table with nothing selected.
                selModel.clearSelection();
                for (Integer integer : rowsSelected) {
                    int index = integer;
                    selModel.addSelectionInterval(index, index);
                }
                selModel.setValueIsAdjusting(false);
                isSelectionRequestFromTree.set(false);
            }
        });
    }
}
