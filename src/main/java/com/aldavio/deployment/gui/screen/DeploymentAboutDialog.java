package com.aldavio.deployment.gui.screen;

import com.indigo.utils.Util;
import com.indigo.utils.gui.ButtonUtil;
import com.indigo.utils.gui.ImageLoader;
import com.aldavio.deployment.gui.main.DeploymentMainFrame;
import com.aldavio.deployment.gui.util.ResourceBundleAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class DeploymentAboutDialog {
  private final static String DOCUMENTATION = "documentation";

  /**
   * Created when the class is initialised, so the text, its year and the owner frame from
   * DeploymentMainFrame.getFrame() are fixed then and reused by every show().
   */
  private static DeploymentAboutDialog singleton = new DeploymentAboutDialog();

  private JDialog dialog;

  private DeploymentAboutDialog() {
    this.dialog = createAboutDialog(generateAboutMsg());
  }

  /**
   * Runs on the event thread; the dialog is modal, so setVisible returns only once it is closed.
   */
  public static void show() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        singleton.dialog.setVisible(true);
      }
    });

  }

  /**
   * The resource strings go into the HTML as they are, so any markup in them is rendered.
   */
  private String generateAboutMsg() {
    ResourceBundleAccess rba = ResourceBundleAccess.getInstance();

    String company = rba.getString("help_menu_mediator.label.company.name", "Example Corp.");
    String address = rba.getString("help_menu_mediator.label.address.name", "100 Example Street, Suite 1.");
    StringBuffer buf = new StringBuffer("<html><body>");
    buf.append("Copyright &#169; ").append(Calendar.getInstance().get(Calendar.YEAR));
    buf.append("<br>" + company + "<br>");
    buf.append(address + "<br>");
    buf.append("Version: ").append(DeploymentMainFrame.VERSION);
    buf.append("</body></html>");
    return buf.toString();

  }

  private JDialog createAboutDialog(final String msg) {

    JEditorPane editor = new JEditorPane("text/html", msg);
    String font = ResourceBundleAccess.getInstance().getString("help_menu_mediator.font.about_font.name", "Times New Roman");
    // Style 0 is Font.PLAIN, at 11 points.
    editor.setFont(new java.awt.Font(font, 0, 11)); // NOI18N
    editor.setEditable(false);
    // Makes the HTML use the component's font and foreground set here instead of the default HTML
    // style.
    editor.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    editor.setForeground(UIManager.getColor("EditorPane.foreground"));

    final JDialog dialog = new JDialog(DeploymentMainFrame.getFrame(), true);

    ActionMap actionMap = new ActionMap();
    // The listener below finds actions by this exact href text.
    actionMap.put(DOCUMENTATION, new ShowDocumentation(dialog));
    editor.addHyperlinkListener(new ActionHyperLinkListener(actionMap));

    JScrollPane pane = new JScrollPane(editor);
    pane.setBorder(null);
    pane.setPreferredSize(new Dimension(208, 176));

    final Color blueBackground = new Color(0, 102, 153);

    JPanel content = new JPanel(new BorderLayout(5, 2));
    content.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    // The look and feel may supply a different about icon.
    String iconName = "pw_about.png";
    Object object = UIManager.get("pw_about.icon");
    if (object != null && object instanceof String) {
      iconName = (String) object;
    }

    String iconPath = "images/" + iconName;
    JLabel iconLabel = new JLabel(ImageLoader.loadAsIcon(iconPath));
    iconLabel.setVerticalAlignment(SwingConstants.CENTER);
    iconLabel.setBackground(blueBackground);
    iconLabel.setOpaque(false);

    content.add(iconLabel, BorderLayout.WEST);
    content.add(pane, BorderLayout.CENTER);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
    final JButton okButton = ButtonUtil.createConfirmButton();
    okButton.setDefaultCapable(true);
    okButton.addActionListener(new ActionListener() {
   
      public void actionPerformed(ActionEvent evt) {
        // Disposing frees the native window; a later show() displays the dialog again.
        dialog.dispose();
      }
    });
    buttons.add(okButton);
    content.add(buttons, BorderLayout.SOUTH);

    dialog.setTitle("About Deployment Manager");
    dialog.setContentPane(content);
    dialog.pack();
    dialog.setLocationRelativeTo(DeploymentMainFrame.getFrame());
    return dialog;
  }

  private class ActionHyperLinkListener implements HyperlinkListener {
    private ActionMap actionMap;

    public ActionHyperLinkListener(ActionMap map) {
      this.actionMap = map;
    }

    
    public void hyperlinkUpdate(HyperlinkEvent e) {
      // Only clicks act; hover ENTERED and EXITED events are ignored.
      if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
        return;
      }

      // getDescription gives the raw href text, which need not be a valid URL, so a plain key
      // works; an href with no mapped action does nothing.
      String href = e.getDescription();
      Action action = actionMap.get(href);
      if (action != null) {
        action.actionPerformed(new ActionEvent(e, ActionEvent.ACTION_PERFORMED, href));
      }

    }

  }

  private class ShowDocumentation extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private JDialog dialog;

    public ShowDocumentation(JDialog dlg) {
      super(DeploymentAboutDialog.DOCUMENTATION);
      this.dialog = dlg;
    }

    public void actionPerformed(ActionEvent evt) {
      // Opens the documentation in a browser, then closes the About dialog.
      Util.spawnWebBrowser("/aldavio/docs/Third-Party%20Licenses/Index.htm", true);
      dialog.dispose();
    }

  }

}
