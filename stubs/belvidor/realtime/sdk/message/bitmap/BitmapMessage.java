// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import java.nio.charset.StandardCharsets;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.XFormatFailure;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * A message of numbered fields whose presence a bitmap shows. formatters[i] formats fields[i];
 * formatters[0] formats the bitmap itself. On the wire: the bitmap, then each field that is set,
 * in field order. Field values are strings of one byte per character.
 */
public class BitmapMessage implements IMessage
{
	/**
	 * The field values by field number; null when the field is not set.
	 */
	protected Field[] fields;

	/**
	 * The field formats by field number; formatters[0] is the bitmap's.
	 */
	protected Formatter[] formatters;

	/**
	 * An empty message with the given field formats.
	 */
	public BitmapMessage(Formatter[] formatters)
	{
		this.formatters = formatters;
		this.fields = new Field[formatters.length];
	}

	/**
	 * The value of the field, or null when it is not set.
	 */
	public String getField(int nr)
	{
		if (nr < 0 || nr >= fields.length || fields[nr] == null)
			return null;
		return toString(fields[nr].data);
	}

	/**
	 * Sets the field; null clears it.
	 * @throws XBelvidor (XFieldUnableToConstruct) if the message has no such field.
	 */
	public void putField(int nr, String value) throws XBelvidor
	{
		if (nr < 1 || nr >= formatters.length || formatters[nr] == null)
			throw new XFieldUnableToConstruct("Field " + nr + " is not defined in " + getClass().getSimpleName());
		if (value == null)
		{
			clearField(nr);
			return;
		}
		Field field = new Field();
		field.data = value.getBytes(StandardCharsets.ISO_8859_1);
		fields[nr] = field;
	}

	/**
	 * Whether the field is set.
	 */
	public boolean isFieldSet(int nr)
	{
		return nr >= 0 && nr < fields.length && fields[nr] != null;
	}

	/**
	 * Clears the field.
	 */
	public void clearField(int nr)
	{
		if (nr >= 0 && nr < fields.length)
			fields[nr] = null;
	}

	/**
	 * Builds the message: the bitmap through formatters[0], then each set field.
	 * @throws XBelvidor (XBitmapUnableToConstruct) if a field does not fit its format or has none.
	 */
	public byte[] toMsg() throws XBelvidor
	{
		Field bitmap = new Field((fields.length - 2) / 8 + 1);
		int size = formatters[0].getMaxPackedLength(bitmap);
		for (int i = 1; i < fields.length; i++)
		{
			if (fields[i] != null)
			{
				bitmap.data[(i - 1) / 8] |= (byte)(0x80 >>> ((i - 1) % 8));
				if (formatters[i] == null)
					throw new XBitmapUnableToConstruct(this, String.valueOf(i), "no format", fields[i].data, null);
				size += formatters[i].getMaxPackedLength(fields[i]);
			}
		}
		byte[] msg = new byte[size];
		int offset = packField(0, bitmap, msg, 0);
		for (int i = 1; i < fields.length; i++)
			if (fields[i] != null)
				offset = packField(i, fields[i], msg, offset);
		return trim(msg, offset);
	}

	/**
	 * Reads the message from the data as a string of one byte per character.
	 * @return the offset after the message.
	 */
	public int fromMsg(String msg) throws XBelvidor
	{
		return fromMsg(msg.getBytes(StandardCharsets.ISO_8859_1), 0);
	}

	/**
	 * Reads the message from the data.
	 * @return the offset after the message.
	 */
	public int fromMsg(byte[] msg) throws XBelvidor
	{
		return fromMsg(msg, 0);
	}

	/**
	 * Reads the message from the data at the offset: the bitmap, then each field it shows. The
	 * fields set before are cleared.
	 * @return the offset after the message.
	 * @throws XBelvidor (XBitmapUnableToExtract) if the data does not fit the formats.
	 */
	public int fromMsg(byte[] msg, int offset) throws XBelvidor
	{
		Field bitmap = new Field();
		offset = unpackField(0, bitmap, msg, offset);
		fields = new Field[formatters.length];
		for (int i = 1; i <= bitmap.data.length * 8; i++)
		{
			if ((bitmap.data[(i - 1) / 8] & (0x80 >>> ((i - 1) % 8))) == 0)
				continue;
			if (i >= formatters.length || formatters[i] == null)
				throw new XBitmapUnableToExtract(this, String.valueOf(i), "no format", offset, msg);
			fields[i] = new Field();
			offset = unpackField(i, fields[i], msg, offset);
		}
		return offset;
	}

	/**
	 * The set fields, one a line: "[nr] value", sensitive values hidden.
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		appendFields(text, "", fields, formatters);
		return text.toString();
	}

	/**
	 * Formats one field; a failure becomes XBitmapUnableToConstruct.
	 */
	int packField(int nr, Field field, byte[] msg, int offset) throws XBitmapUnableToConstruct
	{
		try
		{
			return formatters[nr].toMsg(field, msg, offset);
		}
		catch (XFormatFailure e)
		{
			XBitmapUnableToConstruct failure = new XBitmapUnableToConstruct(this, nr == 0 ? "bitmap" : String.valueOf(nr),
				formatters[nr].describeType(), field.data, trim(msg, offset));
			failure.initCause(e);
			throw failure;
		}
	}

	/**
	 * Reads one field; a failure becomes XBitmapUnableToExtract.
	 */
	int unpackField(int nr, Field field, byte[] msg, int offset) throws XBitmapUnableToExtract
	{
		try
		{
			return formatters[nr].fromMsg(msg, offset, field);
		}
		catch (XFormatFailure e)
		{
			XBitmapUnableToExtract failure = new XBitmapUnableToExtract(this, nr == 0 ? "bitset" : String.valueOf(nr),
				formatters[nr].describeType(), offset, msg);
			failure.initCause(e);
			throw failure;
		}
	}

	/**
	 * Appends "[prefix nr] value" lines for the set fields.
	 */
	static void appendFields(StringBuilder text, String prefix, Field[] fields, Formatter[] formatters)
	{
		for (int i = 1; i < fields.length; i++)
		{
			if (fields[i] == null)
				continue;
			String value = toString(fields[i].data);
			if (formatters[i] != null)
				value = formatters[i].describeValue(value);
			text.append(String.format("  [%s%03d] %s%n", prefix, i, printable(value)));
		}
	}

	/**
	 * The text with each character outside printable ASCII shown as {XX}.
	 */
	static String printable(String value)
	{
		StringBuilder text = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			if (c >= 0x20 && c < 0x7F)
				text.append(c);
			else
				text.append(String.format("{%02X}", (int)c));
		}
		return text.toString();
	}

	static String toString(byte[] data)
	{
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	static byte[] trim(byte[] msg, int length)
	{
		byte[] trimmed = new byte[length];
		System.arraycopy(msg, 0, trimmed, 0, length);
		return trimmed;
	}
}
