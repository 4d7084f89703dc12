/*
 * Asks whether objects that already exist should be overwritten, showing the adapter's message
 * above two radio options, and returns the answer as an int. showDialog builds the dialog, shows
 * it either directly on the event thread or through invokeAndWait, and then reads choice. choice
 * is 0 for overwrite, 1 for don't overwrite, 2 when the dialog is closed other than by OK, and -1
 * when it could not be built or shown.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.utils.Log;
import com.indigo.utils.gui.ButtonUtil;
import com.aldavio.deployment.gui.common.StandardPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ReplaceDialog extends StagingGUI implements ActionListener
{

	private static final long serialVersionUID = 1L;

	private ExistingObjectsAdapter existingObjects;

	private JButton okButton;

	private JRadioButton overwrite;

	private JRadioButton noOverwrite;

	private int choice;

	private ReplaceDialog(Window parent, ExistingObjectsAdapter existingObjects) throws Exception
	{
		super(parent, "Confirm Overwrite", false);
		this.existingObjects = existingObjects;
		overwrite = new JRadioButton("Overwrite and Continue", true);
		noOverwrite = new JRadioButton("Don't Overwrite and Continue", false);
		// JOptionPane.OK_OPTION is 0, the same value as the overwrite answer, which matches the
		// overwrite button being selected at start.
		choice = JOptionPane.OK_OPTION;
		createGUI();
	}

	protected Dimension getScreenSize()
	{
		return new Dimension(400, 400);
	}

	public static int showDialog(Window parent, ExistingObjectsAdapter result)
	{
		try
		{
			final ReplaceDialog dlg = new ReplaceDialog(parent, result);
			Runnable r = new Runnable()
			{
				public void run()
				{
					dlg.pack();
					dlg.setLocationRelativeTo(dlg.getParent());
					dlg.setVisible(true);
				}
			};
			// invokeAndWait cannot be called from the event dispatch thread, so on that thread the
			// runnable is run directly.
			if (SwingUtilities.isEventDispatchThread())
			{
				r.run();
			}
			else
			{
				SwingUtilities.invokeAndWait(r);
			}
			// Returns choice as it stands once setVisible has returned.
			return dlg.choice;
		}
		catch (Exception ex)
		{
			Log.error(ReplaceDialog.class.getName(), "showDialog", "Could not open dialog: " + ex.getMessage());
			// -1 on any failure keeps the result apart from the valid answers 0, 1 and 2.
			return -1;
		}
	}

	protected JComponent getComponentPanel() throws Exception
	{
		StandardPanel panel = new StandardPanel(2, 1);
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setText(existingObjects.getMessage());
		JScrollPane pane = new JScrollPane(textArea);
		panel.add(pane, 1.0, 1.0);
		StandardPanel radioPanel = new StandardPanel("Options", 2, 1);
		overwrite.addActionListener(this);
		noOverwrite.addActionListener(this);
		radioPanel.add(overwrite);
		radioPanel.add(noOverwrite);
		panel.add(radioPanel, 1.0, 0.0);
		// The button group keeps exactly one of the two options selected.
		ButtonGroup bGroup = new ButtonGroup();
		bGroup.add(overwrite);
		bGroup.add(noOverwrite);
		return panel;
	}

	protected JPanel getButtonPanel()
	{
		okButton = ButtonUtil.createConfirmButton();
		okButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		return buttonPanel;
	}

	protected void close()
	{
		close(false);
	}

	/**
	 * On OK the listeners are detached and the recorded choice is kept; any other close forces
	 * choice to 2.
	 */
	private void close(boolean confirmed)
	{
		if(confirmed)
		{
		okButton.removeActionListener(this);
		overwrite.removeActionListener(this);
		noOverwrite.removeActionListener(this);
		}
		else
		{
			choice=2;
		}
		super.close();
	}

	/**
	 * Closes from any cancel source count as not confirmed, so they return 2.
	 */
	protected void close(String cancelSource)
	{
		close(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (okButton == e.getSource())
		{
			close(true);
		}
		else if(overwrite == e.getSource())
		{
			choice=0;
		}
		else
		{
			// Only the OK button and the two radio buttons have this listener, so this branch is
			// the don't-overwrite option.
			choice=1;
		}
		
	}

}
