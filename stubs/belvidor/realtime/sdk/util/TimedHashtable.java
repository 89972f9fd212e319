// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An in-memory hashtable whose entries are forgotten once they are older than the timeout given
 * to the constructor (in milliseconds, counted from the put).
 */
public class TimedHashtable
{
	private static class Entry
	{
		final Object value;
		final long expires_at;

		Entry(Object value, long expires_at)
		{
			this.value = value;
			this.expires_at = expires_at;
		}
	}

	private final long timeout_ms;
	private final Map<String, Entry> entries = new HashMap<String, Entry>();

	public TimedHashtable(long timeout_ms)
	{
		this.timeout_ms = timeout_ms;
	}

	/**
	 * Stores the value under the key and returns the value it replaces (null if none).
	 */
	public synchronized Object put(String key, String value)
	{
		purge();
		Entry old_entry = entries.put(key, new Entry(value, System.currentTimeMillis() + timeout_ms));
		return old_entry == null ? null : old_entry.value;
	}

	/**
	 * Returns the value stored under the key, or null if there is none or it has expired.
	 */
	public synchronized Object get(String key)
	{
		purge();
		Entry entry = entries.get(key);
		return entry == null ? null : entry.value;
	}

	/**
	 * Removes the key and returns its value, or null if there is none or it has expired.
	 */
	public synchronized Object remove(String key)
	{
		purge();
		Entry entry = entries.remove(key);
		return entry == null ? null : entry.value;
	}

	public synchronized boolean containsKey(String key)
	{
		purge();
		return entries.containsKey(key);
	}

	private void purge()
	{
		long now = System.currentTimeMillis();
		for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();)
		{
			if (it.next().expires_at <= now)
				it.remove();
		}
	}
}
