// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * The packing part of a field format: how the field characters are laid out in the message
 * (as they are, as hex, padded, as a bitmap).
 */
public interface IFieldFormatter
{
	/**
	 * Writes the field data at the offset.
	 * @return the offset after the field.
	 * @throws XFormatFailure if the data cannot be packed or does not fit the buffer.
	 */
	public int toMsg(Field field, byte[] out_msg_buf, int offset) throws XFormatFailure;

	/**
	 * Reads a field of the given (unpacked) length at the offset into the field.
	 * @return the offset after the field.
	 * @throws XFormatFailure if the message is too short or the data cannot be unpacked.
	 */
	public int fromMsg(byte[] in_msg, int offset, int length, Field field) throws XFormatFailure;

	/**
	 * The number of message bytes a field of the given unpacked length takes.
	 */
	public int getFieldLength(int unpacked_field_length);

	/**
	 * How the field is packed, e.g. "none" or "hex".
	 */
	public String describePacking();
}
