// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A bitmap message could not be read: the data at some offset does not fit the formatter of the
 * field expected there.
 */
public class XBitmapUnableToExtract extends XBelvidor
{
	/**
	 * @param msg the message being read.
	 * @param field_id the field that failed ("bitset" for the bitmap).
	 * @param formatter_type the description of that field's formatter.
	 * @param offset where the field starts in the data.
	 * @param msg_data the data being read.
	 */
	public XBitmapUnableToExtract(BitmapMessage msg, String field_id, String formatter_type, int offset, byte[] msg_data)
	{
		super("Unable to extract field " + field_id + " [" + formatter_type + "] of " + msg.getClass().getSimpleName()
			+ " at offset " + offset + (msg_data == null ? "" : " of " + msg_data.length));
	}
}
