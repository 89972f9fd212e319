// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout of the database table behind a PersistentTimedHashtable: its name, the key column
 * and the value columns (the hashtable keeps its values in the first one). Names must not hold
 * any of the invalid characters (getInvalidChars).
 */
public class BackingTableDescription
{
	/** The characters that table and column names must not hold: ' \ . " + / , - = */
	protected static final char[] INVALID_CHARS = { '\'', '\\', '.', '"', '+', '/', ',', '-', '=' };

	/** A column: its name and its SQL type as the description gives it. */
	static class Column
	{
		final String name;
		final int sql_type;
		final int length;
		final boolean is_blob;

		Column(String name, int sql_type, int length, boolean is_blob)
		{
			this.name = name;
			this.sql_type = sql_type;
			this.length = length;
			this.is_blob = is_blob;
		}

		/**
		 * The PostgreSQL type: bytea for a blob (its bytes are the value's characters, one byte
		 * each), varchar(n) or char(n) for text, else the JDBC type's name.
		 */
		String sqlTypeText()
		{
			if (is_blob)
			{
				return "bytea";
			}
			JDBCType type = JDBCType.valueOf(sql_type);
			if (type == JDBCType.VARCHAR || type == JDBCType.CHAR)
			{
				return type.getName().toLowerCase() + "(" + length + ")";
			}
			return type.getName().toLowerCase();
		}
	}

	private final String table_name;
	private Column key;
	private final List<Column> columns = new ArrayList<Column>();

	/**
	 * Describes the table of the given name.
	 */
	public BackingTableDescription(String table_name)
	{
		this.table_name = table_name;
	}

	/**
	 * Sets the key column.
	 * @param column the column's name
	 * @param sql_type its java.sql.Types type
	 * @param length its length
	 */
	public void setKey(String column, int sql_type, int length)
	{
		key = new Column(column, sql_type, length, false);
	}

	/**
	 * Adds a value column.
	 * @param column the column's name
	 * @param sql_type its java.sql.Types type
	 * @param length its length
	 * @param is_blob whether the column holds the value as bytes
	 */
	public void addColumn(String column, int sql_type, int length, boolean is_blob)
	{
		columns.add(new Column(column, sql_type, length, is_blob));
	}

	/**
	 * Returns the characters that table and column names must not hold.
	 */
	public char[] getInvalidChars()
	{
		return INVALID_CHARS.clone();
	}

	String getTableName()
	{
		return table_name;
	}

	Column getKey()
	{
		return key;
	}

	List<Column> getColumns()
	{
		return columns;
	}
}
