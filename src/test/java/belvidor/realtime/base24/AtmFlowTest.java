package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.eventrecorder.events.AtmMsgFromInterchangeNotSupported;
import belvidor.realtime.base24.eventrecorder.events.AtmMsgFromTmNotSupported;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;

/**
 * ATM both ways, run through the console host: the TM's ATM requests and advices go out with an
 * ATM header and the remote's answers come back with the saved switch key; the remote's ATM
 * requests and advices reach the TM and the TM's answers go back with the header and data of
 * their echo data; ATM authorizations are refused or sent on as POS.
 */
class AtmFlowTest
{
	/**
	 * The remote's ATM 0200: a withdrawal of 100.00 at terminal ATM00001, with fields 100 and 102.
	 */
	static final String ATM_0200 = "ISO016000060" + "0200" + "B238800128809010" + "0000000014000000"
		+ "011000" + "000000010000" + "1217101112" + "123456" + "101112" + "1217" + "1217" + "06123456"
		+ "244506123412341234=2512101" + "000000123456" + "ATM00001        " + "840" + "0123456789ABCDEF"
		+ "012FIIDNWK +000" + "06654321" + "101234567890";

	/**
	 * The fields of a TM message from terminal ATM00001 (terminal type 02 in field 123); the
	 * tests add 3, 11, 37 and the switch key.
	 */
	static final String TM_ATM = "2=4506123412341234 4=000000010000 7=1217101112 12=101112 13=1217 14=2512"
		+ " 15=1217 22=051 25=00 32=123456 35=4506123412341234=2512101 41=ATM00001 42=MERCHANT0000001 49=840"
		+ " 123=511201513344002";

	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	@Test
	void tmRequestsGoOutAndTheRemotesAnswersComeBack() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		Action inquiry = run.host.execute("tm 0200 " + TM_ATM + " 3=311000 11=000201 37=000000000201 p2=SK0201");
		Iso8583Base24 request = (Iso8583Base24)toRemote(inquiry);
		assertEquals(0x200, request.getMsgType());
		assertEquals(Header.ProductIndicator.ATM, request.getHeader().getField(Header.Field.PRODUCT_INDICATOR));
		assertEquals("TFI1TNW1+000", request.getField(60));

		// Ledger 123.45 in credit, 100.00 available in debit, 20.00 cash.
		Iso8583Post answer = toTm(run.remote(answer(inquiry, 0x210, "39=00", "44=3000000012345-00000010000",
				"54=000000002000")));
		assertEquals(0x210, answer.getMsgType());
		assertEquals("SK0201", answer.getPrivField(2));
		assertEquals("311000", answer.getField(3));
		assertEquals("1040840D000000002000" + "1001840C000000012345" + "1002840D000000010000", answer.getField(54));

		Action advice = run.host.execute("tm 0220 " + TM_ATM + " 3=011000 11=000202 37=000000000202 38=AUTH02 39=00 p2=SK0202");
		assertEquals(0x220, toRemote(advice).getMsgType());
		assertEquals("AUTH02", toRemote(advice).getField(38));
		Iso8583Post advice_answer = toTm(run.remote(answer(advice, 0x230, "39=00")));
		assertEquals(0x230, advice_answer.getMsgType());
		assertEquals("SK0202", advice_answer.getPrivField(2));
	}

	@Test
	void remoteRequestsReachTheTmAndItsAnswersGoBack() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		Iso8583Post request = toTm(run.remote(remoteAtm(0x200)));
		assertEquals(0x200, request.getMsgType());
		assertEquals("1217:101112:0200:000000123456", request.getPrivField(2));
		assertEquals("1234567890", request.getField(102));

		Iso8583Base24 answer = (Iso8583Base24)toRemote(run.host.execute("tm 0210 3=011000 4=000000010000 11=123456"
				+ " 38=AUTH77 39=00 49=840 p2=" + request.getPrivField(2) + " 59=\"" + request.getField(59) + "\""));
		assertEquals(0x210, answer.getMsgType());
		assertEquals("016000061", answer.getHeader().getHeaderExcludingISOLiteral());
		assertEquals("000000123456", answer.getField(37));
		assertEquals("ATM00001        ", answer.getField(41));
		assertEquals("FIIDNWK +000", answer.getField(60));
		assertEquals("AUTH77", answer.getField(38));

		Iso8583Post advice = toTm(run.remote(remoteAtm(0x220, "11=123457", "38=AUTH77", "39=00", "52=")));
		assertEquals(0x220, advice.getMsgType());
		assertEquals("AUTH77", advice.getField(38));
		Iso8583 advice_answer = toRemote(run.host.execute("tm 0230 3=011000 4=000000010000 11=123457 39=00 49=840 p2="
				+ advice.getPrivField(2) + " 59=\"" + advice.getField(59) + "\""));
		assertEquals(0x230, advice_answer.getMsgType());
		assertEquals("000000123456", advice_answer.getField(37));
	}

	@Test
	void atmAuthorizationsAreRefusedOrSentOnAsPos() throws Exception
	{
		DriverRun refusing = started(DriverRun.PARAMS);
		Iso8583Post refused = toTm(refusing.host.execute("tm 0100 " + TM_ATM + " 3=011000 11=000401 37=000000000401 p2=SK0401"));
		assertEquals(0x110, refused.getMsgType());
		assertEquals("58", refused.getField(39));
		assertEquals("SK0401", refused.getPrivField(2));
		assertTrue(refusing.recorded(AtmMsgFromTmNotSupported.EVENT_ID));
		Action from_remote = refusing.remote(remoteAtm(0x100));
		assertTrue(from_remote.getMsgsToTranmgr().isEmpty() && from_remote.getMsgsToRemote().isEmpty());
		assertTrue(refusing.recorded(AtmMsgFromInterchangeNotSupported.EVENT_ID));

		DriverRun converting = started(DriverRun.PARAMS.substring(0, DriverRun.PARAMS.length() - 1) + "1");
		Action authorization = converting.host.execute("tm 0100 " + TM_ATM + " 3=011000 11=000402 37=000000000402 p2=SK0402");
		Iso8583Base24 sent_on = (Iso8583Base24)toRemote(authorization);
		assertEquals(0x100, sent_on.getMsgType());
		assertEquals(Header.ProductIndicator.POS, sent_on.getHeader().getField(Header.Field.PRODUCT_INDICATOR));
		assertEquals("SK0402", toTm(converting.remote(answer(authorization, 0x110, "39=00"))).getPrivField(2));
	}

	/**
	 * A started driver in the console host.
	 */
	static DriverRun started(String params) throws Exception
	{
		DriverRun run = new DriverRun(params, false);
		run.host.start();
		return run;
	}

	/**
	 * The remote's ATM 0200 with another message type and fields ("N=value"; "N=" clears N).
	 */
	static Iso8583Base24 remoteAtm(int msg_type, String... fields) throws Exception
	{
		return changed(ATM_0200.getBytes(StandardCharsets.ISO_8859_1), msg_type, fields);
	}

	/**
	 * The remote's answer to the message the action sent it: that message with another type and
	 * fields.
	 */
	static Iso8583Base24 answer(Action action, int msg_type, String... fields) throws Exception
	{
		return changed(toRemote(action).toMsg(), msg_type, fields);
	}

	private static Iso8583Base24 changed(byte[] data, int msg_type, String... fields) throws Exception
	{
		Iso8583Base24 msg = new Iso8583Base24();
		msg.fromMsg(data, 0);
		msg.putMsgType(msg_type);
		for (String field : fields)
		{
			int equals = field.indexOf('=');
			int nr = Integer.parseInt(field.substring(0, equals));
			if (equals == field.length() - 1)
				msg.clearField(nr);
			else
				msg.putField(nr, field.substring(equals + 1));
		}
		return msg;
	}

	/**
	 * The one message the action sends to the remote.
	 */
	static Iso8583 toRemote(Action action)
	{
		assertEquals(1, action.getMsgsToRemote().size());
		return action.getMsgsToRemote().get(0);
	}

	/**
	 * The one message the action sends to the TM.
	 */
	static Iso8583Post toTm(Action action)
	{
		assertEquals(1, action.getMsgsToTranmgr().size());
		return action.getMsgsToTranmgr().get(0);
	}
}
