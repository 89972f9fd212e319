// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A field value could not be built. The project only imports this type.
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
