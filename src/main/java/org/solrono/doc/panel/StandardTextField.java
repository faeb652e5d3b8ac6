/*
 * A text field whose preferred width is capped at a value set at construction, which lets
 * StandardPanel keep fields within its fixed size. A narrower natural width, and the height, are
 * left unchanged.
 */
package org.solrono.doc.panel;

import java.awt.Dimension;

import javax.swing.JTextField;

public class StandardTextField extends JTextField {
	protected int prefWidth;
	public StandardTextField(String text, int prefWidth) {
		super(text);
		this.prefWidth = prefWidth;
	}
	public StandardTextField(int cols, int prefWidth) {
		super(cols);
		this.prefWidth = prefWidth;
	}
	public StandardTextField(String text, int cols, int prefWidth) {
		super(text, cols);
		this.prefWidth = prefWidth;
	}

	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if(dim.width > prefWidth) return new Dimension(prefWidth, dim.height);
		else return dim;
	}
}
