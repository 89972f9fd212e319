// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named group of fields (a container) that repeats up to a maximum number of times. Each
 * occurrence is a StreamMessage of its own, read back with StreamMessage.getRepeatField.
 * <p>
 * With a separator, each occurrence is followed by the separator character and reading an
 * occurrence stops at the next separator (the last one may end at the end of the message).
 * Reading stops at the end of the message, at the maximum, or at the first occurrence that does
 * not fit the layout; that occurrence is left for the formatters after the group.
 */
public class StreamFormatterRepeat implements IStreamFormatter
{
	private static final int NO_SEPARATOR = -1;

	private final String repeat_name;
	private final int max_count;
	private final int separator;
	private final StreamFormatterContainer element;

	/**
	 * A group whose occurrences are each followed by the separator.
	 */
	public StreamFormatterRepeat(String name, int max_count, char separator, StreamFormatterContainer element)
	{
		this(name, max_count, separator & 0xFF, element);
	}

	/**
	 * A group whose occurrences follow each other directly.
	 */
	public StreamFormatterRepeat(String name, int max_count, StreamFormatterContainer element)
	{
		this(name, max_count, NO_SEPARATOR, element);
	}

	private StreamFormatterRepeat(String name, int max_count, int separator, StreamFormatterContainer element)
	{
		this.repeat_name = name;
		this.max_count = max_count;
		this.separator = separator;
		this.element = element;
	}

	@Override
	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		Vector<StreamMessage> occurrences = new Vector<StreamMessage>();
		while (occurrences.size() < max_count && offset < in_msg.length)
		{
			byte[] region = in_msg;
			int start = offset;
			int end = in_msg.length;
			if (separator != NO_SEPARATOR)
			{
				for (int i = offset; i < in_msg.length; i++)
				{
					if ((in_msg[i] & 0xFF) == separator)
					{
						end = i;
						break;
					}
				}
				region = Arrays.copyOfRange(in_msg, offset, end);
				start = 0;
			}
			Hashtable occurrence_fields = new Hashtable();
			int next;
			try
			{
				next = element.fromMsg(region, start, occurrence_fields);
			}
			catch (XStreamBase e)
			{
				break;
			}
			if (separator != NO_SEPARATOR)
				next = end < in_msg.length ? end + 1 : end;
			if (next <= offset)
				break;
			occurrences.add(new StreamMessage(element, occurrence_fields));
			offset = next;
		}
		if (fields.put(repeat_name, occurrences.toArray(new StreamMessage[0])) != null)
			throw new XStreamLogicFailure(this, "Duplicate repeat found: '" + repeat_name + "'");
		return offset;
	}

	@Override
	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
	{
		Object value = fields.get(repeat_name);
		StreamMessage[] occurrences = value instanceof StreamMessage[] ? (StreamMessage[])value : new StreamMessage[0];
		if (occurrences.length > max_count)
			throw new XStreamUnableToConstruct(occurrences.length + " occurrences are more than the " + max_count + " of "
				+ describeStruct());
		for (StreamMessage occurrence : occurrences)
		{
			offset = element.toMsg(occurrence.fields, out_msg_buf, offset);
			if (separator != NO_SEPARATOR)
			{
				StreamFormatterUtils.arraycopy(this, fields, new byte[] {(byte)separator}, 0, out_msg_buf, offset, 1);
				offset++;
			}
		}
		return offset;
	}

	@Override
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		valid_repeat_names.put(repeat_name, this);
	}

	@Override
	public String toString(String pre_str, Hashtable fields)
	{
		Object value = fields.get(repeat_name);
		StreamMessage[] occurrences = value instanceof StreamMessage[] ? (StreamMessage[])value : new StreamMessage[0];
		StringBuilder text = new StringBuilder(pre_str + describeStruct() + " = " + occurrences.length + " occurrences\n");
		for (int i = 0; i < occurrences.length; i++)
		{
			text.append(pre_str + "  [" + i + "]\n");
			text.append(element.toString(pre_str + "    ", occurrences[i].fields));
		}
		return text.toString();
	}

	@Override
	public String describeStructure(String pre_str)
	{
		return pre_str + describeStruct() + "\n" + element.describeStructure(pre_str + "  ");
	}

	private String describeStruct()
	{
		return "[Repeat .." + max_count + (separator != NO_SEPARATOR ? " '" + (char)separator + "'" : "") + "] : '" + repeat_name
			+ "'";
	}
}
