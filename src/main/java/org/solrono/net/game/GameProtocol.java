/*
 * Decodes one received line by its numeric type: codes below PLAYERCOMMANDS act on the game, and
 * the rest update the shared settings. Fields are read in order from a Scanner built over the
 * whole line, so readers must match the order senders write them. Each handler returns false only
 * when its target object is null; short or malformed input surfaces as an exception to the caller.
 */
package org.solrono.net.game;

import org.solrono.doc.Scanner;
import org.solrono.game.Game;

public class GameProtocol
{
	/**
	 * Codes 0 to 7 are game actions and 8 to 18 are player commands; action codes must stay below
	 * PLAYERCOMMANDS, since dispatch here and buffering in GameServer compare against it.
	 */
	public static final int ACTIONCOMMANDS=0;
	public static final int DISCONNECT=ACTIONCOMMANDS+0;
	public static final int STEP=ACTIONCOMMANDS+1;
	public static final int PAUSE=ACTIONCOMMANDS+2;
	public static final int RESUME=ACTIONCOMMANDS+3;
	public static final int SELECTION=ACTIONCOMMANDS+4;
	public static final int DRAG=ACTIONCOMMANDS+5;
	public static final int DESELECTION=ACTIONCOMMANDS+6;
	public static final int INPUT=ACTIONCOMMANDS+7;

	public static final int PLAYERCOMMANDS=ACTIONCOMMANDS+8;
	public static final int ADDPLAYER=PLAYERCOMMANDS+0;
	public static final int ASSIGNPLAYER=PLAYERCOMMANDS+1;
	public static final int REQUESTGAMESTATUS=PLAYERCOMMANDS+2;
	public static final int GAMESTATUS=PLAYERCOMMANDS+3;
	public static final int REQUESTPLAYERLIST=PLAYERCOMMANDS+4;
	public static final int PLAYERLIST=PLAYERCOMMANDS+5;
	public static final int STARTPLAYERPLAY=PLAYERCOMMANDS+6;
	public static final int PLAYERMESSAGE=PLAYERCOMMANDS+7;
	public static final int PLAYERSCORES=PLAYERCOMMANDS+8;
	public static final int PLAYERMATCHSCORES=PLAYERCOMMANDS+9;
	public static final int REMOVEPLAYER=PLAYERCOMMANDS+10;

	public static final int LASTGAMECOMMAND=REMOVEPLAYER;

	protected static boolean process=true;

	public GameProtocol()
	{ }

	public boolean processCommand(int type, String command,
									GameSettings settings, Game g)
			throws IndexOutOfBoundsException, NumberFormatException
	{
		Scanner s=new Scanner(command," \n",true);

		if(type < PLAYERCOMMANDS)
			return processActionCommand(type, s, g);
		else
			return processPlayerCommand(type, s, settings);
	}

	public boolean processActionCommand(int type, Scanner s, Game g)
				throws IndexOutOfBoundsException, NumberFormatException
	{
		if(g==null) return false;

		switch(type)
		{
		case STEP:
			g.step();
			break;
		case PAUSE:
			g.pause();
			break;
		case RESUME:
			g.resume();
			break;
		case INPUT:
			{
				int id = s.readInteger();
				int keyCode = s.readInteger();

				g.keyPressed(keyCode, id);
			}
			break;
		default:
			// Remaining codes, DISCONNECT included, read id, x and y here before
			// executeActionCommand picks the game call.
			executeActionCommand(type, s.readInteger(),
									s.readInteger(),
									s.readInteger(), g);
			break;
		}
		return true;
	}

	public boolean processPlayerCommand(int type, Scanner s,
											GameSettings settings)
					throws IndexOutOfBoundsException, NumberFormatException
	{
		if(settings==null) return false;

		switch(type)
		{
		case ADDPLAYER:
			// Arguments are read left to right: server, name, index, id, matching the order
			// GameClient.addPlayer writes them.
			settings.addPlayer(s.readString(), s.readString(),
									s.readInteger(), s.readInteger());
			break;
		case ASSIGNPLAYER:
			settings.assignPlayerIndex();
			break;
		case GAMESTATUS:
			settings.setGameStatus(s.readInteger());
			break;
		case PLAYERLIST:
			// A count followed by that many four-field player records.
			int length=s.readInteger();

			for(int i=0; i<length; i++)
				settings.addPlayer(s.readString(), s.readString(),
									s.readInteger(), s.readInteger());
			break;
		case REMOVEPLAYER:
			settings.removePlayer(s.readString(), s.readString());
			break;
		case STARTPLAYERPLAY:
			settings.startPlay();
			break;
		case PLAYERMESSAGE:
			// The next token and the unread rest are joined, passing on the remainder of the line
			// after the leading number.
			settings.addMessage(s.readInteger(),s.readNextToken()+s.getInput());
			break;
		case PLAYERSCORES:
		case PLAYERMATCHSCORES:
			// The count is bounded by the characters left, so a corrupt count cannot allocate a
			// huge array; a count of 5 with three characters left throws.
			length=s.readInteger();
			String remaining=s.getInput();

			// Each score takes at least one character of the message
			if(length<0 || length>(remaining==null ? 0 : remaining.length()))
				throw new IndexOutOfBoundsException("Bad score count: "+length);

			int scores[]=new int[length];

			for(int i=0; i<length; i++)
				scores[i]=s.readInteger();

			// Both score types share this parsing and differ only in which setter receives the
			// array.
			if(type==PLAYERSCORES)
				settings.setScores(scores);
			else
				settings.setMatchScores(scores);
			break;
		default:
			System.out.println("Bad GameProtocol player command: "+type);
			break;
		}
		return true;
	}

	public void executeActionCommand(int type, int id, int x, int y, Game g)
	{
		switch(type)
		{
		case SELECTION:
			g.select(x,y,id);
			break;
		case DRAG:
			g.drag(x,y,id);
			break;
		case DESELECTION:
			g.deSelect(x,y,id);
			break;
		default:
			System.out.println("Bad GameProtocol action command: "+type);
			break;
		}
	}
}
