/*
 * Panel of paired spinner and slider controls for shape size and opacity, plus a colour palette
 * toolbar, all bound to one shared settings object. User changes arrive in stateChanged, which
 * writes them to the settings and, when a client exists, sends them to it. Settings changes arrive
 * as action commands in actionPerformed, which moves the controls to match; for size and opacity
 * it first detaches this panel's change listeners so the update does not echo back.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.solrono.doc.panel.StandardPanel;

/**
 * Displays attributes shared by the whiteboard.
 */
public class AttributesPanel
  extends StandardPanel
  implements ChangeListener, ActionListener {
  /** The settings currently in use. */
  protected NetfittiSettings settings;

  protected JSlider sizeSlider, alphaSlider;
  protected JSpinner sizeSpinner, alphaSpinner;

  protected PaletteToolBar colorToolBar;

  public AttributesPanel(NetfittiSettings settings) {
    super(216,200);
    this.settings = settings;
    // Registering lets the settings object call actionPerformed, which reacts to commands starting
    // with SETSHAPETYPE, SETSHAPESIZE or SETSHAPEALPHA.
    this.settings.addActionListener(this);
    setupInterface(settings);
  }

  protected void setupInterface(NetfittiSettings settings) {
    defaultSetupInterface();

    setBorder(BorderFactory.createBevelBorder
      (BevelBorder.LOWERED,Color.gray,Color.gray));

    c.anchor = GridBagConstraints.EAST;

    c.weighty = 1;

    //Slider and label controlling shape size.
    c.gridwidth = GridBagConstraints.RELATIVE;
    // The label takes the RELATIVE width so it sits left of the spinner, and the spinner's
    // REMAINDER width ends the row, putting the slider on its own row below.
    createLabel("Size: ");
    SpinnerNumberModel model =
      new SpinnerNumberModel((int)settings.shapeSize,1,70,1);
    sizeSpinner = new JSpinner(model);
    getTextField(sizeSpinner).setColumns(3);
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(sizeSpinner,c);
    add(sizeSpinner);
    sizeSpinner.addChangeListener(this);

    sizeSlider = new JSlider(JSlider.HORIZONTAL,0,70,(int)settings.shapeSize);
    sizeSlider.setMajorTickSpacing(10);
    sizeSlider.setMinorTickSpacing(5);
    sizeSlider.setPaintTicks(true);
    sizeSlider.setPaintLabels(true);
    c.anchor = GridBagConstraints.CENTER;
    gridBag.setConstraints(sizeSlider,c);
    add(sizeSlider);
    sizeSlider.addChangeListener(this);

    //Slider controlling alpha.
    c.gridwidth = GridBagConstraints.RELATIVE;
    createLabel("Opacity: ");
    SpinnerNumberModel model2 =
      new SpinnerNumberModel(settings.shapeAlpha,0,255,1);
    alphaSpinner = new JSpinner(model2);
    getTextField(alphaSpinner).setColumns(3);
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(alphaSpinner,c);
    add(alphaSpinner);
    alphaSpinner.addChangeListener(this);

    alphaSlider = new JSlider
      (JSlider.HORIZONTAL,0,255,settings.shapeAlpha);
    alphaSlider.setMajorTickSpacing(50);
    alphaSlider.setMinorTickSpacing(10);
    alphaSlider.setPaintTicks(true);
    alphaSlider.setPaintLabels(true);
    c.anchor = GridBagConstraints.CENTER;
    gridBag.setConstraints(alphaSlider,c);
    add(alphaSlider);
    alphaSlider.addChangeListener(this);

    colorToolBar =
      new PaletteToolBar(settings, "Color");
    gridBag.setConstraints(colorToolBar,c);
    add(colorToolBar);
  }

  /** Returns the JFormattedTextField inside the Editor of the spinner. */
  public JFormattedTextField getTextField(JSpinner spinner) {
    JComponent spinnerEditor = spinner.getEditor();

    // Returns null for any editor that is not a DefaultEditor.
    if(spinnerEditor instanceof JSpinner.DefaultEditor)
      return ((JSpinner.DefaultEditor)spinnerEditor).getTextField();
    else return null;
  }

  public void actionPerformed(ActionEvent e) {
    // Listeners stay attached here, so a slider move fires stateChanged, which stores and sends
    // the size; switching to text with a default of 12 ends with shapeSize 12 unless the slider
    // already read 12. Other types keep the current size.
    if(e.getActionCommand().startsWith("SETSHAPETYPE")) {
      int val = (int)settings.shapeSize;
      if(settings.curShapeType == 0) // brush
        val = (int) settings.defaultBrushSize;
      else if(settings.curShapeType == 1) // text
        val = settings.defaultTextSize;

      sizeSlider.setValue(val);
      sizeSpinner.setValue(new Integer(val));
    } else if(e.getActionCommand().startsWith("SETSHAPESIZE")) {
      // Detaching first keeps these setValue calls from running stateChanged, which would write
      // the size back to the settings and send it to the client again.
      sizeSlider.removeChangeListener(this);
      sizeSpinner.removeChangeListener(this);

      sizeSlider.setValue((int)settings.shapeSize);
      sizeSpinner.setValue(new Integer((int)settings.shapeSize));

      sizeSlider.addChangeListener(this);
      sizeSpinner.addChangeListener(this);
    } else if(e.getActionCommand().startsWith("SETSHAPEALPHA")) {
      alphaSlider.removeChangeListener(this);
      alphaSpinner.removeChangeListener(this);

      alphaSlider.setValue(settings.shapeAlpha);
      alphaSpinner.setValue(new Integer(settings.shapeAlpha));

      alphaSlider.addChangeListener(this);
      alphaSpinner.addChangeListener(this);
    }
  }

  public void stateChanged(ChangeEvent e) {
    if(e.getSource() == sizeSlider) {
      int val = sizeSlider.getValue();

      // While the slider is dragged only the spinner's text is rewritten, not its model, so no
      // spinner event fires and nothing is stored or sent until release.
      if(!sizeSlider.getValueIsAdjusting()) { // Slider not being dragged.
        // Disallow changing of brush size to 0.
        if(val == 0) {
          sizeSlider.setValue(1);
          val = 1;
        }

        if(settings.client != null)
          ((NetfittiClient)settings.client).changeRadius(val);

        settings.setShapeSize(val);

        // The spinner is set only when it differs; its own event then sets the slider to the same
        // value, which fires nothing further, ending the loop.
        if(((Integer)sizeSpinner.getValue()).intValue() != val)
          sizeSpinner.setValue(new Integer(val));
      }
      else getTextField(sizeSpinner).setText(String.valueOf(val));
    } else if(e.getSource() == alphaSlider) {
      int val = alphaSlider.getValue();
      if(!alphaSlider.getValueIsAdjusting()) { // Slider not being dragged.
        if(settings.client != null)
          ((NetfittiClient)settings.client).changeAlpha(val);

        // Opacity is written straight to the field, unlike size, which goes through setShapeSize.
        settings.shapeAlpha = val;

        if(((Integer)alphaSpinner.getValue()).intValue() != val)
          alphaSpinner.setValue(new Integer(val));
      }
      else getTextField(alphaSpinner).setText(String.valueOf(val));
    } else if(e.getSource() == sizeSpinner) {
      // Typing 20 moves the slider to 20, whose event stores the size and sends it; this branch
      // then sends 20 to the client once more.
      int val = ((Integer)sizeSpinner.getValue()).intValue();

      sizeSlider.setValue(val);
      if(settings.client != null)
        ((NetfittiClient)settings.client).changeRadius(val);
    } else if(e.getSource() == alphaSpinner) {
      int val = ((Integer)alphaSpinner.getValue()).intValue();

      alphaSlider.setValue(val);
      if(settings.client != null)
        ((NetfittiClient)settings.client).changeAlpha(val);
    }
  }
}
