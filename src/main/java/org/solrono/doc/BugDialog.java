/*
 * Preset mail dialog for bug reports. It fills in and locks the recipient and subject fields and
 * puts the given text in the body. On Send it checks only the sender address, then builds a
 * MailMessage whose body joins the stored message and the current text area.
 */
package org.solrono.doc;

import java.awt.event.ActionEvent;

import org.solrono.application.Application;

public class BugDialog extends MailDialog {

	protected String subject = "Bug Report";
	protected String to = "bugs@reports.example";
	protected String message = "";
	
	public BugDialog(String message, boolean debug)
	{
		super("Report Bug", false, "smtp.mail.example");
		this.message = message;
		
		messageArea.setText(message);
		toField.setText(to);
		toField.setEnabled(false);
		subjectField.setText(Application.name + " " + subject);
		subjectField.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == sendButn) {
		    try {
				String from = fromField.getText();
				    
				if (!validEmailAddress(from))
				    throw new Exception("Please enter a valid email address!");
				    
				sendButn.setEnabled(false);

				// The area starts out holding the same message, so an unedited report of "X"
				// yields the body "X\nX".
				MailMessage mail = new MailMessage(to, from, subject, message + "\n" + messageArea.getText());
				
				dispose();
			} catch (Exception uhe) {
				// Dispose is skipped, so the dialog stays open for another try.
				ErrorDialog.showMessage(uhe.getMessage(),
					"A valid email address has the following form: user@host.com", null);
			}
		} else super.actionPerformed(e);
	}
}
