/*
 * Connects to the game server over a no-delay socket, turns local input into space-separated
 * protocol lines, and hands each incoming line to a new GameProtocol along with the shared
 * settings and the current game. Lines that fail to parse are logged and treated as handled; a
 * false result on an instance that is not the server reports the disconnection to the user and to
 * listeners. Log text reaches listeners as action events.
 */
package org.solrono.net.game;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import org.solrono.doc.ErrorDialog;
import org.solrono.doc.MessageDialog;
import org.solrono.game.Game;
import org.solrono.net.Client;

public class GameClient extends Client
{
	protected Game itsGame;
	protected GameSettings settings;

	protected ActionListener actionListener;

	public GameClient(GameSettings settings)
	{
		super(settings.port,settings.serverStr);
		itsGame=null;
		this.settings = settings;
	}

	public boolean setupSocket()
	{
		if (serverConnectSocket==null)
			return false;

		try
		{
			// Disables Nagle's algorithm so small input messages go out without a batching delay.
			serverConnectSocket.setTcpNoDelay(true);
		}
		catch(IOException i)
		{
			ErrorDialog.showError(i,
								"Unable to setup socket to server.",
								"Check connection settings and try again");
			return false;
		}

		return true;
	}

	public boolean processMessage(int type, String message)
	{
		boolean status;

		try
		{
			status = new GameProtocol().processCommand(type, message,
													settings, itsGame);
		}
		catch(Exception e)
		{
			printMessage("Client unable to process message: "+message);
			// A line that fails to parse is logged but still counts as handled, so it never
			// triggers the disconnect path.
			status = true;
		}

		// GameProtocol returns false when the game or settings is null; an instance with isServer
		// set shows no dialog and sends no event.
		if( status==false && !settings.isServer)
		{
			MessageDialog.showMessage("Disconnected from server!",
									"This client is no longer able to play.");
			if(actionListener!=null)
			 	actionListener.actionPerformed(
			 				new ActionEvent(message, ActionEvent.ACTION_PERFORMED,
									"DISCONNECTED"));
		}

		return status;
	}

	public void select(int x, int y, int id)
	{
		// Sends type, id, x and y; for example id 2 selecting at (10,20) sends "4 2 10 20".
		send(""+GameProtocol.SELECTION+" "+id+" "+x+" "+y);
	}

	public void drag(int x, int y, int id)
	{
		send(""+GameProtocol.DRAG+" "+id+" "+x+" "+y);
	}

	public void deSelect(int x, int y, int id)
	{
		send(""+GameProtocol.DESELECTION+" "+id+" "+x+" "+y);
	}

	public void keyPressed(int keyCode, int id)
	{
		send(""+GameProtocol.INPUT+" "+id+" "+keyCode);
	}

	public void addPlayer(String server, String name, int index, int id)
	{
		// Each string is sent with its length before it, followed by index and id.
		send(""+GameProtocol.ADDPLAYER+" "+
					server.length()+" "+server+" "+name.length()+" "+name+" "+
					index+" "+id);
	}

	public void assignPlayerIndex()
	{
		send(""+GameProtocol.ASSIGNPLAYER+" ");
	}

	public void requestPlayerList()
	{
		send(""+GameProtocol.REQUESTPLAYERLIST+" ");
	}

	public void requestGameStatus()
	{
		send(""+GameProtocol.REQUESTGAMESTATUS+" ");
	}

	public int getGameStatus()
	{
		// Returns 0 once play has started, whatever the game reports; otherwise the game's status,
		// or -1 while no game is set.
		if(settings!=null && settings.startedPlay)
			return 0;

		if(itsGame!=null)
			return itsGame.getStatus();

		return(-1);
	}

	public void setGame(Game itsGame)
	{
		this.itsGame=itsGame;
	}

	public void addActionListener(ActionListener listener)
	{
 		// AWTEventMulticaster chains listeners so any number can be added; removing one that is
 		// absent leaves the chain unchanged.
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
