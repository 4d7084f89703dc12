/*
 * Builds a panel of checkable user names with Select All and Select None buttons, and separately a
 * panel holding one captioned button. createCheckBoxPanel must be called first: it creates the
 * MulticheckBox that the button listeners and getSelectedItems use.
 */
package com.aldavio.deployment.gui.screen;

import com.indigo.neuron.gui.MulticheckBox;
import com.indigo.utils.gui.ButtonIconLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiCheckBoxUsersPanel
{
	private MulticheckBox target;
	private JButton selectAllButton;
	private JButton selectNoneButton;
	public List<String> selectedItems;
	
	public JPanel createCheckBoxPanel(String[] items)
	{
		target = MulticheckBox.createMulticheckBox(items);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(new JLabel("Select user(s) from the list below:"),BorderLayout.NORTH);
		mainPanel.add(target.getScrollPane(), BorderLayout.CENTER);
		mainPanel.add(createselectAllNoneButtonPanel(), BorderLayout.SOUTH);	
		return mainPanel;
	}
	
	/**
	 * Both buttons are created before initListeners, which attaches listeners to them and would
	 * fail on null fields.
	 */
	private JPanel createselectAllNoneButtonPanel()
	{
		selectAllButton = ButtonIconLoader.createButton("images/icons/all.gif", "Select All");
		selectAllButton.setToolTipText("Select all users.");
		selectNoneButton = ButtonIconLoader.createButton("images/icons/none.gif", "Select None");
		selectNoneButton.setToolTipText("De-select all users.");
		
		initListeners();
		JPanel selectAllNoneButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		selectAllNoneButtonPanel.add(selectAllButton);
		selectAllNoneButtonPanel.add(selectNoneButton);
		
		return selectAllNoneButtonPanel;
	}
	
	private void initListeners()
	{
		selectAllButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				target.selectAll();		
			}	
		});

		selectNoneButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				target.clearSelection();				
			}
		});		
	}
	/**
	 * Reads the current selection from the checkbox each time; the returned list is fixed-size and
	 * backed by the array, so add or remove throws UnsupportedOperationException.
	 */
	public List<String> getSelectedItems()
	{
		String[] selectedItems = target.getSelectedItems();
		return Arrays.asList(selectedItems);
	}
	/**
	 * Does not depend on the checkbox state; the caller's listener decides what the button does.
	 */
	public JPanel createButtonPanel(String text, ActionListener actionListener)
	{
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton submit_btn = new JButton(text);
		buttonPanel.add(submit_btn);
		submit_btn.addActionListener(actionListener);
		return buttonPanel;
	}
}
