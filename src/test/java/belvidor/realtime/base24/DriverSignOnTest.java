/*
 * Runs the driver in the console host through DriverRun and plays the remote by feeding it
 * messages built from the driver's own output. It then checks the messages sent, the events in the
 * run's log, the sign-on state and the timers set or stopped. Each test starts its host before
 * issuing any command, and every run is stopped after the test so no timer outlives it.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.eventrecorder.events.SignOnFailedRepeat;
import belvidor.realtime.base24.eventrecorder.events.SignedOn;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.node.Action;

/**
 * Connect and sign-on: connect sends the sign-on request (0800, NMI 001) and arms "auto sign on";
 * the remote's 0810 signs on only with response code 00; the remote's own sign-on gets its 0810.
 */
class DriverSignOnTest
{
	@AfterEach
	void end() throws Exception
	{
		// Stops every host made in the test and clears the event log property, so no test's timers
		// or log reach the next one.
		DriverRun.endAll();
	}

	@Test
	void connectSignsOn() throws Exception
	{
		DriverRun run = new DriverRun(DriverRun.PARAMS, false);
		run.host.start();

		Action connect = run.host.execute("connect");
		Iso8583 request = connect.getMsgsToRemote().get(0);
		assertEquals(0x800, request.getMsgType());
		assertEquals("001", request.getField(70));
		assertTrue(DriverRun.sets(connect, "auto sign on"));

		// Rebuilding the request from its own bytes gives a reply that carries the request's
		// fields, field 70 included; only the type and the response code are then changed.
		Iso8583 response = (Iso8583)run.driver.newMsg(request.toMsg());
		response.putMsgType(0x810);
		response.putField(39, "05");
		run.remote(response);
		// With response code 05 the sign-on fails: a repeat event is recorded and the interchange
		// stays signed off.
		assertTrue(run.recorded(SignOnFailedRepeat.EVENT_ID));
		assertFalse(run.driver.isSignedOn(run.interchange));

		// The same reply object is sent again with code 00, and this time the driver signs on.
		response.putField(39, "00");
		Action signed_on = run.remote(response);
		assertTrue(run.recorded(SignedOn.EVENT_ID));
		assertTrue(run.driver.isSignedOn(run.interchange));
		assertTrue(DriverRun.stops(signed_on, "auto sign on"));

		// Sending the driver's own 0800 back plays the remote signing on, and the driver answers
		// with an 0810 that has code 00 and the same field 70.
		Action answer = run.remote(request);
		assertEquals(0x810, answer.getMsgsToRemote().get(0).getMsgType());
		assertEquals("00", answer.getMsgsToRemote().get(0).getField(39));
		assertEquals("001", answer.getMsgsToRemote().get(0).getField(70));
	}

	@Test
	void aLowerReleaseFromTheRemoteStaysOnEverySignOn() throws Exception
	{
		DriverRun run = new DriverRun(DriverRun.PARAMS, false);
		run.host.start();

		// The loop signs on twice. After each 0810 whose header has release number 55, the request
		// that "open" produces must carry 55 too, so the remote's release is kept on the second
		// sign-on as well as the first.
		Iso8583Base24 request = (Iso8583Base24)run.host.execute("connect").getMsgsToRemote().get(0);
		for (int sign_on = 0; sign_on < 2; sign_on++)
		{
			Iso8583Base24 response = (Iso8583Base24)run.driver.newMsg(request.toMsg());
			response.putMsgType(0x810);
			response.putField(39, "00");
			response.getHeader().putField(Header.Field.RELEASE_NUMBER, "55");
			run.remote(response);
			request = (Iso8583Base24)run.host.execute("open").getMsgsToRemote().get(0);
			assertEquals("55", request.getHeader().getField(Header.Field.RELEASE_NUMBER));
		}
	}

	@Test
	void initiateSignOnChangesToLeaderOnlyAndBack() throws Exception
	{
		DriverRun run = new DriverRun(DriverRun.PARAMS, true);
		run.host.start();
		// The values 2, 1, 2 and 0 turn the leader-only flag on, off, on and off, and each change,
		// in either direction, must also disconnect.
		for (String value : new String[] {"2", "1", "2", "0"})
		{
			Action change = new Action();
			run.driver.checkInitiateSignon(change, value);
			assertTrue(change.getConnectionActions().contains(Action.Comms.DISCONNECT), value);
			assertEquals("2".equals(value), run.driver.cfg_only_sign_on_if_leader, value);
		}
	}
}
