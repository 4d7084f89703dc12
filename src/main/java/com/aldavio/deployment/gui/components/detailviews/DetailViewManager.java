package com.aldavio.deployment.gui.components.detailviews;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.exception.StatusMessageException;
import com.aldavio.deployment.exception.UserReportableException;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.common.StatusMessageType;
import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.components.DetailedViewProvider;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * To manage both default and custom detail providers for the wrapped object of a WorkspaceObjectTreeNode. Makes
 * sure that only one <b>unique</b> modeless window showing object <code>"X"</code>'s detail is open at a time.
 * 
 */
public class DetailViewManager
{
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DetailViewManager singleton = null;
    /**
     * The two maps are kept in step: every open dialog has an entry in both, and both entries are
     * removed together when it closes.
     */
    // Keyed by user ID + path: the same path under two users are two objects.
    private Map<String, JDialog> objectToWindowMap = null;
    private Map<JDialog, WorkspaceObject> windowToObjectMap = null;

    private DetailViewManager()
    {
        objectToWindowMap = new HashMap<String, JDialog>();
        windowToObjectMap = new HashMap<JDialog, WorkspaceObject>();
    }

    public static synchronized DetailViewManager getInstance()
    {
        if (singleton == null)
        {
            singleton = new DetailViewManager();
        }
        return singleton;
    }

    /**
     * Shows the details of the given node's object in a window, using the detail provider of its deployable.
     * 
     * @param node
     * @param screen ...could be null, in which case no status message is put
     */
    public synchronized void showWindow(WorkspaceObjectTreeNode node, Screen screen)
    {
        DetailedViewProvider detailProvider = null;
        try
        {
            // A blank class name falls back to FileObjectDetailProvider. The class named must have
            // a public no-argument constructor and implement DetailedViewProvider; if not, the
            // failure is logged and the warning below is shown.
            String detailProvClassName = GUIUtil.getDeployable(node).getDetailViewManagerClassName();
            if (StringUtils.isNullOrWhitespace(detailProvClassName))
            {
                detailProvClassName = FileObjectDetailProvider.class.getName();
            }
            detailProvider = (DetailedViewProvider) Class.forName(detailProvClassName).newInstance();
        }
        catch (Exception e)
        {
            // The detail view provider could not be created.
            Log.logException(5, e);
        }
        if (detailProvider == null)
        {
            if (screen != null)
            {
                screen.setMessage(
                        "Details could not be viewed (as there is no \"detail provider\" available)",
                        StatusMessageType.WARN_MESSAGE);
            }
            return;
        }

        WorkspaceObject wsObject = (WorkspaceObject) node.getWrappedObject();
        List<DeploymentRepositoryTreeNode> nodes = new ArrayList<DeploymentRepositoryTreeNode>();
        nodes.add(node);
        List<Object> objects = new ArrayList<Object>();
        objects.add(wsObject);
        try
        {
            LinkedHashMap<String, JComponent> mapComponents = detailProvider.getDetailedView(nodes, objects);
            // A null or empty result opens no dialog; only a warning is shown, and only when a
            // screen was given.
            if (mapComponents == null || mapComponents.isEmpty())
            {
                if (screen != null)
                {
                    screen.setMessage("There is no user-friendly detail view available for the object",
                            StatusMessageType.WARN_MESSAGE);
                }
            }
            else
            {
                JComponent componentToBeShown = null;
                // A single entry is shown without tabs. If that entry's component is null, nothing
                // is shown and no message is set.
                if (mapComponents.size() == 1)
                {
                    componentToBeShown = mapComponents.values().iterator().next();
                }
                else
                {
                    JTabbedPane tabbedPane = null;
                    for (Map.Entry<String, JComponent> entry : mapComponents.entrySet())
                    {
                        String tabName = entry.getKey();
                        JComponent component = entry.getValue();
                        // Null components get no tab; if all are null the pane stays null and no
                        // dialog opens.
                        if (component != null)
                        {
                            // create the tabbed pane only when there is content to show
                            if (tabbedPane == null)
                            {
                                tabbedPane = new JTabbedPane();
                            }
                            tabbedPane.add(tabName, component);
                        }
                    }
                    componentToBeShown = tabbedPane;
                }
                // show content, if any
                if (componentToBeShown != null)
                {
                    showInDialog(GUIUtil.getUserIDFrom(node) + wsObject.getPath(), wsObject, componentToBeShown);
                }
            }
        }
        catch (UserReportableException ex)
        {
            if (screen != null)
            {
                if (ex instanceof StatusMessageException)
                {
                    screen.setMessage(ex.getMessage(), ((StatusMessageException) ex).getMessageType());
                }
                else
                {
                    screen.setMessage(ex);
                }
            }
        }
    }

    /**
     * Shows the content in a dialog, unique for the given user's {@link WorkspaceObject}.
     * 
     * @param key user ID + path of the object
     * @param object
     * @param content
     */
    private void showInDialog(final String key, final WorkspaceObject object, JComponent content)
    {
        // When a window is already open for the same user and path, the new content is dropped
        // and that window is only focused.
        JDialog window = objectToWindowMap.get(key);
        if (window == null)
        {
            // we don't have a window open for this object in memory
            window = new JDialog(DeploymentMainFrame.getFrame());
            window.setTitle(object.getName());
            window.setModal(false);
            window.setContentPane(content);
            // Closing is left to the listener below, so both maps are cleared before the dialog is
            // disposed.
            window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            window.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    JDialog dlg = objectToWindowMap.remove(key);
                    windowToObjectMap.remove(dlg);
                    dlg.setVisible(false);
                    dlg.dispose();
                }
            });
            // Registered at once rather than in the deferred task, so a repeat request made before
            // the dialog becomes visible still finds it.
            objectToWindowMap.put(key, window);
            windowToObjectMap.put(window, object);
            final JDialog finalDlg = window;
            // Packing and showing are deferred to the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    finalDlg.pack();
                    finalDlg.setLocationRelativeTo(finalDlg.getParent());
                    finalDlg.setVisible(true);
                }
            });
        }
        else
        // just request focus for the already open window
        {
            final JDialog finalDialog = window;
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    finalDialog.requestFocus();
                }
            });
        }
    }

    /**
     * Closes all detail windows associated with the given objects.
     * 
     * @param objects
     */
    public synchronized void closeAllDetailWindows(List<WorkspaceObject> objects)
    {
        // Dialogs are collected first and closed in a second loop, since removing entries from
        // windowToObjectMap while iterating it would throw ConcurrentModificationException.
        List<JDialog> dialogsToBeClosed = new ArrayList<JDialog>();
        for (Map.Entry<JDialog, WorkspaceObject> entry : windowToObjectMap.entrySet())
        {
            WorkspaceObject obj = entry.getValue();
            JDialog dlg = entry.getKey();
            // Matching uses equals on the given list, one linear search per open window.
            if (objects.contains(obj))
            {
                dialogsToBeClosed.add(dlg);
            }
        }
        for (JDialog window : dialogsToBeClosed)
        {
            WorkspaceObject wsObj = windowToObjectMap.get(window);
            // A window no longer in the map has already been closed and is skipped.
            if (wsObj != null)
            {
                window.setVisible(false);
                window.dispose();
                windowToObjectMap.remove(window);
                objectToWindowMap.values().remove(window);
            }
        }
    }
}
