import java.awt.image.BufferedImage;

import org.solrono.doc.MessageDialog;
import org.solrono.doc.Scanner;
import org.solrono.game.EntityVector;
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

	/**
	 * command is the message without its code. Returns false only for 0 (disconnect); a bad or
	 * unknown message is skipped.
	 */
	public boolean processCommand( int type, String command, GameSettings settings, Game g )
	{
		if (type == DISCONNECT)
			return false;
		try {
			NetfittiSettings s = (NetfittiSettings) settings;
			NetfittiGame game = (NetfittiGame) g;
			// scn reads strings; t holds the tokens split on single spaces, for numbers.
			Scanner scn = new Scanner( command, " \n", true );
			String[] t = command.split( " " );
			ShapeEntity shape;

			switch (type)
			{
			case STARTPLAYERPLAY:
				// The message carries the host's registration number.
				s.startPlay( s.loadGameName, Long.parseLong( t[0] ) );
				if (s.getDupReg())
				{
					if (NetfittiSettings.showMessageDialogs)
						MessageDialog.showMessage( "This registration number is already in use by the host of this session.",
												"Each copy of Netfitti needs its own registration." );
					s.showMessageDialog = false;
					s.disconnect();
				}
				return true;
			case 21:
			case 101:
				s.setScreenSettings( scn.readInt(), scn.readInt(), scn.readInt(), scn.readString(), scn.readInt(), scn.readInt() );
				return true;
			case 22:
				game.addPoint( Integer.parseInt( t[0] ), Integer.parseInt( t[1] ), Integer.parseInt( t[2] ) );
				break;
			case 23:
				game.placeShape( Integer.parseInt( t[0] ), Integer.parseInt( t[1] ), Integer.parseInt( t[2] ) );
				break;
			case 24:
				// "24 color x y size alpha type"
				game.addShape( Integer.parseInt( t[5] ), Integer.parseInt( t[0] ), Integer.parseInt( t[1] ),
								Integer.parseInt( t[2] ), Integer.parseInt( t[3] ), Integer.parseInt( t[4] ) );
				break;
			case 25:
				game.removeShape( Integer.parseInt( t[0] ) );
				break;
			case 26:
				// Value first, then index; 27, 28 and 41 (kind) follow the same order.
				game.setShapeColor( Integer.parseInt( t[1] ), Integer.parseInt( t[0] ) );
				break;
			case 27:
				game.setShapeSize( Integer.parseInt( t[1] ), Integer.parseInt( t[0] ) );
				break;
			case 28:
				game.setShapeAlpha( Integer.parseInt( t[1] ), Integer.parseInt( t[0] ) );
				break;
			case 41:
				game.moveShape( Integer.parseInt( t[1] ), Integer.parseInt( t[0] ) );
				break;
			case 42:
				game.bringShapesToFront( readIndexes( t, 0 ) );
				break;
			case 43:
				game.sendShapesToBack( readIndexes( t, 0 ) );
				break;
			case 45:
				game.alignShapes( Integer.parseInt( t[0] ), Integer.parseInt( t[1] ), readIndexes( t, 2 ) );
				break;
			case 46:
				game.translocateShape( Integer.parseInt( t[0] ), Integer.parseInt( t[1] ), Integer.parseInt( t[2] ) );
				break;
			case 47:
				game.removePoint( Integer.parseInt( t[0] ), Integer.parseInt( t[1] ) );
				break;
			case 48:
				// "48 height index width"
				game.setShapeDimensions( Integer.parseInt( t[1] ), Integer.parseInt( t[2] ), Integer.parseInt( t[0] ) );
				break;
			case 49:
				// "49 height index dx dy width"
				game.setImageShapeDimensions( Integer.parseInt( t[1] ), Integer.parseInt( t[2] ), Integer.parseInt( t[3] ),
											Integer.parseInt( t[4] ), Integer.parseInt( t[0] ) );
				break;
			case 50:
				game.setShapeSource( scn.readInt(), scn.readString() );
				break;
			case 102:
				EntityVector shapes = new EntityVector();
				shapes.fromString( scn );
				game.setShapes( shapes );
				break;
			case 106:
				// A blank image of the given width and height; 107 blocks fill it.
				s.setBackgroundImage( new BufferedImage( Integer.parseInt( t[0] ), Integer.parseInt( t[1] ), BufferedImage.TYPE_INT_ARGB ) );
				break;
			case 107:
				s.setBackgroundImageBlock( Integer.parseInt( t[0] ), Integer.parseInt( t[1] ), fromStringImageBlock( t, 0 ) );
				break;
			case 110:
				shape = game.getShape( Integer.parseInt( t[0] ) );
				if (shape instanceof ImageShape)
				{
					((ImageShape) shape).setImage( new BufferedImage( Integer.parseInt( t[1] ), Integer.parseInt( t[2] ), BufferedImage.TYPE_INT_ARGB ) );
					// The count is kept by the shape; each image counts from 0.
					((ImageShape) shape).addPixelsReceived( -((ImageShape) shape).getPixelsReceived() );
					((ImageShape) shape).setLoading( true );
				}
				break;
			case 111:
				shape = game.getShape( Integer.parseInt( t[0] ) );
				if (shape instanceof ImageShape && ((ImageShape) shape).getImage() instanceof BufferedImage)
				{
					BufferedImage img = (BufferedImage) ((ImageShape) shape).getImage();
					// Token 0 is the shape index, and the block starts at token 1 (y, x0, count).
					// A block past the row end throws, and the message is dropped.
					int[] pixels = fromStringImageBlock( t, 1 );
					img.setRGB( Integer.parseInt( t[2] ), Integer.parseInt( t[1] ), pixels.length, 1, pixels, 0, pixels.length );
					((ImageShape) shape).addPixelsReceived( pixels.length );
					// Loading ends once width x height pixels have arrived, 200 for a 20 x 10
					// image; a block sent twice counts twice.
					if (((ImageShape) shape).getPixelsReceived() >= img.getWidth() * img.getHeight())
						((ImageShape) shape).setLoading( false );
				}
				break;
			case 200:
				// Password wanted: NetfittiClient tells its listeners ("PASSWORD").
			case 201:
				return true;
			default:
				// Game actions need a game; unknown codes are reported by GameProtocol.
				if (type < PLAYERCOMMANDS && g == null)
					return true;
				return super.processCommand( type, command, settings, g );
			}
			// Only cases that break get here; those that return skip the repaint flag.
			s.repaint = true;
			return true;
		} catch (RuntimeException e) {
			System.out.println( "Bad message: " + type + " " + command );
			return true;
		}
	}

	// Reads "n i1 ... in" starting at token i.
	protected static int[] readIndexes( String[] t, int i )
	{
		// A count beyond the tokens throws, which processCommand catches.
		int[] indexes = new int[Integer.parseInt( t[i] )];
		for (int k = 0; k < indexes.length; k++)
			indexes[k] = Integer.parseInt( t[i + 1 + k] );
		return indexes;
	}

	/**
	 * An image's header: "width height".
	 */
	public static String toStringImage( BufferedImage img )
	{
		return img.getWidth() + " " + img.getHeight();
	}

	/**
	 * The number of pixels after x in row y that repeat pixel (x, y) without a break.
	 */
	public static int numRepeats( int y, int width, int x, BufferedImage img )
	{
		int rgb = img.getRGB( x, y );
		int n = 0;
		// For row A A A B, x 0 gives 2; width bounds the search.
		while (x + n + 1 < width && img.getRGB( x + n + 1, y ) == rgb)
			n++;
		return n;
	}

	/**
	 * Pixels x0..x1 of row y: "y x0 count rgb..." with each ARGB value in hex.
	 */
	public static String toStringImageBlock( BufferedImage img, int y, int x0, int x1 )
	{
		// y 3, x0 10 and x1 12 give "3 10 3" and three hex values. Opaque ARGB values are negative
		// ints and print as 8 hex digits.
		StringBuilder block = new StringBuilder( y + " " + x0 + " " + (x1 - x0 + 1) );
		for (int x = x0; x <= x1; x++)
			block.append( ' ' ).append( Integer.toHexString( img.getRGB( x, y ) ) );
		return block.toString();
	}

	/**
	 * Pixels x0..x1 of row y, all the color of pixel (x0, y): "y x0 -count rgb"; the negative count
	 * tells it from a block of single pixels.
	 */
	public static String toStringRepeatImageBlock( BufferedImage img, int y, int x0, int x1 )
	{
		// x0 10 and x1 14 give count -5, meaning five pixels; x0 equal to x1 gives -1.
		return y + " " + x0 + " " + (x0 - x1 - 1) + " " + Integer.toHexString( img.getRGB( x0, y ) );
	}

	/**
	 * The pixels of either kind of block, whose y is token i, repeats written out.
	 */
	public static int[] fromStringImageBlock( String[] t, int i )
	{
		// A count of 0 gives no pixels.
		int count = Integer.parseInt( t[i + 2] );
		int[] pixels = new int[Math.abs( count )];
		for (int k = 0; k < pixels.length; k++)
			pixels[k] = Integer.parseUnsignedInt( t[i + 3 + (count < 0 ? 0 : k)], 16 );
		return pixels;
	}
}
