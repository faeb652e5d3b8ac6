/*
 * Shared base for panels that edit a shape's source file: it holds the location, size and page
 * widgets, and loads the named file through the owning window to fill in the natural size and, for
 * PDF documents and movies, the page count. A subclass builds the widgets and calls
 * updateScreenPanel with a type, which callers derive from the file name with getFileType; that
 * type picks the loader. Image sizes not known at load time arrive later through imageUpdate,
 * because the panel passes itself as the image observer. chooseLocation opens a file dialog whose
 * filter accepts the same extensions, plus, on Mac OS X, files whose type code is in a list loaded
 * by QTImage or QTMovie.
 */
import com.apple.eio.FileManager;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

import org.solrono.application.Application;
import org.solrono.doc.panel.StandardPanel;

public class ImageSettingsPanel extends StandardPanel
{
	/**
	 * Loads source files through loadObject; the subclass also hands it the final settings.
	 */
	protected NetfittiWindow	owner;
	
	protected JLabel			locationLabel;
	protected JLabel			widthLabel;
	protected JLabel			heightLabel;
	protected JLabel			pageNumLabel;
	protected JLabel			numPagesLabel;
	
	protected JTextField		backgroundLocationField;
	
	protected JButton			changeLocationButn;
	
	protected	JFormattedTextField		widthField;
	protected	JFormattedTextField		heightField;
	/**
	 * Shows a one-based page number; its formatter's maximum is reset to the page count whenever a
	 * PDF or movie is loaded.
	 */
	protected	JFormattedTextField		pageNumField;
	
	public ImageSettingsPanel(
		NetfittiWindow owner )
	{
		super();
		
		this.owner = owner;
	}
	
	/**
	 * The flag is inverted: passing false enables the page label, field and count label, and
	 * passing true disables them.
	 */
	protected void setScreenPanelEnabled( boolean enabled )
	{
		pageNumLabel.setEnabled( ! enabled );
		pageNumField.setEnabled( ! enabled );
		numPagesLabel.setEnabled( ! enabled );
	}
	
	/**
	 * Fills the size fields, and for PDFs and movies also the page controls, from the file named
	 * in the location field. A type of -1, a web page or any other type not listed falls to the
	 * default case and leaves every field unchanged.
	 */
	protected void updateScreenPanel( int type )
	{
		String	str = backgroundLocationField.getText();
		
		if ( str != null && ! str.equals("") )
		{
		}
		
		switch ( type )
		{
			case NetfittiSettings.IMAGE:		//	jpg/gif/png
			case NetfittiSettings.QTIMAGE:		//	other legit file format
				
				// Either side may come back as -1 while the image is still loading; the guards
				// below then leave that field alone, and imageUpdate fills it in later.
				Dimension	dim	=
					getImageDimension (type, this, str);
				
				if ( dim.width > 0 )
					widthField.setValue  ( new Integer (dim.width) );
				
				if ( dim.height > 0 )
					heightField.setValue ( new Integer (dim.height) );
				
				break;
				
			case NetfittiSettings.PDF:		//	pdf doc.
				setPDFDocInfo (str);
				break;
				
			case NetfittiSettings.QTMOVIE:		//	quicktime movie
				setQTMovieInfo (str);
				break;
				
			default:
				
				break;
		}
	}
	
	/**
	 * Returns the page count, 0 when loadObject gives nothing, or -1 when loading throws or a
	 * needed class is missing at run time. The loader may hand back a movie or a PDF object, so
	 * both are handled, and in each case only positive sizes replace the field values.
	 */
	public int setPDFDocInfo (String str)
	{
		int			numPages	= 0;
		int			default_num	= 1;
		
		try
		{
			Object	file		=
				owner.loadObject ( NetfittiSettings.PDF,
								   str,
								   false );
			
			if ( file != null )
			{
				Point2D.Float	size;
				
				if ( file instanceof QTMovie )
				{
					numPages	= ((QTMovie) file).getNumPages ();
					Dimension	dim	= ((QTMovie) file).getSize ();
					
					//	get maximum default
					if ( dim.width > 0 )
					{
						widthField.setValue  ( new Integer (dim.width) );
					}
					
					if ( dim.height > 0 )
					{
						heightField.setValue ( new Integer (dim.height) );
					}
				}
				else
				if ( file instanceof Pdf )
				{
					numPages	= ((Pdf) file).getNumPages ();
					// Pdf.getPageSize counts pages from 0; the first page gives the size.
					size = ((Pdf) file).getPageSize (0);

					if (size.getX() > 0)
					{
						widthField.setValue  ( new Integer ((int)size.getX()) );
					}

					if (size.getY() > 0)
					{
						heightField.setValue ( new Integer ((int)size.getY()) );
					}
				}
			}
			
			((NumberFormatter) pageNumField.getFormatter()).setMaximum( new Integer (numPages) );

			// The formatter maximum was just set to the count, so entries above it are rejected;
			// the label is only rewritten for a positive count.
			if ( numPages > 0 )
				numPagesLabel.setText( " of " + numPages );
			
			int	page	= ((Integer) pageNumField.getValue()).intValue();
			
			// Keeps the shown page inside the new range, e.g. a field at 12 with a 5 page document
			// is set to 5.
			if ( page > numPages )
				pageNumField.setValue ( new Integer (numPages) );
			else if ( page == 0 )
				default_num	= 1;
		}
		catch (Exception e)
		{
			numPages	= -1;
		}
		catch (NoClassDefFoundError ncdfe) { numPages = -1; }
		
		return (numPages);
	}
	
	/**
	 * Same flow as setPDFDocInfo, for a movie: the page count bounds the page field, then the
	 * movie's size fills the width and height fields. Any exception or missing class yields -1.
	 */
	public int setQTMovieInfo(String str)
	{
		int numPages = 0;
		try{
			
			QTMovie	file		=
				(QTMovie)
					owner.loadObject ( NetfittiSettings.QTMOVIE,
											   str,
											   false );
			
			if ( file != null )
			{
				numPages = file.getNumPages();
			}

			((NumberFormatter) pageNumField.getFormatter()).setMaximum( new Integer (numPages) );
			if ( numPages > 0 )
				numPagesLabel.setText( " of " + numPages );

			if ( ((Integer) pageNumField.getValue()).intValue() > numPages )
				pageNumField.setValue ( new Integer (numPages) );
			
			Dimension size = file.getSize();
			if (size.width > 0)
				widthField.setValue(new Integer(size.width));
				
			if (size.height > 0)
				heightField.setValue(new Integer(size.height));
		}catch (Exception e)
		{
			numPages	= -1;
		}
		catch (NoClassDefFoundError ncdfe) { numPages = -1; }
		
		return (numPages);
	}
	
	/**
	 * Returns (-1, -1) when nothing loads. Otherwise each side is the image's current size, which
	 * AWT reports as -1 until it is known, and AWT notifies the observer once it is.
	 */
	public Dimension getImageDimension (int type, ImageObserver observer, String str)
	{
		Image		image	=
			(Image) owner.loadObject ( type,
									   str,
									   false );
		
		int			width	= -1;
		int			height	= -1;
		
		if ( image != null )
		{
			width	=
				image.getWidth (observer);
			
			height	=
				image.getHeight (observer);
		}
		return ( new Dimension (width, height) );
	}
	
	public String getBackgroundLocationFieldText()
	{
		return ( backgroundLocationField.getText() );
	}
	
	/**
	 * Receives image size reports for images measured with this panel as observer. The size fields
	 * are set only when a WIDTH or HEIGHT bit arrives without ERROR. Returning true asks for more
	 * updates, and updates stop once ERROR, ALLBITS or FRAMEBITS appears. Example: flags
	 * WIDTH|HEIGHT with 640 by 480 set both fields and return true.
	 */
	@Override
	public boolean imageUpdate
		( Image img, int flags, int x, int y, int width, int height )
	{
		boolean		error		= false;
		
		if ( (flags & ImageObserver.ERROR) != 0 )
			error	= true;
		
		if ( (flags &	( ImageObserver.HEIGHT
						| ImageObserver.WIDTH ))
			 != 0
			 && ! error )
		{
			if ( width > 0 )
				widthField.setValue  ( new Integer (width) );
			
			if ( height > 0 )
				heightField.setValue ( new Integer (height) );
		}
		
		return (	(flags & (	ImageObserver.ERROR
							  | ImageObserver.ALLBITS
							  | ImageObserver.FRAMEBITS
							  )) == 0 );
	}
	
	/**
	 * Returns the chosen directory plus file name, or an empty string when the dialog is
	 * cancelled.
	 */
	protected String chooseLocation()
	{
		String	str	= "";
		
		// The dialog gets its own hidden frame as owner, which is disposed once the dialog closes.
		FileDialog
			fd	=
				new FileDialog
					( new Frame(),
					  "Choose:",
					  FileDialog.LOAD );
		
		fd.setFilenameFilter
			( new FilenameFilter()
				{
					public boolean accept( File dir, String name )
					{
						String	lower	= name.toLowerCase();
												
						boolean	res		= false;
						
						// The extension is the text after the last dot, so photo.PNG gives png,
						// while notes or photo. give null and match no extension.
						int	pos			=
							lower.lastIndexOf('.');
						
						String	str		=
							( pos != -1 && pos+1 < lower.length() )
								? lower.substring (pos+1)
								: null;
						
						if ( str != null )
						{
							//	regular image file
							res	=	 str.equals ("jpg")
								  || str.equals ("gif")
								  || str.equals ("png")
								  || str.equals ("pdf")
								  || str.equals ("mov")
								  || str.equals ("ai");	//	adobe illustrator

								if ( !res && Netfitti.WEBPAGEENABLED )
								{
									//	webpage
									res
										=  str.equals ("htm")
										|| str.equals ("html");
								}
						}
							
						try
						{
							// On Mac OS X, a file with no accepted extension is checked against
							// the file type codes in the QTImage list and then the QTMovie list.
							// Each list is loaded the first time it is needed.
							if ( !res && Application.MACOSX )
							{
								//	see if can find type, via
								//	loaded file types..
								
								if ( QTImage.supportedFileTypes
									 == null )
									QTImage.loadSupportedFileTypes();
								
								if (QTImage.supportedFileTypes != null)
									for ( int i = 0;
											i < QTImage.supportedFileTypes.size()
										 && ! res;
										  ++i )
									{
										res
											= FileManager.getFileType
												(	dir.getPath() + "/" + name
												  ) ==
											(
												(	(Integer)
														QTImage.supportedFileTypes.get(i)
												  ).intValue()
											  );
									}
									
								if ( !res )
								{
									if ( QTMovie.supportedFileTypes
										 == null )
										QTMovie.loadSupportedFileTypes();
									
									if ( QTMovie.supportedFileTypes
										 != null )
										for
											( int i = 0;
											  i < QTMovie.supportedFileTypes.size()
												 && ! res;
											  ++i )
											{
												res
												 =
													FileManager.getFileType
													(	dir.getPath() + "/" + name
													  ) ==
													(
														(	(Integer)
																QTMovie.supportedFileTypes.get(i)
															).intValue()
													  );
											}
								}
							}
						}
						catch ( IOException ioe )
						{
							//	some restriction..
							
							res = false;
						}
						
						return (res);
					}
					
				});
		
		// Blocks until the user picks a file or cancels, since a LOAD file dialog is modal.
		fd.setVisible (true);
		
		if (fd.getFile() != null)
			str = fd.getDirectory() + fd.getFile();
		
		fd.getOwner().dispose();	//	the hidden frame, with its dialog
		
		return ( str );
	}
	
	/**
	 * Maps a path to a settings type by the text from its last dot, compared in lower case, and
	 * returns -1 when there is no dot or the extension is not listed. Example: Scan.TIF gives .tif
	 * and QTIMAGE, while page.html gives WEBPAGE only when web pages are enabled.
	 */
	protected static int getFileType (String str)
	{
		int		type	= -1,
				pos		= str.lastIndexOf ('.');
		
		if ( pos == -1 ) return (type);
		
		str				= str.substring (pos).toLowerCase();
		
		if (	str.endsWith (".jpg")
			 || str.endsWith (".gif")
			 || str.endsWith (".png") )
			
			type = NetfittiSettings.IMAGE;
		
		else
		
		if ( str.endsWith (".pdf") )
			
			type = NetfittiSettings.PDF;
		
		else
		
		if ( Netfitti.WEBPAGEENABLED
			 && (	str.endsWith (".html")
					|| str.endsWith (".htm") ))
			
			type = NetfittiSettings.WEBPAGE;
		
		else
		
		if ( str.endsWith (".mov") )
			
			type = NetfittiSettings.QTMOVIE;
		
		else
		
		if (	str.endsWith (".pict")

			||	str.endsWith (".tif")

			||	str.endsWith(".psd")

			||	str.endsWith (".ai") )

			type = NetfittiSettings.QTIMAGE;
		
		return (type);
	}
}
