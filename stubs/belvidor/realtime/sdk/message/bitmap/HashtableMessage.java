// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String values keyed by String, with a text form that holds them all. In the text form each key
 * and each value is written as: the number of digits of its length (1 digit), its length, then
 * itself. For example {"037"="12"} is "13037" + "1212".
 */
public class HashtableMessage
{
	private Map<String, String> values = new LinkedHashMap<>();

	/**
	 * An empty message.
	 */
	public HashtableMessage()
	{
	}

	/**
	 * Stores the value under the key; a null value removes the key.
	 */
	public void put(String key, String value)
	{
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	/**
	 * The value stored under the key, or null.
	 */
	public String get(String key)
	{
		return values.get(key);
	}

	/**
	 * The text form of all the pairs, in the order they were first put.
	 */
	public String toMsgString()
	{
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			appendItem(text, entry.getKey());
			appendItem(text, entry.getValue());
		}
		return text.toString();
	}

	/**
	 * Replaces the content with the pairs of a text form made by toMsgString.
	 * @throws IllegalArgumentException if the text is not such a form.
	 */
	public void fromMsgString(String text)
	{
		Map<String, String> read = new LinkedHashMap<>();
		int[] offset = {0};
		while (offset[0] < text.length())
		{
			String key = readItem(text, offset);
			read.put(key, readItem(text, offset));
		}
		values = read;
	}

	private static void appendItem(StringBuilder text, String item)
	{
		String length = Integer.toString(item.length());
		text.append(length.length()).append(length).append(item);
	}

	private static String readItem(String text, int[] offset)
	{
		try
		{
			int length_digits = Integer.parseInt(text.substring(offset[0], offset[0] + 1));
			int start = offset[0] + 1 + length_digits;
			int length = Integer.parseInt(text.substring(offset[0] + 1, start));
			offset[0] = start + length;
			return text.substring(start, start + length);
		}
		catch (NumberFormatException | IndexOutOfBoundsException e)
		{
			throw new IllegalArgumentException("Malformed hashtable message at offset " + offset[0] + ": '" + text + "'", e);
		}
	}
}
