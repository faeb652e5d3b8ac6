/*
 * Builds form-style Swing panels on a GridBagLayout through helper methods that each create a
 * component, adjust one shared GridBagConstraints object and add the component with it.
 * setupConstraints, reached through setupInterface or defaultSetupInterface, must run before any
 * helper, because gridBag and c stay null until then. Each helper resets only some constraint
 * fields, so insets, weights and fill carry over to later components, and the order of calls
 * shapes the layout. An optional fixed size sets the minimum size and caps the widths of text
 * fields.
 */
package org.solrono.doc.panel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.solrono.application.Application;
import org.solrono.doc.ErrorDialog;

public class StandardPanel extends JPanel {
	/**
	 * Null unless the sized constructor is used; when set, it is returned as the minimum size and
	 * limits text field widths.
	 */
	protected Dimension	minSize;
	protected GridBagLayout gridBag;
	/**
	 * Every helper changes this one shared object; GridBagLayout.setConstraints copies it, so
	 * later changes do not alter components already added.
	 */
	protected GridBagConstraints c;

	public StandardPanel() {
		super();
	}

	public StandardPanel(int width, int height) {
		minSize = new Dimension(width, height);
	}

	protected void setupInterface() {
		setupConstraints();
	}
	public void defaultSetupInterface() {
		setupConstraints();
	}
	protected void setupConstraints() {
		gridBag = new GridBagLayout();
		c = new GridBagConstraints();
		setLayout(gridBag);
		c.anchor = GridBagConstraints.NORTHWEST;
		// REMAINDER makes every component end its row, so components stack one per row unless a
		// caller changes gridwidth through getConstraints.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
	}

	public GridBagConstraints getConstraints() {
		return c;
	}

	public void addToCenter(Component comp) {
		addToCenter(comp, GridBagConstraints.BOTH);
	}

	public void addToCenter(Component comp, int fillMethod) {
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		// weighty stays 1.0 after this call and applies to components added later, since no other
		// helper resets it.
		c.weightx = c.weighty = 1.0;
		c.fill = fillMethod;
		gridBag.setConstraints(comp, this.c);
		add(comp);
	}

	public JLabel createLabel(String labelString) {
				JLabel		label;
				label = new JLabel(labelString);
		// These insets and the zero weightx stay in effect for the components that follow, until
		// another helper overrides them.
		c.insets = new Insets(0, 1, 0, 0);
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
				gridBag.setConstraints(label, this.c);
				add(label);
				return label;
	}

	public JLabel createLabel(String labelString, Font theFont) {
				JLabel		label;
				label = new JLabel(labelString);
				label.setFont(theFont);
		// Unlike the plain label helper, this one leaves weightx as it was.
		c.insets = new Insets(2, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
				gridBag.setConstraints(label, this.c);
				add(label);
				return label;
	}

	public JCheckBox createCheckBox(String labelString, boolean setSelected) {
				JCheckBox	checkBox;
		checkBox = new JCheckBox(labelString, setSelected);
		c.fill = GridBagConstraints.NONE;
		gridBag.setConstraints(checkBox, this.c);
		add(checkBox);
				return checkBox;
	}

	public JTextField createTextField(int columns) {
			return createTextField("", columns);
	}

	public JTextField createTextField(String text, int columns) {
		// With a panel size set, the field's preferred width is capped at the panel width minus 4
		// pixels; for example, a width of 200 gives a cap of 196.
		if(null != minSize) {
			return createTextField(text, columns, minSize.width - 4);
		} else {				
			JTextField		textField;
				textField = new JTextField(text, columns);
			c.insets = new Insets(0, 2, 2, 2);
			// Zero columns makes the field stretch across its row; otherwise it keeps the width
			// that comes from its column count.
			if(columns == 0) {
				c.fill = GridBagConstraints.HORIZONTAL;
				c.weightx = 1.0;
			} else {
				c.fill = GridBagConstraints.NONE;
			}
					gridBag.setConstraints(textField, this.c);
					add(textField);
					return textField;
		}
	}

	public JTextField createTextField(String text, int columns, int width) {
				JTextField	textField;
		textField = new StandardTextField(text, columns, width);
		c.insets = new Insets(0, 2, 2, 2);
		if(columns == 0) {
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
		} else {
			c.fill = GridBagConstraints.NONE;
		}
					gridBag.setConstraints(textField, this.c);
					add(textField);
					return textField;

	}

	public JComboBox createComboBox() {
				// The combo helpers change no constraints and reuse c exactly as the previous call
				// left it.
				JComboBox	combo;
				combo = new JComboBox();
				gridBag.setConstraints(combo, this.c);
				add(combo);
				return combo;
	}

	public JComboBox createComboBox(Object items[]) {
				JComboBox	combo;
				combo = new JComboBox(items);
				gridBag.setConstraints(combo, this.c);
				add(combo);
				return combo;
	}

	public JComboBox createComboBox(Vector items) {
				JComboBox	combo;
				combo = new JComboBox(items);
				gridBag.setConstraints(combo, this.c);
				add(combo);
				return combo;
	}

	// NOTE that these buttons will be of the default button class
	public JButton createButton(String buttonText) {
				JButton	button;
				button = new JButton(buttonText);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(1, 1, 0, 0);
				gridBag.setConstraints(button, this.c);
				add(button);
				return button;
	}

	public JButton createButton(String alt, URL up, URL down) {
				return createButton(alt,
				 						Toolkit.getDefaultToolkit().getImage(up),
			 							Toolkit.getDefaultToolkit().getImage(down));
	}
	public JButton createButton(String alt, Image up, Image down) {
		// up gives the normal image and down the optional pressed image; the border is hidden so
		// only the image shows.
		ImageIcon icon = new ImageIcon(up,alt);
		ImageIcon rollIcon = null;
		if(down!=null) rollIcon = new ImageIcon(down,alt);
		JButton button;
		if(icon != null) {
			button = new JButton(icon);
			if(rollIcon != null) button.setPressedIcon(rollIcon);
			button.setBorderPainted(false);
		}
		else {
			button = new JButton(alt);
		}
		gridBag.setConstraints(button, this.c);
		add(button);
		return button;
	}

	public JButton createButton(String buttonText, String imgBase) {
				ImageIcon	icon, rollIcon;
				JButton	button;
		// The icon names come from the base name; for example, "save" looks up save.gif for the
		// normal image and saver.gif for the pressed one.
		icon = createImageIcon(imgBase + ".gif", buttonText);
		rollIcon = createImageIcon(imgBase + "r.gif", buttonText);		
		if(icon != null) {
			button = new JButton(icon);
			button.setPressedIcon(rollIcon);
			button.setBorderPainted(false);
		}
		else {
			button = new JButton(buttonText);
		}
		gridBag.setConstraints(button, this.c);
		add(button);
		return button;
	}
	// Used by the above createButton method. The image is looked up
	// relative to the Application class.
	protected static ImageIcon createImageIcon(String filename, String altText) {
				java.net.URL			imgURL;
		imgURL = Application.class.getResource(filename);
		if(imgURL != null) {
					return new ImageIcon(imgURL, altText);
		} else {
			// A missing file shows an error dialog and returns null; for the normal icon, the
			// caller then falls back to a text button.
			ErrorDialog.showError("Couldn't find image file: " + filename, "Are the resources in the right place?");
			return null;
		}
	}

	public SpacerPanel createSpacerPanel(int width, int height) {
				SpacerPanel	spacer;
				spacer = new SpacerPanel(width, height);
				// The spacer takes every remaining row and column with full weight, so placing it
				// last pushes the earlier components toward the top.
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.gridheight = GridBagConstraints.REMAINDER;
				c.weightx = c.weighty = 1.0;
				c.fill = GridBagConstraints.HORIZONTAL;
				gridBag.setConstraints(spacer, c);
				add(spacer);
				return spacer;
	}

	public synchronized Dimension getMinimumSize() {
		// Without a fixed size, the panel asks for no minimum space.
		if(minSize == null) return new Dimension(0,0);
		else return minSize;
	}

	protected int intFromField(JTextField field) {
		int n;
		try {
			// Blank, non-numeric or out-of-range text gives 0 instead of an exception; for
			// example, "12" gives 12 and "abc" gives 0.
			n=Integer.valueOf(field.getText()).intValue();
		} catch(Exception e) {
			n=0;
		}
		return n;
	}
	protected double doubleFromField(JTextField field) {
		double d;
		try {
			// Any text that Double.valueOf rejects gives 0.0; for example, "3.5" gives 3.5 and
			// "1e3" gives 1000.0.
			d=Double.valueOf(field.getText()).doubleValue();
		} catch(Exception e) {
			d=0;
		}
		return d;
	}	
}
