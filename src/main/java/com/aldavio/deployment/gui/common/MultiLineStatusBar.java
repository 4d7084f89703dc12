/*
 * Status bar that shows only the latest message, in a wrapping, read-only text area coloured by
 * its message type. All setMessage overloads end in the two-argument form. That form replaces the
 * text and colour on the Swing event thread, blocking a caller on another thread until it is done.
 */
package com.aldavio.deployment.gui.common;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.aldavio.deployment.exception.UserReportableException;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MultiLineStatusBar extends StandardPanel implements IStatusBar {
    private static final long serialVersionUID = 1L;

    public static final String NO_ERROR_MESSAGE = "No messages to display.";

    private JTextArea textArea;
    private StatusMessageType messageType = StatusMessageType.INFO_MESSAGE;

    public static MultiLineStatusBar getInstance(){return new MultiLineStatusBar();}

    private MultiLineStatusBar(){
        super(1, 1);
        setupGUI();
    }

    private void setupGUI(){
        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JScrollPane scrollPane = new JScrollPane(textArea);
        add(scrollPane, 1.0, 1.0);
    }

    @Override
    public StatusMessageType getMessageType(){return messageType;}

    @Override
    public void setMessage(Exception ex) {
        // A blank exception message becomes a generic text and the full exception is logged. A
        // UserReportableException with a message is logged only as an error line. Either way the
        // text is shown as an error.
        String msg = ex.getMessage();

        boolean isMsgEmpty = false;
        if(StringUtils.isNullOrWhitespace(msg)){
            msg = "Internal error, see logs";
            isMsgEmpty = true;
        }// IF

        //if exception is UserReportableException, don't display stack trace, just the message
        if(ex instanceof UserReportableException && !isMsgEmpty)
            Log.error(getClass().getName(), "setMessage", msg);
        else
            Log.logException(5, ex);
        setMessage(msg, StatusMessageType.ERROR_MESSAGE);
    }

    @Override
    public void setMessage(String message) { setMessage(message, StatusMessageType.INFO_MESSAGE); }

    @Override
    public void setMessage(final String message, final StatusMessageType type) {

        Runnable r = new Runnable() {
            public void run() {
                // Blank text shows NO_ERROR_MESSAGE in the info colour; other text keeps the given
                // type as is, so a null type is stored and later coloured as info by changeColor.
                if (StringUtils.isNullOrWhitespace(message)) {
                    textArea.setText(NO_ERROR_MESSAGE);
                    messageType = StatusMessageType.INFO_MESSAGE;
                } else {
                    messageType = type;
                    textArea.setText(message);
                    // The tooltip repeats the full message and is left unchanged when a blank
                    // message is set.
                    textArea.setToolTipText(message);
                }
                changeColor();
                repaint();
            }
        };

        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                Log.debug(getClass().getName(), "setMessage",
                        "Message could not be set to the status bar: " + message, e);
            } // TRY - CATCH
        }
    }

    private void changeColor(){
        Color fg = (messageType == null) ? StatusMessageType.INFO_MESSAGE.getColor() : messageType.getColor();
        textArea.setForeground(fg);
    }

    @Override
    public StatusBarType getStatusBarType(){return StatusBarType.MULTI_LINE;}
}
