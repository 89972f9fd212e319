// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

/**
 * The fields could not be read from a message: it is too short, or a field breaks its format.
 */
public class XStreamUnableToExtract extends XStreamBase
{
	/**
	 * @param msg the message being read.
	 * @param offset where reading failed.
	 * @param description the formatter or fields concerned.
	 */
	public XStreamUnableToExtract(byte[] msg, int offset, String description)
	{
		super("Unable to extract at offset " + offset + " of " + (msg == null ? 0 : msg.length) + " bytes: "
			+ description);
	}
}
