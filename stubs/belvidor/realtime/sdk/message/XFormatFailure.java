// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A field or its length could not be packed into, or unpacked from, a message.
 */
public class XFormatFailure extends XBelvidor
{
	/**
	 * @param description what failed and where.
	 */
	public XFormatFailure(String description)
	{
		super(description);
	}
}
