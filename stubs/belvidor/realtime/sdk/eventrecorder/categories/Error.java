// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * The event category Error.
 */
public class Error extends ACategory
{
	private static final Error INSTANCE = new Error();

	private Error()
	{
	}

	public static Error getInstance()
	{
		return INSTANCE;
	}
}
