package org.solrono.game;

import java.net.URL;

/**
 * A sound resource of a game. The static switches turn looping music and
 * sound effects on or off for every sound.
 */
public class Sound
{
	public static boolean loopSounds = true;
	public static boolean playSounds = true;

	protected URL url;

	/**
	 * A null url (a resource that could not be found) throws a NullPointerException.
	 */
	public Sound(URL url)
	{
		// A missing resource fails here with a message, where the sound is created.
		if (url == null)
			throw new NullPointerException("No sound at this location");
		this.url = url;
	}
}
