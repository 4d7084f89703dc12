/*
 * Main window content: a toolbar above a horizontal split of the repository tree panel and a
 * desktop for internal frames. Toolbar actions, tree access and filtering are forwarded to the
 * toolbar and the tree panel. close asks the Screen content of each internal frame to close and
 * stops at the first refusal. Only when every frame agrees does it detach the tree panel's
 * selection listener.
 */
package com.aldavio.deployment.gui.main;

import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.Screen;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JSplitPane;
import javax.swing.JTree;

class MainScreen extends Screen {

    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_WIDTH = 900;
    private static final int DEFAULT_HEIGHT = 700;

    private JSplitPane splitPane;
    private JDesktopPane desktop;

    private DeploymentToolBar toolBar;
    private DeploymentRepositoryTreePanel treePanel;

    MainScreen(DeploymentGUIMode mode) throws UserReportableException {

        super(null, 2, 1);

        this.initGUI(mode);

        this.setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
    }

    /* -------------------------- Initialisation -------------------------- */

    private void initGUI(DeploymentGUIMode mode) throws UserReportableException {

        this.toolBar = new DeploymentToolBar(mode);
        this.add(this.toolBar, 1.0, 0.0);

        this.desktop = new JDesktopPane();
        this.desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

        this.treePanel = new DeploymentRepositoryTreePanel(mode);
        // Gives the tree side a 300-pixel preferred width within the 900-pixel default screen.
        this.treePanel.setPreferredSize(new Dimension(300, DEFAULT_HEIGHT));

        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.treePanel, this.desktop);
        this.splitPane.setOneTouchExpandable(true);
        this.splitPane.setBorder(null);

        this.add(this.splitPane, 1.0, 1.0);
    }

    /* -------------------------- API Methods -------------------------- */

    public boolean close() {

        JInternalFrame[] frames = this.desktop.getAllFrames();

        if (frames != null) {
            for (JInternalFrame frame : frames) {
                if (!this.close(frame)) {
                    // Frames closed before the refusal stay closed, and the tree selection
                    // listener stays registered.
                    return false;
                }
            }
        }

        this.treePanel.getTree().removeTreeSelectionListener(this.treePanel);

        return true;
    }

    boolean close(JInternalFrame frame) {

        if (frame != null) {

            Container contentPane = frame.getContentPane();

            // Frames whose content pane is not a Screen are treated as closable.
            if (contentPane instanceof Screen) {
                Screen screen = (Screen) contentPane;

                if (!screen.close()) {
                    return false;
                }
            }
        }

        return true;
    }

    /* -------------------------- API Accessors -------------------------- */

    void addActions(Action[] actions) {

        this.toolBar.addActions(actions);
    }

    JTree getTree() {

        return this.treePanel.getTree();
    }

    void setTreeFilteringEnabled(boolean enable) {

        this.treePanel.setTreeFilteringEnabled(enable);
    }

    JInternalFrame getSelectedFrame() {

        return this.desktop.getSelectedFrame();
    }

    /* ---------------------------- Public API ----------------------------- */

    void addToDesktop(JInternalFrame frame) {

        this.desktop.add(frame);

        // Read after add, which does not select the new frame, so this is the frame that was
        // selected before it.
        JInternalFrame selFrame = this.desktop.getSelectedFrame();

        if(selFrame == null) {
            // When no frame is selected, the new frame starts at the desktop's top-left corner.
            frame.setLocation(0, 0);
        } else {
            // Cascades the new frame 20 pixels right and down from the selected one: a selected
            // frame at (40, 60) puts the new frame at (60, 80).
            frame.setLocation(selFrame.getX() + 20, selFrame.getY() + 20);
        }
    }

}
