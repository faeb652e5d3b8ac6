/*
 * Reads messages from one client connection on the server. Requests for the player list or the
 * game status are answered to this client only, while other message types go to the base handling;
 * after a DISCONNECT, the other clients are told to remove the player unless the message asks for
 * quiet. Log lines go to listeners shared by every instance through a static field.
 */
package org.solrono.net.game;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Socket;

import org.solrono.doc.Scanner;
import org.solrono.net.ClientListenThread;
import org.solrono.net.Server;

public class GameClientListenThread extends ClientListenThread
{
	protected static ActionListener actionListener;

	public GameClientListenThread(Socket s, Server server)
	{
		super(s,server);
	}

	public void processMessage(int type, String command)
	{
		if (type!=GameProtocol.REQUESTPLAYERLIST &&
				type!=GameProtocol.REQUESTGAMESTATUS)
		{
			super.processMessage(type,command);
		}
		else
		{
	    	server.send(type, command, this);
		}

		if(type==GameProtocol.DISCONNECT)
		{
			// Drops the leading type code, leaving name, address and an optional quiet flag; only
			// a trailing 1 suppresses the REMOVEPLAYER broadcast.
			command = command.substring(command.indexOf(' ')+1);

			Scanner s=new Scanner(command," \n",true);
			String name=s.readString();
			String ip=s.readString();

			boolean quiet=false;

			if(!(s.getInput()==null ||
					s.getInput().equals("")))
			{
				quiet=(s.readInteger()==1);
			}

			if(!quiet)
			{
				server.broadcast(GameProtocol.REMOVEPLAYER,
							""+GameProtocol.REMOVEPLAYER+" "+command);
			}

			printMessage("Sent disconnect to: "+name+"@"+ip);
		}
	}

	public static void addActionListener(ActionListener l)
	{
 		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public static void removeActionListener(ActionListener l)
	{
 		actionListener = AWTEventMulticaster.remove(actionListener, l);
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
