/*
 * Decodes a view workspace object into its component layouts and shows the visible ones as an
 * expandable tree table. Each blotter type holds its components' names, and each name holds
 * Layout, Filter and Sort groups, with one leaf per group for the referenced name. Leaves that
 * pass showDetailButton get a "View" button in the Details column. Clicking it finds the
 * referenced layout, filter or sort object under the user node recorded in getDetailedView and
 * opens its detail window. The two static maps turn a component's object type into a tree label
 * and into the folder name used for that lookup.
 */
package com.aldavio.deployment.gui.components.detailviews;

import com.indigo.neuron.gui.ComponentLayout;
import com.indigo.neuron.gui.LayoutDetails;
import com.indigo.neuron.gui.LayoutDetails2;
import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SortableTreeTableModel;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableModel;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.common.treetable.ObjectExpandableRow;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DetailedViewProvider;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.screen.EmptyScreen;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.manager.FileSystemDeployableManager;
import com.aldavio.deployment.utils.DeploymentPreferences;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This provider constructs a view component that displays information contained
 * in a view workspace object file. This includes information revealed when the
 * XML encoded object is input to decode utilities, and may include raw
 * workspace object information. The latter is toggled via a user preference.
 * <br>
 */
public class ViewDetailProvider extends FileObjectDetailProvider implements DetailedViewProvider {

    /**
     * Object type to the label of the blotter-type row in the tree; a type missing here still gets
     * a row, built with a null label.
     */
    private static final Map<Short, String> blotterIndexToGUIName = new HashMap<Short, String>();
    /**
     * Object type to folder name used when looking up layout and sort objects; filter lookups take
     * their folder from FileSystemDeployableManager.getSubFolder instead.
     */
    private static final Map<Short, String> blotterIndexToDBName = new HashMap<Short, String>();

    /**
     * Group labels shared by tree building and showDetailButton, which identifies a leaf's group
     * by comparing its parent's label to these.
     */
    private static final String SORT_NAME = "Sort";
    private static final String FILTER_NAME = "Filter";

    static {
        // Both maps are filled once at class load and only read afterwards.
        initBlotterNameMap();
    }

    /**
     * Both maps receive the same set of keys, so any type that has a tree label also has a folder
     * name.
     */
    private static void initBlotterNameMap() {
        blotterIndexToDBName.put((short) 8, "index");
        blotterIndexToDBName.put((short) 11, "index_detail");
        blotterIndexToDBName.put((short) 9, "index_wave");
        blotterIndexToDBName.put((short) 15, "index_wave_detail");
        blotterIndexToDBName.put((short) 1, "basket");
        blotterIndexToDBName.put((short) 3, "basket_detail");
        blotterIndexToDBName.put((short) 2, "wave");
        blotterIndexToDBName.put((short) 4, "wave_detail");
        blotterIndexToDBName.put((short) 16, "position");
        blotterIndexToDBName.put((short) 23, "order_entry");
        blotterIndexToDBName.put((short) 21, "inbound_ticket");
        blotterIndexToDBName.put((short) 20, "outbound_ticket");
        blotterIndexToDBName.put((short) 5, "ticket");
        blotterIndexToDBName.put((short) 13, "activity");
        blotterIndexToDBName.put((short) 22, "indication");
        blotterIndexToDBName.put((short) 17, "quote");
        blotterIndexToDBName.put((short) 14, "staging");

        blotterIndexToGUIName.put((short) 8, "Index Basket Blotter");
        blotterIndexToGUIName.put((short) 11, "Index Basket Detail Blotter");
        blotterIndexToGUIName.put((short) 9, "Index Wave Blotter");
        blotterIndexToGUIName.put((short) 15, "Index Wave Detail Blotter");
        blotterIndexToGUIName.put((short) 1, "Basket Blotter");
        blotterIndexToGUIName.put((short) 3, "Basket Detail Blotter");
        blotterIndexToGUIName.put((short) 2, "Wave Blotter");
        blotterIndexToGUIName.put((short) 4, "Wave Detail Blotter");
        blotterIndexToGUIName.put((short) 16, "Position Blotter");
        blotterIndexToGUIName.put((short) 23, "Order Entry Blotter");
        blotterIndexToGUIName.put((short) 21, "Inbound Ticket Blotter");
        blotterIndexToGUIName.put((short) 20, "Outbound Ticket Blotter");
        blotterIndexToGUIName.put((short) 5, "Ticket Blotter");
        blotterIndexToGUIName.put((short) 13, "Activity Blotter");
        blotterIndexToGUIName.put((short) 22, "Indication Blotter");
        blotterIndexToGUIName.put((short) 17, "Quote Blotter");
        blotterIndexToGUIName.put((short) 14, "Staging Blotter");
    }

    /**
     * Written on each getDetailedView call and read when a View button is clicked, as the starting
     * node for finding the referenced object. Buttons in any table built by this instance use its
     * current value.
     */
    private UserWorkspaceObjectTreeNode userNode;

    /**
     * @param objects
     *        - is expected to contain a workspace object.
     */
    @Override
    public LinkedHashMap<String, JComponent> getDetailedView(List<DeploymentRepositoryTreeNode> nodes, List<Object> objects)
            throws UserReportableException {
        // The first element of objects and nodes.get(0) are read below, so both lists must be
        // non-empty once the inherited validation has run.
        validate(nodes, objects);

        InputStream is = null;
        try {
            // Only the first selected object is shown; any others are ignored.
            Object object = objects.iterator().next();
            if (!(object instanceof WorkspaceObject))
                return null;
            WorkspaceObject workspaceObject = (WorkspaceObject) object;
            // Recorded before the stream is opened so that View buttons can later find other
            // workspace objects of the same user.
            userNode = GUIUtil.getUserNodeOf(nodes.get(0));
            is = getInputStream(workspaceObject, GUIUtil.getUserIDFrom(nodes.get(0)));
            LinkedHashMap<String, JComponent> map = new LinkedHashMap<String, JComponent>();
            // createView returns null when decoding fails or yields neither layout class, and then
            // no Components tab is added. When no visible blotter qualifies it returns an
            // EmptyScreen with a message, so that case still gets a tab.
            JComponent comp = createView(is, workspaceObject);
            if (comp != null) {
                map.put("Components", comp);
            }
            // Raw-content tabs follow the Components tab in insertion order.
            if (DeploymentPreferences.isShowRawContent()) {
                Map<String, JComponent> rawView = super.getDetailedView(nodes, objects);
                if (rawView != null) {
                    map.putAll(rawView);
                }
            }
            return map;
        } catch (Exception e) {
            // Failures here are logged, not thrown, and the method falls through to the null
            // return below.
            Log.error(this.getClass().getName(), "getDetailedView", e.getMessage());
        } finally {
            // Closed on every path; a close failure is only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.error(this.getClass().getName(), "getDetailedView", e.getMessage());
                }
            }
        }
        // Reached only after an exception was caught above.
        return null;
    }

    /**
     * Checks if the detail button should be shown for the specified row.
     * 
     * @param rowIndex
     * @param columnIndex
     * @param tModel
     * @return boolean true is should be rendered
     */
    private boolean showDetailButton(int rowIndex, int columnIndex, TableModel tModel) {
        // Only the Details column, index 1, can carry a button.
        if (columnIndex == 1) {
            ExpandableRow row = null;
            if (tModel != null) {
                // The table's renderer and editor pass its sortable model, while the model's own
                // isCellEditable passes itself, so both model kinds are looked up here by row
                // index.
                if (tModel instanceof SortableTreeTableModel) {
                    row = (ExpandableRow) ((SortableTreeTableModel) tModel).getRowAt(rowIndex);
                } else if (tModel instanceof TreeTableModel) {
                    row = (ExpandableRow) ((TreeTableModel) tModel).getRowAt(rowIndex);
                }
            }
            if (row != null) {
                // Column 0 of the row supplies the name passed to GUIUtil.doesFilterSortExist; a
                // null value becomes an empty string.
                Object value = row.getValueAt(0);
                String nodeName = "";
                if (value != null)
                    nodeName = value.toString();

                // The parent row's label tells which group the leaf belongs to; a row without a
                // parent counts as neither Sort nor Filter.
                Expandable parent = row.getParent();
                boolean isSort = false;
                boolean isPermanentFilter = false;
                if (parent != null) {
                    ExpandableRow parentRow = (ExpandableRow) parent;
                    Object ob = parentRow.getValueAt(0);
                    if (ob != null) {
                        String parentName = ob.toString();
                        // Leaves under Sort never get a button, whatever the other checks give.
                        isSort = SORT_NAME.equals(parentName);
                        // Under Filter, a permanent filter also suppresses the button; the row's
                        // object is the ComponentLayout given to the leaf when the tree was built.
                        if (FILTER_NAME.equals(parentName)) {
                            Object pwComponent = ((ObjectExpandableRow) row).getObject();
                            if (pwComponent != null && pwComponent instanceof ComponentLayout) {
                                ComponentLayout.FilterInfoBean fBean = ((ComponentLayout) pwComponent).getFilterInfo();
                                if (fBean != null) {
                                    isPermanentFilter = fBean.getIsPermanentFilter();
                                }
                            }
                        }
                    }
                }
                // All four conditions must hold: a leaf row, a name that
                // GUIUtil.doesFilterSortExist accepts, not under Sort, and not a permanent filter.
                // For example, a leaf under Filter whose filter is not permanent and whose name
                // passes that check shows View, while the same name under Sort does not.
                return row.getChildrenCount() == 0 && GUIUtil.doesFilterSortExist(nodeName) && !isSort && !isPermanentFilter;
            }
        }
        return false;
    }

    /**
     * creates a view component for the components of the decoded view.
     * 
     * @param is
     *        input stream of the workspace object file.
     * @param workspaceObject
     *        corresponding to the input stream.
     * 
     * @return component
     */
    private JComponent createView(InputStream is, WorkspaceObject workspaceObject) {
        // Reuses the layout decoder, which returns null on any failure; a null or unrecognised
        // result makes this method return null.
        Object decodeObj = LayoutsDetailProvider.decodeXML(is, workspaceObject);
        LayoutDetails obj = null;
        // A LayoutDetails2 is reduced to a LayoutDetails holding only its component list, the one
        // property read below.
        if (decodeObj instanceof LayoutDetails2) {
            obj = new LayoutDetails();
            obj.setComponentList(((LayoutDetails2) decodeObj).getComponentList());
        } else if (decodeObj instanceof LayoutDetails) {
            obj = (LayoutDetails) decodeObj;
        }
        if (obj != null) {
            final LayoutDetails bean = obj;
            List<ComponentLayout> componentLayouts = bean.getComponentList();

            // A null or empty component list skips tree building and ends in the EmptyScreen
            // below.
            if (componentLayouts != null && !componentLayouts.isEmpty()) {
                ObjectExpandableRow root = new ObjectExpandableRow(workspaceObject, "Name", null);

                // Keeps one type row per object type, created on first use and reused, so
                // components of one blotter type share a node; type rows appear in the order their
                // types are first met.
                Map<Short, ObjectExpandableRow> visibleBlotterMap = new HashMap<Short, ObjectExpandableRow>();
                for (ComponentLayout componentLayout : componentLayouts) {
                    // Hidden components and those with an object type of zero or less are left out
                    // of the tree.
                    if (componentLayout != null && componentLayout.getVisible()) {
                        short objectType = componentLayout.getObjectType();
                        if (objectType > 0) {
                            String compName = componentLayout.getComponentName();
                            // A non-blank component name marks a default component; otherwise the
                            // GUI component instance name is used without that mark, and a
                            // component with neither name is skipped.
                            boolean isDefaultComponent = true;
                            if (StringUtils.isNullOrWhitespace(compName)) {
                                // If component name is empty then check for
                                // the guicomponent instance name.
                                compName = componentLayout.getGuiComponentInstanceName();
                                isDefaultComponent = false;
                            }

                            if (!StringUtils.isNullOrWhitespace(compName)) {
                                ObjectExpandableRow compTypeNode = visibleBlotterMap.get(objectType);
                                if (compTypeNode == null) {
                                    compTypeNode = new ObjectExpandableRow(blotterIndexToGUIName.get(objectType), null, null);
                                    root.addChild(compTypeNode);
                                    visibleBlotterMap.put(objectType, compTypeNode);
                                }

                                String compNameDefault = compName;
                                // For example, component name "Main" shows as "Main (Default)",
                                // while a blank component name with instance name "Main" shows as
                                // "Main".
                                if (isDefaultComponent) {
                                    compNameDefault = compName + " (Default)";
                                }
                                ObjectExpandableRow compNameNode = new ObjectExpandableRow(compNameDefault, null, null);
                                compTypeNode.addChild(compNameNode);

                                // Each component gets three groups of one leaf each, bound to the
                                // ComponentLayout and a property name. showDetails later uses that
                                // property name to pick the folder to search. The layout leaf also
                                // receives "DEFAULT LAYOUT" as an extra argument.
                                ObjectExpandableRow layout = new ObjectExpandableRow("Layout", null, null);
                                layout.addChild(new ObjectExpandableRow(componentLayout, "LayoutName", null, "DEFAULT LAYOUT"));
                                ObjectExpandableRow filter = new ObjectExpandableRow(FILTER_NAME, null, null);
                                filter.addChild(new ObjectExpandableRow(componentLayout, "FilterName", null));
                                ObjectExpandableRow sort = new ObjectExpandableRow(SORT_NAME, null, null);
                                sort.addChild(new ObjectExpandableRow(componentLayout, "GroupingName", null));

                                compNameNode.addChild(layout);
                                compNameNode.addChild(filter);
                                compNameNode.addChild(sort);
                            }
                        }
                    }
                }

                // If no component qualified, the root has no children and the method falls through
                // to the EmptyScreen.
                if (root.getChildrenCount() > 0) {
                    // Two columns: the tree labels and the Details column that holds the View
                    // button.
                    TreeTableModel<Row> model = new TreeTableModel<Row>() {
                        private static final long serialVersionUID = 1L;
                        private final String[] columns = new String[] { "Hierarchy", "Details" };

                        @Override
                        public String getColumnName(int column) {
                            return columns[column];
                        }

                        @Override
                        public int getColumnCount() {
                            return columns.length;
                        }

                        @Override
                        public boolean isCellEditable(int rowIndex, int columnIndex) {
                            // Only leaf cells in the Details column can be edited, which is what
                            // lets the button receive clicks; showDetailButton then applies its
                            // remaining checks to this model.
                            if (columnIndex == 1 && getChildCount(getRowAt(rowIndex)) == 0) {
                                return showDetailButton(rowIndex, columnIndex, this);
                            } else {
                                return false;
                            }
                        }
                    };
                    // The workspace object row is the single top-level row; everything else hangs
                    // below it.
                    model.addRow(root);

                    // Renderer and editor are chosen per cell with the same showDetailButton test
                    // used by isCellEditable, so the drawn button and the clickable cell follow
                    // one rule.
                    TreeTable table = new TreeTable(model) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public TableCellRenderer getCellRenderer(int rowIndex, int columnIndex) {
                            // The table's model is cast to SortableTreeTableModel, so rowIndex is
                            // read as a row of that model.
                            if (showDetailButton(rowIndex, columnIndex, (SortableTreeTableModel) getModel())) {
                                return new CustomRenderer();
                            } else
                                return super.getCellRenderer(rowIndex, columnIndex);
                        }

                        @Override
                        public TableCellEditor getCellEditor(int row, int column) {
                            if (showDetailButton(row, column, (SortableTreeTableModel) getModel())) {
                                return new CustomEditor();
                            }
                            return super.getCellEditor(row, column);
                        }

                        // The renderer is a plain button labelled View that ignores the value and
                        // selection state, so every qualifying cell looks the same.
                        class CustomRenderer extends JButton implements TableCellRenderer {
                            private static final long serialVersionUID = 1L;

                            public CustomRenderer() {
                                super("View");
                            }

                            @Override
                            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                    boolean hasFocus, int row, int column) {
                                return this;
                            }
                        }

                        // The editor shows its own View button; getTableCellEditorComponent
                        // records the row and table being edited, and the button's action opens
                        // that row's details.
                        class CustomEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
                            private static final long serialVersionUID = 1L;
                            private JButton button = new JButton("View");
                            private ObjectExpandableRow objectRow;
                            private JTable table;

                            public CustomEditor() {
                                button.addActionListener(this);
                            }

                            @Override
                            public Object getCellEditorValue() {
                                return "";
                            }

                            @Override
                            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                    int rowIndex, int columnIndex) {
                                // The row is read from the sortable model by the index the table
                                // passes in. If it is not an ObjectExpandableRow, objectRow keeps
                                // its earlier value, which is null for a new editor.
                                SortableTreeTableModel<Row> tModel = (SortableTreeTableModel) getModel();
                                Row row = tModel.getRowAt(rowIndex);
                                if (row != null && row instanceof ObjectExpandableRow) {
                                    this.objectRow = (ObjectExpandableRow) row;
                                }
                                this.table = table;
                                return button;
                            }

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // Acts only on clicks coming from this editor's button.
                                if (button == e.getSource()) {
                                    showDetails(objectRow, table);
                                }
                            }

                            @Override
                            public boolean stopCellEditing() {
                                // The listener is detached when editing stops; a fresh editor is
                                // built on every getCellEditor call, so this one is not used
                                // again.
                                button.removeActionListener(this);
                                return super.stopCellEditing();
                            }
                        }

                        /**
                         * Opens the detail window of the workspace object referenced by the row.
                         * 
                         * @param objectExpandableRow
                         * @param table
                         */
                        private void showDetails(ObjectExpandableRow objectExpandableRow, JTable table) {
                            // Rows without a ComponentLayout object or without a property name do
                            // nothing when clicked.
                            Object obj = objectExpandableRow.getObject();
                            if (obj != null && obj instanceof ComponentLayout) {
                                ComponentLayout compLayout = (ComponentLayout) obj;
                                String propertyName = objectExpandableRow.getNodePropertyName();
                                if (!StringUtils.isNullOrWhitespace(propertyName)) {
                                    Object objValue = objectExpandableRow.getValueAt(0);
                                    String wsObjectName = objValue != null ? objValue.toString() : "";
                                    // Layout and sort lookups use the folder name from the type
                                    // map; a filter lookup replaces it below.
                                    String blotterName = blotterIndexToDBName.get(compLayout.getObjectType());
                                    String path = "";
                                    short compObjType = compLayout.getObjectType();
                                    // The property name picks the workspace folder, and any other
                                    // name leaves the path empty. For example, a filter leaf
                                    // showing X, for a blotter whose sub-folder is S, is looked up
                                    // under /data/workspace/filters in S as S + "filter" + X +
                                    // ".java".
                                    if (propertyName.equals("LayoutName")) {
                                        path = "/data/workspace/layouts";
                                    } else if (propertyName.equals("FilterName")) {
                                        path = "/data/workspace/filters";
                                        blotterName = FileSystemDeployableManager.getSubFolder(compObjType);
                                        wsObjectName = (blotterName + "filter") + wsObjectName
                                                + ".java";
                                    } else if (propertyName.equals("GroupingName")) {
                                        path = "/data/workspace/sorts";
                                    }
                                    // The search starts from the user node recorded by the latest
                                    // getDetailedView call.
                                    WorkspaceObjectTreeNode wsNode = GUIUtil.getWorkspaceObjectTreeNode(userNode, path, blotterName,
                                            wsObjectName);
                                    Screen topScr = GUIUtil.getAncestorScreen(table);
                                    // When nothing is found, a warning goes to the enclosing
                                    // Screen; without one, the click has no visible effect.
                                    if (wsNode != null)
                                        DetailViewManager.getInstance().showWindow(wsNode, topScr);
                                    else if (topScr != null)
                                        topScr.setMessage("Could not display details: either the workspace object is hidden or it does not exist.", StatusMessageType.WARN_MESSAGE);
                                }
                            }
                        }
                    };
                    // Expanded fully so every leaf and its button are visible without manual
                    // expanding.
                    table.expandAll();
                    // The Details column is held to 80 pixels, and the maximum width keeps the
                    // auto-resize below from widening it.
                    TableColumn col = table.getColumnModel().getColumn(1);
                    col.setPreferredWidth(80);
                    col.setMaxWidth(80);
                    TableUtils.autoResizeAllColumns(table, true);
                    Screen screen = new Screen(null, 1, 1, true);
                    screen.add(new JScrollPane(table));
                    return screen;
                }
            }
            // Reached for a null or empty component list, or when no component is visible,
            // positively typed and named.
            return new EmptyScreen("View does not contain any blotter.");
        }
        // Null only when decoding produced neither layout class.
        return null;
    }

}
