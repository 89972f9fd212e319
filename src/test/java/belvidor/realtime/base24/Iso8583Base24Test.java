/*
 * Parses the remote's wire text with parse, checks the header and fields, and builds the message
 * back with toMsg. The round trips compare bytes exactly, so any change in padding, length
 * prefixes, bitmaps or the header shows up. Sub-field objects are filled by name, put on a message
 * and read back after a second parse, which tests the layout the put side writes against the
 * layout the get side reads. Malformed input must fail on build with XBitmapUnableToConstruct, on
 * parse with XBitmapUnableToExtract, or in the header stream with XStreamBase.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToConstruct;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToExtract;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.Convert;

/**
 * Messages in the remote's format: header, message type, bitmaps and fields as text, the
 * sub-field layouts behind the Iso8583Base24 accessors, and the crypto service message of
 * field 123.
 */
class Iso8583Base24Test
{
	/** An ATM 0200 with a secondary bitmap (fields 100 and 102). */
	static final String ATM_0200 = "ISO016000060" + "0200" + "B238800128809010" + "0000000014000000"
		+ "011000" + "000000010000" + "1217101112" + "123456" + "101112" + "1217" + "1217" + "06123456"
		+ "244506123412341234=2512101" + "000000123456" + "ATM00001        " + "840" + "0123456789ABCDEF"
		+ "012FIIDNWK +000" + "06654321" + "101234567890";

	/** A POS 0100 with sub-fields in 43, 48, 60, 61 and 121 (so a secondary bitmap). */
	static final String POS_0100 = "ISO026000060" + "0100" + "B238848128E18018" + "0000000000000080"
		+ "000000" + "000000002500" + "1217101112" + "000042" + "101112" + "1217" + "1217" + "051" + "00" + "06123456"
		+ "244506123412341234=2512101" + "000000000042" + "POS00001        " + "MERCHANT0000001"
		+ "CORNER SHOP           CAPE TOWN    WC ZA" + "027RETAILER00000000001GRP1REG1" + "710"
		+ "016FIIDNWK +00034CD" + "019FIIDNWK 105TEST    " + "020CLERK1GRP1USER0001YN";

	/** A network 0800 sign-on (field 70 "001"). */
	static final String NWK_0800 = "ISO006000000" + "0800" + "8220000000000000" + "0400000000000000"
		+ "1217101112" + "000043" + "001";

	@Test
	void remoteMessagesParseAndBuildBackToTheSameBytes() throws Exception
	{
		Iso8583Base24 atm = parse(ATM_0200);
		assertEquals(0x200, atm.getMsgType());
		// The product indicator and the originator code are read from the header that follows the
		// ISO literal, not from the fields.
		assertEquals(Header.ProductIndicator.ATM, atm.getHeader().getField(Header.Field.PRODUCT_INDICATOR));
		assertEquals("6", atm.getHeader().getField(Header.Field.ORIGINATOR_CODE));
		// On the wire, field 35 has a two-digit length before its value: 24, then
		// 4506123412341234=2512101, which is 24 characters, and getField returns the value without
		// the prefix.
		assertEquals("4506123412341234=2512101", atm.getField(35));
		assertEquals("1234567890", atm.getField(102));
		// Building the message back must give the original bytes exactly, bitmaps and length
		// prefixes included.
		assertArrayEquals(Convert.getData(ATM_0200), atm.toMsg());

		Iso8583Base24 pos = parse(POS_0100);
		assertEquals(0x100, pos.getMsgType());
		assertEquals("RETAILER00000000001GRP1REG1", pos.getField(48));
		// The POS message also has a secondary bitmap, but unlike the ATM message it has no field
		// 100.
		assertFalse(pos.isFieldSet(100));
		assertEquals("CLERK1GRP1USER0001YN", pos.getField(121));
		assertArrayEquals(Convert.getData(POS_0100), pos.toMsg());

		Iso8583Base24 sign_on = parse(NWK_0800);
		assertEquals("001", sign_on.getField(70));
		// The header past the ISO literal is nine characters, here 006000000.
		assertEquals("006000000", sign_on.getHeader().getHeaderExcludingISOLiteral());
		assertArrayEquals(Convert.getData(NWK_0800), sign_on.toMsg());
	}

	@Test
	void subFieldAccessorsPutAndGetTheirLayouts() throws Exception
	{
		// Each put below replaces one field with the text of its sub-field object. The message is
		// then built and parsed again, so the checks read what the wire actually carries.
		Iso8583Base24 atm = parse(ATM_0200);
		Base24AtmTerminalData term_data = new Base24AtmTerminalData();
		term_data.putField("ATM FIID", "BNK1");
		term_data.putField("ATM Network", "NW1");
		term_data.putField("ATM Time Offset", "+000");
		atm.putBase24AtmTerminalData(term_data);
		Base24AtmAdditionalData add_data = new Base24AtmAdditionalData();
		add_data.putField("Group Id", "GROUP");
		add_data.putField("Allowed Code", "4");
		add_data.putField("State", "00");
		add_data.putField("County", "000");
		add_data.putField("Country", "710");
		add_data.putField("Routing Group", "1");
		atm.putBase24AtmAdditionalData(add_data);
		Base24AtmCardIssuerData issuer_data = new Base24AtmCardIssuerData();
		issuer_data.putField("FIID", "ISS1");
		issuer_data.putField("Network", "NW2");
		issuer_data.putField("Acct Ind", "0");
		issuer_data.putField("Authoriser", "P");
		atm.putBase24AtmCardIssuerData(issuer_data);
		Base24OriginalDataElements orig_data = new Base24OriginalDataElements();
		orig_data.putField("Tran Type", "0200");
		orig_data.putField("Seq Nr", "000000123456");
		orig_data.putField("Tran Date", "1217");
		orig_data.putField("Tran Time", "10111200");
		orig_data.putField("Date Capture", "1217");
		atm.putBase24OriginalDataElements(orig_data);
		atm.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo("01", "03"));

		Iso8583Base24 atm_read = parse(Convert.getString(atm.toMsg()));
		// Field 60 is the three sub-fields end to end at fixed widths: BNK1, then NW1 padded with
		// one space to four characters, then +000.
		assertEquals("BNK1NW1 +000", atm_read.getField(60));
		assertEquals("NW1", atm_read.getBase24AtmTerminalData().getField("ATM Network"));
		assertEquals("710", atm_read.getBase24AtmAdditionalData().getField("Country"));
		assertEquals("P", atm_read.getBase24AtmCardIssuerData().getField("Authoriser"));
		// Field 90 is the original-data sub-fields in order (0200, 000000123456, 1217, 10111200
		// and 1217), followed by ten zeros, 42 characters in all.
		assertEquals("020000000012345612171011120012170000000000", atm_read.getField(90));
		assertEquals("10111200", atm_read.getBase24OriginalDataElements().getField("Tran Time"));
		// Field 53 is the two codes 01 and 03 followed by twelve zeros, 16 characters in all.
		assertEquals("0103000000000000", atm_read.getField(53));
		assertEquals("03", atm_read.getSecurityRelatedControlInfo().getKeyDirection());

		Iso8583Base24 pos = parse(POS_0100);
		// The city keeps its trailing spaces because sub-fields are fixed width and are not
		// trimmed when read.
		assertEquals("CAPE TOWN    ", pos.getBase24CardAcceptorNameLocation().getField("City"));
		assertEquals("34CD", pos.getBase24PosTerminalData().getField("Pseudo ID"));
		assertEquals("05", pos.getBase24PosCardIssuerData().getField("Acct Ind"));
		assertEquals("CLERK1", pos.getBase24PosAuthIndicators().getField("Clerk"));
		Base24PosInvoiceData invoice = new Base24PosInvoiceData();
		invoice.putField("inv nr", "0000000001");
		invoice.putField("orig inv nr", "0000000000");
		pos.putBase24PosInvoiceData(invoice);
		Base24PosBatchShiftData batch = new Base24PosBatchShiftData();
		batch.putField("Seq nr", "1");
		batch.putField("Batch nr", "002");
		batch.putField("Shift nr", "003");
		pos.putBase24PosBatchShiftData(batch);
		Base24PosSettlementData settlement = new Base24PosSettlementData();
		settlement.putField("Services", "SV");
		settlement.putField("Originator", "ORIG");
		settlement.putField("Destination", "DEST");
		settlement.putField("Draft Capture", "1");
		pos.putBase24PosSettlementData(settlement);
		Base24PosPreauthData preauth = new Base24PosPreauthData();
		preauth.putField("Hold", "10");
		pos.putBase24PosPreauthData(preauth);
		Base24ReplacementAmounts replacement = new Base24ReplacementAmounts();
		replacement.putField(Base24ReplacementAmounts.Field.ACTUAL_TRAN_AMOUNT, "000000001000");
		pos.putBase24ReplacementAmounts(replacement);
		// Putting null removes the auth indicators, so the message read back has none.
		pos.putBase24PosAuthIndicators(null);

		Iso8583Base24 pos_read = parse(Convert.getString(pos.toMsg()));
		assertEquals("0000000001", pos_read.getBase24PosInvoiceData().getField("inv nr"));
		// Field 124 puts sequence number 1 right-aligned in three places with leading spaces, then
		// batch 002 and shift 003.
		assertEquals("  1002003", pos_read.getField(124));
		assertEquals("DEST", pos_read.getBase24PosSettlementData().getField("Destination"));
		// Hold is right-aligned to three characters with a space, so 10 reads back as " 10".
		assertEquals(" 10", pos_read.getBase24PosPreauthData().getField("Hold"));
		assertEquals(38, pos_read.getField(126).length());
		// The amount is written under the Field constant ACTUAL_TRAN_AMOUNT and read back under
		// the name "actual amt"; both reach the same sub-field.
		assertEquals("000000001000", pos_read.getBase24ReplacementAmounts().getField("actual amt"));
		assertNull(pos_read.getBase24PosAuthIndicators());
	}

	@Test
	void malformedFieldsAndHeadersAreRefused() throws Exception
	{
		Iso8583Base24 atm = parse(ATM_0200);
		// Field 41 must be 16 characters, and a 17th makes the build fail. The next line restores
		// 16 characters so that the following check fails only because of field 53.
		atm.putField(41, "ATM00001         ");
		assertThrows(XBitmapUnableToConstruct.class, atm::toMsg);
		atm.putField(41, "ATM00001        ");
		// A non-numeric first code in the security info is refused when the message is built, not
		// when it is put.
		atm.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo("AB", "01"));
		assertThrows(XBitmapUnableToConstruct.class, atm::toMsg);

		// Each parse below breaks the ATM message in exactly one place: a letter in field 3, one
		// character too few, one character too many, and a letter in the message type.
		assertThrows(XBitmapUnableToExtract.class, () -> parse(ATM_0200.replace("011000", "01A000")));
		assertThrows(XBitmapUnableToExtract.class, () -> parse(ATM_0200.substring(0, ATM_0200.length() - 1)));
		assertThrows(XBitmapUnableToExtract.class, () -> parse(ATM_0200 + "0"));
		assertThrows(XBitmapUnableToExtract.class, () -> parse(ATM_0200.replace("0200B238", "02X0B238")));
		// Header faults come from the stream: a header cut to seven characters, and a literal with
		// a zero where the letter O should be.
		assertThrows(XStreamBase.class, () -> parse("ISO0160"));
		assertThrows(XStreamBase.class, () -> parse("IS0016000060" + NWK_0800.substring(12)));
	}

	@Test
	void cryptoServiceMessageRoundTripsAndMalformedOnesAreRefused() throws Exception
	{
		Iso8583Base24 msg = parse(NWK_0800);
		Hashtable csm = new Hashtable();
		csm.put(Iso8583Base24.CryptoServiceMsg.KD, "0123456789ABCDEF");
		csm.put(Iso8583Base24.CryptoServiceMsg.ORG, "B24");
		csm.put(Iso8583Base24.CryptoServiceMsg.RCV, "POST");
		csm.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.KSM);
		msg.putCryptoServiceMessage(csm);
		// Field 123 is CSM( followed by each tag and its value joined by a slash, each pair
		// followed by a space, then the closing parenthesis; here the tags come out in the order
		// MCL, RCV, ORG, KD.
		assertEquals("CSM(MCL/KSM RCV/POST ORG/B24 KD/0123456789ABCDEF )", msg.getField(123));

		// Reading the field back gives the four entries, keyed by tag name strings.
		Hashtable read = parse(Convert.getString(msg.toMsg())).getCryptoServiceMessage();
		assertEquals(4, read.size());
		assertEquals("KSM", read.get("MCL"));
		assertEquals("0123456789ABCDEF", read.get("KD"));

		// Text without a space after the last value is refused with a format error, and so is any
		// prefix other than CSM(.
		msg.putField(123, "CSM(MCL/KSM)");
		assertThrows(XCryptoServiceMsgFormat.class, msg::getCryptoServiceMessage);
		msg.putField(123, "XSM(MCL/KSM )");
		assertThrows(XCryptoServiceMsgFormat.class, msg::getCryptoServiceMessage);
		msg.clearField(123);
		// An unset field 123 raises a different exception from a badly formed one.
		assertThrows(XUnableToParseCryptoServiceMessage.class, msg::getCryptoServiceMessage);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// Run with no arguments, main must print the class name of the parse exception first.
			// System.out is swapped for a buffer and restored in the finally block.
			Iso8583Base24.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith(XUnableToParseCryptoServiceMessage.class.getName()), printed.toString());
	}

	private static Iso8583Base24 parse(String wire) throws Exception
	{
		// A new message is made for each call, so no fields carry over from one parse to the next.
		Iso8583Base24 msg = new Iso8583Base24();
		msg.fromMsg(Convert.getData(wire));
		return msg;
	}
}
