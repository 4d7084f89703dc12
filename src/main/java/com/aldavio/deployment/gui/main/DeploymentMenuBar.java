package com.aldavio.deployment.gui.main;

import com.jidesoft.dialog.JideOptionPane;
import com.aldavio.deployment.gui.actions.IActionPanel;
import com.aldavio.deployment.gui.screen.DeploymentAboutDialog;
import com.aldavio.deployment.gui.screen.HistoryGUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

/**
 * <p>
 * This is a class which contain all the menu items for the <tt>GUI Client Tool</tt>.
 * </p>
 * <p>
 * Following is the menu item hierarchy of this tool:
 * </p>
 * 
 *  --File
 * -------(added actions, separator)
 * -------history
 * -------(separator)
 * -------exit
 *  --Windows
 * -------(one item per open internal window)
 *  --Help
 * -------Help Contents
 * -------(separator)
 * -------About...
 */
class DeploymentMenuBar extends JMenuBar implements ActionListener {

	/** the hidden serial version UID of this class */
	private static final long serialVersionUID = 1L;

	// File Sub-menu Items
	/** file menu */
	private JMenu file = null;
	/** history item */
	private JMenuItem historyItem = null;
	/** exit item */
	private JMenuItem exitItem = null;

	// Windows Sub-menu Items
	/** windows menu */
	private JMenu windows = null;

	// Help Sub-menu Items
	/** help menu */
	private JMenu help = null;
	/** help content menu item */
	private JMenuItem helpContentItem = null;
	/** about menu item */
	private JMenuItem aboutItem = null;

	// Window Sub-menu Item Dynamic Updater
	private ButtonGroup windowsGroup = null;
	/**
	 * These two maps are kept in step. They look up the item for a frame when selecting or
	 * removing, and the frame for an item when switching windows.
	 */
	private Map<JInternalFrame, JRadioButtonMenuItem> frameToItemMap = null;
	private Map<JRadioButtonMenuItem, JInternalFrame> itemToFrameMap = null;

	/**
	 * Construct the menu bar.
	 * 
	 * @param mode -- the <tt>ADMIN</tt> or <tt>USER</tt>
	 */
	DeploymentMenuBar(DeploymentGUIMode mode) {
		// Items must exist before listeners are attached. The Windows menu stays hidden until the
		// first window is added.
		setupMenuItems();
		addListeners();
		windows.setVisible(false);
	}

	/**
	 * Construct all menu items.
	 */
	private void setupMenuItems() {
		// file menu items
		file = new JMenu("File");
		// Depends on DeploymentMainFrame.settings being set before this bar is built.
		historyItem = DeploymentMainFrame.settings.createMenuItem("history");
		exitItem = DeploymentMainFrame.settings.createMenuItem("exit");

		// window menu items
		windows = new JMenu("Windows");

		// help menu items
		help = new JMenu("Help");
		helpContentItem = DeploymentMainFrame.settings.createMenuItem("helpContent");
		aboutItem = DeploymentMainFrame.settings.createMenuItem("about");

		// window group and mapping
		windowsGroup = new ButtonGroup();
		frameToItemMap = new HashMap<JInternalFrame, JRadioButtonMenuItem>();
		itemToFrameMap = new HashMap<JRadioButtonMenuItem, JInternalFrame>();

		// add the menus to the bar
		add(file);
		add(windows);
		add(help);
		
		// Passing null fills File with only the fixed items.
		createActionMenuItems(null);
		
		help.add(helpContentItem);
		help.add(new JSeparator());
		help.add(aboutItem);
	}

	/**
	 * Rebuilds the file menu with the given actions; a <code>null</code> action becomes a separator and an
	 * <code>IActionPanel</code> contributes its own component, as in the popup menu.
	 */
	private void createActionMenuItems(Action[] actions) {

		// Clearing first makes each call replace earlier actions instead of appending. The fixed
		// items are re-added below.
		file.removeAll();
		
		// A null or empty array adds no actions and no extra separator.
		if (actions != null && actions.length > 0) {
			for (Action action : actions) {
				if (action == null)
					file.add(new JSeparator());
				else if (action instanceof IActionPanel)
					file.add(((IActionPanel) action).getComponent());
				else
					file.add(action);
			}
			// Separates the added actions from History.
			file.add(new JSeparator());
		}

		file.add(historyItem);
		file.add(new JSeparator());
		file.add(exitItem);
		
		repaint();
	}

	/**
	 * Adds listeners to each of the menu items.
	 */
	private void addListeners() {
		historyItem.addActionListener(this);
		exitItem.addActionListener(this);
		helpContentItem.addActionListener(this);
		aboutItem.addActionListener(this);
	}

	private void removeListeners() {
		historyItem.removeActionListener(this);
		exitItem.removeActionListener(this);
		helpContentItem.removeActionListener(this);
		aboutItem.removeActionListener(this);
	}

	/**
	 * Enables or disables the menu bar together with all of its menus.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// These are the top-level menus. Disabling each one keeps it from being opened.
		Component[] components = getComponents();
		for (Component component : components) {
			component.setEnabled(enabled);
		}
	}

	/**
	 * Sets the selected window of the windows sub-menu. (for window group sub-menu)
	 */
	void setSelectedWindow(JInternalFrame frame) {
		// The frame must have been added with addWindow, otherwise item is null.
		JRadioButtonMenuItem item = frameToItemMap.get(frame);
		item.setSelected(true);
	}

	/**
	 * Adds a window to the windows sub-menu. (for window group sub-menu)
	 */
	void addWindow(JInternalFrame frame) {

		// The label is the frame's title at this moment and is not updated here.
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(frame.getTitle());
		item.addActionListener(this);
		// The button group keeps at most one window item selected, so selecting this one clears
		// the previous one.
		windowsGroup.add(item);
		windows.add(item);

		// add to map
		item.setSelected(true);
		frameToItemMap.put(frame, item);
		itemToFrameMap.put(item, frame);

		// The first window added makes the Windows menu visible.
		if (!windows.isVisible()) {
			windows.setVisible(true);
		}
	}

	/**
	 * Removes a window from the windows sub-menu. (for window group sub-menu)
	 */
	void removeWindow(JInternalFrame frame) {
		// Removing the last window hides the Windows menu again.
		removeWindow(frame, true);
	}

	/**
	 * Removes a window from the windows sub-menu. (for window group sub-menu)
	 */
	private void removeWindow(JInternalFrame frame, boolean changeVisibility) {
		// An unknown frame yields null and is ignored.
		JRadioButtonMenuItem item = frameToItemMap.remove(frame);
		if (item == null)
			return;
		item.removeActionListener(this);
		windows.remove(item);
		windowsGroup.remove(item);
		frameToItemMap.remove(frame);
		itemToFrameMap.remove(item);

		// Only hides the menu when the caller allows it. replaceScreen suppresses this because it
		// re-adds straight away.
		if (frameToItemMap.isEmpty() && changeVisibility)
			windows.setVisible(false);
	}

	/**
	 * Replaces a window from the windows sub-menu when screen switch occurs.
	 */
	void replaceScreen(JInternalFrame frame) {
		// Passing false keeps the menu visible while the only window is replaced. The new item
		// goes to the end of the menu, selected, with the frame's current title.
		removeWindow(frame, false);
		addWindow(frame);
	}

	/**
	 * Adds the given actions to the file menu, replacing any previously added actions.
	 */
	void addActions(Action[] actions) {
		createActionMenuItems(actions);
	}

	/**
	 * Handles the fixed menu items and switching to any of the internal windows based on the given source. (window
	 * items in sub menu)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		// Fixed items are matched first, and any other source is treated as a window item.
		if (source == historyItem) {
			HistoryGUI.launch();
		} else if (source == exitItem) {
			handleExit();
		} else if (source == aboutItem) {
			DeploymentAboutDialog.show();
		} else if (source == helpContentItem) {
			handleHelpContent();
		} else {
			handleWindowSwitch(source);
		}
	}

	private void handleHelpContent() {
		JideOptionPane.showMessageDialog(DeploymentMainFrame.getFrame(), "Not available. Coming soon.");
	}

	private void handleExit() {
		// Listeners are removed only when close() returns true, so the menu keeps working after a
		// declined exit.
		if (DeploymentMainFrame.close())
			removeListeners();
	}

	private void handleWindowSwitch(Object source) {
		// Sources with no mapped frame are ignored.
		JInternalFrame frame = itemToFrameMap.get(source);
		if (frame != null) {
			DeploymentMainFrame.requestFocusWindow(frame);
		}
	}
}
