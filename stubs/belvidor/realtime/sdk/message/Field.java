// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * The raw bytes of one message field, as the formatters read and write them.
 */
public class Field
{
	/**
	 * The field data; never null.
	 */
	public byte[] data;

	/**
	 * An empty field.
	 */
	public Field()
	{
		data = new byte[0];
	}

	/**
	 * A field of the given number of zero bytes.
	 */
	public Field(int length)
	{
		data = new byte[length];
	}
}
