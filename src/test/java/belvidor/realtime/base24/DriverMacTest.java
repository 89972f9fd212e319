/*
 * Passes messages between two driver runs, B24 and B24R, with remote() and checks keys in the
 * static CryptoManager configuration, which holds both drivers' keys. exchangeMacKey performs a
 * whole exchange: the generator answers the sign-on and sends a new key, the remote loads it, and
 * the remote's reply ends the exchange on the generator. The tests then run TM_0100 through the
 * generator to get a MACed request and feed it to the remote, or break its MAC or header to see it
 * turned back. The last test swaps in a configuration read from crypto.properties with one key's
 * entries removed.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.eventrecorder.events.KeyExchangeSuccessful;
import belvidor.realtime.base24.eventrecorder.events.MacAuthenticationFailed;
import belvidor.realtime.base24.eventrecorder.events.MacMissing;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.eventrecorder.events.CryptoDea1KeyUnknown;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.node.Action;

/**
 * MAC key exchange and MACs, between B24 (generates the MAC key) and B24R (its remote, receives
 * it): B24's messages carry a MAC made with its key B24_IKWA, which B24R checks with the key it
 * loaded, or with the one before it; a missing or wrong MAC turns the message back to its sender.
 */
class DriverMacTest
{
	/**
	 * The TM's POS authorization request.
	 */
	static final String TM_0100 = "tm 0100 2=4000123412341234 3=000000 4=000000001500 7=1217101010 11=000123"
			+ " 12=101010 13=1217 14=2812 22=051 25=00 32=123456 35=4000123412341234=28121010000000000000"
			+ " 37=000000000123 41=TERM0001 42=MERCHANT0000001 43=\"SHOP 1                 CITY         ZA  \""
			+ " 49=840 123=511201213344001 p2=SWK0001";

	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	/**
	 * The remote's sign-on reaches the generator, which answers and sends a new MAC key; the remote
	 * loads it and confirms.
	 */
	private static void exchangeMacKey(DriverRun generator, DriverRun remote, Iso8583 sign_on) throws Exception
	{
		CryptoCfgManager keys = CryptoManager.getStaticConfiguration();
		// The check digits before the exchange must reappear on B24_IOLD afterwards: the current
		// key moves to the previous slot as the new key is made.
		String previous = keys.getKwa("B24_IKWA").getCheckDigits();
		List<Iso8583> answer = generator.remote(sign_on).getMsgsToRemote();
		// The first message answers the sign-on and the second carries the new key.
		Iso8583 key = answer.get(1);
		assertEquals("0102000000000000", key.getField(53));
		assertEquals(keys.getKwa("B24_IKWA").getValueUnderParent(),
				((Iso8583Base24)key).getCryptoServiceMessage().get("KD"));
		assertEquals(previous, keys.getKwa("B24_IOLD").getCheckDigits());

		// The sign-on answer is delivered first, so the remote sees it before the key message.
		remote.remote(answer.get(0));
		Iso8583 reply = remote.remote(key).getMsgsToRemote().get(0);
		assertEquals("00", reply.getField(39));
		// Equal check digits show that the remote decrypted the same key the generator made.
		assertEquals(keys.getKwa("B24_IKWA").getCheckDigits(), keys.getKwa("B24R_IKWA").getCheckDigits());
		// The remote's confirmation makes the generator stop its inbound MAC key exchange timer.
		assertTrue(DriverRun.stops(generator.remote(reply), "inbound mac key exchange"));
	}

	@Test
	void macsMadeWithTheExchangedKeyPass() throws Exception
	{
		// Identical to the generator in the next test except for the third value.
		DriverRun generator = new DriverRun("B24", "1 0 1 1 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 0 0 0", "B24-Src",
				"B24-Snk", false);
		DriverRun remote = new DriverRun("B24R", "1 0 0 1 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 0 0 0 opt1:0", "B24R-Src",
				"B24R-Snk", false);
		generator.host.start();
		remote.host.start();

		Iso8583 sign_on = remote.host.execute("connect").getMsgsToRemote().get(0);
		exchangeMacKey(generator, remote, sign_on);
		assertTrue(remote.recorded(KeyExchangeSuccessful.EVENT_ID, "params [B24, MAC key"));
		Iso8583Base24 request = (Iso8583Base24)generator.host.execute(TM_0100).getMsgsToRemote().get(0);
		MACField mac = new MACField(request, 2, 128);
		assertEquals(128, mac.getMACLocation());
		// Recomputing the MAC with B24_IKWA must give field 128 exactly, so the generator MACs
		// with its current key.
		assertEquals(mac.constructMACToRemote(request, CryptoManager.getStaticConfiguration().getKwa("B24_IKWA")),
				request.getField(128));
		// One message to the TM means the remote accepted the MAC.
		assertEquals(1, remote.remote(request).getMsgsToTranmgr().size());

		// after the next exchange, a message made with the key before it still passes
		exchangeMacKey(generator, remote, sign_on);
		// The request is not rebuilt, so it still carries the MAC from the older key.
		assertEquals(1, remote.remote(request).getMsgsToTranmgr().size());
	}

	@Test
	void missingOrWrongMacTurnsTheMessageBack() throws Exception
	{
		DriverRun generator = new DriverRun("B24", "1 0 0 1 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 0 0 0", "B24-Src",
				"B24-Snk", false);
		DriverRun remote = new DriverRun("B24R", "1 0 0 1 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 0 0 0 opt1:0", "B24R-Src",
				"B24R-Snk", false);
		generator.host.start();
		remote.host.start();
		Iso8583Base24 request = (Iso8583Base24)generator.host.execute(TM_0100).getMsgsToRemote().get(0);

		// Field 128 is replaced with a value not made with the key.
		request.putField(128, "\0\0\0\0\0\0\0\0");
		Action rejected = remote.remote(request);
		Iso8583Base24 back = (Iso8583Base24)rejected.getMsgsToRemote().get(0);
		// A rejected message is turned back as 0x9100 with response code 88. The header status is
		// 197 for a wrong MAC and 198 for a missing one.
		assertEquals(0x9100, back.getMsgType());
		assertEquals("197", back.getHeader().getField(Header.Field.STATUS));
		assertEquals("88", back.getField(39));
		assertTrue(rejected.getMsgsToTranmgr().isEmpty());
		assertTrue(remote.recorded(MacAuthenticationFailed.EVENT_ID));

		request.clearField(128);
		back = (Iso8583Base24)remote.remote(request).getMsgsToRemote().get(0);
		assertEquals("198", back.getHeader().getField(Header.Field.STATUS));
		assertEquals("88", back.getField(39));
		assertTrue(remote.recorded(MacMissing.EVENT_ID));

		// With the ATM product indicator the status stays 198, but the response code becomes N0
		// instead of 88.
		request.getHeader().putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.ATM);
		back = (Iso8583Base24)remote.remote(request).getMsgsToRemote().get(0);
		assertEquals("198", back.getHeader().getField(Header.Field.STATUS));
		assertEquals("N0", back.getField(39));
	}

	@Test
	void signOnIsAnsweredWhenTheMacKeyCannotBeSent() throws Exception
	{
		// The crypto configuration without B24's previous MAC key
		Properties settings = new Properties();
		try (InputStream in = CryptoManager.class.getResourceAsStream("crypto.properties"))
		{
			settings.load(in);
		}
		// Drops every entry for B24_IOLD, the key that receives the current MAC key when a new one
		// is made.
		settings.keySet().removeIf(name -> name.toString().startsWith("key.B24_IOLD."));
		Constructor<CryptoCfgManager> configuration = CryptoCfgManager.class.getDeclaredConstructor(Properties.class);
		// The constructor taking Properties is not publicly reachable, so reflection opens it.
		configuration.setAccessible(true);
		DriverRun run = new DriverRun("1 0 1 1 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 0 0 0", false);
		// Replaced before start, so the driver uses this configuration from the first message on.
		run.driver.crypto_cfg_manager = configuration.newInstance(settings);
		run.host.start();

		Iso8583 sign_on = run.host.execute("connect").getMsgsToRemote().get(0);
		List<Iso8583> answer = run.remote(sign_on).getMsgsToRemote();
		// Only the 0810 goes out; with no B24_IOLD the key message is not sent, and the unknown
		// key is recorded instead.
		assertEquals(1, answer.size());
		assertEquals(0x810, answer.get(0).getMsgType());
		assertTrue(run.recorded(CryptoDea1KeyUnknown.EVENT_ID, "B24_IOLD"));
	}
}
