/*
 * Tool selector made of radio buttons in one group, each mapped to a shape type in the settings:
 * selector 3, spray can 0, text 1, image 2, and one shared shape button for types 4 to 7. The
 * button matching the current type starts selected. Each click calls settings.setShapeType, which
 * notifies listeners. Clicking the shape button again while it is already selected advances
 * curShape and swaps its icon, so one button covers filled and outlined rectangles and ovals.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

public class NetfittiToolBar extends JToolBar implements ActionListener
{
	protected NetfittiSettings settings;
	
	//shape types 4-7: filled rectangle, filled oval, rectangle outline, oval outline
	protected int curShape = 4;
	/**
	 * Set only after a SHAPE click and cleared on every other click, so only two clicks in a row
	 * on the shape button cycle the shape.
	 */
	protected boolean clickedShapeButton = false;
	
	protected JRadioButton shapeButton;

	public NetfittiToolBar(NetfittiSettings settings, String name)
	{
		super(name);
		
		//set settings for toolbar
		this.settings = settings;
		
		//setup the interface of the toolbar
		setupInterface( settings );
	}
	
	protected void setupInterface( NetfittiSettings settings )
	{					
		//create buttons
		JRadioButton selectorButn = null;
		ButtonGroup bGroup = new ButtonGroup();
		
		selectorButn = createButton( "selector", "SELECTOR", "Select", "Select" );
		
		bGroup.add( selectorButn );
		add( selectorButn );
		
		selectorButn.setSelected( this.settings.curShapeType == 3 );
		
		JRadioButton sprayButn = null;
		
		//create spray can button
		sprayButn = createButton( "spraycan", "SPRAYCAN", "Draw with spray can", "SprayCan" );
		
		bGroup.add( sprayButn );
		add( sprayButn );
		
		sprayButn.setSelected( this.settings.curShapeType == 0 );
		 
		JRadioButton textButn = null;
		
		//create text button
		textButn = createButton( "text", "TEXT", "Draw text", "Text" );
		
		bGroup.add( textButn );
		add( textButn );
		
		textButn.setSelected( this.settings.curShapeType == 1 );

		JRadioButton rectButn = null;
				
		rectButn = createButton( "rectangle", "SHAPE", "Add rectangle", "Rectangle" );
		
		bGroup.add( rectButn );
		add( rectButn );
		
		shapeButton = rectButn;
		
		shapeButton.setSelected( this.settings.curShapeType == 4 || 
								 this.settings.curShapeType == 5 || 
								 this.settings.curShapeType == 6 ||
								 this.settings.curShapeType == 7 );
		// If the settings already hold a shape type, cycling starts from that type instead of 4.
		if (shapeButton.isSelected())
			curShape = this.settings.curShapeType;
		
		JRadioButton imageButn = null;
		
		//create image button
		imageButn = createButton( "image", "IMAGESHAPE", "Add image", "Image" );
		
		bGroup.add( imageButn );
		add( imageButn );
		
		imageButn.setSelected( this.settings.curShapeType == 2 );
		
		//set toolbar to be not floatable (won't move inside the window)
		setFloatable(false);
		
		//set rollover
		setRollover( true );
	}
	
	/**
	 * Loads name.gif and nameSel.gif from Resources beside the Netfitti class; without the normal
	 * icon the alt text is shown instead, and without the selected one no selected icon is set.
	 */
	protected JRadioButton createButton( String name, String command, String tooltip, String alt )
	{
		JRadioButton butn;
		
		String str = "Resources/" + name + ".gif";
		String selectedStr = "Resources/" + name + "Sel.gif";
		URL imageName = Netfitti.class.getResource(str);
		URL selectedSrc = Netfitti.class.getResource(selectedStr);
		
		//create the button
		butn = new JRadioButton();
		
		butn.setActionCommand( command );
		
		butn.setToolTipText( tooltip );
		
		butn.addActionListener( this );	
				
		//create images for button
		if (imageName != null)
			butn.setIcon( new ImageIcon( imageName, alt ) );
		else
			butn.setText( alt );
		
		if (selectedSrc != null)		
			butn.setSelectedIcon( new ImageIcon( selectedSrc, alt ) );
		
		return butn;
	}
	
	/**
	 * Same lookup as createButton, used to relabel the shared shape button; its action command
	 * stays SHAPE.
	 */
	protected void changeButtonImage( JRadioButton button, String name, String tooltip, String alt )
	{
		String str = "Resources/" + name + ".gif";
		String selectedStr = "Resources/" + name + "Sel.gif";
		URL imageName = Netfitti.class.getResource(str);
		URL selectedSrc = Netfitti.class.getResource(selectedStr);
		
		button.setToolTipText( tooltip );
		
		//create images for button
		if (imageName != null)
			button.setIcon( new ImageIcon( imageName, alt ) );
		else
			button.setText( alt );
		
		if (selectedSrc != null)		
			button.setSelectedIcon( new ImageIcon( selectedSrc, alt ) );
	}
	
	/**
	 * Cycling runs before the flag is cleared below, so it sees whether the previous click was
	 * also on the shape button.
	 */
	public void actionPerformed( ActionEvent evt )
	{
		//clicking the already selected shape button cycles through the shape types
		if (this.clickedShapeButton && evt.getActionCommand().startsWith("SHAPE") && shapeButton.isSelected())
		{
			curShape++;
			
			// Wraps past the last shape: from oval outline (7) the next click gives rectangle (4).
			if (curShape > 7)
				curShape = 4;
			
			if (curShape == 4)
				changeButtonImage( shapeButton, "rectangle", "Add rectangle", "Rectangle" );
			else if (curShape == 5)
				changeButtonImage( shapeButton, "oval", "Add oval", "Oval" );
			else if (curShape == 6)
				changeButtonImage( shapeButton, "rectangleOutline", "Add rectangle outline", "Rectangle Outline" );
			else if (curShape == 7)
				changeButtonImage( shapeButton, "ovalOutline", "Add oval outline", "Oval Outline" );
		}
		
		clickedShapeButton = false;
		
		// Tested with startsWith; no command here begins with another, so the order does not
		// matter.
		if (evt.getActionCommand().startsWith("SELECTOR"))
			settings.setShapeType( 3 );
		else if (evt.getActionCommand().startsWith("SPRAYCAN"))
			settings.setShapeType( 0 );
		else if (evt.getActionCommand().startsWith("TEXT"))
			settings.setShapeType( 1 );
		else if (evt.getActionCommand().startsWith("SHAPE"))
		{
			// Sends the remembered shape, so choosing the button again after another tool restores
			// the last shape rather than the rectangle.
			settings.setShapeType( curShape );
			
			clickedShapeButton = true;
		}
		else if (evt.getActionCommand().startsWith("IMAGESHAPE"))
			settings.setShapeType( 2 );
	}
}
