/*
 * Extends the registration dialog with a third button that opens registerPath through LaunchURL.
 * Cancel and OK keep the parent's handling.
 */
package org.solrono.application;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.solrono.doc.panel.StandardPanel;

public class OnlineRegisterDialog extends RegisterDialog
{	
	protected JButton registerButn;
	
	protected String registerPath = "";
	
	public OnlineRegisterDialog(String newRegisterPath, String lb, Application own, boolean mod)
	{
		super(lb, own, mod);
		
		// The parent constructor has already called setupInterface by now, so registerPath is
		// still empty while the buttons are built; it is read only when the button is clicked.
		this.registerPath = newRegisterPath;
	}
	
	public OnlineRegisterDialog(String newRegisterPath, String lb, JFrame f, Application own, boolean mod)
	{
		super(lb, f, own, mod);
		
		this.registerPath = newRegisterPath;
	}

	/**
	 * The extra 80 pixels, against 50 in the parent, leaves room for the third button.
	 */
	public void setupInterface(String labelString)
	{
		// do this after setting the frame size
		this.width = this.getFontMetrics(this.defaultFont).stringWidth(labelString) + 80;
		this.minSize = new Dimension(this.width, this.height);
		this.setSize(this.minSize);
		
		// place in the top-center of the screen for first instance
		this.topCenter();
		
		// create a panel for the registration
		StandardPanel panel = new StandardPanel();
		panel.setBorder(BorderFactory.createTitledBorder(labelString));
		panel.defaultSetupInterface();
		panel.getConstraints().anchor = GridBagConstraints.WEST;
		
		panel.createLabel("Registration Number:");
		this.numberField = panel.createTextField(12);
		
		panel.createLabel("Registered to:");
		this.nameField = panel.createTextField(0);
		
		this.c.anchor = GridBagConstraints.NORTH;
		this.c.weightx = 1;
		this.c.weighty = .5;
		this.c.gridwidth = GridBagConstraints.REMAINDER;
		this.c.fill = GridBagConstraints.BOTH;
		this.gridBag.setConstraints(panel, c);
		this.getContentPane().add(panel);
		
		// create OK and cancel buttons and place them near the bottom
		this.c.fill = GridBagConstraints.NONE;
		this.c.anchor = GridBagConstraints.SOUTHWEST;
		this.c.weighty = .5;
		// Cancel takes one cell, Register takes RELATIVE (next to last) and OK takes REMAINDER,
		// which ends the row, so all three share one line.
		this.c.gridwidth = 1;
		this.cancelButn = this.createButton("Cancel");
		this.c.anchor = GridBagConstraints.SOUTH;
		this.c.gridwidth = GridBagConstraints.RELATIVE;
		this.registerButn = this.createButton("Register Online...");
		this.c.anchor = GridBagConstraints.SOUTHEAST;
		this.c.gridwidth = GridBagConstraints.REMAINDER;
		this.okButn = this.createButton("  OK  ");
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		// Clicking Register does not close the dialog; any other source goes to the parent, which
		// handles only OK and Cancel.
		if (ae.getSource() == this.registerButn)
			// open a new Web browser to the the associated URL
			new LaunchURL().launchURL(this.registerPath);
		else
			super.actionPerformed(ae);
	}
}
