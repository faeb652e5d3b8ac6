import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.solrono.doc.DocWindow;
import org.solrono.doc.GoAwayDialog;
import org.solrono.game.Game;

/** The main window through real sessions on loopback under Xvfb. */
public class WindowTest extends TestSupport
{
	/**
	 * Made once for the whole class in files().
	 */
	static File dir, red, blue, pdf, movie;
	List<NetfittiWindow> windows = new ArrayList<NetfittiWindow>();

	static void edt( Runnable r ) throws Exception { SwingUtilities.invokeAndWait( r ); }

	static BufferedImage image( int w, int h, Color c )
	{
		BufferedImage img = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = img.createGraphics();
		g.setColor( c );
		g.fillRect( 0, 0, w, h );
		return img;
	}

	@BeforeClass public static void files() throws Exception
	{
		NetfittiSettings.showMessageDialogs = false;
		dir = java.nio.file.Files.createTempDirectory( "window" ).toFile();
		ImageIO.write( image( 50, 40, Color.red ), "png", red = new File( dir, "red.png" ) );
		ImageIO.write( image( 30, 20, Color.blue ), "png", blue = new File( dir, "blue.png" ) );
		// a two-frame movie: red, then blue
		ImageWriter wr = ImageIO.getImageWritersByFormatName( "tiff" ).next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream( movie = new File( dir, "movie.tif" ) )) {
			wr.setOutput( out );
			wr.prepareWriteSequence( null );
			wr.writeToSequence( new IIOImage( image( 8, 8, Color.red ), null, null ), null );
			wr.writeToSequence( new IIOImage( image( 8, 8, Color.blue ), null, null ), null );
			wr.endWriteSequence();
		}
		// a one-page PDF, 200 x 100
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Resources << >> /Contents 4 0 R >>",
			"<< /Length 0 >>\nstream\n\nendstream" };
		// Written as ISO-8859-1, one byte per char, so b.length() gives the byte offsets the xref
		// table needs.
		StringBuilder b = new StringBuilder( "%PDF-1.4\n" );
		int[] off = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			off[i] = b.length();
			b.append( i + 1 ).append( " 0 obj\n" ).append( objs[i] ).append( "\nendobj\n" );
		}
		int xref = b.length();
		// 5 entries: the free entry 0 and the four objects. Each is exactly 20 bytes: 10 + 1 + 5 +
		// 1 + 1 + 1 + 1.
		b.append( "xref\n0 5\n0000000000 65535 f \n" );
		for (int o : off)
			b.append( String.format( "%010d 00000 n \n", o ) );
		// startxref points at the byte offset of the xref table.
		b.append( "trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n" );
		try (FileOutputStream out = new FileOutputStream( pdf = new File( dir, "page.pdf" ) )) {
			out.write( b.toString().getBytes( "ISO-8859-1" ) );
		}
	}

	@After public void close() throws Exception
	{
		// Disposal runs with inApplet set, as the closing tests do, and is reset so the next test
		// starts without it.
		DocWindow.inApplet = true;
		edt( () -> {
			for (NetfittiWindow w : windows)
				w.dispose();
			for (Window w : Window.getWindows())
				w.dispose();
		});
		DocWindow.inApplet = false;
		// closingLeavesTheSessionQuietly turns dialogs on; they are turned off again here.
		NetfittiSettings.showMessageDialogs = false;
	}

	static NetfittiSettings s( NetfittiWindow w ) { return (NetfittiSettings) w.getSettings(); }

	/** A window as Netfitti.newWindow makes it, session dialog up. */
	NetfittiWindow window( boolean host, int port, String name ) throws Exception
	{
		NetfittiSettings d = new NetfittiSettings();
		d.isServer = host;
		d.port = port;
		d.serverStr = "127.0.0.1";
		d.thisPlayerName = name;
		// The name "locked" puts a password on the host, which the password dialog test uses.
		d.hasPassword = name.equals( "locked" );
		d.passwordString = "pw";
		NetfittiWindow w = new NetfittiWindow( 778, 703, new Image[4], null );
		windows.add( w );
		w.setNetfittiSettings( d );
		w.init();
		return w;
	}

	static void connect( NetfittiWindow w ) throws Exception
	{
		NetfittiSettings s = s( w );
		// CONNECTED comes once the connection is set up, player list and status requested
		boolean[] connected = new boolean[1];
		// |= keeps it true once CONNECTED has been seen.
		s.addActionListener( e -> connected[0] |= e.getActionCommand().equals( "CONNECTED" ) );
		s.connect();
		waitFor( () -> connected[0] );
	}

	/** Connects, enters as a player and starts drawing the way the session dialog does. */
	static void join( NetfittiWindow w ) throws Exception
	{
		NetfittiSettings s = s( w );
		connect( w );
		s.setPlayer( s.thisPlayerName );
		waitFor( () -> s.players.indexOf( s.thisPlayerName, s.thisPlayerLocation ) != -1 );
		// The same steps as the session dialog, then its startPlay on the event thread.
		s.assignPlayerIndex();
		NetfittiGameSettingsDialog d = null;
		for (Window x : w.getOwnedWindows())
			if (x instanceof NetfittiGameSettingsDialog && x.isShowing())
				d = (NetfittiGameSettingsDialog) x;
		final NetfittiGameSettingsDialog dialog = d;
		edt( () -> dialog.startPlay() );
		waitFor( w::isShowing );
		// An empty task waits until events queued before it have run.
		edt( () -> { } );
	}

	NetfittiWindow[] session() throws Exception
	{
		int port;
		try (ServerSocket ss = new ServerSocket( 0 )) { port = ss.getLocalPort(); }
		NetfittiWindow h = window( true, port, "host" ), j = window( false, port, "guest" );
		// The host joins first so the server exists before the guest connects.
		join( h );
		join( j );
		waitFor( () -> s( h ).players.size() == 2 && s( j ).players.size() == 2 );
		return new NetfittiWindow[] { h, j };
	}

	static void change( NetfittiWindow w, int type, File f, int width ) throws Exception
	{
		NetfittiSettings s = s( w );
		// All fields are set and the listeners told in one event-thread task, so they never see a
		// half-made change.
		edt( () -> {
			s.showBackground = type;
			s.backgroundLocation = f.getPath();
			s.width = width;
			s.updateListeners();
		});
	}

	@Test public void startLaysOutTheCanvasAndJoinsTheGameOnce() throws Exception
	{
		int port;
		try (ServerSocket ss = new ServerSocket( 0 )) { port = ss.getLocalPort(); }
		NetfittiWindow h = window( true, port, "host" );
		assertSame( h.fittiPanel, s( h ).backgroundPanel );
		assertNotNull( SwingUtilities.getAncestorOfClass( JScrollPane.class, h.fittiPanel ) );
		assertEquals( new Dimension( 640, 640 ), h.fittiPanel.getPreferredSize() );
		assertNotNull( showing( NetfittiGameSettingsDialog.class ) );
		assertFalse( h.isShowing() );
		assertTrue( h.stayOpen );

		join( h );
		NetfittiGame game = h.game;
		assertSame( game, ((NetfittiServer) s( h ).server).itsGame );
		assertEquals( Game.RUNNING, s( h ).client.getGameStatus() );
		// A second start() must keep the game joined the first time.
		h.start();
		assertSame( game, h.game );
	}

	@Test public void chatLinesReachEveryParticipantOwnOnTheRight() throws Exception
	{
		NetfittiWindow[] w = session();
		s( w[0] ).setMessage( "hello there" );
		for (NetfittiWindow x : w)
			waitFor( () -> x.chatPanel.getMessageArea().getText().contains( "hello there" ) );
		StyledDocument own = w[0].chatPanel.getMessageArea().getStyledDocument();
		int at = w[0].chatPanel.getMessageArea().getText().indexOf( "hello there" );
		assertEquals( StyleConstants.ALIGN_RIGHT, StyleConstants.getAlignment( own.getParagraphElement( at ).getAttributes() ) );
	}

	@Test public void screenSettingsReachEveryParticipantAndPixelsReplaceWhatCannotLoad() throws Exception
	{
		NetfittiWindow[] w = session();
		change( w[0], NetfittiSettings.IMAGE, red, 50 );
		waitFor( () -> w[1].fittiPanel.getBackgroundImage() != null && s( w[1] ).width == 50 );
		// (49, 39) is the bottom-right pixel of the 50 x 40 red image.
		assertEquals( Color.red.getRGB(), w[1].fittiPanel.getBackgroundImage().getRGB( 49, 39 ) );

		// as the protocol does on a 21 whose location does not load here: the host's pixels come
		new Thread( () -> s( w[1] ).setScreenSettings( -1, -1, NetfittiSettings.IMAGE, "/no/such.png", 0, 0 ) ).start();
		waitFor( () -> w[1].fittiPanel.getLoadingBackgroundImage() != null
			&& w[1].fittiPanel.getLoadingBackgroundImage().getRGB( 49, 39 ) == Color.red.getRGB() );
	}

	@Test public void aParticipantsBackgroundFromItsOwnFileReachesEveryone() throws Exception
	{
		NetfittiWindow[] w = session();
		NetfittiWindow ivy = window( false, s( w[0] ).port, "ivy" );
		join( ivy );
		change( w[0], NetfittiSettings.IMAGE, red, 50 );
		for (NetfittiWindow x : new NetfittiWindow[] { w[1], ivy })
			waitFor( () -> x.fittiPanel.getBackgroundImage() != null && s( x ).width == 50 );

		// a file on Ivy's computer alone: gone once she has loaded it
		BufferedImage pic = new BufferedImage( 200, 100, BufferedImage.TYPE_INT_RGB );
		// Every pixel value depends on x and y, e.g. (1, 2) is 65536 + 512 + 3 = 66051. Comparing
		// all 20000 checks position as well as colour.
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 200; x++)
				pic.setRGB( x, y, x * 65536 + y * 256 + x + y );
		File own = new File( dir, "ivy.png" );
		ImageIO.write( pic, "png", own );
		edt( () -> {
			s( ivy ).showBackground = NetfittiSettings.IMAGE;
			s( ivy ).backgroundLocation = own.getPath();
			s( ivy ).width = 200;
			s( ivy ).height = 100;
			s( ivy ).updateListeners();
			// Deleted right after loading, so the others can only get it as pixels from Ivy.
			own.delete();
		});
		int[] want = pic.getRGB( 0, 0, 200, 100, null, 0, 200 );
		for (NetfittiWindow x : new NetfittiWindow[] { w[0], w[1], ivy })
			waitFor( () -> s( x ).width == 200 && s( x ).height == 100 && own.getPath().equals( s( x ).backgroundLocation )
				&& x.fittiPanel.getBackgroundImage().getWidth() == 200 && x.fittiPanel.getBackgroundImage().getHeight() == 100
				&& java.util.Arrays.equals( want, x.fittiPanel.getBackgroundImage().getRGB( 0, 0, 200, 100, null, 0, 200 ) ) );
	}

	@Test public void aBackgroundThatDoesNotLoadKeepsThePreviousAndIsNotSent() throws Exception
	{
		NetfittiWindow[] w = session();
		change( w[0], NetfittiSettings.IMAGE, red, 50 );
		waitFor( () -> w[1].fittiPanel.getBackgroundImage() != null );
		BufferedImage before = w[0].fittiPanel.getBackgroundImage();
		Vector seen = new Vector();
		s( w[1] ).addActionListener( e -> {
			if (e.getActionCommand().equals( "SETSCREENSETTINGS" ))
				seen.add( s( w[1] ).backgroundLocation );
		});

		// A file that does not load keeps the previous image and location.
		change( w[0], NetfittiSettings.IMAGE, new File( dir, "missing.png" ), 50 );
		assertSame( before, w[0].fittiPanel.getBackgroundImage() );
		assertEquals( red.getPath(), s( w[0] ).backgroundLocation );

		change( w[0], NetfittiSettings.TILEDIMAGE, blue, 50 );
		waitFor( () -> seen.contains( blue.getPath() ) );
		// Only the blue change was seen, so the missing file was never sent.
		assertEquals( 1, seen.size() );
	}

	@Test public void loadObjectGivesEachTypeAndPagesCountFromZero() throws Exception
	{
		NetfittiWindow w = window( true, 0, "host" );
		assertEquals( 50, ((Image) w.loadObject( NetfittiSettings.IMAGE, red.getPath(), false )).getWidth( null ) );
		assertEquals( 50, ((Image) w.loadObject( NetfittiSettings.TILEDIMAGE, red.toURI().toString(), false )).getWidth( null ) );
		assertEquals( 30, ((Image) w.loadObject( NetfittiSettings.QTIMAGE, blue.getPath(), false )).getWidth( null ) );
		assertEquals( 1, ((Pdf) w.loadObject( NetfittiSettings.PDF, pdf.getPath(), false )).getNumPages() );
		QTMovie m = (QTMovie) w.loadObject( NetfittiSettings.QTMOVIE, movie.getPath(), false );
		assertEquals( 2, m.getNumPages() );
		assertEquals( Color.red.getRGB(), w.getPageImage( m, 8, 8, 0 ).getRGB( 4, 4 ) );
		assertEquals( Color.blue.getRGB(), w.getPageImage( m, 8, 8, 1 ).getRGB( 4, 4 ) );
		// Every type from 1 to 5 gives null for a missing file.
		for (int type = 1; type <= 5; type++)
			assertNull( w.loadObject( type, new File( dir, "missing" ).getPath(), false ) );

		// the Settings panel reads the first page's size of a one-page PDF
		ScreenSettingsPanel p = new ScreenSettingsPanel( s( w ), w );
		// One page, and the width from the MediaBox of 200 x 100.
		assertEquals( 1, p.setPDFDocInfo( pdf.getPath() ) );
		assertEquals( 200, ((Integer) p.widthField.getValue()).intValue() );

		// a participant takes the page it is sent, whatever page it showed before
		NetfittiSettings s = new NetfittiSettings();
		s.pageNum = 5;
		// pageNum 5 is replaced by the page sent, 2.
		s.setScreenSettings( -1, -1, NetfittiSettings.PDF, pdf.getPath(), 2, 3 );
		assertEquals( 2, s.pageNum );
	}

	@Test public void settingsDialogAppliesRenderingAndCopiesValues() throws Exception
	{
		NetfittiWindow w = window( true, 0, "host" );
		edt( () -> w.actionPerformed( new ActionEvent( new JMenuItem(), ActionEvent.ACTION_PERFORMED, "Settings..." ) ) );
		NetfittiSettingsDialog d = showing( NetfittiSettingsDialog.class );
		edt( () -> {
			d.antiAliasingBox.setSelected( false );
			d.okButn.doClick();
		});
		assertFalse( d.isShowing() );
		Graphics2D g = new BufferedImage( 4, 4, BufferedImage.TYPE_INT_ARGB ).createGraphics();
		// Painting applies the setting just made, so the hint is read back from the graphics it
		// painted into.
		w.fittiPanel.paintComponent( g );
		assertEquals( RenderingHints.VALUE_ANTIALIAS_OFF, g.getRenderingHint( RenderingHints.KEY_ANTIALIASING ) );

		NetfittiSettings defaults = new NetfittiSettings();
		defaults.width = 300;
		NetfittiWindow other = new NetfittiWindow( 778, 703, new Image[4], null );
		windows.add( other );
		other.setNetfittiSettings( defaults );
		// The window keeps 300 after this, so it does not share the object it was given.
		defaults.width = 400;
		assertNotSame( defaults, other.getSettings() );
		assertEquals( 300, s( other ).width );
	}

	@Test public void imageShapeSettingsReachEveryParticipant() throws Exception
	{
		NetfittiWindow[] w = session();
		((NetfittiClient) s( w[0] ).client).addShape( 5, 5, 5, 0, 255, 2 );
		waitFor( () -> w[0].game.getShape( 0 ) instanceof ImageShape && w[1].game.getShape( 0 ) instanceof ImageShape );
		ImageShape shape = (ImageShape) w[0].game.getShape( 0 );
		edt( () -> w[0].actionPerformed( new ActionEvent( shape, ActionEvent.ACTION_PERFORMED, "SETUPIMAGESHAPE" ) ) );
		// a source typed in, then Cancel: the shape keeps its natural size
		ImageShapeDialog d = showing( ImageShapeDialog.class );
		edt( () -> {
			d.imageShapePanel.backgroundLocationField.setText( blue.getPath() );
			d.imageShapePanel.backgroundLocationField.postActionEvent();
			assertEquals( 30, ((Integer) d.imageShapePanel.widthField.getValue()).intValue() );
			d.cancelButn.doClick();
		});
		// Cancel leaves defaultWidth at 0 although the typed source was 30 wide.
		assertEquals( 0, shape.defaultWidth );

		w[0].setImageShapeSettings( shape, 1, 0, 20, 10, blue.getPath() );
		ImageShape other = (ImageShape) w[1].game.getShape( 0 );
		waitFor( () -> blue.getPath().equals( other.getSourceLocation() ) && other.getWidth() == 20 && other.getImage() != null );
	}

	@Test public void onePasswordDialogAtATimeLetsTheParticipantIn() throws Exception
	{
		int port;
		try (ServerSocket ss = new ServerSocket( 0 )) { port = ss.getLocalPort(); }
		NetfittiWindow h = window( true, port, "locked" ), j = window( false, port, "guest" );
		join( h );
		connect( j );
		PasswordDialog d = showing( PasswordDialog.class );
		// A second dialog opening late would be counted too.
		Thread.sleep( 300 );
		int open = 0;
		for (Window x : Window.getWindows())
			if (x instanceof PasswordDialog && x.isShowing())
				open++;
		assertEquals( 1, open );
		edt( () -> {
			d.passwordField.setText( "pw" );
			d.okButn.doClick();
		});
		waitFor( () -> s( j ).players.size() == 1 );
	}

	@Test public void windowMenuListsWindowsAndFrontWindowFollowsActivation() throws Exception
	{
		NetfittiWindow[] w = session();
		for (NetfittiWindow x : w)
			assertTrue( ((NetfittiMenuBar) x.getJMenuBar()).getWindows().containsAll( java.util.Arrays.asList( w ) ) );
		// Activation makes w[1] the front window; disposing it clears that and removes it from the
		// other menu.
		edt( () -> w[1].dispatchEvent( new WindowEvent( w[1], WindowEvent.WINDOW_ACTIVATED ) ) );
		assertSame( w[1], NetfittiWindow.frontWindow );
		DocWindow.inApplet = true;
		edt( () -> w[1].dispose() );
		assertNull( NetfittiWindow.frontWindow );
		assertFalse( ((NetfittiMenuBar) w[0].getJMenuBar()).getWindows().contains( w[1] ) );
	}

	@Test public void closingLeavesTheSessionQuietly() throws Exception
	{
		NetfittiWindow[] w = session();
		// Dialogs are turned on so that any message on closing would show.
		NetfittiSettings.showMessageDialogs = true;
		DocWindow.inApplet = true;
		edt( () -> w[1].dispose() );
		waitFor( () -> s( w[0] ).players.size() == 1 );
		// Gives a late message time to appear.
		Thread.sleep( 300 );
		for (Window x : Window.getWindows())
			assertFalse( "a message was shown", x instanceof JDialog && x.isShowing() );
		assertFalse( w[1].stayOpen );
		assertNull( s( w[1] ).client );
	}

	@Test public void closingAChangedWindowAsksToSaveAndCanBeCancelled() throws Exception
	{
		NetfittiWindow w = window( true, 0, "host" );
		w.setNetfittiSettings( s( w ) );
		for (String answer : new String[] { "Cancel", "Don't Save" }) {
			// invokeLater because dispose waits while the modal dialog is up; invokeAndWait would
			// not return.
			SwingUtilities.invokeLater( w::dispose );
			GoAwayDialog d = showing( GoAwayDialog.class );
			List<String> buttons = new ArrayList<String>();
			for (java.awt.Component b : d.getContentPane().getComponents())
				if (b instanceof JButton) {
					buttons.add( ((JButton) b).getText() );
					if (((JButton) b).getText().equals( answer ))
						edt( () -> ((JButton) b).doClick() );
				}
			assertEquals( java.util.Arrays.asList( "Don't Save", "Cancel", "Save" ), buttons );
			waitFor( () -> !d.isShowing() );
			Thread.sleep( 200 );
			// Cancel keeps the window open and displayable; Don't Save closes it.
			assertEquals( answer.equals( "Cancel" ), w.stayOpen );
			assertEquals( answer.equals( "Cancel" ), w.isDisplayable() );
		}
	}
}
