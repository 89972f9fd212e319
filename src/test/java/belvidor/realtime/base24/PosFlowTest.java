package belvidor.realtime.base24;

import static belvidor.realtime.base24.AtmFlowTest.answer;
import static belvidor.realtime.base24.AtmFlowTest.started;
import static belvidor.realtime.base24.AtmFlowTest.toRemote;
import static belvidor.realtime.base24.AtmFlowTest.toTm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.eventrecorder.events.SinkHashtableRetrievalFailed;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;

/**
 * POS both ways, run through the console host: the TM's requests and advices go out in the
 * remote's format and the remote's responses come back with the data saved for them; the remote's
 * requests and advices reach the TM and the TM's responses go back with the header and data of
 * their echo data.
 */
class PosFlowTest
{
	/**
	 * The fields of a POS purchase of 15.00 from the TM at terminal TERM0001 (terminal type 01 in
	 * field 123), as the console's tm command takes them; fields given after these replace them.
	 */
	static final String TM_POS = "2=4000123412341234 3=000000 4=000000001500 7=1217101010 12=101010 13=1217"
		+ " 14=2812 15=1217 22=051 25=00 32=123456 35=4000123412341234=28121010000000000000 37=000000000123"
		+ " 41=TERM0001 42=MERCHANT0000001 43=\"SHOP 1                 CITY         ZA  \" 49=840"
		+ " 123=511201213344001";

	/**
	 * The requests and advices, each with its response.
	 */
	private static final int[][] FLOWS = {{0x100, 0x110}, {0x120, 0x130}, {0x200, 0x210}, {0x220, 0x230},
		{0x420, 0x430}};

	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	@Test
	void tmRequestsGoOutAndTheRemotesResponsesComeBack() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		for (int[] flow : FLOWS)
		{
			String stan = String.format("%06d", 800 + flow[0] / 0x10);
			Action request = run.host.execute(String.format("tm %03X %s 3=020000 11=%s 38=AUTH01 39=00"
					+ " 90=020000080012171010100000012345600000000000 p2=SK%s", flow[0], TM_POS, stan, stan));
			Iso8583Base24 to_remote = (Iso8583Base24)toRemote(request);
			assertEquals(flow[0], to_remote.getMsgType());
			assertEquals(Header.ProductIndicator.POS, to_remote.getHeader().getField(Header.Field.PRODUCT_INDICATOR));
			// the TM's 02 is the remote's 00
			assertEquals("000000", to_remote.getField(3));
			assertEquals("TERM0001        ", to_remote.getField(41));

			// The response finds the saved record by terminal and STAN: the switch key, and for
			// 0210, 0230 and 0430 the processing code, are those of the TM's request.
			Iso8583Post response = toTm(run.remote(answer(request, flow[1], "39=00")));
			assertEquals(flow[1], response.getMsgType());
			assertEquals("SK" + stan, response.getPrivField(2));
			assertEquals(flow[1] < 0x200 ? null : "020000", response.getField(3));
			assertEquals("00", response.getField(39));

			Action again = run.remote(answer(request, flow[1], "39=00"));
			assertTrue(again.getMsgsToTranmgr().isEmpty() && again.getMsgsToRemote().isEmpty());
			assertTrue(run.recorded(SinkHashtableRetrievalFailed.EVENT_ID, stan));
		}
	}

	@Test
	void remoteRequestsReachTheTmAndItsResponsesGoBack() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		for (int[] flow : FLOWS)
		{
			String stan = String.format("%06d", 900 + flow[0] / 0x10);
			// The remote's request, from release 50 and originator 7.
			Iso8583Base24 request = (Iso8583Base24)answer(run.host.execute(String.format("tm %03X %s 11=%s 38=AUTH01"
					+ " 39=00 90=020000090012171010100000012345600000000000 p2=SK%s", flow[0], TM_POS, stan, stan)),
					flow[0]);
			Header header = request.getHeader();
			header.putField(Header.Field.RELEASE_NUMBER, "50");
			header.putField(Header.Field.ORIGINATOR_CODE, "7");
			request.putHeader(header);

			Iso8583Post to_tm = toTm(run.remote(request));
			assertEquals(flow[0], to_tm.getMsgType());
			assertEquals(String.format("1217:101010:%04X:000000000123", flow[0]), to_tm.getPrivField(2));
			assertEquals("TERM0001", to_tm.getField(41));

			Iso8583Base24 response = (Iso8583Base24)toRemote(run.host.execute(String.format("tm %03X 3=000000"
					+ " 4=000000001500 11=%s 38=AUTH99 39=00 49=840 p2=%s 59=\"%s\"", flow[1], stan,
					to_tm.getPrivField(2), to_tm.getField(59))));
			assertEquals(flow[1], response.getMsgType());
			// rebuilt from the echo data: release 50, originator 7, responder our originator code 1
			assertEquals("025000071", response.getHeader().getHeaderExcludingISOLiteral());
			assertEquals("000000000123", response.getField(37));
			assertEquals("051", response.getField(22));
			if (flow[1] == 0x430)
				assertEquals("0200000000000123121710101000", response.getField(90).substring(0, 28));
		}
	}
}
