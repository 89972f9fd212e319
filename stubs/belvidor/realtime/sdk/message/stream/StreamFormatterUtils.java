// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;

/**
 * Helpers shared by the stream formatters.
 */
public class StreamFormatterUtils
{
	private StreamFormatterUtils()
	{
	}

	/**
	 * Copies bytes into a message being built.
	 * @throws XStreamUnableToConstruct if the bytes do not fit the message buffer.
	 */
	public static void arraycopy(IStreamFormatter formatter, Hashtable fields, byte[] src, int src_offset, byte[] dst,
		int dst_offset, int length) throws XStreamBase
	{
		if (length < 0 || src_offset < 0 || src_offset + length > src.length)
			throw new XStreamLogicFailure(formatter, "Copy of " + length + " bytes from " + src_offset + " is outside the source");
		if (dst_offset < 0 || dst_offset + length > dst.length)
			throw new XStreamUnableToConstruct("message longer than its maximum of " + dst.length + " bytes at\n"
				+ formatter.toString("", fields));
		System.arraycopy(src, src_offset, dst, dst_offset, length);
	}

	/**
	 * The text of a field (one character per byte).
	 */
	static String getString(Field field)
	{
		return new String(field.data, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The bytes of a text (one byte per character).
	 */
	static byte[] getData(String value)
	{
		return value.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * A field holding the given bytes.
	 */
	static Field newField(byte[] data)
	{
		Field field = new Field();
		field.data = data;
		return field;
	}

	/**
	 * The line showing one field and its value.
	 */
	static String describeValue(String pre_str, String structure, Hashtable fields, String name)
	{
		Object field = fields.get(name);
		String value = field instanceof Field ? "'" + getString((Field)field) + "'" : "<not set>";
		return pre_str + structure + " = " + value + "\n";
	}
}
