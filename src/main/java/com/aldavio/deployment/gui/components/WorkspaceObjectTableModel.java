package com.aldavio.deployment.gui.components;

import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.exception.ValidationException;
import com.aldavio.deployment.gui.common.ObjectTableModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table model listing the workspace objects (files) under a deployable or folder node, one row per
 * file node. The columns are the visible display attributes of those objects; with showFullPath a
 * first column holds each file's path from the deployable node, since the files then come from
 * several sub-folders. Each row maps back to its tree node for selection sync.
 */
public class WorkspaceObjectTableModel extends ObjectTableModel implements ISyncSelectionWithTree_TableModel
{
    private static final long serialVersionUID = 1L;
    public static final String PATH_COLUMN = "Path";

    private final boolean showFullPath;

    /**
     * Defines the columns from the objects under node.
     * 
     * @throws ValidationException if the node is not a deployable or folder node, or holds no file
     */
    public WorkspaceObjectTableModel(DeploymentRepositoryTreeNode node, boolean showFullPath)
            throws UserReportableException, ValidationException
    {
        this.showFullPath = showFullPath;
        List<WorkspaceObjectTreeNode> fileNodes = getFileNodes(node);
        if (fileNodes.isEmpty())
        {
            throw new ValidationException("No workspace objects to show under " + node);
        }
        if (showFullPath)
        {
            addColumn(new ColumnData(PATH_COLUMN, Row.class, "#getPath"));
        }
        // Ordered by first appearance; the header is the attribute's display name.
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (WorkspaceObjectTreeNode fileNode : fileNodes)
        {
            for (WorkspaceObject.DisplayAttribute attribute : getObject(fileNode).getDisplayAttributes())
            {
                if (!attribute.isHidden() && !attributes.containsKey(attribute.getID()))
                {
                    attributes.put(attribute.getID(), attribute.getDisplayName());
                }
            }
        }
        for (Map.Entry<String, String> attribute : attributes.entrySet())
        {
            addColumn(new ColumnData(attribute.getValue(), Row.class, "#getValue", new Class<?>[] {String.class},
                    new Object[] {attribute.getKey()}));
        }
    }

    /**
     * Adds one row per file node under node, in tree order.
     */
    public void populateModel(DeploymentRepositoryTreeNode node) throws UserReportableException
    {
        List<Row> rows = new ArrayList<Row>();
        try
        {
            for (WorkspaceObjectTreeNode fileNode : getFileNodes(node))
            {
                rows.add(new Row(fileNode, showFullPath ? fileNode.getAliasFullPath() : null));
            }
        }
        catch (ValidationException e)
        {
            throw new UserReportableException(e.getMessage(), e);
        }
        addSingleBeanRows(rows);
    }

    /**
     * Direct file children, or with showFullPath all files below node.
     */
    private List<WorkspaceObjectTreeNode> getFileNodes(DeploymentRepositoryTreeNode node) throws ValidationException
    {
        boolean folderNode = node instanceof WorkspaceObjectTreeNode
                && getObject((WorkspaceObjectTreeNode) node).isFolder();
        if (!(node instanceof DeployableObjectTreeNode) && !folderNode)
        {
            throw new ValidationException("Node " + node + " is neither a deployable nor a folder");
        }
        List<WorkspaceObjectTreeNode> fileNodes = new ArrayList<WorkspaceObjectTreeNode>();
        Enumeration<?> nodes = showFullPath ? node.preorderEnumeration() : node.children();
        while (nodes.hasMoreElements())
        {
            Object child = nodes.nextElement();
            if (child instanceof WorkspaceObjectTreeNode && !getObject((WorkspaceObjectTreeNode) child).isFolder())
            {
                fileNodes.add((WorkspaceObjectTreeNode) child);
            }
        }
        return fileNodes;
    }

    private static WorkspaceObject getObject(WorkspaceObjectTreeNode node)
    {
        return (WorkspaceObject) node.getWrappedObject();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    /**
     * The file node shown in the given model row, or null.
     */
    public DeploymentRepositoryTreeNode getNode(int row)
    {
        List<Object> rowObjects = getObjects(row);
        if (rowObjects != null && !rowObjects.isEmpty())
        {
            return ((Row) rowObjects.get(0)).getNode();
        }
        return null;
    }

    /**
     * One table row: a file node and its path.
     */
    private static class Row
    {
        private final WorkspaceObjectTreeNode node;
        private final String path;

        Row(WorkspaceObjectTreeNode node, String path)
        {
            this.node = node;
            this.path = path;
        }

        public WorkspaceObjectTreeNode getNode()
        {
            return node;
        }

        public String getPath()
        {
            return path;
        }

        /**
         * The value of the display attribute with the given id; a modified time is shown as a date.
         */
        public Object getValue(String id)
        {
            for (WorkspaceObject.DisplayAttribute attribute : getObject(node).getDisplayAttributes())
            {
                if (id.equals(attribute.getID()))
                {
                    Object value = attribute.getValue();
                    if (WorkspaceObject.DefaultAttributes.LAST_MODIFIED_TIME.equals(id) && value instanceof Long)
                    {
                        return new Date((Long) value);
                    }
                    return value;
                }
            }
            return null;
        }
    }
}
