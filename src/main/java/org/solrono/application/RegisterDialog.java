/*
 * Collects a registration number and name. OK hands them to Application.setRegistrationInfo; if
 * they are accepted, it writes the preferences and closes. Cancel just closes. Every close goes
 * through dispose, which sends a LAUNCH action to the owning Application.
 */
package org.solrono.application;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.solrono.doc.StandardDialog;
import org.solrono.doc.panel.StandardPanel;

public class RegisterDialog extends StandardDialog
{
	/**
	 * May be null; dispose checks it before notifying.
	 */
	protected Application owner;
	
	protected JTextField numberField;
	protected JTextField nameField;
	protected JButton okButn;
	protected JButton cancelButn;
	
	public RegisterDialog(String lb, Application own, boolean mod)
	{
		// create the dialog
		super(430, 175, new JFrame(), "Registration Entry", mod);
		
		this.owner = own;
		
		// setupInterface runs inside the constructor, so a subclass override executes before that
		// subclass's own fields are assigned.
		this.setupInterface(lb);
	}
	
	public RegisterDialog(String lb, JFrame f, Application own, boolean mod)
	{
		// create the dialog
		super(430, 175, f, "Registration Entry", mod);
		
		this.owner = own;
		
		this.setupInterface(lb);
	}

	public void setupInterface(String labelString)
	{
		// do this after setting the frame size
		this.width = this.getFontMetrics(this.defaultFont).stringWidth(labelString) + 50;
		// The width depends on the label text, while the height is the one passed to the super
		// constructor.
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
		
		// The panel spans the whole row and fills both ways; its weighty of .5 is shared with the
		// button row below.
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
		// RELATIVE puts Cancel next to last, and OK then takes REMAINDER to end the same row.
		this.c.gridwidth = GridBagConstraints.RELATIVE;
		this.cancelButn = this.createButton("Cancel");
		this.c.anchor = GridBagConstraints.SOUTHEAST;
		this.c.gridwidth = GridBagConstraints.REMAINDER;
		this.okButn = this.createButton("  OK  ");
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		// The 1234 added here is subtracted again in setRegistrationInfo before the check; a
		// rejected entry leaves the dialog open without any message.
		if (ae.getSource() == this.okButn)
		{
			// read the registration number and name from the fields
			long regNum = this.longFromField(this.numberField) + 1234;
			
			String name = this.nameField.getText();
			
			if (Application.setRegistrationInfo(regNum, name))
			{
				this.owner.writePrefs();
				this.dispose();
			}
		}
		else if (ae.getSource() == this.cancelButn)
			this.dispose();
	}
	
	/**
	 * The owner's LAUNCH handling sets its launch flag only before the first window has launched,
	 * so closing this later does not open a new window.
	 */
	public synchronized void dispose()
	{
		super.dispose();
		if (this.owner != null)
			this.owner.actionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, "LAUNCH"));
	}
	
	protected JLabel createLabel(String labelText)
	{
		// Insets are set on the shared constraints just before the superclass creates the
		// component; the zero bottom inset keeps labels close to the field below.
		this.c.insets = new Insets(2, 2, 0, 2);
		return super.createLabel(labelText);
	}
	
	protected JTextField createTextField()
	{
		this.c.insets = new Insets(2, 2, 2, 2);
		return super.createTextField();
	}
	
	protected JTextField createTextField(int columns)
	{
		this.c.insets = new Insets(2, 2, 2, 2);
		return super.createTextField(columns);
	}
}
