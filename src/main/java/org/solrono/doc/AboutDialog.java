/*
 * Shows a non-modal about box as a vertical stack of centered labels: an optional logo, the
 * application name, its version, the running Java version, a message that can be changed later,
 * and the given title string at the bottom. The constructor turns a null message into an empty one
 * before laying out, and setMessage later rewrites the message label.
 */
package org.solrono.doc;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.solrono.application.Application;

public class AboutDialog extends StandardDialog {

	protected String message;
	protected JLabel messageLabel;
	
	public AboutDialog(String message, String title)
	{
		super(275, 250, new JFrame(), false);
		
		if (message == null) this.message = "";
		else this.message = message;
		
		setupInterface(this.message, title);
	}
	
	protected void setupInterface(String message, String title)
	{
		// On Mac OS X no window title is set; the title argument is only ever shown as the bottom
		// label.
		if (!Application.MACOSX) setTitle("About " + Application.name);

		Insets is = c.insets;
		c.insets = new Insets(2, 2, 2, 2);
		// Spare height is split by weighty: the logo and name rows take 1, the version rows 0, the
		// message row 2 and the bottom row 1. So the message row gets the largest share of spare
		// height.
		c.weighty = 1;
		c.anchor = GridBagConstraints.CENTER;
		
		if (MessageDialog.applicationIcon != null) {
			JLabel logo = new JLabel(MessageDialog.applicationIcon);
			gridBag.setConstraints(logo, c);
			getContentPane().add(logo);
		}
		
		c.anchor = GridBagConstraints.SOUTH;
		createLabel(Application.name, new Font("Dialog", Font.BOLD, 16));
		c.anchor = GridBagConstraints.NORTH;
		c.weighty = 0;
		createLabel("Version " + Application.version, new Font("Dialog", Font.PLAIN, 12));
		createLabel("Java Version " + System.getProperty("java.version"), new Font("Dialog", Font.PLAIN, 9));
		c.weighty = 2;
		c.anchor = GridBagConstraints.CENTER;
		messageLabel = createLabel(message, new Font("Dialog", Font.PLAIN, 10));
		c.weighty = 1;
		c.anchor = GridBagConstraints.SOUTH;
		createLabel(title, new Font("Dialog", Font.PLAIN, 10));

		center();
	}
	
	public void setMessage(String message)
	{
		this.message = message;
		
		// The label exists only once setupInterface has run.
		if (messageLabel != null) messageLabel.setText(message);
	}
}
