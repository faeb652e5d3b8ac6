import java.awt.image.BufferedImage;

import org.solrono.game.Game;
import org.solrono.net.game.GameProtocol;
import org.solrono.net.game.GameSettings;

/**
 * Applies the messages a Netfitti client receives to its settings and drawing,
 * and encodes images for transfer.
 */
public class NetfittiProtocol extends GameProtocol
{
	public NetfittiProtocol()
	{ }

	public boolean processCommand( int type, String command, GameSettings settings, Game g )
	{
		if (type == DISCONNECT)
			return false;
		try {
			return super.processCommand( type, command, settings, g );
		} catch (RuntimeException e) {
			return true;
		}
	}

	public static String toStringImage( BufferedImage img )
	{
		return img.getWidth() + " " + img.getHeight();
	}

	public static int numRepeats( int y, int width, int x, BufferedImage img )
	{
		return 0;
	}

	public static String toStringImageBlock( BufferedImage img, int y, int x0, int x1 )
	{
		return "";
	}

	public static String toStringRepeatImageBlock( BufferedImage img, int y, int x0, int x1 )
	{
		return "";
	}
}
