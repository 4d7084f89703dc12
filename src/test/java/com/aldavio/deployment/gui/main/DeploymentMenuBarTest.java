/*
 * Checks that handing a LazyLoadDeployablesAction to DeploymentMenuBar.addActions puts one check
 * box per registered deployable into a submenu of the first menu. The deployable "Sorts" is first
 * registered on the process-wide ClientSideDeploymentManager singleton, then the action is built
 * for an ADMIN user node of alice with an empty workspace map. The test walks the popup of each
 * JMenu in menu 0 recursively and compares the collected check-box labels.
 */
package com.aldavio.deployment.gui.main;

import static org.junit.Assert.assertEquals;

import com.aldavio.deployment.data.Deployable;
import com.aldavio.deployment.data.UserWorkspaceObject;
import com.aldavio.deployment.data.WorkspaceObject;
import com.aldavio.deployment.gui.actions.LazyLoadDeployablesAction;
import com.aldavio.deployment.gui.components.UserWorkspaceObjectTreeNode;
import com.aldavio.deployment.sync.ClientSideDeploymentManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.junit.Test;

/**
 * The File menu offers "Lazy Load Deployables" as the popup does, with a check box per deployable.
 */
public class DeploymentMenuBarTest {

    @Test
    public void fileMenuOffersTheDeployableCheckBoxes() throws Exception {
        // Registration goes into a singleton, so it has to happen before addActions, and it stays
        // registered for later tests in the same JVM.
        ClientSideDeploymentManager.getInstance().addDeployable("Sorts", new Deployable("Sorts", "FileSystem",
                "/data/workspace/sorts", true, true, true, null, null, null, null, null, null, false, null, null,
                null, null));
        UserWorkspaceObjectTreeNode alice = new UserWorkspaceObjectTreeNode(DeploymentGUIMode.ADMIN,
                new UserWorkspaceObject("alice", new HashMap<Deployable, List<WorkspaceObject>>()));
        DeploymentMenuBar menuBar = new DeploymentMenuBar(DeploymentGUIMode.ADMIN);

        menuBar.addActions(new Action[] {new LazyLoadDeployablesAction(alice)});

        List<String> boxes = new ArrayList<String>();
        // Only submenus of menu 0 are searched; check boxes placed directly in menu 0 would not be
        // collected.
        for (Component item : menuBar.getMenu(0).getMenuComponents()) {
            if (item instanceof JMenu) {
                collect(((JMenu) item).getPopupMenu(), boxes);
            }
        }
        // Exactly one label is expected; a list holding only "Sorts" prints as "[Sorts]".
        assertEquals("[Sorts]", boxes.toString());
    }

    /**
     * Depth-first walk that records each JCheckBox's text; a check box is not descended into,
     * because the first branch takes it before the container branch.
     */
    private static void collect(java.awt.Container container, List<String> boxes) {
        for (Component c : container.getComponents()) {
            if (c instanceof JCheckBox) {
                boxes.add(((JCheckBox) c).getText());
            } else if (c instanceof java.awt.Container) {
                collect((java.awt.Container) c, boxes);
            }
        }
    }
}
