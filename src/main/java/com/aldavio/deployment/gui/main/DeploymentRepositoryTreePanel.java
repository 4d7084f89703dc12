/*
 * Shows the deployment repository tree with a quick-filter field and keeps its selection and the
 * toolbar actions in step. Each selection change goes through valueChanged, which calls
 * filterSelection to drop any selected path that is an ancestor or descendant of another selected
 * path. Paths the event just added win these conflicts. The actions for the remaining nodes are
 * then passed to DeploymentMainFrame.addActions. A mouse listener on the same tree shows those
 * actions in a popup on a single popup-trigger release, and opens a window for the row under a
 * plain click.
 */
package com.aldavio.deployment.gui.main;

import com.jidesoft.tree.QuickTreeFilterField;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.common.StandardPanel;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTree;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeModel;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

/**
 * This is a panel that houses the tree on the left side of the deployment tool screen.
 */

class DeploymentRepositoryTreePanel extends StandardPanel implements TreeSelectionListener {

    private static final long serialVersionUID = 1L;

    /**
     * The tree that is housed by this component.
     */
    private JTree tree = null;

    /**
     * The filter field.
     */
    private QuickTreeFilterField field = null;

    DeploymentRepositoryTreePanel(DeploymentGUIMode mode) throws UserReportableException {

        super(1, 1);

        this.initGUI(mode);

        // Must come after initGUI, which creates the tree this listener is attached to; in the
        // other order the tree field is still null.
        this.installPopupMenu();
    }

    /* --------------------------------------- Initialisation ------------------------------------------ */

    /**
     * initialises the GUI
     *
     * @param mode The operating mode
     * @throws UserReportableException Use reportable exception
     */

    private void initGUI(DeploymentGUIMode mode) throws UserReportableException {

        // create the tree model & set it into the tree
        DeploymentRepositoryTreeModel model = new DeploymentRepositoryTreeModel(mode);
        this.tree = new DeploymentRepositoryTree(model);
        this.tree.setShowsRootHandles(true);
        // The panel itself is the selection listener, so valueChanged sees every selection change;
        // MainScreen.close removes this registration again.
        this.tree.addTreeSelectionListener(this);

        // The filter field is assigned inside the argument list and wraps the tree's own model, so
        // setTreeFilteringEnabled can later reach its display model.
        this.add(
            GUIUtil.addFilteringFeatureTo(
                this.tree,
                this.field = GUIUtil.createQuickFilteredField(this.tree.getModel(), true)
            )
        );
    }

    private void installPopupMenu() {

        this.tree.addMouseListener(new ContextMenuProvider());
    }

    /* ----------------------------------- API Accessors ------------------------------------ */

    JTree getTree() {

        return this.tree;
    }

    /**
     * Enabling always reapplies the filters and refreshes the displayed model, while disabling
     * does so only when the field holds search text; with an empty field the model is left
     * untouched.
     */
    void setTreeFilteringEnabled(boolean enable) {

        if (enable) {
            this.field.getDisplayTreeModel().setFiltersApplied(true);
            this.field.getDisplayTreeModel().refresh();
        } else {
            String searchText = this.field.getSearchingText();
            if (StringUtils.isNotEmpty(searchText)) {
                this.field.getDisplayTreeModel().setFiltersApplied(false);
                this.field.getDisplayTreeModel().refresh();
            }
        }
    }

    /* ---------------------------------- Private Methods ----------------------------------- */

    private DeploymentAction[] getActionsFor(TreePath[] paths) {

        // A null or empty selection yields an empty array rather than null.
        if (paths != null && paths.length > 0) {

            DeploymentRepositoryTreeNode[] nodes = new DeploymentRepositoryTreeNode[paths.length];

            for (int i = 0; i < paths.length; i++) {

                TreePath path = paths[i];
                // Every last path component must be a DeploymentRepositoryTreeNode, otherwise this
                // cast fails.
                nodes[i] = (DeploymentRepositoryTreeNode) path.getLastPathComponent();
            }

            return GUIUtil.createAvailableActionArray(nodes);
        } else {
            return new DeploymentAction[0];
        }
    }

    /* -------------------------------- Nested Classes --------------------------------- */

    private class ContextMenuProvider extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {

            // While the tree is disabled, releases neither show a popup nor open a window.
            if (DeploymentRepositoryTreePanel.this.tree.isEnabled()) {

                int x = e.getX();
                int y = e.getY();

                int selRow = DeploymentRepositoryTreePanel.this.tree.getRowForLocation(x, y);

                // getRowForLocation returns -1 when the release is not on a row, for example in
                // empty space below the last node, and such releases are ignored.
                if (selRow != -1) {

                    TreePath selPath = DeploymentRepositoryTreePanel.this.tree.getPathForLocation(x, y);
                    TreePath[] selectedPaths = DeploymentRepositoryTreePanel.this.tree.getSelectionPaths();

                    boolean pathAlreadySelected = true;

                    // If the clicked row is not part of the current selection, the menu acts on
                    // that row alone. This also holds when nothing is selected.
                    if (selectedPaths == null || selectedPaths.length == 0 || !Arrays.asList(selectedPaths).contains(selPath)) {
                        selectedPaths = new TreePath[]{ selPath };
                        pathAlreadySelected = false;
                    }

                    if (e.isPopupTrigger()) {
                        // Right Click -> Popup Menu
                        if (e.getClickCount() == 1) {
                            // Actions are built for the clicked row alone when it was not
                            // selected, or for the whole selection when it was; right-clicking one
                            // node of a three-node selection offers actions for all three.
                            Action[] actions = DeploymentRepositoryTreePanel.this.getActionsFor(selectedPaths);

                            if (actions != null && actions.length > 0) {
                                JPopupMenu popupMenu = GUIUtil.createPopupMenu(actions);

                                // select a row if necessary, prior to showing popup menu

                                if (!pathAlreadySelected) {
                                    // The selection changes only when there are actions to show;
                                    // setting it fires valueChanged, which looks up actions for
                                    // this same row.
                                    DeploymentRepositoryTreePanel.this.tree.setSelectionPath(selPath);
                                }

                                // show popup menu

                                popupMenu.show(DeploymentRepositoryTreePanel.this.tree, x, y);
                            }
                        }

                    } else if (!e.isControlDown() && !e.isShiftDown()) {
                        // Left Click -> Window Opener
                        Object selectedNodeObject = selPath.getLastPathComponent();

                        // Opens a window for the clicked node only, even when other nodes are
                        // selected; releases with control or shift held are left to the tree's own
                        // multi-selection.
                        if (selectedNodeObject != null && selectedNodeObject instanceof DeploymentRepositoryTreeNode) {
                            DeploymentRepositoryTreeNode selectedNode = (DeploymentRepositoryTreeNode) selectedNodeObject;
                            DeploymentMainFrame.openWindow(new DeploymentRepositoryTreeNode[]{ selectedNode }, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the selected paths whose node lies strictly below parentPath's node. isNodeAncestor
     * counts a node as its own ancestor, so the equals check leaves parentPath itself out, and for
     * a leaf the scan is skipped and the list is empty.
     */
    private List<TreePath> filterChildren(TreePath[] selectedPaths, TreePath parentPath) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
        Set<TreePath> selectedChildren = new LinkedHashSet<TreePath>();

        if (node.getChildCount() > 0) {
            for (TreePath path : selectedPaths) {
                DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) path.getLastPathComponent();

                if (!selNode.equals(node) && selNode.isNodeAncestor(node)) {
                    // This path is a child node of the (passedin) parent path.
                    selectedChildren.add(path);
                }
            }
        }

        return new ArrayList<TreePath>(selectedChildren);
    }

    /**
     * Returns the paths to deselect where parentPath overlaps a selected ancestor. An ancestor
     * that was already selected is returned, so the newer child wins. An ancestor added by this
     * same event wins instead: parentPath is returned, and the search goes on from that ancestor
     * so that a still higher new ancestor can displace it in turn.
     */
    private List<TreePath> filterParents(TreeSelectionEvent e, TreePath[] selectedPaths, TreePath parentPath) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
        Set<TreePath> selectedParents = new LinkedHashSet<TreePath>(); // No duplicates, preserve insertion order.

        // A root node has no ancestors, so nothing can overlap above it.
        if (node.getParent() != null) {
            for (TreePath path : selectedPaths) {
                DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) path.getLastPathComponent();

                if (!selNode.equals(node) && node.isNodeAncestor(selNode)) {
                    // This path is a parent node of the (passedin) child path.
                    if (isPathAddedNewly(e, path)) {
                        // Example: selecting A and A/B in one event and calling this for A/B finds
                        // A as a newly added ancestor, records A/B and continues from A, so A
                        // stays selected and A/B is dropped.
                        if (selectedParents.add(parentPath)) {
                            parentPath = path;
                            node = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
                        }
                    } else {
                        // Example: with A already selected and A/B newly added, A is returned here
                        // and later deselected, leaving only A/B.
                        selectedParents.add(path);
                    }
                }
            }
        }

        return new ArrayList<TreePath>(selectedParents);
    }

    private boolean isPathAddedNewly(TreeSelectionEvent e, TreePath path) {
        // isAddedPath(path) throws IllegalArgumentException if the 'path' does not exist in the set of changed paths in this event.
        try {
            // A path that this event did not change counts as previously selected.
            return e.isAddedPath(path);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * For each path the event added, its selected descendants and its conflicting ancestors are
     * collected. The collected paths are removed from the tree's selection, and the rest of the
     * snapshot is returned for the action lookup.
     */
    private TreePath[] filterSelection(TreeSelectionEvent e, TreePath[] selectedPaths) {

        // isAddedPath without an argument reports whether the event's first changed path was
        // added, so a removal-only event passes the selection through unchanged. The nested event
        // fired by removeSelectionPaths below is such a removal, which keeps the filtering from
        // recursing.
        if (e.isAddedPath() && selectedPaths != null && selectedPaths.length > 0) {

            Set<TreePath> pathsToBeDeselected = new LinkedHashSet<TreePath>(); // No duplicates, preserve insertion order.

            for (TreePath path : selectedPaths) {
                if (isPathAddedNewly(e, path)) {
                    // Determine and deal with any child selections
                    List<TreePath> childPaths = this.filterChildren(selectedPaths, path);
                    pathsToBeDeselected.addAll(childPaths);

                    // Determine and deal any parent selections
                    List<TreePath> parentPaths = this.filterParents(e, selectedPaths, path);
                    pathsToBeDeselected.addAll(parentPaths);
                }
            }

            List<TreePath> pathsToRemainSelected = new ArrayList<TreePath>();
            pathsToRemainSelected.addAll(Arrays.asList(selectedPaths));
            // The remaining paths come from the same snapshot the deselection is built from, so
            // the returned array matches the tree's selection once the removal below has run.
            pathsToRemainSelected.removeAll(pathsToBeDeselected);

            TreePath[] deselectPaths = new TreePath[pathsToBeDeselected.size()];
            TreePath[] selectPaths = new TreePath[pathsToRemainSelected.size()];

            // Deselect the overlapping child and parent paths
            this.tree.removeSelectionPaths(pathsToBeDeselected.toArray(deselectPaths));
            selectedPaths = pathsToRemainSelected.toArray(selectPaths);
        }
        return selectedPaths;
    }

    /* -------------------------- TreeSelectionListener Interface Methods ---------------------------- */

    public void valueChanged(TreeSelectionEvent e) {

        // Check for safety
        if (e.getSource() == this.tree) {

            // Filter the passedin selection to have no parent-child paths.
            TreePath[] selectedPaths = this.filterSelection(e, this.tree.getSelectionPaths());

            // getActionsFor turns a null selection into an empty array, so nothing is looked up
            // for it.
            DeploymentMainFrame.addActions(this.getActionsFor(selectedPaths));
        }
    }

}
