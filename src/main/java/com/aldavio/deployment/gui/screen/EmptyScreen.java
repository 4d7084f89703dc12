/*
 * Panel that fills its area with one centred label, reading "No Data Available" unless a message
 * is given.
 */
package com.aldavio.deployment.gui.screen;

import com.aldavio.deployment.gui.components.DeploymentScreen;

import javax.swing.JLabel;

public class EmptyScreen extends DeploymentScreen
{

    private static final long serialVersionUID = 1L;

    private JLabel label = null;

    public EmptyScreen()
    {
        this("No Data Available");
    }

    public EmptyScreen(String message)
    {
        this(message, true);
    }

    public EmptyScreen(String message, boolean decorate)
    {
        super(null, 1, 1);

        // With decorate, the message is wrapped in HTML bold tags without escaping, so any markup
        // in it is rendered.
        label = new JLabel(decorate ? "<html><body><b>" + message + "</b></body></html>" : message,
                JLabel.CENTER);

        createGUI();
    }

    protected void createGUI()
    {
        add(label, 1.0, 1.0);
    }
}
