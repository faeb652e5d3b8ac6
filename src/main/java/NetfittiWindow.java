import java.awt.Image;
import java.io.File;

import org.solrono.doc.DocWindow;
import org.solrono.game.Sound;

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

	public void setNetfittiSettings( NetfittiSettings s )
	{
	}

	public void init()
	{
		new NetfittiGameSettingsDialog( (NetfittiSettings) settings, this, "Netfitti", false ).setVisible( true );
	}

	public void openInit()
	{
		init();
	}

	public void start()
	{
		setVisible( true );
	}

	public Object loadObject( int type, String location, boolean startDownload )
	{
		return null;
	}

	public void setImageShapeSettings( ImageShape shape, int fileType, int pageNum, int width, int height, String location )
	{
	}

	public void setGameRepaint( boolean repaint )
	{
	}
}
