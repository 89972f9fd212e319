package belvidor.realtime.base24;

import static belvidor.realtime.base24.AtmFlowTest.answer;
import static belvidor.realtime.base24.AtmFlowTest.started;
import static belvidor.realtime.base24.AtmFlowTest.toRemote;
import static belvidor.realtime.base24.AtmFlowTest.toTm;
import static belvidor.realtime.base24.PosFlowTest.TM_POS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

/**
 * EMV data and tokens both ways, run through the console host: the TM's ICC request, CVV2, 3-D
 * secure data and CAVV result go out as field 63 tokens (field 126 for ATM) and come back in from
 * them, and the ICC response goes out and comes back the same way; the Base24Data structured data
 * keeps the padding of field 37 for the way back.
 */
class EmvTokenFlowTest
{
	private static final String ICC_REQUEST = "<IccData><IccRequest><AmountAuthorized>1500</AmountAuthorized>"
		+ "<AmountOther>0</AmountOther><ApplicationIdentifier>A0000000031010</ApplicationIdentifier>"
		+ "<ApplicationInterchangeProfile>5800</ApplicationInterchangeProfile>"
		+ "<ApplicationTransactionCounter>0012</ApplicationTransactionCounter><Cryptogram>1122334455667788</Cryptogram>"
		+ "<CryptogramInformationData>80</CryptogramInformationData><CvmResults>420300</CvmResults>"
		+ "<InterfaceDeviceSerialNumber>12345678</InterfaceDeviceSerialNumber>"
		+ "<IssuerApplicationData>06010A03A00000</IssuerApplicationData><IssuerScriptResults>0100000001</IssuerScriptResults>"
		+ "<TerminalApplicationVersionNumber>0096</TerminalApplicationVersionNumber>"
		+ "<TerminalCapabilities>E0B8C8</TerminalCapabilities><TerminalCountryCode>840</TerminalCountryCode>"
		+ "<TerminalType>22</TerminalType><TerminalVerificationResult>0000008000</TerminalVerificationResult>"
		+ "<TransactionCurrencyCode>840</TransactionCurrencyCode><TransactionDate>261217</TransactionDate>"
		+ "<TransactionType>0</TransactionType><UnpredictableNumber>A1B2C3D4</UnpredictableNumber></IccRequest></IccData>";

	/**
	 * Issuer authentication data and a script with a card block command (CLA 84, INS 24).
	 */
	private static final String ICC_RESPONSE = "<IccData><IccResponse>"
		+ "<IssuerAuthenticationData>1A2B3C4D5E6F70813030</IssuerAuthenticationData>"
		+ "<IssuerScriptTemplate1>9F180400000001860D842400000896C2444861CB849E</IssuerScriptTemplate1></IccResponse></IccData>";

	@AfterEach
	void end() throws Exception
	{
		DriverRun.endAll();
	}

	@Test
	void iccDataCvv2SecureDataAndCavvResultPassAsTokens() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		Action request = run.host.execute("tm 0200 " + TM_POS + " 11=000701 23=001 p2=SK0701 p10=123 p25="
				+ ICC_REQUEST + " p29=ABCDEFGHIJKLMNOPQRST p30=2");
		TokenData tokens = tokens(toRemote(request));
		for (String token : new String[]{"B2", "B3", "B4", "BJ", "C0", "C4", "C6"})
			assertTrue(tokens.getTokenData(token) != null, token);

		// The same tokens from the remote, in its 0200.
		Iso8583Post to_tm = toTm(run.remote(answer(request, 0x200)));
		IccRequest icc_request = to_tm.getStructuredIccData().getIccData().getIccRequest();
		assertEquals("1122334455667788", icc_request.getCryptogram());
		assertEquals("000000001500", icc_request.getAmountAuthorized());
		assertEquals("E0B8C8", icc_request.getTerminalCapabilities());
		assertEquals("A0000000031010", icc_request.getApplicationIdentifier());
		assertEquals("0100000001", icc_request.getIssuerScriptResults());
		assertEquals("123", to_tm.getPrivField(10));
		assertEquals("ABCDEFGHIJKLMNOPQRST", to_tm.getPrivField(29));

		// The TM's response: B5 (with the card block flag of the script) and B6, and the CAVV
		// result in C0.
		Iso8583 response = toRemote(run.host.execute("tm 0210 3=000000 4=000000001500 11=000701 39=00 49=840 p2="
				+ to_tm.getPrivField(2) + " p25=" + ICC_RESPONSE + " p30=4 59=\"" + to_tm.getField(59) + "\""));
		TokenData response_tokens = tokens(response);
		assertTrue(response_tokens.getTokenData("B5").endsWith("CN"), response_tokens.getTokenData("B5"));
		assertTrue(response_tokens.getTokenData("B6").contains("9F180400000001860D842400000896C2444861CB849E"));

		// The same tokens from the remote, in its response to the TM's 0200.
		Iso8583Post response_to_tm = toTm(run.remote(answer(request, 0x210, "39=00", "63=" + response.getField(63))));
		IccResponse icc_response = response_to_tm.getStructuredIccData().getIccData().getIccResponse();
		assertEquals("1A2B3C4D5E6F70813030", icc_response.getIssuerAuthenticationData());
		assertEquals("9F180400000001860D842400000896C2444861CB849E", icc_response.getIssuerScriptTemplate1());
		assertEquals("4", response_to_tm.getPrivField(30));
	}

	@Test
	void atmIccDataPassesInField126() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		Action request = run.host.execute("tm 0200 " + AtmFlowTest.TM_ATM + " 3=011000 11=000704 37=000000000704"
				+ " p2=SK0704 p25=" + ICC_REQUEST);
		Iso8583 to_remote = toRemote(request);
		assertTrue(to_remote.getField(126).contains("! B2") && !to_remote.isFieldSet(63), to_remote.getField(126));
		Iso8583Post to_tm = toTm(run.remote(answer(request, 0x200)));
		assertEquals("1122334455667788", to_tm.getStructuredIccData().getIccData().getIccRequest().getCryptogram());

		Iso8583 response = toRemote(run.host.execute("tm 0210 3=011000 4=000000010000 11=000704 39=00 49=840 p2="
				+ to_tm.getPrivField(2) + " p25=" + ICC_RESPONSE + " 59=\"" + to_tm.getField(59) + "\""));
		Iso8583Post response_to_tm = toTm(run.remote(answer(request, 0x210, "39=00", "126=" + response.getField(126))));
		assertEquals("1A2B3C4D5E6F70813030",
				response_to_tm.getStructuredIccData().getIccData().getIccResponse().getIssuerAuthenticationData());
	}

	@Test
	void structuredDataKeepsTheRetrievalReferencePadding() throws Exception
	{
		DriverRun run = started(DriverRun.PARAMS);
		Action remote_request = run.host.execute("tm 0200 " + TM_POS + " 11=000702 37=\"  123456789 \" p2=SK0702");
		Iso8583Post to_tm = toTm(run.remote(answer(remote_request, 0x200)));
		assertEquals("001234567890", to_tm.getField(37));

		// The TM sends the transaction on with the structured data: field 37 gets its spaces back,
		// and the remote's response takes them to the TM again.
		Action request = run.host.execute("tm 0200 " + TM_POS + " 11=000703 37=001234567890 p2=SK0703 p22='"
				+ to_tm.getPrivField(22) + "'");
		assertEquals("  123456789 ", toRemote(request).getField(37));
		Iso8583Post response = toTm(run.remote(answer(request, 0x210, "39=00")));
		assertTrue(response.getPrivField(22).contains("<NumberOfLeadingSpaces>2</NumberOfLeadingSpaces>"
				+ "<NumberOfTrailingSpaces>1</NumberOfTrailingSpaces>"), response.getPrivField(22));
	}

	private static TokenData tokens(Iso8583 msg) throws Exception
	{
		TokenData tokens = new TokenData();
		tokens.fromMsg(msg.getField(63).getBytes(StandardCharsets.ISO_8859_1), 0);
		return tokens;
	}
}
