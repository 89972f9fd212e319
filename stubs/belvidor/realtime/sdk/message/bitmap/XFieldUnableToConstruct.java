// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A field could not be set: the message does not define it.
 */
public class XFieldUnableToConstruct extends XBelvidor
{
	/**
	 * @param message what could not be built.
	 */
	public XFieldUnableToConstruct(String message)
	{
		super(message);
	}
}
