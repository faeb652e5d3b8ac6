/*
 * Starts the application, holds the settings and resources that all drawing windows share, and
 * routes application-level menu commands. main records the first command-line file, builds the
 * single instance, which loads the icon and images and sizes windows, and calls start. Any
 * remaining files then open in their own windows. Each window it creates gets this object as an
 * action listener, and actionPerformed hands commands it doesn't match to Application. On Mac OS X
 * outside Web Start, run first places an invisible off-screen frame that carries the menu bar.
 */
import com.apple.eio.FileManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JFrame;

import org.solrono.application.Application;
import org.solrono.application.OnlineRegisterDialog;
import org.solrono.application.RegisterDialog;
import org.solrono.doc.AboutDialog;
import org.solrono.doc.DocWindow;
import org.solrono.doc.ErrorDialog;
import org.solrono.doc.Scanner;
import org.solrono.game.Sound;

import quicktime.QTSession;

public class Netfitti extends Application {
	public static boolean QUICKTIME = false;
	public static boolean WEBPAGEENABLED = false;
	
	
	public static AboutDialog aboutDialog;
	public static PaletteDialog paletteDialog;
	public static Netfitti application;
	
	/**
	 * Default window size. On platforms other than Mac OS X, or under Web Start, the constructor
	 * adds 10 and 33 pixels, giving 778 by 703.
	 */
	protected int wWidth = 768;
	protected int wHeight = 670;
	protected Image[] images;
	protected Sound[] sounds;
	/**
	 * One settings object is shared by all windows. readSettings and setSettings replace it.
	 */
	public static NetfittiSettings settings = new NetfittiSettings();
	public static String registerPath = "http://register.example/netfitti/register.html";
	protected JFrame dummyWindow;

	
	public Netfitti() {
		// Images
		setupAppIcon(getImage("icon.png"));
		
		// window size
		images = loadImages();
		if (MACOSX && !WEBSTART) {
		} else {
			wHeight += 33;
			wWidth += 10;
		}

		// other things
		exitDelay = 500;

	}

	protected void setupVersion() {
		version = "1.0b23";
	}

	protected void setupAppName() {
		name = "Netfitti";
	}

	/**
	 * The slots are fixed: arrow, arrow mask, chat and background images, in that order, and the
	 * array is passed to every new window.
	 */
	public Image[] loadImages() {
		// load the images first
		Image[] newImages = new Image[4];
		newImages[0] = getImage("arrow.gif");
		newImages[1] = getImage("arrowMask.gif");
		newImages[2] = getImage("chat.png");
		newImages[3] = getImage("background.png");
		return newImages;
	}

	public Image getImage(String fileName) {
		return super.getImage("Resources/" + fileName);
	}

	public Sound getSound(String fileName) {
		String path = "Resources/" + fileName;
		
		try {
			// A missing resource shows up as a NullPointerException during construction. The user
			// then sees an error dialog and the caller gets null.
			return new Sound(getClass().getResource(path));
		} catch (NullPointerException e) {
			ErrorDialog.showError("Could not find the audio file: " + path, "This file might be misplaced!");
			return null;
		}
		
	}

	public void newWindow() {
		NetfittiWindow w = new NetfittiWindow(wWidth, wHeight, images, sounds);
		w.addActionListener(this);
		w.setNetfittiSettings(settings);
		w.init();
	}

	public void openWindow() {
		FileDialog fd = new FileDialog(new Frame(), "Open:", FileDialog.LOAD);
		fd.setFilenameFilter(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only the file name is lowered, so the extension constant must be lower case to
				// match. On Mac OS X a file without the extension is still accepted when its type
				// code matches, and a failed lookup rejects it.
				boolean acceptFile = name.toLowerCase().endsWith(NetfittiWindow.fileExtension);
				// on Mac, also accept files by their file type code
				try {
					if (!acceptFile && MACOSX) {
						int code = FileManager.getFileType(dir.getPath() + "/" + name);
						acceptFile = code == 1182037097;
					}
				} catch (IOException fe) {
					acceptFile = false;
				}
				return acceptFile;
			}
		});
		fd.setVisible(true);
		// A cancelled dialog leaves getFile null, and no window opens.
		if (fd.getFile() != null) {
			NetfittiWindow w = new NetfittiWindow(wWidth,wHeight,images,sounds, fd.getDirectory() + fd.getFile());
			w.addActionListener(this);
			w.openInit();
		}
	}

	public void openWindow(File file) {
		NetfittiWindow w = new NetfittiWindow(wWidth,wHeight,images,sounds, file);
		w.addActionListener(this);
		w.openInit();
	}

	public synchronized void removeHiddenWindows() {
		// Walks backwards so that removing an element does not shift entries still to be visited.
		// A hidden DocWindow is dropped unless stayOpen is set, and each DocWindow here must be a
		// NetfittiWindow for that cast. Other entries are plain JFrames, dropped once hidden.
		for (int i = DocWindow.wVector.size()-1;i >= 0; i--) {
			if (DocWindow.wVector.get(i) instanceof DocWindow) {
				if (!((DocWindow)DocWindow.wVector.get(i)).isShowing() && !((NetfittiWindow)DocWindow.wVector.get(i)).stayOpen) {
					((DocWindow)DocWindow.wVector.get(i)).removeActionListener(this);
					DocWindow.wVector.removeElementAt(i);
				}
			} else {
				if (!((JFrame)DocWindow.wVector.get(i)).isShowing()) {
					DocWindow.wVector.removeElementAt(i);
				}
			}
		}
	}

	public synchronized void dispose() {
		for (int i = DocWindow.wVector.size()-1;i >= 0; i--) {
			((JFrame)DocWindow.wVector.get(i)).dispose();
		}
	}

	public void handleAbout() {
		String subMessage = "";
		// The dialog is built once, so its registration line reflects the state when it is first
		// opened.
		if (aboutDialog == null) {
			String regName = getRegistrationName();
			if (regName != null && !regName.equals(""))
				subMessage = "Registered to: " + getRegistrationName();
			else
				subMessage = "Unregistered Version. Please register!";
			aboutDialog = new AboutDialog(subMessage, "©2008 Alex Sample");
		}
		if (aboutDialog != null) {
			aboutDialog.setVisible(true);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().startsWith("New")) {
			launch = true;
		}
		else if (e.getActionCommand().startsWith("Send Feedback")) {
			if (dummyWindow != null) {
				new FeedbackDialog(dummyWindow, "").setVisible(true);
			} else {
				new FeedbackDialog("").setVisible(true);
			}
		}
		else if (e.getActionCommand() == "Enter Registration...") {
			// The dialog needs an owner frame: the hidden menu-bar frame when present, else a new
			// empty frame. Under Web Start the online dialog is used with registerPath.
			JFrame frame = dummyWindow;
			if (frame == null) {
				frame = new JFrame();
			}
			if (!WEBSTART) {						
				new RegisterDialog("Please enter your registration for " + name + ":", frame, this, true).setVisible(true);				
			} else {
				new OnlineRegisterDialog(registerPath, "Please enter your registration for " + name + ":", frame, this, true).setVisible(true);
			}
		}
		else if (e.getActionCommand().startsWith("About " + name)) {
			handleAbout();
		}
		else if (e.getActionCommand().startsWith("Palette")) {
			if (paletteDialog == null) {
				paletteDialog = new PaletteDialog("Palette", false);
			}
			// Toggles the palette and passes its new visibility to NetfittiMenuBar.
			paletteDialog.setVisible(!paletteDialog.isVisible());
			NetfittiMenuBar.setWindowPaletteState(paletteDialog.isVisible());
		}
		else if (e.getActionCommand().startsWith("WINDOW")) {
			if (NetfittiWindow.frontWindow == null) {
				return;
			}
			// The command is WINDOW followed by an index into the front window's menu list of
			// windows, so WINDOW 2 brings entry 2 forward. An out-of-range index does nothing.
			Scanner theScanner = new Scanner(e.getActionCommand(), " ", true);
			theScanner.readNextToken();
			int i = theScanner.readInt();
			Vector windowVector = ((NetfittiMenuBar)NetfittiWindow.frontWindow.getJMenuBar()).getWindows();
			if (i >= 0 && i < windowVector.size()) {
				Object w = windowVector.get(i);
				if (w instanceof JFrame) {
					((JFrame)w).toFront();
				}
			}
		}
		else {
			super.actionPerformed(e);
		}
	}

	protected void setPrefFileInfo(File prefFile) throws IOException {
		// Tags the preferences file with fixed type and creator codes. Other platforms leave the
		// file untouched.
		if (MACOSX) {
			FileManager.setFileTypeAndCreator(prefFile.getPath(), 1886545254, 1315271782);
		}
	}

	public void setSettings(NetfittiSettings settings) {
		this.settings = settings;
		writePrefs();
		
		// Sound's static flags follow the settings: looping tracks playMusic and playback tracks
		// sounds.
		Sound.loopSounds = this.settings.playMusic;
		Sound.playSounds = this.settings.sounds;
	}

	protected void writeSettings(DataOutputStream dos) throws IOException {
		settings.write(dos);
	}

	protected void readSettings(DataInputStream dis) throws IOException {
		// Replaces the shared object rather than updating it in place.
		settings = new NetfittiSettings();
		settings.read(dis);
		
		Sound.loopSounds = settings.playMusic;
		Sound.playSounds = settings.sounds;
	}

	/**
	 * Writes a four-byte length, then each char as two bytes, and readString reverses this. A
	 * three-char string takes 10 bytes.
	 */
	public static void writeString(RandomAccessFile raf, String s) throws IOException {
		raf.writeInt(s.length());
		raf.writeChars(s);
	}

	public static String readString(RandomAccessFile raf) throws IOException {
		int len = raf.readInt();
		String line = "";
		for (int i = 0; i < len; i++)
			line += raf.readChar();
		return new String(line);
	}

	

	public void run() {
		if (MACOSX && !WEBSTART) {

			// put a dummy window for the menu bar
			dummyWindow = new JFrame();
			// keep the window out of sight whenever it is activated
			dummyWindow.addWindowListener(new WindowAdapter() {
				public void windowActivated(WindowEvent e) {
					Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
					e.getWindow().setBounds(screenSize.width, screenSize.height, 1, 1);
				}
			});
			NetfittiMenuBar menuBar = new NetfittiMenuBar(this, true, true);
			dummyWindow.setJMenuBar(menuBar);
			DocWindow.wVector.add(dummyWindow);
			// setUndecorated must run before the frame is first shown, because it fails once the
			// frame is displayable.
			dummyWindow.setUndecorated(true);
			dummyWindow.setBackground(new Color(0, 0, 0, 0));
			// move out of sight
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
			// Placed just past the screen's far corner, fully off-screen, yet kept visible so its
			// menu bar stays available.
			dummyWindow.setBounds(screenSize.width, screenSize.height, 1, 1);
			dummyWindow.setVisible(true);
			dummyWindow.toBack();

		}

		super.run();
	}



	public static void main(String[] args) {

		if (System.getProperty("java.version").compareTo("1.1.3") < 0) {
			 ErrorDialog theError = new ErrorDialog("Netfitti " + version + " requires versions of Java 1.1 and higher.");
			 theError.setVisible(true);
			 while (theError.isVisible()) { /* wait for theError to be dismissed */ }
			 System.exit(0);
		}

		// Set before construction and start, so it is already in place when start runs.
		if (args != null && args.length > 0) {
			// open the document in the first window
			File openFile = new File(args[0]);
			if (openFile != null)
				Application.openFile = openFile;
		}
				
		
		application = new Netfitti();
		
		application.start();
		
		// open the rest of the documents
		if (args != null && args.length > 1) {
			for (int i = 1; i < args.length; i++) {
				File openFile = new File(args[i]);
				if (openFile != null)
					application.openWindow(openFile);
			}
		} 
		
		if (QUICKTIME) {
			QTSession.close();
		}
		
	}

}
