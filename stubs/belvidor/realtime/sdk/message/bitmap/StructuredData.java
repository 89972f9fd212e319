// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

/**
 * The structured data of a TM message (private field 22): named values in the text form of
 * HashtableMessage.
 */
public class StructuredData extends HashtableMessage
{
	/**
	 * Empty structured data.
	 */
	public StructuredData()
	{
	}
}
