// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Field;

/**
 * A message whose named fields are laid out one after the other as a StreamFormatterContainer
 * says. Fields are put and read as text (one character per byte); toMsg writes them in layout
 * order and fromMsg fills them again from bytes or a string.
 */
public class StreamMessage
{
	private static final int OCCURRENCE_MAX_SIZE = 9999;

	private final int max_size;
	private final StreamFormatterContainer container;
	private Hashtable valid_field_names;
	private Hashtable valid_repeat_names;

	/**
	 * The field values: a Field for each field that is set, a StreamMessage[] for each repeated
	 * group.
	 */
	Hashtable fields = new Hashtable();

	/**
	 * @param max_size the largest number of bytes the message may take.
	 * @param container the layout of the fields.
	 */
	public StreamMessage(int max_size, StreamFormatterContainer container)
	{
		this.max_size = max_size;
		this.container = container;
	}

	/**
	 * One occurrence of a repeated group, holding the fields read for it.
	 */
	StreamMessage(StreamFormatterContainer container, Hashtable fields)
	{
		this(OCCURRENCE_MAX_SIZE, container);
		this.fields = fields;
	}

	/**
	 * Sets a field; null clears it.
	 * @throws IllegalArgumentException if the layout has no field of that name, or the value does
	 * not fit the field (a length it cannot take, or breaking its validator), as toMsg would find.
	 */
	public void putField(String name, String value)
	{
		loadValidNames();
		if (!valid_field_names.containsKey(name))
			throw new IllegalArgumentException("No field '" + name + "' in the layout:\n" + container.describeStructure("  "));
		if (value == null)
		{
			fields.remove(name);
			return;
		}
		Hashtable field = new Hashtable();
		field.put(name, StreamFormatterUtils.newField(StreamFormatterUtils.getData(value)));
		try
		{
			((IStreamFormatter)valid_field_names.get(name)).toMsg(field, new byte[max_size], 0);
		}
		catch (XStreamUnableToConstruct e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		catch (XStreamBase e)
		{
			// an empty mandatory field is refused when the message is built
		}
		fields.put(name, field.get(name));
	}

	/**
	 * The value of a field, or null if it is not set.
	 */
	public String getField(String name)
	{
		Object field = fields.get(name);
		return field instanceof Field ? StreamFormatterUtils.getString((Field)field) : null;
	}

	/**
	 * Whether a field is set.
	 */
	public boolean isFieldSet(String name)
	{
		return fields.get(name) instanceof Field;
	}

	/**
	 * The occurrences of a repeated group (none if it holds none), or null if the layout has no
	 * group of that name.
	 */
	public StreamMessage[] getRepeatField(String name)
	{
		loadValidNames();
		if (!valid_repeat_names.containsKey(name))
			return null;
		Object occurrences = fields.get(name);
		return occurrences instanceof StreamMessage[] ? ((StreamMessage[])occurrences).clone() : new StreamMessage[0];
	}

	/**
	 * Writes the fields in layout order.
	 * @throws XStreamUnableToConstruct if a field breaks its format or the message is longer than
	 * its maximum size.
	 * @throws XStreamLogicFailure if a mandatory field is not set.
	 */
	public byte[] toMsg() throws XStreamBase
	{
		byte[] buffer = new byte[max_size];
		int length = container.toMsg(fields, buffer, 0);
		return java.util.Arrays.copyOf(buffer, length);
	}

	/**
	 * Replaces the fields with those read from the data at the offset. On failure the fields are
	 * left as they were.
	 * @return the offset after the fields read.
	 * @throws XStreamUnableToExtract if the data is too short or a field breaks its format.
	 */
	public int fromMsg(byte[] data, int offset) throws XStreamBase
	{
		Hashtable read_fields = new Hashtable();
		int end = container.fromMsg(data == null ? new byte[0] : data, offset, read_fields);
		fields = read_fields;
		return end;
	}

	/**
	 * Reads the fields from the whole of the data (through fromMsg(byte[], int), so a subclass
	 * that overrides that reads the same way).
	 */
	public int fromMsg(byte[] data) throws XStreamBase
	{
		return fromMsg(data, 0);
	}

	/**
	 * Reads the fields from the text (one byte per character), through fromMsg(byte[], int).
	 */
	public int fromMsg(String data) throws XStreamBase
	{
		return fromMsg(data == null ? null : StreamFormatterUtils.getData(data), 0);
	}

	/**
	 * The layout with the field values, one line per field.
	 */
	@Override
	public String toString()
	{
		return container.toString("", fields);
	}

	private void loadValidNames()
	{
		if (valid_field_names == null)
		{
			Hashtable field_names = new Hashtable();
			Hashtable repeat_names = new Hashtable();
			container.getValidNames(field_names, repeat_names);
			valid_field_names = field_names;
			valid_repeat_names = repeat_names;
		}
	}
}
