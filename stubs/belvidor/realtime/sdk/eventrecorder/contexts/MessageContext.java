// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.util.Convert;

/**
 * Context of an event: a message, by its type (0x200 is shown as "0200").
 */
public class MessageContext extends AContext
{
	private final int msg_type;

	public MessageContext(int msg_type)
	{
		this.msg_type = msg_type;
	}

	@Override
	public String toString()
	{
		return Convert.fromIntToMsgType(msg_type);
	}
}
