// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A sequence of stream formatters, laid out one after the other in the order they are added.
 */
public class StreamFormatterContainer implements IStreamFormatter
{
	private final Vector<IStreamFormatter> formatters = new Vector<IStreamFormatter>();

	public StreamFormatterContainer()
	{
	}

	/**
	 * Appends a field, a nested container or a repeated group to the layout.
	 */
	public void add(IStreamFormatter formatter)
	{
		formatters.add(formatter);
	}

	@Override
	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase
	{
		for (IStreamFormatter formatter : formatters)
			offset = formatter.fromMsg(in_msg, offset, fields);
		return offset;
	}

	@Override
	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase
	{
		for (IStreamFormatter formatter : formatters)
			offset = formatter.toMsg(fields, out_msg_buf, offset);
		return offset;
	}

	@Override
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names)
	{
		for (IStreamFormatter formatter : formatters)
			formatter.getValidNames(valid_field_names, valid_repeat_names);
	}

	@Override
	public String toString(String pre_str, Hashtable fields)
	{
		StringBuilder text = new StringBuilder();
		for (IStreamFormatter formatter : formatters)
			text.append(formatter.toString(pre_str, fields));
		return text.toString();
	}

	@Override
	public String describeStructure(String pre_str)
	{
		StringBuilder text = new StringBuilder();
		for (IStreamFormatter formatter : formatters)
			text.append(formatter.describeStructure(pre_str));
		return text.toString();
	}
}
