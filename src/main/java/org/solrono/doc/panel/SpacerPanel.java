/*
 * An empty panel whose preferred size equals a fixed minimum size, used to reserve space in a
 * layout.
 */
package org.solrono.doc.panel;

import java.awt.Dimension;

import javax.swing.JPanel;

public class SpacerPanel extends JPanel {
	protected Dimension minSize;

		public SpacerPanel(int width, int height) {
			minSize = new Dimension(width, height);
		}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}		

	public synchronized Dimension getMinimumSize() {
		return minSize;
	}
}
