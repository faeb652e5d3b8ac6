/*
 * A rectangle shape that shows an image loaded from a source location, scaled to fill the shape's
 * bounds and blended by its alpha. While no usable image is set, it shows a light gray box
 * labelled with the location instead. The image, loading flag and pixel count are set from
 * outside. The source location and the natural default size are saved as text through toString and
 * fromString, and in binary through write and read, each after the superclass data and with the
 * location stored as a length-prefixed string.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.solrono.doc.Scanner;
import org.solrono.game.Game;

public class ImageShape extends RectangleShape
{
	protected Image			shapeImg;
	
	protected String		sourceLocation;
	
	protected boolean		loading		= true;
	
	protected int			pixelsReceived;

	/**
	 * Zero-based page of a multi-page source; the settings panel shows it plus one.
	 */
	public int pageNum = 0;
	public int numPages = 0;
	public int fileType = NetfittiSettings.IMAGE;
	public int defaultWidth = 0;
	public int defaultHeight = 0;
	
	public ImageShape()
	{
		super();
		
		setColor	(Color.lightGray);
	}
	
	public ImageShape (int x, int y)
	{
		super();
		
		setColor	(Color.lightGray);
		
		this.locX	= x;
		this.locY	= y;
	}
	
	//	the given color is ignored; image shapes are always light gray
	public ImageShape( int size, int rgb, int alpha )
	{
		super
			( size,
			  Color.lightGray.getRGB(),
			  alpha );
	}
	
	public ImageShape( int size, int rgb, int alpha, int x, int y )
	{
		super
				( size,
				  Color.lightGray.getRGB(),
				  alpha, x, y );
	}
	
	public void setSourceLocation( String location )
	{
		sourceLocation	= location;
	}
	
	public void setLoading( boolean loading )
	{
		this.loading	= loading;
	}
	
	public boolean isLoading()
	{
		return ( loading );
	}
	
	public void setImage( Image image )
	{
		shapeImg	= image;
	}
	
	/**
	 * Adds to the pixel count; the total is never reset here.
	 */
	public void addPixelsReceived( int pixels )
	{
		pixelsReceived += pixels;
	}
	
	public int getPixelsReceived()
	{
		return ( pixelsReceived );
	}
	
	public Image getImage()
	{
		return ( shapeImg );
	}
	
	public String getSourceLocation()
	{
		return ( sourceLocation );
	}
	
	public boolean hasValidSourceLocation()
	{
		boolean	valid	= false;
		
		if ( sourceLocation != null
				&& ! sourceLocation.equals ("") )
			valid	= true;
		
		return (valid);
	}
	
	/**
	 * Draws nothing from the image until its width and height are known, falling back to
	 * drawDefault; the whole image is scaled into the shape's rectangle at the offset position.
	 */
	@Override
	public void draw
		( Graphics screen, ImageObserver observer,
		  int xOffset, int yOffset )
	{
		if ( shapeImg != null )
		{
			int	w			=
				shapeImg.getWidth (observer),
				h			=
					shapeImg.getHeight (observer);
			
			if ( w > 0 && h > 0 )
			{
				// Below full opacity the alpha becomes a SRC_OVER factor, e.g. 128 gives about
				// 0.5, and the previous composite is put back afterwards so later drawing is
				// unaffected. On a plain Graphics the image is drawn opaque.
				if ( alpha < 255 )
				{
					Composite
						comp	= null;
					
					if ( screen instanceof Graphics2D )
					{
						comp	=
							((Graphics2D) screen).getComposite();
						
						((Graphics2D) screen).setComposite ( AlphaComposite.getInstance ( AlphaComposite.SRC_OVER, alpha / 255f ) );
					}
					
					screen.drawImage
						( shapeImg,
						  (int) locX + xOffset,
						  (int) locY + yOffset,
						  (int) locX + width + xOffset,
						  (int) locY + height + yOffset,
						  
						  0, 0, w, h,
						  
						  observer );
					
					if ( comp != null
						 && screen instanceof Graphics2D )
					{
						((Graphics2D) screen).setComposite ( comp );
					}
				}
				else
				{
					screen.drawImage
						( shapeImg,
						  (int) locX + xOffset,
						  (int) locY + yOffset,
						  (int) locX + width + xOffset,
						  (int) locY + height + yOffset,
						  
						  0, 0, w, h,
						  
						  observer );
				}
			}
			else
			{
				//	default
				drawDefault ( screen, observer, xOffset, yOffset );
			}
		}
		else
		{
			drawDefault ( screen, observer, xOffset, yOffset );
		}
	}
	
	/**
	 * Placeholder drawing: the translucent box plus the location text, in a bold serif font whose
	 * point size is the shape's size, trimmed to the shape's width.
	 */
	public void drawDefault
		( Graphics screen, ImageObserver observer,
		  int xOffset, int yOffset )
	{
		drawShadowBox ( screen, xOffset, yOffset );
		
		if ( sourceLocation != null )
		{
			Font			font	= new Font ("Serif", Font.BOLD, (int) size);
			
			Game.drawMessage
				( screen,
				  Game.trim ( sourceLocation, screen, font, width ),
				  font,
				  (int) locX + xOffset,
				  (int) locY + yOffset,
				  7 );
		}
	}
	
	public void drawShadowBox
		( Graphics screen, int xOffset, int yOffset )
	{
		Color		oldColor	= screen.getColor();
		
		// Uses the shape's color with its alpha, then restores the caller's color.
		screen.setColor	( new Color (color.getRed(), color.getGreen(), color.getBlue(), alpha) );
		
		Rectangle	shadow	= getBoundingBox();
		
		screen.fillRect ( shadow.x + xOffset, shadow.y + yOffset, shadow.width, shadow.height );
		
		screen.setColor	( oldColor );
	}
	
	/**
	 * Writes the location's length before the location text, then the default size; a null
	 * location is written as length 0 with -1 for both sizes. fromString must read these in the
	 * same order.
	 */
	@Override
	public String toString()
	{
		if ( sourceLocation == null )
			return ( super.toString() + " 0 -1 -1" );
		else
			return ( super.toString() + " " + sourceLocation.length() + " " + sourceLocation + " " + defaultWidth + " " + defaultHeight );
	}
	
	@Override
	public void fromString( Scanner scanner )
	{
		super.fromString( scanner );

		sourceLocation	= scanner.readString();
		defaultWidth = scanner.readInt();
		defaultHeight = scanner.readInt();
	}
	
	@Override
	public void write( DataOutputStream out ) throws IOException
	{
		super.write(out);
		
		writeString ( out, sourceLocation );

		out.writeInt ( defaultWidth );
		out.writeInt ( defaultHeight );
	}
	
	@Override
	public void read( DataInputStream in ) throws IOException
	{
		super.read( in );
		
		sourceLocation	= readString (in);
		defaultWidth = in.readInt();
		defaultHeight = in.readInt();
	}
	
	/**
	 * Writes an int length, then each char as two bytes, so a.png takes 4 + 10 = 14 bytes. Null is
	 * written as length 0 and so reads back as an empty string.
	 */
	public static void writeString
		( DataOutputStream out, String str ) throws IOException
	{
		if ( str == null )
			out.writeInt ( 0 );
		else
		{
			int		l	= str.length();
			
			out.writeInt ( l );
			
			for ( int i = 0; i < l; ++i )
			{
				char	ch	= str.charAt (i);
				
				out.writeChar ( ch );
			}
		}
	}
	
	/**
	 * Reads the form writeString produces; a length of 0 or less yields an empty string.
	 */
	public static String readString ( DataInputStream in ) throws IOException
	{
		int		l	= in.readInt();
		String	str	= "";
		char	ch;
		
		for ( int i = 0; i < l; ++i )
		{
			ch	= in.readChar();
			
			str	+= ch;
		}
		
		return ( new String (str) );
	}

}
