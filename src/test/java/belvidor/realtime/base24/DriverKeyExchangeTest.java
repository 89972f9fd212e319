package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.eventrecorder.events.KeyExchangeError;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeFailed;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeRspFieldNotPresent;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeSuccessful;
import belvidor.realtime.base24.eventrecorder.events.MacKeyExchangeFailed;
import belvidor.realtime.base24.eventrecorder.events.NewKeyLoadFailed;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.node.Action;

/**
 * PIN key exchange: this node as key generator (0800 NMI 162 out, the remote's 0810 loads the key)
 * and as receiver (0800 NMI 161 out, the remote's 0800/162 loaded and answered), between two
 * drivers, B24 and B24R, that share the parent key.
 */
class DriverKeyExchangeTest
{
	/**
	 * Sign on at connect, PIN key exchange, no MAC key exchange, no MACs; this node generates keys.
	 */
	static final String GENERATOR = "1 1 0 0 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 0 0 0";

	/**
	 * As GENERATOR, but the remote generates the keys.
	 */
	static final String RECEIVER = GENERATOR + " opt1:0";

	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	/**
	 * Connects the driver and gives it the remote's 0810 to its sign-on.
	 *
	 * @return the driver's action on the 0810
	 */
	static Action signOn(DriverRun run) throws Exception
	{
		Iso8583 response = (Iso8583)run.driver.newMsg(run.host.execute("connect").getMsgsToRemote().get(0).toMsg());
		response.putMsgType(0x810);
		response.putField(39, "00");
		return run.remote(response);
	}

	private static Hashtable csm(Iso8583 msg) throws Exception
	{
		return ((Iso8583Base24)msg).getCryptoServiceMessage();
	}

	@Test
	void generatedKeyLoadsOnTheRemoteAndOnConfirmation() throws Exception
	{
		DriverRun generator = new DriverRun("B24", GENERATOR, "B24-Src", "B24-Snk", false);
		DriverRun remote = new DriverRun("B24R", RECEIVER, "B24R-Src", "B24R-Snk", false);
		generator.host.start();
		remote.host.start();

		// in a time zone where it is afternoon, so a 12-hour clock would show in field 11
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		List<Iso8583> keys;
		try
		{
			keys = signOn(generator).getMsgsToRemote();
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
		Iso8583 sink_key = keys.get(0);
		Iso8583 source_key = keys.get(1);
		assertEquals("162", sink_key.getField(70));
		assertEquals("15", sink_key.getField(11).substring(0, 2));
		assertEquals("0001000000000000", sink_key.getField(53));
		assertEquals("0002000000000000", source_key.getField(53));
		assertEquals(generator.interchange.getSinkNodeKwp().getCheckDigits().substring(0, 6), sink_key.getField(120));
		assertEquals(generator.interchange.getSinkNodeKwp().getValueUnderParent(), csm(sink_key).get("KD"));
		assertEquals("KSM", csm(sink_key).get("MCL"));

		// A newer sink key replaces the current one; the first stays pending under its check digits
		assertNotEquals(sink_key.getField(120),
				generator.host.execute("fire sink node key exchange").getMsgsToRemote().get(0).getField(120));

		for (Iso8583 key : keys)
		{
			Iso8583 reply = remote.remote(key).getMsgsToRemote().get(0);
			assertEquals(0x810, reply.getMsgType());
			assertEquals("00", reply.getField(39));
			assertEquals("RSM", csm(reply).get("MCL"));
			Action confirmed = generator.remote(reply);
			assertTrue(DriverRun.sets(confirmed, "0001".equals(key.getField(53).substring(0, 4))
					? "sink node key exchange" : "source node key exchange"));
		}
		assertTrue(remote.recorded(KeyExchangeSuccessful.EVENT_ID, "params [B24, sink node key"));
		// The key made on one side decrypts on the other to the same key: the same check digits
		assertEquals(generator.interchange.getSinkNodeKwp().getCheckDigits(),
				remote.interchange.getSinkNodeKwp().getCheckDigits());
		assertEquals(sink_key.getField(120), remote.interchange.getSinkNodeKwp().getCheckDigits().substring(0, 6));
		assertEquals(generator.interchange.getSourceNodeKwp().getCheckDigits(),
				remote.interchange.getSourceNodeKwp().getCheckDigits());
	}

	@Test
	void keyRequestIsAnsweredWithAKey() throws Exception
	{
		DriverRun generator = new DriverRun("B24", GENERATOR, "B24-Src", null, false);
		DriverRun remote = new DriverRun("B24R", RECEIVER, "B24R-Src", "B24R-Snk", false);
		generator.host.start();
		remote.host.start();
		List<Iso8583> requests = signOn(remote).getMsgsToRemote();

		Action source_key = generator.remote(requests.get(1));
		assertEquals("00", source_key.getMsgsToRemote().get(0).getField(39));
		Iso8583 key = source_key.getMsgsToRemote().get(1);
		assertEquals("162", key.getField(70));
		assertEquals("0002000000000000", key.getField(53));
		assertTrue(DriverRun.sets(source_key, "source node key exchange"));
		assertEquals("00", remote.remote(key).getMsgsToRemote().get(0).getField(39));
		assertEquals(generator.interchange.getSourceNodeKwp().getCheckDigits(),
				remote.interchange.getSourceNodeKwp().getCheckDigits());

		// a sink key asked of a node that is no sink
		Action refused = generator.remote(requests.get(0));
		assertEquals(1, refused.getMsgsToRemote().size());
		assertEquals("05", refused.getMsgsToRemote().get(0).getField(39));
	}

	@Test
	void generatorRejectsConfirmationsItCannotUse() throws Exception
	{
		DriverRun run = new DriverRun("B24", GENERATOR, "B24-Src", "B24-Snk", false);
		run.host.start();
		Iso8583 reply = (Iso8583)run.driver.newMsg(signOn(run).getMsgsToRemote().get(0).toMsg());
		reply.putMsgType(0x810);
		reply.putField(39, "00");

		// check digits of no pending key
		reply.putField(120, "0000AA");
		assertNull(run.remote(reply));
		assertTrue(run.recorded(NewKeyLoadFailed.EVENT_ID, "0000AA"));

		Iso8583 without_11 = (Iso8583)run.driver.newMsg(reply.toMsg());
		without_11.clearField(11);
		assertNull(run.remote(without_11));
		assertTrue(run.recorded(KeyExchangeRspFieldNotPresent.EVENT_ID, "field 11"));
		Iso8583 without_123 = (Iso8583)run.driver.newMsg(reply.toMsg());
		without_123.clearField(123);
		assertNull(run.remote(without_123));
		assertTrue(run.recorded(KeyExchangeRspFieldNotPresent.EVENT_ID, "field 123"));

		// An error the remote reports with a known flag: the remote's addressing is adopted
		reply.putField(39, "05");
		reply.putField(123, "CSM(MCL/ESM RCV/2222 ORG/3333 ERF/F )");
		assertTrue(run.remote(reply).getMsgsToRemote().isEmpty());
		assertTrue(run.recorded(KeyExchangeError.EVENT_ID, "ERF/F"));
		Hashtable next = csm(run.host.execute("fire sink node key exchange").getMsgsToRemote().get(0));
		assertEquals("3333", next.get("RCV"));
		assertEquals("2222", next.get("ORG"));

		// any other flag fails the exchange
		reply.putField(123, "CSM(MCL/ESM RCV/2222 ORG/3333 ERF/X )");
		assertNull(run.remote(reply));
		assertTrue(run.recorded(KeyExchangeFailed.EVENT_ID, "sink node key"));
	}

	@Test
	void receiverAsksForKeysAndRefusesWhatItCannotLoad() throws Exception
	{
		DriverRun run = new DriverRun("B24", RECEIVER, "B24-Src", "B24-Snk", false);
		run.host.start();
		Action signed_on = signOn(run);
		List<Iso8583> requests = signed_on.getMsgsToRemote();
		assertEquals("161", requests.get(0).getField(70));
		assertEquals("0001000000000000", requests.get(0).getField(53));
		assertEquals("0002000000000000", requests.get(1).getField(53));
		assertEquals("RSI", csm(requests.get(0)).get("MCL"));
		assertTrue(DriverRun.sets(signed_on, "sink node key exchange"));

		// The remote's key with check digits that do not match it
		String check_digits = run.interchange.getSinkNodeKwp().getCheckDigits();
		Iso8583 new_key = (Iso8583)run.driver.newMsg(requests.get(0).toMsg());
		new_key.putField(70, "162");
		new_key.putField(120, "0000AA");
		new_key.putField(123, "CSM(MCL/KSM RCV/1111 ORG/0000 KD/" + run.interchange.getSourceNodeKwp().getValueUnderParent()
				+ " CTP/00000000000001 )");
		Iso8583 reply = run.remote(new_key).getMsgsToRemote().get(0);
		assertEquals(0x810, reply.getMsgType());
		assertEquals("05", reply.getField(39));
		assertEquals("ESM", csm(reply).get("MCL"));
		assertEquals("C", csm(reply).get("ERF"));
		// the reply goes back to the key's originator
		assertEquals("0000", csm(reply).get("RCV"));
		assertEquals("1111", csm(reply).get("ORG"));
		assertTrue(run.recorded(KeyExchangeFailed.EVENT_ID, "sink node key"));
		assertEquals(check_digits, run.interchange.getSinkNodeKwp().getCheckDigits());

		// A MAC key while MACing is off
		new_key.putField(53, "0102000000000000");
		reply = run.remote(new_key).getMsgsToRemote().get(0);
		assertEquals("ESM", csm(reply).get("MCL"));
		assertEquals("C", csm(reply).get("ERF"));
		assertTrue(run.recorded(MacKeyExchangeFailed.EVENT_ID));
	}

	@Test
	void activeActiveReceiverAsksForKeysOnEveryScheduledExchange() throws Exception
	{
		DriverRun run = new DriverRun("B24", RECEIVER, "B24-Src", "B24-Snk", true);
		run.host.start();
		signOn(run);
		for (int i = 0; i < 2; i++)
		{
			Action scheduled = run.host.execute("fire sink node key exchange");
			assertEquals("0001000000000000", scheduled.getMsgsToRemote().get(0).getField(53));
			assertTrue(DriverRun.sets(scheduled, "sink node key exchange"));
		}
	}
}
