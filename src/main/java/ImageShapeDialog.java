/*
 * A dialog that holds an image shape settings panel above Cancel and OK buttons. OK asks the panel
 * to pass its values for the shape to the owning window, requests a game repaint and closes the
 * dialog; Cancel just closes it.
 */
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.solrono.doc.StandardDialog;

public class ImageShapeDialog extends StandardDialog
{
	protected ImageShape			shape;
	protected NetfittiWindow		owner;

	protected JButton				okButn;
	protected JButton				cancelButn;
	
	protected ImageShapeSettingsPanel		imageShapePanel;

	public ImageShapeDialog
		( ImageShape shape,
		  NetfittiWindow owner )
	{
		super
			( 300, 210,
			  owner,
			  "Image",
			  false );
		
		this.owner	= owner;
		this.shape	= shape;
		
		setupInterface	( this.shape );
	}

	protected void setupInterface ( ImageShape shape )
	{
		c.anchor	= GridBagConstraints.WEST;
		c.weightx	= 1.0;
		c.weighty	= 2.0;
		c.fill		= GridBagConstraints.BOTH;
		
		imageShapePanel	=
			new ImageShapeSettingsPanel ( shape, owner );
		
		gridBag.setConstraints ( imageShapePanel, c );
		getContentPane().add ( imageShapePanel );
		
		//	2nd area
		
		c.fill			= GridBagConstraints.NONE;
		
		// Each createButton picks up the constraints set just before it, so Cancel sits bottom
		// left in one cell and OK ends the row at bottom right.
		c.anchor		= GridBagConstraints.SOUTHWEST;
		c.weightx		= 1.0;
		c.weighty		= 1.0;
		c.gridwidth		= 1;
		
		cancelButn		= createButton ("Cancel");
		
		c.anchor		= GridBagConstraints.SOUTHEAST;
		c.gridwidth		= GridBagConstraints.REMAINDER;
		
		okButn			= createButton ("  OK  ");
		
		// Makes Enter trigger OK.
		getRootPane().setDefaultButton ( okButn );
	}
	
	@Override
	public void actionPerformed ( ActionEvent evt )
	{
		if ( evt.getSource() == okButn )
		{
			String	res	=
				imageShapePanel.getBackgroundLocationFieldText();
			
			gatherSettingsInfo();
			
			owner.setGameRepaint ( true );
			
			dispose();
		}
		else
		if ( evt.getSource() == cancelButn )
			dispose();
		else
			super.actionPerformed ( evt );
	}
	
	protected void gatherSettingsInfo()
	{
		imageShapePanel.gatherSettingsInfo();
	}
	
}
