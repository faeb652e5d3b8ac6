package org.solrono.application;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

/**
 * This is an Apple OS X specific class that responds to Application events.  It gets called
 * only on MAC OS X (actually on any that uses mrj.jar i.e. MRJ applications).
 */
public class AppApplicationAdapter extends ApplicationAdapter
{
	/**
	 * A single adapter and a single EAWT Application are shared across all registrations.
	 */
	private static AppApplicationAdapter theAdapter = null;
	private static com.apple.eawt.Application theApplication = null;
	
	private Application mainApp = null;
	
	/**
	 *	The constructor is private.
	 */
	private AppApplicationAdapter(Application app)
	{
		// keep a reference to the app
		this.mainApp = app;
	}
	
	public void handleAbout(ApplicationEvent e)
	{
		// show the about dialog
		this.mainApp.handleAbout();
		e.setHandled(true);
	}
	
	public void handleOpenFile(ApplicationEvent e)
	{
		// open the file that was clicked on
		this.mainApp.handleOpenFile(new java.io.File(e.getFilename()));
		e.setHandled(true);
	}
	
	/**
	 * Windows are disposed here, and the event is left unhandled so the system does not quit at
	 * this point.
	 */
	public void handleQuit(ApplicationEvent e)
	{
		this.mainApp.dispose();
		// We call setHandled(false) to indicate that we don't
		// want to have the app quit at this stage.
		e.setHandled(false);
	}
	
	public static void registerMacOSXApplication(Application app)
	{
		if (theApplication == null)
			theApplication = new com.apple.eawt.Application();
		
		if (theAdapter == null)
			theAdapter = new AppApplicationAdapter(app);
		
		// The listener is added on every call, so calling this twice adds the same adapter twice.
		theApplication.addApplicationListener(theAdapter);
	}
}
