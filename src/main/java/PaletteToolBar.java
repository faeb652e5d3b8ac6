/*
 * Builds a toolbar for picking the shape colour. A swatch button shows the current settings colour
 * and opens the full palette; after it come eight preset colours as radio buttons in one
 * ButtonGroup. The toolbar listens to its own buttons and to the settings object. A preset click
 * sends the colour to the client, when one is set, and stores it in settings. An event with
 * command SETSHAPECOLOR refreshes the swatch icon and tooltip. ColorIcon paints the flat swatches,
 * with a gray frame for the pressed or selected state.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

public class PaletteToolBar extends JToolBar
                         implements ActionListener {
  protected NetfittiSettings settings;
  
  protected JButton settingsColorButton;
  
  public PaletteToolBar(NetfittiSettings _settings, String name) {
    super(name);

    settings = _settings;
    setupInterface(settings);
    // Registering with settings only after setupInterface ensures settingsColorButton exists
    // before any SETSHAPECOLOR event reaches actionPerformed.
    settings.addActionListener(this);
  }

  protected void setupInterface(NetfittiSettings settings) {
    settingsColorButton = new JButton();
    Color sColor = new Color(settings.shapeColor);
    settingsColorButton.setToolTipText(sColor.getRed() + "," + sColor.getGreen() + "," + sColor.getBlue());
    settingsColorButton.setIcon(new ColorIcon(sColor, 12, 12));
    settingsColorButton.setPressedIcon(new ColorIcon(sColor, true, 12, 12));
    // Matching preferred and maximum sizes stop the toolbar layout from stretching the swatch.
    settingsColorButton.setPreferredSize(new Dimension(12,12));
    settingsColorButton.setMaximumSize(new Dimension(12,12));
    settingsColorButton.addActionListener(this);
    add(Box.createHorizontalGlue());
    add(settingsColorButton);
    add(Box.createRigidArea(new Dimension(4,0)));
    add(Box.createHorizontalGlue());
    
    ButtonGroup paletteCoupler = new ButtonGroup();
    // The array order is the left-to-right order of the preset buttons.
    Color[] paletteColors = new Color[]{Color.black, Color.white, Color.red, Color.orange, Color.yellow, Color.green, Color.blue, Color.magenta};
    for (int i = 0; i < paletteColors.length; i++) {
      JRadioButton colorButton = createButton(paletteColors[i], 8, 8);
      paletteCoupler.add(colorButton);
      add(colorButton);
      add(Box.createHorizontalGlue());
      // Selecting black here only marks the button; setSelected fires no ActionEvent, so the
      // settings colour is not changed at startup.
      if (i == 0)
        colorButton.setSelected(true);
    }

    setFloatable(false);
    setRollover(true);
  }
  
  protected JRadioButton createButton(Color col, int w, int h) {
    JRadioButton cButton = new JRadioButton();
    // The action command carries the colour as its packed ARGB int in decimal (opaque black gives
    // "-16777216"), which actionPerformed parses back with Integer.valueOf.
    cButton.setActionCommand("" + col.getRGB());
    cButton.setToolTipText(col.getRed() + "," + col.getGreen() + "," + col.getBlue());
    cButton.addActionListener(this);
    cButton.setMaximumSize(new Dimension(w,h));
    cButton.setIcon(new ColorIcon(col, w, h));
    cButton.setSelectedIcon(new ColorIcon(col, true, w, h));
    return cButton;
  }

  public void actionPerformed(ActionEvent evt) {
    // Preset buttons are recognised by type and the swatch by identity; only other sources fall
    // through to the SETSHAPECOLOR command check.
    if (evt.getSource() instanceof JRadioButton) {
      int theColor = Integer.valueOf(evt.getActionCommand()).intValue();
      if (settings.client != null)
        ((NetfittiClient) settings.client).changeColor(theColor);
      settings.setShapeColor(theColor);
    } else if (evt.getSource() == settingsColorButton) {
      // The swatch only opens the palette; the colour changes later through the settings, which
      // are expected to send SETSHAPECOLOR back here.
      settings.showPalette();
    } else if (evt.getActionCommand().equals("SETSHAPECOLOR")) {
      Color sColor = new Color(settings.shapeColor);
      settingsColorButton.setIcon(new ColorIcon(sColor, 12, 12));
      settingsColorButton.setPressedIcon(new ColorIcon(sColor, true, 12, 12));
      settingsColorButton.setToolTipText(sColor.getRed() + "," + sColor.getGreen() + "," + sColor.getBlue());
    }
  }
  
  /**
   * Paints a fixed-size flat swatch in iconColor, framed in gray when constructed as selected; two
   * instances per button give the normal and the pressed or selected look.
   */
  public class ColorIcon implements Icon {
    public Color iconColor;
    protected int width, height;
    protected boolean selected = false;
    
    public ColorIcon(Color col, int w, int h) {
      iconColor = col;
      width = w;
      height = h;
    }
    
    public ColorIcon(Color col, boolean _selected, int w, int h) {
      iconColor = col;
      selected = _selected;
      width = w;
      height = h;
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y) {
      Color prevColor = g.getColor();
      
      if (iconColor != null)
        g.setColor(iconColor);    
      // With a null color the graphics' current color is used.
      g.fillRect(x, y, width, height);
      if (selected) {
        g.setColor(Color.gray);
        // drawRect covers width+1 by height+1 pixels, so the frame reaches one pixel past the
        // filled area on the right and bottom.
        g.drawRect(x, y, width, height);
      }
      
      g.setColor(prevColor);
    }
    
    public int getIconWidth() {
      return width;
    }
    
    public int getIconHeight() {
      return height;
    }
  }
}
