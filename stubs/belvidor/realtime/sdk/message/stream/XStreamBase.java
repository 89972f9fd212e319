// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Base class for all stream based exceptions.
 */
public class XStreamBase extends XBelvidor
{
	/**
	 * @param description what failed.
	 */
	public XStreamBase(String description)
	{
		super(description);
	}
}
