package com.aldavio.deployment.gui.main;

import com.indigo.base.Quant;
import com.indigo.neuron.client.ShutdownManager;
import com.indigo.neuron.gui.MainPTSFrame;
import com.indigo.utils.Log;
import com.indigo.utils.ShutdownListener;
import com.indigo.utils.StringUtils;
import com.indigo.utils.gui.ImageLoader;
import com.indigo.utils.gui.SwingWorker;
import com.indigo.utils.properties.PropertyFile;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.tree.AbstractTreeModel;
import com.jidesoft.tree.FilterableTreeModel;
import com.jidesoft.tree.TreeUtils;
import com.aldavio.configuration.global.UserGroupAccessor;
import com.aldavio.deployment.exception.StatusMessageException;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.common.SplashWindow;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeModel;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.components.TreeAssociatedScreen;
import com.aldavio.deployment.gui.screen.ExportCopyGUI;
import com.aldavio.deployment.gui.util.ComponentSettings;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.gui.util.PluginVersionUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.DeploymentUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyVetoException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * MainFrame fo the DeploymentManagement GUI. 1. Provides a singleton instance of
 * the GUI for the repeated launch of the application without restarting the
 * JVM. 2. Provides way to populate status bar message 3. Analogous to
 * MainPTSFrame in the core jar. 4. Manages the list of optional actions on the
 * tree.
 */
public final class DeploymentMainFrame {

        public static final ComponentSettings settings = ComponentSettings.getInstance("deployment", "com.aldavio.deployment.resources.resources");
        private final static String CLASS_NAME = DeploymentMainFrame.class.getName();
        // plugin version
        public final static String VERSION = PluginVersionUtil.getVersion(DeploymentMainFrame.class.getName(), "Unknown");
        // this is what is shown on the splash window and is used to create the
        // title of DeploymentManagment GUI
        public final static String TOOL_NAME = "Deployment Manager";
        // image of splash window
        private static final Image SPLASH_IMAGE = ImageLoader.loadAsImage("com/aldavio/deployment/resources/images/splash.png");
        //Image of splash window for old neuron versions 
        private static final Image SPLASH_IMAGE_OLD = ImageLoader.loadAsImage("com/aldavio/deployment/resources/images/splash_old.png");
        /**
         * null whenever the GUI is not running. Set by createInstance and cleared by close.
         */
        private static DeploymentMainFrame INSTANCE;
        /**
         * Platform versions below this value get the old splash image.
         */
        private static double benchMarkversion = 6.4;
        /**
         * Read once when the class loads.
         */
        private static boolean SHOW_USERS_FILTER = PropertyFile.getInstance().getBoolean("DMT_SHOW_USERS_FILTER", false);
        // main DeploymentManagement window
        private JFrame frame;
        // JD extension of JPanel which holds the status bar and main screen
        private final MainScreen mainScreen;
        // JD extension of JMenuBar, holds the menubar and related menu items
        private final DeploymentMenuBar menuBar;
        // Flag to record current state of active and inactive
        private boolean isActive;
        // Counter to count consecutive request of mark inactive
        private int activeRequestCounter;
        // Counter to count consecutive request of mark active 
        private int inactiveRequestCounter;
        // The current mode in which GUI runs
        private DeploymentGUIMode mode;
        // Manages the children internal frame windows
        private InternalFrameManager frameManager;
        // Keeps track of various preferences for the tool, e.g what icon is to
        // be used for a Deployment Repository tree node
        private DeploymentGUIPreference preference;
        //Flag to record whether the tree has been initialized
        private boolean initializeTree;
        //WindowListener service for the main frame
        private WindowListener windowListener;

        private AldavioShutdownListener shutdownListener;

        private DeploymentMainFrame(final DeploymentGUIMode mode) throws UserReportableException {
                // A null mode falls back to USER for this field and for the title.
                this.mode = (null != mode ? mode : DeploymentGUIMode.USER);
                isActive = true;
                inactiveRequestCounter = 0;
                preference = DeploymentGUIPreference.getInstance();
                frameManager = new InternalFrameManager();
                mainScreen = new MainScreen(mode);
                menuBar = new DeploymentMenuBar(mode);
                // createFrame reads menuBar and this.mode, so both must be assigned before this
                // line. The listeners below need the frame to exist.
                frame = createFrame(mainScreen);
                addWindowListener();
                addShutdownListener();
                initializeTree = false;
        }

        /**
         * The singleton is built only once. Later calls return the existing instance and ignore
         * mode. null is returned only when the ADMIN user-selection window was closed.
         */
        private static DeploymentMainFrame createInstance(DeploymentGUIMode mode) throws UserReportableException {

                if (INSTANCE == null) {

                        // This waits on the EDT with invokeAndWait, so createInstance must not
                        // itself run on the EDT.
                        if (SHOW_USERS_FILTER) {
                                if (mode == DeploymentGUIMode.ADMIN) {
                                        final LaunchUsersGui gui = new LaunchUsersGui();
                                        try {
                                                SwingUtilities.invokeAndWait(new Runnable() {
                                                        public void run() {
                                                                gui.launch();
                                                        }
                                                });
                                        } catch (Exception e) {
                                                Log.error(CLASS_NAME, "createInstance", "Exception in Launching GUI" + e.getMessage());
                                        }
                                        if (gui.isClosed()) {
                                                return null;
                                        }
                                }

                        } else {
                                // Without the filter, every user from UserGroupAccessor is
                                // selected. A failure while setting them is logged, and launch
                                // goes on.
                                Set<String> users = UserGroupAccessor.getInstance().getUsers();
                                try {
                                        ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
                                        service.setSelectedUsers(users);
                                } catch (Exception e) {
                                        Log.error(CLASS_NAME, "createInstance", "Exception in Launching GUI" + e.getMessage());
                                }
                        }
                        // The splash is shown before the frame is built. On success it is closed
                        // by launch's EDT task, and on failure by the catch below.
                        if (isOldLogoNeed()) {
                                SplashWindow.splash(SPLASH_IMAGE_OLD, TOOL_NAME + SplashWindow.NEW_LINE + '(' + (null != mode ? mode : DeploymentGUIMode.USER) + " Mode)");
                        } else {
                                SplashWindow.splash(SPLASH_IMAGE, TOOL_NAME + SplashWindow.NEW_LINE + '(' + (null != mode ? mode : DeploymentGUIMode.USER) + " Mode)");
                        }
                        try {
                                // Support is checked after the splash is up, so a refusal still
                                // passes through the catch that removes it.
                                if (DeploymentPreferences.isDeploymentManagerSupported()) {
                                        INSTANCE = new DeploymentMainFrame(mode);
                                } else {
                                        throw new UserReportableException("Deployment Management is disabled. Please enable from Config Management and then retry.");
                                }
                        } catch (Throwable t) {
                                SplashWindow.disposeSplash();
                                if (t instanceof UserReportableException) {
                                        throw (UserReportableException) t;
                                }
                                throw new UserReportableException(t);
                        }
                }
                return INSTANCE;
        }

        /**
         * Used to launch the DeployemtManagement Tool.
         *
         * @param applicationMode
         * @throws UserReportableException
         */
        public synchronized static void launch(final DeploymentGUIMode applicationMode) throws UserReportableException {
                // This holds the class lock, the same one used by setActive, isActive and the
                // close task. A second launch while the GUI is alive reuses it: tree setup is
                // skipped and the frame is shown again.
                createInstance(applicationMode);
                if (INSTANCE == null) {
                        return;
                }
                // Tree setup and showing the frame happen on the EDT. The splash is closed even
                // when setup throws.
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                                try {
                                        INSTANCE.initializeTree();
                                        INSTANCE.frame.setVisible(true);
                                } finally {
                                        SplashWindow.disposeSplash();
                                }
                        }
                });
        }

        /**
         * Used to initialize the DMT tree and register node tool tips
         */
        private void initializeTree() {
                // The flag makes setup run once per instance, although launch calls this every
                // time.
                if (!INSTANCE.initializeTree) {
                        JTree tree = getTree();
                        if (DeploymentGUIMode.ADMIN != mode) {
                                ToolTipManager.sharedInstance().registerComponent(tree);
                                DeploymentRepositoryTreeNode root = (DeploymentRepositoryTreeNode) tree.getModel().getRoot();
                                GUIUtil.updateSyncStatusForAllNodes(root);
                        }
                        // With the root hidden, row 0 is its first child, and that row is
                        // selected.
                        tree.setRootVisible(false);
                        TreeUtils.expandAll(tree);
                        tree.setSelectionRow(0);
                        INSTANCE.initializeTree = true;
                }
        }

        /**
         * Adds the window listener
         */
        private void addWindowListener() {
                // The guard keeps the listener from being registered twice.
                if (frame != null && windowListener == null) {
                        frame.addWindowListener((windowListener = new CustomWindowListener()));
                }
        }

        /**
         * Add a listener that would prevent the platform from shutting down when
         * there are unsaved changes in the GUI.
         */
        private void addShutdownListener() {
                // Nothing is registered when no ShutdownManager is available.
                if (shutdownListener == null) {
                        ShutdownManager shutdownManager = ShutdownManager.getInstance();
                        if (shutdownManager != null) {
                                shutdownManager.registerShutdownListener((shutdownListener = new AldavioShutdownListener()));
                        }
                }
        }

        /**
         * Removes the window listener
         */
        private void removeWindowListener() {
                if (frame != null && windowListener != null) {
                        frame.removeWindowListener(windowListener);
                }
        }

        /**
         * Removes shutdown listener
         */
        private static class ShutdownListenerRemover implements Runnable {

                private ShutdownListener sListener;

                public ShutdownListenerRemover(ShutdownListener sListener) {
                        this.sListener = sListener;
                }

                public void run() {
                        ShutdownManager shutdownManager = ShutdownManager.getInstance();
                        if (null != shutdownManager) {
                                shutdownManager.unregisterShutdownListener(sListener);
                        }
                }
        }

        /**
         * Remove the shutdown listener
         */
        private void removeShutdownListener() {
                // The listener is read from INSTANCE at call time, so close() must call this
                // before clearing INSTANCE. Unregistering runs on its own thread, and close() does
                // not wait for it.
                new Thread(new ShutdownListenerRemover(INSTANCE.shutdownListener)).start();
        }

        /**
         * Overrides closing event to first check for unsaved changes and then
         * close the frame
         */
        private static class CustomWindowListener extends WindowAdapter {

                /**
                 * With DO_NOTHING_ON_CLOSE set on the frame, the window closes only through
                 * close() and its confirmation.
                 */
                public void windowClosing(WindowEvent e) {
                        close();
                }
        }

        /**
         * Method to get the DeploymentGUIPreference
         *
         * @return the GUI preference
         */
        public static DeploymentGUIPreference getPreference() {
                if (INSTANCE != null) {
                        return INSTANCE.preference;
                }
                return null;
        }

        /**
         * Method to get the DeployemtManagementGUIMode
         *
         * @return the mode in whcih GUI is running
         */
        public static DeploymentGUIMode getMode() {
                if (INSTANCE != null) {
                        return INSTANCE.mode;
                }
                return null;
        }

        public static JTree getTree() {
                if (INSTANCE != null) {
                        return INSTANCE.mainScreen.getTree();
                }
                return null;
        }

        private String createTitle() {
                // Uses this.mode, which has already been defaulted to USER.
                String title = "Deployment Manager - " + DeploymentUtils.getCurrentUser() + " (" + mode.toString() + " Mode)";
                return title;
        }

        /**
         * Creates the main frame with a tree and its current mode, provides the
         * menu bar.
         *
         * @param panel
         * @return
         */
        private JFrame createFrame(MainScreen panel) {
                String title = createTitle();
                JFrame frame = new JFrame(title);
                frame.setIconImage(ImageLoader.loadAsImage("images/icons/16x16/pw_eye_white-on-blue.png"));
                // Closing is routed through CustomWindowListener, so the user can still say no or
                // a screen can refuse.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.setLayout(new BorderLayout());
                frame.add(panel, BorderLayout.CENTER);
                // Menubar is cooked up by the main frame
                frame.setJMenuBar(menuBar);
                // pack sets the size before the frame is centred; it is maximized after that.
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setExtendedState(JFrame.MAXIMIZED_BOTH);

                return frame;
        }

        //Adds the enabled actions to the list of actions
        static void addActions(Action[] actions) {
                // Both the menu bar and the main screen get the actions
                if (INSTANCE != null) {
                        // The menu bar and the main screen receive the same array. The call is
                        // ignored when no GUI is running.
                        INSTANCE.menuBar.addActions(actions);
                        INSTANCE.mainScreen.addActions(actions);
                }
        }

        /**
         * Enables or disables all the children panels.
         *
         * @param active
         */
        public static void setActive(boolean active) {
                Runnable task;
                synchronized (DeploymentMainFrame.class) {
                        task = setActiveImpl(active);
                }
                // The task runs inline on the EDT because invokeAndWait throws an Error there.
                // From any other thread the caller waits, outside the class lock, so the UI state
                // is settled when setActive returns and the EDT can take the lock meanwhile.
                if (task != null) {
                        if (SwingUtilities.isEventDispatchThread()) {
                                task.run();
                        } else {
                                try {
                                        SwingUtilities.invokeAndWait(task);
                                } catch (Exception e) {
                                        Log.logException(5, e);
                                }
                        }
                }
        }

        /**
         * Disable and enable requests nest. The UI is disabled on the first unmatched false and
         * re-enabled only when every false has been matched by a true. activeRequestCounter never
         * rises above zero and counts unmatched false calls as negatives. inactiveRequestCounter
         * never drops below zero and counts them as positives. Example: false, false, true, true
         * moves activeRequestCounter through -1, -2, -1, 0 and inactiveRequestCounter through 1,
         * 2, 1, 0, and only the first false and the last true touch the UI. A true with nothing
         * outstanding leaves both counters at zero and changes nothing.
         */
        private static Runnable setActiveImpl(final boolean active) {
                Runnable task = null;

                if (active) {
                        if (INSTANCE.activeRequestCounter < 0) {
                                INSTANCE.activeRequestCounter += 1;
                        }
                } else {
                        if (INSTANCE.activeRequestCounter <= 0) {
                                INSTANCE.activeRequestCounter -= 1;
                        }

                }

                // For true, this check runs after the update above, so it fires when the count has
                // just come back to zero. For false, it runs before the update below, so it fires
                // only for the first false. The isActive comparison skips the work when the state
                // already matches.
                if (((active && INSTANCE.activeRequestCounter == 0) || (!active && INSTANCE.inactiveRequestCounter == 0))
                        && INSTANCE.isActive != active) {
                        // The components are changed only on the EDT. isActive is flipped here,
                        // under the class lock, so isActive() reports the requested state at once.
                        INSTANCE.isActive = active;
                        task = new Runnable() {

                                public void run() {
                                        INSTANCE.menuBar.setEnabled(active);
                                        INSTANCE.mainScreen.setActive(active);
                                        if (null != ExportCopyGUI.getInstance()) {
                                                ExportCopyGUI.getInstance().getScreen().setActive(active);
                                        }
                                }
                        };
                }

                // This update comes after the check above so that the first false still sees zero.
                if (!active) {
                        if (INSTANCE.inactiveRequestCounter >= 0) {
                                INSTANCE.inactiveRequestCounter += 1;
                        }
                } else {
                        if (INSTANCE.inactiveRequestCounter > 0) {
                                INSTANCE.inactiveRequestCounter -= 1;
                        }

                }
                return task;
        }
         public synchronized static void setAutoChangeStatusEnabled(boolean enable) {
                setAutoChangeStatusEnabledImpl(enable);
        }

        private static void setAutoChangeStatusEnabledImpl(boolean enable) {
                // Expects a running GUI.
                INSTANCE.mainScreen.setAutoChangeStatusEnabled(enable);
        }

        public synchronized static boolean isActive() {
                // Expects a running GUI.
                return INSTANCE.isActive;
        }

        /**
         * Sets the message to be displayed in the status bar of the main frame.
         * When the GUI is not running the message is shown in an error dialog.
         *
         * @param message
         * @param type
         */
        private static void showMessageImpl(final String message, final StatusMessageType type) {


                // With no GUI running, the message appears in a queued error dialog parented to
                // the platform frame, whatever the type.
                if (INSTANCE == null) {
                        SwingUtilities.invokeLater(new Runnable() {

                                public void run() {

                                        JideOptionPane.showMessageDialog(getFrame(), message, "ERROR", JideOptionPane.ERROR_MESSAGE);
                                }
                        });
                } else {
                        INSTANCE.mainScreen.setMessage(message, type);
                }
        }

        private static void showMessageImpl(final Exception ex) {
                if (INSTANCE == null) {
                        SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                        String msg = ex.getMessage();
                                        // Blank messages are replaced so that the dialog is never
                                        // empty.
                                        if (StringUtils.isNullOrWhitespace(msg)) {
                                                msg = "Internal error, see logs";
                                        }
                                        Log.logException(5, ex);
                                        JideOptionPane.showMessageDialog(getFrame(), msg, "ERROR", JideOptionPane.ERROR_MESSAGE);
                                }
                        });
                } else {
                        INSTANCE.mainScreen.setMessage(ex);
                }
        }

        /**
         * Sets the exception message to be displayed in the status bar of the
         * main frame.
         *
         * @param ex
         */
        public static void showMessage(Exception ex) {
                showMessageImpl(ex);
        }

        /**
         * Sets the exception message to be displayed in the status bar of the
         * main frame.
         *
         * @param sme
         */
        public static void showMessage(StatusMessageException sme) {
                showMessageImpl(sme.getMessage(), sme.getMessageType());
        }

        /**
         * Sets the message to be displayed in the status bar of the main frame.
         *
         * @param message
         */
        public static void showMessage(String message) {
                showMessageImpl(message, StatusMessageType.INFO_MESSAGE);
        }

        /**
         * Sets the message and type as given to be displayed in the status bar
         * of the main frame.
         *
         * @param message
         */
        public static void showMessage(String message, StatusMessageType type) {
                showMessageImpl(message, type);
        }

        /**
         * Refreshes the given nodes of the tree in the background.
         *
         * @param nodes
         */
        public static void refreshTree(DeploymentRepositoryTreeNode[] nodes) {
                refreshTreeImpl(nodes, null, null, false);
        }

        /**
         * Loads the given nodes of the tree in the background.
         *
         * @param nodes
         */
        public static void loadTree(DeploymentRepositoryTreeNode[] nodes) {
                refreshTreeImpl(nodes, null, null, true);
        }

        /**
         * Refreshes the given nodes of the tree in the background.
         *
         * @param nodes
         * @param postRefreshMessage
         */
        public static void refreshTree(DeploymentRepositoryTreeNode[] nodes, String postRefreshMessage) {
                refreshTreeImpl(nodes, postRefreshMessage, null, false);
        }

        /**
         * Refreshes the given nodes of the tree in the background.
         *
         * @param nodes
         * @param postRefreshMessage
         * @param task
         */
        public static void refreshTree(DeploymentRepositoryTreeNode[] nodes, String postRefreshMessage, PostRefreshTask task) {
                refreshTreeImpl(nodes, postRefreshMessage, task, false);
        }

        /**
         * Loads the given nodes of the tree in the background.
         *
         * @param nodes
         * @param postRefreshMessage
         * @param task
         */
        public static void loadTree(DeploymentRepositoryTreeNode[] nodes, String postRefreshMessage, PostRefreshTask task) {
                refreshTreeImpl(nodes, postRefreshMessage, task, true);
        }

        /**
         * Spawns a separate thread which loads the specified nodes with the
         * current list of children
         *
         * @param nodes
         */
        private static void refreshTreeImpl(final DeploymentRepositoryTreeNode[] nodes, final String postRefreshMessage, final PostRefreshTask postRefreshTask, final boolean load) {
                // The background part disables the UI and refreshes the model. done() or
                // reportExceptionToUser() then runs on the EDT and re-enables it, so every exit
                // from backgroundTask leads to setActive(true).
                SwingWorker worker = new ExceptionSwingWorker() {

                        private String expansionState = "";

                        public Object backgroundTask() throws UserReportableException {
                                // We call setActive() with false since we want
                                // to disable the menu items and the main panel
                                DeploymentMainFrame.setActive(false);
                                if (!StringUtils.isNullOrWhitespace(postRefreshMessage)) {
                                        DeploymentMainFrame.showMessageImpl((postRefreshMessage + ", refreshing tree..."), StatusMessageType.INFO_MESSAGE);
                                } else {
                                        DeploymentMainFrame.showMessageImpl("Refreshing tree...", StatusMessageType.INFO_MESSAGE);
                                }
                                // Filtering is switched off, and the expansion state saved, before
                                // the model changes. done() restores both afterwards.
                                INSTANCE.mainScreen.setTreeFilteringEnabled(false);
                                // Offsets are counted from row 0 using this class's
                                // saveExpansionState.
                                expansionState = saveExpansionState(INSTANCE.mainScreen.getTree(), 0);
                                DeploymentRepositoryTreeNode[] nodesToBeRefreshed = filterChildren(nodes);
                                TreeModel model = INSTANCE.mainScreen.getTree().getModel();
                                // The filter wrapper is unwrapped to reach the
                                // DeploymentRepositoryTreeModel that performs the refresh.
                                if (model instanceof FilterableTreeModel) {
                                        model = ((FilterableTreeModel) model).getActualModel();
                                }
                                if (model instanceof DeploymentRepositoryTreeModel) {
                                        DeploymentRepositoryTreeModel deploymentModel = (DeploymentRepositoryTreeModel) model;
                                        // Null or empty input returns an empty array, so done()
                                        // only re-enables filtering and the UI.
                                        if (nodes == null || nodes.length == 0) {
                                                return new DeploymentRepositoryTreeNode[0];
                                        }
                                        // nodesToBeRefreshed no longer holds nodes that lie under
                                        // another listed node.
                                        deploymentModel.refresh(INSTANCE.mainScreen.getTree(), nodesToBeRefreshed, load);
                                }
                                //For Sync Status Refresh
                                if (DeploymentGUIMode.USER == getMode()) {
                                        // Sync status is recomputed only in USER mode.
                                        GUIUtil.updateSyncStatusForAllNodes((DeploymentRepositoryTreeNode) model.getRoot());
                                }
                                // Return the filtered set of nodes
                                return nodesToBeRefreshed;
                        }

                        /**
                         * Gets rid of the children of selected nodes, since the children are
                         * refreshed when the parent is. Children added to the filteredChildren
                         * list only if its parent is not present.
                         *
                         * @param nodes
                         * @return
                         */
                        private DeploymentRepositoryTreeNode[] filterChildren(DeploymentRepositoryTreeNode[] nodes) {
                                // Same rules as the static filterChildren and modifyListFor
                                // further down.
                                if (nodes != null && nodes.length > 0) {
                                        List<DeploymentRepositoryTreeNode> nodesAfterFilter = new ArrayList<DeploymentRepositoryTreeNode>();
                                        for (DeploymentRepositoryTreeNode node : nodes) {
                                                if (null != node) {
                                                        modifyListFor(node, nodesAfterFilter);
                                                }
                                        }
                                        return nodesAfterFilter.toArray(new DeploymentRepositoryTreeNode[nodesAfterFilter.size()]);
                                } else {
                                        return nodes;
                                }
                        }

                        private void modifyListFor(DeploymentRepositoryTreeNode node, List<DeploymentRepositoryTreeNode> list) {

                                Set<DeploymentRepositoryTreeNode> nodesToBeRemoved = new HashSet<DeploymentRepositoryTreeNode>();
                                boolean addToList = true;
                                for (DeploymentRepositoryTreeNode nodeInList : list) {
                                        if (node.isNodeAncestor(nodeInList)) {
                                                addToList = false;
                                        } else if (nodeInList.isNodeAncestor(node)) {
                                                nodesToBeRemoved.add(nodeInList);
                                        }
                                }

                                if (!nodesToBeRemoved.isEmpty()) {
                                        list.removeAll(nodesToBeRemoved);
                                }
                                if (addToList && !list.contains(node)) {
                                        list.add(node);
                                }
                        }

                        public void done() {
                                DeploymentRepositoryTreeNode[] nodesToBeRefreshed = (DeploymentRepositoryTreeNode[]) get();
                                // An empty result means nothing was refreshed, so filtering and the
                                // UI are only re-enabled.
                                if (nodesToBeRefreshed == null || nodesToBeRefreshed.length == 0) {
                                        INSTANCE.mainScreen.setTreeFilteringEnabled(true);
                                        DeploymentMainFrame.setActive(true);
                                        return;
                                }
                                if (ExportCopyGUI.getInstance() != null) {
                                        ExportCopyGUI.getInstance().refreshStagingGUI(nodesToBeRefreshed);
                                }
                                // Open windows are rebuilt against the new nodes before the tree's
                                // expansion and selection are restored.
                                INSTANCE.frameManager.refreshAllOpenedWindows(nodesToBeRefreshed);
                                INSTANCE.mainScreen.setTreeFilteringEnabled(true);
                                // Expansion is reapplied after filtering is back on.
                                TreeUtils.loadExpansionState(INSTANCE.mainScreen.getTree(), 0, expansionState);
                                // The selection moves to the common parent of the refreshed nodes.
                                TreeUtils.loadSelection(INSTANCE.mainScreen.getTree(), new TreePath[]{GUIUtil.formTreePath(GUIUtil.findCommonParent(nodesToBeRefreshed))});

                                // The UI is enabled before the status message and the callback, so
                                // postRefreshTask runs against an active GUI.
                                DeploymentMainFrame.setActive(true);
                                if (!StringUtils.isNullOrWhitespace(postRefreshMessage)) {
                                        DeploymentMainFrame.showMessageImpl(postRefreshMessage, StatusMessageType.INFO_MESSAGE);
                                } else {
                                        DeploymentMainFrame.showMessageImpl("Refresh successful",
                                                StatusMessageType.INFO_MESSAGE);
                                }
                                if (null != postRefreshTask) {
                                        // true reports success. reportExceptionToUser passes
                                        // false.
                                        postRefreshTask.perform(true);
                                }
                        }

                        @Override
                        protected void reportExceptionToUser() {
                                // On failure, filtering and the disabled UI are undone in the same
                                // way as in done().
                                INSTANCE.mainScreen.setTreeFilteringEnabled(true);
                                DeploymentMainFrame.setActive(true);
                                UserReportableException ex = (UserReportableException) get();
                                Log.error(this.getClass().getName(), "reportExceptionToUser", ex.getMessage());
                                DeploymentMainFrame.showMessageImpl("Error in refreshing the tree: " + ex.getMessage(),
                                        StatusMessageType.ERROR_MESSAGE);
                                if (null != postRefreshTask) {
                                        postRefreshTask.perform(false);
                                }
                        }
                };
                worker.start();

        }

        /**
         * Requests focus for the given internal frame
         *
         * @param internalFrame
         */
        static void requestFocusWindow(JInternalFrame internalFrame) {
                if (INSTANCE != null) {
                        INSTANCE.frameManager.requestFocusWindow(internalFrame);
                }
        }

        /**
         * A custom window closing event handler.
         */
        static boolean close() {
                // Returns true when no GUI is running. Otherwise returns whether the user
                // confirmed and every screen agreed to close.
                if (INSTANCE != null) {
                        class CloseTask implements Runnable {

                                boolean closed = false;

                                public void run() {
                                        // Holding the class lock makes launch and setActive wait
                                        // while the frame is being torn down.
                                        synchronized (DeploymentMainFrame.class) {
                                                int result = JideOptionPane.showConfirmDialog(INSTANCE.frame, "Are you sure you want to exit?", "Confirm Exit",
                                                        JideOptionPane.YES_NO_OPTION, JideOptionPane.QUESTION_MESSAGE);
                                                // A No answer, or a refusal from mainScreen.close,
                                                // leaves the frame, the listeners and INSTANCE
                                                // untouched.
                                                if (result == JideOptionPane.YES_OPTION && INSTANCE.mainScreen.close()) {
                                                        // Hide and dispose the frame so that
                                                        // the memory is released
                                                        INSTANCE.frame.setVisible(false);
                                                        INSTANCE.frame.dispose();
                                                        // Both removals read INSTANCE, so they run before it
                                                        // is cleared.
                                                        INSTANCE.removeWindowListener();
                                                        INSTANCE.removeShutdownListener();
                                                        // Clearing INSTANCE makes the next launch build a
                                                        // new frame.
                                                        INSTANCE = null;
                                                        closed = true;
                                                }
                                        }
                                }
                        }
                        CloseTask closure = new CloseTask();

                        if (SwingUtilities.isEventDispatchThread()) {
                                closure.run();
                        } else {
                                try {
                                        // Off the EDT the caller waits for the dialog. An
                                        // exception here is logged, and false is returned.
                                        SwingUtilities.invokeAndWait(closure);
                                } catch (Exception e) {
                                        Log.error(DeploymentMainFrame.class.getName(), "close", e);
                                }
                        }
                        return closure.closed;
                } else {
                        return true;
                }
        }

        /**
         * Returns the JFrame used by the DeployemntMangement GUI
         *
         * @return the jframe
         */
        public static JFrame getFrame() {
                // Falls back to the platform frame so that dialogs still have a parent after this
                // GUI has closed.
                if (INSTANCE != null) {
                        return INSTANCE.frame;
                } else {
                        return MainPTSFrame.getInstance();
                }
        }

        /**
         * Opens the window if not opened for the given set of nodes, else
         * requests focus for the same. Open associated screen if there is one
         * for this node
         *
         * @param nodes
         * @param newWindow If TRUE opens a new window inspite of existing
         * window.
         */
        public static void openWindow(DeploymentRepositoryTreeNode[] nodes, boolean newWindow) {
                if (INSTANCE != null) {
                        INSTANCE.frameManager.openWindow(nodes, newWindow);
                }
        }

        /**
         * What action needs to be taken in case the user is trying to open an
         * existing/new window
         */
        private enum ActionToBeTaken {

                // The frame with the screen for the given node already exists so
                // need to bring it to focus
                ACTIVATE_EXISTING_FRAME,
                // A new frame needs to be opened
                OPEN_NEW_FRAME,
                // A new screen needs to replace the current screen for the frame
                REPLACE_SCREEN;
        }

        /**
         * Keeps the mapping between tree nodes and the internal frames showing
         * their screens.
         */
        private class InternalFrameManager {

                /**
                 * Ties a node to a frame displaying its screen.
                 */
                private Map<DeploymentRepositoryTreeNode, JInternalFrame> nodeToWindowMap;
                /**
                 * Ties a screen to a node
                 */
                private Map<JInternalFrame, DeploymentRepositoryTreeNode> windowToNodeMap;
                /**
                 * Keeps the path of a node. If a refresh happens and a window is
                 * preserved, the window might need to be updated with a new node
                 * value.
                 */
                private Map<DeploymentRepositoryTreeNode, String> nodeToPathMap;
                /**
                 * Enable setting if want the windows to be maximized by default
                 */
                private static final boolean MAXIMIZE_WINDOWS_BY_DEFAULT = false;
                /**
                 * Enables setting in open new window in the EDT thread
                 */
                private static final boolean OPEN_NEW_WINDOW_IN_EDT = true;

                /**
                 * Creates the maps.
                 */
                InternalFrameManager() {
                        nodeToWindowMap = new HashMap<DeploymentRepositoryTreeNode, JInternalFrame>();
                        windowToNodeMap = new HashMap<JInternalFrame, DeploymentRepositoryTreeNode>();
                        nodeToPathMap = new HashMap<DeploymentRepositoryTreeNode, String>();
                }

                /**
                 * Opens a window for the given set of nodes
                 *
                 * @param nodes
                 * @param newWindow
                 */
                public void openWindow(final DeploymentRepositoryTreeNode[] nodes, final boolean newWindow) {
                        class OpenWindowTask extends ExceptionSwingWorker {

                                private JInternalFrame[] internalFrames;
                                private TreeAssociatedScreen[] screens;
                                private ActionToBeTaken[] actions;
                                // Contains groupings for the filtered nodes, so that we can call
                                // setNodesToBeSelected for each filtered node in case the original
                                // set had many per filter
                                public final Map<DeploymentRepositoryTreeNode, List<DeploymentRepositoryTreeNode>> groupedNodes;
                                public final DeploymentRepositoryTreeNode[] filteredNodes;


                                OpenWindowTask() {
                                        // groupedNodes is assigned inside the call so that
                                        // filterNodes can fill it. Both final fields are set
                                        // before the arrays below are sized from
                                        // filteredNodes.length.
                                        filteredNodes = filterNodes((groupedNodes = new LinkedHashMap<DeploymentRepositoryTreeNode, List<DeploymentRepositoryTreeNode>>()));
                                        // These three arrays run parallel to filteredNodes, so
                                        // slot i of each describes filteredNodes[i].
                                        internalFrames = new JInternalFrame[filteredNodes.length];
                                        screens = new TreeAssociatedScreen[filteredNodes.length];
                                        actions = new ActionToBeTaken[filteredNodes.length];
                                }

                                @Override
                                public Object backgroundTask() throws UserReportableException {
                                        int i = 0;
                                        for (i = 0; i < filteredNodes.length; i++) {
                                                // Act on the filtered nodes
                                                internalFrames[i] = nodeToWindowMap.get(filteredNodes[i]);

                                                // An existing window for the node is focused even
                                                // when newWindow is true. A node without a screen
                                                // leaves actions[i] null, and done() skips it.
                                                if (internalFrames[i] != null) {
                                                        actions[i] = ActionToBeTaken.ACTIVATE_EXISTING_FRAME;
                                                } else {
                                                        // Put new screen if there are any, else don't take any action
                                                        if (filteredNodes[i].hasScreen()) {
                                                                // We call setActive(false) only while the flag is true; the
                                                                // flag is set under the class lock, so isActive() reflects
                                                                // every earlier request
                                                                if (DeploymentMainFrame.isActive()) {
                                                                        // The isActive guard means this task disables the UI
                                                                        // at most once, however many nodes it opens.
                                                                        DeploymentMainFrame.setActive(false);
                                                                }
                                                                // When newWindow is false the selected frame is
                                                                // reused. If no frame is selected this stays null
                                                                // and a new frame is built below.
                                                                if (!newWindow) {
                                                                        // Reuse the currently selected frame; if there is none
                                                                        // a new JInternalFrame will be created
                                                                        internalFrames[i] = INSTANCE.mainScreen.getSelectedFrame();
                                                                }
                                                                screens[i] = filteredNodes[i].getAssociatedScreen();
                                                                // A null screen leaves actions[i] null, so nothing
                                                                // happens for this node.
                                                                if (screens[i] != null) {
                                                                        // A frame built here gets OPEN_NEW_FRAME. A reused
                                                                        // frame gets REPLACE_SCREEN, which asks its current
                                                                        // screen to close first.
                                                                        if (internalFrames[i] == null) {
                                                                                internalFrames[i] = GUIUtil.createInternalFrame("", (Container) screens[i]);
                                                                                internalFrames[i].addInternalFrameListener(new InternalFrameAdapter() {

                                                                                        public void internalFrameClosing(InternalFrameEvent e) {
                                                                                                JInternalFrame internalFrame = e.getInternalFrame();
                                                                                                // mainScreen.close can refuse, and then the frame
                                                                                                // stays open and mapped.
                                                                                                if (INSTANCE.mainScreen.close(internalFrame)) {
                                                                                                        // The node is read from the map at close time rather
                                                                                                        // than captured, because replaceScreen can tie this
                                                                                                        // frame to a different node later.
                                                                                                        DeploymentRepositoryTreeNode nodeInAction = INSTANCE.frameManager.windowToNodeMap.get(internalFrame);
                                                                                                        InternalFrameManager.this.removeWindow(nodeInAction, internalFrame);
                                                                                                        internalFrame.dispose();
                                                                                                }
                                                                                        }

                                                                                        public void internalFrameActivated(InternalFrameEvent e) {
                                                                                                JInternalFrame internalFrame = e.getInternalFrame();
                                                                                                // Activate the window clicked on
                                                                                                INSTANCE.menuBar.setSelectedWindow(internalFrame);
                                                                                                // This block of code select the corresponding tree node for the frame activated
                                                                                                TreeAssociatedScreen screen = (TreeAssociatedScreen) internalFrame.getContentPane();
                                                                                                // The content pane is cast on the rule that every
                                                                                                // managed frame holds a TreeAssociatedScreen. The
                                                                                                // tree selection follows the frame only while the
                                                                                                // screen allows it.
                                                                                                if (screen.isAutoselectTreeNode()) {
                                                                                                        DeploymentRepositoryTreeNode nodeInAction = INSTANCE.frameManager.windowToNodeMap.get(internalFrame);
                                                                                                        INSTANCE.mainScreen.getTree().setSelectionPath(GUIUtil.formTreePath(nodeInAction));
                                                                                                }
                                                                                        }

                                                                                        public void internalFrameDeactivated(InternalFrameEvent e) {
                                                                                                // Enable auto-selection of tree node in case frame is deactivated
                                                                                                // due to focus moving to another JInternalFrame of its own
                                                                                                JInternalFrame internalFrame = e.getInternalFrame();
                                                                                                TreeAssociatedScreen screen = (TreeAssociatedScreen) internalFrame.getContentPane();
                                                                                                screen.setAutoselectTreeNode(true);
                                                                                        }
                                                                                });
                                                                                actions[i] = ActionToBeTaken.OPEN_NEW_FRAME;
                                                                        } else {
                                                                                actions[i] = ActionToBeTaken.REPLACE_SCREEN;
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                        return null;
                                }

                                // END backgroundTask()

                                @Override
                                public void done() {
                                        // EDT
                                        for (int i = 0; i < actions.length; i++) {
                                                ActionToBeTaken action = actions[i];
                                                if (action != null) {
                                                        switch (action) {
                                                                case ACTIVATE_EXISTING_FRAME:
                                                                        InternalFrameManager.this.requestFocusWindow(internalFrames[i]);
                                                                        break;
                                                                case OPEN_NEW_FRAME:
                                                                        // Order of adding components is important, please change carefully
                                                                        internalFrames[i].setVisible(true);
                                                                        // addWindow records the frame in the maps and the
                                                                        // menu before the screen learns which nodes to
                                                                        // select and is filled.
                                                                        InternalFrameManager.this.addWindow(filteredNodes[i], internalFrames[i]);
                                                                        screens[i].setNodesToBeSelected(groupedNodes.get(filteredNodes[i]));
                                                                        final int ind = i;
                                                                        // activateFrame is queued, so it runs after this
                                                                        // done() pass has finished, including populateData
                                                                        // below.
                                                                        SwingUtilities.invokeLater(new Runnable() {

                                                                                public void run() {
                                                                                        screens[ind].activateFrame();
                                                                                }
                                                                        });
                                                                        screens[i].populateData();
                                                                        break;
                                                                case REPLACE_SCREEN:
                                                                        // replaceScreen returns false when the old screen
                                                                        // will not close. The new screen is then neither
                                                                        // given a selection nor populated.
                                                                        if (screens[i] != null && InternalFrameManager.this.replaceScreen(filteredNodes[i], internalFrames[i], (Screen) screens[i])) {
                                                                                screens[i].setNodesToBeSelected(groupedNodes.get(filteredNodes[i]));
                                                                                screens[i].populateData();
                                                                        }
                                                                        break;
                                                                default:
                                                                        break;
                                                        }

                                                }
                                        }
                                        // The UI is re-enabled once all actions are applied, even
                                        // when no action was taken.
                                        DeploymentMainFrame.setActive(true);
                                }

                                /**
                                 *
                                 * Filter the list of arguments and populate the given map for grouped nodes
                                 *
                                 * @param map
                                 * @return
                                 */
                                private DeploymentRepositoryTreeNode[] filterNodes(Map<DeploymentRepositoryTreeNode, List<DeploymentRepositoryTreeNode>> map) {
                                        // The LinkedHashSet keeps first-seen order and drops
                                        // repeats, so a screen shared by several arguments gets
                                        // one window. Example: if A and B both return X from
                                        // registerAsOtherNodesScreen and C returns null, the
                                        // result is [X, C], with X mapped to [A, B] and C mapped
                                        // to [].
                                        Set<DeploymentRepositoryTreeNode> filteredNodeSet = new LinkedHashSet<DeploymentRepositoryTreeNode>();
                                        if (nodes != null && nodes.length > 0) {
                                                int i = 0;
                                                for (DeploymentRepositoryTreeNode node : nodes) {
                                                        // Open window for the nodes individually or set nodes to be selected
                                                        // in case window already exists. If there exists no window or the
                                                        // current flag requires that a new window be opened for the node,
                                                        // there would be no nodes to be set in case there were no more
                                                        // nodes sharing this one's screen. Else if there already is a
                                                        // window associated or the new window flag is false and there
                                                        // exist a fractional set of nodes sharing the same screen
                                                        DeploymentRepositoryTreeNode otherNode = node.registerAsOtherNodesScreen();
                                                        // With no other node returned, this node stands
                                                        // alone and its list of nodes to select stays empty.
                                                        if (otherNode == null) {
                                                                // There is no screen associated with this node or the new
                                                                // window is to be opened
                                                                map.put(node, new ArrayList<DeploymentRepositoryTreeNode>());
                                                                filteredNodeSet.add(node);
                                                        } else {
                                                                // This node has a common or selected screen. In case otherNode is the same as this node,
                                                                // it indicates that the window is already opened for it. Add otherNode
                                                                // as an element we need to open a screen for.
                                                                filteredNodeSet.add(otherNode);
                                                                // Several arguments can resolve to the same
                                                                // otherNode, so the list is created once and then
                                                                // appended to.
                                                                List<DeploymentRepositoryTreeNode> list = map.get(otherNode);
                                                                if (list == null) {
                                                                        list = new ArrayList<DeploymentRepositoryTreeNode>();
                                                                        map.put(otherNode, list);
                                                                }
                                                                list.add(node);
                                                        }
                                                        i++;
                                                }
                                        }
                                        return new ArrayList<DeploymentRepositoryTreeNode>(filteredNodeSet).toArray(new DeploymentRepositoryTreeNode[filteredNodeSet.size()]);
                                }

                                @Override
                                protected void reportExceptionToUser() {
                                        showException((Exception) get());
                                }

                                /**
                                 * The synchronous path in openWindow calls this directly. A null
                                 * exception is ignored.
                                 */
                                public void showException(Exception ex) {
                                        if (ex != null) {
                                                Log.logException(5, ex);
                                                DeploymentMainFrame.setActive(true);
                                                DeploymentMainFrame.showMessageImpl("Error opening window: " + ex.getMessage(), StatusMessageType.ERROR_MESSAGE);
                                        }
                                }
                        }
                        // Building the task runs filterNodes at once on the calling thread, so
                        // each node registers against its shared screen before either path below
                        // starts.
                        final OpenWindowTask worker = new OpenWindowTask();
                        if (worker.filteredNodes != null) {
                                // With zero or one filtered node, backgroundTask and done run back
                                // to back on the EDT, and callers on other threads wait for them.
                                // Two or more nodes go through the worker, so screen creation runs
                                // in the background. With zero nodes both loops are empty and only
                                // setActive(true) runs, which does nothing when nothing is
                                // disabled.
                                if (worker.filteredNodes.length < 2) {
                                        Runnable task = new Runnable() {

                                                public void run() {
                                                        try {
                                                                worker.backgroundTask();
                                                                worker.done();
                                                        } catch (UserReportableException e) {
                                                                worker.showException(e);
                                                        }
                                                }
                                        };
                                        if (SwingUtilities.isEventDispatchThread()) {
                                                task.run();
                                        } else {
                                                try {
                                                        SwingUtilities.invokeAndWait(task);
                                                } catch (Exception e) {
                                                        Log.logException(5, e);
                                                }
                                        }
                                } else {
                                        worker.start();
                                }
                        }
                }

                /**
                 * Replaces the screen with the given one
                 *
                 * @param node
                 * @param internalFrame
                 * @param screen
                 */
                private boolean replaceScreen(DeploymentRepositoryTreeNode node, JInternalFrame internalFrame, Screen screen) {
                        // The content pane is expected to be a Screen.
                        Screen oldScreen = (Screen) internalFrame.getContentPane();
                        // If any of the changes fail to be saved or the user cancels
                        // saving we should not continue and return false
                        if (oldScreen.close()) {
                                // The old node is unmapped and the frame is mapped to the new
                                // node, keeping the three maps consistent.
                                DeploymentRepositoryTreeNode oldNode = windowToNodeMap.get(internalFrame);
                                nodeToWindowMap.remove(oldNode);
                                nodeToPathMap.remove(oldNode);
                                windowToNodeMap.put(internalFrame, node);
                                nodeToWindowMap.put(node, internalFrame);
                                nodeToPathMap.put(node, GUIUtil.formPathString(node));
                                internalFrame.setTitle("Details of " + GUIUtil.createTitleForGUI(node, mode));
                                // Replace screen
                                internalFrame.setContentPane(screen);
                                // Update menu
                                INSTANCE.menuBar.replaceScreen(internalFrame);
                                return true;
                        }
                        return false;
                }

                /**
                 * Adds an entry for the given node and the visible frame to the
                 * internal maps, restyles the frame.
                 *
                 * @param node
                 * @param internalFrame
                 */
                private void addWindow(DeploymentRepositoryTreeNode node, JInternalFrame internalFrame) {
                        internalFrame.setTitle("Details of " + GUIUtil.createTitleForGUI(node, mode));
                        INSTANCE.mainScreen.addToDesktop(internalFrame);

                        nodeToWindowMap.put(node, internalFrame);
                        windowToNodeMap.put(internalFrame, node);
                        nodeToPathMap.put(node, GUIUtil.formPathString(node));
                        // Menu updation posterior to the frame being added as a child of the desktop
                        // to avoid nullPointerException, order is important
                        INSTANCE.menuBar.addWindow(internalFrame);
                }

                /**
                 * Removes the entry for this node
                 *
                 * @param node
                 * @param internalFrame
                 */
                private void removeWindow(DeploymentRepositoryTreeNode node, JInternalFrame internalFrame) {
                        // All three maps and the menu drop the window together.
                        nodeToWindowMap.remove(node);
                        nodeToPathMap.remove(node);
                        windowToNodeMap.remove(internalFrame);
                        INSTANCE.menuBar.removeWindow(internalFrame);
                }

                /**
                 *
                 * Close the given frame and the remove from maps
                 *
                 * @param internalFrame
                 */
                private boolean close(final JInternalFrame internalFrame) {
                        // mainScreen.close can refuse, and then false is returned and the frame
                        // stays.
                        if (INSTANCE.mainScreen.close(internalFrame)) {
                                // Remove window from the desktop
                                Runnable closeTask = new Runnable() {

                                        public void run() {
                                                internalFrame.setVisible(false);
                                                try {
                                                        // A veto is logged, and true is still returned.
                                                        internalFrame.setClosed(true);
                                                } catch (PropertyVetoException e) {
                                                        Log.logException(5, e);
                                                }
                                                InternalFrameManager.this.removeWindow(windowToNodeMap.get(internalFrame), internalFrame);
                                        }
                                };
                                if (SwingUtilities.isEventDispatchThread()) {
                                        closeTask.run();
                                } else {

                                        try {
                                                SwingUtilities.invokeAndWait(closeTask);
                                        } catch (Exception e) {
                                                Log.logException(5, e);
                                        }
                                }
                                return true;
                        }
                        return false;
                }

                /**
                 * Refreshes all open windows whose nodes relate to the given set
                 * of nodes
                 *
                 * @param nodes
                 */
                public void refreshAllOpenedWindows(final DeploymentRepositoryTreeNode[] nodes) {
                        // The key set is a live view of the map. It is copied to an array first
                        // because replaceScreen and close change the maps while this loop runs.
                        Set<JInternalFrame> setOfFrames = windowToNodeMap.keySet();
                        if (setOfFrames != null && !setOfFrames.isEmpty()) {
                                JInternalFrame[] frames = new JInternalFrame[setOfFrames.size()];
                                setOfFrames.toArray(frames);
                                for (final JInternalFrame internalFrame : frames) {
                                        // The path string was stored when the window was added. A
                                        // refresh replaces the node objects, so the window's node
                                        // is found again by that path in the new tree. The search
                                        // starts from nodes[0], so nodes must hold at least one
                                        // entry; done() only calls this after its empty check.
                                        final String path = nodeToPathMap.get(windowToNodeMap.get(internalFrame));
                                        final DeploymentRepositoryTreeNode newNode = (DeploymentRepositoryTreeNode) GUIUtil.findNodeInTheEntireTree(nodes[0], path);
                                        if (newNode != null) {
                                                boolean needsRefresh = false;
                                                // Only windows whose path GUIUtil.isParentChild
                                                // relates to one of the refreshed nodes are rebuilt.
                                                // The others keep their current screen.
                                                searchForRelevantPath:
                                                for (DeploymentRepositoryTreeNode node : nodes) {
                                                        if (GUIUtil.isParentChild(path, GUIUtil.formPathString(node))) {
                                                                needsRefresh = true;
                                                                break searchForRelevantPath;
                                                        }
                                                }
                                                if (needsRefresh) {
                                                        // The new node supplies a fresh screen.
                                                        // replaceScreen can still refuse when the old screen
                                                        // does not close, and then the window keeps its old
                                                        // content.
                                                        if (newNode.hasScreen()) {
                                                                final TreeAssociatedScreen screen = newNode.getAssociatedScreen();
                                                                Runnable refreshScreenTask = new Runnable() {

                                                                        public void run() {
                                                                                if (screen != null) {
                                                                                        if (InternalFrameManager.this.replaceScreen(newNode, internalFrame, (Screen) screen)) {
                                                                                                screen.populateData();
                                                                                                if (internalFrame.isSelected()) {
                                                                                                        // selects the corresponding node in the tree if frame is activated.
                                                                                                        INSTANCE.mainScreen.getTree().setSelectionPath(GUIUtil.formTreePath(newNode));
                                                                                                }
                                                                                        }
                                                                                } else {
                                                                                        // A null screen from a node that reports having one
                                                                                        // closes the window instead.
                                                                                        InternalFrameManager.this.close(internalFrame);
                                                                                }
                                                                        }
                                                                };
                                                                if (SwingUtilities.isEventDispatchThread()) {
                                                                        refreshScreenTask.run();
                                                                } else {

                                                                        try {
                                                                                SwingUtilities.invokeAndWait(refreshScreenTask);
                                                                        } catch (Exception e) {
                                                                                Log.logException(5, e);
                                                                        }
                                                                }
                                                        } else {
                                                                // The node at this path no longer has a screen, so
                                                                // its window is closed.
                                                                close(internalFrame);
                                                        }
                                                }
                                        } else {
                                                // The path no longer exists in the refreshed tree,
                                                // so the window is closed.
                                                close(internalFrame);
                                        }
                                }
                        }
                }

                /**
                 *
                 * Selects the window, brings it to the front.
                 *
                 * @param frame
                 */
                public void requestFocusWindow(final JInternalFrame frame) {
                        // Queued so that the focus change happens after the current event has been
                        // handled. A veto on selection is logged.
                        SwingUtilities.invokeLater(new Runnable() {

                                public void run() {
                                        frame.moveToFront();
                                        try {
                                                frame.setSelected(true);
                                        } catch (PropertyVetoException e) {
                                                Log.logException(5, e);
                                        }
                                }
                        });
                }
        }

        /**
         * Refreshes the tree items given by the nodes[] list
         *
         * @param nodes
         * @param load
         */
        public static void refresh(DeploymentRepositoryTreeNode[] nodes, boolean load) {
                // This runs on the calling thread, unlike refreshTree, and expects a running GUI.
                // Null or empty nodes refresh from the root. Failures are logged, not shown.
                setActive(false);
                String expansionState = TreeUtils.saveExpansionState(INSTANCE.mainScreen.getTree(), 0);
                DeploymentRepositoryTreeNode[] nodesToBeRefreshed = filterChildren(nodes);
                TreeModel model = INSTANCE.mainScreen.getTree().getModel();
                if (model instanceof FilterableTreeModel) {
                        model = ((FilterableTreeModel) model).getActualModel();
                }
                if (model instanceof DeploymentRepositoryTreeModel) {
                        DeploymentRepositoryTreeModel deploymentModel = (DeploymentRepositoryTreeModel) model;
                        if (nodes == null || nodes.length == 0) {
                                nodesToBeRefreshed = new DeploymentRepositoryTreeNode[]{(DeploymentRepositoryTreeNode) deploymentModel.getRoot()};
                        }
                        try {
                                deploymentModel.refresh(INSTANCE.mainScreen.getTree(), nodesToBeRefreshed, load);
                        } catch (UserReportableException e) {
                                Log.error(CLASS_NAME, "refresh", e.getMessage(), e);
                        }
                }
                // The UI is enabled before the sync status and expansion state are restored.
                setActive(true);
                //For Sync Status Refresh
                if (DeploymentGUIMode.USER == getMode()) {
                        GUIUtil.updateSyncStatusForAllNodes((DeploymentRepositoryTreeNode) model.getRoot());
                }
                // Open windows are rebuilt against the new nodes, as refreshTreeImpl does.
                if (nodesToBeRefreshed.length > 0) {
                        INSTANCE.frameManager.refreshAllOpenedWindows(nodesToBeRefreshed);
                }
                try {
                        updateTreeExpansionState(nodesToBeRefreshed, expansionState);
                } catch (UserReportableException e) {
                        Log.error(CLASS_NAME, "refresh", e.getMessage(), e);
                }

        }

        /**
         * Gets rid of the children of selected nodes, since the children are
         * refreshed when the parent is. Children added to the filteredChildren
         * list only if its parent is not present.
         *
         * @param nodes
         * @return
         */
        private static DeploymentRepositoryTreeNode[] filterChildren(DeploymentRepositoryTreeNode[] nodes) {
                // Null or empty input is returned unchanged, and null entries are skipped.
                if (nodes != null && nodes.length > 0) {
                        List<DeploymentRepositoryTreeNode> nodesAfterFilter = new ArrayList<DeploymentRepositoryTreeNode>();
                        for (DeploymentRepositoryTreeNode node : nodes) {
                                if (null != node) {
                                        modifyListFor(node, nodesAfterFilter);
                                }
                        }
                        return nodesAfterFilter.toArray(new DeploymentRepositoryTreeNode[nodesAfterFilter.size()]);
                } else {
                        return nodes;
                }
        }

        /**
         * Keeps the list free of nodes lying under another listed node, since refreshing a parent
         * refreshes its children. Example: adding /a/b and then /a leaves [/a]. Adding /a and then
         * /a/b also leaves [/a]. Adding /a twice keeps a single entry.
         */
        private static void modifyListFor(DeploymentRepositoryTreeNode node, List<DeploymentRepositoryTreeNode> list) {

                Set<DeploymentRepositoryTreeNode> nodesToBeRemoved = new HashSet<DeploymentRepositoryTreeNode>();
                boolean addToList = true;
                for (DeploymentRepositoryTreeNode nodeInList : list) {
                        if (node.isNodeAncestor(nodeInList)) {
                                addToList = false;
                        } else if (nodeInList.isNodeAncestor(node)) {
                                nodesToBeRemoved.add(nodeInList);
                        }
                }

                if (!nodesToBeRemoved.isEmpty()) {
                        list.removeAll(nodesToBeRemoved);
                }
                if (addToList && !list.contains(node)) {
                        list.add(node);
                }
        }

        /**
         * Returns the specified version from Version.java
         *
         * @return the version
         */
        private static String getVersion() {

                String version = null;
                try {
                        // Looked up reflectively. Any failure is logged and null is returned,
                        // which selects the new splash image.
                        Class verClass = Class.forName("com.indigo.main.Version");
                        Field verField = verClass.getField("VERSION");
                        version = (String) verField.get(null);
                } catch (SecurityException e) {
                        Log.error(CLASS_NAME, "getVersion()", e);
                } catch (NoSuchFieldException e) {
                        Log.error(CLASS_NAME, "getVersion()", e);
                } catch (ClassNotFoundException e) {
                        Log.error(CLASS_NAME, "getVersion()", e);
                } catch (IllegalArgumentException e) {
                        Log.error(CLASS_NAME, "getVersion()", e);
                } catch (IllegalAccessException e) {
                        Log.error(CLASS_NAME, "getVersion()", e);
                }
                return version;
        }

        /**
         * Returns true if old logo needed otherwise returns false
         *
         * @return true if old logo needed otherwise return false
         */
        private static boolean isOldLogoNeed() {
                String version = getVersion();
                boolean isOldLogo = false;
                if (!StringUtils.isNullOrWhitespace(version)) {
                        // Keeps the text up to one character past the first '.'. Example: "6.3.2"
                        // gives "6.3", which is 6.3, below benchMarkversion, so the old logo is
                        // used. Without a '.', indexOf gives -1 and only the first character is
                        // kept, so "7" gives 7.0.
                        double majorMinorVersion = Double.valueOf(version.substring(0, (version.indexOf('.') + 2)));

                        if (Quant.less(majorMinorVersion, benchMarkversion)) {
                                isOldLogo = true;
                        }
                }
                return isOldLogo;
        }

        /**
         * Asks the user for confirmation before shutting down Neuron if there is
         * a possibility of unsaved data in the GUI
         */
        private static class AldavioShutdownListener implements ShutdownListener {
                // Do nothing here

                public void onShutdown() {
                }

                // If there are unsaved changes, ask user for confirmation and
                // handle it here so the shutdown mechanism doesn't have to worry
                // about it
                public boolean confirmShutdown() {
                        // Shutdown proceeds only when close() reports that the GUI has closed.
                        return close();
                }
        }

        /**
         * Updating Expansion state after get refresh
         */
        public static void updateTreeExpansionState(final DeploymentRepositoryTreeNode[] nodesToBeRefreshed, final String expansionState) throws UserReportableException {
                Runnable r = new Runnable() {

                        public void run() {
                                TreeUtils.loadExpansionState(INSTANCE.mainScreen.getTree(), 0, expansionState);
                                TreeUtils.loadSelection(INSTANCE.mainScreen.getTree(), new TreePath[]{GUIUtil.formTreePath(GUIUtil.findCommonParent(nodesToBeRefreshed))});
                                if (ExportCopyGUI.getInstance() != null) {
                                        ExportCopyGUI.getInstance().refreshStagingGUI(nodesToBeRefreshed);
                                }
                        }
                };
                // Off the EDT the work is queued with invokeLater, so this method returns before
                // the expansion state is restored.
                if (SwingUtilities.isEventDispatchThread()) {
                        r.run();
                } else {
                        try {
                                SwingUtilities.invokeLater(r);
                        } catch (Exception e) {
                                Log.error(CLASS_NAME, "update", e.getMessage(), e);
                        }
                }
        }

        public interface PostRefreshTask {

                public void perform(boolean result);
        }

        /**
         * Saves the expansion state of the rows from startingRow on, similar to
         * saveExpansionState of TreeUtils
         *
         * @param tree
         * @param startingRow
         * @return
         */
        public static String saveExpansionState(JTree tree, int startingRow) {
                // The result is a list of offsets from startingRow for the expanded rows, each
                // preceded by a comma. Example: rows 0 and 2 expanded, starting from row 0, gives
                // ",0,2".
                int i = AbstractTreeModel.a;
                TreePath startingPath = tree.getPathForRow(startingRow);
                startingPath = startingPath.getParentPath();
                StringBuffer buffer = new StringBuffer();
                int rows = tree.getRowCount();
                for (int count = startingRow; count < rows; count++) {
                        TreePath currPath = tree.getPathForRow(count);
                        // While i is zero, the walk stops at the first row that is not a
                        // descendant of the starting row's parent.
                        if (i == 0 && count != startingRow && !TreeUtils.isDescendant(currPath, startingPath)) {
                                break;
                        }
                        if (tree.isExpanded(currPath)) {
                                buffer.append(",").append(String.valueOf(count - startingRow));
                        }
                        // While i is non-zero, only the starting row is examined.
                        if (i != 0) {
                                break;
                        }
                }
                return buffer.toString();
        }
}
