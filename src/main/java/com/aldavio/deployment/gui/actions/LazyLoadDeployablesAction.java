/*
 * Builds a menu holding one checkbox per known deployable and a load button wired back to this
 * action. When fired, the action collects the checked names, hides the menu, and walks its nodes,
 * marking the matching LOAD_ALL nodes as loaded before refreshing them in the tree. getComponent
 * must run first, since it creates the checkboxes the action reads.
 */
package com.aldavio.deployment.gui.actions;

import com.aldavio.deployment.gui.components.DeploymentRepositoryTreeNode;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

public class LazyLoadDeployablesAction extends DeploymentAction implements IActionPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by getComponent and read by actionPerformed; cleared on each build so only the latest
	 * menu's boxes count.
	 */
	private List<JCheckBox> deployablesChkBoxes = new ArrayList<JCheckBox>();

	/**
	 * Set by getComponent and reset to null once the action has hidden it.
	 */
	private JMenu loadMenuItem;

	/**
	 * Constructs an Action for specified node.
	 * 
	 * @param node
	 */
	public LazyLoadDeployablesAction(DeploymentRepositoryTreeNode node) throws IllegalArgumentException {
		this(new DeploymentRepositoryTreeNode[] {node});
	}

	/**
	 * @param nodes
	 */
	public LazyLoadDeployablesAction(DeploymentRepositoryTreeNode[] nodes) throws IllegalArgumentException {
		super(nodes, DefaultActionID.LAZYLOAD_DEPLOYABLES.toString());
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Set<String> selectedDeployables = new HashSet<String>();
		for (JCheckBox box : deployablesChkBoxes) {
			if (box.isSelected()) {
				selectedDeployables.add(box.getText());
			}
		}

		// The menu is hidden even when nothing is checked, and nulled so a later call does not
		// touch it again.
		if (this.loadMenuItem != null) {
			this.loadMenuItem.getParent().setVisible(false);
			this.loadMenuItem = null;
		}

		if (selectedDeployables.isEmpty()) {
			return;
		}

		DeploymentRepositoryTreeNode[] nodes = this.getTreeNodes();
		findNodesToBeLoaded(nodes, selectedDeployables);
		// The associated nodes are refreshed as a whole, not only the ones that were marked.
		DeploymentMainFrame.refreshTree(nodes);

		return;
	}

	/**
	 * Recursively finds and sets loaded status on all the nodes which contain AS PART OF ITS SUB TREE a deployment whose name matches one of the names passed in.
	 * 
	 * @param nodes
	 * @param deployables
	 */
	private void findNodesToBeLoaded(DeploymentRepositoryTreeNode[] nodes, Set<String> deployables) {

		for (DeploymentRepositoryTreeNode node : nodes) {
			// Example: with "A" checked, a BOTH node whose children are LOAD_ALL nodes named "A"
			// and "B" is descended into and only the "A" child is set loaded; nodes at any other
			// level are skipped.
			switch (node.getLoadLevel()) {
				case BOTH:
					// do recursive call
					Enumeration<TreeNode> children = node.children();
					List<DeploymentRepositoryTreeNode> childrenAsList = new ArrayList<DeploymentRepositoryTreeNode>();
					while (children.hasMoreElements()) {
						childrenAsList.add((DeploymentRepositoryTreeNode) children.nextElement());
					}
					findNodesToBeLoaded(childrenAsList.toArray(new DeploymentRepositoryTreeNode[0]), deployables);
					break;
				case LOAD_ALL:
					if (deployables.contains(node.getActualName())) {
						node.setLoaded(true);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public Component getComponent() {
		// The TreeSet sorts the deployable names, so the checkboxes appear in name order.
		Set<String> deployables = new TreeSet<String>((ClientSideDeploymentManager.getInstance().getDeployableMap()).keySet());
		this.loadMenuItem = new JMenu(this);

		JPanel mainPanel = new JPanel(new BorderLayout());

		JPanel chkBoxPanel = new JPanel();
		chkBoxPanel.setLayout(new BoxLayout(chkBoxPanel, BoxLayout.Y_AXIS));

		this.deployablesChkBoxes.clear();
		for (String deployable : deployables) {
			JCheckBox chkDeployable = new JCheckBox(deployable);
			chkBoxPanel.add(chkDeployable);
			this.deployablesChkBoxes.add(chkDeployable);
		}

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		JButton loadButton = DeploymentMainFrame.settings.createButton("lazyload");
		Icon icon = (Icon) getValue(SMALL_ICON);
		loadButton.setIcon(icon);
		// Clicking the button fires this same action, which then reads the checkboxes built here.
		loadButton.addActionListener(this);
		buttonPanel.add(loadButton);

		mainPanel.add(chkBoxPanel);

		buttonPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		loadButton.setToolTipText((getValue(SHORT_DESCRIPTION)).toString());
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		loadMenuItem.add(mainPanel);

		return loadMenuItem;
	}
}
