package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * The processing code both ways: the TM's transaction types to the remote's for POS and ATM, the
 * remote's to the TM's, and the response to the remote, which gives back the processing code of
 * its request. A credit type has its accounts swapped.
 */
class ProcessingCodeRuleTest
{
	private final Base24Bem driver = new Base24Bem();

	@Test
	void tmToRemote() throws Exception
	{
		// POS (terminal type 01): 02 is 00, 22 is 20, 00 with condition code 08 is mail order (80)
		assertToRemote("01", "020000", "00", "000000");
		assertToRemote("01", "220010", "00", "201000");
		assertToRemote("01", "000000", "08", "800000");
		assertToRemote("01", "001000", "00", "001000");
		assertToRemote("01", "311000", "08", "311000");
		// ATM (terminal type 02): 02 is 01, 22 is 21, no mail order
		assertToRemote("02", "021000", "00", "011000");
		assertToRemote("02", "220010", "00", "211000");
		assertToRemote("02", "000000", "08", "000000");
	}

	@Test
	void remoteToTmAndTheResponseBack() throws Exception
	{
		// 02 and 14 are 22, 22 is 02, 80 is 00
		assertToTmAndBack("021000", "220010");
		assertToTmAndBack("140000", "220000");
		assertToTmAndBack("221000", "021000");
		assertToTmAndBack("800000", "000000");
		assertToTmAndBack("200010", "201000");
		assertToTmAndBack("311000", "311000");
	}

	private void assertToRemote(String terminal_type, String proc_code, String pos_condition_code,
			String remote_proc_code) throws Exception
	{
		Iso8583Post from_tm = new Iso8583Post();
		from_tm.putField(3, proc_code);
		from_tm.putField(25, pos_condition_code);
		from_tm.putField(123, "5112012133440" + terminal_type);
		Iso8583Base24 to_remote = new Iso8583Base24();
		driver.constructSinkProcessingCodeToRemote(from_tm, to_remote);
		assertEquals(remote_proc_code, to_remote.getField(3), proc_code);
	}

	/**
	 * The remote's request gives the TM's processing code; the TM's response, with the echo data
	 * of the request, gives the remote its own processing code back.
	 */
	private void assertToTmAndBack(String proc_code, String tm_proc_code) throws Exception
	{
		Iso8583Base24 from_remote = new Iso8583Base24();
		from_remote.putField(3, proc_code);
		Iso8583Post to_tm = new Iso8583Post();
		driver.constructProcessingCodeToTranmgr(from_remote, to_tm);
		assertEquals(tm_proc_code, to_tm.getField(3), proc_code);

		Base24PosEchoData echo_data = new Base24PosEchoData();
		echo_data.putField(Base24PosEchoData.Field.TRAN_TYPE, proc_code.substring(0, 2));
		echo_data.putField(Base24PosEchoData.Field.RETRIEVAL_REF_NR, "000000000042");
		echo_data.putField(Base24PosEchoData.Field.BIT_FLAGS, "0");
		to_tm.putField(59, Transform.getString(echo_data.toMsg()));
		Iso8583Base24 response = new Iso8583Base24();
		driver.constructSourcePosProcessingCodeToRemote(to_tm, response);
		assertEquals(proc_code, response.getField(3), proc_code);
	}
}
