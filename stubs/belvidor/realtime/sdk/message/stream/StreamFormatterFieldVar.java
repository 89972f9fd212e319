// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

import java.util.Arrays;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.ILengthFormatter;
import belvidor.realtime.sdk.message.IValidator;
import belvidor.realtime.sdk.message.Int;
import belvidor.realtime.sdk.message.XFormatFailure;

/**
 * A named field of variable length, up to a maximum. Its end is found in one of three ways:
 * <ul>
 * <li>a length prefix written by a length formatter;</li>
 * <li>a terminator character written after the value (also after an unset field, so the fields
 * after it stay in place; the terminator may be missing at the end of the message);</li>
 * <li>neither: the field runs to the end of the message, or of the occurrence of a repeated group
 * with a separator.</li>
 * </ul>
 * An empty field reads as not set. A mandatory field must be set when a message is built and
 * present when one is read.
 */
public class StreamFormatterFieldVar implements IStreamFormatter
{
	private static final int NO_TERMINATOR = -1;

	private final String field_name;
	private final IValidator validator;
	private final int max_length;
	private final ILengthFormatter length_formatter;
	private final boolean mandatory;
	private final int terminator;

	/**
	 * A field that runs to the end of the message.
	 */
	public StreamFormatterFieldVar(String name, IValidator validator, int max_length, boolean mandatory)
	{
		this(name, validator, max_length, null, mandatory, NO_TERMINATOR);
	}

	/**
	 * A field ended by the terminator character.
	 */
	public StreamFormatterFieldVar(String name, IValidator validator, int max_length, boolean mandatory, char terminator)
	{
		this(name, validator, max_length, null, mandatory, terminator & 0xFF);
	}

	/**
	 * A field with a length prefix; the length formatter sets the maximum.
	 */
	public StreamFormatterFieldVar(String name, IValidator validator, ILengthFormatter length_formatter, boolean mandatory)
	{
		this(name, validator, Integer.MAX_VALUE, length_formatter, mandatory, NO_TERMINATOR);
	}

	private StreamFormatterFieldVar(String name, IValidator validator, int max_length, ILengthFormatter length_formatter,
		boolean mandatory, int terminator)
	{
		this.field_name = name;
		this.validator = validator;
		this.max_length = max_length;
		this.length_formatter = length_formatter;
		this.mandatory = mandatory;
		this.terminator = terminator;
	}

	@Override
	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		int start = offset;
		int end;
		int next;
		if (length_formatter != null)
		{
			if (offset >= in_msg.length && !mandatory)
				return offset;
			Int length = new Int();
			try
			{
				start = length_formatter.fromMsg(in_msg, offset, length);
			}
			catch (XFormatFailure e)
			{
				throw new XStreamUnableToExtract(in_msg, offset, e.getMessage() + " for " + describeStruct());
			}
			end = start + length.data;
			if (end > in_msg.length)
				throw new XStreamUnableToExtract(in_msg, offset, "only " + (in_msg.length - start) + " bytes left for " + length.data
					+ " of " + describeStruct());
			next = end;
		}
		else
		{
			end = in_msg.length;
			if (terminator != NO_TERMINATOR)
			{
				for (int i = offset; i < in_msg.length && i <= offset + max_length; i++)
				{
					if ((in_msg[i] & 0xFF) == terminator)
					{
						end = i;
						break;
					}
				}
			}
			next = end < in_msg.length ? end + 1 : end;
			if (end - start > max_length)
				throw new XStreamUnableToExtract(in_msg, offset, (end - start) + " bytes are too long for " + describeStruct());
		}
		Field value = StreamFormatterUtils.newField(start < end ? Arrays.copyOfRange(in_msg, start, end) : new byte[0]);
		if (value.data.length == 0)
		{
			if (mandatory)
				throw new XStreamUnableToExtract(in_msg, offset, "mandatory field missing: " + describeStruct());
			return Math.max(next, offset);
		}
		if (validator != null && !validator.isValid(value))
			throw new XStreamUnableToExtract(in_msg, offset, "'" + StreamFormatterUtils.getString(value) + "' breaks the validator of "
				+ describeStruct());
		if (fields.put(field_name, value) != null)
			throw new XStreamLogicFailure(this, "Duplicate field found: '" + field_name + "'");
		return next;
	}

	@Override
	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
	{
		Object field = fields.get(field_name);
		byte[] value = field instanceof Field ? ((Field)field).data : new byte[0];
		if (value.length == 0 && mandatory)
			throw new XStreamLogicFailure(this, "Mandatory field not set: '" + field_name + "'");
		if (validator != null && !validator.isValid(StreamFormatterUtils.newField(value)))
			throw new XStreamUnableToConstruct("'" + StreamFormatterUtils.getString(StreamFormatterUtils.newField(value))
				+ "' breaks the validator of " + describeStruct());
		if (length_formatter != null)
		{
			if (value.length == 0)
				return offset;
			if (!length_formatter.checkLength(value.length))
				throw new XStreamUnableToConstruct(value.length + " characters do not fit " + describeStruct());
			try
			{
				offset = length_formatter.toMsg(value.length, out_msg_buf, offset);
			}
			catch (XFormatFailure e)
			{
				throw new XStreamUnableToConstruct(e.getMessage() + " for " + describeStruct());
			}
		}
		else if (value.length > max_length)
		{
			throw new XStreamUnableToConstruct(value.length + " characters are too long for " + describeStruct());
		}
		StreamFormatterUtils.arraycopy(this, fields, value, 0, out_msg_buf, offset, value.length);
		offset += value.length;
		if (terminator != NO_TERMINATOR)
		{
			StreamFormatterUtils.arraycopy(this, fields, new byte[] {(byte)terminator}, 0, out_msg_buf, offset, 1);
			offset++;
		}
		return offset;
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

	private String describeStruct()
	{
		String kind = length_formatter != null ? "Var " + length_formatter.describeFormat() + " " + length_formatter.describeLen()
			: "Var .." + max_length + (terminator != NO_TERMINATOR ? " '" + (char)terminator + "'" : "");
		return "[" + kind + " " + (validator == null ? "" : validator.describe() + " ") + (mandatory ? "M" : "O") + "] : '"
			+ field_name + "'";
	}
}
