/*
 * Dialog for editing drawing and screen settings: a tabbed ScreenSettingsPanel with an added
 * Drawing tab holding antialiasing and quality checkboxes, over a row of Cancel, Set as Default
 * and OK buttons. OK copies the controls into the settings, hands them to the owning window and
 * closes; Set as Default copies them and passes the settings to the running application; Cancel
 * closes without copying. The checkboxes take their states from the settings when the dialog is
 * built.
 */
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.solrono.doc.StandardDialog;
import org.solrono.doc.panel.StandardPanel;

public class NetfittiSettingsDialog extends StandardDialog
{	
	protected NetfittiSettings settings;
	protected NetfittiWindow owner;
	
	protected JButton okButn, defaultButn, cancelButn;
		
	protected JCheckBox soundsBox, antiAliasingBox, qualityBox;
	
	protected ScreenSettingsPanel screenSettingsPanel;

	public NetfittiSettingsDialog(NetfittiSettings settings, NetfittiWindow owner, String title, boolean modal)
	{
		super(300, 250, owner, title, modal);
	
		this.owner = owner;
		this.settings = settings;
			
		setupInterface( this.settings );
	}

	/**
	 * The constraint object c is shared, so each setting has to be made before the component it
	 * applies to is added; weighty 2 gives the settings panel more height than the button row.
	 */
	protected void setupInterface(NetfittiSettings settings)
	{
		c.anchor = GridBagConstraints.WEST;
		c.weighty = c.weightx = 1;
		c.weighty = 2;
		c.fill = GridBagConstraints.BOTH;

    screenSettingsPanel = new ScreenSettingsPanel(settings, owner);

    screenSettingsPanel.addPanelToTabbedPane( "Drawing", createDrawPanel(settings) );

		gridBag.setConstraints(screenSettingsPanel, c);
		getContentPane().add(screenSettingsPanel);
			
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.weighty = c.weightx = 1;
		   	
    // The three buttons share one row; REMAINDER on OK ends that row.
    c.gridwidth = 1;
		cancelButn = createButton("Cancel");

    c.anchor = GridBagConstraints.SOUTH;
	defaultButn = createButton("Set as Default");

    c.anchor = GridBagConstraints.SOUTHEAST;
    c.gridwidth = GridBagConstraints.REMAINDER;
	okButn = createButton("  OK  ");

    getRootPane().setDefaultButton(okButn);
	}
	
	protected void setupSoundPanel(NetfittiSettings settings)
	{
		StandardPanel soundPanel = new StandardPanel();
		soundPanel.setBorder( BorderFactory.createTitledBorder("Sound:") );
		
		//setup gridbag panel interface
		soundPanel.defaultSetupInterface();
		soundPanel.getConstraints().anchor = GridBagConstraints.WEST;

		soundsBox = soundPanel.createCheckBox( "Sounds on", settings.sounds );

		gridBag.setConstraints(soundPanel, c);
		getContentPane().add(soundPanel);
	}
	
	protected StandardPanel createDrawPanel( NetfittiSettings settings )
	{
		StandardPanel drawingPanel = new StandardPanel();
			
		//setup gridbag panel interface
		drawingPanel.defaultSetupInterface();
		drawingPanel.getConstraints().anchor = GridBagConstraints.WEST;

		antiAliasingBox = drawingPanel.createCheckBox( "Antialiasing", settings.antiAliasing );

		qualityBox = drawingPanel.createCheckBox( "High quality", settings.quality );

		drawingPanel.createSpacerPanel( 200, 1 );

		return drawingPanel;
	}
	
	public void actionPerformed( ActionEvent evt )
	{
		if (evt.getSource() == okButn) {
			screenSettingsPanel.getBackgroundLocationFieldText();
						
			gatherSettingsInfo();
			
			owner.setNetfittiSettings( settings );
			
			dispose();
		}
		else if (evt.getSource() == defaultButn) {
			// Unlike OK, the dialog stays open and the owning window is not updated.
			gatherSettingsInfo();
			
			if (Netfitti.application != null) 
				Netfitti.application.setSettings( settings );
		}
		else if (evt.getSource() == cancelButn) {
			dispose();
			
			return;
		}
		else
			super.actionPerformed( evt );
	}

	/**
	 * Writes the checkbox states into settings, then lets the screen panel copy its own fields.
	 */
	protected void gatherSettingsInfo()
	{
		settings.antiAliasing = antiAliasingBox.isSelected();
		settings.quality = qualityBox.isSelected();
				
		screenSettingsPanel.gatherSettingsInfo();
	}
}
