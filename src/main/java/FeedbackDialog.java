/*
 * Feedback mail dialog whose recipient field is filled with a fixed value and locked, and whose
 * text area starts with the given message; pressing send checks the sender address, sends the mail
 * and closes, while any failure re-enables the button and shows an error.
 */
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.solrono.doc.ErrorDialog;
import org.solrono.doc.MailDialog;
import org.solrono.doc.MailMessage;

/** Allows a user to send feedback to the developer. */
public class FeedbackDialog extends MailDialog {
  protected String to = "feedback@mail.example";
  protected String message = "";

  public FeedbackDialog(String msg) {
    super("Send Feedback",true,"smtp.freeshell.org");

    message = msg;
    messageArea.setText(message);

    toField.setText(to);
    toField.setEnabled(false);

    topCenter();
  }

  public FeedbackDialog(JFrame frame, String msg) {
    super(frame,"Send Feedback",true,"smtp.freeshell.org");

    message = msg;
    messageArea.setText(message);

    toField.setText(to);
    toField.setEnabled(false);

    topCenter();
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == sendButn) {
      try {
	String from = fromField.getText();
	
	if(!validEmailAddress(from))
	  throw new Exception("Please enter a valid email address!");

	sendButn.setEnabled(false);
	// The body is the constructor's message, a newline, then whatever the text area holds when
	// send is pressed.
	new MailMessage(to,from,subjectField.getText(),
	  message + "\n" + messageArea.getText());

	dispose();
      } catch(Exception exp) {
	sendButn.setEnabled(true);
	ErrorDialog.showMessage(exp.getMessage(),"A valid email address has the following form: user@host.com",null);
      }
    } else super.actionPerformed(e);
  }
}
