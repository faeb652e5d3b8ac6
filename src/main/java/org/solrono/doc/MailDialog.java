/*
 * Mail form with To, From and Subject fields, a wrapping message area, and Cancel and Send
 * buttons. Send checks that both addresses contain '@', disables Send, builds a MailMessage from
 * the field contents and closes. A failed check instead shows an ErrorDialog with the expected
 * form and leaves the dialog open. Cancel only closes the dialog.
 */
package org.solrono.doc;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class MailDialog extends StandardDialog {

	protected JTextField toField, fromField, subjectField;
	protected JTextArea messageArea;
	protected JButton sendButn, cancelButn;
	
	protected String server = "";

	public MailDialog(String title, boolean modal, String server)
	{
		super(350, 300, new JFrame(), title, modal);
		this.server = server;
	}
	
	public MailDialog(JFrame frame, String title, boolean modal, String server)
	{
		super(350, 300, frame, title, modal);
		this.server = server;
	}
	
	/**
	 * The base setup runs first, and the rows are then added top to bottom using the shared
	 * constraints c.
	 */
	protected void setupInterface()
	{
		super.setupInterface();
		
		c.insets = new Insets(2,2,2,2);
		c.weightx = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		createLabel("To:");
		toField = createTextField();

		createLabel("From:");
		fromField = createTextField();
		
		createLabel("Subject:");
		subjectField = createTextField();

		createLabel("Message:");
		// The 8 rows and 40 columns set the preferred size. Word wrapping and the absent
		// horizontal scrollbar keep long lines inside the width.
		messageArea = new JTextArea("", 8, 40);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		// Only the scroll pane gets weighty 1, so it takes any extra height when the dialog grows.
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JScrollPane scroller = new JScrollPane(messageArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		gridBag.setConstraints(scroller, c);
		getContentPane().add(scroller);
		
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.weighty = 0;
		// RELATIVE and then REMAINDER put Cancel and Send on the same last row, in that order.
		c.gridwidth = GridBagConstraints.RELATIVE;
		cancelButn = createButton("Cancel");
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		sendButn = createButton("Send");
	}
	
	protected JLabel createLabel(String s)
	{
		// Because c is shared by every component, each override sets its insets before delegating.
		// A label gets no bottom gap so it sits right above its field; fields get 2 on every side.
		c.insets = new Insets(2,2,0,2);
		
		return super.createLabel(s);
	}
	
	protected JTextField createTextField()
	{
		c.insets = new Insets(2,2,2,2);
	
		return super.createTextField();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == sendButn) {
		    try {
				String to = toField.getText();
				String from = fromField.getText();
				    
				if (!validEmailAddress(to))
				    throw new Exception("Please enter a valid recipient email address!");
				    
				if (!validEmailAddress(from))
				    throw new Exception("Please enter a valid sender email address!");
				    
				// Send is disabled before building the message so a second click cannot start
				// another.
				sendButn.setEnabled(false);

				MailMessage mail = new MailMessage(to, from, subjectField.getText(), messageArea.getText());
				
				dispose();
			} catch (Exception uhe) {
				// The exception's message is shown, and dispose is never reached, so the user can
				// correct the address.
				ErrorDialog.showMessage(uhe.getMessage(),
					"A valid email address has the following form: user@host.com", null);
			}
		} else if (e.getSource() == cancelButn) {
			dispose();
		} else super.actionPerformed(e);
	}
	
	public static boolean validEmailAddress(String s)
	{
		// Only an '@' is required. "a@" passes, "user.host.com" fails, an empty string fails, and
		// null throws from length().
		return contains(s, '@');
	}
	
	public static boolean contains(String s, char c)
	{
		boolean b = false;
		int len = s.length();
		
		// The loop stops at the first match, since b ends the condition.
		for (int i=0; i<len && !b; i++) {
			if (c == s.charAt(i)) b = true; 
		}
		
		return b;
	}
}
