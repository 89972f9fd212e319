package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * The amount and replacement amount rules both ways, and the response code and authorization id
 * defaults.
 */
class AmountRuleTest
{
	private static final String ZEROS_30 = "000000000000000000000000000000";

	private final Base24Bem driver = new Base24Bem();

	@Test
	void amountToTheTmIsTheReplacementDifferenceForDepositsAndTransfers() throws Exception
	{
		// The remote's 02 is the TM's 22, a credit: its accounts are swapped.
		assertAmountToTm("021020", "000000004000", "222010", "000000006000");
		// A replacement amount above the amount turns the direction round: 22 becomes 02 and the
		// accounts are swapped back.
		assertAmountToTm("021020", "000000014000", "021020", "000000004000");
		assertAmountToTm("220000", "000000014000", "220000", "000000004000");
		// Other tran types, or no replacement amounts, keep the amount.
		assertAmountToTm("011000", "000000004000", "011000", "000000010000");
		assertAmountToTm("021020", null, "222010", "000000010000");
	}

	@Test
	void replacementAmountsAndAmountsToTheRemote() throws Exception
	{
		Iso8583Base24 from_remote = new Iso8583Base24();
		from_remote.putField(95, "000000004000" + ZEROS_30);
		Iso8583Post to_tm = new Iso8583Post();
		driver.constructReplacementAmountsToTranmgr(from_remote, to_tm);
		assertEquals("000000004000" + "000000000000" + "C00000000" + "C00000000", to_tm.getField(95));

		// The TM's replacement amount, when there is one, is the amount sent to the remote; a PIN
		// management message without an amount sends zeros.
		Iso8583Post from_tm = tm("4=000000010000", "95=000000004000000000004000C00000000C00000000");
		Iso8583Base24 to_remote = new Iso8583Base24();
		driver.constructAmountTransactionToRemote(from_tm, to_remote);
		assertEquals("000000004000", to_remote.getField(4));
		driver.constructAmountTransactionToRemote(tm("4=000000010000"), to_remote);
		assertEquals("000000010000", to_remote.getField(4));
		driver.constructPinManagementAmountTransactionToRemote(tm(), to_remote);
		assertEquals("000000000000", to_remote.getField(4));

		// The POS response amount: an approved inquiry gives the available balance (amount type
		// 02 of field 54, with the remote's sign), a declined inquiry and a deposit the amount kept
		// in the echo data, anything else the amount.
		Base24PosEchoData echo_data = new Base24PosEchoData();
		echo_data.putField(Base24PosEchoData.Field.AMOUNT_TRANSACTION, "000000005000");
		echo_data.putField(Base24PosEchoData.Field.RETRIEVAL_REF_NR, "000000000042");
		echo_data.putField(Base24PosEchoData.Field.BIT_FLAGS, "1");
		String echo = "59=" + Transform.getString(echo_data.toMsg());
		String balances = "54=1001840C0000000123451002840D000000010000";
		assertSourcePosAmount("-00000010000", "3=310000", "4=000000000000", "39=00", balances, echo);
		assertSourcePosAmount("000000005000", "3=310000", "4=000000000000", "39=51", balances, echo);
		assertSourcePosAmount("000000005000", "3=020000", "4=000000007000", "39=00", echo);
		assertSourcePosAmount("000000007000", "3=000000", "4=000000007000", "39=00", echo);
	}

	@Test
	void responseCodeAndAuthorizationIdDefaults() throws Exception
	{
		// To the TM a response code that is not numeric becomes 05; none stays none.
		assertEquals("05", rspCodeToTm("A1"));
		assertEquals("51", rspCodeToTm("51"));
		assertFalse(tmFrom(new Iso8583Base24()).isFieldSet(39));

		// To the remote: advices without a response code are approved; PIN management responses
		// with a code that is not numeric are declined with 05; financial responses get a code
		// only for deposits and transfers (02, 22).
		Iso8583Base24 to_remote = new Iso8583Base24();
		driver.constructRspCode(tm(), to_remote);
		assertEquals("00", to_remote.getField(39));
		driver.construcPinManagementResponseCodeToRemote(tm("39=N7"), to_remote);
		assertEquals("05", to_remote.getField(39));
		Iso8583Base24 deposit = new Iso8583Base24();
		driver.constructTranReqRspCode(tm("3=220000"), deposit);
		assertEquals("00", deposit.getField(39));
		Iso8583Base24 withdrawal = new Iso8583Base24();
		driver.constructTranReqRspCode(tm("3=011000", "39=51"), withdrawal);
		assertFalse(withdrawal.isFieldSet(39));

		// The authorization id: a valid one is sent, an invalid one becomes zeros, none becomes
		// the time when approved and zeros when declined.
		driver.constructAuthIdRspToRemote(tm("38=AB12  "), to_remote);
		assertEquals("AB12  ", to_remote.getField(38));
		driver.constructAuthIdRspToRemote(tm("38=AB-12#"), to_remote);
		assertEquals("000000", to_remote.getField(38));
		driver.constructAuthIdRspToRemote(tm("39=00"), to_remote);
		assertTrue(to_remote.getField(38).matches("[0-2]\\d[0-5]\\d[0-5]\\d"), to_remote.getField(38));
		driver.constructAuthIdRspToRemote(tm("39=05"), to_remote);
		assertEquals("000000", to_remote.getField(38));
	}

	private void assertAmountToTm(String proc_code, String replacement_amount, String tm_proc_code, String tm_amount)
			throws Exception
	{
		Iso8583Base24 from_remote = new Iso8583Base24();
		from_remote.putField(3, proc_code);
		from_remote.putField(4, "000000010000");
		if (replacement_amount != null)
			from_remote.putField(95, replacement_amount + ZEROS_30);
		Iso8583Post to_tm = new Iso8583Post();
		driver.constructProcessingCodeToTranmgr(from_remote, to_tm);
		driver.constructAmountTransactionToTranmgr(from_remote, to_tm);
		assertEquals(tm_proc_code, to_tm.getField(3));
		assertEquals(tm_amount, to_tm.getField(4));
	}

	private void assertSourcePosAmount(String amount, String... fields) throws Exception
	{
		Iso8583Base24 to_remote = new Iso8583Base24();
		driver.constructSourcePosAmountTransactionToRemote(tm(fields), to_remote);
		assertEquals(amount, to_remote.getField(4));
	}

	private String rspCodeToTm(String rsp_code) throws Exception
	{
		Iso8583Base24 from_remote = new Iso8583Base24();
		from_remote.putField(39, rsp_code);
		return tmFrom(from_remote).getField(39);
	}

	private Iso8583Post tmFrom(Iso8583Base24 from_remote) throws Exception
	{
		Iso8583Post to_tm = new Iso8583Post();
		driver.constructRspCodeToTranmgr(from_remote, to_tm);
		return to_tm;
	}

	/**
	 * A TM message with the fields ("N=value").
	 */
	private static Iso8583Post tm(String... fields) throws Exception
	{
		Iso8583Post msg = new Iso8583Post();
		msg.putMsgType(0x210);
		for (String field : fields)
			msg.putField(Integer.parseInt(field.substring(0, field.indexOf('='))), field.substring(field.indexOf('=') + 1));
		return msg;
	}
}
