// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message;

/**
 * The length formats: fixed, fixed within a range, none (the field runs to the end of the
 * message), and variable with a prefix of decimal or hex digits.
 */
public class LengthFormatter implements ILengthFormatter
{
	private static final int FIXED = 0;
	private static final int RANGE = 1;
	private static final int NONE = 2;
	private static final int VAR = 3;
	private static final int VAR_HEX = 4;

	private final int kind;
	private final int min_length;
	private final int max_length;
	private final int nr_digits;

	private LengthFormatter(int kind, int min_length, int max_length, int nr_digits)
	{
		this.kind = kind;
		this.min_length = min_length;
		this.max_length = max_length;
		this.nr_digits = nr_digits;
	}

	/**
	 * A fixed length with no prefix.
	 */
	public static ILengthFormatter getFixed(int length)
	{
		return new LengthFormatter(FIXED, length, length, 0);
	}

	/**
	 * A field of min_length to max_length characters with no prefix. It takes the rest of the
	 * message up to max_length, so it must be the last field.
	 */
	public static ILengthFormatter getFixed(int min_length, int max_length)
	{
		return new LengthFormatter(RANGE, min_length, max_length, 0);
	}

	/**
	 * No length: the field runs to the end of the message (or the field formatter knows its own
	 * size, like a bitmap).
	 */
	public static ILengthFormatter getNone()
	{
		return new LengthFormatter(NONE, 0, Integer.MAX_VALUE, 0);
	}

	/**
	 * A prefix of nr_digits decimal digits, the length at most max_length.
	 */
	public static ILengthFormatter getVar(int nr_digits, int max_length)
	{
		return new LengthFormatter(VAR, 0, max_length, nr_digits);
	}

	/**
	 * A prefix of nr_digits hex digits, the length at most max_length.
	 */
	public static ILengthFormatter getVarHex(int nr_digits, int max_length)
	{
		return new LengthFormatter(VAR_HEX, 0, max_length, nr_digits);
	}

	@Override
	public int fromMsg(byte[] in_msg, int offset, Int length) throws XFormatFailure
	{
		int remaining = in_msg.length - offset;
		switch (kind)
		{
			case FIXED:
				length.data = max_length;
				return offset;
			case RANGE:
				length.data = Math.min(max_length, remaining);
				if (length.data < min_length)
					throw new XFormatFailure("Only " + remaining + " bytes left for a field of " + describeLen() + " at offset " + offset);
				return offset;
			case NONE:
				length.data = Math.max(remaining, 0);
				return offset;
			default:
				if (remaining < nr_digits)
					throw new XFormatFailure("Message ends inside the " + nr_digits + "-digit length at offset " + offset);
				String digits = new String(in_msg, offset, nr_digits, java.nio.charset.StandardCharsets.ISO_8859_1);
				int value;
				try
				{
					value = Integer.parseInt(digits, kind == VAR_HEX ? 16 : 10);
				}
				catch (NumberFormatException e)
				{
					throw new XFormatFailure("Length '" + digits + "' at offset " + offset + " is not a number");
				}
				if (value < 0 || value > max_length)
					throw new XFormatFailure("Length " + value + " at offset " + offset + " is over the maximum " + max_length);
				length.data = value;
				return offset + nr_digits;
		}
	}

	@Override
	public int toMsg(int length, byte[] out_msg_buf, int offset) throws XFormatFailure
	{
		if (kind != VAR && kind != VAR_HEX)
			return offset;
		if (!checkLength(length))
			throw new XFormatFailure("Length " + length + " is over the maximum " + max_length);
		String digits = kind == VAR_HEX ? Integer.toHexString(length).toUpperCase() : Integer.toString(length);
		if (digits.length() > nr_digits)
			throw new XFormatFailure("Length " + length + " does not fit in " + nr_digits + " digits");
		digits = "0".repeat(nr_digits - digits.length()) + digits;
		if (offset + nr_digits > out_msg_buf.length)
			throw new XFormatFailure("No room for the length at offset " + offset);
		System.arraycopy(digits.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, out_msg_buf, offset, nr_digits);
		return offset + nr_digits;
	}

	@Override
	public boolean checkLength(int length)
	{
		if (kind == FIXED)
			return length == max_length;
		return length >= min_length && length <= max_length;
	}

	@Override
	public int getFormatLength()
	{
		return nr_digits;
	}

	@Override
	public String describePacking()
	{
		return kind == VAR_HEX ? "hex" : "ascii";
	}

	@Override
	public String describeFormat()
	{
		switch (kind)
		{
			case FIXED:
			case RANGE:
				return "fixed";
			case NONE:
				return "none";
			default:
				return "L".repeat(nr_digits) + (kind == VAR_HEX ? "VARHEX" : "VAR");
		}
	}

	@Override
	public String describeLen()
	{
		switch (kind)
		{
			case FIXED:
				return Integer.toString(max_length);
			case RANGE:
				return min_length + ".." + max_length;
			case NONE:
				return "..";
			default:
				return ".." + max_length;
		}
	}
}
