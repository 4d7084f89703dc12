/*
 * Shows an IResult in a modal dialog and returns the user's choice. The dialog holds up to two
 * collapsible sections: 'Success' for the message and 'Errors' for the error message, each a
 * read-only scrolling text area. A section is built only for non-empty text, and a dialog appears
 * when at least one of the two texts is non-empty. The option type, default buttons and title come
 * from the message type, and the dialog is built and shown on the Swing event thread even when
 * called from another thread.
 */
package com.aldavio.deployment.gui.common;

import com.indigo.utils.Log;
import com.indigo.utils.gui.ImageLoader;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.aldavio.library.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MessageUtil {
    public static final String CHOICE_OK = "OK";
    public static final String CHOICE_YES = "Yes";
    public static final String CHOICE_NO = "No";

    protected MessageUtil() {}
    
    public static void showResults(Component parentComponent, IResult result) {
        // -1 is chosen when the message is empty, even if the error text is not. Unlike the check
        // below, -1 does not stop the dialog here, so an errors-only result is shown as a plain
        // message titled 'Message' with an OK button.
        int messageType = ((result != null) ? result.getResultType() : -1);
        if ((result == null) || (StringUtils.nullOrEmpty(result.getMessage())))
            messageType = -1;

        showResults(parentComponent, result, messageType);
    }
    
    public static Object showResults(Component parentComponent, IResult result, int messageType) {
        return showResults(parentComponent, result, messageType, getOptionType(messageType), null);
    }
    
    public static Object showResults(final Component parentComponent, final IResult result, final int messageType,
                                     final int optionType, final Object options[]) {
        // Nothing is shown, and null is returned, for a null result or when both texts are null or
        // empty.
        if (result == null ||
                (!StringUtils.notNullOrEmpty(result.getMessage()) && !StringUtils.notNullOrEmpty(result.getErrorMessage())))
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
                    
                    // The map from createDialog has one entry, so this shows that single dialog.
                    // setVisible blocks until the modal dialog closes, and getValue then gives the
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
                // On interruption or a failure inside the task, the exception is logged and null
                // is returned.
                Log.logException(5, e);
            } catch (InvocationTargetException e) {
                Log.logException(5, e);
            }
        }
        
        return task.value;
    }

    private static Map<JDialog, JOptionPane> createDialog(Component parentComponent, IResult result, int messageType,
            int optionType, Object options[]) {
        if(result == null)
            return null;
        
        String message = result.getMessage();
        String errorMessage = result.getErrorMessage();
        
        if (StringUtils.nullOrEmpty(message) && StringUtils.nullOrEmpty(errorMessage))
            return null;
        
        CollapsiblePanes panes = new CollapsiblePanes();

        // Each section holds a 10 by 50 read-only text area in a scroll pane, with an icon loaded
        // from the classpath, a gray background and emphasis.
        if ((!StringUtils.nullOrEmpty(message))) {
            Image img = ImageLoader.loadAsImage("com/aldavio/deployment/resources/images/icons/tick-circle.png");

            CollapsiblePane successPane = new CollapsiblePane("Success", new ImageIcon(img));
            JTextArea textArea = new JTextArea(10, 50);
            textArea.setEditable(false);
            textArea.setText(message);
            JScrollPane scrollPane = new JScrollPane(textArea);

            successPane.setContentPane(scrollPane);
            successPane.setEmphasized(true);
            successPane.setBackground(Color.GRAY);

            panes.add(successPane);
        }

        if (!StringUtils.nullOrEmpty(errorMessage)) {

            Image img = ImageLoader.loadAsImage("com/aldavio/deployment/resources/images/icons/error.png");

            CollapsiblePane errorPane = new CollapsiblePane("Errors", new ImageIcon(img));
            JTextArea textArea = new JTextArea(10, 50);
            textArea.setEditable(false);
            textArea.setText(result.getErrorMessage());
            JScrollPane scrollPane = new JScrollPane(textArea);

            errorPane.setContentPane(scrollPane);
            errorPane.setEmphasized(true);
            errorPane.setBackground(Color.GRAY);

            panes.add(errorPane);
        }

        panes.setBorder(null);

        // Built with the caller's message type, which picks the icon, the title and the default
        // choices. The caller's optionType is still applied.
        JOptionPane optionPane = new JOptionPane(panes, messageType, optionType, null,
                (options == null || options.length == 0)? getOptions(messageType):options);
        
        JDialog dialog = optionPane.createDialog(parentComponent, getTitle(messageType));
        dialog.setModal(true);
        dialog.setResizable(true);
        dialog.pack();

        Map<JDialog, JOptionPane> map = new HashMap<JDialog, JOptionPane>();
        map.put(dialog, optionPane);

        return map;
    }

    /**
     * A question gets YES_NO_OPTION with Yes and No choices; every other type, -1 included, gets
     * DEFAULT_OPTION with a single OK choice.
     */
    private static int getOptionType(int messageType) {
        switch (messageType) {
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
            // Question and plain types have no title of their own and fall back to 'Message'.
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
