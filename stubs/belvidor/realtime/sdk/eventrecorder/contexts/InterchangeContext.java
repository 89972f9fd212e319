// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;

/**
 * Context of an event: the interchange, by name.
 */
public class InterchangeContext extends AContext
{
	private final String interchange_name;

	public InterchangeContext(String interchange_name)
	{
		this.interchange_name = interchange_name;
	}

	@Override
	public String toString()
	{
		return interchange_name;
	}
}
