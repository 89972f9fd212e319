/*
 * Sends remote and TM reversals and advices through a DriverRun and checks how field 90 (original
 * data elements) and field 95 (replacement amounts) travel. For the remote's messages, the TM key
 * in private field 11 shows which transaction was matched: the advice recorded before the
 * reversal, or the data of field 90 when nothing was recorded under that retrieval reference
 * number. The TM's 0430, sent with the p2 and field 59 the driver produced, gets back fields 90
 * and 95 in the remote's form.
 */
package belvidor.realtime.base24;

import static belvidor.realtime.base24.AtmFlowTest.TM_ATM;
import static belvidor.realtime.base24.AtmFlowTest.answer;
import static belvidor.realtime.base24.AtmFlowTest.remoteAtm;
import static belvidor.realtime.base24.AtmFlowTest.started;
import static belvidor.realtime.base24.AtmFlowTest.toRemote;
import static belvidor.realtime.base24.AtmFlowTest.toTm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;

/**
 * Advices and reversals: the remote's find their original among the transactions the TM recorded
 * (field 90, base24_get_key) and carry the replacement amount to the TM and back; the TM's carry
 * their original data elements and replacement amounts to the remote.
 */
class ReversalAdviceTest
{
	/**
	 * What follows the 12-digit transaction amount in the remote's field 95 in every case here.
	 */
	private static final String ZEROS_30 = "000000000000000000000000000000";

	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	@Test
	void remoteReversalsFindTheirOriginalAndCarryTheReplacementAmount() throws Exception
	{
		// Retrieval reference numbers of this run only, so no recorded transaction of an earlier
		// run matches.
		String rrn = String.format("%012d", System.nanoTime() % 1000000000000L);
		// A second reference number, for a reversal whose original is never sent.
		String lone_rrn = String.format("%012d", (System.nanoTime() + 1) % 1000000000000L);
		DriverRun run = started(DriverRun.PARAMS);
		// The 0200 goes to the TM first so that a transaction is recorded under rrn.
		toTm(run.remote(remoteAtm(0x200, "37=" + rrn)));
		// The remote's field 90: original type 0200, rrn, then 1217, 10111200, 1217 and ten zeros;
		// the TM key takes 1217, 101112 and 0200 from it.
		String original = "0200" + rrn + "1217" + "10111200" + "1217" + "0000000000";
		Iso8583Post advice = toTm(run.remote(remoteAtm(0x220, "11=123457", "37=" + rrn, "39=00", "52=", "90=" + original)));
		assertEquals("1217:101112:0200:" + rrn, advice.getPrivField(11));

		Iso8583Post reversal = toTm(run.remote(remoteAtm(0x420, "11=123458", "37=" + rrn, "39=00", "52=",
				"90=" + original, "95=000000004000" + ZEROS_30)));
		// The reversal names the 0200 in field 90, yet its key ends 0220:rrn, so it matched the
		// advice recorded before it.
		assertEquals("1217:101112:0220:" + rrn, reversal.getPrivField(11));
		// The first 12 digits of field 95 become the TM's replacement transaction amount, while
		// field 4 keeps 000000010000.
		assertEquals("000000004000", reversal.getReplacementAmounts().getTranAmount());
		assertEquals("000000010000", reversal.getField(4));

		// Nothing carries lone_rrn, so the key is built from field 90 alone: 1217:101112:0200 and
		// lone_rrn.
		Iso8583Post without_advice = toTm(run.remote(remoteAtm(0x420, "11=123459", "37=" + lone_rrn, "52=",
				"90=0200" + lone_rrn + "1217101112001217" + "0000000000")));
		assertEquals("1217:101112:0200:" + lone_rrn, without_advice.getPrivField(11));
		// With no field 90, the search by rrn still matches the 0220.
		Iso8583Post without_field_90 = toTm(run.remote(remoteAtm(0x420, "11=123460", "37=" + rrn, "52=")));
		assertEquals("1217:101112:0220:" + rrn, without_field_90.getPrivField(11));

		// p2 and field 59 are passed back exactly as the driver gave them in the reversal; from
		// them the remote's 0430 gets field 90 as the remote sent it and field 95 as 4000 plus
		// thirty zeros.
		Iso8583 answer = toRemote(run.host.execute("tm 0430 3=011000 4=000000010000 11=123458 39=00 49=840 p2="
				+ reversal.getPrivField(2) + " 59=\"" + reversal.getField(59) + "\""));
		assertEquals(0x430, answer.getMsgType());
		assertEquals(original, answer.getField(90));
		assertEquals("000000004000" + ZEROS_30, answer.getField(95));
	}

	@Test
	void tmReversalsAndAdvicesCarryTheReplacementAmount() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		Action reversal = run.host.execute("tm 0420 " + TM_ATM + " 3=011000 11=000203 37=000000000203 39=00"
				+ " 90=020000020112171011120000012345600000000000 95=000000004000000000004000C00000000C00000000 p2=SK0203");
		Iso8583 out = toRemote(reversal);
		assertEquals("000000010000", out.getField(4));
		assertEquals("000000004000" + ZEROS_30, out.getField(95));
		// Built from the retrieval reference number of field 37 (000000000203), then 1217,
		// 10111200, 1217 and ten zeros.
		assertEquals("0200" + "000000000203" + "1217" + "10111200" + "1217" + "0000000000", out.getField(90));
		// The remote's 0430 reaches the TM with SK0203, the switch key sent in p2.
		Iso8583Post answer = toTm(run.remote(answer(reversal, 0x430, "39=00")));
		assertEquals(0x430, answer.getMsgType());
		assertEquals("SK0203", answer.getPrivField(2));

		// A zero actual amount sends no replacement amounts; an advice sends the actual amount as
		// its amount.
		assertFalse(toRemote(run.host.execute("tm 0420 " + TM_ATM + " 3=011000 11=000204 37=000000000204 39=00"
				+ " 95=000000000000000000000000C00000000C00000000 p2=SK0204")).isFieldSet(95));
		// For a 0220, the actual amount 000000004000 from field 95 replaces field 4.
		assertEquals("000000004000", toRemote(run.host.execute("tm 0220 " + TM_ATM + " 3=011000 11=000205"
				+ " 37=000000000205 39=00 95=000000004000000000004000C00000000C00000000 p2=SK0205")).getField(4));
	}
}
