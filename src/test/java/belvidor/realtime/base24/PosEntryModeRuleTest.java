package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * The POS entry mode to the TM for each value of the Construct POS Entry Mode parameter: 0 copies
 * field 22, 1 derives 95 (EMV) or 02, 2 copies and maps 95 to 05 and 02 to 90, 3 derives and maps;
 * 80 is always 90.
 */
class PosEntryModeRuleTest
{
	/**
	 * Field 63 with an EMV discretionary data token (B3).
	 */
	private static final String EMV_TOKENS = "& 0000200030! B300008 E0B8C800";

	/**
	 * The remote's field 22 (or none), whether the message is EMV, whether it has a PIN block, and
	 * the TM's field 22 for parameter values 0, 1, 2 and 3.
	 */
	private static final Object[][] CASES = {
		{"021", false, false, "021", "021", "901", "901"},
		{"952", true, false, "952", "952", "052", "052"},
		{"051", true, false, "051", "951", "051", "051"},
		{"801", false, false, "901", "021", "901", "901"},
		{null, false, true, "000", "021", "000", "901"}};

	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	@Test
	void eachConstructPosEntryModeValue() throws Exception
	{
		for (int mode = 0; mode <= 3; mode++)
		{
			DriverRun run = AtmFlowTest.started("1 0 0 0 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 " + mode + " 0 0");
			for (Object[] entry : CASES)
			{
				Iso8583Base24 from_remote = new Iso8583Base24();
				from_remote.putHeader(run.driver.constructPosHeaderSinkNode());
				if (entry[0] != null)
					from_remote.putField(22, (String)entry[0]);
				if ((Boolean)entry[1])
					from_remote.putField(63, EMV_TOKENS);
				if ((Boolean)entry[2])
					from_remote.putField(52, "0123456789ABCDEF");
				Iso8583Post to_tm = new Iso8583Post();
				to_tm.putMsgType(0x200);
				run.driver.constructPosEntryModeToTranmgr(from_remote, to_tm);
				assertEquals(entry[3 + mode], to_tm.getField(22), "mode " + mode + ", field 22 " + entry[0]);

				// a reversal without field 22 gets none
				if (entry[0] == null)
				{
					to_tm = new Iso8583Post();
					to_tm.putMsgType(0x420);
					run.driver.constructPosEntryModeToTranmgr(from_remote, to_tm);
					assertFalse(to_tm.isFieldSet(22));
				}
			}
		}
	}
}
