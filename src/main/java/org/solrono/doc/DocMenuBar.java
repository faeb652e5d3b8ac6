/*
 * Builds a File menu in which every item reports to one ActionListener, and leaves an empty Edit
 * menu hook for subclasses. Each bar that runs setupInterface joins a static registry shared by
 * all bars, and the static dispose method removes it again. The listener field must be set before
 * any item is created, since each creator attaches the value the field holds at that moment.
 */
package org.solrono.doc;

import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.solrono.application.Application;

public class DocMenuBar extends JMenuBar {

	protected JMenu file, edit;
	protected JMenuItem fileNew, fileOpen, fileClose, fileSave, fileSaveAs, fileSettings, fileQuit;
	
	protected ActionListener listener;
	/**
	 * Shared by every instance. It is created on the first setupInterface call, so it stays null
	 * until some bar has been set up.
	 */
	protected static Vector menubars;
	
	/**
	 * Builds no menus and does not register; setupInterface has to be called afterwards.
	 */
	public DocMenuBar()
	{
	}

	public DocMenuBar(ActionListener listener)
	{
		setupInterface(listener);
	}
	
	/**
	 * Sets up the menu bar. Creates all submenus, adds items
	 * to each submenu, and add the submenu items to the menu
	 * bar.
	 */
	public void setupInterface(ActionListener listener)
	{
		this.listener = listener;
		
		setupFileMenu();
		setupEditMenu();
		
		if (menubars == null) menubars = new Vector();
		menubars.add(this);
	}
	
	public void setupFileMenu()
	{
		file = new JMenu("File", true);
		file.setMnemonic('F');
		
		// The key code serves as both mnemonic and accelerator. VK_N gives the mnemonic N plus the
		// shortcut N with the platform menu modifier, such as Ctrl+N or Command+N.
		fileNew = createAccMenuItem("New", KeyEvent.VK_N);
		fileOpen = createAccMenuItem("Open...", KeyEvent.VK_O);
		fileClose = createAccMenuItem("Close", KeyEvent.VK_W);
		fileSave = createAccMenuItem("Save", KeyEvent.VK_S);
		fileSaveAs = createMenuItem("Save As...");
		fileSettings = createMenuItem("Settings...");
		fileQuit = createMenuItem("Exit");
		
		add(file);
		file.add(fileNew);
		file.add(fileOpen);
		file.add(fileClose);
		file.addSeparator();
		file.add(fileSave);
		file.add(fileSaveAs);
		file.addSeparator();
		file.add(fileSettings);
		
		// On Mac OS X fileQuit is still created and wired, but it is never added to the menu.
		if (!Application.MACOSX) {
			file.addSeparator();
			file.add(fileQuit);
		}
	}
	
	public void setupEditMenu()
	{
	}
		
	protected JMenuItem createMenuItem(String title)
	{
		JMenuItem mi = new JMenuItem(title);
		mi.addActionListener(listener);
		
		return mi;
	}
	
	protected JMenuItem createMenuItem(String title, int mnemonic)
	{
		JMenuItem mi = new JMenuItem(title, mnemonic);
		mi.addActionListener(listener);
		
		return mi;
	}
	
	protected JCheckBoxMenuItem createCheckBoxMenuItem(String title)
	{
		return createCheckBoxMenuItem(title, false);
	}
	
	/**
	 * The item always starts unselected. Its key gets the same platform menu modifier as
	 * createAccMenuItem.
	 */
	protected JCheckBoxMenuItem createCheckBoxMenuItem(String title, int key)
	{
		JCheckBoxMenuItem cbmi = createCheckBoxMenuItem(title, false);
		cbmi.setAccelerator(KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		return cbmi;
	}
	
	protected JCheckBoxMenuItem createCheckBoxMenuItem(String title, boolean selected)
	{
		JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem(title, selected);
		cbmi.addActionListener(listener);
		
		return cbmi;
	}
	
	protected JMenuItem createAccMenuItem(String title, int key)
	{
		JMenuItem mi = createMenuItem(title, key);
		mi.setAccelerator(KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		return mi;
	}
	
	public static void dispose(DocMenuBar dmb)
	{
		// This needs at least one bar to have been set up first, or menubars is still null.
		// Removing a bar that is not registered changes nothing.
		menubars.removeElement(dmb);
	}
}
