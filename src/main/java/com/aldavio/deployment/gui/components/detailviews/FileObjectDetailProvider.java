/*
 * Produces the default detail view: the whole remote file, shown read-only in a code editor under
 * the key "File". getDetailedView first calls validate, which subclasses reuse or override. It
 * then opens the object's content through the deployment service, wrapped by
 * RemoteInputStreamClient as a local InputStream. The content is read line by line into text, and
 * the stream is closed in the finally block.
 */
package com.aldavio.deployment.gui.components.detailviews;

import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.indigo.utils.Log;
import com.jidesoft.editor.CodeEditor;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.JavaCodeEditor;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DetailedViewProvider;
import com.aldavio.deployment.gui.util.GUIUtil;
import com.aldavio.deployment.service.ClientSideDeploymentManagementService;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A class that provides text representation of files.
 * 
 */
public class FileObjectDetailProvider implements DetailedViewProvider
{
    /**
     * Holds the text of the last file this instance read; a new instance starts with the empty
     * string.
     */
    private String fileContent = "";

    public FileObjectDetailProvider()
    {
    }

    /**
     * Any failure after validation, including an empty objects list, is logged and turns into
     * null, which DetailViewManager reports as "no user-friendly detail view".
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
                // getInputStream returns null only for a null object.
                if (inStream != null)
                {
                    fileContent = readFile(inStream);

                    CodeEditor editor = new JavaCodeEditor();
                    editor.setText(fileContent);
                    editor.setPreferredSize(new Dimension(700, 500));
                    editor.setEditable(false);

                    JScrollPane scrollPane = new JScrollPane(editor);
                    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

                    // NOTE: this assumes that there is only one such node.
                    LinkedHashMap<String, JComponent> components = new LinkedHashMap<String, JComponent>();
                    components.put("File", scrollPane);
                    return components;
                }
            }
        }
        catch (Exception e)
        {
            Log.error(getClass().getName(), "getDetailedView", e.getMessage());
        }
        finally
        {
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
     * Checks only the sync status of the first node; the objects are not inspected. An object that
     * exists only on the client is rejected before any stream is opened.
     */
    protected void validate(List<DeploymentRepositoryTreeNode> nodes, List<Object> objects)
            throws UserReportableException
    {
        // pre-condition: user can't view details/contents of local files
        if (nodes.get(0).getSyncStatus() == DeploymentRepositoryTreeNode.SyncStatus.EXISTS_ON_CLIENT_ONLY)
        {
            throw new UserReportableException(
                    "Cannot view details of object which exists only on client. Please sync and retry.");
        }
    }

    /**
     * Final, so subclasses open content the same way: the service's remote stream for this user
     * and object is wrapped into a local InputStream. A null object gives null.
     */
    protected final InputStream getInputStream(WorkspaceObject object, String userID) throws Exception
    {
        InputStream inStream = null;
        ClientSideDeploymentManagementService service = ClientSideDeploymentManagementService.getInstance();
        if (object != null)
        {
            inStream = RemoteInputStreamClient.wrap(service.getInputStream(userID, object));
        }
        return inStream;
    }

    /**
     * Decodes with the platform default charset and ends every line, the last one included, with
     * the platform line separator. For example, content "a\r\nb" becomes "a" + sep + "b" + sep.
     */
    private String readFile(InputStream in) throws IOException
    {
        // read the whole stream line by line, using the platform line separator
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in)))
        {
            StringBuffer buffer = new StringBuffer();
            String line = br.readLine();

            while (line != null)
            {
                buffer.append(line + System.getProperty("line.separator"));
                line = br.readLine();
            }
            return buffer.toString();
        }
    }

}
