// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * The length part of a field format: fixed, or a prefix of length digits in front of the data.
 * Lengths are counted in field characters (the unpacked length).
 */
public interface ILengthFormatter
{
	/**
	 * Reads the field length at the offset (a prefix, if the format has one).
	 * @param length receives the field length.
	 * @return the offset after the prefix.
	 * @throws XFormatFailure if the prefix is missing, not a number or over the maximum.
	 */
	public int fromMsg(byte[] in_msg, int offset, Int length) throws XFormatFailure;

	/**
	 * Writes the prefix for a field of the given length (nothing for a fixed length).
	 * @return the offset after the prefix.
	 * @throws XFormatFailure if the length cannot be written or the buffer is too small.
	 */
	public int toMsg(int length, byte[] out_msg_buf, int offset) throws XFormatFailure;

	/**
	 * Whether a field of this length fits the format. For a fixed length the length must be
	 * exactly that, so a padding field formatter is checked with the padded length it packs to
	 * (IFieldFormatter.getFieldLength).
	 */
	public boolean checkLength(int length);

	/**
	 * The number of bytes of the length prefix (0 when there is none).
	 */
	public int getFormatLength();

	/**
	 * How the prefix is packed, e.g. "ascii".
	 */
	public String describePacking();

	/**
	 * The kind of format, e.g. "fixed" or "LLLVAR".
	 */
	public String describeFormat();

	/**
	 * The lengths allowed, e.g. "12" or "..999".
	 */
	public String describeLen();
}
