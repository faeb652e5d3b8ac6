/*
 * Settings panel for an image shape, with a Source box holding the location, a Choose button and a
 * page field, and a Size box holding width, height and a Default checkbox. It keeps two size
 * pairs: the field size, last set by the user or taken from the shape, and the default size, the
 * natural size of the source read by the base class loaders. Choosing a new source saves the
 * current fields, loads the source, records the resulting sizes as defaults and ticks Default; the
 * checkbox then switches the fields between the two pairs. gatherSettingsInfo passes everything to
 * the owning window, and the dialog calls it on OK.
 */
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

import org.solrono.doc.panel.StandardPanel;

public class ImageShapeSettingsPanel extends ImageSettingsPanel implements ActionListener, ItemListener
{
	protected ImageShape			shape;
	
	protected int					fileType;

	JCheckBox defaultCheckBox;

	/**
	 * Size the user last had in the fields, restored when Default is unticked; -1 until the size
	 * panel is built.
	 */
	int fieldWidth = -1;
	int fieldHeight = -1;

	/**
	 * The natural size and page count of the source shown, given to the shape only on OK.
	 */
	int defaultWidth, defaultHeight, numPages;
	
	public ImageShapeSettingsPanel
		( ImageShape shape,
		  NetfittiWindow window )
	{
		super ( window );
				
		this.shape		= shape;

		setupInterface	( this.shape );
	}
	
	protected void setupInterface ( ImageShape shape )
	{
		defaultSetupInterface();
		
		c.anchor	= GridBagConstraints.WEST;
		c.weighty	= 1.0;
		
		setupSourcePanel ( shape );
		setupDimensionsPanel ( shape );
	}
	
	protected void setupSourcePanel ( ImageShape shape )
	{
		StandardPanel	sourcePanel	= new StandardPanel();
		sourcePanel.setBorder
			( BorderFactory.createTitledBorder("Source:") );
		
		sourcePanel.defaultSetupInterface();
		
		sourcePanel.getConstraints().anchor = GridBagConstraints.WEST;
		sourcePanel.getConstraints().gridwidth	= GridBagConstraints.REMAINDER;
		sourcePanel.getConstraints().weightx	= 1.0;

		locationLabel = sourcePanel.createLabel		( "Location:" );
		
		StandardPanel	locationPanel	=
			new StandardPanel();
		locationPanel.defaultSetupInterface();

		locationPanel.getConstraints().anchor = GridBagConstraints.WEST;
		locationPanel.getConstraints().weightx	
					= 1.0;
		locationPanel.getConstraints().fill		= GridBagConstraints.HORIZONTAL;
		locationPanel.getConstraints().gridwidth	= GridBagConstraints.RELATIVE;
		
		backgroundLocationField	= 
			locationPanel.createTextField
			( shape.getSourceLocation (),
			  0,
			  10 );
		backgroundLocationField.setFont ( new Font
			( "DialogInput", Font.PLAIN, 9 ) );
		
		backgroundLocationField.addActionListener ( this );
		
		locationPanel.getConstraints().weightx	= 0.0;
		locationPanel.getConstraints().gridwidth	= GridBagConstraints.REMAINDER;

		locationPanel.getConstraints().gridwidth	= GridBagConstraints.REMAINDER;
		changeLocationButn		= locationPanel.createButton ("Choose...");
		changeLocationButn.addActionListener(this);
		changeLocationButn.setFont ( new Font ("Dialog", Font.PLAIN, 9) );
		
		sourcePanel.getConstraints().fill		= GridBagConstraints.HORIZONTAL;
		sourcePanel.getConstraints().gridwidth	= GridBagConstraints.REMAINDER;
		
		((GridBagLayout)sourcePanel.getLayout()).setConstraints ( locationPanel, sourcePanel.getConstraints() );
		sourcePanel.add ( locationPanel );

		// Pages start at 1. The maximum is only set here when the shape already knows its page
		// count, and the base loaders reset it later.
		NumberFormat format = NumberFormat.getIntegerInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setMinimum(new Integer(1));
		if(shape.numPages > 0) {
			formatter.setMaximum(new Integer(shape.numPages));
		}
		
		sourcePanel.getConstraints().gridwidth	= 1;
		pageNumLabel					= sourcePanel.createLabel ( "Page: " );
		pageNumField					= new JFormattedTextField(formatter);
		// The shape stores a zero-based page, so page 0 shows as 1; gatherSettingsInfo subtracts
		// the 1 again.
		pageNumField.setValue			( new Integer ( shape.pageNum+1 ) );
		pageNumField.setColumns			( 3 );
		
		sourcePanel.getConstraints().gridwidth	= 1;

		((GridBagLayout)sourcePanel.getLayout()).setConstraints ( pageNumField, sourcePanel.getConstraints() );
		sourcePanel.add ( pageNumField );
		
		sourcePanel.getConstraints().gridwidth	= GridBagConstraints.REMAINDER;
		
		if ( shape.numPages > 0 )
			numPagesLabel	= sourcePanel.createLabel ( " of " + shape.numPages );
		else
			numPagesLabel	= sourcePanel.createLabel ( "" );
		sourcePanel.createSpacerPanel ( 200, 1 );
		
		c.fill			= GridBagConstraints.HORIZONTAL;
		
		gridBag.setConstraints ( sourcePanel, c );
		
		add( sourcePanel );
	}
	
	protected void setupDimensionsPanel ( ImageShape shape )
	{
		StandardPanel	dimPanel	= new StandardPanel();
		dimPanel.setBorder
			( BorderFactory.createTitledBorder("Size:") );
		
		dimPanel.defaultSetupInterface();
		
		dimPanel.getConstraints().anchor = GridBagConstraints.WEST;
		dimPanel.getConstraints().gridwidth	= 1;

		NumberFormat format = NumberFormat.getIntegerInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setMinimum(new Integer(1));

		// Both pairs start from the shape: the fields from its current size, and the defaults and
		// page count from what was last saved on it.
		fieldWidth = shape.getWidth();
		fieldHeight = shape.getHeight();
		defaultWidth = shape.defaultWidth;
		defaultHeight = shape.defaultHeight;
		numPages = shape.numPages;
		
		widthLabel						= dimPanel.createLabel ("Width:");
		widthField					= new JFormattedTextField(formatter);
		widthField.setValue			( new Integer (fieldWidth) );
		widthField.setColumns			( 3 );
		((GridBagLayout)dimPanel.getLayout()).setConstraints ( widthField, dimPanel.getConstraints() );
		dimPanel.add	( widthField );
		widthField.addActionListener ( this );
		
		heightLabel						= dimPanel.createLabel (" Height:");
		heightField					= new JFormattedTextField(formatter);
		heightField.setValue			( new Integer (fieldHeight) );
		heightField.setColumns			( 3 );
		((GridBagLayout)dimPanel.getLayout()).setConstraints ( heightField, dimPanel.getConstraints() );
		dimPanel.add ( heightField );
		heightField.addActionListener ( this );

		// Ticked when the shape is at its default size; disabled while either default is negative.
		defaultCheckBox = new JCheckBox("Default", (shape.defaultWidth == shape.getWidth()) && (shape.defaultHeight == shape.getHeight()));
		defaultCheckBox.setEnabled((shape.defaultWidth >= 0) && (shape.defaultHeight >= 0));
		((GridBagLayout)dimPanel.getLayout()).setConstraints ( defaultCheckBox, dimPanel.getConstraints() );
		dimPanel.add ( defaultCheckBox );
		defaultCheckBox.addItemListener ( this);

		dimPanel.getConstraints().gridwidth	= GridBagConstraints.REMAINDER;
		
		c.fill			= GridBagConstraints.NONE;
		
		gridBag.setConstraints ( dimPanel, c );

		add ( dimPanel );
		
		//	page selection only applies to pdf docs (3) and quicktime movies (5)
		setScreenPanelEnabled
			( ! (shape.fileType == NetfittiSettings.PDF
				 || shape.fileType == NetfittiSettings.QTMOVIE) );
	}
	
	/**
	 * Choose and Enter in the location field both reload the source by its extension; the Choose
	 * branch ignores a cancelled dialog.
	 */
	public void actionPerformed ( ActionEvent evt )
	{
		if ( evt.getSource() == changeLocationButn )
		{
			String	str	= chooseLocation();
			
			if ( str != null && ! str.equals("") )
			{
				backgroundLocationField.setText (str);
				
				updateScreenPanel
					( getFileType (str) );
			}
		}
		else
		if ( evt.getSource() == backgroundLocationField )
		{
			updateScreenPanel
				( getFileType (backgroundLocationField.getText()) );
		}
		else if (( evt.getSource() == widthField ) || ( evt.getSource() == heightField ))
		{
			// Enter in a size field makes the typed size the field size. It is stored before
			// setSelected runs, because unticking Default fires itemStateChanged, which writes
			// fieldWidth and fieldHeight back into the fields. E.g. typing 300 against a 640
			// default unticks the box, and the fields keep 300.
			fieldWidth = ((Integer) widthField.getValue()).intValue();
			fieldHeight = ((Integer) heightField.getValue()).intValue();

			defaultCheckBox.setSelected((defaultWidth == fieldWidth) && (defaultHeight == fieldHeight));
		}
	}
	
	/**
	 * Ticking shows the default size and unticking restores the field size; setSelected calls made
	 * in code also land here when they change the state.
	 */
	public void itemStateChanged ( ItemEvent evt )
	{
		if ( evt.getItemSelectable() == defaultCheckBox )
		{
			if ( defaultCheckBox.isSelected() )
			{
				setDefaultDimensions();
			}
			else
			{
				setFieldDimensions();
			}
		}
	}

	/**
	 * Skipped while either default is negative, leaving the fields as they are; setFieldDimensions
	 * guards the field size the same way.
	 */
	protected void setDefaultDimensions()
	{
		if ((defaultWidth >= 0) && (defaultHeight >= 0))
		{
			widthField.setValue(new Integer(defaultWidth));
			heightField.setValue(new Integer(defaultHeight));
		}
	}

	protected void setFieldDimensions()
	{
		if ((fieldWidth >= 0) && (fieldHeight >= 0))
		{
			widthField.setValue(new Integer(fieldWidth));
			heightField.setValue(new Integer(fieldHeight));

		}
	}

	/**
	 * Does nothing when the location is empty, so the shape keeps its old source and settings.
	 * Otherwise the defaults and page count go straight onto the shape, and the owner receives the
	 * type from the extension, the zero-based page, the typed size and the location.
	 */
	protected void gatherSettingsInfo()
	{
		String	str	= backgroundLocationField.getText();
		
		if ( str != null && str.length() > 0 )
		{
			shape.defaultWidth = defaultWidth;
			shape.defaultHeight = defaultHeight;
			shape.numPages = numPages;
			owner.setImageShapeSettings
				(	shape,
					getFileType(str),
					( ((Integer)pageNumField.getValue()).intValue()-1 ),
					((Integer)widthField.getValue()).intValue(),
					((Integer)heightField.getValue()).intValue(),
					str );
		}
	}
	
	/**
	 * Saves the user's size, lets the base class fill the fields from the new source, then takes
	 * whatever the fields hold as the new default and ticks Default. A side the loader could not
	 * read keeps its previous value, so that value becomes the side's default. A size delivered
	 * later through imageUpdate is not recorded here.
	 */
	@Override
	protected void updateScreenPanel( int fileType )
	{
		fieldWidth = ((Integer) widthField.getValue()).intValue();
		fieldHeight = ((Integer) heightField.getValue()).intValue();
		super.updateScreenPanel( fileType );
		defaultWidth = ((Integer) widthField.getValue()).intValue();
		defaultHeight = ((Integer) heightField.getValue()).intValue();
		defaultCheckBox.setSelected(true);
	}
	
	/**
	 * The count, or -1 on failure, is kept for the shape so the dialog rebuilds with the right
	 * page limit.
	 */
	@Override
	public int setPDFDocInfo (String str)
	{
		numPages = super.setPDFDocInfo( str );
		return numPages;
	}
	
	/**
	 * A movie's count is kept the same way, so gatherSettingsInfo hands it to the shape.
	 */
	@Override
	public int setQTMovieInfo(String str)
	{	
		numPages = super.setQTMovieInfo( str );
		return numPages;
	}
	
}
