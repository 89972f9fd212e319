// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

/**
 * A message could not be built from its fields: a field breaks its format or the message is
 * too long.
 */
public class XStreamUnableToConstruct extends XStreamBase
{
	/**
	 * @param description the formatter or fields concerned.
	 */
	public XStreamUnableToConstruct(String description)
	{
		super("Unable to construct: " + description);
	}
}
