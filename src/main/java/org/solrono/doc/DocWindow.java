package org.solrono.doc;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Generic document window class. Handles all the necessary
 * user interface elements for document-centric applications.
 */
public class DocWindow extends JFrame implements ActionListener
{
	/** default width of the application window */
	protected int wWidth = 275;
	
	/** default height of the application window */
	protected int wHeight = 325;
	
	protected DocMenuBar mb;
	
	protected ActionListener actionListener;
	
	public static Vector wVector = new Vector();
		
	/** grid bag layout which application window uses to layout its components */
	protected GridBagLayout gridBag;
	
	/** contains grid bag layout placement information of application components */
	protected GridBagConstraints c;
	
	/**
	 * When true, closing a window skips the save-changes prompt.
	 */
	public static boolean inApplet = false;
	public boolean fullscreen;
	
	/** graphic device for use during full-screen display */
	protected GraphicsDevice device;
	
	/** true if the screen size is switching, otherwise false */	
	protected boolean switchingScreen = false;
	
	/**
	 * Separate frame shown while in full-screen mode; the normal window is disposed meanwhile.
	 */
	protected JFrame fullscreenFrame;
	protected DocSettings settings;
	/**
	 * dirty marks unsaved changes; saved means the window's file was read or written, so Save need
	 * not ask for a name.
	 */
	protected boolean dirty = false;
	protected boolean saved = false;
	public String name;
	public File directory;
	
	/**
	 * Creates window. Windows do not add anything to their content pane
	 * nor do they define the content view. These tasks are performed
	 * by subclasses.
	 */
	public DocWindow()
	{
		// Every window registers itself; the list size gives untitled windows a number, e.g. the
		// third window is "Untitled 3".
		wVector.add(this);
		name = "Untitled";
		if (wVector.size() > 1) name += " " + wVector.size();
		
		setupSettings();
		setupInterface();
	}
	
	/**
	 * Creates window. Windows do not add anything to their content pane
	 * nor do they define the content view. These tasks are performed
	 * by subclasses.
	 * 
	 * @param width width of the window
	 * @param height height of the window
	 */
	public DocWindow(int width, int height)
	{
		wVector.add(this);
		name = "Untitled";
		if (wVector.size() > 1) name += " " + wVector.size();
		
		wWidth = width;
		wHeight = height;
		setSize(wWidth, wHeight);
		center();
		
		setupSettings();
		setupInterface();
	}
	
	/**
	 * Creates window from specified file. set up window with
	 * default settings and open and read specified file into
	 * window. Windows do not add anything to their content pane
	 * nor do they define the content view. These tasks are performed
	 * by subclasses.
	 * 
	 * @param width width of the window
	 * @param height height of the window
	 * @param fileName name of file including path name
	 */
	public DocWindow(int width, int height, String fileName)
	{
		// Opens the named file; the path is resolved relative to the working directory if not
		// absolute.
		this(width, height, new File(fileName));
	}
	
	/**
	 * Creates window from specified file. set up window with
	 * default settings and open and read specified file into
	 * window. Windows do not add anything to their content pane
	 * nor do they define the content view. These tasks are performed
	 * by subclasses.
	 * 
	 * @param width width of the window
	 * @param height height of the window
	 * @param file specified file
	 */
	public DocWindow(int width, int height, File file)
	{		
		// File windows keep the file name as the title and do not call center.
		wVector.add(this);

		name = file.getName();
		directory = file.getParentFile();
		
		wWidth = width;
		wHeight = height;
		setSize(wWidth, wHeight);
		
		setupSettings();
		setupInterface();
		// Settings must exist before reading, so setupSettings runs first; the flags are set
		// after, since loading alone leaves no unsaved changes. A file that could not be read is
		// not saved to: Save asks for a name rather than overwrite it.
		saved = readFile(file);
		dirty = false;
	}
	
	public void setupSettings()
	{
		settings = new DocSettings();
	}
	
	/**
	 * Initializes the interface of the window. These tasks
	 * are performed at the time of creation of the window.
	 * Derived classes, subclasses of DocWindow are responsible
	 * for creating and adding interface components.
	 */
	public void setupInterface()
	{
		setupLayout();
		setupMenuBar();
		setupTitle();
		setupWindow();
		
		fullscreen = false;
	}
	
	/**
	 * Initializes the layout of the window. Derived classes
	 * may override this method as necessary.
	 */
	public void setupLayout()
	{
		gridBag = new GridBagLayout();
		getContentPane().setLayout(gridBag);
		
		c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		// Each component fills its own row unless a caller changes gridwidth.
		c.gridwidth = GridBagConstraints.REMAINDER;
	}
	
	/**
	 * Initializes the menu bar of the window. Derived classes
	 * may override this method as necessary.
	 */
	public void setupMenuBar()
	{
		mb = new DocMenuBar(this);
		setJMenuBar(mb);
	}
	
	/**
	 * Sets the title of the window.
	 */
	public void setupTitle()
	{
		setTitle(name);
	}
	
	/**
	 * Initializes window event handling; closing the window
	 * goes through dispose.
	 */
	public void setupWindow()
	{
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		addWindowListener(new DocWindowAdapter());
		// Closing is left to the window listener so dispose can ask to save first and may cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
	
	/**
	 * @return boolean value indicating whether the conversion was successful.
	 */
	public boolean setupFullScreen()
	{
		return setupFullScreen(new JFrame());
	}
	
	/**
	 * @param frame the full-screen window
	 * @return boolean value indicating if the conversion was successful.
	 */
	public boolean setupFullScreen(JFrame frame)
	{
		if (!setupGraphicsDevice()) return false;
		if (!device.isFullScreenSupported()) return false;

		fullscreen = true;
		fullscreenFrame = frame;
		
		try {
			if (isShowing()) {
				// Set around dispose so subclasses can tell a screen switch from a real close.
				switchingScreen = true;
				dispose();
				switchingScreen = false;
			}
			
			setupFullScreenInterface(fullscreenFrame);
			
			fullscreenFrame.setUndecorated(true);
			fullscreenFrame.setIgnoreRepaint(true);
			fullscreenFrame.setResizable(false);
	
			device.setFullScreenWindow(fullscreenFrame);
	
			fullscreenFrame.createBufferStrategy(2);
			
			BufferStrategy bs = fullscreenFrame.getBufferStrategy();
			Graphics g = bs.getDrawGraphics();
			// Clears the first back buffer to the current color before anything else draws.
			g.fillRect(0, 0, fullscreenFrame.getWidth(), fullscreenFrame.getHeight());
			
			return true;
		} catch (Exception e) {
			ErrorDialog.showError(e, "Unable to switch to full-screen!",
				"Check display settings.", this); 
			
			// Leaves exclusive full-screen mode and shows the window again, so the desktop and the
			// document are usable after a failure.
			restoreScreen();
			
			return false;
		}
	}
	
	public void setupFullScreenInterface(JFrame frame)
	{
	}
	
	/**
	 * Returns false if full-screen was never set up; fullscreen is cleared either way.
	 */
	public synchronized boolean restoreScreen()
	{
		fullscreen = false;

		if (device == null) return false;
		device.setFullScreenWindow(null);
		fullscreenFrame.dispose();
		
		// pack sizes the window to its contents, so the size set at creation is not kept.
		pack();
		setVisible(true);
		
		return true;
	}
	
	protected boolean setupGraphicsDevice()
	{
		if (device == null) {
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			device = env.getDefaultScreenDevice();
		}
		
		return (device == null) ? false : true;
	}

	/**
	 * Centers the window on the screen.
	 */
	public void center()
	{
		// Uses the whole primary screen size; a window larger than the screen gets a negative
		// offset.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int w = getSize().width;
		int h = getSize().height;
		int x = (d.width - w)/2;
		int y = (d.height - h)/2;
		
		setLocation(x, y);
	}

	public void addActionListener(ActionListener l)
	{
		// The multicaster chains listeners, so several can be attached and each receives the
		// event.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}
	
	public void removeActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}
	
	/**
	 * Handles events sent either by the menu bar or
	 * various components of the window, such as dialogs.
	 * If the action command starts with a specific set
	 * of strings, DocWindow performs a set of actions.
	 * Otherwise, if an ActionListener is attached to this
	 * window, this method passes the event to it.
	 * 
	 * @param e the ActionEvent generated by the a component of
	 * this window
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched by the menu item text, so renaming an item changes which branch
		// handles it.
		if (e.getActionCommand().equals("Close")) {
			dispose();
		} else if (e.getActionCommand().equals("Save")) {
			saveFile();
		} else if (e.getActionCommand().startsWith("Save As")) {
			saveFileAs();
		} else if (e.getActionCommand().startsWith("Full-Screen")) {
			// Full-screen toggling is ignored while the window is hidden, unless it is hidden for
			// full screen.
			if (!isVisible() && !fullscreen) return;

			if (fullscreen) restoreScreen();
			else setupFullScreen();
		} else if (actionListener != null) {
			actionListener.actionPerformed(e);
		}
	}
	
	/**
	 * DocWindowAdapter handles WindowEvents by calling
	 * the dispose method of the enclosing DocWindow object.
	 * 
	 * @see dispose
	 */
	public class DocWindowAdapter extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			dispose();
		}
	}
	
	/**
	 * Sets the settings for this window and sets the
	 * dirty flag for this window.
	 * 
	 * @param se the new DocSettings object for this window
	 */
	public void setSettings(DocSettings se)
	{
		settings = se;
		dirty = true;
	}
	
	/**
	 * Returns the settings for this window.
	 * 
	 * @return the settings for this window
	 */
	public DocSettings getSettings()
	{
		return settings;
	}
	
	/**
	 * Saves model to file. If no name has been specified
	 * through a File->Save As... command, call saveFileAs.
	 * 
	 * @see saveFileAs
	 */
	public void saveFile()
	{
		// A window with no file yet goes through Save As, which asks for a name. A write that fails
		// leaves the window dirty.
		if (!saved) saveFileAs();
		else if (name == null) return;
		else {
			if (directory != null) dirty = !writeFile(new File(directory.getPath() + File.separator + name));
			else dirty = !writeFile(new File(name));
			saved = true;
		}
	}
	
	/**
	 * Saves model to file. Opens FileDialog and gets name of new file
	 * from user.
	 * 
	 * @see writeFile
	 */
	public void saveFileAs()
	{
		FileDialog fd = new FileDialog(this, "Save As", FileDialog.SAVE);
		fd.setFile(name);
		if (directory != null) fd.setDirectory(directory.getPath());
		fd.setVisible(true);
	    
		// getFile is null when the user cancels, leaving name, directory and flags unchanged.
		if (fd.getFile() != null) {
			name = fd.getFile();
			// Subclasses add their extension here; the title shows the name after it.
			name = appendExtension(name); 
			directory = new File(fd.getDirectory());
			// A write that fails leaves the window dirty and unsaved, so Save asks again.
			dirty = !writeFile(new File(directory.getPath() + File.separator + name));
			setTitle(name);
			saved = !dirty;
		}
	}
	
	/**
	 * Appends the default extension to the file name.
	 * 
	 * @param name the original file name for this window
	 * @return the file name with the default extension
	 */
	protected String appendExtension(String name)
	{
		return name;
	}
	
	/**
	 * Writes the settings of this window to the specified file.
	 * 
	 * @param file the file to which to write the model
	 * @return true if the file was written
	 */
	public boolean writeFile(File file)
	{
		// Settings decide the file format; errors are shown to the user rather than thrown.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			settings.write(out);
			return true;
		} catch (IOException e) {
			ErrorDialog.showError(e, "Problems writing file!", this);
			return false;
		}
	}
	
	/**
	 * Reads the settings of this window from the specified file.
	 * 
	 * @param file the file form which to read the model
	 * @return true if the file was read
	 */
	public boolean readFile(File file)
	{
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			settings.read(in);
			return true;
		} catch (IOException e) {
			ErrorDialog.showError(e, "Problems reading file!", this);
			return false;
		}
	}
	
	/**
	 * Writes a string to an output stream.
	 * 
	 * @param fos the output stream to which to write the string
	 * @param s the string to be written
	 */
	protected void writeString(FileOutputStream fos, String s)
	{
	    // Each char is cut to its low byte, so only characters up to 255 round-trip.
	    try {    
			for (int i=0; i<s.length(); i++) 
				fos.write((byte) s.charAt(i));
	    } catch (IOException e) {
	    	ErrorDialog.showError(e, "Problems writing string!", this);
	    }
	}
	
	/**
	 * Closes and disposes the window. If the window has changed,
	 * open a GoAwayDialog, which allows the user to interact with
	 * the window before closing it.
	 */
	public synchronized void dispose()
	{
		// A screen switch only takes the window down: nothing is asked, and listeners are not told
		// of a close.
		if (switchingScreen) {
			super.dispose();
			return;
		}
		
		// Unsaved changes raise a modal prompt; Cancel aborts the close.
		if (!inApplet && dirty) {
			GoAwayDialog gad = new GoAwayDialog("Save changes to \"" + name + "\" before closing?", this, true);
			gad.setVisible(true);
			
			if (gad.isCancel()) return;
			else if (gad.isSave()) {
				saveFile();
				// If saving left the window dirty, such as when the Save As dialog was cancelled or
				// the file could not be written, the close is aborted.
				if (dirty) return;
			}
		}
		
		DocMenuBar.dispose(mb);
		super.dispose();
		
		// Listeners are told of the close with the command "DISPOSE" after the frame is gone.
		if (actionListener != null) actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "DISPOSE"));
	}
}
