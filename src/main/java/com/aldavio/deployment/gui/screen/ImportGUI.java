/*
 * Imports a deployment zip archive through a Swing dialog. The constructor first shows a modal
 * chooser of the top-level user folders in the zip, which must contain a "deploymentMarkFile"
 * entry. It then extracts only the chosen users into a timestamped temp directory and builds a
 * filterable check-box tree over it, with a target-user panel in admin mode. The import buttons
 * start a background worker that validates the selection, asks the server which objects already
 * exist, and gets the user's choice on the event thread. It then imports, refreshes the affected
 * workspace tree nodes, reloads preferences and closes. One static instance lives from launch
 * until a close method clears it.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.basketserver.PreferencesNotFoundException;
import com.indigo.neuron.gui.PreferencesEventController;
import com.indigo.neuron.gui.TableColorChooser;
import com.indigo.neuron.gui.multimonitor.MultiMonitorOptionPane;
import com.indigo.neuron.gui.multimonitor.MultiMonitorUtilities;
import com.indigo.neuron.gui.prefs.LnfPreferenceManager;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.indigo.utils.gui.ImageLoader;
import com.indigo.utils.gui.SwingWorker;
import com.indigo.utils.properties.ConfigUtilFactory;
import com.indigo.utils.properties.IConfigUtil;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.tree.FilterableCheckBoxTreeSelectionModel;
import com.jidesoft.tree.TreeUtils;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ExistingWorkspaceObjects;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.actions.SyncAction;
import com.aldavio.deployment.gui.common.IResult;
import com.aldavio.deployment.gui.common.IStatusBar;
import com.aldavio.deployment.gui.common.MessageUtil;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.common.StandardPanel;
import com.aldavio.deployment.gui.components.DeploymentRepositoryRootNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTree;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.ExportImportUtil;
import com.aldavio.deployment.utils.DeploymentUtils;
import com.aldavio.deployment.utils.FileSystemUtil;
import com.aldavio.deployment.utils.Zipper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.apache.commons.collections.CollectionUtils;

@SuppressWarnings("serial")
public class ImportGUI extends DeploymentStagingGUI implements
		ActionListener, DependencyWindow {
	private static final long serialVersionUID = 1L;
	/**
	 * Created lazily by getInstance and reset to null by the close methods; while it is set,
	 * launch shows the existing dialog and the zipFile and nodes arguments are not used.
	 */
	private static ImportGUI INSTANCE = null;

	/**
	 * Temp directory holding the extracted archive; set once by the constructor and deleted
	 * recursively by close() and close(String).
	 */
	private File rootDir = null;
	private DeploymentGUIMode mode = null;
	/**
	 * Built lazily over rootDir in getComponentPanel; checkDuplicates and showDependency later
	 * read objects and dependencies from the extracted files through it.
	 */
	private ExportImportUtil expImpUtil = null;
	private DeploymentRepositoryTree tree = null;
	/**
	 * Created only in ADMIN mode; when null, getTargetUsers falls back to the current user alone.
	 */
	private UsersPanel targetList = null;

	private JButton importButton = null;
	private JButton importCorrespondingButton = null;
	
	private JPanel selectUsersPanel;
	private JDialog dialog;
	/**
	 * Set only by the chooser's Submit listener; extractZip passes it to the zipper so that only
	 * these users' folders are extracted.
	 */
	protected List<String> selectedUsersFromZip = null;
	
	/**
	 * Set when the zip-user chooser window is closed instead of submitted; extractZip checks it
	 * after the modal chooser returns and aborts the import.
	 */
	public boolean closed;
	
	/**
	 * Must be created by createUsersPanel before createButtonPanel uses it, which
	 * createZipUsersPanel ensures by building the users panel first.
	 */
	private MultiCheckBoxUsersPanel multiCBusersPanel;

	public static final String TREE_NAME = "ImportGUITree";

	/**
	 * The chooser and extraction run inside the constructor, so constructing this dialog blocks
	 * until the user submits or closes the chooser. The elapsed time is logged in whole seconds by
	 * integer division; for example, 2500 ms logs as 2.
	 */
	private ImportGUI(File zipFile, DeploymentRepositoryTreeNode[] nodes) throws Exception {
		super("Import " + zipFile.getName(), nodes);
		this.rootDir = extractZip(zipFile);
		if (this.rootDir == null) {
			throw new UserReportableException("Unable to unarchive.");
		}		
		this.mode = DeploymentMainFrame.getMode();
		long startTime = System.currentTimeMillis();
		createGUI();
		long endTime = System.currentTimeMillis();
		Log.notice(getClass().getName(), "ImportGUI", "Time taken to create the Staging GUI :" + (endTime-startTime)/1000 +"seconds.");
	}

	/**
	 * Rejects a missing or zero-length file and shows the modal user chooser. It then extracts the
	 * selected users into a new directory named with the current milliseconds, so repeated imports
	 * get separate directories. It returns null if the directory cannot be created; the
	 * constructor turns that into an error. The finally block logs the timing and closes the
	 * zipper even when extraction throws.
	 */
	private File extractZip(File zipFile) throws Exception {
		if (zipFile == null || zipFile.length() <= 0) {
			throw new UserReportableException("Invalid archive");
		}
		
		showUsersGUI(zipFile);	
		if (closed) {
			throw new UserReportableException("DMT import is terminated.");
		}
		
		long startTime = System.currentTimeMillis();
		Zipper zipper = null;
		try {
			zipper = new Zipper(zipFile);
			File rootDir = new File(FileSystemUtil.getTempDir(DeploymentUtils.getCurrentUser()) + "/import_temp_"
					+ System.currentTimeMillis());
			rootDir.mkdirs();
			// The result of mkdirs is ignored; this check covers both a created directory and a
			// failed creation.
			if (!rootDir.exists()) {
				return null;
			}
			zipper.extractZip(rootDir, selectedUsersFromZip);

			return rootDir;
		} finally {
			long endTime = System.currentTimeMillis();
			Log.notice(getClass().getName(), "extractZip", "Time taken to Extract the zip :" + (endTime-startTime)/1000 +"seconds.");
			if (zipper != null) {
				zipper.close();
			}
		}
	}

	/**
	 * Only the "Cancel" source also runs the superclass close; any other source just deletes the
	 * extracted directory and clears the singleton.
	 */
	@Override
	protected void close(String cancelSource) {
		if (cancelSource.equals("Cancel")) {
			super.close();
		}
		if (this.rootDir != null) {
			// delete recursively																		
			GUIUtil.recursiveDelete(this.rootDir);																				
		}		
		INSTANCE = null;
	}
	
	/**
	 * Deletes the extracted directory and clears INSTANCE without calling the superclass close, so
	 * the next launch constructs a new dialog.
	 */
	protected void close() {
		if (this.rootDir != null) {
			// delete recursively																		
			GUIUtil.recursiveDelete(this.rootDir);																				
		}
		INSTANCE = null;
	}
	
	/**
	 * Deletes nothing itself: true hands the final message and icon type to confirmActionWindow,
	 * while false just re-enables the screen so the dialog stays usable.
	 */
	private void close(boolean deleteWorkingDir, String message, int importIconType) {
		if (deleteWorkingDir) confirmActionWindow("Import", message, importIconType);
		else		
		{
			Screen screen = getScreen();
			screen.setActive(true);
		} 
	}

	/**
	 * Builds the tree from the extracted archive. The root is hidden when it has exactly one
	 * child, so a single-user zip shows that user at the top. Every node is expanded and the root
	 * path is checked, so all objects start selected. In ADMIN mode the tree and the target-user
	 * panel share a vertical split with 80% given to the tree.
	 */
	@Override
	protected JComponent getComponentPanel() throws Exception {
		StandardPanel screen = new StandardPanel(2, 1);
		if (this.expImpUtil == null) {
			this.expImpUtil = new ExportImportUtil(this.rootDir.getAbsolutePath());
		}
		DeploymentRepositoryRootNode root = new DeploymentRepositoryRootNode(DeploymentMainFrame.getMode(), this.expImpUtil);
		this.tree = new DeploymentRepositoryTree(new DefaultTreeModel(root), true) {
			private static final long serialVersionUID = 1L;

			// Uses JIDE's filterable check-box selection model, matching the filtering wrapper
			// that addFilteringFeatureTo puts around this tree.
			protected CheckBoxTreeSelectionModel createCheckBoxTreeSelectionModel(TreeModel model) {
				return new FilterableCheckBoxTreeSelectionModel(model);
			} 
		};
		this.tree.setName(TREE_NAME);
		JPanel treePanel = GUIUtil.addFilteringFeatureTo(this.tree, null);
		if (root.getChildCount() == 1) {
			this.tree.setRootVisible(false);
		} else {
			this.tree.setRootVisible(true);
		}
		TreeUtils.expandAll(this.tree, true);
		this.tree.getCheckBoxTreeSelectionModel().addSelectionPath(GUIUtil.formTreePath(root));
		
		if (this.mode == DeploymentGUIMode.ADMIN) {
			this.targetList = new UsersPanel(getNodes(), true);
		}
		if (this.targetList != null) {
			JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			pane.setTopComponent(treePanel);
			pane.setBottomComponent(this.targetList);
			pane.setResizeWeight(0.8);
			pane.setDividerLocation(0.8);
			pane.setOneTouchExpandable(true);
			screen.add(pane);
		} else {
			screen.add(treePanel, 1.0, 1.0);
		}
		return screen;
	}

	@Override
	protected CheckBoxTree getTree() {
		return this.tree;
	}

	/**
	 * Reads this.tree, so it must run after getComponentPanel. The corresponding-users button is
	 * shown only in ADMIN mode when the archive root has more than one child. In that case the
	 * plain import button is relabelled, because it then imports to the users picked in the target
	 * panel.
	 */
	@Override
	protected JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		this.importCorrespondingButton = DeploymentMainFrame.settings.createButton("import_corresponding");
		this.importCorrespondingButton.addActionListener(this);
		this.importButton = DeploymentMainFrame.settings.createButton("import");
		if (DeploymentMainFrame.getMode() == DeploymentGUIMode.ADMIN) {
			if (((DeploymentRepositoryTreeNode) this.tree.getModel().getRoot()).getChildCount() > 1) {
				buttonPanel.add(this.importCorrespondingButton);
				this.importButton.setText("Import To Selected Users...");				
			}
		}
		this.importButton.addActionListener(this);
		buttonPanel.add(this.importButton);
		return buttonPanel;
	}

	/**
	 * Synchronized lazy creation; the first call blocks inside the constructor while the modal
	 * user chooser is open, and constructor exceptions reach the caller.
	 */
	private static synchronized ImportGUI getInstance(File zipFile, DeploymentRepositoryTreeNode[] nodes)
			throws Exception {
		if (INSTANCE == null) {
			INSTANCE = new ImportGUI(zipFile, nodes);
		}
		return INSTANCE;
	}

	public static synchronized void launch(File zipFile) throws Exception {
		launch(zipFile, null);
	}
	
	/**
	 * The dialog is constructed on the calling thread, but packing, positioning and showing are
	 * deferred to the event thread through invokeLater.
	 */
	public static synchronized void launch(File zipFile, DeploymentRepositoryTreeNode[] nodes) throws Exception {
		final JDialog dlg = getInstance(zipFile, nodes);
		Log.info(ImportGUI.class.getName(), "launch", "Tyring to import: \"" + zipFile + "\"" );
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dlg.pack();
				dlg.setLocationRelativeTo(dlg.getParent());
				dlg.setVisible(true);
			}
		});
	}

	/**
	 * Both buttons run the same worker; true means each object is imported back to the user it
	 * came from in the zip.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == this.importButton) {
			handleImport(false);
		} else if (source == this.importCorrespondingButton) {
			handleImport(true);
		}
	}

	private void handleImport(final boolean toCorrespondingUsers) {
		SwingWorker worker = new ExceptionSwingWorker() {
			// The first two fields are filled during the background task and read later by
			// findUserNodesToBeRefreshed in done to decide which workspace nodes to refresh.
			private String[] selectedUsers = null;
			private String[] correspondingUsers = null;
			private String currentUser = null;
			private boolean isImportCancel = false;

			// Disables the screen, then runs these steps in order: resolve targets, validate the
			// selection, collect the selected objects, check the server for duplicates, ask the
			// user on the event thread, and import. Any exception is wrapped in a
			// UserReportableException, which reportExceptionToUser later reads through get().
			public Object backgroundTask() throws UserReportableException {
				try {
					Screen screen = getScreen();
					screen.setActive(false);
					this.currentUser = DeploymentUtils.getCurrentUser();
					this.selectedUsers = getTargetUsers();
					// A corresponding-users import skips this check because its destinations come
					// from the objects themselves rather than from the target panel.
					if (!toCorrespondingUsers && (this.selectedUsers == null || this.selectedUsers.length == 0)) {
						throw new UserReportableException("No target user selected to import to");
					}
					validateTreeSelection();
					IResult result = null;			
					screen.setMessage("Analysing the selected objects...");
					List<UserWorkspaceObject> userWsList = ImportGUI.this.getSelectedUserWorkspaceObjects(true);
					validateData(userWsList);

					String[] destinationUsers = null;
					if (toCorrespondingUsers) {
						// One entry per selected user object, so the list can repeat names and can
						// hold null for users unknown to the system.
						destinationUsers = getCorrespondingUsers(userWsList);
					} else {
						destinationUsers = this.selectedUsers;
					}

					// checkDuplicates returns an array that may be empty; the adapter is built
					// from it whenever it is non-null.
					ExistingWorkspaceObjects[] existCheckResult = checkDuplicates(currentUser, userWsList,
							destinationUsers, rootDir);
					ExistingObjectsAdapter adapter = null;
					if (existCheckResult != null) {
						adapter = new ExistingObjectsAdapter(Arrays.asList(existCheckResult));
					}

					// Runs on the event thread through invokeAndWait, so the background thread
					// waits for the answer. Choice codes are normalised: 0 means import
					// everything, 1 means import without the existing objects, and anything else
					// cancels. When nothing already exists, the plain confirm dialog is shown; its
					// NO (1) becomes 2, and closing it gives -1, so both cancel.
					class CheckDuplicateTask implements Runnable {
						int choice = -1;
						ExistingObjectsAdapter res = null;

						CheckDuplicateTask(ExistingObjectsAdapter res) {
							this.res = res;
						}

						public void run() {
							if (res == null || res.getResultType() == -1) {
								choice = JOptionPane.showConfirmDialog(ImportGUI.this,
										"Are you sure, you want to import?", "Confirm Import",
										JOptionPane.YES_NO_OPTION);
								if (choice == 1) {
									choice = 2; // convert NO to Cancel
								}
								return;
							}

							choice = ReplaceDialog.showDialog(ImportGUI.this, res);
							// A cancelled replace dialog re-enables the screen here; done also
							// re-enables it through isImportCancel.
							if (choice == 2) {
								Screen screen = getScreen();
								screen.setActive(true);
							}
						}
					};

					CheckDuplicateTask t = new CheckDuplicateTask(adapter);
					SwingUtilities.invokeAndWait(t);
					Map<String, List<UserWorkspaceObject>> userToWorkpsaceObjectsMap = new HashMap<String, List<UserWorkspaceObject>>();
					// Choice 1 builds a per-user map without the existing objects. Any choice
					// other than 0 or 1 stops here and returns the choice; done checks
					// isImportCancel before it looks at that result.
					if (t.choice == 1) {
						userToWorkpsaceObjectsMap = removeExistingObjects(adapter, existCheckResult, userWsList);
					} else if (t.choice != 0) {
						this.isImportCancel = true;
						return t.choice;
					}

					// The per-user map path imports only what is left after removing duplicates.
					// The other path imports every selected object to every destination user and
					// then reloads blotter settings; that reload runs on this path only.
					if (t.choice == 1) {
						result = doImport(this.currentUser, userToWorkpsaceObjectsMap, rootDir);
					} else {
						result = doImport(this.currentUser, userWsList, destinationUsers, rootDir);
						handleDynamicUpdateofBlotterSettings();
					}
					
					 // Set only after a successful import; findUserNodesToBeRefreshed uses it when
					 // importing to corresponding users.
					 this.correspondingUsers = getCorrespondingUsers(userWsList);

					return result;
				} catch (Exception e) {
					throw new UserReportableException(e);
				}
			}

			private void validateData(List<UserWorkspaceObject> userWsObj) throws UserReportableException {
				if (userWsObj == null || userWsObj.isEmpty()) {
					throw new UserReportableException("No object is available to import");
				}
			}

			// Keeps the order and any duplicates of the object list; null user names pass through
			// and are dropped later in findUserNodesToBeRefreshed.
			private String[] getCorrespondingUsers(List<UserWorkspaceObject> userObjs) {
				List<String> users = new ArrayList<String>();
				for (UserWorkspaceObject user : userObjs) {
					users.add(user.getUserName());
				}
				return users.toArray(new String[users.size()]);
			}

			// A null set from the target panel becomes an empty array, which then triggers the "No
			// target user selected" error for a plain import.
			private String[] getTargetUsers() {
				if (ImportGUI.this.targetList == null) {
					return new String[] { this.currentUser };
				}
				Set<String> users = ImportGUI.this.targetList.getSelectedUsers();

				return users == null ? new String[0] : users.toArray(new String[users.size()]);
			}

			// Returns an empty map when there were no conflicts; otherwise GUIUtil strips the
			// existing objects from the source list and groups what remains by user.
			private Map<String, List<UserWorkspaceObject>> removeExistingObjects(ExistingObjectsAdapter adapter,
					ExistingWorkspaceObjects[] existingObjects, List<UserWorkspaceObject> srcList) {
				Map<String, List<UserWorkspaceObject>> userToWorkpsaceObjectsMap = new HashMap<String, List<UserWorkspaceObject>>();
				if (adapter == null || adapter.getResultType() == -1) {
					return userToWorkpsaceObjectsMap;
				}
				userToWorkpsaceObjectsMap = GUIUtil.removeExistingObjects(existingObjects, srcList);
				return userToWorkpsaceObjectsMap;
			}

			// On cancel it only re-enables the screen. In ADMIN mode the user is asked whether to
			// refresh; in USER mode the refresh always happens. If no nodes need refreshing, the
			// message is shown and the dialog closes at once. Otherwise the main tree is refreshed
			// and ImportPostRefreshTask finishes the work afterwards.
			public void done() {
				if (this.isImportCancel) {
					Screen screen = getScreen();
					screen.setActive(true);
					return;
				}
				Object result = get();
				
				DeploymentRepositoryTreeNode[] nodesToBeRefreshed = null;
				if (ImportGUI.this.mode == DeploymentGUIMode.ADMIN) {
					int choice = JOptionPane.showConfirmDialog(ImportGUI.this, "Refresh target user(s)?", "Confirm refresh", JOptionPane.YES_NO_OPTION);
					if(choice == JOptionPane.YES_OPTION) {
						nodesToBeRefreshed = findUserNodesToBeRefreshed();
					}
				} else {
					nodesToBeRefreshed = findUserNodesToBeRefreshed();
				}
				
				// A null result or a result type of -1 counts as full success; any other type is
				// reported as a partial import and is also used as the icon type.
				final boolean isOperationSuccessful = result == null ||
						((result instanceof IResult) && ((IResult)result).getResultType() == -1);
				String message = isOperationSuccessful ? "Import successful" : "Import succeeded partially";
				final int importIconType = ((IResult)result).getResultType();
				
				// Reloads look-and-feel settings and notifies preference listeners before the main
				// tree refresh starts.
				handleDynamicUpdateOfPreferences();
								
				/* Refresh the Workspace Tree */
				if (nodesToBeRefreshed == null || nodesToBeRefreshed.length == 0) {
					DeploymentMainFrame.showMessage(message);
					ImportGUI.this.close(true, message, importIconType);
				}
				else {
					DeploymentMainFrame.refreshTree(nodesToBeRefreshed, message, new ImportPostRefreshTask(
							isOperationSuccessful, nodesToBeRefreshed, result));
				}
			}

			// Runs after the main tree refresh. In USER mode, after a full success, it offers to
			// sync the refreshed nodes. It then shows any IResult details and closes with icon
			// type 1 on success, or the result's own type otherwise.
			class ImportPostRefreshTask implements DeploymentMainFrame.PostRefreshTask {
				private boolean isOperationSuccessful;
				private DeploymentRepositoryTreeNode[] nodesToBeRefreshed;
				private Object result;
				
				public ImportPostRefreshTask(boolean isOperationSuccessful,
						DeploymentRepositoryTreeNode[] nodesToBeRefreshed, Object result) {
					super();
					this.isOperationSuccessful = isOperationSuccessful;
					this.nodesToBeRefreshed = nodesToBeRefreshed;
					this.result = result;
				}
				
				public void perform(boolean refreshSuccessful) {
					if (isOperationSuccessful && ImportGUI.this.mode == DeploymentGUIMode.USER) {
						int choice = JOptionPane.showConfirmDialog(ImportGUI.this, "Import successful. Do you wish to sync client's workspace with server's?", "Perform Sync?", JOptionPane.YES_NO_OPTION);				
						if (choice == JOptionPane.YES_OPTION) {
							new SyncAction(nodesToBeRefreshed).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Deployment Sync"));
						}
					}
					if (this.result instanceof IResult){
						MessageUtil.showResults(DeploymentMainFrame.getFrame(), (IResult)this.result);
					}
					 ImportGUI.this.close(true, isOperationSuccessful ? "Import successful." : "Import succeeded partially",
							 isOperationSuccessful ? 1 : ((IResult) this.result).getResultType());
				}
				
			}

			// Chooses between the corresponding users and the selected users, and drops null
			// names. In ADMIN mode it narrows the matching main-tree nodes to those that match the
			// nodes selected in this dialog. A LinkedHashSet then removes duplicate and null nodes
			// while keeping their order.
			private DeploymentRepositoryTreeNode[] findUserNodesToBeRefreshed() {
				/*
				 * Refresh either toCorrespondingUsers or selectedUsers on 'User' GUI.
				 * Refresh either selectedUsers or correspondingUsers on Admin GUI.
				 */
				Set<String> usersAffectedByThisImport = new HashSet<String>();
				if (toCorrespondingUsers) {
					usersAffectedByThisImport = new HashSet<String>(Arrays.asList(correspondingUsers));
				}
				else {
					usersAffectedByThisImport = new HashSet<String>(Arrays.asList(selectedUsers));
				}
				usersAffectedByThisImport.remove(null); // when nobody from the zip file is in our system
				
				DeploymentRepositoryTreeNode[] nodesToBeRefreshed = null;
				if (ImportGUI.this.mode == DeploymentGUIMode.ADMIN) {
					nodesToBeRefreshed = GUIUtil.getCorrespondingTreeNodes(
								(DeploymentRepositoryTreeNode) DeploymentMainFrame.getTree().getModel().getRoot(),
								ImportGUI.this.getSelectedNodes(true),	usersAffectedByThisImport
						);
				} else {
					nodesToBeRefreshed = GUIUtil.getCorrespondingTreeNodes(
							(DeploymentRepositoryTreeNode) DeploymentMainFrame.getTree().getModel().getRoot(),
							usersAffectedByThisImport
					);
				}
				Set<DeploymentRepositoryTreeNode> filteredSet = new LinkedHashSet<DeploymentRepositoryTreeNode>(Arrays.asList(nodesToBeRefreshed));
				filteredSet.remove(null);
				
				return filteredSet.toArray(new DeploymentRepositoryTreeNode[filteredSet.size()]);
			}

			// The worker's get() returns the UserReportableException raised in backgroundTask
			// here; it is shown on the status bar after the screen is re-enabled.
			protected void reportExceptionToUser() {
				Screen screen = getScreen();
				screen.setActive(true);
				UserReportableException ex = (UserReportableException) get();
				screen.setMessage(ex);
			}

			// The server imports each user's list from the map; the lists are flattened into one
			// list so the adapter can report on every object that was sent.
			private IResult doImport(String currentUser,
					Map<String, List<UserWorkspaceObject>> userToWorkpsaceObjectsMap, File localUnzippedFolder)
					throws Exception {
				Screen screen = getScreen();
				screen.setMessage("Importing the selected objects to the server...");
				ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();

				ResultObject result = service.importDump(currentUser, userToWorkpsaceObjectsMap, localUnzippedFolder);
				List<UserWorkspaceObject> values = new ArrayList<UserWorkspaceObject>();
				for (List<UserWorkspaceObject> list : userToWorkpsaceObjectsMap.values()) {
					values.addAll(list);
				}
				return new ConsolidateResultObjectAdapter(result, values);
			}

			// Every object in the list is imported to every user in users.
			private IResult doImport(String currentUser, List<UserWorkspaceObject> userWorkspaceObjects, String[] users,
					File localUnzippedFolder) throws Exception {
				Screen screen = getScreen();
				screen.setMessage("Importing the selected objects to the server...");
				ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
				ResultObject result = service.importDump(currentUser, userWorkspaceObjects, users, localUnzippedFolder);

				return new ConsolidateResultObjectAdapter(result, userWorkspaceObjects);
			}

			// For each source user it expands the selection into file-level objects. An empty
			// workspace map means all of that user's objects in the archive, and a deployable with
			// an empty list means all objects of that deployable. A folder is replaced by its
			// recursive contents. Each file, with its dependencies from the archive, is then
			// checked against the target users on the server, and the collected hits are merged.
			@SuppressWarnings("deprecation")
			private ExistingWorkspaceObjects[] checkDuplicates(String currentUser,
					List<UserWorkspaceObject> userWorkspaceObjects, String[] users, File localUnzippedFolder)
					throws Exception {
				Screen screen = getScreen();
				screen.setMessage("Checking for existing objects...");
				List<ExistingWorkspaceObjects> result = new LinkedList<ExistingWorkspaceObjects>();
				for (UserWorkspaceObject userWsObj : userWorkspaceObjects) {
					String srcUser = userWsObj.getUserName();
					Map<Deployable, List<WorkspaceObject>> wsMap = userWsObj.getWorkspaceMap();

					List<WorkspaceObject> wspaceObjList = new LinkedList<WorkspaceObject>();
					if (wsMap == null || wsMap.isEmpty()) {
						WorkspaceObject[] wsArr = ImportGUI.this.expImpUtil.getWorkspaceObjects(srcUser);
						if (wsArr != null && wsArr.length > 0) {
							wspaceObjList.addAll(Arrays.asList(wsArr));
						}
					} else {
						for (Map.Entry<Deployable, List<WorkspaceObject>> entry : wsMap.entrySet()) {
							Deployable deployable = entry.getKey();
							List<WorkspaceObject> wsList = entry.getValue();
							if (wsList != null && !wsList.isEmpty()) {
								for (WorkspaceObject wsObj : wsList) {
									if (wsObj.isFolder()) {
										List<WorkspaceObject> children = ImportGUI.this.expImpUtil.listWorkspaceObjectsResursively(srcUser, wsObj);
										if (children != null && !children.isEmpty()) {
											wspaceObjList.addAll(children);
										} else {
											wspaceObjList.add(wsObj); // add the folder itself if it is empty
										}
									} else {
										wspaceObjList.add(wsObj);
									}
								}
							} else {
								WorkspaceObject[] wsPerDep = ImportGUI.this.expImpUtil.getWorkspaceObjects(srcUser, deployable);
								if (wsPerDep != null && wsPerDep.length > 0) {
									wspaceObjList.addAll(Arrays.asList(wsPerDep));
								}
							}
						}
					}

					// This also removes an empty folder that was added on its own above, so
					// folders are never checked for duplicates.
					wspaceObjList = removeFoldersFrom(wspaceObjList);
					ClientSideDeploymentManagementService clientService = ClientSideDeploymentManagementService
							.getInstance();
					for (WorkspaceObject workspaceObject : wspaceObjList) {
						// Dependencies are read from the extracted archive; any result that is not
						// a WorkspaceObject array is passed to the server as null.
						ResultObject resObj = ImportGUI.this.expImpUtil.getDependencies(srcUser, workspaceObject, true);
						WorkspaceObject[] dependencies = null;
						if (resObj != null) {
							Object wsArray = resObj.getResult();
							if (wsArray != null && wsArray instanceof WorkspaceObject[]) {
								dependencies = (WorkspaceObject[]) wsArray;
							}
						}
						ExistingWorkspaceObjects[] existingObjects = clientService.checkForDuplicates(srcUser, users,
								workspaceObject, dependencies);
						if (existingObjects != null && existingObjects.length > 0) {
							result.addAll(Arrays.asList(existingObjects));
						}
					}
				}
				// The result is always an array, possibly of length zero, because toArray is
				// called on the merged list.
				result = ExistingWorkspaceObjects.merge(result);
				return result.toArray(new ExistingWorkspaceObjects[result.size()]);
			}

			// Keeps non-folder objects in their original order; a null list gives an empty list.
			private List<WorkspaceObject> removeFoldersFrom(List<WorkspaceObject> list) {
				List<WorkspaceObject> filesList = new LinkedList<WorkspaceObject>();
				if (list != null) {
					for (WorkspaceObject obj : list) {
						if (!obj.isFolder()) {
							filesList.add(obj);
						}
					}
				}
				return filesList;
			}
			// Loads this user's "screen.settings" bytes of type "gui.preferences" from the config
			// store and imports them into java.util.prefs. Missing or empty bytes, or any
			// exception, are only logged, so the import result is unaffected. TableColorChooser
			// reloads its settings in every case.
			private void handleDynamicUpdateofBlotterSettings() {
				
				
			try {
			IConfigUtil configUtil = ConfigUtilFactory.getDefaultInstance();
			String userid = ZConnection.getInstance().getUserProfile().getUserId();		
			byte[] prefBytes = configUtil.loadBytes(userid,"gui.preferences","screen.settings");
			 if( prefBytes!= null && prefBytes.length > 0){
					Preferences.importPreferences(new ByteArrayInputStream(prefBytes));
			 }
			 else{
				 Log.warning(this.getClass().getName(), "handleDynamicUpdateOfPreferences", "Got null config fron DB for type : gui.preferences and name : screen.settings for user : " + userid);
			 }
				}catch(PreferencesNotFoundException ex) {
					Log.warning(this.getClass().getName(),"handleDynamicUpdateofBlotterSettings", "Unable to load preferences.");
				}catch(Exception e1) {	
					Log.logException(4,"Unable to load Preferences.", e1);
				}	
			TableColorChooser.loadUserSettings();
			}
	private void handleDynamicUpdateOfPreferences() {
		LnfPreferenceManager.loadUISettings();
		PreferencesEventController.getInstance().notifyPreferencesModified();
	}
		};
		worker.start();
	}

	/**
	 * Ignores nodes that are not workspace-object nodes. The screen is disabled while the
	 * dependencies of the wrapped object are read from the extracted archive and turned into a
	 * tree. Any exception is logged and gives null, which done shows as "Dependencies not
	 * available". The screen is re-enabled in both cases.
	 */
	public void showDependency(DeploymentRepositoryTreeNode node, final Screen screen) {
		if (node == null || !(node instanceof WorkspaceObjectTreeNode)) {
			return;
		}
		SwingWorker worker = new ExceptionSwingWorker() {
			ResultObject dependencyResult;
			public Object backgroundTask() throws UserReportableException {			
				screen.setActive(false);
				try {				
					String userID = GUIUtil.getUserIDFrom(node);
					WorkspaceObject wsObject = (WorkspaceObject) node.getWrappedObject();
					dependencyResult = ImportGUI.this.expImpUtil.getDependencies(userID, wsObject, true);
					WorkspaceObject[] dependencies = null;
					if(dependencyResult != null){
						Object res = dependencyResult.getResult();
						if (res != null && res instanceof WorkspaceObject[]) {
							dependencies = (WorkspaceObject[]) res;
						}
					}
					return GUIUtil.createDependencyTree(dependencies);
				} catch (Exception e) {
					Log.logException(5, e);
					return null;
				}
			}

			public void done() {
				Object result = get();
				if (result != null && result instanceof JTree) {
					screen.add(new JScrollPane((JTree) result));
					screen.getStatusBar().setMessage("Operation successful: No errors or warnings");
				} else {
					screen.add(new JLabel("Dependencies not available", JLabel.CENTER));
				}
				ExportCopyGUI.showErrorsOnStatusBar(result, dependencyResult, screen);				
				screen.setActive(true);
			}
		};
		worker.start();
	}

	public IStatusBar.StatusBarType requiredStatusBarType() {
		return IStatusBar.StatusBarType.SINGLE_LINE;
	}
	
	/**
	 * Throws if the zip yields no user folders. Because the chooser is modal, setVisible blocks
	 * until Submit disposes it or its window is closed, so extractZip continues only after that.
	 */
	private void showUsersGUI(File zipFile) throws UserReportableException{

		List<String> allUsers = getUserNamesFromZip(zipFile);

		if (CollectionUtils.isEmpty(allUsers)) {
			throw new UserReportableException("Data not found in the zip file");
		}

		this.dialog = new JDialog();
		this.dialog.setTitle(zipFile.getName());
		this.dialog.setIconImage(ImageLoader.loadAsImage("images/icons/16x16/pw_eye_white-on-blue.png"));
		this.dialog.setLayout(new BorderLayout());
		this.selectUsersPanel = createZipUsersPanel(allUsers);
		this.dialog.add(selectUsersPanel, BorderLayout.CENTER);
		this.dialog.setPreferredSize(new Dimension(500, 500));
		this.dialog.addWindowListener (new CustomWindowListener());
		this.dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );	
		this.dialog.setModal(true);
		this.dialog.pack();
		MultiMonitorUtilities.centerComponent(dialog);
		this.dialog.setResizable(false);
		this.dialog.setVisible(true);
	}
	
	/**
	 * The chooser itself closes through DISPOSE_ON_CLOSE; the dispose() call here resolves to the
	 * enclosing ImportGUI dialog, since WindowAdapter declares no such method.
	 */
	public class CustomWindowListener extends WindowAdapter {
		 public void windowClosing(WindowEvent e) {
		 closed=true;
		 dispose();
		 }
	}
	
	private JPanel createZipUsersPanel(List<String> allUsers){
		JPanel zipUsersPanel = new JPanel(new BorderLayout());
		zipUsersPanel.add(createUsersPanel(allUsers), BorderLayout.CENTER);
		zipUsersPanel.add(createButtonPanel(), BorderLayout.SOUTH);
		return zipUsersPanel;
	}
	
	/**
	 * Submit stores a non-empty selection and disposes the chooser, which ends the blocking
	 * setVisible in showUsersGUI; an empty selection shows a warning and keeps the chooser open.
	 */
	private JPanel createButtonPanel(){
		ActionListener listener = new ActionListener(){

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				List<String> selectedUsers = getSelectedUsers();
				
				if(CollectionUtils.isNotEmpty(selectedUsers)){
					selectedUsersFromZip = selectedUsers;
					dialog.dispose();
				}else{
					MultiMonitorOptionPane.showMessageDialog(selectUsersPanel,
							"Please select any user(s).", "Warning", JOptionPane.WARNING_MESSAGE);
				}				
			}
		};
		JPanel buttonPanel = multiCBusersPanel.createButtonPanel("Submit", listener);
		return buttonPanel;
	}
	
	public List<String> getSelectedUsers(){
		return multiCBusersPanel.getSelectedItems();
	}
	
	private JPanel createUsersPanel(List<String> allUsers){
		multiCBusersPanel = new MultiCheckBoxUsersPanel();
		JPanel usersPanel = multiCBusersPanel.createCheckBoxPanel(allUsers.toArray(new String[allUsers.size()]));
		return usersPanel;
	}
	
	/**
	 * Each user name is the text before the first '/' of an entry name; for example,
	 * "userA/ws/a.xml" gives "userA". Entries without a slash, such as the mark file, add no user.
	 * An IOException is swallowed, leaving the mark unfound, so the method then throws "Invalid
	 * zip file". Names are stored once each and sorted case-insensitively.
	 */
	private List<String> getUserNamesFromZip(File file){
		List<String> allUsers = new ArrayList<String>();
		boolean isMarkFound = false;
		try (ZipFile zipFile = new ZipFile(file)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			
			while (entries.hasMoreElements()) {
				String fileName = entries.nextElement().getName();
				if (fileName != null) {
					if("deploymentMarkFile".equals(fileName)){
						isMarkFound = true;
					}
					int indexOfFirstSlash = fileName.indexOf('/');
					if (indexOfFirstSlash != -1) {
						String user = fileName.substring(0, indexOfFirstSlash);
						if (!allUsers.contains(user)) {
							allUsers.add(user);
						}
					}
				}
			}
		} catch (IOException e) {
			//Ignore
		}
		if(!isMarkFound){
			throw new RuntimeException("Invalid zip file: " + file.getName());
		}
		Collections.sort(allUsers, String.CASE_INSENSITIVE_ORDER);
		return allUsers;
	}

}
