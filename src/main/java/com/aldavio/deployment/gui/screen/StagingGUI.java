/*
 * Base class for modal dialogs that place a component supplied by a subclass above a button row,
 * inside a two-row Screen. The constructor builds the screen, the cancel button and the
 * window-closing handler. A subclass then calls createGUI to fill the screen from its overrides.
 * Both the window close and the cancel button end in close, which hides the dialog, removes the
 * handler and disposes it.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.utils.gui.ButtonUtil;
import com.aldavio.deployment.gui.common.Screen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class StagingGUI extends JDialog {

    private static final long serialVersionUID = 1L;

    private Screen screen = null;

    private JButton cancelButton = null;

    public static final String CANCEL = "Cancel";

    private WindowListener wl = null;

    protected StagingGUI(Window owner, String title) throws Exception {
        this(owner, title, true);
    }

    /**
     * getScreenSize runs inside this constructor, so an override executes before the subclass's
     * fields are initialised. Returning null keeps Screen's own preferred size.
     */
    protected StagingGUI(Window owner, String title, boolean showStatusBar) throws Exception {
        super(owner, title);
        screen = new Screen(2, 1, showStatusBar);
        Dimension prefSize = getScreenSize();
        if (prefSize != null) {
            screen.setPreferredSize(prefSize);
        }
        cancelButton = ButtonUtil.createCancelButton();
        setLayout(new BorderLayout());
        setModal(true);
        // The listener is kept in wl so that disposeDlg can remove it.
        addWindowListener(wl = new WindowListener());

    }

    private class WindowListener extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            close();
        }
    }

    protected Dimension getScreenSize() {
        return null;
    }

    private void disposeDlg() {
        setVisible(false);
        removeWindowListener(wl);
        dispose();
    }

    protected void close() {
        disposeDlg();
    }

    public final Screen getScreen() {
        return screen;
    }

    /**
     * The cancel button is added after any subclass buttons. When getButtonPanel returns null, it
     * sits alone in a centred row.
     */
    protected final void createGUI() throws Exception {
        screen.add(getComponentPanel(), 1.0, 1.0);
        JPanel buttonPanel = getButtonPanel();
        if (buttonPanel == null) {
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        }
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object source = e.getSource();
                String cancelSource = e.getActionCommand();
                // Routes through close(String) with the button's action command, so a subclass can
                // override that method to react to cancellation. The base version just closes.
                if (source == cancelButton) close(cancelSource);
            }
        });
        buttonPanel.add(cancelButton);
        screen.add(buttonPanel, 1.0, 0.0);
        add(screen, BorderLayout.CENTER);
    }

    protected abstract JComponent getComponentPanel() throws Exception;

    protected abstract JPanel getButtonPanel();

    protected void close(String cancelSource) {
        close();
    }

    public void confirmActionWindow(String windowSource, String message, int errorType) {
        // Yes reactivates the screen for another run and keeps the dialog open. No, or dismissing
        // the confirm box, closes the dialog through close(CANCEL). errorType is passed as the
        // JOptionPane message type.
        int choice = 1;

        choice = JOptionPane.showConfirmDialog(this, "  " + message + ".\nDo you want to initiate another "
            + windowSource + " ?", "Confirm action", JOptionPane.YES_NO_OPTION, errorType);
        if (choice == JOptionPane.YES_OPTION) {
            this.getScreen().setActive(true);
        }

        else {
            close(CANCEL);
        }

    }

}
