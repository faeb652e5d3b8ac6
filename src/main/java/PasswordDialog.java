/*
 * Shows a modal prompt for the server password of a NetfittiClient. The heading depends on earlier
 * failures: once an attempt has been made, it shows how many remain. That number is
 * NetfittiClientListenThread.MAXPASSWORDATTEMPTS minus the client's counter. OK sends the password
 * and increments the counter, Disconnect sends "0 0 0", and both close the dialog. The layout
 * reuses the inherited GridBagConstraints c, changing it step by step, so each component gets
 * whatever values are set when it is added.
 */
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.solrono.doc.MessageDialog;
import org.solrono.doc.StandardDialog;
import org.solrono.doc.panel.StandardPanel;

public class PasswordDialog extends StandardDialog {
  protected JLabel messageLabel;
  protected JPasswordField passwordField;
  protected JButton okButn, cancelButn;
  
  protected NetfittiClient client;
  
  public PasswordDialog(JFrame parent, NetfittiClient _client) {
    super(450, 150, parent, "", true);
    client = _client;
    setupInterface(client);
  }

  protected void setupInterface(NetfittiClient client) {
    c.insets = new Insets(4,4,4,4);
    c.anchor = GridBagConstraints.CENTER;
    c.weighty = 0.33;
    c.weightx = 0.33;
    c.gridwidth = 1;
    c.gridheight = 4;
    if (MessageDialog.applicationIcon != null) {
      JLabel appLabel = new JLabel(MessageDialog.applicationIcon);
      gridBag.setConstraints(appLabel, c);
      getContentPane().add(appLabel);
    }

    c.weighty = 1.0;
    c.weightx = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 2;
    c.anchor = GridBagConstraints.WEST;
    String passLabelText = "";
    // With a limit of 3 and 2 attempts made, attemptsRemaining is 1 and the singular wording is
    // used; this.client and the parameter are the same object when called from the constructor.
    if (this.client.passwordAttemptsMade > 0) {
      int attemptsRemaining = NetfittiClientListenThread.MAXPASSWORDATTEMPTS-this.client.passwordAttemptsMade;
      if (attemptsRemaining == 1)
        passLabelText = "Incorrect password (" + attemptsRemaining + " attempt remaining)";
      else
        passLabelText = "Incorrect password (" + attemptsRemaining + " attempts remaining)";
    } else {
      passLabelText = "Password required for: " + client.getServer();
    }
    createLabel(passLabelText, new Font("Dialog", Font.BOLD, 12));
    
    // From here rows are one cell high and take no extra vertical space, so the prompt label sits
    // directly above the password field.
    c.gridheight = 1;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.SOUTHWEST;
    messageLabel = createLabel("Please enter the password:", new Font("Dialog", Font.PLAIN, 12));

    c.anchor = GridBagConstraints.NORTHWEST;
    passwordField = new JPasswordField();
    // Horizontal fill stretches the password field across the row; it is reset to NONE below so
    // the button panel keeps its natural size.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(passwordField, c);
    getContentPane().add(passwordField);
    
    cancelButn = new JButton("Disconnect");
    cancelButn.addActionListener(this);
    okButn = new JButton("  OK  ");
    okButn.addActionListener(this);
    
    StandardPanel buttonPanel = new StandardPanel();
    buttonPanel.defaultSetupInterface();
    buttonPanel.getConstraints().anchor = GridBagConstraints.CENTER;
    // Both buttons share the same constraints with gridwidth 1, so they sit side by side with
    // Disconnect left of OK.
    buttonPanel.getConstraints().gridwidth = 1;
    ((GridBagLayout) buttonPanel.getLayout()).setConstraints(cancelButn, buttonPanel.getConstraints());
    buttonPanel.add(cancelButn);
    ((GridBagLayout) buttonPanel.getLayout()).setConstraints(okButn, buttonPanel.getConstraints());
    buttonPanel.add(okButn);

    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.SOUTHEAST;
    c.weightx = 0.0;
    c.weighty = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    gridBag.setConstraints(buttonPanel, c);
    getContentPane().add(buttonPanel);

    // Pressing Enter in the password field triggers OK.
    getRootPane().setDefaultButton(okButn);
    
    center();
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == okButn) {
      String thePass = new String(passwordField.getPassword());
      // The password is prefixed with its length, e.g. "a b" becomes "201 3 a b", so its extent is
      // explicit even when it contains spaces.
      client.send("201 " + thePass.length() + " " + thePass);
      dispose();
      // The counter is raised after sending; the next dialog built for this client reads it to
      // show the remaining attempts.
      client.passwordAttemptsMade++;
      return;
    } else if (evt.getSource() == cancelButn) {
      client.send("0 0 0");
      dispose();
      return;
    }
    
    // Events from other sources go to StandardDialog's handling.
    super.actionPerformed(evt);
  }
}
