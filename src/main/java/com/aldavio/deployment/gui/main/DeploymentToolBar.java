/*
 * Toolbar whose buttons are rebuilt from a given set of actions each time addActions runs;
 * enabling applies to the bar and to each component it holds at that moment.
 */
package com.aldavio.deployment.gui.main;

import com.indigo.neuron.gui.toolbar.AbstractToolBar;
import com.aldavio.deployment.gui.actions.IActionPanel;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;

class DeploymentToolBar extends AbstractToolBar {

    private static final long serialVersionUID = 1L;

    DeploymentToolBar(DeploymentGUIMode mode) {

        super("deployment.toolbar", false, false);
    }

    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        Component[] components = this.getComponents();
        for (Component component : components) {
            component.setEnabled(enabled);
        }
    }

    void addActions(Action[] actions) {

        this.removeAll();

        // With no actions, the bar holds a single blank label in place of buttons.
        if (actions == null || actions.length == 0) {
            this.add(new JLabel(" "));
        } else {

            for (Action action : actions) {

                // Actions that implement IActionPanel get no button here.
                if (!(action instanceof IActionPanel)) {
                    JButton button = this.createActionComponent(action);
                    button.setAction(action);
                    this.add(button);
                }
            }
        }

        this.repaint();
    }

}
