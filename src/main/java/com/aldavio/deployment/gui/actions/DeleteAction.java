/*
 * Deletes the workspace objects behind the selected repository tree nodes. A background worker
 * groups the objects in a map whose keys become the first argument of the service's delete (the
 * user ID for ordinary nodes), asks for confirmation through DeleteConfirmationDialog, which
 * offers a "delete dependencies" checkbox when a selected deployable has a dependency, then calls
 * delete once per key and wraps the collected results in a ResultObjectAdapter. done turns that
 * result into a tree refresh, using findDependentNodesToBeRefreshed to choose the nodes to reload,
 * and shows any errors.
 */
package com.aldavio.deployment.gui.actions;

import com.indigo.utils.Log;
import com.indigo.utils.gui.SwingWorker;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.ResultObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.StatusMessageException;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.ErrorMessageUtil;
import com.aldavio.deployment.gui.common.IResult;
import com.aldavio.deployment.gui.common.StandardPanel;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryRootNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DeploymentRepositoryUserCategory;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.components.IDependentObject;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.screen.ResultObjectAdapter;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class DeleteAction extends DeploymentAction {

	private static final long serialVersionUID = 1L;

	public DeleteAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException {
		this(new DeploymentRepositoryTreeNode[] {node});
	}
	
	public DeleteAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException {
		super(nodes, DefaultActionID.DELETE.toString());
	}
	
	public void actionPerformed(ActionEvent e) {
		final DeploymentRepositoryTreeNode[] nodes = getTreeNodes();
		// An empty or null selection returns before any worker starts, so the frame is never
		// disabled.
		if (nodes == null || nodes.length == 0)
			return;
		
		
		SwingWorker worker = new ExceptionSwingWorker() {

			public Object backgroundTask() throws UserReportableException {
				DeploymentMainFrame.setActive(false);
				List<ResultObject> results = new ArrayList<ResultObject>();
				Map<String, List<WorkspaceObject>> objectsToBeDeleted = new HashMap<String, List<WorkspaceObject>>();
                try {
                    ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
                    
                    

                    // Root nodes contribute each child separately and user category nodes
                    // contribute themselves, both through updateMapWithWorkSpaceObjects; any other
                    // node has its objects filed under the user ID taken from the node.
                    for(DeploymentRepositoryTreeNode node:nodes){
                    	if (node instanceof DeploymentRepositoryRootNode){
                    		for (int i=0; i < node.getChildCount(); i++){
                    			TreeNode treeNode = node.getChildAt(i);
                    			updateMapWithWorkSpaceObjects(treeNode,objectsToBeDeleted);
                    		}
                    	}else if (node instanceof DeploymentRepositoryUserCategory){
                    		updateMapWithWorkSpaceObjects(node, objectsToBeDeleted);
                    	}
                    	else{
                        	String userID = GUIUtil.getUserIDFrom(node);
                        	List<WorkspaceObject> workSpaceObjs = getWorkSpaceObjectsPerNode(node);
                        	addToMap(workSpaceObjs, objectsToBeDeleted, userID);
                    	}                    
                    }

                    // An empty map becomes a warning-level StatusMessageException; the catch below
                    // wraps it, and reportExceptionToUser unwraps that cause so it is shown as a
                    // warning instead of a generic error.
                    if(objectsToBeDeleted.isEmpty()){
                    	throw new StatusMessageException("No Objects to delete!",StatusMessageType.WARN_MESSAGE);
                    }
                    
                    // Built only once the map is non-empty; show blocks this worker thread until
                    // the user answers on the event dispatch thread.
                    DeleteConfirmationDialog dialog = new DeleteConfirmationDialog(service, objectsToBeDeleted);
                    int retValue = dialog.show();
                    boolean deleteDependencies = dialog.deleteDependencies();
                    // A declined answer is returned as a boxed Integer, which done uses to tell a
                    // cancellation apart from a delete result and skip refreshing.
                    if (retValue != JOptionPane.YES_OPTION)
                        return retValue;
                    
                    // One service call per map key with that key's objects as an array; null
                    // results are dropped, so a run where every call returns null yields an
                    // adapter over an empty list.
                    for (Map.Entry<String, List<WorkspaceObject>> entry : objectsToBeDeleted.entrySet()){
                    	List<WorkspaceObject> list = entry.getValue();
                    	ResultObject result = service.delete(entry.getKey(), list.toArray(new WorkspaceObject[list.size()]),deleteDependencies);
                    	if(result != null)	{
                    		results.add(result);
                    	}
                    }
                
                }
                catch (Exception ex) {
                    throw new UserReportableException(ex);
                }
                
                return new ResultObjectAdapter(results);
			}

			public void done() {
				Object result = this.get();
				
				
				DeploymentRepositoryTreeNode[] nodesToBeRefreshed = findDependentNodesToBeRefreshed(nodes);
				
				//if delete objects are the root node use the original action.
				if (!(result instanceof Integer) && nodes.length == 1 && nodes[0] instanceof DeploymentRepositoryRootNode){
					DeploymentMainFrame.refreshTree(nodes, "Delete successful");
				}
				else if (result == null || (result instanceof IResult && ((IResult)result).getResultType() == -1))
    				DeploymentMainFrame.refreshTree(nodesToBeRefreshed,"Delete successful");
    			else if (!(result instanceof Integer)){ // if the user chose NO for confirmation then no need to refresh screen or show errors.
    				DeploymentMainFrame.refreshTree(nodesToBeRefreshed, "Delete completed with errors");
    				ErrorMessageUtil.showResults(DeploymentMainFrame.getFrame(), (IResult)result);
    			}
    			try {
    				// Short pause before the frame is re-enabled; an interruption is only logged.
    				Thread.sleep(50);
    			} catch (InterruptedException e) {
    				Log.logException(5, e);
    			}
				DeploymentMainFrame.setActive(true);
			}
		
			protected void reportExceptionToUser() {
				// Every failure inside backgroundTask's try block arrives wrapped in a
				// UserReportableException, so a StatusMessageException such as the empty-selection
				// warning is found as its cause and shown with its own message type.
				UserReportableException e = (UserReportableException)this.get();
                if (e.getCause() instanceof StatusMessageException) {
                	DeploymentMainFrame.showMessage((StatusMessageException)e.getCause());
                } else {
                	DeploymentMainFrame.showMessage((UserReportableException) e);
                }
				DeploymentMainFrame.setActive(true);
			}

		}; 
		worker.start();
	}
	
	/**
	 * Returns each distinct non-null parent of the given nodes in first-seen order; two siblings
	 * under folder P plus a node under Q give [P, Q].
	 */
	public static DeploymentRepositoryTreeNode[] findNodesToBeRefreshed(DeploymentRepositoryTreeNode[] rawNodes) {
		List<DeploymentRepositoryTreeNode> nodeList = new ArrayList<DeploymentRepositoryTreeNode>();
		
		for (DeploymentRepositoryTreeNode node : rawNodes) {
			DeploymentRepositoryTreeNode parent = (DeploymentRepositoryTreeNode)node.getParent();
			if (parent != null && !nodeList.contains(parent))
				nodeList.add(parent);
		}
		return nodeList.toArray(new DeploymentRepositoryTreeNode[nodeList.size()]);
	}
	
    /**
     * Maps each deleted node to the node to reload, de-duplicated in a HashSet whose order is
     * unspecified. User workspace and user category nodes reload themselves; nodes that are not
     * IDependentObject reload their parent; dependent nodes with a dependency reload their whole
     * user node; dependent nodes without one reload their parent.
     */
    public static DeploymentRepositoryTreeNode[] findDependentNodesToBeRefreshed(DeploymentRepositoryTreeNode[] rawNodes){
    	Set<DeploymentRepositoryTreeNode> nodeSet = new HashSet<DeploymentRepositoryTreeNode>();
    	for(DeploymentRepositoryTreeNode node:rawNodes){			
    		boolean addToNodeSet = false;
            if (node instanceof UserWorkspaceObjectTreeNode || node instanceof DeploymentRepositoryUserCategory){
                nodeSet.add(node);
            }else if (!(node instanceof IDependentObject)){
            	addToNodeSet = true;
            }else{
        		UserWorkspaceObjectTreeNode userNode = GUIUtil.getUserNodeOf(node);
                if (((IDependentObject)node).hasDependency()){
                	//Clearing the same userNodes that already added otherwise
					//we might be adding some higher level node . for eg Plugs and Drivers.
					//In that case we don't want to search and refresh
					//those folder nodes.
					Set<DeploymentRepositoryTreeNode> tempSet = new HashSet<DeploymentRepositoryTreeNode>(nodeSet);
					// Iterates over a copy because entries are removed from nodeSet inside the
					// loop, which would otherwise throw ConcurrentModificationException.
					for (DeploymentRepositoryTreeNode tempNode:tempSet){
						UserWorkspaceObjectTreeNode tempUserNode = GUIUtil.getUserNodeOf(tempNode);
						if (tempUserNode != null && tempUserNode.equals(userNode)){
							nodeSet.remove(tempNode);
						}
					}
                    nodeSet.add(userNode);
                }else{
                	//Only refresh the parent if the whole user node is not already refreshed.
                	addToNodeSet = !nodeSet.contains(userNode);
                }
            }
            
            if (addToNodeSet) nodeSet.add((DeploymentRepositoryTreeNode)node.getParent());
	    }
		return nodeSet.toArray(new DeploymentRepositoryTreeNode[nodeSet.size()]);
	}

	
	/**
	 * Inner, non-static class so it can read the enclosing action's selected nodes through
	 * getTreeNodes.
	 */
	class DeleteConfirmationDialog {
        private JDialog dialog;
        private JOptionPane optionPane;
        private  JCheckBox checkBox;
        
        public DeleteConfirmationDialog(ClientSideDeploymentManagementService service, 
                Map<String, List<WorkspaceObject>> objectsToBeDeleted) throws IOException{
            // The dependency check runs first because it decides whether createMessage builds the
            // checkbox that deleteDependencies later reads.
            Object message = createMessage(dependencyExists(service,objectsToBeDeleted));
            // Options are plain strings, so getValue returns the chosen label, which show matches
            // against "Yes".
            optionPane = new JOptionPane(message,
                    JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.YES_NO_OPTION,
                    null,
                    new String[] {"Yes", "No"});
            dialog = optionPane.createDialog(DeploymentMainFrame.getFrame(), "Confirm Delete");
        }
        
        /**
         * True at the first selected deployable with a dependency. Root, category and user
         * workspace nodes are skipped.
         */
        private  boolean dependencyExists(ClientSideDeploymentManagementService service, 
                Map<String, List<WorkspaceObject>> objectsToBeDeleted) 
                    throws IOException {
        	
           DeploymentRepositoryTreeNode[] nodesRequestedForDelete = getTreeNodes();
           if (nodesRequestedForDelete == null || nodesRequestedForDelete.length == 0)
        	   return false;
        	
           for (DeploymentRepositoryTreeNode node : nodesRequestedForDelete){
        	    if (node instanceof DeploymentRepositoryRootNode || node instanceof DeploymentRepositoryUserCategory){
        	    	// their objects are already in the map (backgroundTask put them there)
        	    	continue;
        	    }else if (node instanceof UserWorkspaceObjectTreeNode){
        	    	continue;
        	    }else {
        	    	 Deployable deployable = GUIUtil.getDeployable(node);
        	    	 if (deployable.hasDependency()){
        	    		 return true;
        	    	 }
        	    }
           }
           return false;
        }
        
        /**
         * With a dependency the message is a two-row StandardPanel holding the question and an
         * unticked checkbox; otherwise it is the plain question string and checkBox stays null.
         */
        private Object createMessage(boolean dependencyExists){
            String message = "Are you sure you want to delete the selected objects?";
            if (dependencyExists){
                StandardPanel panel = new StandardPanel(2,1);
                panel.add(new JLabel(message), 1.0,1.0);
                panel.add(checkBox = new JCheckBox("Delete dependencies also", false), 1.0,0.0);
                return panel;
            }else{
                return message;
            }
        }
        
        public boolean deleteDependencies(){
            return checkBox!=null?checkBox.isSelected():false;
        }
        
        /**
         * Shows the modal dialog on the event dispatch thread: called from there it runs directly,
         * otherwise invokeAndWait blocks the calling thread until the dialog closes. Interruptions
         * and task failures are only logged.
         */
        public int show() {
            class Task implements Runnable {
                int value;
                public void run() {
                    dialog.setVisible(true);
                    Object retValue = optionPane.getValue();
                    dialog.dispose();
                    // Any value other than the "Yes" label, such as closing the window, counts as
                    // NO_OPTION.
                    if ("Yes".equals(retValue)) {
                        value = JOptionPane.YES_OPTION;
                    } else {
                        value = JOptionPane.NO_OPTION;
                    }
                }          
            }
            
            Task t = new Task();
            if (SwingUtilities.isEventDispatchThread()) {
                t.run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(t);
                } catch (InterruptedException e) {
                	Log.logException(5, e);
                } catch (InvocationTargetException e) {
                	Log.logException(5, e);
                }
            }
            return t.value;
        }
    }
}
