package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.node.Action;

/**
 * Persistent hashtables: the pos_snk_ and pos_src_ tables of the nodes keep their entries when
 * the driver restarts. An active/active driver is given the entries by its partner, and after a
 * restart hands them back to the partner from the tables.
 */
class DriverPersistentHashtablesTest
{
	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	@Test
	void entriesOutliveARestart() throws Exception
	{
		String key = "K" + System.nanoTime() % 1000000000L;
		DriverRun first = new DriverRun(DriverRun.PARAMS, true);
		first.host.start();
		Base24HashtableManager partner = new Base24HashtableManager(new InterchangeContext("B24"), null);
		partner.addHashtable("pos_add_data_snk_hash", false);
		partner.addHashtable("pos_add_data_src_hash", false);
		partner.setOperational(true);
		partner.addPutOperation("pos_add_data_snk_hash", key, "sink data " + key);
		partner.addPutOperation("pos_add_data_src_hash", key, "source data " + key);
		Action partner_action = new Action();
		partner.syncHashtablesToPartner(first.interchange, partner_action);
		first.host.execute("partner " + new String(partner_action.getMsgsToActiveActivePartner().get(0).toMsg(),
				StandardCharsets.ISO_8859_1));
		first.host.stop();

		DriverRun second = new DriverRun(DriverRun.PARAMS, true);
		second.host.start();
		String output = second.output();
		assertTrue(output.contains("pos_add_data_snk_hash" + String.format("%04d", key.length()) + key), output);
		assertTrue(output.contains("pos_add_data_src_hash" + String.format("%04d", key.length()) + key), output);
	}
}
