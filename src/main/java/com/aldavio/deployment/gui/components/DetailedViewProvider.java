/*
 * Supplies named components for the selected tree nodes and picklist objects; the LinkedHashMap
 * keeps the names in the order they were added.
 */
package com.aldavio.deployment.gui.components;

import com.aldavio.deployment.exception.UserReportableException;

import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JComponent;

public interface DetailedViewProvider {

    LinkedHashMap<String, JComponent> getDetailedView(List<DeploymentRepositoryTreeNode> nodesSelected,
            List<Object> objectsSelectedViaPicklist) throws UserReportableException;

}
