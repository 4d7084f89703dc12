/*
 * Shows an IResult's message text in a modal, resizable option dialog and returns the user's
 * choice. The dialog holds a read-only, scrolling text area. Callers give a message type in
 * JOptionPane terms, from which the option type, default buttons and title are derived. The dialog
 * is built and shown on the Swing event thread, even when called from another thread.
 */
package com.aldavio.deployment.gui.common;

import com.indigo.utils.Log;
import com.aldavio.library.util.StringUtils;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ErrorMessageUtil {
    public static final String CHOICE_OK = "OK";
    public static final String CHOICE_YES = "Yes";
    public static final String CHOICE_NO = "No";

    protected ErrorMessageUtil() {}
    
    public static void showResults(Component parentComponent, IResult result) {
        // -1 is the marker for nothing to show; it is chosen for a null result or an empty
        // message, so this overload then returns without a dialog.
        int messageType = (result != null)?result.getResultType():-1;
        if ((result == null) || (StringUtils.nullOrEmpty(result.getMessage())))
            messageType = -1;

        showResults(parentComponent, result, messageType);
    }
    
    public static Object showResults(Component parentComponent, IResult result, int messageType) {
        return showResults(parentComponent, result, messageType, getOptionType(messageType), null);
    }
    
    public static Object showResults(final Component parentComponent, final IResult result, final int messageType,
            final int optionType, final Object options[]) {
        // Because -1 is also the value of JOptionPane.PLAIN_MESSAGE, a plain message type passed
        // here shows no dialog and returns null.
        if (result == null || messageType == -1 ||
                !StringUtils.notNullOrEmpty(result.getMessage()))
            return null;
        
        class RunnableTask implements Runnable {
            Object value;
            @Override
            public void run() {
                Map<JDialog, JOptionPane> dialogMap = createDialog(parentComponent, result, messageType, optionType, options);
                if(dialogMap == null)
                    return;
                
                // Only the first available dialog is shown
                for(Iterator iterator = dialogMap.keySet().iterator(); iterator.hasNext();) {
                    JDialog dialog = (JDialog)iterator.next();
                    if(dialog == null)
                        continue;
                    
                    // createDialog returns a single-entry map, so this runs once. The modal
                    // setVisible call blocks until the dialog closes, and getValue then gives the
                    // chosen option, or null if the window was closed without a choice.
                    dialog.setVisible(true);
                    value = dialogMap.get(dialog).getValue();
                    dialog.dispose();
                    break;
                }
            }
        }
        
        RunnableTask task = new RunnableTask();
        if (SwingUtilities.isEventDispatchThread())
            task.run();
        else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (InterruptedException e) {
                // On interruption or a failure inside the task, the exception is logged and the
                // returned value stays null.
                Log.logException(5, e);
            } catch (InvocationTargetException e) {
                Log.logException(5, e);
            }
        }
        
        return task.value;
    }

    private static Map<JDialog, JOptionPane> createDialog(Component parentComponent, IResult result, int messageType,
            int optionType, Object options[]) {
        String message = null;
        if(result == null || StringUtils.nullOrEmpty(message = result.getMessage()))
            return null;
        
        JTextArea textArea = new JTextArea(16, 50);
        textArea.setEditable(false);
        textArea.setText(message);

        JScrollPane scrollPane = new JScrollPane(textArea);

        // Without caller options, the defaults are Yes and No for a question and OK otherwise; no
        // icon is passed, so the pane uses the one for the message type.
        JOptionPane optionPane = new JOptionPane(scrollPane, messageType, optionType, null, 
                (options == null || options.length == 0)?getOptions(messageType):options);
        
        JDialog dialog = optionPane.createDialog(parentComponent, getTitle(messageType));
        dialog.setModal(true);
        dialog.setResizable(true);

        Map<JDialog, JOptionPane> map = new HashMap<JDialog, JOptionPane>();
        map.put(dialog, optionPane);

        return map;
    }

    private static int getOptionType(int messageType) {
        switch (messageType) {
            // Example: QUESTION_MESSAGE yields YES_NO_OPTION; every other type, -1 included,
            // yields DEFAULT_OPTION.
            case JOptionPane.QUESTION_MESSAGE:
                return JOptionPane.YES_NO_OPTION;
        }

        return JOptionPane.DEFAULT_OPTION;
    }

    private static String[] getOptions(int messageType) {
        switch (messageType) {
            case JOptionPane.QUESTION_MESSAGE:
                return new String[] { CHOICE_YES, CHOICE_NO };
        }

        return new String[] { CHOICE_OK };
    }

    private static String getTitle(int messageType) {
        switch (messageType) {
            // Types without their own title, such as QUESTION_MESSAGE, fall through to 'Message'.
            case JOptionPane.ERROR_MESSAGE:
                return "Error(s)";
            case JOptionPane.WARNING_MESSAGE:
                return "Warning(s)";
            case JOptionPane.INFORMATION_MESSAGE:
                return "Information";
        }

        return "Message";
    }
}
