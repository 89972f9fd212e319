// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

import java.util.Arrays;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.IValidator;

/**
 * A named field of a fixed width, always present in the message. There are three kinds:
 * <ul>
 * <li>a constant (an eye catcher): always written as its value, and read only if it holds it;</li>
 * <li>an exact field: it must be set, to a value of the full width, and is read as it stands;</li>
 * <li>a padded field: a shorter value is padded with the pad character (after it when left
 * justified, before it otherwise) and an unset field is written as padding only. Reading a left
 * justified field removes the padding after the value; a right justified field is read as it
 * stands (numbers keep their leading characters). When absent_if_blank is set, a field that holds
 * only padding reads as not set.</li>
 * </ul>
 * The validator checks the value without its padding.
 */
public class StreamFormatterFieldFixed implements IStreamFormatter
{
	private final String field_name;
	private final IValidator validator;
	private final int length;
	private final byte[] constant_value;
	private final boolean padded;
	private final byte pad_char;
	private final boolean left_justify;
	private final boolean absent_if_blank;

	/**
	 * A constant field that always holds the given value.
	 */
	public StreamFormatterFieldFixed(String name, String constant_value)
	{
		this(name, null, constant_value.length(), StreamFormatterUtils.getData(constant_value), false, ' ', true, false);
	}

	/**
	 * A mandatory field whose value has exactly the given length.
	 */
	public StreamFormatterFieldFixed(String name, IValidator validator, int length)
	{
		this(name, validator, length, null, false, ' ', true, false);
	}

	/**
	 * A field padded to the given length.
	 * @param left_justify the value comes first and the padding after it.
	 * @param absent_if_blank a field read that holds only padding is not set.
	 */
	public StreamFormatterFieldFixed(String name, IValidator validator, int length, char pad_char, boolean left_justify,
		boolean absent_if_blank)
	{
		this(name, validator, length, null, true, pad_char, left_justify, absent_if_blank);
	}

	private StreamFormatterFieldFixed(String name, IValidator validator, int length, byte[] constant_value, boolean padded,
		char pad_char, boolean left_justify, boolean absent_if_blank)
	{
		this.field_name = name;
		this.validator = validator;
		this.length = length;
		this.constant_value = constant_value;
		this.padded = padded;
		this.pad_char = (byte)pad_char;
		this.left_justify = left_justify;
		this.absent_if_blank = absent_if_blank;
	}

	@Override
	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		int remaining = in_msg.length - offset;
		if (remaining < length)
			throw new XStreamUnableToExtract(in_msg, offset, "only " + Math.max(remaining, 0) + " bytes left for " + describeStruct());
		byte[] data = Arrays.copyOfRange(in_msg, offset, offset + length);
		if (constant_value != null && !Arrays.equals(data, constant_value))
			throw new XStreamUnableToExtract(in_msg, offset, "'" + StreamFormatterUtils.getString(StreamFormatterUtils.newField(data))
				+ "' is not the constant of " + describeStruct());
		byte[] content = padded ? stripPadding(data) : data;
		Field value = StreamFormatterUtils.newField(padded && left_justify ? content : data);
		if (validator != null && !validator.isValid(StreamFormatterUtils.newField(content)))
			throw new XStreamUnableToExtract(in_msg, offset, "'" + StreamFormatterUtils.getString(value) + "' breaks the validator of "
				+ describeStruct());
		if (absent_if_blank && content.length == 0)
			return offset + length;
		if (fields.put(field_name, value) != null)
			throw new XStreamLogicFailure(this, "Duplicate field found: '" + field_name + "'");
		return offset + length;
	}

	@Override
	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
	{
		Object field = fields.get(field_name);
		byte[] data;
		if (constant_value != null)
		{
			data = constant_value;
		}
		else if (field instanceof Field)
		{
			byte[] value = ((Field)field).data;
			if (validator != null && !validator.isValid((Field)field))
				throw new XStreamUnableToConstruct("'" + StreamFormatterUtils.getString((Field)field) + "' breaks the validator of "
					+ describeStruct());
			if (padded ? value.length > length : value.length != length)
				throw new XStreamUnableToConstruct("'" + StreamFormatterUtils.getString((Field)field) + "' (" + value.length
					+ " characters) does not fit " + describeStruct());
			data = new byte[length];
			Arrays.fill(data, pad_char);
			System.arraycopy(value, 0, data, left_justify ? 0 : length - value.length, value.length);
		}
		else if (padded)
		{
			data = new byte[length];
			Arrays.fill(data, pad_char);
		}
		else
		{
			throw new XStreamLogicFailure(this, "Mandatory field not set: '" + field_name + "'");
		}
		StreamFormatterUtils.arraycopy(this, fields, data, 0, out_msg_buf, offset, length);
		return offset + length;
	}

	@Override
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		valid_field_names.put(field_name, this);
	}

	@Override
	public String toString(String pre_str, Hashtable fields)
	{
		return StreamFormatterUtils.describeValue(pre_str, describeStruct(), fields, field_name);
	}

	@Override
	public String describeStructure(String pre_str)
	{
		return pre_str + describeStruct() + "\n";
	}

	/**
	 * The value without the padding on its padded side.
	 */
	private byte[] stripPadding(byte[] data)
	{
		int start = 0;
		int end = data.length;
		while (end > start && (left_justify ? data[end - 1] : data[start]) == pad_char)
		{
			if (left_justify)
				end--;
			else
				start++;
		}
		return Arrays.copyOfRange(data, start, end);
	}

	private String describeStruct()
	{
		String kind = constant_value != null ? "Const" : padded ? "Fixed-Pad '" + (char)pad_char + "'" + (left_justify ? "<" : ">")
			: "Fixed";
		return "[" + kind + " " + (validator == null ? "" : validator.describe() + " ") + length + (absent_if_blank ? " O" : "")
			+ "] : '" + field_name + "'";
	}
}
