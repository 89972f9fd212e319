// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

/**
 * Thrown when a framework call is given an input parameter it cannot accept.
 */
public class XInputParameterError extends XBelvidor
{
	public XInputParameterError(String message)
	{
		super(message);
	}
}
