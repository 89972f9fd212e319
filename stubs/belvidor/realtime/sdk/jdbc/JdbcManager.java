// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connections to the host's database (PostgreSQL). The URL, user and password come from the
 * system properties or, failing those, the environment variables BASE24_DB_URL, BASE24_DB_USER
 * and BASE24_DB_PASSWORD; the defaults are jdbc:postgresql://localhost:5432/base24, base24 and
 * base24. A connection is opened for each use, with auto-commit off: the caller ends the work
 * with commit and releases it with cleanup.
 */
public class JdbcManager
{
	/**
	 * Opens a connection to the host's database, auto-commit off.
	 * @throws SQLException the database cannot be reached
	 */
	public static Connection getDefaultConnection() throws SQLException
	{
		Connection cn = DriverManager.getConnection(
				setting("BASE24_DB_URL", "jdbc:postgresql://localhost:5432/base24"),
				setting("BASE24_DB_USER", "base24"),
				setting("BASE24_DB_PASSWORD", "base24"));
		cn.setAutoCommit(false);
		return cn;
	}

	/**
	 * Closes the result set and the statement and commits the connection's work.
	 * @param cn the connection
	 * @param stmt the statement, or null
	 * @param rs the result set, or null
	 * @throws SQLException the commit failed
	 */
	public static void commit(Connection cn, Statement stmt, ResultSet rs) throws SQLException
	{
		close(stmt, rs);
		cn.commit();
	}

	/**
	 * Releases what is still open: closes the result set and the statement, rolls back work
	 * not committed and closes the connection. Any of them may be null.
	 * @throws SQLException the release failed
	 */
	public static void cleanup(Connection cn, Statement stmt, ResultSet rs) throws SQLException
	{
		try
		{
			close(stmt, rs);
		} finally
		{
			if (cn != null && !cn.isClosed())
			{
				try
				{
					cn.rollback();
				} finally
				{
					cn.close();
				}
			}
		}
	}

	private static void close(Statement stmt, ResultSet rs) throws SQLException
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		} finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}
	}

	private static String setting(String name, String default_value)
	{
		String value = System.getProperty(name);
		if (value == null)
		{
			value = System.getenv(name);
		}
		return value != null ? value : default_value;
	}
}
