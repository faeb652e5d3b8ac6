/*
 * Shows a colour-picker dialog that edits the shape colour of the front window's settings. When a
 * front window exists, the chooser starts at that window's shape colour. Each selection change
 * sends the RGB value to that window's client, when one is set, and then stores it in the
 * settings. Closing the dialog clears the palette flag in the menu bar.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.solrono.doc.StandardDialog;

public class PaletteDialog extends StandardDialog implements ChangeListener {
  protected JColorChooser theColorChooser;
  
  public PaletteDialog(String title, boolean modal) {
    super(450, 240, new JFrame(), title, modal);
    // The dialog never takes keyboard focus, so the window being drawn in keeps it while colours
    // are picked.
    setFocusableWindowState(false);
    if (NetfittiWindow.frontWindow == null)
      setupInterface(null);
    else
      setupInterface((NetfittiSettings)NetfittiWindow.frontWindow.getSettings());
  }

  protected void setupInterface(NetfittiSettings settings) {
    c.anchor = GridBagConstraints.WEST;
    c.weighty = 1.0;
    
    theColorChooser = new JColorChooser();
    gridBag.setConstraints(theColorChooser, c);
    getContentPane().add(theColorChooser);
    // The listener is attached before the colour is seeded below, so seeding with a colour other
    // than the chooser's default already fires stateChanged and pushes that colour out again.
    theColorChooser.getSelectionModel().addChangeListener(this);
    // An empty panel replaces the default preview area.
    theColorChooser.setPreviewPanel(new JPanel());
    // Drops the chooser panel at index 1 and keeps the others; this needs the chooser to offer at
    // least two panels.
    theColorChooser.removeChooserPanel(theColorChooser.getChooserPanels()[1]);
    if (settings != null)
      theColorChooser.setColor(new Color(settings.shapeColor));
    
  }

  public void stateChanged(ChangeEvent e) {
    if (e.getSource() == theColorChooser.getSelectionModel()) {
      // With no front window there is nowhere to apply the colour, so the change is ignored.
      if (NetfittiWindow.frontWindow == null) return;
      
      Color theColor = theColorChooser.getColor();
      // The client is told of the colour before the local settings are updated.
      if (((NetfittiSettings) NetfittiWindow.frontWindow.getSettings()).client != null)
        ((NetfittiClient) ((NetfittiSettings) NetfittiWindow.frontWindow.getSettings()).client).changeColor(theColor.getRGB());
      ((NetfittiSettings) NetfittiWindow.frontWindow.getSettings()).setShapeColor(theColor.getRGB());
    }
  }
  
  public void dispose() {
    super.dispose();
    // Resetting the menu state here keeps it in step however the dialog gets closed, since every
    // close goes through dispose.
    NetfittiMenuBar.setWindowPaletteState(false);
  }
}
