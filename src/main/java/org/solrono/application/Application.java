package org.solrono.application;

import com.apple.eio.FileManager;
import com.apple.mrj.MRJFileUtils;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;

import org.solrono.doc.DocWindow;
import org.solrono.doc.ErrorDialog;
import org.solrono.doc.MessageDialog;

/**
 * Starts a polling thread that opens windows on request flags and exits the process once at least
 * one window has been shown and none remain.
 */
public class Application implements Runnable, ActionListener
{
	// registration stuff
	private static long regNumber = 0;
	private static String regName = "";
	
	private static final double regModulus = 10004983;
	private static final double regFactor = 10304852;	
	
	/**
	 * Holds the path of the preferences file; it stays empty until setupPrefPath runs in the
	 * constructor.
	 */
	protected static String prefPath = ""; // this will be filled in by subclasses
	
	public static String getPrefPath()
	{
		return prefPath;
	}
	
	// the name of the App
	public static String name;
	public static String version = "1.0.0";
	
	// thread Vars
	protected Thread wThread;
	// Set on the event thread and read by the polling thread, so volatile.
	protected static volatile boolean launch = false;
	protected static volatile boolean open = false;
	protected static volatile boolean launched = false;
	protected static volatile boolean exit = false;
	
	protected static volatile java.io.File openFile = null;
	
	// window stuff
	protected static int wWidth = 275;
	protected static int wHeight = 325;
	protected long exitDelay = 100;
	// MACOSX
	public static boolean MACOSX = false;
	
	// WEBSTART
	public static boolean WEBSTART = false;
	
	public Application()
	{
		try
		{
			MACOSX = System.getProperty("mrj.version") != null;
		}
		catch(Exception ex)
		{
			MACOSX = false;
		}
		
		try
		{
			WEBSTART = System.getProperty("javawebstart.version") != null;
		}
		catch(Exception ex)
		{
			WEBSTART = false;
		}
		
		this.macOSXRegistration();
		
		// write the version
		this.setupVersion();
		
		// setup the preferences file path
		this.setupPrefPath();
		
		// setup the application name
		this.setupAppName();
		
		// try reading prefs
		this.readPrefs();
		
		// Sends a LAUNCH request so the polling thread opens a window, or openFile, after start().
		this.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "LAUNCH"));
	}
	
	protected void setupPrefPath()
	{
		if (System.getProperty("os.name").startsWith("Mac"))
		{
			try
			{
				prefPath = MRJFileUtils.findFolder(MRJFileUtils.kPreferencesFolderType).getPath() +
							System.getProperty("file.separator") + getClass().getName() + " Preferences";
			}
			catch (java.io.IOException e)
			{
				prefPath = "Preferences";
			}
		}
		else
		{
			String home = System.getProperty("user.home");
			if (home != null)
				prefPath = home + System.getProperty("file.separator");
			
			// Without user.home this gives a bare file name, which is relative to the working
			// directory.
			prefPath += getClass().getName() + "Preferences";
		}
	}
	
	protected void setupAppName()
	{
		// subclasses set their own name
		name = "Application";
	}
	
	// This gets overriden by subclasses in order to set the version
	protected void setupVersion()
	{
	}
	
	//add the icon
	protected void setupAppIcon(Image iconImage)
	{
		MessageDialog.applicationIcon = new ImageIcon(iconImage);
	}
	
	public void start()
	{
		// instantiate thread
		wThread = new Thread(this);
		wThread.start();
	}
	
	public void run()
	{
		Thread thisThread = Thread.currentThread();
		
		// while the thread exists (while this loop is being run by the thread and the thread hasn't been ended
		while(!exit && thisThread == wThread)
		{
			if (launch)
			{
				// we must set this to false manually
				launch = false;
				if (openFile != null)
				{
					this.openWindow(openFile);
					openFile = null;
				}
				else
				{
					// get a new window
					this.newWindow();
				}
				// this way we'll know that we've launched once the program start,
				// the file open code relies on this
				launched = true;
			}
			else if (open)
			{
				// we must set this to false manually
				open = false;
				this.openWindow();
				// this way we'll know that we've launched once the program start,
				// the file open code relies on this
				launched = true;
			}
			
			// remove the windows that are hidden
			this.removeHiddenWindows();
			
			// Waits for launched so that the exit does not happen before the first window exists.
			if (launched && DocWindow.wVector.isEmpty())
			{
				// finally exit
				exit = true;
			}
			
			try
			{
				Thread.currentThread().sleep(exitDelay);
			}
			catch(java.lang.InterruptedException exception)
			{
				org.solrono.doc.ErrorDialog.showError(exception, exception.getMessage());
			}
		}
		
		// stop() calls System.exit, so run never returns normally.
		this.stop();
	}
	
	public void stop()
	{
		wThread = null;
		System.exit(0);
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		if ((ae.getActionCommand() == "LAUNCH" && !launched) || ae.getActionCommand() == "New")
		{
			launch = true;
		}
		else if (ae.getActionCommand() == "Open...")
		{
			open = true;
		}
		else if (ae.getActionCommand() == "Quit" || ae.getActionCommand() == "Exit")
		{
			// dispose of all the windows
			this.dispose();
		}
		else if (ae.getActionCommand() == "Enter Registration...")
		{
			new RegisterDialog(
				"Please enter your registration for " + name + ":",
				this, true).setVisible(true);
		}
		else if (ae.getActionCommand().startsWith("About " + name)) // the about command includes the app name
		{
			this.handleAbout();
		}
	}
	
	public void newWindow()
	{
		DocWindow window = new DocWindow(wWidth, wHeight);
		// we must add this as an action listener so that we'll be notified
		// of any sort of event
		window.addActionListener(this);
		window.setVisible(true);
	}
    
	public void openWindow()
	{
		// choose a file to open
		FileDialog fd = new FileDialog(new Frame(), "Open", FileDialog.LOAD);
		fd.setVisible(true);
		// no file is given when the dialog is cancelled
		if (fd.getFile() != null)
		{
			File file = new File(fd.getDirectory(), fd.getFile());
			DocWindow window = new DocWindow(wWidth, wHeight, file);
			// we must add this as an action listener so that we'll be notified
			// of any sort of event
			window.addActionListener(this);
			window.setVisible(true);
		}
	}
	
	public void openWindow(File file)
	{
		DocWindow window = new DocWindow(wWidth, wHeight, file);
		// we must add this as an action listener so that we'll be notified
		// of any sort of event
		window.addActionListener(this);
		window.setVisible(true);
    }
	
    public synchronized void removeHiddenWindows()
    {
		// Walks backwards so that removing an element does not skip the next one.
		for (int i = DocWindow.wVector.size() - 1; i >= 0; i--)
		{
			// Full-screen windows are kept even when they are not showing.
			if (!((DocWindow)DocWindow.wVector.get(i)).isShowing() && !((DocWindow)DocWindow.wVector.get(i)).fullscreen)
			{
				((DocWindow)DocWindow.wVector.get(i)).removeActionListener(this);
				DocWindow.wVector.removeElementAt(i);
			}
		}
    }
	
    public synchronized void dispose()
    {
		for (int i = DocWindow.wVector.size() - 1; i >= 0; i--)
			((DocWindow)DocWindow.wVector.get(i)).dispose();
    }
	
	// registration stuff
	protected static boolean setRegistrationInfo(long regNum, String name)
	{
		// The 1234 offset cancels the one added by RegisterDialog before this call.
		if (closeWindow(regNum - 1234))
		{
			regNumber = regNum;
			regName = name;
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Accepts a code only if it is at least 1000000000 above the offset and an exact multiple of
	 * regModulus.
	 */
	private static boolean closeWindow(double regCode)
	{
		double regCodeN = regCode - 5002491;
		if (regCodeN >= 1000000000)
		{
			double div = (long)(regCodeN / regModulus);
			
			double regCodeD = regModulus * div;
			return regCodeD == regCodeN;
		}
		else
			return false;
	}
	
	public static String getRegistrationName()
	{
		return regName;
	}
	
	public static long getRegistrationNumber()
	{
		return regNumber;
    }
	
	// preferences
	public void writePrefs()
	{
		try
		{
			// write the preferences file
			File prefs = new File(prefPath);
			
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(prefs));
			
			// write the version
			dos.writeUTF(version + "\n");
			
			// write the registration info
			writeRegInfo(dos);
			
			// call a method to write the slection info
			writeSettings(dos);
			
			dos.close();
			
			setPrefFileInfo(prefs);
		}
		catch (IOException ex)
		{
			ErrorDialog.showError(ex, ex.getMessage());
		}
	}
	
	public void readPrefs()
	{
		try
		{
			// read the preferences file
			File prefs = new File(prefPath);
			
			if (!prefs.exists())
				return;
			
			DataInputStream dis = new DataInputStream(new FileInputStream(prefs));
			
			// read the version (this can be used to know how to read the file)
			dis.readUTF();
			
			// read the registration info
			readRegInfo(dis);
			
			// call the method to read the settings
			readSettings(dis);
			
			// close the input stream
			dis.close();
		}
		catch (IOException | NumberFormatException ex)
		{
			ErrorDialog.showError(ex, "Problems reading preferences file!", "Try deleting the preferences file.");
		}
	}
	
	protected void writeSettings(DataOutputStream dos)throws IOException
	{
		// implemented by subclasses
	}
	
	protected void readSettings(DataInputStream dis)throws IOException
	{
		// implemented by subclasses
	}
    
	protected void writeRegInfo(DataOutputStream dos)throws IOException
	{
		// obscure the regnumber and regname
		String realRegNumber = String.valueOf(regNumber);
		String realName = regName;
		
		// write the lengths of the number and the name
		dos.writeLong(realRegNumber.length());
		dos.writeLong(realName.length());
		for (int i = 0; i < realRegNumber.length(); i++)
			if (i < realName.length())
			{
				dos.writeDouble(realName.charAt(i) * regFactor);
				dos.writeDouble((double)realRegNumber.charAt(i) * realName.charAt(i));
			}
			else
				dos.writeDouble(realRegNumber.charAt(i) * regFactor);
		
		// The name's remaining characters are written only when the name is at least as long as
		// the number, the same condition readRegInfo checks.
		if (realName.length() >= realRegNumber.length())
			dos.writeUTF(realName.substring(realRegNumber.length(), realName.length()));
	}
	
	protected void readRegInfo(DataInputStream dis)throws IOException
	{
		// read the lengths of the number and the name
		long length = dis.readLong();
		
		long realNameLength = dis.readLong();

		String regNum = "";
		String realName = "";

		for (int i = 0; i < length; i++)
			if (i < realNameLength)
			{
				char nameChar = (char)(dis.readDouble() / regFactor);
				realName += nameChar;
				
				// Divides by the decoded name char, matching the product written by writeRegInfo.
				char regNumChar = (char)(dis.readDouble() / nameChar);
				regNum += regNumChar;
			}
			else
			{
				char regNumChar = (char)(dis.readDouble() / regFactor);
				regNum += regNumChar;
			}
		
		if (realNameLength >= length)
			realName += dis.readUTF();

		regNumber = Long.valueOf(regNum).longValue();
		regName = realName;
	}
	
	protected void setPrefFileInfo(File prefs)throws IOException
	{
		if (MACOSX)
			FileManager.setFileTypeAndCreator(prefs.getPath(), 0x70726566, 0x3F3F3F3F);// 'pref' type, '????' creator
	}
	
	// generic image stuff ...Application class
	public Image getImage(String filePath)
	{
		try
		{
			//Toolkit's getImage method will take a URL
			return Toolkit.getDefaultToolkit().getImage(getClass().getResource(filePath));
		}
		catch (NullPointerException ne)
		{
			System.out.println("Could not find the image file: " + filePath);
			ErrorDialog.showError("Could not find the image file: " + filePath, "Are the resources in the right place?");
		}
		return null;
	}
    
	public void handleAbout()
	{
		// implemented by subclass
	}
	
	/**
	 * Before the first launch, the file becomes the launch document; after that, it opens straight
	 * away in a new window.
	 */
	public void handleOpenFile(File doc)
	{
		if (!launched && openFile == null)
		{
			openFile = doc;
			launch = true; // this will be attended to before open (preference)
		}
		else
			// open the file in a new window
			this.openWindow(doc);
	}
	
	public void macOSXRegistration()
	{
		if (MACOSX)
		{
			try
			{
				// need to do this to avoid the NoClassDefFoundError in AppApplicationAdapter
				Class appAdClass = Class.forName("org.solrono.application.AppApplicationAdapter");
				
				// get the registration method from the adapter class
				Method registrationMethod = appAdClass.getDeclaredMethod("registerMacOSXApplication", new Class[] {Application.class});
				
				if (registrationMethod != null)
					registrationMethod.invoke(appAdClass, new Object[] {this});
			}
			catch(NoClassDefFoundError er)
			{
				ErrorDialog.showError(er + ": This version of Mac OS X does not support the Apple EAWT.", "Application Menu handling has been disabled");
			}
			catch(ClassNotFoundException cn)
			{
				ErrorDialog.showError(cn, "This version of Mac OS X does not support the Apple EAWT.", "Application Menu handling has been disabled");
			}
			catch (Exception ex)
			{
				ErrorDialog.showError(ex, "Exception while loading the Application Adapter.", "Is the correct version of Mac OS X installed?");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Packs the first four chars, big-endian, into one int, keeping each char's low byte. "abcd"
	 * gives 0x61626364. The text needs at least 4 chars.
	 */
	public static int getIntValue(String text)
	{
		int value = 0;
		
		for (int i = 0; i < 4; i++)
			value |= (text.charAt(i) << (8 * (3 - i)));
		
		return value;
	}
	
	public static void main(String args[])
	{
		// This is for when we have specific documents
		// instead of just the application and no docs.
		// Don't forget to make the appropriate alterations
		//  to Preferences.java
		if (args != null && args.length > 0)
		{
			// set openFile to avoid the user pressing open, instead
			// launch the document itself. After the App is launched
			// all the other files will be opened after that
			File file = new File(args[0]);
			if (file != null)
				openFile = file;
		}

		// create the application, this generates the actionCommand
		Application app = new Application();
		
		app.start();
		
		// Any files after the first open directly, possibly before the polling thread has
		// launched.
		if (args != null && args.length > 1)
		{
			for (int i = 1; i < args.length; i++)
			{
				File file = new File(args[i]);
				if (file != null)
					app.openWindow(file);
			}
		}
	}
}
