package org.solrono.net.game;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/** Retrieves information about the servers registered on the internet. */
public class GetServersInfoThread extends Thread {
  /** Causes events to be broadcast to the action listeners. */
  protected ActionListener actionListener;

  /** The URL to the server's info. */
  protected String serversInfoURL = "";

  /** Creates a new thread and sets the servers info URL. */
  public GetServersInfoThread(String url) {
    super();
    serversInfoURL = url;
  }

  /** Retrieves information about the servers registered at the web page from the web. */
  @Override
  public void run() {
    // Lower the priority because populating the servers may be a slow process.
    setPriority(Thread.MIN_PRIORITY);
    // getServersInfo never returns null, so listeners always get a Vector. A malformed URL also
    // yields an empty one rather than no event.
    Vector v = null;
    try {
      URL url = new URL(serversInfoURL);
      v = GameSettings.getServersInfo(url);
    }
    catch(MalformedURLException e) {
      v = new Vector(); // no servers found on the net
    }

    if(actionListener != null && v != null)
      actionListener.actionPerformed
        (new ActionEvent(v, ActionEvent.ACTION_PERFORMED, "ADDSERVERSINFO"));
  }

  /** Adds the specified action listener to receive action events */
  public void addActionListener(ActionListener l) {
    actionListener = AWTEventMulticaster.add(actionListener, l);
  }

  /** Removes the specified action listener so it no longer receives action events */
  public void removeActionListener(ActionListener l) {
    actionListener = AWTEventMulticaster.remove(actionListener, l);
  }
}
