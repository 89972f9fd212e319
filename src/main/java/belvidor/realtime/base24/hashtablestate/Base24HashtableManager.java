package belvidor.realtime.base24.hashtablestate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import belvidor.realtime.base24.Base24Bem;
import belvidor.realtime.base24.eventrecorder.events.HashtableSyncException;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.PersistentTimedHashtable;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Keeps the driver's hashtables in step with its active/active partner. The driver registers the
 * tables to keep in step (addHashtable) and reports every put and remove on them
 * (addPutOperation, addRemoveOperation). While a partner is connected (setOperational(true)) the
 * operations are queued, and syncHashtablesToPartner sends the queue to the partner in one
 * hashtable sync message (active/active message type 66), which the partner applies with
 * ActiveActiveHashtableSyncMsgHandler. While no partner is connected, operations are dropped;
 * when one connects, the driver hands over the tables (addHashtableContent) and the next sync
 * sends all their entries.
 */
public class Base24HashtableManager
{
	/**
	 * The active/active message type of the hashtable sync message.
	 */
	public static final int MSG_TYPE = 66;

	private static final String PUT = "P";
	private static final String REMOVE = "R";

	private final InterchangeContext interchange_context;
	private final Set<String> registered_tables = new LinkedHashSet<String>();
	private final List<String[]> operations = new ArrayList<String[]>();
	private final Map<String, Object> contents_to_send = new LinkedHashMap<String, Object>();
	private final Map<String, Set<String>> known_keys = new HashMap<String, Set<String>>();
	private boolean operational = false;

	/**
	 * @param interchange_context the interchange, for the events recorded
	 * @param driver the driver whose hashtables are kept in step; the partner's operations reach it
	 *        through ActiveActiveHashtableSyncMsgHandler, so the manager keeps no reference
	 */
	public Base24HashtableManager(InterchangeContext interchange_context, Base24Bem driver)
	{
		this.interchange_context = interchange_context;
	}

	/**
	 * Registers a table to keep in step with the partner; operations on other tables are ignored.
	 *
	 * @param table_name the table's name, as the operations and Base24Bem.updateHashtable name it
	 * @param flag not used: the driver passes false for every table
	 */
	public synchronized void addHashtable(String table_name, boolean flag)
	{
		registered_tables.add(table_name);
		known_keys.put(table_name, new LinkedHashSet<String>());
	}

	/**
	 * Sets whether a partner is connected, so that operations are sent to it.
	 */
	public synchronized void setOperational(boolean operational)
	{
		this.operational = operational;
		if (!operational)
		{
			operations.clear();
			contents_to_send.clear();
		}
	}

	/**
	 * Hands over an in-memory table, whose entries the next sync sends to the partner.
	 */
	public synchronized void addHashtableContent(String table_name, TimedHashtable table)
	{
		if (registered_tables.contains(table_name))
			contents_to_send.put(table_name, table);
	}

	/**
	 * Hands over a persistent table, whose entries the next sync sends to the partner.
	 */
	public synchronized void addHashtableContent(String table_name, PersistentTimedHashtable table)
	{
		if (registered_tables.contains(table_name))
			contents_to_send.put(table_name, table);
	}

	/**
	 * Reports that the value was put under the key in the table.
	 */
	public synchronized void addPutOperation(String table_name, String key, String value)
	{
		if (!registered_tables.contains(table_name))
			return;
		known_keys.get(table_name).add(key);
		if (operational)
			operations.add(new String[]{PUT, table_name, key, value});
	}

	/**
	 * Reports that the key was removed from the table.
	 */
	public synchronized void addRemoveOperation(String table_name, String key)
	{
		if (!registered_tables.contains(table_name))
			return;
		known_keys.get(table_name).remove(key);
		if (operational)
			operations.add(new String[]{REMOVE, table_name, key, ""});
	}

	/**
	 * Puts the queued operations, and the entries of the tables handed over since the last sync,
	 * into the action as one message to the partner. Nothing is sent while no partner is
	 * connected or nothing is queued.
	 *
	 * @param interchange the interchange, whose name the message carries
	 * @param action the action to send the message with
	 */
	public synchronized void syncHashtablesToPartner(AInterchangeDriverEnvironment interchange, Action action)
			throws XBelvidor
	{
		if (!operational)
			return;
		List<String[]> to_send = new ArrayList<String[]>();
		for (Map.Entry<String, Object> content : contents_to_send.entrySet())
			addContentOperations(content.getKey(), content.getValue(), to_send);
		contents_to_send.clear();
		to_send.addAll(operations);
		operations.clear();
		if (to_send.isEmpty())
			return;

		StringBuilder data = new StringBuilder();
		for (String[] operation : to_send)
		{
			data.append(operation[0]);
			for (int i = 1; i < operation.length; i++)
				data.append(String.format("%04d", operation[i].length())).append(operation[i]);
		}
		HashtableSyncMsg msg = new HashtableSyncMsg();
		msg.putMsgType(MSG_TYPE);
		msg.setStateUpdateStatus(true);
		msg.putField(7, interchange.getName());
		msg.putField(HashtableSyncMsg._048_OPERATIONS, data.toString());
		action.putMsgToActiveActivePartner(msg);
	}

	/**
	 * The operations a hashtable sync message carries, in order, each as {table name, key, value,
	 * operation}: operation "P" puts the value, "R" removes the key (the value is then empty).
	 */
	public List<String[]> getOperations(ActiveActiveMessage msg) throws XBelvidor
	{
		List<String[]> result = new ArrayList<String[]>();
		String data = msg.getField(HashtableSyncMsg._048_OPERATIONS);
		int offset = 0;
		while (data != null && offset < data.length())
		{
			String operation = data.substring(offset, offset + 1);
			offset++;
			String[] values = new String[3];
			for (int i = 0; i < values.length; i++)
			{
				int length = Integer.parseInt(data.substring(offset, offset + 4));
				values[i] = data.substring(offset + 4, offset + 4 + length);
				offset += 4 + length;
			}
			result.add(new String[]{values[0], values[1], values[2], operation});
		}
		return result;
	}

	/**
	 * Notes an operation of the partner, applied to the driver's tables, so that the entries the
	 * partner put are sent back to it after it reconnects.
	 *
	 * @param operation {table name, key, value, operation} as getOperations gives it
	 */
	public synchronized void notePartnerOperation(String[] operation)
	{
		Set<String> keys = known_keys.get(operation[0]);
		if (keys != null && PUT.equals(operation[3]))
			keys.add(operation[1]);
		else if (keys != null)
			keys.remove(operation[1]);
	}

	/**
	 * Adds a put operation for every entry of the table. The entries of an in-memory table are
	 * those put and not removed since it was registered that have not expired.
	 */
	private void addContentOperations(String table_name, Object table, List<String[]> to_send)
	{
		try
		{
			if (table instanceof PersistentTimedHashtable)
			{
				PersistentTimedHashtable persistent_table = (PersistentTimedHashtable)table;
				for (String key : persistent_table.keySet())
				{
					Object value = persistent_table.get(key);
					if (value != null)
						to_send.add(new String[]{PUT, table_name, key, (String)value});
				}
			}
			else
			{
				TimedHashtable timed_table = (TimedHashtable)table;
				Set<String> keys = known_keys.get(table_name);
				for (String key : new ArrayList<String>(keys))
				{
					Object value = timed_table.get(key);
					if (value == null)
						keys.remove(key);
					else
						to_send.add(new String[]{PUT, table_name, key, (String)value});
				}
			}
		}
		catch (Exception e)
		{
			EventRecorder.recordEvent(e);
			EventRecorder.recordEvent(new HashtableSyncException(new AContext[]{interchange_context},
					new String[]{table_name}));
		}
	}

	/**
	 * The hashtable sync message: field 7 is the interchange name, field 48 the operations.
	 */
	public static class HashtableSyncMsg extends ActiveActiveMessage
	{
		/**
		 * The operations: per operation "P" or "R", then the table name, the key and the value,
		 * each as a 4-digit length and the text.
		 */
		public static final int _048_OPERATIONS = 48;

		private static final Formatter formatters[] = new Formatter[_048_OPERATIONS + 1];

		static
		{
			formatters[_048_OPERATIONS] = new Formatter(LengthFormatter.getVar(6, 999999), FieldFormatter.getNone(),
					Validator.getNone());
		}

		/**
		 * Creates an empty hashtable sync message.
		 */
		public HashtableSyncMsg()
		{
			super(formatters, true);
		}
	}
}
