/*
 * Listens to mouse, key and selection events on a checkbox tree of users and keeps a UsersPanel's
 * source and target users in step with the checked nodes. A checkbox hit on press, release or
 * click clears the source users and rebuilds the panel from the checkbox selection model. When the
 * tree does not limit clicks to the checkbox, a hit anywhere on the row counts. The space key
 * rebuilds from every checked path. A rebuild expands the group nodes into member users through
 * the client-side deployment service, then offers every other user as a target. In admin mode, a
 * popup-trigger release opens a menu of lazy-load actions for the selected nodes.
 */
package com.aldavio.deployment.gui.screen;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.aldavio.deployment.gui.actions.DeploymentAction;
import com.aldavio.deployment.gui.actions.LazyLoadAllAction;
import com.aldavio.deployment.gui.actions.LazyLoadDeployablesAction;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class SourceUserFilterListener
    implements
    MouseListener,
    KeyListener,
    TreeSelectionListener {
    private CheckBoxTree _tree;
    private UsersPanel _userPanel;

    /**
     * Width of a default checkbox, used as the width of the hit area at the leading edge of each
     * row.
     */
    int _hotspot = (new JCheckBox()).getPreferredSize().width;

    public SourceUserFilterListener(CheckBoxTree tree) {
        this(tree, null);
    }

    public SourceUserFilterListener(CheckBoxTree tree, UsersPanel userPanel) {
        _tree = tree;
        _userPanel = userPanel;
    }

    /**
     * Returns null for a non-left button, for a point outside every row, and for an off-checkbox
     * click when the tree reacts to checkbox clicks only. A null result means the event is not a
     * toggle for this listener.
     */
    private TreePath getTreePathForMouseEvent(MouseEvent event) {
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return null;
        }

        TreePath treePath = _tree.getPathForLocation(event.getX(), event.getY());
        if (treePath == null) {
            return null;
        }
        if (!clicksInCheckBox(event, treePath) && _tree.isClickInCheckBoxOnly()) {
            return null;
        }
        return treePath;
    }

    private boolean clicksInCheckBox(MouseEvent event, TreePath treePath) {
        if (!_tree.isCheckBoxVisible(treePath)) {
            return false;
        }
        Rectangle rectangle = _tree.getPathBounds(treePath);
        // In left-to-right layout the checkbox sits at the row's left, so x must fall within
        // _hotspot pixels of the row's left bound. Right-to-left mirrors this against the right
        // bound. Example: with a row at x=40 and a hotspot of 18, only clicks with x below 58 hit.
        if (_tree.getComponentOrientation().isLeftToRight()) {
            return (event.getX() < rectangle.x + _hotspot);
        }
        else {
            return (event.getX() > rectangle.x + rectangle.width - _hotspot);
        }
    }

    /**
     * Consumes clicks that are not toggles so later listeners ignore them. A valid click refreshes
     * the panel again, as press and release already did.
     */
    public void mouseClicked(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }

        TreePath treePath = getTreePathForMouseEvent(event);
        if (treePath == null) {
            event.consume();
            return;
        }
        refreshUserPanle(treePath);
    }

    /**
     * Consuming the press keeps later listeners from also handling the toggle.
     */
    public void mousePressed(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }

        TreePath treePath = getTreePathForMouseEvent(event);
        if (treePath != null) {
            event.consume();
            refreshUserPanle(treePath);
        }
    }

    /**
     * Refreshes like the press, then handles the context menu separately. The menu part still runs
     * when the refresh has consumed the event.
     */
    public void mouseReleased(MouseEvent event) {
        if (event.isConsumed()) {
            return;
        }

        TreePath treePath = getTreePathForMouseEvent(event);
        if (treePath != null) {
            event.consume();
            refreshUserPanle(treePath);
        }

        if (_tree.isEnabled()) {
            int x = event.getX();
            int y = event.getY();
            int selRow = _tree.getRowForLocation(x, y);
            // A value of -1 means the point lies on no row, for example below the last row.
            if (selRow != -1) {
                TreePath selPath = _tree.getPathForLocation(x, y);
                TreePath[] selectedPaths = _tree.getSelectionPaths();
                boolean pathAlreadySelected = true; // Q: Is this path
                                                    // currently selected?
                if (selectedPaths == null || selectedPaths.length == 0
                    || !Arrays.asList(selectedPaths).contains(selPath)) {
                    selectedPaths = new TreePath[]{selPath};
                    pathAlreadySelected = false;
                }

                if (DeploymentMainFrame.getMode() == DeploymentGUIMode.ADMIN) {
                    // The popup trigger is checked only on release. Presses never open the menu
                    // here.
                    if (event.isPopupTrigger() && event.getClickCount() == 1) {
                        Action[] actions = getActionsFor(selectedPaths);
                        if (actions != null && actions.length > 0) {
                            JPopupMenu popupMenu = GUIUtil.createPopupMenu(actions);
                            // The tree selection is moved to the clicked row only when a menu will
                            // actually be shown.
                            if (!pathAlreadySelected) {
                                _tree.setSelectionPath(selPath);
                            }
                            popupMenu.show(_tree, x, y);
                        }
                    }
                }
            }
        }
    }

    public void mouseEntered(MouseEvent event) {}

    public void mouseExited(MouseEvent event) {}

    public void keyPressed(KeyEvent event) {
        if (event.isConsumed()) {
            return;
        }

        if (!_tree.isCheckBoxEnabled()) {
            return;
        }

        // Only space with no modifiers counts. No pointer position names a row, so the rebuild
        // uses the whole checkbox selection.
        if (event.getModifiers() == 0 && event.getKeyChar() == KeyEvent.VK_SPACE) {
            refreshUserPanle();
            return;
        }
    }

    public void keyTyped(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {}

    public void valueChanged(TreeSelectionEvent e) {
        _tree.treeDidChange();
    }

    /**
     * Clears the source users first. If the path is only partly checked, the panel is not rebuilt,
     * so the source users stay empty and the target list is left as it was.
     */
    private void refreshUserPanle(TreePath treePath) {
        CheckBoxTreeSelectionModel selectionModel = _tree.getCheckBoxTreeSelectionModel();
        _userPanel.getSourceUsers().clear();
        if (!selectionModel.isPartiallySelected(treePath)) {
            reCreateUserPanel(selectionModel);
        }
    }

    private void refreshUserPanle() {
        CheckBoxTreeSelectionModel selectionModel = _tree.getCheckBoxTreeSelectionModel();
        // Users of the checked nodes are added here, and reCreateUserPanel then adds them again
        // for the same paths. Whether duplicates remain depends on setSourceUsers.
        _userPanel.getSourceUsers().clear();
        if (!selectionModel.isSelectionEmpty()) {
            for (TreePath selectedpath : selectionModel.getSelectionPaths()) {
                DeploymentRepositoryTreeNode node = (DeploymentRepositoryTreeNode) selectedpath.getLastPathComponent();
                String user = GUIUtil.getUserIDFrom(node);
                _userPanel.setSourceUsers(user);
            }
        }
        reCreateUserPanel(selectionModel);
    }

    private void reCreateUserPanel(CheckBoxTreeSelectionModel selectionModel) {
        try {
            ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
            // Copied into an ArrayList because Arrays.asList is fixed-size, and removeAll below
            // needs a list it can shrink.
            List<String> usersList = new ArrayList<String>(Arrays.asList(service.getUsers()));
            String[] users = usersList.toArray(new String[0]);

            if (!selectionModel.isSelectionEmpty()) {
                for (TreePath selectedpath : selectionModel.getSelectionPaths()) {

                    DeploymentRepositoryTreeNode node =
                        (DeploymentRepositoryTreeNode) selectedpath.getLastPathComponent();

                    // Three group names expand to lists. AllUsers gives every user from the
                    // service, Users gives service.getConnectedToBSUsers(), and SystemUsers gives
                    // service.getSystemUsers(). Any other node adds its own user ID when that ID
                    // is non-empty.
                    if (node.getActualName().equals("AllUsers")) {
                        for (String usr : users) {
                            _userPanel.setSourceUsers(usr);
                        }
                    }
                    else if (node.getActualName().equals("Users")) {
                        String[] bsUsers = service.getConnectedToBSUsers();
                        for (String bsUser : bsUsers) {
                            _userPanel.setSourceUsers(bsUser);
                        }
                    }
                    else if (node.getActualName().equals("SystemUsers")) {
                        String[] systemUsers = service.getSystemUsers().toArray(new String[0]);
                        for (String systemUser : systemUsers) {
                            _userPanel.setSourceUsers(systemUser);
                        }
                    }
                    else {
                        String user = GUIUtil.getUserIDFrom(node);
                        if (!user.isEmpty()) {
                            _userPanel.setSourceUsers(user);
                        }

                    }
                }
            }
            // The targets are all users minus the selected sources. For example, users [a, b, c]
            // with source b give targets [a, c]. With nothing checked, every user is a target.
            usersList.removeAll(new ArrayList<String>(_userPanel.getSourceUsers()));
            _userPanel.updateTargetList(usersList);
        }
        catch (Exception e) {
            // Any failure, including one from the service calls, is shown as a warning status
            // message. Source users added before the failure stay in the panel.
            DeploymentMainFrame.showMessage("Exception while target Users GUI creation" + e.getMessage(),
                StatusMessageType.WARN_MESSAGE);
        }
    }

    private DeploymentAction[] getActionsFor(TreePath[] paths) {
        if (paths != null && paths.length > 0) {
            DeploymentRepositoryTreeNode[] nodes = new DeploymentRepositoryTreeNode[paths.length];
            for (int i = 0; i < paths.length; i++) {
                TreePath path = paths[i];
                nodes[i] = (DeploymentRepositoryTreeNode) path.getLastPathComponent();
            }
            return createLazyLoadActionArray(nodes);
        }
        else {
            return new DeploymentAction[]{};
        }
    }

    /**
     * Builds at most one LazyLoadDeployablesAction and one LazyLoadAllAction across all nodes;
     * each later node is added to the existing instance. Nodes with any other load level add
     * nothing.
     */
    private DeploymentAction[] createLazyLoadActionArray(DeploymentRepositoryTreeNode[] nodes) {
        List<DeploymentAction> defaultActionList = new ArrayList<DeploymentAction>();

        DeploymentAction loadImmediateAction = null;
        DeploymentAction loadCompleteAction = null;
        for (DeploymentRepositoryTreeNode pNode : nodes) {
            // pos restarts at 0 for each node, so actions created for a later node go in front of
            // earlier ones. For example, a LOAD_ALL node gives [all], and a BOTH node after it
            // inserts the immediate action at 0, giving [immediate, all].
            int pos = 0;
            switch (pNode.getLoadLevel()) {

                case BOTH:
                    if (loadImmediateAction == null) {
                        loadImmediateAction = new LazyLoadDeployablesAction(pNode);
                        defaultActionList.add(pos++, loadImmediateAction);
                    }
                    else {
                        loadImmediateAction.addTreeNode(pNode);
                    }
                    if (loadCompleteAction == null) {
                        loadCompleteAction = new LazyLoadAllAction(pNode);
                        defaultActionList.add(pos++, loadCompleteAction);
                        // Only the BOTH case inserts the null entry, placed right after the
                        // load-all action it creates.
                        defaultActionList.add(pos++, null);
                    }
                    else {
                        loadCompleteAction.addTreeNode(pNode);
                    }
                    break;

                case LOAD_ALL:
                    if (loadCompleteAction == null) {
                        loadCompleteAction = new LazyLoadAllAction(pNode);
                        // The action is relabelled only when a LOAD_ALL node creates it. If a BOTH
                        // node created it first, its own label is kept.
                        loadCompleteAction.putValue(Action.NAME, "Load Deployable");
                        defaultActionList.add(pos++, loadCompleteAction);
                    }
                    else {
                        loadCompleteAction.addTreeNode(pNode);
                    }
                    break;

                default:
                    break;
            }
        }
        return defaultActionList.toArray(new DeploymentAction[defaultActionList.size()]);
    }
}
