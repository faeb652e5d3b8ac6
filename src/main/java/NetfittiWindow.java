import java.awt.AWTException;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.apple.eio.FileManager;

import org.solrono.doc.DocWindow;
import org.solrono.doc.ErrorDialog;
import org.solrono.game.EntityVector;
import org.solrono.game.Sound;
import org.solrono.net.game.ChatPanel;

/**
 * A Netfitti document window: the canvas, the info panel and the status
 * panel of one session.
 */
public class NetfittiWindow extends DocWindow
{
	public static String fileExtension = ".ftti";
	public static NetfittiWindow frontWindow;

	// Kept in the application's window list while not shown (session dialog up) or in full screen.
	public boolean stayOpen = true;

	protected Image[] images;
	protected Sound[] sounds;

	protected FittiPanel fittiPanel;
	protected ChatPanel chatPanel;
	protected InfoPanel infoPanel;
	protected StatusPanel statusPanel;
	protected NetfittiGame game;
	protected PasswordDialog passwordDialog;
	protected Timer repaintTimer;

	// The screen settings the canvas shows; CHECKSCREENSETTINGS comes with every status change,
	// so only a difference from these is acted on.
	protected int shownWidth, shownHeight, shownBackground, shownPageNum;
	protected String shownLocation;

	public NetfittiWindow( int width, int height, Image[] images, Sound[] sounds )
	{
		super( width, height );
		this.images = images;
		this.sounds = sounds;
	}

	public NetfittiWindow( int width, int height, Image[] images, Sound[] sounds, String path )
	{
		this( width, height, images, sounds, new File( path ) );
	}

	public NetfittiWindow( int width, int height, Image[] images, Sound[] sounds, File file )
	{
		super( width, height, file );
		this.images = images;
		this.sounds = sounds;
	}

	public void setupSettings()
	{
		settings = new NetfittiSettings();
	}

	public void setupMenuBar()
	{
		mb = new NetfittiMenuBar( this, true );
		setJMenuBar( mb );
	}

	/**
	 * Takes the values of s: the application's defaults, or this window's own settings from the
	 * Settings dialog. Other settings objects are live (client, server, listeners), so only their
	 * saved fields are copied.
	 */
	public void setNetfittiSettings( NetfittiSettings s )
	{
		// Passing this window's own settings changes no fields, so the window is only marked
		// dirty. The write and read round trip copies exactly the fields that write saves.
		if (s != settings)
		{
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				s.write( new DataOutputStream( bytes ) );
				settings.read( new DataInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ) );
			} catch (IOException e) {
				ErrorDialog.showError( e, "Problems copying the settings!", this );
			}
		}
		else
			dirty = true;

		// Before init there is no canvas to apply the rendering to.
		if (fittiPanel != null)
			applyRendering();
	}

	protected void applyRendering()
	{
		NetfittiSettings settings = (NetfittiSettings) this.settings;

		fittiPanel.setAntiAliasing( settings.antiAliasing );
		fittiPanel.setRenderQuality( settings.quality );
		statusPanel.setAntiAliasing( settings.antiAliasing );
		statusPanel.setRenderQuality( settings.quality );
		// The repaint timer sees this flag within 40 ms.
		settings.repaint = true;
	}

	/**
	 * Lays out the canvas, the info panel and the status panel and opens the session dialog.
	 */
	public void init()
	{
		final NetfittiSettings settings = (NetfittiSettings) this.settings;

		// before any connect: the client and server copy the listeners when they are set up
		settings.addActionListener( this );

		fittiPanel = new FittiPanel( settings );
		// NetfittiServer reads the pixels of the background from this panel when it answers a
		// request.
		settings.backgroundPanel = fittiPanel;
		chatPanel = new ChatPanel( 216, 200, settings );
		infoPanel = new InfoPanel( settings, chatPanel );
		statusPanel = new StatusPanel( 200, 114 );
		applyRendering();

		// The canvas sits at (0,0) and takes all spare space. The status panel goes below it and
		// grows only in width. The info panel spans both rows to the right.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = c.weighty = 1;
		c.gridx = c.gridy = 0;
		c.gridwidth = 1;
		JScrollPane scrollPane = new JScrollPane( fittiPanel );
		gridBag.setConstraints( scrollPane, c );
		getContentPane().add( scrollPane );

		c.weighty = 0;
		c.gridy = 1;
		gridBag.setConstraints( statusPanel, c );
		getContentPane().add( statusPanel );

		c.weightx = 0;
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 2;
		gridBag.setConstraints( infoPanel, c );
		getContentPane().add( infoPanel );

		addWindowListener( new WindowAdapter() {
			public void windowActivated( WindowEvent e )
			{
				frontWindow = NetfittiWindow.this;
				NetfittiMenuBar.updateWindowsState( NetfittiWindow.this );
			}
		});

		// The timer fires every 40 ms on the event thread. It turns the game's change flag into
		// the document's dirty flag and repaints only when asked.
		repaintTimer = new Timer( 40, new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				if (game != null && game.changed)
				{
					game.changed = false;
					dirty = true;
				}
				if (settings.repaint)
				{
					settings.repaint = false;
					fittiPanel.repaint();
					statusPanel.repaint();
				}
			}
		});

		// the canvas starts blank; a background of the settings (e.g. read from a file) is then loaded
		shownWidth = settings.width;
		shownHeight = settings.height;
		// NONE makes any background in the settings count as a change, so checkScreenSettings
		// below loads it and sends it.
		shownBackground = NetfittiSettings.NONE;
		shownLocation = settings.backgroundLocation;
		shownPageNum = settings.pageNum;
		checkScreenSettings();

		new NetfittiGameSettingsDialog( settings, this, "Netfitti", false ).setVisible( true );
	}

	public void openInit()
	{
		init();
	}

	/**
	 * Called by the session dialog when drawing starts: creates the game, joins it to the
	 * client, server and panels, and shows the window. Only the first call does anything.
	 */
	public synchronized void start()
	{
		// Synchronized with the null check, so two calls cannot create two games.
		if (game != null)
			return;

		NetfittiSettings settings = (NetfittiSettings) this.settings;

		game = new NetfittiGame( settings.width, settings.height, images, sounds, settings );
		game.menuBar = (NetfittiMenuBar) mb;
		settings.client.setGame( game );
		if (settings.isServer)
			((NetfittiServer) settings.server).itsGame = game;
		fittiPanel.setGame( game );
		infoPanel.setGame( game );
		statusPanel.setGame( game );
		// the shapes of a document opened, as read: no unsaved change
		if (readShapes != null)
			game.setShapes( readShapes );
		// Cleared after setShapes, so the timer does not mark a freshly opened document dirty.
		game.changed = false;

		// Showing the window and starting the timer run on the event thread.
		SwingUtilities.invokeLater( new Runnable() {
			public void run()
			{
				((NetfittiMenuBar) mb).setAlignEnabled( false );
				setVisible( true );
				NetfittiMenuBar.addWindowToMenubars( NetfittiWindow.this );
				repaintTimer.start();
			}
		});
	}

	/**
	 * Loads a background or image shape source, from a file or a URL: an Image for the image
	 * types (1, 2, 4), a Pdf (3) or a QTMovie (5). Null if it does not load.
	 */
	public Object loadObject( int type, String location, boolean startDownload )
	{
		try {
			// A location that is not an existing file is taken as a URL. A malformed URL throws,
			// and null is returned.
			File file = new File( location );

			switch (type)
			{
				case NetfittiSettings.IMAGE:
				case NetfittiSettings.TILEDIMAGE:
					return file.isFile() ? ImageIO.read( file ) : ImageIO.read( new URL( location ) );
				case NetfittiSettings.PDF:
					return file.isFile() ? new Pdf( file ) : new Pdf( new URL( location ), startDownload );
				case NetfittiSettings.QTIMAGE:
					QTImage qtImage = file.isFile() ? new QTImage( file ) : new QTImage( new URL( location ) );
					Dimension size = qtImage.getSize();
					// The QuickTime image is drawn once into an ARGB image of its own size.
					BufferedImage image = new BufferedImage( size.width, size.height, BufferedImage.TYPE_INT_ARGB );
					qtImage.draw( image, size.width, size.height, this );
					return image;
				case NetfittiSettings.QTMOVIE:
					return file.isFile() ? new QTMovie( file ) : new QTMovie( new URL( location ), startDownload );
			}
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}
		// This covers a type with no case (NONE), any exception, and a Pdf or QuickTime class that
		// cannot be loaded.
		return null;
	}

	/** The image of a loaded object, a PDF page or movie frame (page from 0) drawn at w x h. */
	protected BufferedImage getPageImage( Object object, int w, int h, int page )
	{
		// A plain image comes back as it is, not scaled to w x h.
		if (object == null || object instanceof BufferedImage)
			return (BufferedImage) object;

		BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
		try {
			// Pdf pages count from 0. QTMovie pages count from 1, hence page + 1: pageNum 0 draws
			// movie page 1.
			if (object instanceof Pdf)
				image.getGraphics().drawImage( ((Pdf) object).getPageImage( page, w, h, this ), 0, 0, this );
			else
				((QTMovie) object).drawPage( page + 1, image, w, h, this );
		} catch (Exception e) {
			// Null here makes showScreenSettings report that the background does not load.
			return null;
		}
		return image;
	}

	protected boolean screenSettingsChanged()
	{
		NetfittiSettings settings = (NetfittiSettings) this.settings;

		// backgroundLocation must not be null, or equals throws.
		return settings.width != shownWidth || settings.height != shownHeight || settings.showBackground != shownBackground
			|| !settings.backgroundLocation.equals( shownLocation ) || settings.pageNum != shownPageNum;
	}

	protected void setShownScreenSettings()
	{
		NetfittiSettings settings = (NetfittiSettings) this.settings;

		shownWidth = settings.width;
		shownHeight = settings.height;
		shownBackground = settings.showBackground;
		shownLocation = settings.backgroundLocation;
		shownPageNum = settings.pageNum;
		fittiPanel.setScreenSize( settings.width, settings.height );
	}

	/**
	 * Sizes the canvas and loads the background of the settings. False, with the canvas
	 * unchanged, if the background does not load.
	 */
	protected boolean showScreenSettings()
	{
		NetfittiSettings settings = (NetfittiSettings) this.settings;
		Object object = null;
		BufferedImage image = null;
		boolean downloading = false;

		if (settings.showBackground != NetfittiSettings.NONE)
		{
			object = loadObject( settings.showBackground, settings.backgroundLocation, true );

			// a document from a URL is drawn when its download is done (DOWNLOADED)
			if (object instanceof Pdf && ((Pdf) object).isDownloading())
				((Pdf) object).addActionListener( this );
			else if (object instanceof QTMovie && ((QTMovie) object).isDownloading())
				((QTMovie) object).addActionListener( this );
			else if ((image = getPageImage( object, settings.width, settings.height, settings.pageNum )) == null)
				return false;
			// Image is still null only for an object that is downloading, so the canvas waits for
			// DOWNLOADED.
			downloading = image == null;

			// A page count that cannot be read leaves numPages as it was. A movie that is still
			// downloading is not asked.
			try {
				if (object instanceof Pdf)
					settings.numPages = ((Pdf) object).getNumPages();
				else if (object instanceof QTMovie && !downloading)
					settings.numPages = ((QTMovie) object).getNumPages();
			} catch (Exception e) {
			}
		}

		settings.backgroundObject = object;
		settings.backgroundObjectType = settings.showBackground;
		setShownScreenSettings();
		// With NONE, the image is null, which clears the canvas background.
		if (!downloading)
			fittiPanel.setBackground( image, settings.showBackground == NetfittiSettings.TILEDIMAGE, true );
		fittiPanel.setLoadingBackground( downloading );
		settings.repaint = true;

		return true;
	}

	/**
	 * A local change (Settings dialog, host's Settings tab, file read): shown here and sent to
	 * every participant (21), with its pixels if a participant's file. A background that does
	 * not load is reported and the previous one kept.
	 */
	protected void checkScreenSettings()
	{
		NetfittiSettings settings = (NetfittiSettings) this.settings;

		if (!screenSettingsChanged())
			return;

		if (!showScreenSettings())
		{
			// The failing location is kept for the message before the fields are reset to what is
			// shown.
			String location = settings.backgroundLocation;

			settings.width = shownWidth;
			settings.height = shownHeight;
			settings.showBackground = shownBackground;
			settings.backgroundLocation = shownLocation;
			settings.pageNum = shownPageNum;
			// Listeners see the restored values, not the ones that failed.
			settings.updateListeners();

			if (NetfittiSettings.showMessageDialogs)
				ErrorDialog.showError( "Could not load the background: " + location,
					"Check the location and the type of background.", this );
			return;
		}

		if (settings.client != null)
			((NetfittiClient) settings.client).setScreenSettings( settings.width, settings.height, settings.showBackground,
				settings.backgroundLocation, settings.pageNum, settings.numPages );
		// the others cannot read a file of a participant's computer: they get its pixels (the host's on request, 105)
		if (settings.client != null && !settings.isServer && fittiPanel.getBackgroundImage() != null
			&& new File( settings.backgroundLocation ).isFile())
			((NetfittiClient) settings.client).startSendImageThread( fittiPanel.getBackgroundImage() );
	}

	/**
	 * A change from another participant (21): shown here; a location that does not load here
	 * is replaced by the host's pixels (105), or at the host by the pixels its sender uploads.
	 */
	protected void setScreenSettings()
	{
		NetfittiSettings settings = (NetfittiSettings) this.settings;

		// An unchanged 21 only ends the loading state.
		if (!screenSettingsChanged())
			fittiPanel.setLoadingBackground( false );
		else if (!showScreenSettings())
		{
			// The failed settings are still recorded as shown, so a repeated identical 21 is not
			// retried. The canvas takes the new size while the pixels come.
			setShownScreenSettings();
			if (settings.client != null && !settings.isServer)
				((NetfittiClient) settings.client).requestImage();
		}
	}

	public void setImageShapeSettings( ImageShape shape, int fileType, int pageNum, int width, int height, String location )
	{
		NetfittiClient client = (NetfittiClient) ((NetfittiSettings) settings).client;
		int index = game.getShapes().indexOf( shape );

		shape.fileType = fileType;
		shape.pageNum = pageNum;
		shape.setSourceLocation( location );
		// A source that does not load gives the shape a null image.
		shape.setImage( getPageImage( loadObject( fileType, location, false ), width, height, pageNum ) );
		shape.setLoading( false );

		client.setShapeSource( location, index );
		client.setImageShapeDimensions( index, shape.defaultWidth, shape.defaultHeight, width, height );
		// the others cannot read a file of this computer: they get its pixels
		if (new File( location ).isFile())
			client.startSendImageShapeThread( index );
	}

	public void setGameRepaint( boolean repaint )
	{
		((NetfittiSettings) settings).repaint = repaint;
	}

	public void actionPerformed( final ActionEvent e )
	{
		NetfittiSettings settings = (NetfittiSettings) this.settings;
		String command = e.getActionCommand();

		// Only a flag is set, so this is handled on any thread without going to the event thread.
		if (command.equals( "SETBACKGROUNDIMAGEBLOCK" ))
			settings.repaint = true;
		else if (!SwingUtilities.isEventDispatchThread())
		{
			// settings events come from the network and connect threads
			SwingUtilities.invokeLater( new Runnable() {
				public void run()
				{
					// The same event is handled again, now on the event thread.
					actionPerformed( e );
				}
			});
		}
		else if (command.equals( "SERVERMESSAGE" ) || command.equals( "ADDMESSAGE" ) || command.equals( "ADDOWNMESSAGE" ))
			chatPanel.actionPerformed( e );
		else if (command.equals( "CHECKSCREENSETTINGS" ))
			checkScreenSettings();
		else if (command.equals( "SETSCREENSETTINGS" ))
			setScreenSettings();
		else if (command.equals( "SETBACKGROUNDIMAGE" ))
			setShownScreenSettings();
		else if (command.equals( "DOWNLOADED" ) && e.getSource() == settings.backgroundObject)
		{
			// A DOWNLOADED from an object that is no longer the background was filtered out above.
			// The page is drawn at the canvas size.
			fittiPanel.setBackground( getPageImage( settings.backgroundObject, settings.width, settings.height, settings.pageNum ),
				false, true );
			fittiPanel.setLoadingBackground( false );
		}
		else if (command.equals( "PASSWORD" ))
		{
			// the server asks once for each message it holds back: one dialog at a time
			if (passwordDialog == null || !passwordDialog.isDisplayable())
			{
				passwordDialog = new PasswordDialog( this, (NetfittiClient) settings.client );
				passwordDialog.setVisible( true );
			}
		}
		else if (command.equals( "SETUPIMAGESHAPE" ))
			new ImageShapeDialog( (ImageShape) e.getSource(), this ).setVisible( true );
		else if (command.equals( "DESELECTALL" ))
		{
			if (game != null)
				game.deselectAll();
		}
		else if (command.equals( "Settings..." ))
			new NetfittiSettingsDialog( settings, this, "Settings", false ).setVisible( true );
		else if (command.equals( "Print..." ))
			print();
		else if (command.equals( "Capture Screen" ))
			captureScreen( new Rectangle( Toolkit.getDefaultToolkit().getScreenSize() ) );
		else if (game != null && game.menuCommand( command ))
			return;
		else if (e.getSource() instanceof JMenuItem || command.equals( "Palette" ))
			super.actionPerformed( e );
	}

	/**
	 * Closing asks to save changes (DocWindow), then leaves the session without the
	 * "Disconnected" message. A screen switch only hides the window.
	 */
	public synchronized void dispose()
	{
		if (switchingScreen)
		{
			setVisible( false );
			return;
		}

		if (fullscreen)
			restoreScreen();
		// DocWindow's dispose keeps the window open when the save prompt is cancelled. This flag
		// tells that case apart below.
		boolean shown = isDisplayable();
		super.dispose();
		// closing was cancelled
		if (shown && isDisplayable())
			return;

		NetfittiSettings settings = (NetfittiSettings) this.settings;

		if (repaintTimer != null)
			repaintTimer.stop();
		// Cleared before disconnecting, so no "Disconnected" message appears.
		settings.showMessageDialog = false;
		settings.disconnect();
		NetfittiMenuBar.removeWindowFromMenubars( this );
		if (frontWindow == this)
			frontWindow = null;
		stayOpen = false;
	}

	// Documents, printing, screen capture and full screen.

	// The shapes readFile read, for start() to hand to the game. No initialiser: readFile runs
	// inside the super constructor.
	protected EntityVector readShapes;

	// Where the canvas was while it is in the full-screen frame, and the timer that draws that frame.
	protected Container canvasParent;
	protected Timer fullScreenTimer;

	protected String appendExtension( String name )
	{
		// The check ignores case: "a.FTTI" is kept as it is.
		if (name.toLowerCase().endsWith( fileExtension ))
			return name;
		return name + fileExtension;
	}

	/**
	 * A document is the settings followed by the shapes. False if it could not be written.
	 */
	public boolean writeFile( File file )
	{
		try {
			DataOutputStream out = new DataOutputStream( new FileOutputStream( file ) );
			settings.write( out );
			if (game != null)
				synchronized (game.getShapes()) {
					game.getShapes().write( out );
					game.changed = false;
				}
			out.close();
			if (Netfitti.MACOSX)
				FileManager.setFileTypeAndCreator( file.getPath(), 1182037097, 1315271782 );
			return true;
		} catch (IOException e) {
			ErrorDialog.showError( e, "Problems writing file!", this );
			return false;
		}
	}

	/**
	 * Reads the settings, then the shapes; a file of settings only has none. False if it could
	 * not be read.
	 */
	public boolean readFile( File file )
	{
		try {
			DataInputStream in = new DataInputStream( new FileInputStream( file ) );
			settings.read( in );
			// This is always a new vector, empty for a settings-only file, so start() replaces the
			// game's shapes with exactly what was read.
			readShapes = new EntityVector();
			// Any bytes after the settings are the shapes.
			if (in.available() > 0)
				readShapes.read( in );
			in.close();
			return true;
		} catch (IOException e) {
			ErrorDialog.showError( e, "Problems reading file!", this );
			return false;
		}
	}

	/**
	 * Prints the canvas after the print dialog; cancelling it prints nothing.
	 */
	public void print()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		if (job.printDialog())
			print( job );
	}

	/**
	 * Prints the canvas, background and shapes, on one page, scaled down to fit.
	 */
	public void print( PrinterJob job )
	{
		job.setJobName( name );
		job.setPrintable( new Printable() {
			public int print( Graphics g, PageFormat pf, int page )
			{
				// Everything fits on one page, so any later page does not exist.
				if (page > 0)
					return NO_SUCH_PAGE;
				// Never scaled up. For example, a 400-wide printable area and an 800-wide canvas
				// give 0.5.
				double scale = Math.min( 1, Math.min( pf.getImageableWidth() / fittiPanel.getWidth(),
					pf.getImageableHeight() / fittiPanel.getHeight() ) );
				((Graphics2D) g).translate( pf.getImageableX(), pf.getImageableY() );
				((Graphics2D) g).scale( scale, scale );
				fittiPanel.print( g );
				return PAGE_EXISTS;
			}
		} );
		try {
			job.print();
		} catch (PrinterException e) {
			ErrorDialog.showError( e, "Problems printing!", this );
		}
	}

	/**
	 * Makes the area of the screen the background of every participant (106/107); the status
	 * line shows "Sending image..." meanwhile.
	 */
	public void captureScreen( Rectangle area )
	{
		NetfittiSettings s = (NetfittiSettings) settings;
		try {
			BufferedImage image = new Robot().createScreenCapture( area );
			s.backgroundObject = image;
			s.setBackgroundImage( image );
			fittiPanel.setBackground( image, s.showBackground == NetfittiSettings.TILEDIMAGE, true );
			if (s.client != null)
				((NetfittiClient) s.client).startSendImageThread( image );
		} catch (AWTException e) {
			ErrorDialog.showError( e, "Unable to capture the screen!", this );
		}
	}

	/**
	 * Moves the canvas into the full-screen frame. The frame ignores repaints, so a timer draws
	 * the canvas and the status and chat overlays; F1, the key of Full-Screen, restores the window.
	 */
	public void setupFullScreenInterface( JFrame frame )
	{
		// The parent is kept so restoreScreen can put the canvas back.
		canvasParent = fittiPanel.getParent();
		fittiPanel.fullScreen = true;
		// A lone component with default GridBag constraints is centred at its preferred size.
		frame.getContentPane().setLayout( new GridBagLayout() );
		frame.getContentPane().add( fittiPanel );

		// This works while the frame has focus, whichever component holds it.
		frame.getRootPane().registerKeyboardAction( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				restoreScreen();
			}
		}, KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );

		fullScreenTimer = new Timer( 40, new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				drawFullScreen();
			}
		} );
		fullScreenTimer.start();
	}

	/**
	 * Draws the canvas where it lies in the full-screen frame, the title and players at the top
	 * left, the chat at the top right and the size or page and status at the bottom.
	 */
	protected void drawFullScreen()
	{
		BufferStrategy bs = fullscreenFrame.getBufferStrategy();
		// Nothing is drawn until the frame is full screen and has a buffer strategy.
		if (!fullscreen || bs == null)
			return;
		int w = fullscreenFrame.getWidth();
		int h = fullscreenFrame.getHeight();

		Graphics g = bs.getDrawGraphics();
		g.setColor( Color.black );
		g.fillRect( 0, 0, w, h );
		// The canvas is drawn where the layout placed it in the frame.
		Point p = SwingUtilities.convertPoint( fittiPanel, 0, 0, fullscreenFrame );
		Graphics canvas = g.create( p.x, p.y, fittiPanel.getWidth(), fittiPanel.getHeight() );
		fittiPanel.paint( canvas );
		canvas.dispose();

		if (game != null)
		{
			statusPanel.drawPlayers( g, 10, statusPanel.drawTitle( g, 10, 10, 200, 0 ), 200, 0 );
			statusPanel.drawRunningInfo( g, w/2, h - 4, w - 8, 14, 4 );
		}
		g.setColor( Color.white );
		chatPanel.drawMessageArea( g, w - 310, 10, 300, h/3, 0 );
		g.dispose();
		bs.show();
	}

	public synchronized boolean restoreScreen()
	{
		if (fullScreenTimer != null)
			fullScreenTimer.stop();
		fittiPanel.fullScreen = false;
		// Null if the window was never in full screen.
		if (canvasParent != null)
			canvasParent.add( fittiPanel );
		return super.restoreScreen();
	}
}
