/*
 * Runs the game server: each accepted socket gets a no-delay setting and its own
 * GameClientListenThread. Player-list and game-status requests are answered from the shared
 * settings, and action commands broadcast by clients are queued instead of sent.
 * broadcastWithBuffer later puts the queued lines, one per line, before its own message, sends the
 * result to every connected client, and empties the queue.
 */
package org.solrono.net.game;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import org.solrono.doc.ErrorDialog;
import org.solrono.net.ClientListenThread;
import org.solrono.net.Server;

public class GameServer extends Server
{
	protected GameSettings settings;

	protected Vector messageBuffer;
	protected ActionListener actionListener;
	public boolean autoBroadcastThreadRunning = false;

	public GameServer( int port,
						GameSettings settings )
	{
		super(port);

		messageBuffer = new Vector();
		this.settings = settings;
	}

	public GameSettings getSettings()
	{
		return settings;
	}

	public boolean setupSocket(Socket s)
	{
		if (s==null)
			return false;

		try
		{
			s.setTcpNoDelay(true);
		}
		catch(IOException i)
		{
			ErrorDialog.showError(i,
								"Unable to setup client socket.",
								"Check connection settings and try again");
			return false;
		}

		return true;
	}

	public void send(int type, String s, ClientListenThread sender)
	{
		if (type==GameProtocol.REQUESTPLAYERLIST)
		{
		    // The status comes from the settings' local client, so that client must be set before
		    // any client asks.
		    sender.send(""+GameProtocol.PLAYERLIST+" "+settings.getPlayers());
		}
		else if (type==GameProtocol.REQUESTGAMESTATUS)
		{
	    	sender.send(""+GameProtocol.GAMESTATUS+" "+
							settings.client.getGameStatus());
		}
		else
		{
			super.send(type, s, sender);
		}
	}

	public ClientListenThread createThread(Socket s)
	{
		return new GameClientListenThread(s, this);
	}

	public synchronized void broadcast(int type, String s)
	{
		// Action commands are held back until the next broadcastWithBuffer
		if (type<GameProtocol.PLAYERCOMMANDS && type >= GameProtocol.STEP)
		{
			// Appends in arrival order; DISCONNECT, code 0, fails the STEP bound and is broadcast
			// at once.
			messageBuffer.insertElementAt(s, messageBuffer.size());
		}
		else
		{
			super.broadcast(type,s);
		}
	}

	public synchronized void broadcastWithBuffer(int type, String s)
	{
		String bs="";

		// With queued "A" and "B" and message s, each client receives "A\nB\n" followed by s in a
		// single send.
		for(int i=0; i<messageBuffer.size(); i++)
		{
			bs+=(String)messageBuffer.get(i)+"\n";
		}

		// Clearing before sending is safe because broadcast is synchronized on the same object, so
		// no action can be queued in between and lost.
		flushBuffer();

		s=bs+s;

		for(int i=0; i<listenThreads.size(); i++)
		{
			// Goes through send, so request types here are answered as in send.
			send(type,s,(GameClientListenThread)listenThreads.get(i));
		}
	}

	public synchronized void flushBuffer()
	{
		messageBuffer.removeAllElements();
	}

	public void addActionListener(ActionListener listener)
	{
 		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}

	public void removeActionListener(ActionListener listener)
	{
 		actionListener = AWTEventMulticaster.remove(actionListener, listener);
	}

	public void printMessage(String message)
	{
		super.printMessage(message);

		if(actionListener!=null)
		{
			actionListener.actionPerformed(
					new ActionEvent(message,
									ActionEvent.ACTION_PERFORMED,
									"UPDATEMESSAGE"));
		}
	}
}
