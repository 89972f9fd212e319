// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A bitmap message could not be built: one of its fields does not fit its formatter.
 */
public class XBitmapUnableToConstruct extends XBelvidor
{
	/**
	 * @param msg the message being built.
	 * @param field_id the field that failed ("0" or "bitmap" for the bitmap).
	 * @param formatter_type the description of that field's formatter.
	 * @param field_data the field's data.
	 * @param partial_msg the message as far as it was built.
	 */
	public XBitmapUnableToConstruct(BitmapMessage msg, String field_id, String formatter_type, byte[] field_data,
		byte[] partial_msg)
	{
		super("Unable to construct field " + field_id + " [" + formatter_type + "] of " + msg.getClass().getSimpleName()
			+ (field_data == null ? "" : " (" + field_data.length + " bytes of data)"));
	}
}
