/*
 * Builds a read-only code-editor view of a custom column's formula for the detail window, reusing
 * the parent provider's validation and remote stream. The file is opened through getInputStream
 * and decoded by LayoutsDetailProvider.decodeXML. When the result is a UserCustomColumnBean, its
 * formula goes in under the key "Formula". When the raw-content preference is on, the parent's
 * "File" entry is appended after it.
 */
package com.aldavio.deployment.gui.components.detailviews;

import com.indigo.utils.Log;
import com.jidesoft.editor.CodeEditor;
import com.aldavio.deployment.data.UserCustomColumnBean;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.JavaCodeEditor;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DetailedViewProvider;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.utils.DeploymentPreferences;
import com.aldavio.library.util.StringUtils;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Shows the formula of a user custom column in a code editor, optionally along with the raw content of the file.
 * 
 */
public class CustomColumnDetailProvider extends FileObjectDetailProvider implements DetailedViewProvider
{
    public CustomColumnDetailProvider()
    {
    }

    /**
     * validate throws for objects that exist only on the client. Every later failure is logged and
     * gives null, including an empty objects list (NoSuchElementException from next) and a first
     * object that is not a WorkspaceObject. Only the first node and the first object are used.
     */
    @Override
    public LinkedHashMap<String, JComponent> getDetailedView(List<DeploymentRepositoryTreeNode> nodes,
            List<Object> objects) throws UserReportableException
    {
        validate(nodes, objects);

        InputStream inStream = null;
        try
        {
            Iterator<Object> iter = objects.iterator();
            Object object = iter.next();
            if (object instanceof WorkspaceObject)
            {
                WorkspaceObject workspaceObject = (WorkspaceObject) object;
                inStream = getInputStream(workspaceObject, GUIUtil.getUserIDFrom(nodes.get(0)));
                Object bean = LayoutsDetailProvider.decodeXML(inStream, workspaceObject);
                LinkedHashMap<String, JComponent> components = new LinkedHashMap<String, JComponent>();
                // If decoding gives no custom column bean, the map stays empty or holds only the
                // raw tab.
                if (bean != null && bean instanceof UserCustomColumnBean)
                    components.put("Formula", createView((UserCustomColumnBean) bean));
                // The parent call opens and closes its own second stream for the same object.
                if (DeploymentPreferences.isShowRawContent()) {
                    Map<String, JComponent> rawView = super.getDetailedView(nodes, objects);
                    if (rawView != null)
                        components.putAll(rawView);
                }
                return components;
            }
        }
        catch (Exception e)
        {
            Log.error(getClass().getName(), "getDetailedView", e.getMessage());
        }
        finally
        {
            // Closes the stream opened here on every path, whether the view was built or an
            // exception was logged.
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (final IOException e2)
                {
                    Log.error(getClass().getName(), "getDetailedView", e2.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Prefers the filesystem formula and falls back to the plain formula when that one is null or
     * empty. The editor is read-only with a preferred size of 700 by 500, and the scroll pane
     * never shows a vertical bar.
     */
    private JComponent createView(UserCustomColumnBean bean)
    {
        String formula = bean.getFilesystemFormula();
        if (StringUtils.nullOrEmpty(formula))
            formula = bean.getFormula();

        CodeEditor editor = new JavaCodeEditor();
        editor.setText(formula);
        editor.setPreferredSize(new Dimension(700, 500));
        editor.setEditable(false);

        JScrollPane scrollPane = new JScrollPane(editor);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        return scrollPane;
    }

}
