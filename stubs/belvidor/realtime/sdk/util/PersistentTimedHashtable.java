// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;

import belvidor.realtime.sdk.jdbc.JdbcManager;

/**
 * A hashtable kept in a database table (JdbcManager's database), so that its entries outlive
 * the process. The table is laid out by a BackingTableDescription and created when missing; the
 * value goes in the description's first column, next to a column entry_time with the time of
 * the put. An entry older than the timeout given to the constructor (in milliseconds, counted
 * from the put) is gone: it is no longer seen and is deleted on the next put or remove.
 */
public class PersistentTimedHashtable
{
	private final long timeout_ms;
	private final String table;
	private final String key_column;
	private final String value_column;
	private final boolean value_is_blob;

	/**
	 * Opens the hashtable on its table, creating the table when missing.
	 * @param description the table's layout: name, key column and value column
	 * @param timeout_ms how long an entry lives after its put
	 * @throws IllegalArgumentException the description lacks a key or value column, or a name
	 * holds one of its invalid characters
	 * @throws SQLException the table cannot be created
	 */
	public PersistentTimedHashtable(BackingTableDescription description, long timeout_ms) throws SQLException
	{
		if (description.getKey() == null || description.getColumns().isEmpty())
		{
			throw new IllegalArgumentException("table " + description.getTableName()
					+ " needs a key and a value column");
		}
		char[] invalid_chars = description.getInvalidChars();
		this.timeout_ms = timeout_ms;
		table = quote(description.getTableName(), invalid_chars);
		key_column = quote(description.getKey().name, invalid_chars);
		BackingTableDescription.Column value = description.getColumns().get(0);
		value_column = quote(value.name, invalid_chars);
		value_is_blob = value.is_blob;

		StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " ("
				+ key_column + " " + description.getKey().sqlTypeText() + " PRIMARY KEY");
		for (BackingTableDescription.Column column : description.getColumns())
		{
			create.append(", ").append(quote(column.name, invalid_chars)).append(' ')
					.append(column.sqlTypeText());
		}
		create.append(", entry_time bigint NOT NULL)");
		Connection cn = null;
		Statement stmt = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.createStatement();
			stmt.executeUpdate(create.toString());
			JdbcManager.commit(cn, stmt, null);
		} finally
		{
			JdbcManager.cleanup(cn, stmt, null);
		}
	}

	/**
	 * Stores the value under the key.
	 * @return the value it replaces, or null if there was none
	 * @throws SQLException the database failed (e.g. a key longer than its column)
	 */
	public synchronized Object put(String key, String value) throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			deleteExpired(cn);
			stmt = cn.prepareStatement("SELECT " + value_column + " FROM " + table + " WHERE "
					+ key_column + " = ? FOR UPDATE");
			stmt.setString(1, key);
			rs = stmt.executeQuery();
			Object previous = rs.next() ? readValue(rs) : null;
			rs.close();
			stmt.close();
			stmt = cn.prepareStatement("INSERT INTO " + table + " (" + key_column + ", "
					+ value_column + ", entry_time) VALUES (?, ?, ?) ON CONFLICT (" + key_column
					+ ") DO UPDATE SET " + value_column + " = EXCLUDED." + value_column
					+ ", entry_time = EXCLUDED.entry_time");
			stmt.setString(1, key);
			if (value_is_blob)
			{
				stmt.setBytes(2, value == null ? null : value.getBytes(StandardCharsets.ISO_8859_1));
			} else
			{
				stmt.setString(2, value);
			}
			stmt.setLong(3, System.currentTimeMillis());
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt, null);
			return previous;
		} finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
	}

	/**
	 * Returns the value stored under the key, or null if there is none or it has expired.
	 * @throws SQLException the database failed
	 */
	public synchronized Object get(String key) throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("SELECT " + value_column + " FROM " + table + " WHERE "
					+ key_column + " = ? AND entry_time > ?");
			stmt.setString(1, key);
			stmt.setLong(2, System.currentTimeMillis() - timeout_ms);
			rs = stmt.executeQuery();
			Object value = rs.next() ? readValue(rs) : null;
			JdbcManager.commit(cn, stmt, rs);
			return value;
		} finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
	}

	/**
	 * Removes the key.
	 * @return the value it held, or null if there was none or it had expired
	 * @throws SQLException the database failed
	 */
	public synchronized Object remove(String key) throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			deleteExpired(cn);
			stmt = cn.prepareStatement("DELETE FROM " + table + " WHERE " + key_column
					+ " = ? RETURNING " + value_column);
			stmt.setString(1, key);
			rs = stmt.executeQuery();
			Object value = rs.next() ? readValue(rs) : null;
			JdbcManager.commit(cn, stmt, rs);
			return value;
		} finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
	}

	/**
	 * Returns the keys of the entries that have not expired (for copying the whole table, e.g. to
	 * an active/active partner).
	 * @throws SQLException the database failed
	 */
	public synchronized Set<String> keySet() throws SQLException
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareStatement("SELECT " + key_column + " FROM " + table
					+ " WHERE entry_time > ? ORDER BY entry_time");
			stmt.setLong(1, System.currentTimeMillis() - timeout_ms);
			rs = stmt.executeQuery();
			Set<String> keys = new LinkedHashSet<String>();
			while (rs.next())
			{
				keys.add(rs.getString(1));
			}
			JdbcManager.commit(cn, stmt, rs);
			return keys;
		} finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
	}

	private void deleteExpired(Connection cn) throws SQLException
	{
		try (PreparedStatement stmt = cn.prepareStatement("DELETE FROM " + table
				+ " WHERE entry_time <= ?"))
		{
			stmt.setLong(1, System.currentTimeMillis() - timeout_ms);
			stmt.executeUpdate();
		}
	}

	private Object readValue(ResultSet rs) throws SQLException
	{
		if (value_is_blob)
		{
			byte[] bytes = rs.getBytes(1);
			return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1);
		}
		return rs.getString(1);
	}

	/**
	 * Quotes a table or column name for SQL after checking it holds no invalid character (the
	 * double quote is one, so the quoted name cannot be broken out of).
	 */
	private static String quote(String name, char[] invalid_chars)
	{
		boolean valid = name != null && !name.isEmpty() && name.indexOf('"') < 0 && name.indexOf('\0') < 0;
		for (int i = 0; valid && i < invalid_chars.length; i++)
		{
			valid = name.indexOf(invalid_chars[i]) < 0;
		}
		if (!valid)
		{
			throw new IllegalArgumentException("invalid table or column name: " + name);
		}
		return '"' + name + '"';
	}
}
