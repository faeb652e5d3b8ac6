import java.net.Socket;

import org.solrono.net.ClientListenThread;
import org.solrono.net.game.GameServer;

/**
 * The server of a Netfitti session. It answers the requests for the drawing
 * and relays image uploads; everything else is broadcast by GameServer.
 */
public class NetfittiServer extends GameServer
{
	// The host's own client connection, the first one accepted. No initialiser:
	// Server starts accepting before this class's fields are initialised.
	public NetfittiClientListenThread thisListenThread;

	// The host's drawing.
	public NetfittiGame itsGame;

	public NetfittiServer( int port, NetfittiSettings settings )
	{
		super( port, settings );
	}

	public ClientListenThread createThread( Socket s )
	{
		NetfittiClientListenThread c = new NetfittiClientListenThread( s, this );
		if (thisListenThread == null)
			thisListenThread = c;
		c.start();

		return c;
	}

	public void send( int type, String s, ClientListenThread sender )
	{
		super.send( type, s, sender );
	}
}
