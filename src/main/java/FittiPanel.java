import java.awt.image.BufferedImage;

import org.solrono.game.GamePanel;

/**
 * The drawing panel of a Netfitti window: draws the background and the game.
 */
public class FittiPanel extends GamePanel
{
	public boolean fullScreen = false;

	protected BufferedImage loadingImage;
	protected boolean loadingBackground = false;

	public FittiPanel( int w, int h )
	{
		super( w, h );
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

	public void setBackground( BufferedImage image, boolean tiled, boolean show )
	{
		loadingImage = image;
	}
}
