/*
 * A single dialog lets the user check workspace objects in a tree and then either export them to a
 * local zip file or copy them to other users. The constructor loads any unloaded nodes and builds
 * the GUI. The Export/Copy button leads to actionPerformed, which runs handleExport or handleCopy.
 * Each of these does the server work in an ExceptionSwingWorker and reports the outcome in done or
 * reportExceptionToUser. The static INSTANCE is shared by the launch and close paths, while tree
 * and userPanel are set in getComponentPanel; userPanel exists only in copy mode, and handleCopy
 * depends on it.
 */
package com.aldavio.deployment.gui.screen;

import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.indigo.neuron.gui.ExtensionFileFilter;
import com.indigo.utils.Log;
import com.indigo.utils.gui.SwingWorker;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.tree.FilterableCheckBoxTreeSelectionModel;
import com.jidesoft.tree.FilterableTreeModel;
import com.jidesoft.tree.TreeUtils;
import com.aldavio.deployment.data.ExistingWorkspaceObjects;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.ErrorMessageUtil;
import com.aldavio.deployment.gui.common.IResult;
import com.aldavio.deployment.gui.common.IStatusBar;
import com.aldavio.deployment.gui.common.MessageUtil;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTree;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.IWorkspaceObjectSystemService;
import com.aldavio.deployment.service.WorkspaceObjectSystemServiceProxy;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.IOUtils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The mode is fixed when the single instance is built; a later launch with the other mode reuses
 * the existing dialog until close clears INSTANCE.
 */
public class ExportCopyGUI extends DeploymentStagingGUI implements ActionListener, DependencyWindow {

    private static final long serialVersionUID = 1L;
    private JButton exportCopyButton = null;

    /**
     * Filled once by the static block, in the same order as descToExtensionMap. Each filter's
     * description is also its key in that map, so actionPerformed can look up the chosen filter's
     * extensions.
     */
    private final static FileFilter[] fileFilters;
    /**
     * LinkedHashMap keeps insertion order, so "All files" is always the first filter built and the
     * zip filter the second.
     */
    private final static Map<String, String[]> descToExtensionMap = new LinkedHashMap<>();
    /**
     * Volatile so the unsynchronized getInstance() sees the latest assignment. It is set only in
     * the synchronized getInstance and cleared by both close methods.
     */
    private static volatile ExportCopyGUI INSTANCE = null;
    /**
     * Stays null in export mode, because getComponentPanel returns before creating it.
     */
    private UsersPanel userPanel = null;
    private CheckBoxTree tree = null;
    /**
     * Selects the title, the button resource, the layout of the component panel and the action
     * taken by the button.
     */
    private final boolean isExportGUI;
    
    
    static {
        descToExtensionMap.put("All files (*.*)", new String[] { "*.*" });
        descToExtensionMap.put("Zip files (*.zip)", new String[] { ".zip" });

        fileFilters = new FileFilter[descToExtensionMap.size()];
        int i = 0;

        for (Map.Entry<String, String[]> entry : descToExtensionMap.entrySet()) {
            String desc = entry.getKey();
            final String[] ext = entry.getValue();

            // The description passed here is the same string used as the map key, which
            // actionPerformed relies on when it maps the chosen filter back to its extensions.
            fileFilters[i] = new ExtensionFileFilter(desc, ext);
            i++;
        }
    }
       
    /**
     * Unloaded nodes are refreshed before the GUI is built, so their children are in place when
     * the tree is created and the selected nodes are checked and expanded.
     */
    private ExportCopyGUI(DeploymentRepositoryTreeNode[] nodes, boolean showExportGUI) throws Exception {
        super(showExportGUI? "Export" : "Copy", nodes);
        this.isExportGUI = showExportGUI;
        loadNodes(nodes);
        createGUI();
        checkTheSelectedNodes();
        expandSelectedNodesOnly();
    }

    @Override
    protected JComponent getComponentPanel() throws Exception {
        // The new DefaultTreeModel wraps the main frame's own root, so this tree shows the same
        // node objects as the main repository tree, not copies of them.
        TreeNode root = (TreeNode)DeploymentMainFrame.getTree().getModel().getRoot();
        tree = new DeploymentRepositoryTree(new DefaultTreeModel(root), true){
              private static final long serialVersionUID = 1L;
              
            @Override
            protected CheckBoxTreeSelectionModel createCheckBoxTreeSelectionModel(TreeModel model) {
                // A filterable selection model is used so that check-box selection works on the
                // filtered tree that addFilteringFeatureTo wraps.
                return new FilterableCheckBoxTreeSelectionModel(model);
            } 
          };          
          JPanel treePanel = GUIUtil.addFilteringFeatureTo(tree, null);
          // If the root has exactly one child, the root is hidden and that child appears at the
          // top level. With zero or several children, the root stays visible.
          if(root.getChildCount() == 1){
              tree.setRootVisible(false);
          } else {
              tree.setRootVisible(true); 
          }
          TreeUtils.expandAll(tree, true);
          // Export mode needs only the tree, so the listener is built without a users panel and no
          // split pane is made.
          if(isExportGUI) {
              // add source user filter listener
              tree.addMouseListener(new SourceUserFilterListener(tree));
              return treePanel;
          }
          // In copy mode, the users panel is built from the dialog's nodes and handed to the
          // listener along with the tree, so mouse and keyboard selection in the tree both reach
          // it.
          userPanel = new UsersPanel(getNodes());
          SourceUserFilterListener listner = new SourceUserFilterListener(tree, userPanel);
          tree.addMouseListener(listner); // to handle drag selection
          tree.addKeyListener(listner);   // to handle keyboard selection
          JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
          pane.setTopComponent(treePanel);
          pane.setBottomComponent(userPanel);
          // A resize weight of 0.8 gives the tree 80% of any extra height, and the divider starts
          // at the same proportion.
          pane.setResizeWeight(0.8);
          pane.setDividerLocation(0.8);
          pane.setOneTouchExpandable(true);
          
          return pane;   
    }

    @Override
    protected JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // The resource name must match the mode, because the settings create the button's look
        // from it.
        String resourceName = isExportGUI? "export" : "copy";
        exportCopyButton = DeploymentMainFrame.settings.createButton(resourceName);
        exportCopyButton.addActionListener(this);            
        buttonPanel.add(exportCopyButton);           
        return buttonPanel;
    }
    
    @Override
    protected CheckBoxTree getTree() {
        return tree;
    }

    @Override
    protected void close() {
        // Clearing INSTANCE lets the next launch build a fresh dialog with new nodes and a new
        // mode.
        INSTANCE = null;
    }

    /**
     * Synchronized so that concurrent launches create only one dialog. When one already exists,
     * both arguments are ignored. For example, asking for Copy while the Export dialog is open
     * shows the Export dialog again.
     */
    private synchronized static ExportCopyGUI getInstance(DeploymentRepositoryTreeNode[] nodes, boolean showExportGUI) throws Exception {
        if (INSTANCE == null) {
            INSTANCE = new ExportCopyGUI(nodes, showExportGUI);
        }
        return INSTANCE;
    }

    /**
     * Returns null when no dialog is open.
     */
    public static ExportCopyGUI getInstance() {
        return INSTANCE;
    }

    /**
     * The dialog is built on the calling thread, while pack and show are deferred to the event
     * thread. If construction fails, only the error message is shown and no dialog appears.
     */
    public synchronized static void launch(final DeploymentRepositoryTreeNode[] nodes, final boolean showExportGUI) {
         try {
            final JDialog dlg = getInstance(nodes, showExportGUI);
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    dlg.pack();
                    dlg.setLocationRelativeTo(dlg.getParent());
                    dlg.setVisible(true);
                }
            });
        } catch (Exception e) {
            DeploymentMainFrame.showMessage(e);
        }
    }

    public void actionPerformed(final ActionEvent e) {
        final Object source = e.getSource();
        // Events from any other source are ignored.
        if (source == exportCopyButton) {
            if(isExportGUI){
                String prefPath = null;
                try {
                    // If the preference cannot be read, this is only logged; prefPath then stays
                    // null and the chooser is opened without a remembered directory.
                    prefPath = DeploymentMainFrame.getPreference().getValue("exportFileDir", null);
                } catch (Exception ex) {
                    Log.debug(getClass().getName(), "actionPerformed", "Could not load preference", ex);
                }         
                JFileChooser chooser = GUIUtil.getFileChooser("Export", fileFilters, prefPath);
                int state = chooser.showSaveDialog(this);
                // Cancel ends the action without exporting.
                if (state == JFileChooser.CANCEL_OPTION) {
                    return;
                }
                File file = chooser.getSelectedFile();
                if (file != null) {
                    // Only a name that does not exist yet gets a suffix, and only when the chosen
                    // filter's first extension is ".zip". An existing file is used exactly as
                    // picked.
                    if (!file.exists()){
                        final String[] extension = descToExtensionMap.get(chooser.getFileFilter().getDescription());
                        if (extension[0].equalsIgnoreCase(".zip")){
                            file = new File(GUIUtil.appendExtension(file.getAbsolutePath(), ".zip"));
                        }
                    }
    
                    // Remembers the chosen folder, so the next export's chooser opens there.
                    DeploymentMainFrame.getPreference().setValue("exportFileDir", file.getParent());
                    handleExport(file);
                }
            } else {
               handleCopy();
            }
        }
    }

    private void handleExport(final File file) {

        // Any exception in the background task is wrapped in UserReportableException.
        // reportExceptionToUser then reads that exception back through get().
        SwingWorker worker = new ExceptionSwingWorker() {
            // Becomes false only when the user declines at the deployables prompt, so that done
            // just re-enables the screen.
            boolean continueOperation = true;

            public Object backgroundTask() throws UserReportableException {
                try {
                    Screen screen = getScreen();
                    // The screen is disabled while the export runs; it is enabled again by the
                    // cancel path in done and by reportExceptionToUser.
                    screen.setActive(false);
                    // validate the input
                    validateTreeSelection();
                    String currentUser = DeploymentUtils.getCurrentUser();
                    screen.setMessage("Analysing selection, please wait...");
                    // load all deployables and check any deployables are there or not
                    int choice = loadSelectedDeployables(); 
                    // get the selected userworkspaceobjects to be dumped for export.
                    List<UserWorkspaceObject> userWorkspaceObjects = getSelectedUserWorkspaceObjects(false); 
                    // A choice of 0 or CLOSED_OPTION stops the export before any server call;
                    // every other value continues.
                    if (choice == 0 || choice == JOptionPane.CLOSED_OPTION) {
                        continueOperation = false;
                        return null;
                    }
                    Log.info(ExportCopyGUI.class.getName(), "handleExport", "Trying to export to: \""+ file + "\"");
                    return doExport(currentUser, userWorkspaceObjects);
                } catch (Exception e) {
                    throw new UserReportableException(e);
                }
    
            }

            public void done() {
                if (!continueOperation) {
                    Screen screen = getScreen();
                    screen.setActive(true);
                    return;
                }

                // A null result, or a result type of -1, means plain success. Otherwise type 0
                // means errors and any other type means warnings.
                Object result = get();
                String message = "Export completed successfully";
                int messageIcon = JOptionPane.INFORMATION_MESSAGE;
                if (result == null
                                || (result instanceof IResult && ((IResult) result).getResultType() == -1)) {
                    DeploymentMainFrame.showMessage("Exported successfully to \"" + file.getAbsolutePath() + "\"");
                } else {
                    // Result types match JOptionPane icon constants: 0 is ERROR_MESSAGE and 2 is
                    // WARNING_MESSAGE. A type of 2 therefore gives a warning icon and the text
                    // "Export completed successfully with warnings".
                    messageIcon = ((IResult) result).getResultType();                
                    StatusMessageType errorType = messageIcon == 0 ? StatusMessageType.ERROR_MESSAGE :
                           StatusMessageType.WARN_MESSAGE;
                    String msg = errorType == StatusMessageType.ERROR_MESSAGE ? "errors" : "warnings";
                    msg = "Export completed successfully with " + msg;
                    // The confirm window gets the text without the path; only the status message
                    // has the path appended.
                    message = msg;
                    if (file != null) {
                        msg += " to " + file.getAbsolutePath();
                    }
                    DeploymentMainFrame.showMessage(msg, errorType);
                    ErrorMessageUtil.showResults(ExportCopyGUI.this, (IResult)result);
                }

                confirmActionWindow("Export", message, messageIcon);
            }

            protected void reportExceptionToUser() {
                Screen screen = getScreen();
                screen.setActive(true);
                // This cast relies on get() returning the UserReportableException thrown by
                // backgroundTask.
                UserReportableException ex = (UserReportableException) get();
                screen.setMessage(ex);
            }

			// Runs inside the worker's background task, so the file chooser must already have run
			// on the event thread.
			private IResult doExport(String currentUser, List<UserWorkspaceObject> userWorkspaceObjects) throws Exception {
				Screen screen = getScreen();
                screen.setMessage("Creating export dump on the server...");
                ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
				
				ResultObject result = null;
				// A null list from getSelectedUserWorkspaceObjects means the dump covers all
				// users; otherwise only the listed objects are dumped.
				if (userWorkspaceObjects == null) {
				    result = service.createExportDumpOfAllUsers(currentUser);
				} else {
				    result = service.createExportDump(currentUser, userWorkspaceObjects); 
				}
				// If the service returns null, nothing is fetched or deleted and no local file is
				// written.
				if (result != null) {
				    screen.setMessage("Getting data from the server...");
				    WorkspaceObject tmpZipObject = result.getTmpObject();
				    IWorkspaceObjectSystemService workspaceObjectSystemService = WorkspaceObjectSystemServiceProxy.getWorkspaceObjectSystemService();
				    // The remote RMIIO stream is copied into the local file. The server's
				    // temporary dump is deleted once the transfer ends, whether or not it succeeded.
				    try {
				        // opened becomes true only after both the remote stream and the
				        // FileOutputStream exist. A failure while opening either one leaves an
				        // already existing file at that path untouched.
				        boolean opened = false;
				        try (InputStream iStream =
				                RemoteInputStreamClient.wrap(workspaceObjectSystemService.
				                        getRMIIOInputStream(currentUser, tmpZipObject));
				             OutputStream oStream = new FileOutputStream(file)) {
				            opened = true;
				            IOUtils.transferData(iStream, oStream);
				            IOUtils.closeStreams(iStream, oStream);
				        } catch (Exception ex) {
				            // Only a file that was opened, and so truncated, is a partial one.
				            if (opened) {
				                file.delete();
				            }
				            throw ex;
				        }
				    } finally {
				        screen.setMessage("Deleting temporary files...");
				        workspaceObjectSystemService.delete(currentUser, tmpZipObject);
				    }
				}
				// Wraps the service result as an IResult, so that done can read its result type.
				return new ResultObjectAdapter(result);
            }
        };

        worker.start();
    }

    /**
     * Throws when there is no target user or no object, or when any target is also the owner of a
     * selected object. For example, with targets {u1, u2} and objects owned by u2, it throws with
     * "[u2]"; the TreeSet sorts the names and removes duplicates.
     */
    private void validateData(Set<String> users, List<UserWorkspaceObject> userWorkspaceObjects) 
                                                 throws UserReportableException {

        if (users == null || users.isEmpty()){
            throw new UserReportableException("No target user selected to copy to");
            }

        TreeSet<String> invalidUsers = new TreeSet<String>();

        if (userWorkspaceObjects == null || userWorkspaceObjects.isEmpty()){
            throw new UserReportableException("No object is available to copy");            
        }

        for (UserWorkspaceObject userObject : userWorkspaceObjects) {
            if(users.contains(userObject.getUserName())) {
                invalidUsers.add(userObject.getUserName());                
            }        
        }
        if (!(invalidUsers.isEmpty())) { 
            throw new UserReportableException("Destination user cannot be same as source user " +invalidUsers.toString());            
        }
    }

    private void handleCopy() {
        SwingWorker worker = new ExceptionSwingWorker() {
            // Set when the user cancels at the deployables prompt or declines the copy
            // confirmation; done then only re-enables the screen.
            private boolean isCopyCancle = false;

            public Object backgroundTask() throws UserReportableException {
                try {
                    Screen screen = getScreen();
                    screen.setActive(false);
                    // validate the input
                    validateTreeSelection();
                    ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
                    // userPanel is set only in copy mode, so this path must not run for an export
                    // dialog.
                    Set<String> selectedTargets = userPanel.getSelectedUsers();
                    // load all deployables and check any deployables are there or not
                    int choice = loadSelectedDeployables(); 
                    // get the selected userworkspaceobjects to be copied
                    List<UserWorkspaceObject> userWorkspaceObjects = getSelectedUserWorkspaceObjects(true); 
                    if (choice == 0 || choice == JOptionPane.CLOSED_OPTION){
                        isCopyCancle = true;
                        return null;
                    }

                    // Validation runs after the cancel check, so a cancelled prompt never leads to
                    // a validation error.
                    validateData(selectedTargets, userWorkspaceObjects);
                    String[] destUsers = selectedTargets.toArray(new String[selectedTargets.size()]);
                    // The adapter is created only when there are duplicates. A null adapter makes
                    // Task show the plain yes/no confirmation instead of the replace dialog.
                    ExistingWorkspaceObjects[] duplicates = service.checkForDuplicates(userWorkspaceObjects, destUsers);
                    ExistingObjectsAdapter duplicateConfirm = null;

                    if (duplicates != null && duplicates.length > 0) 
                        duplicateConfirm = new ExistingObjectsAdapter(Arrays.asList(duplicates));
                    
                    //ask user to confirm for operations that may overwrite

                    class Task implements Runnable{
                        int choice = -1;
                        ExistingObjectsAdapter res = null;
                        Task(ExistingObjectsAdapter res) {
                            this.res = res;
                        }

                        @Override
                        public void run() {
                            // An adapter whose result type is -1 is treated the same as having no
                            // duplicates.
                            if(res == null || res.getResultType() == -1){
                                choice = JOptionPane.showConfirmDialog(ExportCopyGUI.this, "Copy to selected users " +
                                        createMessage(selectedTargets) + "? ", "Confirm Copy", JOptionPane.YES_NO_OPTION);
                                // "YES" has value 0 and "NO" has value 1 so change "NO" value to cancel value 2
                                if(choice == JOptionPane.NO_OPTION) {
                                	choice = JOptionPane.CANCEL_OPTION;
                                }
                            } else {
                            	// Only this replace dialog can return 1, because the yes/no branch
                            	// above yields only 0, 2 or CLOSED_OPTION.
                            	choice = ReplaceDialog.showDialog(ExportCopyGUI.this, res);            		
                            }
                        }
                    }
                    
                    Task t =new Task(duplicateConfirm);
                    SwingUtilities.invokeAndWait(t);

                    ResultObject result = null;
                    List<UserWorkspaceObject> sourceObjects = null;
                    
                    // With choice 1, the lists are taken per destination user and flattened into
                    // sourceObjects. An object copied to two users therefore appears twice.
                    if(t.choice == 1) { // copy without the objects that already exist
                        // Returns an empty map when the adapter is null or its type is -1;
                        // otherwise it returns the source lists without the objects that already
                        // exist.
                        Map<String, List<UserWorkspaceObject>> destUserToWorkpsaceObjectsMap = removeExistingObjects(duplicateConfirm, duplicates, userWorkspaceObjects);
                        result = service.copy(destUserToWorkpsaceObjectsMap);
                        sourceObjects = new LinkedList<UserWorkspaceObject>();
                        for(List<UserWorkspaceObject> userWorkspaceObjectsList : destUserToWorkpsaceObjectsMap.values()) {
                            sourceObjects.addAll(userWorkspaceObjectsList);
                        }
                    } else if(t.choice == 0){ // copy all selected objects
                        result = service.copy(userWorkspaceObjects, destUsers);
                        sourceObjects = userWorkspaceObjects;
                    } 
                    // Any choice other than 0 or 1 (Cancel, a closed dialog) cancels the copy.
                    isCopyCancle = (t.choice != 0 && t.choice != 1);
                    // On cancel, this still returns an adapter, with a null result and null source
                    // objects; done checks isCopyCancle before using it.
                    return new ConsolidateResultObjectAdapter(result, sourceObjects);
                } catch (Exception e) {
                    throw new UserReportableException(e);
                    }
            }

            public void done() {
                final Object result = get();
                boolean closeDlg = false;
                String message = "Copy successful";
                int messageIconType = JOptionPane.INFORMATION_MESSAGE;
                DeploymentRepositoryTreeNode [] nodesToBeRefreshed = null;
                // The refresh prompt appears only for a copy that was not cancelled. Declining it
                // leaves nodesToBeRefreshed null.
                if(!isCopyCancle && result != null) {
                    int choice = JOptionPane.showConfirmDialog(ExportCopyGUI.this, 
                                                               "Refresh target user(s)?", "Confirm refresh" , 
                                                               JOptionPane.YES_NO_OPTION);
                    if (choice == JOptionPane.YES_OPTION) {
                        // The checked source nodes are mapped to the matching nodes under each
                        // selected target user; these are the nodes that get refreshed.
                        DeploymentRepositoryTreeNode [] selectedNodes = getSelectedNodes(false);
                        nodesToBeRefreshed = GUIUtil.getCorrespondingTreeNodes(selectedNodes, 
                                                                               userPanel.getSelectedUsers());
                    } 
                }
                
                // Errors and warnings are reported whether or not the targets are refreshed.
                if (result instanceof IResult && ((IResult) result).getResultType() != -1) {
                    messageIconType = ((IResult) result).getResultType();
                    // Type 0 gives "Copy completed with errors"; any other type gives "Copy
                    // completed successfully with warnings".
                    message = new CopyPostRefreshTask(messageIconType).getErrorMessage();
                }
                // A cancelled copy only re-enables the screen and shows no results.
                if(isCopyCancle){
                     Screen screen = getScreen();
                     screen.setActive(true);
                     return;
                 } else if(nodesToBeRefreshed == null || nodesToBeRefreshed.length == 0 || 
                                                         isNullValueArray(nodesToBeRefreshed)) {
                     DeploymentMainFrame.showMessage(message);
                     closeDlg = true;
                 } else if(result == null || (result instanceof IResult && 
                                 ((IResult) result).getResultType() == -1)){
                       DeploymentMainFrame.refreshTree(nodesToBeRefreshed, 
                                                   message, new CopyPostRefreshTask());
                       closeDlg = true;
                 } else if (result instanceof IResult) {
                     messageIconType = ((IResult)result).getResultType();
                     CopyPostRefreshTask refreshTask = new CopyPostRefreshTask(messageIconType);
                     message = refreshTask.getErrorMessage();
                     DeploymentMainFrame.refreshTree(nodesToBeRefreshed, null, refreshTask);
                     closeDlg = true;
                 }
                // Reached for every copy that was not cancelled, whichever refresh branch ran.
                if (result instanceof IResult){
                    MessageUtil.showResults(ExportCopyGUI.this, (IResult)result);
                }
                if(closeDlg) {
                    // The checked nodes are collected before the model refresh, so
                    // refreshStagingGUI can select their common parent afterwards.
                    CheckBoxTreeSelectionModel selectionModel = tree.getCheckBoxTreeSelectionModel();
                    
                    TreePath[] selectedPaths = selectionModel.getSelectionPaths();
                    DefaultMutableTreeNode [] nodesToSelect = new DefaultMutableTreeNode[selectedPaths.length] ;
                    int i = 0;
                    if(!selectionModel.isSelectionEmpty()){ 
                        for (TreePath selectedpath : selectionModel.getSelectionPaths()) {
                            DeploymentRepositoryTreeNode node = (DeploymentRepositoryTreeNode) selectedpath.getLastPathComponent();
                            nodesToSelect[i] = node;
                            i++;
                        }
                    }
                    refreshStagingGUI(nodesToSelect);
                    confirmActionWindow("Copy", message, messageIconType);
                }
            }
            
            // Returns true for an empty array as well as for one that holds only nulls.
            private boolean isNullValueArray(DeploymentRepositoryTreeNode[] nodes) {
                for(DeploymentRepositoryTreeNode node : nodes) {
                    if(node != null) {
                        return false;
                    }
                }
                return true;
            }
            
            
            // An errorType of 0 selects the error text and status type, and any other value the
            // warning ones. The no-argument form leaves msg null and the type at -1, so perform
            // shows nothing.
            class CopyPostRefreshTask implements DeploymentMainFrame.PostRefreshTask {
                private int copySucceededWithErrors = -1;
                private String msg;
                
                CopyPostRefreshTask(int errorType) {
                    this.msg = (errorType == 0 ? "Copy completed with errors" : 
                        "Copy completed successfully with warnings");
                    copySucceededWithErrors = errorType;
                }
                CopyPostRefreshTask() {
                    copySucceededWithErrors = -1;
                }
                public void perform(boolean refreshSuccessful) {
                    if(copySucceededWithErrors != -1){
                        DeploymentMainFrame.showMessage( msg, copySucceededWithErrors == 0 ?
                                   StatusMessageType.ERROR_MESSAGE : StatusMessageType.WARN_MESSAGE);
                    }
                }
                
                private String getErrorMessage() {
                    return msg;
                }
            }

            // Re-enables the screen that backgroundTask disabled and shows the wrapped exception
            // on the screen.
            protected void reportExceptionToUser() {
                Screen screen = getScreen();
                screen.setActive(true);
                UserReportableException ex = (UserReportableException) get();
                screen.setMessage(ex);
            }

            // Sorts the users for the prompt; for example, {u2, u1} becomes "[u1, u2]".
            private String createMessage(Set<String> users) {
                return new TreeSet<String>(users).toString();
            }

            // Returns an empty map when there is no adapter or its type is -1. Otherwise GUIUtil
            // builds the per-user lists that leave out the objects that already exist.
            private Map<String, List<UserWorkspaceObject>> removeExistingObjects(ExistingObjectsAdapter adapter, ExistingWorkspaceObjects[] existingObjects, List<UserWorkspaceObject> srcList) {
                Map<String, List<UserWorkspaceObject>> userToWorkpsaceObjectsMap = new HashMap<String, List<UserWorkspaceObject>>();
                if(adapter != null && adapter.getResultType() != -1) {
                    userToWorkpsaceObjectsMap = GUIUtil.removeExistingObjects(existingObjects, srcList);
                }
                return userToWorkpsaceObjectsMap;
            }
        };
        worker.start();
    }

    /**
     * Only workspace-object nodes have dependencies; for any other node, nothing is added to the
     * screen. Unlike the copy and export workers, this one returns its exception instead of
     * throwing it, so done receives the exception as its result.
     */
    public void showDependency(DeploymentRepositoryTreeNode node, final Screen screen) {
        if (node == null || !(node instanceof WorkspaceObjectTreeNode)) {
            return;
        }
        final DeploymentRepositoryTreeNode finalNode = node;
        SwingWorker worker = new ExceptionSwingWorker() {
            private ResultObject dependencyResult;

            public Object backgroundTask() throws UserReportableException {
                screen.setActive(false);
                try {
                    ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
                    String userID = GUIUtil.getUserIDFrom(finalNode);
                    WorkspaceObject wsObject = (WorkspaceObject) finalNode.getWrappedObject();
                    dependencyResult = service.getDependencies(userID, wsObject);
                    WorkspaceObject [] dependencies = null;
                    if (dependencyResult != null) {
                        Object wsArray = dependencyResult.getResult();
                        if (wsArray != null && wsArray instanceof WorkspaceObject[]) {
                            dependencies = (WorkspaceObject[])wsArray;
                        }
                    }
                    return GUIUtil.createDependencyTree(dependencies);
                } catch (Exception e) {
                    return new UserReportableException(e);
                }
            }

            public void done() {
                Object result = get();
                // The success text is set first; showErrorsOnStatusBar may then replace it with an
                // error or a warning.
                if (result != null && result instanceof JTree) {
                    screen.add(new JScrollPane((JTree)result));
                    screen.getStatusBar().setMessage("Operation successful: No errors or warnings");
                } else {
                    screen.add(new JLabel("Dependencies not available", SwingConstants.CENTER));
                }
                
                showErrorsOnStatusBar(result, dependencyResult, screen);
                screen.setActive(true);
            }
        };
        worker.start();
    }
    /**
     * A thrown exception takes precedence over the service result. Otherwise checkSuccess decides:
     * -1 means no message, 2 a warning, and any other value an error.
     */
    static void showErrorsOnStatusBar(Object result, ResultObject dependencyResult, Screen screen) {
        boolean errorShown = false;
        if (result != null && result instanceof Exception) { // handle if Exception is thrown
            errorShown = true;
            screen.setMessage("Could not get dependencies: " + ((Exception)result).getMessage(), 
                                              StatusMessageType.ERROR_MESSAGE);
        } 
        if (!errorShown && dependencyResult != null) {
           int msgType = ResultObjectAdapter.checkSuccess(dependencyResult);
           if (msgType != -1) {

               String errorMsg = ResultObjectAdapter.createErrorMessageFrom(dependencyResult);
               StatusMessageType errorType = StatusMessageType.ERROR_MESSAGE;
               if (msgType == 2) {
                   errorType = StatusMessageType.WARN_MESSAGE;
               }
               screen.setMessage(errorMsg, errorType);
           } 
        }   
    }

    /**
     * Copy and export results can list several errors or warnings, hence the multi-line status
     * bar.
     */
    public IStatusBar.StatusBarType requiredStatusBarType() {
         return IStatusBar.StatusBarType.MULTI_LINE;
    }

    @Override
    protected void close(String cancelSource) {
        // Only a source of "Cancel" (in any case) clears the singleton and closes the dialog; any
        // other source leaves it open.
        if (cancelSource.equalsIgnoreCase("Cancel")) {
            INSTANCE = null;
            super.close();
            
        }
    }

    /**
     * Works on INSTANCE rather than this, and does nothing once the dialog has been closed. The
     * expansion state is saved before the filtered model refresh and restored after it, then the
     * path to the common parent of the given nodes is selected.
     */
    public void refreshStagingGUI(DefaultMutableTreeNode [] nodes){

        if (INSTANCE != null) {
            String expantionState = TreeUtils.saveExpansionState(INSTANCE.getTree(), 0);
            ((FilterableTreeModel)INSTANCE.getTree().getModel()).refresh();
            TreeUtils.loadExpansionState(INSTANCE.getTree(), 0, expantionState);
            TreeUtils.loadSelection(INSTANCE.getTree(), new TreePath[] {GUIUtil.formTreePath(GUIUtil.findCommonParent(nodes))}); 
        }
    }
    
    /**
     * Collects the unloaded nodes and refreshes them in a single call. If every node is already
     * loaded, nothing is refreshed.
     */
    private void loadNodes(DeploymentRepositoryTreeNode[] nodes) {
        List<DeploymentRepositoryTreeNode> notLoadedNodes = new ArrayList<>();
        for (DeploymentRepositoryTreeNode node : nodes) {
            if (!(node.isLoaded())) {
                notLoadedNodes.add(node);
            }
        }
        if(!notLoadedNodes.isEmpty())
        DeploymentMainFrame.refresh(notLoadedNodes.toArray(new DeploymentRepositoryTreeNode[notLoadedNodes.size()]), true);
    }    

      
}
