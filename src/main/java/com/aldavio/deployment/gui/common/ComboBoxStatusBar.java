/*
 * Single-line status bar that keeps a history of messages as combo box items, selecting the
 * newest, with a small button beside it that empties the history. Every setMessage path ends in
 * the two-argument form. That form formats the text, colours errors and warnings through
 * IStatusBar.Util.makeHTML and updates the combo box on the Swing event thread.
 */
package com.aldavio.deployment.gui.common;

import com.indigo.utils.Log;
import com.indigo.utils.StringUtils;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.status.ButtonStatusBarItem;
import com.jidesoft.status.ComboBoxStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.aldavio.deployment.exception.UserReportableException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

public class ComboBoxStatusBar extends StatusBar implements IStatusBar {
    private static final long serialVersionUID = 1L;

    private JComboBox comboBox;
    private ComboBoxStatusBarItem comboBoxStatusBarItem;
    private boolean addTimeStamp;
    private StatusMessageType messageType = StatusMessageType.INFO_MESSAGE;

    /**
     * Instances come only from these factories; the no-argument one turns timestamps on.
     */
    public static ComboBoxStatusBar getInstance(){return getInstance(true);}

    public static ComboBoxStatusBar getInstance(boolean addTimeStamp){return new ComboBoxStatusBar(addTimeStamp);}

    private ComboBoxStatusBar(boolean addTimeStamp){
        setupGUI();
        setAddTimeStamp(addTimeStamp);
    }

    public void setAddTimeStamp(boolean addTimeStamp){
        this.addTimeStamp = addTimeStamp;
    }

    public boolean isAddTimeStamp(){return addTimeStamp;}

    private void setupGUI(){
        // The combo box is created before the status item so that the overridden createComboBox
        // hands the item this same box, which setMessage later fills.
        comboBox = new JComboBox();
        comboBoxStatusBarItem = new ComboBoxStatusBarItem() {
            private static final long serialVersionUID = 1L;
            @Override
            protected JComboBox createComboBox() {return comboBox;}
        };
        add(comboBoxStatusBarItem,"flexible");
        ButtonStatusBarItem button = new ButtonStatusBarItem("READ-ONLY");
        button.setToolTip("Clear Status");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears the whole history; messageType keeps its last value.
                comboBox.removeAllItems();
            }
        });
        button.setIcon(JideIconsFactory.getImageIcon("jide/dockableframe_blank.gif"));
        button.setPreferredWidth(20);
        add(button,"fix");
    }

    @Override
    public StatusMessageType getMessageType(){return messageType;}

    @Override
    public void setMessage(Exception ex){
        String msg = ex.getMessage();

        boolean isMsgEmpty = false;
        // A blank exception message is replaced with a generic text and the full exception is
        // logged; only a UserReportableException with a real message is logged as a plain error
        // line.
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
            @Override
            public void run() {
                // A blank message only clears the selection (index -1) and resets the type to
                // info; earlier items stay in the list.
                if (StringUtils.isNullOrWhitespace(message)) {
                    comboBox.setSelectedIndex(-1);
                    messageType = StatusMessageType.INFO_MESSAGE;
                }
                else {

                    String formattedMessage = message;
                    // With timestamps on, 'Saved' set at half past three in the afternoon becomes
                    // '3:30:00 PM : Saved'.
                    if(addTimeStamp){
                        SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a");
                        formattedMessage = sdf.format(new Date()) + " : " + message;
                    }// IF
                    messageType = type;
                    // Only errors and warnings keep their own type and are rendered bold in that
                    // type's colour; any other type is recorded as info.
                    if (StatusMessageType.ERROR_MESSAGE == type || StatusMessageType.WARN_MESSAGE == type)
                        formattedMessage = IStatusBar.Util.makeHTML(formattedMessage,type.getColor());
                      else{
                        messageType = StatusMessageType.INFO_MESSAGE;
                    }
                    comboBox.addItem(formattedMessage);
                    comboBox.setSelectedIndex(comboBox.getItemCount()-1);
                    // The tooltip gets the raw message, without timestamp or HTML, passed through
                    // createMultilineText with a width of 80.
                    comboBox.setToolTipText(com.aldavio.library.util.StringUtils.createMultilineText(message, 80));
                } // IF
                repaint();
            }
        };

        // Off the event thread, the caller blocks in invokeAndWait until the update is done; if
        // that fails, the message is logged at debug level and not shown.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                Log.debug(getClass().getName(), "setMessage", "Message could not be set to the status bar: " + message, e);
            } // TRY - CATCH
        }
    }

    @Override
    public StatusBarType getStatusBarType(){return StatusBarType.SINGLE_LINE;}
}
