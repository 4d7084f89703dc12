package com.aldavio.deployment.gui.components;

import java.util.List;

/**
 * <code>TreeAssociatedScreen</code> defines the screens that can be associated with one or more nodes/leaves in the tree.
 * The associations between the screens and nodes are used to identify and display the correct detail screen when a node is selected in the
 * tree. You can use a single screen for multiple nodes.
 *@see com.aldavio.deployment.gui.common.Screen
 */
public interface TreeAssociatedScreen {

    /**
     * Whether the screen should auto-select the corresponding tree node upon activation.
     * @see TreeAssociatedScreen#setNodesToBeSelected(List)
     * @see TreeAssociatedScreen#setAutoselectTreeNode(boolean)
     * @return the boolean
     */
    boolean isAutoselectTreeNode();

    /**
     * Set the auto select flag.
     * @see TreeAssociatedScreen#setNodesToBeSelected(List)
     * @see TreeAssociatedScreen#isAutoselectTreeNode()
     * @param autoselect - the autoselect
     */
    void setAutoselectTreeNode(boolean autoselect);

    /**
     * Activate (i.e., focus on and bring to front) the given screen.
     */
    void activateFrame();

    /**
     * Get the associated tree node that should be selected when the screen is created.
     * @return the list of nodes to be selected
     */
    List<DeploymentRepositoryTreeNode> getNodesToBeSelected();

    /**
     * Set the associated tree node that should be selected when the screen is created.
     * @param nodes - the nodes
     */
    void setNodesToBeSelected(List<DeploymentRepositoryTreeNode> nodes);

    /**
     * Every <code>TreeAssociatedScreen</code> is supposed to have a <code>populateData()</code> method, which populates the screen with
     * data. Therefore, this is the upcall that the framework uses to notify screens about the population of its content (e.g., upon
     * creation or selection of the screen).
     */
    void populateData();
}
