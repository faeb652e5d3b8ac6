/*
 * Waits a set delay on its own thread, then broadcasts one message through the server's buffered
 * broadcast if the game still has the status recorded at creation.
 */
package org.solrono.net.game;

import org.solrono.game.Game;

public class AutoBroadcastThread extends Thread
{
	protected int status;
	protected int state;
	protected String message;
	protected long delay=0L;

	protected GameServer server;
	protected Game game;

	public AutoBroadcastThread( long delay,
								int status,
								int state,
								String message,
								GameServer server,
								Game game )
	{
		this.delay = delay;
		this.status = status;
		this.state = state;
		this.message = message;
		this.server = server;
		this.game = game;
	}

	public void run()
	{
		try
		{
            // An interrupt ends the wait early and still reaches the status check below.
            sleep(delay);
		}
		catch(InterruptedException ie)
		{ }

		if(game!=null && game.getStatus()==status && server!=null)
		{
			server.broadcastWithBuffer(state, message);
		}

		server.autoBroadcastThreadRunning = false;
	}
}
