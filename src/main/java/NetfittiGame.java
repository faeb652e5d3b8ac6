import java.awt.Image;

import org.solrono.game.EntityVector;
import org.solrono.game.Game;
import org.solrono.game.Sound;
import org.solrono.net.game.GameSettings;
import org.solrono.net.game.PlayerVector;

/**
 * The drawing of a Netfitti session: the shapes every participant shares, in
 * z-order (index = wire index), the current tool and the local selection.
 * Every change is sent through the client and applied when the server's echo
 * arrives (through NetfittiProtocol), so all participants see the same.
 */
public class NetfittiGame extends Game
{
	public NetfittiSettings settings;

	// The shared shapes, back to front.
	protected EntityVector shapes = new EntityVector();

	public NetfittiGame( int x, int y, Image[] images, Sound[] sounds, NetfittiSettings settings )
	{
		super( x, y, images, sounds );
		this.settings = settings;
	}

	public GameSettings getSettings() { return settings; }

	public PlayerVector getPlayers() { return settings.players; }

	public boolean getCanDisconnectPlayer() { return settings.isServer; }

	public void removePlayer( String name, String location )
	{
	}

	public EntityVector getShapes() { return shapes; }

	/** The shape at index, or null for an index out of range. */
	public ShapeEntity getShape( int index )
	{
		synchronized (shapes) {
			if (index < 0 || index >= shapes.size())
				return null;
			return (ShapeEntity) shapes.get(index);
		}
	}

	public void setSelectionsColor( int color ) { }

	public void setSelectionsRadius( int radius ) { }

	public void setSelectionsAlpha( int alpha ) { }

	// The operations the protocol applies (message code in brackets).

	/** [24] Appends a new shape of the type (NetfittiSettings.curShapeType numbering). */
	public void addShape( int type, int color, int x, int y, int size, int alpha ) { }

	/** [22] */
	public void addPoint( int index, int x, int y ) { }

	/** [23] absolute */
	public void placeShape( int index, int x, int y ) { }

	/** [25] */
	public void removeShape( int index ) { }

	/** [26] */
	public void setShapeColor( int index, int color ) { }

	/** [27] */
	public void setShapeSize( int index, int size ) { }

	/** [28] */
	public void setShapeAlpha( int index, int alpha ) { }

	/** [41] */
	public void moveShape( int index, int kind ) { }

	/** [42] */
	public void bringShapesToFront( int[] indexes ) { }

	/** [43] */
	public void sendShapesToBack( int[] indexes ) { }

	/** [45] */
	public void alignShapes( int alignment, int compass, int[] indexes ) { }

	/** [46] relative move */
	public void translocateShape( int index, int dx, int dy ) { }

	/** [47] */
	public void removePoint( int index, int dataPoint ) { }

	/** [48] */
	public void setShapeDimensions( int index, int width, int height ) { }

	/** [49] */
	public void setImageShapeDimensions( int index, int dx, int dy, int width, int height ) { }

	/** [50] */
	public void setShapeSource( int index, String source ) { }

	/** [102] Replaces every shape with those of the vector. */
	public void setShapes( EntityVector newShapes ) { }
}
