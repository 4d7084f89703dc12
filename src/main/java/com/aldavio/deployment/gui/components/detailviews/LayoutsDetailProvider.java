/*
 * Decodes a layout workspace object's XML into a blotter layout bean and shows its column states
 * as a filterable table under a "Columns" tab, optionally followed by the inherited raw-content
 * tabs. getDetailedView opens the object's stream and hands it to decodeXML. It then turns either
 * layout class into a BaseBlotterLayout and passes that to createView, which builds one table row
 * per column state in sorted order. decodeXML is static and catches every Throwable, returning
 * null. A failed decode therefore yields a map without "Columns" rather than an error, and
 * ViewDetailProvider reuses it for its own decoding.
 */
package com.aldavio.deployment.gui.components.detailviews;

import com.indigo.neuron.client.BaseBlotterLayout;
import com.indigo.neuron.client.BaseBlotterLayout2;
import com.indigo.neuron.client.ColumnState;
import com.indigo.utils.Log;
import com.jidesoft.grid.QuickTableFilterField;
import com.aldavio.configuration.ui.table.CustomTableFilterField;
import com.aldavio.deployment.data.DeploymentConstants;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.StatusMessageException;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.ObjectTable;
import com.aldavio.deployment.gui.common.ObjectTableModel;
import com.aldavio.deployment.gui.common.StandardPanel;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DetailedViewProvider;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.deployment.utils.IOUtils;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * This provider constructs a view component that displays information contained
 * in a layout workspace object file. This includes information revealed when
 * the XML encoded object is input to decode utilities, and may include raw
 * workspace object information. The latter is toggled via a user
 * preference. <br>
 */
public class LayoutsDetailProvider extends FileObjectDetailProvider implements DetailedViewProvider {

    /**
     * @param objects -
     *        is expected to contain a workspace object.
     */
    @Override
    public LinkedHashMap<String, JComponent> getDetailedView(List<DeploymentRepositoryTreeNode> nodes, List<Object> objects)
            throws UserReportableException {
        // The code below reads the first element of objects and nodes.get(0), so both lists must
        // hold at least one element once the inherited validation has run.
        validate(nodes, objects);
        // Declared outside the try so the finally block can close whatever stream was opened, even
        // when decoding or view building throws.
        InputStream is = null;
        try {
            LinkedHashMap<String, JComponent> map = new LinkedHashMap<String, JComponent>();
            // Only the first selected object is shown; any further objects in the list are
            // ignored.
            Object object = objects.iterator().next();
            // A non-workspace object yields null rather than an empty map, and no stream is opened
            // for it.
            if (!(object instanceof WorkspaceObject))
                return null;
            WorkspaceObject workspaceObject = (WorkspaceObject) object;
            is = getInputStream(workspaceObject, GUIUtil.getUserIDFrom(nodes.get(0)));
            // decodeXML returns null on any failure, so neither branch below matches and the map
            // gets no Columns entry.
            Object decodeObj = decodeXML(is, workspaceObject);
            BaseBlotterLayout bean = null;
            // Both layout classes end up as a BaseBlotterLayout so that createView has a single
            // input type.
            if (decodeObj instanceof BaseBlotterLayout) {
                bean = (BaseBlotterLayout) decodeObj;
                map.put("Columns", createView(bean));
            } else if (decodeObj instanceof BaseBlotterLayout2) {
                // A BaseBlotterLayout2 is reduced to a fresh BaseBlotterLayout carrying only its
                // column states, the one property createView reads.
                bean = new BaseBlotterLayout();
                bean.setColumnStates(((BaseBlotterLayout2) decodeObj).getColumnStates());
                map.put("Columns", createView(bean));
            }

            // Raw-content tabs are appended after Columns; the LinkedHashMap keeps that insertion
            // order for the tabs.
            if (DeploymentPreferences.isShowRawContent()) {
                Map<String, JComponent> rawView = super.getDetailedView(nodes, objects);
                if (rawView != null) {
                    map.putAll(rawView);
                }
            }
            return map;
        } catch (Exception e) {
            // Any failure, including one from the inherited raw view, is rethrown as a
            // warning-level status message carrying the original message text.
            throw new StatusMessageException("Error showing the details: " + e.getMessage(), StatusMessageType.WARN_MESSAGE);
        } finally {
            // The stream is closed whether the method returned or threw; a close failure is only
            // logged so it cannot replace the result or the original exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.error(this.getClass().getName(), "getDetailedView", e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the Object encoded by the xml sent as input stream for the
     * provided workspace object.
     *
     * @param is
     *        is a InputStream obtained from a workspace object file.
     * @param wsObject
     *        corresponding to the input stream.
     * @return decoded Object
     */
    protected static Object decodeXML(InputStream is, final WorkspaceObject wsObject) {
        // Stays null unless readObject completes, so every failure path returns null.
        Object object = null;
        XMLDecoder decoder = null;

        try {
            // Names on the invalid-config list are refused up front; the thrown exception goes to
            // the catch below and is only logged.
            if (DeploymentConstants.INVALID_CONFIG_NAME.getAllInvalidConfigNames().contains(wsObject.getName())) {
                throw new Exception(" Decode Not Supported");
            }

            // The decoder resolves bean classes through this class's loader, so the layout classes
            // named in the XML must be visible to it.
            final ClassLoader curr = LayoutsDetailProvider.class.getClassLoader();
            // The listener receives exceptions the decoder recovers from while reading elements
            // and logs them with the object, without stopping readObject.
            decoder = new XMLDecoder(IOUtils.readBeanXml(is), null, new ExceptionListener() {
                @Override
                public void exceptionThrown(Exception e) {
                    Log.logException(5, "Failed Reading Object " + wsObject, e);
                }

            }, curr);
            // Only the first object encoded in the XML document is read.
            object = decoder.readObject();
            decoder.close();
        } catch (Throwable ex) {
            // Catching Throwable means errors as well as exceptions are logged here and turned
            // into a null result.
            Log.error(LayoutsDetailProvider.class.getName(), "decodeXML", "Could not decode " + wsObject.getName() + " , Reason : "
                    + ex.getMessage());
        } finally {
            if (decoder != null) {
                decoder.close();
            }
        }
        return object;
    }

    /**
     * creates a view component for the provided layout components.
     *
     * @param bean
     *
     * @return component
     */
    @SuppressWarnings("serial")
    private JComponent createView(BaseBlotterLayout bean) {
        // Each column reads a ColumnState value through the "#getter" path given to the model; the
        // order of adds is the table's column order.
        List<ObjectTableModel.ColumnData> tableColumns = new ArrayList<ObjectTableModel.ColumnData>();
        tableColumns.add(new ObjectTableModel.ColumnData("Name", ColumnState.class, "#getName"));
        tableColumns.add(new ObjectTableModel.ColumnData("Visible?", ColumnState.class, "#isVisible"));
        tableColumns.add(new ObjectTableModel.ColumnData("Fixed?", ColumnState.class, "#isFixed"));
        tableColumns.add(new ObjectTableModel.ColumnData("Position", ColumnState.class, "#getPosition"));
        // Column Type gets a formatter so the numeric type shows as a label instead of a raw
        // number.
        ObjectTableModel.ColumnData typeColumn = new ObjectTableModel.ColumnData("Column Type", ColumnState.class, "#getType");
        typeColumn.setFormatter(new ObjectTableModel.ColumnData.Formatter() {
            @Override
            public Object parse(Object object) {
                return null;
            }

            @Override
            public Class<?> getColumnClass() {
                return String.class;
            }

            @Override
            public Object format(Object object) {
                // Null and negative integers show "Not Applicable". For example, 2 gives "Custom
                // Column", 7 falls to the default branch and shows "7", and -1 shows "Not
                // Applicable".
                if (object != null && (!isInteger(object) || (Integer) object >= 0)) {
                    int objType = (Integer) object;
                    switch (objType) {
                        case 1:
                            return "Basic Column";
                        case 2:
                            return "Custom Column";
                        case 3:
                            return "UDF Column";
                        case 4:
                            return "Algorithm Column";
                        default:
                            return object.toString();
                    }
                } else {
                    return "Not Applicable";
                }
            }

            private boolean isInteger(Object object) {
                return object != null
                        && (object instanceof Integer
                                || Integer.class.isAssignableFrom(object.getClass()) || int.class.isAssignableFrom(object.getClass()));
            }
        });
        tableColumns.add(typeColumn);
        ObjectTableModel tableModel = new ObjectTableModel(tableColumns);

        // The filter field wraps the model, and the table is built on its display model, so text
        // typed into the field narrows the visible rows.
        QuickTableFilterField filterField = new CustomTableFilterField(tableModel);

        Map<String, ColumnState> stateMap = bean.getColumnStates();
        List<ColumnState> sortedColumns = new ArrayList<ColumnState>(stateMap.values());
        // Rows follow ColumnState's own Comparable ordering rather than the map's iteration order.
        Collections.sort(sortedColumns);

        // Each ColumnState becomes one row whose cells come from the getters configured above.
        tableModel.addSingleBeanRows(sortedColumns);
        ObjectTable table = new ObjectTable(filterField.getDisplayTableModel());

        // Two rows by one column: the filter field on top, the scrolled table below.
        StandardPanel panel = new StandardPanel(2, 1);
        panel.add(filterField, 1.0);
        JScrollPane scrollPane = new JScrollPane(table);
        panel.add(scrollPane, 1.0, 1.0);
        return panel;
    }
}
