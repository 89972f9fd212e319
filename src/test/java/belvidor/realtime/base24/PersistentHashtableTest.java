package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.PersistentTimedHashtable;

/**
 * A POS additional data table laid out as the driver lays it out (key hash_key VARCHAR 32, value
 * hash_element VARCHAR 600 as a BLOB, kept 2 hours), described by Base24BemTableDescription.
 */
class PersistentHashtableTest
{
	private static Base24BemTableDescription describe(String table_name)
	{
		Base24BemTableDescription description = new Base24BemTableDescription(table_name);
		description.setKey("hash_key", Types.VARCHAR, 32);
		description.addColumn("hash_element", Types.VARCHAR, 600, true);
		return description;
	}

	@Test
	void tableIsCreatedAndKeepsItsEntriesAcrossARestart() throws Exception
	{
		try (Connection cn = JdbcManager.getDefaultConnection(); Statement stmt = cn.createStatement())
		{
			stmt.executeUpdate("DROP TABLE IF EXISTS \"pos_snk_Test_Restart\"");
			cn.commit();
		}
		String key = "0315:143000:0200:123456789012";
		// a field 63 token value: any byte may occur in it
		String value = "! 00042 B5000\u0000\u0001\u00ff\u0080 end";

		PersistentTimedHashtable before = new PersistentTimedHashtable(describe("pos_snk_Test_Restart"), 1000L * 60 * 120);
		assertNull(before.put(key, value));

		PersistentTimedHashtable after = new PersistentTimedHashtable(describe("pos_snk_Test_Restart"), 1000L * 60 * 120);
		assertEquals(value, after.get(key));
		assertEquals(value, after.remove(key));
		assertNull(new PersistentTimedHashtable(describe("pos_snk_Test_Restart"), 1000L * 60 * 120).get(key));
	}
}
