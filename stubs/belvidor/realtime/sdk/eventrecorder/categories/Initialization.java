// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * The event category Initialization.
 */
public class Initialization extends ACategory
{
	private static final Initialization INSTANCE = new Initialization();

	private Initialization()
	{
	}

	public static Initialization getInstance()
	{
		return INSTANCE;
	}
}
