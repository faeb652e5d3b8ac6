/*
 * Holds the shared state of a drawing session on top of the generic game settings: connection
 * setup as server or client, the player list, tool and brush choices, screen and background
 * layout, and a binary save format. Most setters store a value and then fire an ActionEvent with a
 * fixed command string to actionListener so the window can react, and many also set repaint. A
 * background image arrives as setBackgroundImage followed by row runs through
 * setBackgroundImageBlock, which counts pixelsReceived to tell the panel when loading is over.
 * write and read must keep the same field order.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;

import org.solrono.doc.ErrorDialog;
import org.solrono.doc.MessageDialog;
import org.solrono.net.game.GameProtocol;
import org.solrono.net.game.GameSettings;
import org.solrono.net.game.Player;

/**
 * The int constants NONE to WEBPAGE are the values held in showBackground and compared against in
 * the background code below.
 */
public class NetfittiSettings extends GameSettings
{
	//background object types
	public static final int NONE = 0, IMAGE = 1, TILEDIMAGE = 2, PDF = 3, QTIMAGE = 4, QTMOVIE = 5, WEBPAGE = 6;
	
	/**
	 * Static, so one value is shared by every settings instance; showMessageDialog below is the
	 * per-instance flag.
	 */
	public static boolean showMessageDialogs = true;
	public boolean showMessageDialog = true;
	
	protected String statusStr;
	/**
	 * Set by player, game, connection and screen changes as a signal that the display needs
	 * redrawing; nothing in this class clears it.
	 */
	public boolean repaint = true;
	
	/**
	 * Count of background pixels delivered by setBackgroundImageBlock since setBackgroundImage
	 * reset it to zero; compared with the tile or screen area to end loading.
	 */
	public int pixelsReceived = 0;
	
	//client listen thread -- if the client connections with the server are put on a separate thread.
	public NetfittiClientListenThread clientListenThread = null;
	
	//file version
	public String fileVersion = Netfitti.version;
	
	//location of background
	public String backgroundLocation = "http://netfitti.example/netfitti/sample.png";
	public Object backgroundObject;
	
	//type of background object
	public int backgroundObjectType;
	
	//the fitti panel
	public FittiPanel backgroundPanel;
	
	//page number
	public int pageNum = 0;
	
	//number of pages
	public int numPages = 0;
	
	//zoom
	public double zoom = 1;
	
	//play music
	public boolean playMusic = true;
			
	//sounds on
	public boolean sounds = true;
	
	//antialiasing
	public boolean antiAliasing = true;
	
	//quality level
	public boolean quality = true;
	
	//background type
	public int showBackground = NONE;
			
	//loaded game name
	public String loadGameName = "NetfittiGame";
	
	/**
	 * Set once by loadGame and not reset here, so later loadGame calls return at once.
	 */
	public boolean gameLoaded = false;
	
	//whether the document is password protected
	public boolean hasPassword = false;
	
	//password string
	public String passwordString = "";
	
	//whether the document is blocking connections
	public boolean blockConnections = false;
	
	//special shape variables below...
	//-------------------------------------------
	
	//current shape type (0 = spray can)
	public int curShapeType = 0;
	
	//shape color and size
	public int shapeColor = Color.black.getRGB(), shapeAlpha = 255;
	/**
	 * shapeSize is the size of the current tool; setShapeSize also copies it into defaultBrushSize
	 * while the spray can (type 0) is active.
	 */
	public double shapeSize = 5, defaultBrushSize = 5;
		
	/**
	 * Updated by setShapeSize, truncated to int, while the text tool (type 1) is active.
	 */
	public int defaultTextSize = 12;
	
	//screen size
	public int width = 640;
	/**
	 * width and height are the drawing area; setBackgroundImage replaces them with the image size
	 * unless the background is tiled.
	 */
	public int height = 640;
	
	//width and height of tiled image
	public int tileWidth, tileHeight;
	
	/**
	 * Port 3690 becomes both the default and the starting port; a caller can still change port
	 * before connecting.
	 */
	public NetfittiSettings()
	{
		//set the default port
		defaultPort = 3690;
		
		port = defaultPort;
	}
	
	/**
	 * As server, starts a NetfittiServer and, if it is accepting connections, a local client as
	 * well, and may announce itself on a public page; as client, starts a client and asks for the
	 * player list and game status. Returns whether the server is connecting or the client is
	 * connected.
	 */
	protected boolean setupConnection()
	{
		if (isServer)
		{
			//create a new server
			server = new NetfittiServer( port, this );
	
			if (server != null)
				server.addActionListener( actionListener );
					
			// serverStr holds this host's own address here; isConnectedToSameLocation compares
			// against it later.
			serverStr = getLocalHostAddress();
			
			if (server.isConnecting())
			{
				// The host also runs a client against its own server, wired to the same listener.
				client = new NetfittiClient( this );
		
				client.addActionListener( actionListener );
		
				client.start();
				
				if (publiclyAccessible)
				{
					//post server info to publicly accessible web page
					try {
					// Any failure to post is swallowed, so the connection result does not depend
					// on it.
					postServerInfoToWebPage( new URL( "http://netfitti.example/netfitti/addserver.pl" ) );
					} catch (Exception ex) {}
				}
			}
			else
			{
				client = null;
			}
						
			return server.isConnecting();
		}
		else
		{										
			client = new NetfittiClient( this );

			client.addActionListener( actionListener );
			
			client.start();
			
			// Both requests go out right after start, before isConnected is checked.
			client.requestPlayerList();

			client.requestGameStatus();
			
			return client.isConnected();
		}
	}
	
	/**
	 * The listing is removed before super.disconnect, and any error from that step is ignored so
	 * disconnecting always goes on.
	 */
	public void disconnect()
	{
		try {
		if (publiclyAccessible && server != null)
			postServerInfoToWebPage( new URL( "http://netfitti.example/netfitti/removeserver.pl" ) );
		} catch (Exception ex) {}
		
		super.disconnect();
		
		repaint = true;
	}
	
	public void addPlayer( String name, String location, int points, int number )
	{
		Player player = new Player(name, location, points, number);
		
		// Appends at the end of the list; the listener gets the new Player as event source.
		players.insertElementAt( player, players.size() );
		
		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(player, ActionEvent.ACTION_PERFORMED, "ADDPLAYER") ); 
		
		repaint = true;
	}
	
	public void removePlayer( String name, String location )
	{
		// Lookup is by the name and location pair; -1 means no such player, and the removal event
		// is then skipped.
		int i = players.indexOf( name, location );
		
		if (i != -1)
			players.removeElementAt( i );
		
		// Recomputes thisPlayerIndex after the list changed. If this client's own entry is gone,
		// the message below is length-prefixed: name "Ann" and location "home" give DISCONNECT
		// followed by " 3 Ann 4 home 1".
		assignPlayerIndex();
		
		//re-register this player with the server if it was removed
		if (thisPlayerIndex == -1 && !isServer)
			client.send(GameProtocol.DISCONNECT + " " + 
						thisPlayerName.length() + " " +
						thisPlayerName + " " + 
						thisPlayerLocation.length() + " " +
						thisPlayerLocation + " 1" );
		
		// The event source is the removed index rather than the Player, since the entry is no
		// longer in the list.
		if (actionListener != null && i != -1)
			actionListener.actionPerformed( new ActionEvent(new Integer(i), ActionEvent.ACTION_PERFORMED, "REMOVEPLAYER") ); 
		
		repaint = true;
	}
	
	/**
	 * True when a registration number is set, the server is on another host, and the peer reported
	 * that same number; read through getDupReg.
	 */
	private boolean dupReg = false;
	
	/**
	 * Returns at once if play has started. A client asks for all data when gameStatus is not -1,
	 * and only for the screen settings otherwise; either request goes out before the superclass
	 * starts play.
	 */
	public void startPlay( String loadGameName, long regNum )
	{
		if (startedPlay)
			return;
		
		if (!isServer)
		{
			//if there should be a running game...
			if (gameStatus != -1)
				((NetfittiClient) client).requestAllData();
			else
				((NetfittiClient) client).requestScreenSettings();
		}
		
		this.loadGameName = loadGameName;
		
		dupReg = (Netfitti.getRegistrationNumber() != 0) && !isConnectedToSameLocation() && regNum == Netfitti.getRegistrationNumber();
		
		super.startPlay();
	}
	
	public final boolean getDupReg() { return dupReg; }
	
	/**
	 * Compares the address strings as text, so both must be formatted alike to match.
	 */
	public boolean isConnectedToSameLocation()
	{
		String shareAddr = getLocalHostAddress();
		
		return serverStr.equals(shareAddr);
	}
	
	/**
	 * Layout: version string, superclass fields, background location, four booleans,
	 * showBackground, size, alpha, color, width, height, page, password flag and string,
	 * blockConnections. read consumes exactly this order. shapeSize is narrowed to float, so a
	 * read-back value may differ slightly from the double.
	 */
	public void write( DataOutputStream out ) throws IOException
	{
		writeString( out, fileVersion );
		
		super.write( out );
		
		writeString( out, backgroundLocation );
			
		out.writeBoolean( playMusic );
		out.writeBoolean( sounds );
		out.writeBoolean( antiAliasing );
		out.writeBoolean( quality );
		out.writeInt( showBackground );
		out.writeFloat( (float) shapeSize );
		out.writeInt( shapeAlpha );
		out.writeInt( shapeColor );
		out.writeInt( width );
		out.writeInt( height );
		out.writeInt( pageNum );
		out.writeBoolean( hasPassword );
		writeString( out, passwordString );
		out.writeBoolean( blockConnections );
	}
	
	/**
	 * Reads the version first and stops before any other field if it cannot be read or is too new;
	 * otherwise reads the rest in write's order and notifies listeners.
	 */
	public void read( DataInputStream in ) throws IOException
	{
		try {
			fileVersion = readString( in );
		} catch (IOException ex) {
			// Shows a dialog, then rethrows so the caller still sees the failure.
			ErrorDialog.showError(ex, "The settings for this document might be corrupted!");
			throw ex;
		}

		// The leading number is compared as a number, so "10.0" is newer than "2.0.0" and
		// "1.0b23" older. A file too new is not read on, as its layout is not known here.
		String major = fileVersion.replaceFirst( "(?s)\\D.*", "" );
		// Example: "1.5" gives major "1", one character and below "2", so reading goes on; "2.1"
		// gives "2" and is rejected.
		if ( major.length() > 1 || major.compareTo("2") >= 0 )
		{
			MessageDialog.showMessage("This file is too new for this version of Netfitti. Please open the file in " + 
										"Netfitti 2.0 or greater.");
			throw new IOException( "Version " + fileVersion );
		}
		else	
			super.read( in );
		
		backgroundLocation = readString( in );

		playMusic = in.readBoolean();
		sounds = in.readBoolean();
		antiAliasing = in.readBoolean();
		quality = in.readBoolean();
		showBackground = in.readInt();
		shapeSize = in.readFloat();
		shapeAlpha = in.readInt();
		shapeColor = in.readInt();
		width = in.readInt();
		height = in.readInt();
		pageNum = in.readInt();
		hasPassword = in.readBoolean();
		passwordString = readString( in );
		blockConnections = in.readBoolean();
		
		// Sends CHECKSCREENSETTINGS so the window can re-check itself against the loaded values.
		updateListeners();
	}
	
	/**
	 * Fires CHECKSCREENSETTINGS with these settings as source; used after read and after status
	 * text changes.
	 */
	public void updateListeners()
	{
		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CHECKSCREENSETTINGS") );		
	}
	
	public void loadGame()
	{
		loadGame( "NetfittiGame" );
	}
	
	/**
	 * Only the first call has an effect: it zeroes every player's score, records the game name and
	 * fires LOADGAME.
	 */
	public void loadGame( String loadGameName )
	{
		if (gameLoaded) return;
		
		gameLoaded = true;
			
		for (int i = 0; i < players.size(); i++)
			((Player) players.get(i)).setScore(0);
			
			this.loadGameName = loadGameName;
			
			if (actionListener != null)
				actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "LOADGAME") );	

		repaint = true;
	}
	
	public void setStatusStr( String statusStr )
	{
		this.statusStr = statusStr;

		// Status changes are announced as CHECKSCREENSETTINGS rather than a status-specific
		// command.
		updateListeners();
	}
		
	public String getStatusStr() { return statusStr; }
	
	/**
	 * num is an index into players; an index outside the list throws from get before any event
	 * fires.
	 */
	public void setPlayerScore( int num, int score )
	{
		((Player) players.get(num)).setScore(score);
	
		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETPLAYERSCORE") );
	}
	
	/**
	 * The size is also kept as the default for the active tool: the spray can (0) keeps it as a
	 * double, text (1) truncates it, so 12.7 becomes 12. Other types change only shapeSize.
	 */
	public void setShapeSize( double size )
	{
		switch (curShapeType) {
			//spray can
			case 0:
				defaultBrushSize = size;
				break;
			//text
			case 1:
				defaultTextSize = (int) size;
				break;
		}
		
		this.shapeSize = size;
		
		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETSHAPESIZE") );
	}
	
	public void setShapeColor( int color )
	{
		this.shapeColor = color;
		
		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETSHAPECOLOR") );
	}
	
	public void setShapeAlpha( int alpha )
	{
		this.shapeAlpha = alpha;
		
		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETSHAPEALPHA") );
	}
		
	/**
	 * DESELECTALL goes out before SETSHAPETYPE so listeners clear selections before reacting to
	 * the new tool.
	 */
	public void setShapeType( int shapeType )
	{
		this.curShapeType = shapeType;
		
		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "DESELECTALL") );

		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETSHAPETYPE") );
	}
		  
	/**
	 * Marks the background as loading first when a panel exists. A negative width or height keeps
	 * the current value. A page number at or past numPages resets to 0: page 3 with 3 pages gives
	 * page 0, and with numPages 0 every non-negative page becomes 0.
	 */
	public void setScreenSettings( int width, int height, int showBackground, 
		String backgroundLoc, int pageNumber, int numPages )
	{
		if (backgroundPanel != null)
			backgroundPanel.setLoadingBackground( true );
		
			if (width >= 0)
				this.width = width;
			
			if (height >= 0)
				this.height = height;
			
			this.showBackground = showBackground;
			this.backgroundLocation = backgroundLoc;
			this.numPages = numPages;
			
			if (pageNumber >= this.numPages)
				this.pageNum = 0;
			else
				this.pageNum = pageNumber;
			
			if (actionListener != null)
				actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETSCREENSETTINGS") );

		repaint = true;
	}
	
	/**
	 * Skipped in full-screen mode; backgroundPanel must already be set, as it is read whenever a
	 * listener exists.
	 */
	public void setupImageShape( ImageShape imageShape )
	{
		if (actionListener != null && !backgroundPanel.fullScreen)
			actionListener.actionPerformed( new ActionEvent(imageShape, ActionEvent.ACTION_PERFORMED, "SETUPIMAGESHAPE") );
	}
	
	/**
	 * A tiled background records the image as one tile and keeps the screen size; other types
	 * resize the screen to the image. The pixel count restarts at zero for the block transfer that
	 * follows.
	 */
	public void setBackgroundImage( BufferedImage bgImage )
	{
		if (showBackground == NetfittiSettings.TILEDIMAGE)
		{
			tileWidth = bgImage.getWidth();
			tileHeight = bgImage.getHeight();
		}
		else
		{
			width = bgImage.getWidth();
			height = bgImage.getHeight();
		}
			
		pixelsReceived = 0;
			
		backgroundPanel.setBackground( bgImage, showBackground == TILEDIMAGE, false );

		if (actionListener != null) {
			//uses the loading image of the backgoundPanel
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETBACKGROUNDIMAGE") );
		}
	}
	
	/**
	 * Writes one horizontal run of imageData starting at (x, y) into the panel's loading image,
	 * and returns at once if no loading image exists.
	 */
	public void setBackgroundImageBlock( int y, int x, int[] imageData )
	{
		BufferedImage image = backgroundPanel.getLoadingBackgroundImage();
				
		//return if the background image isn't loaded
		if (image == null) return;
				
		// For a tiled background the run is in tile coordinates and is copied into every tile,
		// clipped at the screen edge. Example: width 100 and tileWidth 40 give 3 columns, so a
		// pixel at x 10 lands at 10, 50 and 90.
		if (showBackground == NetfittiSettings.TILEDIMAGE && tileHeight > 0 && tileWidth > 0)
		{
			int rows = (int) Math.ceil( ((float) height) / tileHeight);
			int cols = (int) Math.ceil( ((float) width) / tileWidth );
			
			for (int j = 0; j < rows; j++)
				for (int i = 0; i < cols; i++)
					for (int k = 0; k < imageData.length; k++)
					{
						int xx = i * tileWidth + x + k;
						int yy = j * tileHeight + y;

						if (xx < width && yy < height)
							image.setRGB(xx, yy, imageData[k]);
					}
		}
		else
		{
			for (int k = 0; k < imageData.length; k++)
				image.setRGB(x + k, y, imageData[k]);
		}
		
		pixelsReceived += imageData.length;
		
		if (actionListener != null) {
			//uses the loading image of the backgoundPanel
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "SETBACKGROUNDIMAGEBLOCK") );
		}
				
		// Loading ends when a run on the last row reaches the last column, or when enough pixels
		// arrived to fill one tile or the whole screen. Example: a 640 by 640 screen ends on a run
		// at y 639 reaching x 639, or after 409600 pixels.
		boolean lastBlock = false;
		
		if (showBackground == TILEDIMAGE)
			lastBlock = (y == tileHeight-1) && ( x + imageData.length - 1 >= tileWidth - 1 );
		else
			lastBlock = (y == height-1) && ( x + imageData.length - 1 >= width - 1 );
		
		if (lastBlock || (showBackground == TILEDIMAGE && pixelsReceived >= tileWidth*tileHeight) || pixelsReceived >= width*height)
			backgroundPanel.setLoadingBackground( false );
	}
	
	/**
	 * Asks the listener to show the palette through the command Palette.
	 */
	public void showPalette()
	{
		if (actionListener != null)
			actionListener.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Palette") );		
	}
}
