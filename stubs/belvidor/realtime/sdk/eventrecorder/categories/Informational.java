// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * The event category Informational.
 */
public class Informational extends ACategory
{
	private static final Informational INSTANCE = new Informational();

	private Informational()
	{
	}

	public static Informational getInstance()
	{
		return INSTANCE;
	}
}
