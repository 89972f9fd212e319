/*
 * Carries active/active messages between two driver runs by hand. The leader's connect yields its
 * sign-on, turned into an approved 0810, which makes the leader emit a state message and a
 * hashtable message to its partner. The text of each is fed to the partner's host as a "partner"
 * command. The second test exercises the sign-on handler on its own, without a driver.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.node.Action;

/**
 * Active/active: the leader signs on and exchanges keys; its sign-on message (type 0x21) signs the
 * partner on and comes back as the response, and its hashtable operations (type 66) reach the
 * partner, which applies them and hands them back after a reconnect.
 */
class DriverActiveActiveTest
{
	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	private static String text(ActiveActiveMessage msg) throws Exception
	{
		// ISO-8859-1 maps each byte to exactly one character, so the message bytes survive as
		// command text unchanged.
		return new String(msg.toMsg(), StandardCharsets.ISO_8859_1);
	}

	@Test
	void signOnAndHashtablesReachThePartner() throws Exception
	{
		// Uses PARAMS with its second value changed from 0 to 1. If PARAMS did not start with "1
		// 0", the replacement would leave it as it is.
		DriverRun leader = new DriverRun(DriverRun.PARAMS.replaceFirst("^1 0", "1 1"), true);
		leader.host.start();
		Iso8583 sign_on = leader.host.execute("connect").getMsgsToRemote().get(0);
		sign_on.putMsgType(0x810);
		sign_on.putField(39, "00");
		Action signed_on = leader.remote(sign_on);
		ActiveActiveMessage state = signed_on.getMsgsToActiveActivePartner().get(0);
		ActiveActiveMessage sync = signed_on.getMsgsToActiveActivePartner().get(1);
		assertEquals(0x21, state.getMsgType());
		assertEquals(66, sync.getMsgType());
		// Six characters of the hashtable message's field 48 are kept, so the reconnect check can
		// find the same text again.
		String key = sync.getField(48).substring(27, 33);

		DriverRun partner = new DriverRun("0 1 0 0 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 0 0 0", true);
		partner.host.start();
		partner.host.execute("connect");
		// The partner's own connect does not sign it on; only the leader's 0x21 state message
		// does.
		assertFalse(partner.driver.isSignedOn(partner.interchange));
		Action echoed = partner.host.execute("partner " + text(state));
		assertTrue(partner.driver.isSignedOn(partner.interchange));
		assertTrue(echoed.getMsgsToActiveActivePartner().get(0).getResponseStatus());

		partner.host.execute("partner " + text(sync));
		// Called on the driver directly, with no host command, to make the partner hand back what
		// it holds.
		Action reconnected = partner.driver.processActiveActivePartnerConnected(partner.interchange);
		assertTrue(reconnected.getMsgsToActiveActivePartner().stream()
				.anyMatch(msg -> msg.getMsgType() == 66 && msg.getField(48).contains(key)));
	}

	@Test
	void aHandlerMadeWithoutArgumentsAnswersThePartnersSignOn() throws Exception
	{
		Base24ActiveActiveSignOnMsgHandler handler = new Base24ActiveActiveSignOnMsgHandler();
		// The handler answers a message it built itself, with the response status set.
		Action echoed = handler.processActiveActiveOnlineMsgFromPartner(
				handler.constructMsgToActiveActivePartner("B24", true, null));
		assertTrue(echoed.getMsgsToActiveActivePartner().get(0).getResponseStatus());
	}
}
