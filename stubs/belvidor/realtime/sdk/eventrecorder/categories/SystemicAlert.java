// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * The event category SystemicAlert.
 */
public class SystemicAlert extends ACategory
{
	private static final SystemicAlert INSTANCE = new SystemicAlert();

	private SystemicAlert()
	{
	}

	public static SystemicAlert getInstance()
	{
		return INSTANCE;
	}
}
