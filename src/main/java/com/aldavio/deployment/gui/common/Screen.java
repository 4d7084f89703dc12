/*
 * Provides a screen that lays out caller components in a StandardPanel grid, with an optional
 * status bar and a busy layer over everything. The public add overloads are forwarded to that
 * panel. A single-line status bar sits at the bottom, while a multi-line one sits in a vertical
 * split pane. setActive(false) raises the busy layer and shows "Please Wait..." on it, and
 * matching setActive(true) calls lower it again. While the screen is inactive, info messages
 * appear on the layer, and other message types go to the status bar.
 */
package com.aldavio.deployment.gui.common;

import com.indigo.utils.Log;
import com.aldavio.library.ui.UIUtils;
import com.aldavio.library.ui.editor.LabelPlusFieldEditor;
import com.aldavio.library.ui.editor.StringEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.divxdede.swing.busy.ui.BasicBusyLayerUI;

public class Screen extends JComponent
{
  private static final long serialVersionUID = 1L;

  private IStatusBar statusBar;
  
  private StandardPanel contentPane;

  private BusyGlassPane<? extends JComponent> layer;
  
  /**
   * Written under the lock but read without it by setMessageImpl, hence volatile.
   */
  private volatile boolean isActive = true;
  
  /**
   * Both counters are guarded by this object's monitor and track nested setActive calls.
   */
  private int activeRequestCounter = 0, inactiveRequestCounter = 0;
  
  private volatile boolean autoChangeStatusEnabled = true;
   
  /**
   * Subclasses set this to veto close.
   */
  protected boolean isDirty = false;
  
  
  public Screen(int rows, int columns)
  {
    this(null, rows, columns);
  }
  
  public Screen(String title, int rows, int columns)
  {
    this(title, rows, columns, true);
  }
  
  public Screen(int rows, int columns, boolean addStatusBar)
  {
    this(null, rows, columns, addStatusBar);
  }

  public Screen(String title, int rows, int columns, boolean addStatusBar)
  {
    this(title, rows, columns, addStatusBar, IStatusBar.StatusBarType.SINGLE_LINE); // use single line as default
  }
  
  public Screen(String title, int rows, int columns, IStatusBar.StatusBarType statusBarType)
  {
    this(title, rows, columns, true, statusBarType);
  }
  
  private Screen(String title, int rows, int columns, boolean addStatusBar, IStatusBar.StatusBarType statusBarType)
  {
    boolean statusBarValid = false;
    if (addStatusBar)
    {
      statusBar = createStatusBar(statusBarType);
      // createStatusBar may be overridden by sub classes,
      // so, we must handle the case when the status bar is not valid 
      statusBarValid = isStatusBarValid();
      if (statusBarValid) 
      {
        // The grid handed to StandardPanel gets one extra row whenever a usable status bar exists.
        rows++;
      }
    }

    JComponent fullScreen = new JPanel(new BorderLayout(0, 0));
    fullScreen.add(contentPane = new StandardPanel(title, rows, columns), BorderLayout.CENTER);
    if (statusBarValid)
    {
      if (IStatusBar.StatusBarType.SINGLE_LINE == statusBar.getStatusBarType())
      {
        fullScreen.add((Component) statusBar, BorderLayout.SOUTH);
      }
      else
      {
        // A multi-line bar gets 80 percent of the height above it, and the divider can be
        // collapsed with one click.
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        pane.setTopComponent(fullScreen);
        pane.setBottomComponent((Component) statusBar);
        pane.setResizeWeight(0.8);
        pane.setDividerLocation(0.8);
        pane.setOneTouchExpandable(true);
        fullScreen = pane;
      }
    }
    layer = new BusyGlassPane<JComponent>(fullScreen, new CustomBusyLayerUI());
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    // super.add places the layer directly in this component, whereas the public add overloads
    // forward to contentPane.
    super.add(layer, gbc);
    
    setPreferredSize(new Dimension(700, 600));
  }

  /**
   * Rejects a status bar that cannot be placed in a container because it is not an AWT Component.
   */
  private boolean isStatusBarValid()
  {
    return statusBar != null && statusBar instanceof Component;
  }
  
  /**
   * MULTI_LINE selects MultiLineStatusBar; any other type, including null, selects
   * ComboBoxStatusBar.
   */
  protected IStatusBar createStatusBar(IStatusBar.StatusBarType statusBarType)
  {
    if (IStatusBar.StatusBarType.MULTI_LINE == statusBarType)
    {
      return MultiLineStatusBar.getInstance();
    }

    return ComboBoxStatusBar.getInstance();
  }

  public class CustomBusyLayerUI extends BasicBusyLayerUI
  {
    private static final long serialVersionUID = 1L;

    private static final int NO_DELAY = 0;
    public static final int DELAY = NO_DELAY;

    private static final float ALPHA_NOTHING = 0.0F;
    private static final float ALPHA_LIGHT = 0.3F;
    private static final float ALPHA_DEFAULT = 0.7F;

    /**
     * The veil uses ALPHA_NOTHING with no delay, so only the lighter and default alpha constants
     * go unselected here.
     */
    private static final float CURRENT_ALPHA = ALPHA_NOTHING;

    public CustomBusyLayerUI()
    {
      super(DELAY, 30, CURRENT_ALPHA, Color.WHITE);
    }
  }

  /**
   * Each overload forwards to the content panel, which decides placement and any
   * IllegalArgumentException.
   */
  public Component add(Component component) throws IllegalArgumentException
  {
    return contentPane.add(component);
  }

  public Component add(Component component, int columnSpan) throws IllegalArgumentException
  {
    return contentPane.add(component, columnSpan);
  }

  public Component add(Component component, double weightx) throws IllegalArgumentException
  {
    return contentPane.add(component, weightx);
  }

  public Component add(Component component, double weightx, double weighty) throws IllegalArgumentException
  {
    return contentPane.add(component, weightx, weighty);
  }

  public Component add(Component component, int columnSpan, double weightx, double weighty) throws IllegalArgumentException
  {
    return contentPane.add(component, columnSpan, weightx, weighty);
  }
  
  public Component add(Component component, int columnSpan, double weightx, double weighty, Insets insets) throws IllegalArgumentException
  {
    return contentPane.add(component, columnSpan, weightx, weighty, insets);
  }

  /**
   * Read on the event thread by autoChangeStatus, hence volatile.
   */
  public synchronized void setAutoChangeStatusEnabled(boolean enable) 
  {
    if (autoChangeStatusEnabled != enable) 
    {
      autoChangeStatusEnabled = enable;
    }
  }
  
  public IStatusBar getStatusBar() 
  {
    return statusBar;
  }
  
  public void setActive(boolean active)
  {
    setActiveImpl(active);
  }
  
  /**
   * Trace from fresh state: false, false, true, true. The first false deactivates and sets the
   * counters to -1 and 1. The second false only moves them to -2 and 2. The first true moves them
   * to -1 and 1 without change. The last true reaches 0 and 0 and reactivates. An unmatched true
   * leaves both at 0 and does nothing.
   */
  private void setActiveImpl(final boolean active) 
  {
    Runnable task = null;
    synchronized (this)
    {
      if (active)
      {
        if (activeRequestCounter < 0)
        {
          ++activeRequestCounter;
        }
      }
      else
      {
        if (activeRequestCounter <= 0){
          --activeRequestCounter;
        }
      }
      if ((active && activeRequestCounter == 0 || !active && inactiveRequestCounter == 0) && isActive != active)
      {
        // isActive changes before the task runs, so the messages set by autoChangeStatus already
        // follow the new routing.
        isActive = active;
        task = new Runnable()
        {
          public void run()
          {
            showLayerBehavior(active);
            autoChangeStatus(active);
          }
        };
      }
      if (!active)
      {
        if (inactiveRequestCounter >= 0)
        {
          ++inactiveRequestCounter;
        }
      }
      else
      {
        if (inactiveRequestCounter > 0)
        {
          --inactiveRequestCounter;
        }
      }
    }
    // The task runs outside the lock. Off the event thread, invokeAndWait makes the caller wait
    // until the layer has changed.
    if (task != null)
    {
      
      if (SwingUtilities.isEventDispatchThread()) 
      {
        task.run();
      }
      else 
      {
        try
        {
          SwingUtilities.invokeAndWait(task);
        } catch (Exception e)
        {
          Log.logException(5, e);
        }
      }
    }
  }

  /**
   * Exceptions always go to the status bar, even while the busy layer is shown.
   */
  public void setMessage(Exception ex) 
  {
    setMessageImpl(ex);
  }
  
  public void setMessage(String message) 
  {
    setMessageImpl(message, StatusMessageType.INFO_MESSAGE);
  }
  
  public void setMessage(String message, StatusMessageType type) 
  {
    setMessageImpl(message, type);
  }
  
  private void setMessageImpl(String message, StatusMessageType messageType)
  {
    
    if (isActive) 
    {
      if (statusBar != null)
      {
        statusBar.setMessage(message, messageType);
      }
    }
    else
    {
      // Null or info messages go to the busy layer's description while inactive, so a warning or
      // error stays visible in the status bar.
      if (messageType == null || messageType == StatusMessageType.INFO_MESSAGE) 
      {
        layer.setDescription(message);
      }
      else
      {
        if (statusBar != null) 
        {
          statusBar.setMessage(message, messageType);
        }
      }
    }
  }

  private void setMessageImpl(Exception ex)
  {
    if (statusBar != null) 
    {
      statusBar.setMessage(ex);
    }    
  }
  
  private void showLayerBehavior(boolean active)
  {
    layer.setBusy(!active);
  }
  
  private void autoChangeStatus(boolean active)
  {
    StatusMessageType messageType = statusBar != null ? statusBar.getMessageType() : null;
    // Only info or empty status messages are replaced automatically. In main, the warning set
    // while busy survives reactivation until "Done!" replaces it.
    if (autoChangeStatusEnabled && (messageType == null || messageType == StatusMessageType.INFO_MESSAGE)) 
    {
      if (active)
      {
        setMessageImpl(null, StatusMessageType.INFO_MESSAGE);
      }
      else
      {
        setMessageImpl("Please Wait...", StatusMessageType.INFO_MESSAGE);
      }      
    }
  }

  /**
   * Returns true, allowing close, only when nothing is marked dirty.
   */
  public boolean close()
  {
    return !isDirty;
  }

  public static void main(String[] args)
  {
    final Screen myScreen = new Screen("Test Screen", 3, 2, IStatusBar.StatusBarType.SINGLE_LINE);
    new LabelPlusFieldEditor("User Name", new StringEditor(5));
    myScreen.add(new JLabel("SUer NAme"), 0.0, 0.0);
    myScreen.add(new JTextField(10), 1.0, 0.0);
    myScreen.add(new JLabel("Password"), 2, 1.0, 0.0);
    final JButton send = new JButton("Send");
    send.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The worker deactivates the screen from a background thread and updates messages during
        // its work. done() then runs on the event thread to reactivate it.
        SwingWorker<Object, Object> w = new SwingWorker<Object, Object>()
        {
          @Override
          protected Object doInBackground() throws Exception
          {
            myScreen.setActive(false);
            myScreen.setMessage("Doing something");
            Thread.sleep(5000);
            myScreen.setMessage("Something wrong", StatusMessageType.WARN_MESSAGE);
            return null;
          }
          
          @Override
          protected void done()
          {
            myScreen.setActive(true);
            myScreen.setMessage("Done!");
          }
          
        };
        w.execute();
      }
    });
    myScreen.add(send, 2, 1.0, 0.0);

    UIUtils.showInFrame("Test Screen", myScreen);
  }
}
