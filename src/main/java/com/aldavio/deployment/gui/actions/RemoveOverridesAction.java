/*
 * Deletes the workspace objects behind the selected deployment-tree nodes on a background worker,
 * reported to the user as removing overrides. actionPerformed groups the objects by user ID, asks
 * for confirmation through the nested dialog class, then calls the management service's delete
 * once per user and collects the non-null results. backgroundTask disables the main frame first,
 * and done or reportExceptionToUser set it active again after refreshing the tree or showing the
 * error. The dialog offers a checkbox for dependencies only when some selected deployable reports
 * one.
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
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class RemoveOverridesAction extends DeploymentAction
{
  private static final long serialVersionUID = 1;

  /**
   * Id handed to the DeploymentAction constructor; both constructors reach it through the array
   * constructor.
   */
  private static final String actionId = "action.removeOverrides";

  public RemoveOverridesAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException
  {
    this(new DeploymentRepositoryTreeNode[]{node});
  }

  public RemoveOverridesAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException
  {
    super(nodes, actionId);
  }

  public void actionPerformed(ActionEvent e)
  {
    // The selection is read once and captured as final, so backgroundTask and done work on the
    // same array; a null or empty selection does nothing.
    final DeploymentRepositoryTreeNode[] nodes = getTreeNodes();
    if (nodes != null && nodes.length > 0)
    {
      SwingWorker worker = new ExceptionSwingWorker()
      {
        public Object backgroundTask() throws UserReportableException
        {
          // done and reportExceptionToUser each set the frame active again, so it stays disabled
          // while the worker runs.
          DeploymentMainFrame.setActive(false);

          List<ResultObject> results = new ArrayList<ResultObject>();

          // Keyed by user ID so each user's objects go to the service in one delete call; two
          // selected objects of user A and one of user B give two calls.
          Map<String, List<WorkspaceObject>> objectsToBeDeleted = new HashMap<String, List<WorkspaceObject>>();
          try
          {
            ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();

            for (DeploymentRepositoryTreeNode node : nodes)
            {
              // Root and user-category nodes go through updateMapWithWorkSpaceObjects: a root
              // contributes each of its direct children, a category contributes itself.
              if (node instanceof DeploymentRepositoryRootNode || node instanceof DeploymentRepositoryUserCategory)
              {
                if (node instanceof DeploymentRepositoryRootNode)
                {
                  for (int i = 0; i < node.getChildCount(); i++)
                  {
                    TreeNode treeNode = node.getChildAt(i);
                    updateMapWithWorkSpaceObjects(treeNode, objectsToBeDeleted);
                  }
                }
                else
                {
                  updateMapWithWorkSpaceObjects(node, objectsToBeDeleted);
                }
              }
              else
              {
                // Any other node is filed under the single user ID that GUIUtil finds for it, and
                // its workspace objects are added under that key.
                String userID = GUIUtil.getUserIDFrom(node);
                List<WorkspaceObject> workSpaceObjs = getWorkSpaceObjectsPerNode(node);
                addToMap(workSpaceObjs, objectsToBeDeleted, userID);
              }
            }
            // This exception is caught below and wrapped, and reportExceptionToUser unwraps it so
            // the user sees it as a warning.
            if (objectsToBeDeleted.isEmpty())
              throw new StatusMessageException("No Objects to remove overrides!", StatusMessageType.WARN_MESSAGE);
            RemoveOverridesConfirmationDialog dialog = new RemoveOverridesConfirmationDialog(service, objectsToBeDeleted);
            // show blocks this background thread until the user answers, because it runs the modal
            // dialog on the event dispatch thread.
            int retValue = dialog.show();
            // Read before the early return; it is false when no checkbox was created.
            boolean deleteDependencies = dialog.deleteDependencies();
            // Any answer but Yes returns the Integer itself, which done recognises and handles by
            // only re-enabling the frame, with no refresh or results dialog.
            if (retValue != JOptionPane.YES_OPTION)
              return retValue;

            for (Map.Entry<String, List<WorkspaceObject>> entry : objectsToBeDeleted.entrySet())
            {
              List<WorkspaceObject> list = entry.getValue();
              // The same deleteDependencies choice applies to every user's call.
              ResultObject result = service.delete(entry.getKey(), list.toArray(new WorkspaceObject[list.size()]), deleteDependencies); //NOPMD
              // Null results are skipped, so if every call returns null the adapter holds an empty
              // list.
              if (result != null)
                results.add(result);
            }
          }
          catch (Exception ex)
          {
            // Every failure is wrapped, including the StatusMessageException thrown above, so
            // reportExceptionToUser can unwrap it.
            throw new UserReportableException(ex);
          }

          return new ResultObjectAdapter(results);
        }

        public void done()
        {
          Object result = get();

          DeploymentRepositoryTreeNode[] nodesToBeRefreshed = DeleteAction.findDependentNodesToBeRefreshed(nodes);
          // A single selected root node is refreshed as selected.
          if (nodes.length == 1 && (nodes[0] instanceof DeploymentRepositoryRootNode))
          {
            nodesToBeRefreshed = nodes;
          }
          // A result type of -1 is reported as success. Any other non-Integer result is cast to
          // IResult and shown as errors. An Integer, the declined confirmation, falls through both
          // branches.
          if (result == null || (result instanceof IResult && ((IResult) result).getResultType() == -1))
          {
            DeploymentMainFrame.refreshTree(nodesToBeRefreshed, "Remove overrides successful");
          }
          else if (!(result instanceof Integer))
          {
            DeploymentMainFrame.refreshTree(nodesToBeRefreshed, "Remove overrides completed with errors");
            ErrorMessageUtil.showResults(DeploymentMainFrame.getFrame(), (IResult) result);
          }

          try
          {
            Thread.sleep(50);
          }
          catch (InterruptedException e)
          {
            Log.logException(5, e);
          }

          // Reached in every outcome of done, including the declined confirmation.
          DeploymentMainFrame.setActive(true);
        }

        protected void reportExceptionToUser()
        {
          UserReportableException e = (UserReportableException) get();

          // Unwrapping shows the StatusMessageException with its own text and message type rather
          // than as a generic wrapped exception.
          if (e.getCause() instanceof StatusMessageException)
          {
            DeploymentMainFrame.showMessage(((StatusMessageException)e.getCause()));
          }
          else
          {
            DeploymentMainFrame.showMessage(e);
          }

          DeploymentMainFrame.setActive(true);
        }
      };

      worker.start();
    }
  }

  /**
   * Builds the Yes/No confirmation once, in the constructor, and shows it with show;
   * deleteDependencies is read after that.
   */
  class RemoveOverridesConfirmationDialog
  {
    private JDialog dialog;
    private JOptionPane optionPane;
    /**
     * Created only by createMessage when a dependency exists, and null otherwise.
     */
    private JCheckBox checkBox;

    public RemoveOverridesConfirmationDialog(ClientSideDeploymentManagementService service, Map<String, List<WorkspaceObject>> objectsToBeDeleted) throws IOException
    {
      // The dependency check decides whether the message is a plain string or a panel with the
      // checkbox, so it must run before the option pane is built.
      Object message = createMessage(dependencyExists(service, objectsToBeDeleted));
      optionPane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null,
        new String[]{"Yes", "No"});

      dialog = optionPane.createDialog(DeploymentMainFrame.getFrame(), "Confirm Remove overrides");
    }

    /**
     * Scans the action's own selected nodes and returns true at the first deployable whose
     * hasDependency is true. A root is checked only through those children that are
     * UserWorkspaceObjectTreeNodes, and its other children are skipped.
     */
    private boolean dependencyExists(ClientSideDeploymentManagementService service, Map<String, List<WorkspaceObject>> objectsToBeDeleted) throws IOException
    {
      DeploymentRepositoryTreeNode[] nodesRequestedForDelete = getTreeNodes();
      if (nodesRequestedForDelete == null || nodesRequestedForDelete.length <= 0)
        return false;
      for (DeploymentRepositoryTreeNode node : nodesRequestedForDelete)
      {
        // loop through selected Nodes only
        if (node instanceof DeploymentRepositoryRootNode)
        {
          for (int i = 0; i < node.getChildCount(); i++)
          {
            TreeNode treeNode = node.getChildAt(i);
            if (treeNode instanceof UserWorkspaceObjectTreeNode)
            {
              UserWorkspaceObjectTreeNode userWorkspaceObjectNode = (UserWorkspaceObjectTreeNode) treeNode;

              List<Deployable> deployables = GUIUtil.getDeployablesUnder(userWorkspaceObjectNode);
              for (Deployable deployable : deployables)
              {
                if (deployable.hasDependency())
                  return true;
              }
            }
          }
        }
        else if (node instanceof UserWorkspaceObjectTreeNode)
        {
          // A selected UserWorkspaceObjectTreeNode is checked through the deployables under it.
          UserWorkspaceObjectTreeNode userWorkspaceObjectNode = (UserWorkspaceObjectTreeNode) node;
          for (Deployable deployable : GUIUtil.getDeployablesUnder(userWorkspaceObjectNode))
          {
            if (deployable.hasDependency())
              return true;
          }
        }
        else
        {
          // Should be an individual deployable node
          Deployable deployable = GUIUtil.getDeployable(node);
          if (deployable.hasDependency())
            return true;
        }
      }
      return false;
    }

    /**
     * Returns the plain question when there are no dependencies, or a two-row panel with the
     * question above the checkbox; building the panel also sets the checkBox field.
     */
    private Object createMessage(boolean dependencyExists)
    {
      String message = "Are you sure you want to remove overrides for the selected objects?";
      if (dependencyExists)
      {
        StandardPanel panel = new StandardPanel(2, 1);
        panel.add(new JLabel(message), 1.0, 1.0);
        panel.add(checkBox = new JCheckBox("Remove overrides of dependencies also", false), 1.0, 0.0);
        return panel;
      }
      else
        return message;
    }

    public boolean deleteDependencies()
    {
      return checkBox != null ? checkBox.isSelected() : false;
    }

    /**
     * Runs the modal dialog on the event dispatch thread: directly when already on it, otherwise
     * through invokeAndWait, so the caller waits for the answer.
     */
    public int show()
    {
      // A local class so the answer can be read back out of the Runnable through its value field.
      class Task implements Runnable
      {
        int value;

        public void run()
        {
          dialog.setVisible(true);
          // Holds the chosen option string; closing the window without choosing leaves something
          // other than "Yes", which maps to NO_OPTION.
          Object retValue = optionPane.getValue();
          dialog.dispose();
          if ("Yes".equals(retValue))
            value = JOptionPane.YES_OPTION;
          else
            value = JOptionPane.NO_OPTION;
        }
      }
      Task t = new Task();
      if (SwingUtilities.isEventDispatchThread())
      {
        t.run();
      }
      else
      {
        try
        {
          SwingUtilities.invokeAndWait(t);
        }
        catch (InterruptedException e)
        {
          Log.logException(5, e);
        }
        catch (InvocationTargetException e)
        {
          Log.logException(5, e);
        }
      }
      return t.value;
    }
  }
}
