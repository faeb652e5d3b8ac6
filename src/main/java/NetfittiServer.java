import java.awt.image.BufferedImage;
import java.net.Socket;

import org.solrono.doc.Scanner;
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

	// Whether the last background change (21) came from a participant; set by its listen thread.
	public boolean participantsBackground;

	public NetfittiServer( int port, NetfittiSettings settings )
	{
		super( port, settings );
	}

	public ClientListenThread createThread( Socket s )
	{
		NetfittiClientListenThread c = new NetfittiClientListenThread( s, this );
		// Only the first connection created is kept here; later connections never replace it.
		if (thisListenThread == null)
			thisListenThread = c;

		return c;
	}

	/**
	 * Requests (100 all data, 101 screen settings, 102 shapes, 105 background, 109 one image
	 * shape) are answered to the sender only; uploads (106/107 background, 110/111 image shape)
	 * go to every other connection. Synchronized with broadcast, so all keep one order.
	 */
	public synchronized void send( int type, String s, ClientListenThread sender )
	{
		NetfittiSettings settings = (NetfittiSettings) getSettings();

		// The location's length goes before the location, so a reader can take a location that
		// contains spaces.
		if (type == 100 || type == 101)
			sender.send( "101 " + settings.width + " " + settings.height + " " + settings.showBackground + " " +
						settings.backgroundLocation.length() + " " + settings.backgroundLocation + " " +
						settings.pageNum + " " + settings.numPages );
		if ((type == 100 || type == 102) && itsGame != null)
			synchronized (itsGame.getShapes()) {
				sender.send( "102 " + itsGame.getShapes() );
			}
		// While the host waits for a participant's upload, a requester gets that upload too.
		if (type == 100 || (type == 105 && !uploading( settings )))
		{
			// The pixels of the host's background as its panel has it, else its own image.
			Object bg = (settings.backgroundPanel == null) ? null : settings.backgroundPanel.getBackgroundImage();
			if (bg == null)
				bg = settings.backgroundObject;
			// Only a pixel image is sent: a Pdf or QTMovie background, or none, sends nothing.
			if (bg instanceof BufferedImage)
				((NetfittiClientListenThread) sender).startSendImageThread( (BufferedImage) bg, settings );
		}

		if (type == 109)
		{
			Scanner scn = new Scanner( s, " \n", true );
			// Read message id.
			scn.readInteger();
			sendImageShape( sender, scn.readInteger() );
		}
		else if (type == 106 || type == 107 || type == 110 || type == 111)
		{
			// Not through broadcast, which calls send for each connection.
			for (int i = listenThreads.size() - 1; i >= 0; i--)
			{
				// The sender is skipped. 106 and 110 are sent at once; 107 and 111 go out in the
				// background.
				ClientListenThread t = (ClientListenThread) listenThreads.get( i );
				if (t == sender)
					continue;
				if (type == 106 || type == 110)
					t.send( s );
				else
					t.sendInBackground( s );
			}
		}
		else if (type < 100 || type > 105)
		{
			// Play starts with the host's registration number, for the duplicate registration check.
			if (type == 14)
				s = "14 " + Netfitti.getRegistrationNumber();
			// Everything outside the 100 to 105 requests is broadcast, including 108 and anything
			// above 111.
			super.send( type, s, sender );
		}
	}

	// Whether the host still receives a participant's upload (106/107). Its loading ends at the
	// last row, which the interlaced rows can bring before the others: the count tells.
	protected boolean uploading( NetfittiSettings settings )
	{
		FittiPanel panel = settings.backgroundPanel;
		if (!participantsBackground || panel == null)
			return false;
		// For example, a tiled 64 x 64 image counts 4096 pixels, and a 640 x 480 canvas counts
		// 307200.
		int area = (settings.showBackground == NetfittiSettings.TILEDIMAGE) ? settings.tileWidth * settings.tileHeight
			: settings.width * settings.height;
		return panel.loadingBackground || (panel.getLoadingBackgroundImage() != null && settings.pixelsReceived < area);
	}

	// Sends the pixels of the host's image shape at index, once it has loaded.
	protected void sendImageShape( ClientListenThread sender, int index )
	{
		// With no game, or when the shape there is not an ImageShape, nothing is sent.
		ShapeEntity shape = (itsGame == null) ? null : itsGame.getShape( index );
		if (shape instanceof ImageShape)
			((NetfittiClientListenThread) sender).startSendImageShapeThread( (ImageShape) shape, index );
	}
}
