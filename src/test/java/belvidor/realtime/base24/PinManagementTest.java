/*
 * Runs a started driver through the AtmFlowTest helpers. A "tm" command plays the TM, answer and
 * remoteAtm play the remote, and toRemote and toTm pick out what the driver sends in each
 * direction. Each answer is built from the action that carried its request, so it is sent after
 * that request. The checks cover the message type, the processing code in field 3, field 56, and
 * private fields 2, 11 and 33 for each mapping.
 */
package belvidor.realtime.base24;

import static belvidor.realtime.base24.AtmFlowTest.TM_ATM;
import static belvidor.realtime.base24.AtmFlowTest.answer;
import static belvidor.realtime.base24.AtmFlowTest.remoteAtm;
import static belvidor.realtime.base24.AtmFlowTest.started;
import static belvidor.realtime.base24.AtmFlowTest.toRemote;
import static belvidor.realtime.base24.AtmFlowTest.toTm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;

/**
 * PIN change and PIN unblock: the TM's 0600 and 0620 go to the remote as ATM 0200 and 0420 with
 * tran type 96 or 97 and the remote's answers come back as 0610 and 0630; the remote's 0200 and
 * 0420 with tran type 96 or 97 reach the TM as 0600 and 0620 and the TM's 0610 and 0630 go back
 * as 0210 and 0430.
 */
class PinManagementTest
{
	/**
	 * The ATM template with its amount set to zero, used for every PIN message the TM sends here.
	 */
	private static final String TM_PIN = TM_ATM.replace("4=000000010000", "4=000000000000");

	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	@Test
	void tmPinChangeAndUnblockGoOutAndTheirAnswersComeBack() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		// The TM's processing code 920000 goes out as 960000, and field 126 carries a "! 06"
		// token.
		Action change = run.host.execute("tm 0600 " + TM_PIN + " 3=920000 11=000301 37=000000000301 52=PINBLOCK"
				+ " 53=1234567800000000 p2=SK0301");
		Iso8583 request = toRemote(change);
		assertEquals(0x200, request.getMsgType());
		assertEquals("960000", request.getField(3));
		assertTrue(request.getField(126).contains("! 06"), request.getField(126));
		// The remote's 0210, with field 52 empty, comes back to the TM as an 0610 with the TM's
		// code 920000 and the TM's own private field 2 restored.
		Iso8583Post answer = toTm(run.remote(answer(change, 0x210, "39=00", "52=")));
		assertEquals(0x610, answer.getMsgType());
		assertEquals("920000", answer.getField(3));
		assertEquals("SK0301", answer.getPrivField(2));

		// Code 910000 goes out as 970000 when private field 33 is 3000, and as 960000 when field
		// 56 is 6801. With field 56 set to 1234 the host returns no action.
		assertEquals("970000", toRemote(run.host.execute("tm 0600 " + TM_PIN + " 3=910000 11=000302 37=000000000302"
				+ " p33=3000 p2=SK0302")).getField(3));
		assertEquals("960000", toRemote(run.host.execute("tm 0600 " + TM_PIN + " 3=910000 11=000303 37=000000000303"
				+ " 56=6801 p2=SK0303")).getField(3));
		assertNull(run.host.execute("tm 0600 " + TM_PIN + " 3=910000 11=000304 37=000000000304 56=1234 p2=SK0304"));

		// The 0620 goes out as an 0420 with 970000, and the remote's 0430 returns to the TM as an
		// 0630 that carries private field 2 SK0305.
		Action advice = run.host.execute("tm 0620 " + TM_PIN + " 3=910000 11=000305 37=000000000305 39=00 p33=3002 p2=SK0305");
		assertEquals(0x420, toRemote(advice).getMsgType());
		assertEquals("970000", toRemote(advice).getField(3));
		Iso8583Post advice_answer = toTm(run.remote(answer(advice, 0x430, "39=00")));
		assertEquals(0x630, advice_answer.getMsgType());
		assertEquals("SK0305", advice_answer.getPrivField(2));
	}

	@Test
	void remotePinChangeAndUnblockReachTheTmAndItsAnswersGoBack() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		// In this direction 960000 reaches the TM as 920000, and 970000 reaches it as 910000 with
		// field 56 6800 and private field 33 3000.
		Iso8583Post change = toTm(run.remote(remoteAtm(0x200, "3=960000", "4=000000000000", "11=200001", "37=000000200001")));
		assertEquals(0x600, change.getMsgType());
		assertEquals("920000", change.getField(3));
		Iso8583Post unblock = toTm(run.remote(remoteAtm(0x200, "3=970000", "4=000000000000", "11=200002", "37=000000200002")));
		assertEquals(0x600, unblock.getMsgType());
		assertEquals("910000", unblock.getField(3));
		assertEquals("6800", unblock.getField(56));
		assertEquals("3000", unblock.getPrivField(33));
		// The remote's 0420 reuses the retrieval reference of the first change and reaches the TM
		// as an 0620 with field 56 6801 and private field 33 3001.
		Iso8583Post reversal = toTm(run.remote(remoteAtm(0x420, "3=960000", "4=000000000000", "11=200003",
				"37=000000200001", "39=00", "52=")));
		assertEquals(0x620, reversal.getMsgType());
		assertEquals("6801", reversal.getField(56));
		assertEquals("3001", reversal.getPrivField(33));

		// The TM answers by copying private field 2 and field 59 from the message it answers. Its
		// 0610 goes out as an 0210 with 960000 and the remote's retrieval reference 000000200001.
		Iso8583 answer = toRemote(run.host.execute("tm 0610 3=920000 4=000000000000 11=200001 38=PIN001 39=00 49=840"
				+ " p2=" + change.getPrivField(2) + " 59=\"" + change.getField(59) + "\""));
		assertEquals(0x210, answer.getMsgType());
		assertEquals("960000", answer.getField(3));
		assertEquals("000000200001", answer.getField(37));

		// The switch is inoperative and the TM stood in (authorization reason 3): the TM also gets
		// an 0620 advice whose original is the 0610.
		Action stand_in = run.host.execute("tm 0610 3=910000 4=000000000000 11=200002 39=91 49=840 56=6800 p6=13"
				+ " p33=3000 p2=" + unblock.getPrivField(2) + " 59=\"" + unblock.getField(59) + "\"");
		// The remote still gets an 0210 with code 91 and 970000. The TM's additional 0620 carries
		// field 56 6802, and its private field 11 holds the private field 2 of the message that
		// was answered.
		assertEquals("970000", toRemote(stand_in).getField(3));
		assertEquals("91", toRemote(stand_in).getField(39));
		assertEquals(0x620, toTm(stand_in).getMsgType());
		assertEquals("6802", toTm(stand_in).getField(56));
		assertEquals(unblock.getPrivField(2), toTm(stand_in).getPrivField(11));

		// The TM's 0630 to the reversal goes back as an 0430 with the remote's code 960000.
		Iso8583 advice_answer = toRemote(run.host.execute("tm 0630 3=910000 4=000000000000 11=200003 39=00 49=840"
				+ " p33=3001 p2=" + reversal.getPrivField(2) + " 59=\"" + reversal.getField(59) + "\""));
		assertEquals(0x430, advice_answer.getMsgType());
		assertEquals("960000", advice_answer.getField(3));
	}
}
