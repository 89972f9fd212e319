/*
 * Round-trips three kinds of data the driver keeps beside a message and checks every value read
 * back. Base24SinkSaveData goes through toString and fromString. An Iso8583Post carrying private
 * fields, Base24Data XML and ICC data goes through toMsg and fromMsg. The active/active sign-on
 * message goes through its own toMsg and fromMsg. Each test builds the object, serialises it,
 * parses it into a fresh instance and compares field by field, so a change to any of these formats
 * shows up as a mismatch.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import belvidor.realtime.base24.xml.base24data.Base24Data;
import belvidor.realtime.base24.xml.base24data.RetrievalRefNr;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.message.bitmap.XBitmapUnableToExtract;
import belvidor.realtime.sdk.util.AnsOutputStream;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;

/**
 * The data the driver keeps about a transaction outside the message itself: the sink save data
 * in the hashtables, the Base24Data XML in the TM message's structured data, and the
 * active/active sign-on message to the partner.
 */
class Base24SavedDataTest
{
	@Test
	void sinkSaveDataReadsBackFromItsStringFormEvenWithAFieldMissing()
	{
		// The fourth value, read back by getDateCapture, is null. The string form must keep an
		// empty slot for it, or fromString would shift the switch key and processing code into the
		// wrong getters.
		Base24SinkSaveData saved = new Base24SinkSaveData("000000123456", "101112", "1217", null,
			"1217:101112:0200:000000123456", "011000");

		Base24SinkSaveData read = Base24SinkSaveData.fromString(saved.toString());

		assertEquals("000000123456", read.getRetrievalRefNr());
		assertEquals("101112", read.getTranTime());
		assertEquals("1217", read.getTranDate());
		assertNull(read.getDateCapture());
		assertEquals("1217:101112:0200:000000123456", read.getSwitchKey());
		assertEquals("011000", read.getProcessingCode());
		// A null string gives a null result rather than an exception.
		assertNull(Base24SinkSaveData.fromString(null));
	}

	@Test
	void privateFieldsWithBase24DataAndIccDataTravelInAPostMessageAndBack() throws Exception
	{
		// As constructStructuredDataToTranmgr builds it: the retrieval reference number without
		// its padding, the count of leading spaces, and field 90.
		Base24Data base24_data = new Base24Data();
		RetrievalRefNr retrieval_ref_nr = new RetrievalRefNr();
		// The data and leading-space count together rebuild the padded number in the switch key
		// below: 8 spaces plus "1234" gives the 12 characters "        1234".
		retrieval_ref_nr.setData("1234");
		retrieval_ref_nr.setNumberOfLeadingSpaces("8");
		base24_data.setRetrievalRefNr(retrieval_ref_nr);
		base24_data.setOriginalDataElements("0200000000001234121710111200000000000000");
		AnsOutputStream xml = new AnsOutputStream(42);
		XmlObjectFactory.toXml(xml, base24_data);
		StructuredData struct_data = new StructuredData();
		// The XML goes in under the key "Base24Data", which is the key looked up again after
		// parsing.
		struct_data.put("Base24Data", xml.toString());
		Iso8583Post msg = new Iso8583Post();
		msg.putMsgType(0x200);
		msg.putField(3, "011000");
		msg.putPrivField(2, "1217:101112:0200:        1234");
		// Private field 22 carries the whole structured data in its message-string form.
		msg.putPrivField(22, struct_data.toMsgString());
		msg.putPrivField(33, "3001");
		IccRequest icc_request = new IccRequest();
		icc_request.setCryptogram("424751D83C8AB7DE");
		IccData icc_data = new IccData();
		icc_data.setIccRequest(icc_request);
		StructuredIccData icc = new StructuredIccData();
		icc.putIccData(icc_data);
		// The ICC data travels apart from the structured data in private field 22, through
		// putStructuredIccData.
		msg.putStructuredIccData(icc);

		Iso8583Post read = new Iso8583Post();
		// A fresh Iso8583Post is parsed, so every value checked below must have come through the
		// bytes.
		read.fromMsg(msg.toMsg());

		assertEquals(0x200, read.getMsgType());
		assertEquals("011000", read.getField(3));
		assertFalse(read.isFieldSet(127));
		assertEquals("1217:101112:0200:        1234", read.getPrivField(2));
		assertEquals("3001", read.getPrivField(33));
		assertEquals("424751D83C8AB7DE", read.getStructuredIccData().getIccData().getIccRequest().getCryptogram());
		Base24Data read_data = (Base24Data)XmlObjectFactory.fromXml(Base24Data.class,
			read.getStructuredData().get("Base24Data"));
		assertEquals("1234", read_data.getRetrievalRefNr().getData());
		assertEquals("8", read_data.getRetrievalRefNr().getNumberOfLeadingSpaces());
		// Trailing spaces were never set, so they must come back as null, not as an empty value.
		assertNull(read_data.getRetrievalRefNr().getNumberOfTrailingSpaces());
		assertEquals("0200000000001234121710111200000000000000", read_data.getOriginalDataElements());
	}

	@Test
	void activeActiveSignOnAndSignOffTravelToThePartnerAndBack() throws Exception
	{
		Base24ActiveActiveSignOnMsg sign_on = new Base24ActiveActiveSignOnMsg();
		sign_on.putMsgType(Base24ActiveActiveSignOnMsg.MsgType._0021_SIGN_ON);
		sign_on.setSignedOn();
		sign_on.setStateUpdateStatus(true);
		sign_on.putField(7, "BASE24");
		sign_on.putReleaseNumber("60");

		Base24ActiveActiveSignOnMsg read = new Base24ActiveActiveSignOnMsg();
		read.fromMsg(sign_on.toMsg());

		assertEquals(0x21, read.getMsgType());
		assertTrue(read.isSignedOn());
		assertEquals("BASE24", read.getField(7));
		assertEquals("60", read.getField(Base24ActiveActiveSignOnMsg.Bit._102_RELEASE_NUMBER));

		// The same read object is parsed again. The field 102 assertion below therefore also
		// checks that fromMsg drops fields left over from the earlier parse.
		sign_on.setSignedOff();
		sign_on.putReleaseNumber(null);
		read.fromMsg(sign_on.toMsg());
		assertFalse(read.isSignedOn());
		assertFalse(read.isFieldSet(Base24ActiveActiveSignOnMsg.Bit._102_RELEASE_NUMBER));

		// A message cut short inside field 7 is refused.
		byte[] msg = sign_on.toMsg();
		assertThrows(XBitmapUnableToExtract.class, () -> read.fromMsg(Arrays.copyOf(msg, msg.length - 3)));
	}
}
