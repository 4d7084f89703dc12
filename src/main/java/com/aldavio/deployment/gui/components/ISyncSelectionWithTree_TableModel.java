package com.aldavio.deployment.gui.components;

import javax.swing.table.TableModel;

/**
 * <code>ISyncSelectionWithTree_TableModel</code> is used to sync the table with the tree. Any table model that expects to have bi-directional
 * sync with the tree should implement this interface. A table model having this interface enables the mechanism for auto selecting the corresponding tree node 
 * whenever the table is created and vice versa.
 */
public interface ISyncSelectionWithTree_TableModel extends TableModel {

    /**
     * Return the node behind the specified row.
     * @param row
     * @return
     */
    DeploymentRepositoryTreeNode getNode(int row);
}
