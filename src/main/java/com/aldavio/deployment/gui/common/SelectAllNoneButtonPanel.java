/*
 * Shows a centered row of "Select All" and "Select None" buttons that check or clear every entry
 * of the CheckBoxList passed to createInstance. The panel listens to both of its buttons itself.
 */
package com.aldavio.deployment.gui.common;

import com.jidesoft.swing.CheckBoxList;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SelectAllNoneButtonPanel extends JPanel implements ActionListener
{
  private static final long serialVersionUID = 1L;

  private JButton selectAll = null;
  private JButton selectNone = null;
  
  private CheckBoxList list = null;
  
  private SelectAllNoneButtonPanel(CheckBoxList list)
  {
    super(new FlowLayout(FlowLayout.CENTER));
    
    this.list = list;
    
    selectAll = new JButton("Select All");
    selectNone = new JButton("Select None");
    
    createGUI();
  }
  
  private void createGUI()
  {
    selectAll.addActionListener(this);
    selectNone.addActionListener(this);
    
    add(selectAll);
    add(selectNone);
  }
  
  /**
   * Instances are made only through this factory.
   */
  public static SelectAllNoneButtonPanel createInstance(CheckBoxList list)
  {
    return new SelectAllNoneButtonPanel(list);
  }

  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    
    if (source == selectAll)
    {
      list.selectAll();
    }
    else
    {
      list.selectNone();      
    }
  }
}
