// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.categories;

import belvidor.realtime.sdk.eventrecorder.ACategory;

/**
 * The event category OperationalIssue.
 */
public class OperationalIssue extends ACategory
{
	private static final OperationalIssue INSTANCE = new OperationalIssue();

	private OperationalIssue()
	{
	}

	public static OperationalIssue getInstance()
	{
		return INSTANCE;
	}
}
