/*
 * A combo box whose preferred width is capped at a value set at construction. The height, and any
 * natural width at or below the cap, come from Swing's own calculation.
 */
package org.solrono.doc.panel;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class StandardComboBox extends JComboBox {
	protected int prefWidth;
	public StandardComboBox(int prefWidth) {
		super();
		this.prefWidth = prefWidth;
	}
	public StandardComboBox(ComboBoxModel aModel, int prefWidth) {
		super(aModel);
		this.prefWidth = prefWidth;
	}
	public StandardComboBox(Vector items, int prefWidth) {
		super(items);
		this.prefWidth = prefWidth;
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// Example: a natural width of 180 with a cap of 120 gives 120 at the natural height, while
		// a natural width of 90 stays 90.
		if(dim.width > prefWidth) return new Dimension(prefWidth, dim.height);
		else return dim;
	}

}
