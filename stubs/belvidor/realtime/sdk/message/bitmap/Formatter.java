// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import java.util.Arrays;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.IFieldFormatter;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;

/**
 * The format of one field of a bitmap message: its length prefix, its packing and the characters
 * it may hold, and whether its value is hidden in traces.
 */
public class Formatter
{
	private ILengthFormatter length_formatter;
	private IFieldFormatter field_formatter;
	private IValidator validator;
	private FieldSensitizer sensitizer;

	/**
	 * A formatter whose field is shown in traces.
	 */
	public Formatter(ILengthFormatter length_formatter, IFieldFormatter field_formatter, IValidator validator)
	{
		this(length_formatter, field_formatter, validator, null);
	}

	/**
	 * A formatter whose field is hidden in traces as the sensitizer says.
	 */
	public Formatter(ILengthFormatter length_formatter, IFieldFormatter field_formatter, IValidator validator,
		FieldSensitizer sensitizer)
	{
		this.length_formatter = length_formatter;
		this.field_formatter = field_formatter;
		this.validator = validator;
		this.sensitizer = sensitizer;
	}

	/**
	 * Writes the field (length prefix, then data) into the buffer at the offset. The field must
	 * read back as it is written: a fixed-length field must fill its length exactly.
	 * @return the offset after the field.
	 * @throws XFormatFailure if the data has characters the validator refuses, a length the
	 * length formatter refuses, or does not fit the buffer.
	 */
	public int toMsg(Field field, byte[] out, int offset) throws XFormatFailure
	{
		if (!validator.isValid(field))
			throw new XFormatFailure("Field data is not " + validator.describe());
		byte[] packed = new byte[getMaxPackedLength(field)];
		int length = length_formatter.toMsg(field.data.length, packed, 0);
		length = field_formatter.toMsg(field, packed, length);
		packed = Arrays.copyOf(packed, length);
		int read_length;
		try
		{
			read_length = fromMsg(packed, 0, new Field());
		}
		catch (XFormatFailure e)
		{
			read_length = -1;
		}
		if (read_length != length)
			throw new XFormatFailure("Field of length " + field.data.length + " is not " + length_formatter.describeLen());
		if (offset + length > out.length)
			throw new XFormatFailure("Field does not fit the message buffer at offset " + offset);
		System.arraycopy(packed, 0, out, offset, length);
		return offset + length;
	}

	/**
	 * Reads the field (length prefix, then data) from the buffer at the offset.
	 * @return the offset after the field.
	 * @throws XFormatFailure if the data is too short or has characters the validator refuses.
	 */
	public int fromMsg(byte[] in, int offset, Field field) throws XFormatFailure
	{
		try
		{
			Int length = new Int();
			offset = length_formatter.fromMsg(in, offset, length);
			if (length.data < 0 || offset + field_formatter.getFieldLength(length.data) > in.length)
				throw new XFormatFailure("Message ends inside a field of length " + length.data);
			offset = field_formatter.fromMsg(in, offset, length.data, field);
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new XFormatFailure("Message ends inside a field at offset " + offset);
		}
		if (!validator.isValid(field))
			throw new XFormatFailure("Field data is not " + validator.describe());
		return offset;
	}

	/**
	 * The largest number of bytes the field takes in a message, prefix included.
	 */
	int getMaxPackedLength(Field field)
	{
		return length_formatter.getFormatLength() + Math.max(field_formatter.getFieldLength(field.data.length), field.data.length);
	}

	/**
	 * The field value as a trace shows it: hidden if the field is sensitive.
	 */
	String describeValue(String value)
	{
		return sensitizer == null ? value : sensitizer.sensitize(value);
	}

	/**
	 * A description of the format, for error texts: length, packing and characters.
	 */
	public String describeType()
	{
		return length_formatter.describeFormat() + " " + length_formatter.describeLen() + " "
			+ field_formatter.describePacking() + " " + validator.describe();
	}
}
