// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;

/**
 * Context of an event: an exception, shown as its class and message.
 */
public class ExceptionContext extends AContext
{
	private final Throwable exception;

	public ExceptionContext(Throwable exception)
	{
		this.exception = exception;
	}

	@Override
	public String toString()
	{
		return String.valueOf(exception);
	}
}
