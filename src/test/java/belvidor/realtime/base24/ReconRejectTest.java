/*
 * Drives the driver through a DriverRun started with DriverRun.PARAMS, feeding it messages as if
 * from the remote (run.remote) and from the TM through the console's tm command
 * (run.host.execute). It then reads what goes the other way with the shared AtmFlowTest helpers.
 * Reconciliation types from either side come back as unsupported. A 9xxx reject from the remote
 * turns the driver's pending request into a TM response carrying its switch key. Each test also
 * checks that the matching event was recorded.
 */
package belvidor.realtime.base24;

import static belvidor.realtime.base24.AtmFlowTest.TM_ATM;
import static belvidor.realtime.base24.AtmFlowTest.answer;
import static belvidor.realtime.base24.AtmFlowTest.started;
import static belvidor.realtime.base24.AtmFlowTest.toRemote;
import static belvidor.realtime.base24.AtmFlowTest.toTm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.eventrecorder.events.AtmMsgFromTmNotSupported;
import belvidor.realtime.base24.eventrecorder.events.MsgTypeNotSupported;
import belvidor.realtime.base24.eventrecorder.events.RejectedMessageFormatError;
import belvidor.realtime.base24.eventrecorder.events.RejectedMessageSecurityFailure;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;

/**
 * Reconciliation, answered as unsupported (response code 06, field 66 "0") to the remote and to
 * the TM; the remote's rejects (9xxx) of the driver's requests answer the TM with response code
 * 30 (header status below 196) or 96.
 */
class ReconRejectTest
{
	@AfterEach
	void end() throws Exception
	{
		// Runs after each test even when an assertion failed, so the runs the test started are
		// always ended.
		DriverRun.endAll();
	}

	@Test
	void reconciliationIsAnsweredAsUnsupported() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		for (int[] types : new int[][] {{0x500, 0x510}, {0x502, 0x512}, {0x520, 0x530}, {0x522, 0x532}})
		{
			Iso8583Base24 recon = new Iso8583Base24();
			// The raw bytes are a header, type 0500, a bitmap whose first two bytes 0x02 and 0x22
			// name fields 7, 11 and 15, and then those three fields; only the type changes on each
			// loop pass.
			recon.fromMsg(("ISO006000010" + "0500" + "0222000000000000" + "1217101112" + "000043" + "1217")
					.getBytes(StandardCharsets.ISO_8859_1), 0);
			recon.putMsgType(types[0]);
			// The driver answers the remote itself: the response type is the request's plus 0x10.
			Iso8583 answer = toRemote(run.remote(recon));
			assertEquals(types[1], answer.getMsgType());
			assertEquals("06", answer.getField(39));
			assertEquals("0", answer.getField(66));
		}
		// Checked once, after all four types have been sent.
		assertTrue(run.recorded(MsgTypeNotSupported.EVENT_ID));

		for (int[] types : new int[][] {{0x520, 0x530}, {0x522, 0x532}})
		{
			// Only 0520 and 0522 are tried from the TM; the answer goes back to the TM rather than
			// out to the remote.
			Iso8583Post answer = toTm(run.host.execute("tm " + Integer.toHexString(types[0])
					+ " 7=1217101112 11=000501 15=1217"));
			assertEquals(types[1], answer.getMsgType());
			assertEquals("06", answer.getField(39));
			assertEquals("0", answer.getField(66));
		}
		assertTrue(run.recorded(AtmMsgFromTmNotSupported.EVENT_ID));
	}

	@Test
	void rejectsFromTheRemoteAnswerTheTm() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		Action request = run.host.execute("tm 0200 " + TM_ATM + " 3=011000 11=000701 37=000000000701 p2=SK0701");
		// Status 100 is below 196, so the 0200 is answered with a 0210 carrying 30 and switch key
		// SK0701 from p2.
		Iso8583Post format_error = toTm(run.remote(rejected(request, 0x9200, "100")));
		assertEquals(0x210, format_error.getMsgType());
		assertEquals("30", format_error.getField(39));
		assertEquals("SK0701", format_error.getPrivField(2));
		assertTrue(run.recorded(RejectedMessageFormatError.EVENT_ID));

		Action pin_change = run.host.execute("tm 0600 " + TM_ATM + " 3=920000 11=000702 37=000000000702"
				+ " 53=1234567800000000 p2=SK0702");
		// Status 197 is not below 196, so the 0610 for the PIN change carries 96.
		Iso8583Post security_failure = toTm(run.remote(rejected(pin_change, 0x9200, "197")));
		assertEquals(0x610, security_failure.getMsgType());
		assertEquals("96", security_failure.getField(39));
		assertEquals("SK0702", security_failure.getPrivField(2));
		assertTrue(run.recorded(RejectedMessageSecurityFailure.EVENT_ID));

		// A rejected response gets no answer.
		assertTrue(run.remote(rejected(request, 0x9210, "100")).getMsgsToTranmgr().isEmpty());
	}

	/**
	 * The remote's reject of the message the action sent it: that message with a 9xxx type and the
	 * header status.
	 */
	private static Iso8583Base24 rejected(Action action, int msg_type, String status) throws Exception
	{
		// Builds a message of the 9xxx type from what the action sent the remote.
		Iso8583Base24 msg = answer(action, msg_type);
		Header header = new Header(msg.getHeader());
		header.putField(Header.Field.STATUS, status);
		// The new status reaches the message only when the header is put back.
		msg.putHeader(header);
		return msg;
	}
}
