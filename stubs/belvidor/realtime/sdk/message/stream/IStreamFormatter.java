// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.message.stream;

import java.util.Hashtable;

/**
 * One node of a stream layout: a field, a sequence of nodes or a repeated group. The field
 * values live in a Hashtable keyed by field name (a Field each; a StreamMessage[] for a repeated
 * group).
 */
public interface IStreamFormatter
{
	/**
	 * Reads this node's fields from the message at the offset into the table.
	 * @return the offset after this node.
	 */
	public int fromMsg(byte[] in_msg, int offset, Hashtable fields) throws XStreamBase;

	/**
	 * Writes this node's fields from the table into the buffer at the offset.
	 * @return the offset after this node.
	 */
	public int toMsg(Hashtable fields, byte[] out_msg_buf, int offset) throws XStreamBase;

	/**
	 * Puts the names of this node's fields and repeated groups into the tables, each mapped to
	 * its formatter.
	 */
	public void getValidNames(Hashtable valid_field_names, Hashtable valid_repeat_names);

	/**
	 * This node's layout with the values the table holds, one line per field.
	 */
	public String toString(String pre_str, Hashtable fields);

	/**
	 * This node's layout, one line per field.
	 */
	public String describeStructure(String pre_str);
}
