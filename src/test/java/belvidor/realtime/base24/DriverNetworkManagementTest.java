/*
 * Drives one driver through host commands after connect and checks each network management message
 * by its type and field 70, along with the timers set or stopped and the events recorded.
 * run.remote plays the remote side and is fed the driver's own 0800 messages, so each request sent
 * out comes straight back in to be answered.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.eventrecorder.events.EchoTestFailed;
import belvidor.realtime.base24.eventrecorder.events.SignedOff;
import belvidor.realtime.base24.eventrecorder.events.UnsupportedNmi;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.node.Action;

/**
 * Network management after connect: sign-off, echo test, an unsupported NMI, the open, get and
 * resync commands, and disconnect.
 */
class DriverNetworkManagementTest
{
	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	private static void assertNwrkMng(int msg_type, String nmi, Action action)
	{
		// Only the first message to the remote is checked.
		Iso8583 msg = action.getMsgsToRemote().get(0);
		assertEquals(msg_type, msg.getMsgType());
		assertEquals(nmi, msg.getField(70));
	}

	@Test
	void signOffAndEchoTest() throws Exception
	{
		DriverRun run = new DriverRun(DriverRun.PARAMS, false);
		run.host.start();
		run.host.execute("connect");

		Action close = run.host.execute("close");
		assertNwrkMng(0x800, "002", close);
		assertTrue(DriverRun.sets(close, "manual sign off"));
		Action sign_off = run.remote(close.getMsgsToRemote().get(0));
		assertNwrkMng(0x810, "002", sign_off);
		assertTrue(run.recorded(SignedOff.EVENT_ID));

		Action echo = run.host.execute("set ECHO now");
		assertNwrkMng(0x800, "301", echo);
		assertTrue(DriverRun.sets(echo, "echo response receive"));
		assertNwrkMng(0x810, "301", run.remote(echo.getMsgsToRemote().get(0)));
		// The driver only answered its own echo request, so no 0810 matched it, and firing the
		// receive timer records the failure.
		run.host.execute("fire echo response receive");
		assertTrue(run.recorded(EchoTestFailed.EVENT_ID));

		Iso8583 cutoff = echo.getMsgsToRemote().get(0);
		// The echo message is reused with NMI 201 to reach the unsupported-NMI path.
		cutoff.putField(70, "201");
		run.remote(cutoff);
		assertTrue(run.recorded(UnsupportedNmi.EVENT_ID));
	}

	@Test
	void openGetResyncAndDisconnect() throws Exception
	{
		// Swaps the first two values of PARAMS, so this run starts with "0 1".
		DriverRun run = new DriverRun(DriverRun.PARAMS.replaceFirst("^1 0", "0 1"), false);
		run.host.start();
		run.host.execute("connect");

		Action open = run.host.execute("open");
		assertNwrkMng(0x800, "001", open);
		assertTrue(DriverRun.sets(open, "manual sign on"));
		assertTrue(DriverRun.sets(open, "sink node key exchange"));
		assertTrue(DriverRun.sets(open, "source node key exchange"));
		// the scheduled exchange's timer fires with its data, "0"
		assertNwrkMng(0x800, "162", run.host.execute("fire sink node key exchange"));

		run.host.execute("get ECHO");
		// The command output is passed as the failure message, so a mismatch shows what was
		// printed.
		assertTrue(run.output().contains("ECHO = null"), run.output());

		Action resync = run.host.execute("resync");
		// Resync produces neither messages nor connection actions.
		assertTrue(resync.getMsgsToRemote().isEmpty() && resync.getConnectionActions().isEmpty());

		Action disconnect = run.host.execute("disconnect");
		// Disconnect must stop all four timers that connect and open started.
		for (String timer : new String[]{"echo request send", "auto sign on", "sink node key exchange",
				"source node key exchange"})
			assertTrue(DriverRun.stops(disconnect, timer), timer);
		assertFalse(run.driver.isSignedOn(run.interchange));
	}
}
