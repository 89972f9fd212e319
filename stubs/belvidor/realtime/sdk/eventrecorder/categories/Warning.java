// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * The event category Warning.
 */
public class Warning extends ACategory
{
	private static final Warning INSTANCE = new Warning();

	private Warning()
	{
	}

	public static Warning getInstance()
	{
		return INSTANCE;
	}
}
