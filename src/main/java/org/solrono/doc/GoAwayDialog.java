package org.solrono.doc;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Modal save-before-closing prompt; the caller reads isCancel and isSave once the dialog returns.
 */
public class GoAwayDialog extends MessageDialog {

	/** save button */
	protected JButton saveButn;
	
	/** don't save button */
	protected JButton dontSaveButn;
	
	/** cancel button */
	protected JButton cancelButn;
	
	/** true if user pressed Save, otherwise false */
	protected boolean save = false;
	
	/** true if user pressed Cancel, otherwise false */
	protected boolean cancel = false;
	
	public GoAwayDialog(String s, JFrame f, boolean b)
	{
		super(s, f, b);
	}
	
	protected void setupInterface(String s, String t)
	{
		c.weighty = 1;
		c.anchor = GridBagConstraints.CENTER;
		createLabel(s);
		c.weightx = .75;
		c.weighty = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.SOUTHWEST;
		// Don't Save sits alone at the left; weightx .75 pushes Cancel and Save to the right.
		dontSaveButn = createButton("Don't Save");
		c.weightx = .12;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.anchor = GridBagConstraints.SOUTHEAST;
		cancelButn = createButton("Cancel");
		c.weightx = .13;
		c.gridwidth = GridBagConstraints.REMAINDER;
		saveButn = createButton("Save");
		// Pressing Enter chooses Save.
		getRootPane().setDefaultButton(saveButn);
		center();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == dontSaveButn) {
			// Don't Save leaves both flags false, which the caller treats as close without saving.
			cancel = false;
		} else if (e.getSource() == cancelButn) {
			cancel = true;
		} else if (e.getSource() == saveButn) {
			save = true;
		}
		
		// Every button, and any other action routed here, closes the dialog.
		dispose();
	}
	
	/**
	 * @return true if the user chose Save
	 */
	public boolean isSave()
	{
		return save;
	}
	
	/**
	 * @return true if the user chose Cancel
	 */
	public boolean isCancel()
	{
		return cancel;
	}
}
