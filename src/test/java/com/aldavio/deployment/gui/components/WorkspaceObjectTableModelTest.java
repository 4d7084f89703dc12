/*
 * Checks the table model for a repository node built in ADMIN mode for user bob from six given
 * objects: two files at the top, and folder old holding c.xml plus folder sub with d.xml. Both
 * services are proxies that throw on any call, so building these nodes must not touch the server.
 * The tests cover plain rows and columns, mapping a selected view row back through the filter
 * wrappers to its tree node, and the recursive folder listing with a leading path column.
 */
package com.aldavio.deployment.gui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.main.DeploymentGUIMode;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;
import com.aldavio.deployment.service.IDeploymentManagementService;
import com.aldavio.deployment.service.IWorkspaceObjectSystemService;
import com.aldavio.configuration.ui.table.CustomTableFilterField;
import com.aldavio.deployment.service.TestSettings;
import com.aldavio.io.RegistrySource;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.indigo.utils.properties.PropertyFile;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The table of a deployable or folder node has one row per file object, shows its display
 * attributes, and maps each row back to the file's tree node.
 */
public class WorkspaceObjectTableModelTest {

    /**
     * Rebuilt before each test, so tests do not share node state.
     */
    private DeployableObjectTreeNode deployableNode;

    @Before
    public void setUp() throws Exception {
        // Settings are loaded without a folder, since nothing here writes files.
        Properties props = TestSettings.settings("client", null);
        PropertyFile.load(props);
        // ADMIN nodes built from given objects never call the server; the service only has to exist.
        InvocationHandler none = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                throw new UnsupportedOperationException(method.getName());
            }
        };
        RegistrySource.getRegistry().put("DEPLOYMENT_MANAGEMENT_SERVICE", fake(IDeploymentManagementService.class, none));
        RegistrySource.getRegistry().put("WORKSPACEOBJECT_SYSTEM_SERVICE", fake(IWorkspaceObjectSystemService.class, none));
        // Clears the static singleton so no service instance from an earlier test survives.
        Field singleton = ClientSideDeploymentManagementService.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);

        Deployable deployable = new Deployable("Filters", "FileSystem", "filters", true, true, true, null, null, null,
                null, null, null, false, null, null, null, null);
        List<WorkspaceObject> objects = new ArrayList<WorkspaceObject>();
        // Top level: b.xml and a.xml are files and old is a folder, so a non-recursive table has 2
        // rows; below old, files c.xml and sub/d.xml give the recursive table its 2 rows.
        objects.add(object("/Filters/b.xml", false, 20L));
        objects.add(object("/Filters/a.xml", false, 10L));
        objects.add(object("/Filters/old", true, null));
        objects.add(object("/Filters/old/c.xml", false, 30L));
        objects.add(object("/Filters/old/sub", true, null));
        objects.add(object("/Filters/old/sub/d.xml", false, 40L));
        deployableNode = new DeployableObjectTreeNode(DeploymentGUIMode.ADMIN, "bob", deployable, objects);
    }

    @Test
    public void oneRowPerFileChildMappedBackToItsNode() throws Exception {
        // Each object has three display attributes but the one marked by the extra true argument
        // is not expected as a column, so 2 columns.
        WorkspaceObjectTableModel model = new WorkspaceObjectTableModel(deployableNode, false);
        // Rows appear only after populateModel; the constructor alone is not relied on to fill
        // them.
        model.populateModel(deployableNode);

        assertEquals(2, model.getRowCount());
        assertEquals(2, model.getColumnCount());
        assertEquals("File Name", model.getColumnName(0));
        assertEquals("File Size (Byte)", model.getColumnName(1));
        for (int row = 0; row < model.getRowCount(); row++) {
            DeploymentRepositoryTreeNode node = model.getNode(row);
            // Every row maps to a direct child of the deployable node, not a copy.
            assertSame(deployableNode, node.getParent());
            WorkspaceObject object = (WorkspaceObject) node.getWrappedObject();
            assertEquals(object.getName(), model.getValueAt(row, 0));
            assertEquals(object.getSize(), model.getValueAt(row, 1));
        }
    }

    @Test
    public void aSelectedTableRowMapsToItsNodeThroughTheSortAndFilterWrappers() throws Exception {
        WorkspaceObjectTableModel model = new WorkspaceObjectTableModel(deployableNode, false);
        // The table shows the filter field's wrapped model, not model itself, so its rows can
        // differ from model rows.
        WorkspaceObjectTable table = new WorkspaceObjectTable(deployableNode,
                new CustomTableFilterField(model).getDisplayTableModel());
        model.populateModel(deployableNode);
        // Waits until every event queued before it has run, so row changes posted to the event
        // thread reach the table.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });

        assertEquals(2, table.getRowCount());
        for (int viewRow = 0; viewRow < table.getRowCount(); viewRow++) {
            table.setRowSelectionInterval(viewRow, viewRow);
            // As DeploymentScreen maps a selected row to the tree node.
            int modelRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), table.getSelectedRow(),
                    ISyncSelectionWithTree_TableModel.class);
            DeploymentRepositoryTreeNode node = model.getNode(modelRow);
            // A wrong mapping would show another file's name in the view cell.
            assertEquals(((WorkspaceObject) node.getWrappedObject()).getName(), table.getValueAt(viewRow, 0));
        }
    }

    @Test
    public void folderWithSubFoldersListsAllFilesBelowWithTheirPath() throws Exception {
        // Looked up by name because the order of the deployable's children is not asserted.
        DeploymentRepositoryTreeNode folder = null;
        for (int i = 0; i < deployableNode.getChildCount(); i++) {
            DeploymentRepositoryTreeNode child = (DeploymentRepositoryTreeNode) deployableNode.getChildAt(i);
            if ("old".equals(child.getActualName())) {
                folder = child;
            }
        }
        // With true the path is column 0 and the name moves to column 1.
        WorkspaceObjectTableModel model = new WorkspaceObjectTableModel(folder, true);
        model.populateModel(folder);

        assertEquals(2, model.getRowCount());
        assertEquals(WorkspaceObjectTableModel.PATH_COLUMN, model.getColumnName(0));
        List<String> paths = new ArrayList<String>();
        for (int row = 0; row < model.getRowCount(); row++) {
            paths.add((String) model.getValueAt(row, 0));
            assertEquals(((WorkspaceObject) model.getNode(row).getWrappedObject()).getName(), model.getValueAt(row, 1));
        }
        assertEquals(2, paths.size());
        // contains is used because the row order is not asserted.
        assertEquals(true, paths.contains("/Filters/old/c.xml"));
        assertEquals(true, paths.contains("/Filters/old/sub/d.xml"));
    }

    /**
     * The name is the last path segment, e.g. "/Filters/old/c.xml" gives "c.xml"; folders pass a
     * null size, so they get no FILE_SIZE attribute but still a size display attribute with a null
     * value.
     */
    private static WorkspaceObject object(String path, boolean folder, Long size) {
        WorkspaceObject object = new WorkspaceObject(path);
        object.addAttribute(WorkspaceObject.DefaultAttributes.NAME, path.substring(path.lastIndexOf('/') + 1));
        object.addAttribute(WorkspaceObject.DefaultAttributes.IS_FOLDER, folder);
        if (size != null) {
            object.addAttribute(WorkspaceObject.DefaultAttributes.FILE_SIZE, size);
        }
        object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.NAME,
                "File Name", object.getName()));
        object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute(WorkspaceObject.DefaultAttributes.FILE_SIZE,
                "File Size (Byte)", size));
        object.addDisplayAttrubute(new WorkspaceObject.DisplayAttribute("id", "Internal Id", path, true));
        return object;
    }

    /**
     * Routes every interface call to the handler.
     */
    private static Object fake(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
