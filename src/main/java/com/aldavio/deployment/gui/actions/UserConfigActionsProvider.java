/*
 * Supplies the custom actions for one tree node: one action group that leaves out the default
 * DELETE action and adds a RemoveOverridesAction for that node, returned under an empty-string
 * key.
 */
package com.aldavio.deployment.gui.actions;

import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserConfigActionsProvider implements CustomActionsProvider
{
  private DeploymentRepositoryTreeNode treeNode;

  public UserConfigActionsProvider(DeploymentRepositoryTreeNode treeNode)
  {
    this.treeNode = treeNode;
  }

  public Map<String, CustomActionGroup> getCustomActions()
  {
    List<DefaultActionID> excludedDefaultActions = new ArrayList<DefaultActionID>();
    excludedDefaultActions.add(DefaultActionID.DELETE);

    // The node given to the constructor becomes the RemoveOverridesAction's only selected node.
    CustomActionGroup customActionGroup = new CustomActionGroup(excludedDefaultActions, new DeploymentAction[] { new RemoveOverridesAction(treeNode) });

    Map<String, CustomActionGroup> customActionGroupMap = new HashMap<String, CustomActionGroup>();
    customActionGroupMap.put("", customActionGroup);
    return customActionGroupMap;
  }
}
