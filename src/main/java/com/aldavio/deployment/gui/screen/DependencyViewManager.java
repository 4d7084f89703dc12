package com.aldavio.deployment.gui.screen;

import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.common.IStatusBar;
import com.aldavio.deployment.gui.common.Screen;
import com.aldavio.deployment.gui.components.WorkspaceObjectTreeNode;
import com.aldavio.deployment.gui.util.GUIUtil;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * Responsible to create and manage the tabs for all the workspace objects in
 * a dependency view for the repository item
 */
public class DependencyViewManager {

    /**
     * Created lazily; getInstance is synchronized so only one instance is built.
     */
    private static DependencyViewManager singleton = null;

    /**
     * For each parent window, a map holding exactly one dialog, and for that dialog the tab index
     * of each user's WorkspaceObject shown (keyed by user ID plus path).
     */
    private Map<Window, Map<JDialog, Map<String, Integer>>> parentDialogs = null;

    private DependencyViewManager(){
	parentDialogs = new HashMap<Window, Map<JDialog, Map<String, Integer>>>();
    }

    public static synchronized DependencyViewManager getInstance() {
	if (singleton == null) {
	    singleton = new DependencyViewManager();
	}
	return singleton;
    }

    /**
     * Creates the dialog which is a container for all the dependency tabs. A
     * new tab is added for every workspaceobject clicked on the
     * dependency tree.
     */
    public void showWindow(Window parent,
			   WorkspaceObjectTreeNode node) {
	// The node must wrap a WorkspaceObject.
	WorkspaceObject wsObject = (WorkspaceObject) node.getWrappedObject();

	// A screen comes back only when a new tab was added. Reselecting an existing tab returns null,
	// so showDependency is not called.
	Screen screen = createTab(parent, wsObject, GUIUtil.getUserIDFrom(node) + wsObject.getPath());
	if (screen != null && parent instanceof DependencyWindow) {
	    DependencyWindow parentWindow = (DependencyWindow) parent;
	    parentWindow.showDependency(node, screen);
	}
    }

    private Screen createTab(Window parent,
			     WorkspaceObject wsObject, String key) {
	Map<JDialog, Map<String, Integer>> dlgMap = parentDialogs.get(parent);
	// The first request for a parent builds a non-modal dialog whose content pane is a
	// JTabbedPane.
	if (dlgMap == null) {
	    final JDialog dlg = new JDialog(parent, "Dependency View");
	    dlg.setModal(false);
	    dlg.setSize(new Dimension(450, 450));
	    JTabbedPane tabbedPane = new JTabbedPane();
	    dlg.setContentPane(tabbedPane);
	    dlg.setLocationRelativeTo(parent);
	    parentDialogs.put(parent, dlgMap = new HashMap<JDialog, Map<String, Integer>>());
	    dlgMap.put(dlg, new HashMap<String, Integer>());

	    dlg.addWindowListener(new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e) {
		    // remove the associated window from the parentDialogs map
		    Window w = e.getWindow().getOwner();
		    parentDialogs.remove(w);
		    dlg.dispose();
		}
	    });
	    dlg.setVisible(true);
	}

	Iterator<Map.Entry<JDialog, Map<String, Integer>>> iterator = dlgMap.entrySet().iterator();
	if (iterator.hasNext()) {
	    Map.Entry<JDialog, Map<String, Integer>> entry = iterator.next();
	    JDialog dlg = entry.getKey();
	    Map<String, Integer> wsMap = entry.getValue();
	    // The same path of two users gets two tabs.
	    Integer index = wsMap.get(key);
	    JTabbedPane pane = (JTabbedPane) dlg.getContentPane();
	    if (index == null) {
		// bring in the associated panel for the selected repo item
		Screen screen = createAppropriateScreen(parent);
		pane.add(wsObject.getName(), screen);
		int cnt = pane.getTabCount();
		// Index of the tab just appended. Stored indices stay correct only while tabs are not
		// removed or reordered.
		index = (cnt > 0) ? cnt - 1 : 0;
		wsMap.put(key, index);
		pane.setSelectedIndex(index);
		return screen;
	    } else {
		// retrieve and select the associated tab of the panel
		pane.setSelectedIndex(index);
	    }
	}
	return null;
    }
    
    private Screen createAppropriateScreen(Window parent) {
	// Defaults to a 1 by 1 Screen; the multi-line status bar variant is used only when the parent
	// window asks for it.
	Screen screen = new Screen(1, 1);
	if (parent instanceof DependencyWindow) {
	    IStatusBar.StatusBarType statusBarType = ((DependencyWindow)parent).requiredStatusBarType();
	    if (IStatusBar.StatusBarType.MULTI_LINE == statusBarType) {
		screen = new Screen(null, 1, 1, statusBarType);
	    }
	}
	screen.setPreferredSize(new Dimension(500,500));
	return screen;
    }
}
