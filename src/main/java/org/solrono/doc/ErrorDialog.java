/*
 * Reports errors in two ways. An instance dialog built on MessageDialog shows a bold message, an
 * optional suggestion, and Report a Bug and OK buttons. The static showError overloads all funnel
 * into the four-argument form, which joins the exception text with the message and shows a
 * JOptionPane. Either way, choosing Report a Bug opens a BugDialog filled with the message.
 */
package org.solrono.doc;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.solrono.application.Application;

public class ErrorDialog extends MessageDialog {

	/** report bugs button */
	protected JButton reportButn;
	
	public ErrorDialog(String s)
	{
		this(s, new JFrame());
	}
	
	public ErrorDialog(String s, String t)
	{
		super(s, t, true);
	}
	
	public ErrorDialog(String s, JFrame f)
	{
		super(s, f, true);
	}
	
	public ErrorDialog(String s, String t, JFrame f)
	{
		super(s, t, f, true);
	}
	
	protected void setupInterface(String s, String t)
	{
		// The insets are saved here and restored after the labels, so the buttons get the insets
		// that were in effect before.
		Insets is = c.insets;
		c.insets = new Insets(4,2,0,2);
		c.weighty = .5;
		c.anchor = GridBagConstraints.CENTER;
		createLabel(s, defaultFont.deriveFont(Font.BOLD));
		if (t != null) suggestionLabel = createLabel(t, defaultFont);
		c.insets = is;
		c.anchor = GridBagConstraints.SOUTHWEST;
		// RELATIVE and then REMAINDER put Report a Bug next-to-last and OK last on the same row.
		c.gridwidth = GridBagConstraints.RELATIVE;
		reportButn = createButton("Report a Bug");
		c.anchor = GridBagConstraints.SOUTHEAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		okButn = createButton("OK");
		getRootPane().setDefaultButton(okButn);

		center();
	}
	
	public static void showError(String message)
	{
		// The cast is needed because a bare null would match both the (String, String) and
		// (Exception, String) overloads.
		showError((Exception) null, message);
	}
	
	public static void showError(String message, Component parent)
	{
		showError(null, message, parent);
	}
	
	public static void showError(String message, String suggestion, JFrame frame)
	{
		showError(null, message, suggestion, frame);
	}
	
	public static void showError(String message, String suggestion)
	{
		showError(null, message, suggestion, null);
	}
	
	public static void showError(Exception e)
	{
		// An empty message makes the exception's own message the whole text.
		showError(e, "");
	}
	
	public static void showError(Exception e, String message)
	{
		showError(e, message, (Component) null);
	}
	
	public static void showError(Exception e, String message, Component parent)
	{
		showError(e, message, "", parent);
	}

	public static void showError(Exception e, String message, String suggestion)
	{
		showError(e, message, suggestion, null);
	}
	
	public static void showError(Exception e, String message, String suggestion, Component parent)
	{
	    // If the message is empty, the exception text replaces it. Otherwise a non-empty exception
	    // text is put in front. For example, "Disk full" and "Problems writing file!" become "Disk
	    // full: Problems writing file!".
	    if (message == null || message.equals("")) {
	    	if (e != null) {
	    		message = e.getMessage();
	    	}
	    } else if (e != null && e.getMessage() != null && !e.getMessage().equals("")) {
		    message = e.getMessage() + ": " + message;
	    }
	    
	    // Message and suggestion go into the HTML as they are, so any markup in them is rendered.
	    // The fixed 256px table width makes long text wrap.
	    String html = "<html>" +
	    	"<b><table style=\"width: 256px\" border=\"0\"><tbody><tr>" +
	    	"<td><b>" + message + "</b></td></tr>" +
	    	"<tr><td><small>" + suggestion + "</small></td></tr></tbody></table></html>";
	    
	    String title = "";
	    
	    // The title stays empty on Mac OS X or when no application name is set.
	    if (!Application.MACOSX && Application.name != null) {
	    	title = Application.name;
	    }
	    
	    Object[] options = { "OK", "Report a Bug" };
	    
	    // This returns the index of the chosen option, or -1 if the dialog is closed. Only index
	    // 1, Report a Bug, leads to the bug dialog.
	    int n = JOptionPane.showOptionDialog(parent,
	    		html,
	    		title,
	    		JOptionPane.OK_CANCEL_OPTION,
	    		JOptionPane.ERROR_MESSAGE,
	    		null,
	    		options,
	    		options[0]);
	    
	    if (n == 1) {
	    	// The combined text is passed, so the bug report includes the exception message.
	    	new BugDialog(message, true).setVisible(true);
	    }
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == reportButn) {
		    // The error dialog is closed before the bug dialog opens.
		    dispose();
			new BugDialog(message, true).setVisible(true);
		} else {
			super.actionPerformed(e);
		}
	}
}
