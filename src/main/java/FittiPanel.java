import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.solrono.game.Game;
import org.solrono.game.GamePanel;

/**
 * The drawing panel of a Netfitti window: draws the background and the game on a canvas of
 * settings.width x settings.height.
 */
public class FittiPanel extends GamePanel
{
	public boolean fullScreen = false;

	protected NetfittiSettings settings;

	// the background as loaded; the tile when tiled
	protected BufferedImage backgroundImage;
	protected boolean tiled = false;

	// the image pixel blocks are written to; screen-sized when tiled, since blocks are repeated
	// at every tile origin. Kept after loading ends, as interlaced rows may still arrive.
	protected BufferedImage loadingImage;
	protected boolean loadingBackground = false;

	public FittiPanel( NetfittiSettings settings )
	{
		super( settings.width, settings.height );
		this.settings = settings;
		constantBounds = true;
	}

	public void setScreenSize( int w, int h )
	{
		width = w;
		height = h;
		minSize = new Dimension( w, h );
		if (itsGame != null)
			itsGame.setBounds( w, h );
		revalidate();
		repaint();
	}

	public void setLoadingBackground( boolean loading )
	{
		loadingBackground = loading;
		repaint();
	}

	public BufferedImage getLoadingBackgroundImage()
	{
		return loadingImage;
	}

	/**
	 * complete is true for an image loaded here; false for a blank image that pixel blocks fill.
	 */
	public synchronized void setBackground( BufferedImage image, boolean tiled, boolean complete )
	{
		this.tiled = tiled;
		backgroundImage = image;

		if (complete)
			loadingImage = null;
		else if (tiled)
			loadingImage = new BufferedImage( settings.width, settings.height, BufferedImage.TYPE_INT_ARGB );
		else
			loadingImage = image;

		repaint();
	}

	/** The current background, the tile when tiled, as the server sends it (105). */
	public synchronized BufferedImage getBackgroundImage()
	{
		// The tile is cut to the image when the tile is bigger: a 1000 x 64 tile on an 800 x 600
		// screen gives 800 x 64. getSubimage shares the pixels, so it shows later blocks too.
		if (loadingImage != null && tiled)
			return loadingImage.getSubimage( 0, 0, Math.min( settings.tileWidth, loadingImage.getWidth() ),
				Math.min( settings.tileHeight, loadingImage.getHeight() ) );

		return backgroundImage;
	}

	public synchronized void drawBackground( Graphics g )
	{
		// The whole component is cleared; the canvas is then drawn through c, clipped to width x
		// height.
		g.clearRect( 0, 0, getWidth(), getHeight() );
		super.drawBackground( g );

		Graphics c = g.create( 0, 0, width, height );
		// The loading image wins while it is set, even after loading ends, until a complete image
		// replaces it.
		if (loadingImage != null)
			c.drawImage( loadingImage, 0, 0, this );
		else if (backgroundImage != null && tiled)
		{
			// Tiles start at the top left; c's clip cuts the last row and column.
			for (int y = 0; y < height; y += backgroundImage.getHeight())
				for (int x = 0; x < width; x += backgroundImage.getWidth())
					c.drawImage( backgroundImage, x, y, this );
		}
		else if (backgroundImage != null)
			c.drawImage( backgroundImage, 0, 0, this );
		c.dispose();
	}

	public void drawTextInfo( Graphics g )
	{
		if (loadingBackground)
			Game.drawMessage( g, "Loading...", new Font( "Serif", Font.BOLD, 24 ), width/2, height/2 );
	}

	public synchronized boolean typedKey( int keyChar )
	{
		if (itsGame != null)
			return ((NetfittiGame) itsGame).keyTyped( keyChar );
		return false;
	}

	public synchronized boolean pressedMouse( int x, int y )
	{
		// So typed keys reach this panel and typedKey.
		requestFocusInWindow();
		return super.pressedMouse( x, y );
	}
}
