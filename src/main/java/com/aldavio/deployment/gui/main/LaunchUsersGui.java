package com.aldavio.deployment.gui.main;

import com.indigo.neuron.gui.multimonitor.MultiMonitorUtilities;
import com.indigo.utils.gui.ImageLoader;
import com.indigo.utils.properties.PropertyFile;
import com.aldavio.deployment.data.UserData;
import com.aldavio.deployment.gui.screen.UserFilterPanel;
import com.aldavio.deployment.gui.screen.UserTablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JDialog;

public class LaunchUsersGui extends JDialog {

    private static final long serialVersionUID = 1L;

    private UserFilterPanel usersPanel;

    private boolean closed;

    /**
     * Read once per instance from the property file; without the DMT_TOGGLE_USERS_PANEL setting
     * the filter panel is shown.
     */
    private boolean showTable = PropertyFile.getInstance().getBoolean("DMT_TOGGLE_USERS_PANEL", false);

    private UserTablePanel userTablePanel;

    public void launch() {

        // set the title of the gui, the icon on the window frame and the layout

        this.setTitle("Deployment Users");
        this.setIconImage(ImageLoader.loadAsImage("images/icons/16x16/pw_eye_white-on-blue.png"));
        this.setLayout(new BorderLayout());

        if (this.showTable) {
            this.userTablePanel = new UserTablePanel(this);
            List<UserData> userDataList = this.userTablePanel.getUserData();
            this.userTablePanel.setModel(userDataList);
            this.add(this.userTablePanel, BorderLayout.CENTER);
        } else {
            // assign the panel with custom user filter
            this.usersPanel = new UserFilterPanel(this);
            this.add(this.usersPanel, BorderLayout.CENTER);
        }

        // sets preferred size of the gui

        this.setPreferredSize(new Dimension(500, 520));

        // call the custom window listener class

        this.addWindowListener(new CustomWindowListener());

        // set the default close operation

        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Modal, so setVisible(true) below blocks until the dialog is disposed, and isClosed can
        // be checked once launch returns. pack sizes the dialog from the 500 x 520 preferred size
        // before it is centered.
        this.setModal(true);
        this.pack();

        // center the gui

        MultiMonitorUtilities.centerComponent(this);
        this.setResizable(false);
        this.setVisible(true);
    }

    // custom window listener marking the dialog as closed when the window is closed

    public class CustomWindowListener extends WindowAdapter {

        /**
         * @see WindowListener
         */

        public void windowClosing(WindowEvent e) {

            // closed becomes true only when the user closes the window; disposing the dialog any
            // other way leaves it false.
            LaunchUsersGui.this.closed = true;
            LaunchUsersGui.this.dispose();
        }
    }

    public boolean isClosed() {

        return this.closed;
    }

}
