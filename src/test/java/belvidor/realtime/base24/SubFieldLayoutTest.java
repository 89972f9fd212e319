/*
 * Puts values into each sub-field, token and script class, packs them with toMsg and compares the
 * text with the layout written out by hand; it also parses text with fromMsg and reads the fields
 * back. pad and dollars build the expected filler, spaces or '$' up to a width. One test checks
 * which inputs each class refuses and the exception it throws. The last checks the end offsets
 * StreamFormatterFixedPaddedBase24 returns when it writes and reads inside a larger buffer.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.Field;
import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToConstruct;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamLogicFailure;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;

/**
 * The sub-field classes pack their fields to the layout they declare and parse that text back.
 */
class SubFieldLayoutTest
{
	@Test
	void atmDataPacksToItsLayoutAndParsesBack() throws Exception
	{
		// ATM echo data (field 59): fixed fields padded, variable fields ended by '#'.
		Base24AtmEchoData echo = new Base24AtmEchoData();
		echo.putField("Header", "016000000");
		echo.putField("Capture Date", "1217");
		echo.putField("Retrieval Reference Number", "123456789012");
		echo.putField("Card Acceptor Terminal ID", "ATM00001");
		echo.putField("Additional Amounts", "000000001000");
		echo.putField("Terminal Data", "FIIDNETW+000");
		echo.putField("Card Issuer And Authorizer Data", "FIIDNETW0101P");
		echo.putField("Account Indicator", "2");
		String text = Convert.getString(echo.toMsg());
		// The terminal ID is padded to 16 with '$'; the capture date and the variable fields each
		// end with '#', and the three unset ones before the account indicator appear as a bare
		// '#'.
		assertEquals("016000000" + "1217#" + "123456789012" + "ATM00001$$$$$$$$" + "000000001000" + "FIIDNETW+000#"
			+ "FIIDNETW0101P#" + "#" + "#" + "#" + "2#", text);
		Base24AtmEchoData echo_back = new Base24AtmEchoData();
		echo_back.fromMsg(text);
		assertEquals("ATM00001", echo_back.getField("Card Acceptor Terminal ID"));
		assertEquals("FIIDNETW0101P", echo_back.getField("Card Issuer And Authorizer Data"));
		// A field written as a bare '#' reads back as not set.
		assertFalse(echo_back.isFieldSet("Original Data Elements"));
		assertEquals("2", echo_back.getField("Account Indicator"));

		// Additional response data (field 44): balances right justified, read as they stand.
		Base24AtmAdditionalResponseData balances = new Base24AtmAdditionalResponseData();
		balances.putField("Usage", "1");
		balances.putField("Ledger Bal Sign", "-");
		balances.putField("Ledger Bal", "12345");
		text = Convert.getString(balances.toMsg());
		// After usage 1 and sign '-', the ledger balance 12345 is right justified with spaces to
		// 11 characters; the unset rest is written as zeros.
		assertEquals("1-      123450" + "00000000000", text);
		Base24AtmAdditionalResponseData balances_back = new Base24AtmAdditionalResponseData();
		balances_back.fromMsg(text);
		// Parsing keeps the leading spaces, so the value is the padded one.
		assertEquals("      12345", balances_back.getField("Ledger Bal"));
		assertTrue(balances_back.isLedgerBalanceOnly());

		// Additional data (field 48) from the remote: text fields lose their padding, blank ones are
		// not set.
		Base24AtmAdditionalData additional = new Base24AtmAdditionalData();
		// 24 characters of group ID, one character, a blank two-character state, county " 45", 840
		// and 11 routing digits.
		additional.fromMsg(pad("SHARING", 24) + "1" + "  " + " 45" + "840" + "12345678901");
		assertEquals("SHARING", additional.getField("Group Id"));
		// As these reads show, trailing padding is dropped and an all-blank value is left unset,
		// while a leading space stays.
		assertFalse(additional.isFieldSet("State"));
		assertEquals(" 45", additional.getField("County"));
		Base24AtmCardIssuerData issuer = new Base24AtmCardIssuerData();
		issuer.fromMsg("FIIDNW  0101P");
		// The network is read without its two trailing blanks, and toMsg writes them back, so the
		// text comes back unchanged.
		assertEquals("NW", issuer.getField("Network"));
		assertEquals("FIIDNW  0101P", Convert.getString(issuer.toMsg()));
	}

	@Test
	void posDataPacksToItsLayoutAndParsesBack() throws Exception
	{
		// POS echo data (field 59): unset fields are laid out as padding and read back as not set.
		Base24PosEchoData echo = new Base24PosEchoData();
		echo.putField("Header", "026000000");
		echo.putField("Transaction Type", "00");
		echo.putField("Retrieval Reference Number", "123456789012");
		echo.putField("Card Acceptor Terminal ID", "TERM1");
		echo.putField("Authorization Indicators", "CLERK1GRP1USER0001A");
		echo.putField("POS Entry Mode", "021");
		echo.putField("Bit Flags", "1");
		String text = Convert.getString(echo.toMsg());
		// Unset fields still take their full width, some as spaces and some as '$'; only the last
		// field, bit flags, ends with '#'.
		assertEquals("026000000" + "00" + pad("", 12) + pad("", 4) + "123456789012" + dollars("TERM1", 16) + dollars("", 27)
			+ pad("", 12) + dollars("", 16) + dollars("", 19) + pad("", 20) + pad("", 12) + dollars("CLERK1GRP1USER0001A", 20)
			+ dollars("", 9) + dollars("", 12) + dollars("", 38) + "021" + "1#", text);
		Base24PosEchoData echo_back = new Base24PosEchoData();
		echo_back.fromMsg(text);
		assertEquals("TERM1", echo_back.getField("Card Acceptor Terminal ID"));
		assertEquals("CLERK1GRP1USER0001A", echo_back.getField("Authorization Indicators"));
		assertFalse(echo_back.isFieldSet("Original Data Elements"));
		// An unset field reads as null, not as an empty string.
		assertNull(echo_back.getField("Settlement Data"));
		assertEquals("1", echo_back.getField("Bit Flags"));

		// Field 43, 60, 126 and 121 layouts.
		Base24CardAcceptorNameLocation name = new Base24CardAcceptorNameLocation();
		name.putField("City", "JOHANNESBURG ");
		name.putField("Country", "ZA");
		// 22 spaces for the unset name, the city with its trailing blank, three spaces for the
		// unset state, then the country: 22 + 13 + 3 + 2 = 40 characters.
		assertEquals(pad("", 22) + "JOHANNESBURG " + "   " + "ZA", Convert.getString(name.toMsg()));
		Base24PosTerminalData terminal = new Base24PosTerminalData();
		// FIID FIDN, network NW with two blanks, then +000 and a blank pseudo ID, which reads as
		// not set.
		terminal.fromMsg("FIDNNW  +000    ");
		assertEquals("NW", terminal.getField("Network"));
		assertFalse(terminal.isFieldSet("Pseudo ID"));
		Base24PosPreauthData preauth = new Base24PosPreauthData();
		preauth.putField("Hold", "24");
		preauth.putField("Seq Nr", "SEQ1");
		preauth.putField("Reason", "7");
		// The hold 24 is right justified in three characters; the sequence number is padded to 12
		// with spaces, and the 20 characters after it are spaces.
		assertEquals(" 24" + pad("SEQ1", 12) + pad("", 20) + "70" + "0", Convert.getString(preauth.toMsg()));
		Base24PosAuthIndicators indicators = new Base24PosAuthIndicators();
		// Twenty characters: the clerk CLERK1 first and the second indicator B last.
		indicators.fromMsg("CLERK1GRP1USER0001AB");
		assertEquals("CLERK1", indicators.getField("Clerk"));
		assertEquals("B", indicators.getField("Auth Ind2"));
		// A blank C0 token keeps its blank CVD, which the driver strips itself.
		Pos51Token pos51 = new Pos51Token();
		pos51.fromMsg(pad("", 26));
		// Unlike the field 48 reads, this all-blank field keeps its four spaces.
		assertEquals("    ", pos51.getField("CVD Field"));
	}

	@Test
	void emvAndScriptDataPackToTheirLayoutAndParseBack() throws Exception
	{
		// Issuer script templates to a B6 token and back, as the driver sends and receives them.
		String template1 = "9F180400000001860D842400000896C2444861CB849E";
		String template2 = "9F1804000000028605842400000000";
		String scripts = new IssuerScriptTemplateData(template1, template2).getIssuerScripts(true);
		EmvScriptData script = new EmvScriptData();
		script.putField("Iss-Script-Data", scripts);
		String token = Convert.getString(script.toMsg());
		// The token is the 10-character "! B600260 ", a four-digit byte count (hex length / 2) and
		// then the scripts, which end at 14 + scripts.length().
		assertEquals("! B600260 " + String.format("%04d", scripts.length() / 2) + scripts, token.substring(0, 14 + scripts.length()));
		// The scripts are padded with '0' to 256 characters, so the body after the header is
		// always 4 + 256 = 260 characters.
		assertEquals(pad("", 256 - scripts.length()).replace(' ', '0'), token.substring(14 + scripts.length()));
		EmvScriptData script_back = new EmvScriptData();
		// fromMsg takes the body without the 10-character token header.
		script_back.fromMsg(token.substring(10));
		IssuerScriptTemplateData templates = new IssuerScriptTemplateData(script_back.getField("Iss-Script-Data"), true);
		assertEquals(template1, templates.getIssuerScriptTemplate1());
		assertEquals(template2, templates.getIssuerScriptTemplate2());
		// Template 1 alone, as EMV script data.
		templates = new IssuerScriptTemplateData("71" + String.format("%02X", template1.length() / 2) + template1, null, true);
		assertEquals(template1, templates.getIssuerScriptTemplate1());
		assertNull(templates.getIssuerScriptTemplate2());

		// Script templates joined by '|': a script each, its commands read by ScriptCommandContent.
		String joined = template1 + "|" + template2;
		Iso8583PostScriptData script_data = new Iso8583PostScriptData();
		// Each part between '|' becomes one repeat of Seperate Scripts.
		script_data.fromMsg(joined.getBytes(StandardCharsets.ISO_8859_1));
		StreamMessage[] parsed = script_data.getRepeatField("Seperate Scripts");
		assertEquals(2, parsed.length);
		// The script ID is the value of tag 9F18 (length 04) at the start of template2.
		assertEquals("00000002", parsed[1].getField("Script ID"));
		StreamMessage[] commands = parsed[0].getRepeatField("Script Command Repeat");
		assertEquals(1, commands.length);
		ScriptCommandContent command = new ScriptCommandContent();
		// Template1's command is tag 86 with length 0D (13 bytes): CLA 84, INS 24, P1 00, P2 00,
		// Lc 08 and the 8 data bytes.
		command.fromMsg(commands[0].getField("Script Command"));
		assertEquals("84", command.getField("CLA"));
		assertEquals("96C2444861CB849E", command.getField("DATA"));
		ScriptCommandContent unblock = new ScriptCommandContent();
		unblock.fromMsg(parsed[1].getRepeatField("Script Command Repeat")[0].getField("Script Command"));
		// Template2's command has Lc 00, so DATA is not set.
		assertFalse(unblock.isFieldSet("DATA"));
		// Packing the parsed scripts gives back the input bytes, separator included.
		assertArrayEquals(joined.getBytes(StandardCharsets.ISO_8859_1), script_data.toMsg());

		// EMV status (B4) and issuer script results (BJ) bodies.
		EmvStatusData status = new EmvStatusData();
		status.fromMsg("05151001E0B8C8    0 ");
		assertEquals("5", status.getField("Term-Entry-Cap"));
		assertEquals("E0B8C8", status.getField("Dev-Info"));
		EmvIssuerScriptResultsData results = new EmvIssuerScriptResultsData();
		// A count of 2, one more character, then two ten-character results, each ending with an
		// 8-digit script ID.
		results.fromMsg("2" + "0" + "2100000001" + "9200000002");
		assertEquals(2, results.getIssuerScriptResults().size());
		assertEquals("00000002", ((IssuerScriptResult)results.getIssuerScriptResults().get(1)).getField("Iss-Script-Id"));
	}

	@Test
	void fieldsThatBreakTheirFormatAreRefused()
	{
		// Input too short for a fixed layout.
		assertThrows(XStreamUnableToExtract.class, () -> new PinChangeData().fromMsg("31234567890123456116"));
		// A numeric field holding a letter, read and put.
		assertThrows(XStreamUnableToExtract.class, () -> new Base24EchoData().fromMsg("1234567890AB13X80005080508000000"));
		// putField checks the value at once and throws IllegalArgumentException, not a stream
		// exception.
		assertThrows(IllegalArgumentException.class, () -> new Base24PosBatchShiftData().putField("Batch nr", "1A2"));
		// A value longer than its field, fixed or variable, and an exact field left unset.
		assertThrows(IllegalArgumentException.class, () -> new Base24PosTerminalData().putField("FIID", "FIID1"));
		// The capture date ends with '#' in the ATM echo data but still holds at most four
		// characters.
		assertThrows(IllegalArgumentException.class, () -> new Base24AtmEchoData().putField("Capture Date", "12170"));
		// Nothing is set, so an exact-length field has no value and packing fails.
		assertThrows(XStreamLogicFailure.class, () -> new EmvStatusData().toMsg());
		// A length prefix that is not a number.
		assertThrows(XStreamUnableToExtract.class, () -> new EmvResponseData().fromMsg("00X0"));
		// An unset EMV bitmap field that its formatter cannot write empty.
		Formatter[] formatters = {new Formatter(LengthFormatter.getNone(), FieldFormatter.getBitmap(FieldFormatter.getHex(), 2, false),
				Validator.getNone()), new Formatter(LengthFormatter.getFixed(4), FieldFormatter.getNone(), Validator.getAns())};
		assertThrows(XBitmapUnableToConstruct.class, () -> new Base24EmvBitmapMessage(formatters, 16).toMsg());
	}


	@Test
	void paddedFieldsParseBackFromWhereTheyWereWritten() throws Exception
	{
		// With a length in front, written after five other characters, and left unset.
		StreamFormatterFixedPaddedBase24 prefixed = new StreamFormatterFixedPaddedBase24("Data", Validator.getAns(), 8,
				new LengthFormatterHexData(LengthFormatter.getVar(4, 8)), false);
		Hashtable fields = new Hashtable();
		Field data = new Field();
		data.data = Convert.getData("ABCD");
		fields.put("Data", data);
		byte[] buffer = new byte[17];
		// Written at offset 5, the returned end offset is 17, the buffer's size: 12 characters for
		// the length and the 8-wide padded data.
		assertEquals(17, prefixed.toMsg(fields, buffer, 5));
		Hashtable read = new Hashtable();
		// Reading from offset 5 returns the same end offset and gives the data without its
		// padding.
		assertEquals(17, prefixed.fromMsg(buffer, 5, read));
		assertEquals("ABCD", Convert.getString(((Field)read.get("Data")).data));
		// An unset field is read back over as many characters as were written for it.
		assertEquals(prefixed.toMsg(new Hashtable(), buffer, 0), prefixed.fromMsg(buffer, 0, new Hashtable()));
		// Without a length, the field is the rest of the message.
		StreamFormatterFixedPaddedBase24 fixed = new StreamFormatterFixedPaddedBase24("Data", Validator.getAns(), 8, null, false);
		buffer = new byte[8];
		// With no length formatter the field is just its 8 padded characters, so both calls end at
		// 8.
		assertEquals(8, fixed.toMsg(fields, buffer, 0));
		assertEquals(8, fixed.fromMsg(buffer, 0, new Hashtable()));
	}

	private static String pad(String value, int length)
	{
		// repeat throws IllegalArgumentException when value is longer than length.
		return value + " ".repeat(length - value.length());
	}

	private static String dollars(String value, int length)
	{
		// Like pad, but fills with '$', the filler some echo data fields use.
		return value + "$".repeat(length - value.length());
	}
}
