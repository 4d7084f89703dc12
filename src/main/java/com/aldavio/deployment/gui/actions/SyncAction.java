/*
 * Syncs the deployables behind the selected tree nodes on a background worker. backgroundTask
 * disables the main frame, collects one deployable per plain node or every deployable under a
 * UserWorkspaceObjectTreeNode, and passes them in one sync call. It keeps the SyncResultObject in
 * a worker field and returns the processed nodes. done refreshes the nodes that
 * DeleteAction.findNodesToBeRefreshed returns, using the sync result's text as status, then
 * re-enables the frame; reportExceptionToUser shows failures and re-enables it too.
 */
package com.aldavio.deployment.gui.actions;

import com.indigo.utils.Log;
import com.indigo.utils.gui.SwingWorker;
import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.SyncResultObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.ExceptionSwingWorker;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SyncAction extends DeploymentAction
{
  private static final long serialVersionUID = 1;

  public SyncAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException
  {
    this(new DeploymentRepositoryTreeNode[]{node});
  }

  public SyncAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException
  {
    super(nodes, DefaultActionID.SYNC.toString());
  }

  public void actionPerformed(ActionEvent e)
  {
    final DeploymentRepositoryTreeNode[] nodes = getTreeNodes();
    if (nodes != null && nodes.length > 0)
    {
      SwingWorker worker = new ExceptionSwingWorker()
      {
        // Set in backgroundTask and read later in done; when it is null, done passes an empty
        // status text.
        SyncResultObject syncResultObject;
        public Object backgroundTask() throws UserReportableException
        {
          List<DeploymentRepositoryTreeNode> nodesNotInSync = new ArrayList<DeploymentRepositoryTreeNode>();
          try
          {
            DeploymentMainFrame.setActive(false);

            List<Deployable> deployables = new ArrayList<Deployable>();
            for (DeploymentRepositoryTreeNode node : nodes)
            {
              //If any node is a UserWorkspaceObjectTreeNode, then get all its Deployable Children and then invoke sync
              if (node instanceof UserWorkspaceObjectTreeNode)
              {
                // Each selected node is recorded in both branches, so done refreshes around every
                // processed node.
                nodesNotInSync.add(node);
                List<Deployable> deployablesUnder = GUIUtil.getDeployablesUnder((UserWorkspaceObjectTreeNode) node);
                // A null list from GUIUtil is skipped because addAll would throw on null.
                if (deployablesUnder != null)
                  deployables.addAll(deployablesUnder);
              }
              else
              {
                nodesNotInSync.add(node);
                deployables.add(GUIUtil.getDeployable(node));
              }
            }

            // All collected deployables go to a single sync call, so one node's failure fails the
            // whole action into reportExceptionToUser.
            syncResultObject = ClientSideDeploymentManager.getInstance().sync(deployables);
          }
          catch (Exception e)
          {
            throw new UserReportableException(e);
          }

          // Returns null only for an empty node list, which done reports as everything already in
          // sync; otherwise returns the recorded nodes as an array for done to cast back.
          return CollectionUtils.isEmpty(nodesNotInSync) ? null : nodesNotInSync.toArray(new DeploymentRepositoryTreeNode[nodesNotInSync.size()]);
        }

        public void done()
        {
          Object result = get();

          if(result!=null)
          {
            DeploymentRepositoryTreeNode[] nodesSynced = (DeploymentRepositoryTreeNode[])result;
            DeploymentRepositoryTreeNode[] nodesToBeRefreshed = DeleteAction.findNodesToBeRefreshed(nodesSynced);
            DeploymentMainFrame.refreshTree(nodesToBeRefreshed, syncResultObject != null? syncResultObject.toString(): "");

            try
            {
              Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
              Log.logException(5, e);
            }
          }
          // The frame is re-enabled after the refresh and before the in-sync message.
          DeploymentMainFrame.setActive(true);
          //When all deployables are in Sync
          if (result==null)
          {
            DeploymentMainFrame.showMessage("All deployables are in sync already");
          }
        }

        protected void reportExceptionToUser()
        {
          UserReportableException e = (UserReportableException) get();

          DeploymentMainFrame.showMessage(e);

          DeploymentMainFrame.setActive(true);
        }
      };

      worker.start();
    }
  }
}
