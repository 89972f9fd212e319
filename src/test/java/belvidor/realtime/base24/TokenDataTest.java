/*
 * Builds token data fields from the Base24 token classes, then checks both their exact layout and
 * that they parse back. The first test packs one EMV status token and compares it with a literal
 * string. It then packs eight tokens built through putField or fromMsg and checks each token's
 * 10-character header and the header token's count and length. Finally it parses the field again
 * through TokenData and the per-token classes. The second test feeds malformed fields to
 * fromMsg(byte[], int) and expects XStreamUnableToExtract each time.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;

/**
 * Token data (fields 63 and 126): a header token counting the tokens and their length, then each
 * token as a 10-character token header and its data.
 */
class TokenDataTest
{
	@Test
	void tokensBuildToTheirLayoutAndParseBack() throws Exception
	{
		EmvStatusData status = new EmvStatusData();
		status.fromMsg("02151000          0 ");
		TokenData single = new TokenData();
		single.putTokenData(Token.TokenId._B4_EMV_STATUS_DATA, Convert.getString(status.toMsg()));
		// The 20-character status body gets a 10-character token header ("! B4", length 00020, a
		// space), making 30 characters, and the 12-character header token in front makes 42; its
		// count 00002 includes the header token itself.
		assertEquals("& 0000200042! B400020 02151000          0 ", Convert.getString(single.toMsg()));

		// LinkedHashMap keeps insertion order, so the tokens are packed and checked in the order
		// they are put here.
		Map<String, String> tokens = new LinkedHashMap<String, String>();
		PinChangeData pin = new PinChangeData();
		for (String name : new String[] {"New Pin Format ", "Pin Count      "})
			pin.putField(name, "1");
		pin.putField("New Pin Offset ", "0000000000000000");
		pin.putField("New Pin Size   ", "16");
		pin.putField("New Pin 1      ", "99A647D4244770AF");
		pin.putField("New Pin 2      ", "0000000000000000");
		tokens.put("06", Convert.getString(pin.toMsg()));
		tokens.put("B4", Convert.getString(status.toMsg()));
		EmvResponseData response = new EmvResponseData();
		response.putField("Iss-Auth-Data", "0AA150B500895C2FF1F0");
		response.putField("Send-Crd-Blk", "N");
		response.putField("Send-Crd-Data", "Y");
		tokens.put("B5", Convert.getString(response.toMsg()));
		EmvScriptData script = new EmvScriptData();
		script.putField("Iss-Script-Data", "9F180400000001");
		tokens.put("B6", Convert.getString(script.toMsg()));
		EmvIssuerScriptResultsData results = new EmvIssuerScriptResultsData();
		// Parsing drops the first two characters from the results data field: it comes back as
		// "20AB12CD34", and its first result has script id "AB12CD34".
		results.fromMsg("1020AB12CD34");
		tokens.put("BJ", Convert.getString(results.toMsg()));
		Pos51Token pos51 = new Pos51Token();
		pos51.putField("CVD Field", "123 ");
		pos51.putField("Ecom Flag", "7");
		tokens.put("C0", Convert.getString(pos51.toMsg()));
		POSDataToken pos_data = new POSDataToken();
		pos_data.putField("Terminal Attended", "1");
		tokens.put("C4", Convert.getString(pos_data.toMsg()));
		Token secure = new Token(80);
		secure.setValues("C6", "0102A0FF".getBytes(StandardCharsets.ISO_8859_1));
		tokens.put("C6", Convert.getString(secure.toMsg()));

		TokenData token_data = new TokenData();
		int length = 0;
		for (Map.Entry<String, String> token : tokens.entrySet())
		{
			assertEquals("! " + token.getKey(), token.getValue().substring(0, 4));
			// Characters 4 to 8 hold the body length in five digits, which is the whole token
			// minus its 10-character header.
			assertEquals(token.getValue().length() - 10, Integer.parseInt(token.getValue().substring(4, 9)));
			token_data.putTokenData(token.getKey(), token.getValue());
			length += token.getValue().length();
		}
		String field = Convert.getString(token_data.toMsg());
		// With eight tokens the count is 00009, since the header token counts itself, and the
		// length covers the 12-character header token too.
		assertEquals("& 00009" + String.format("%05d", length + 12), field.substring(0, 12));
		assertEquals(length + 12, field.length());

		// fromMsg(String), as some callers use it, unpacks the tokens as fromMsg(byte[], int) does.
		TokenData parsed = new TokenData();
		parsed.fromMsg(field);
		// getNumTokens leaves the header token out: 8 here, against the 00009 in the field.
		assertEquals(tokens.size(), parsed.getNumTokens());
		for (Map.Entry<String, String> token : tokens.entrySet())
			assertEquals(token.getValue().substring(10), parsed.getTokenData(token.getKey()));

		// The token bodies parse back to the fields they were built from.
		PinChangeData pin_back = new PinChangeData();
		pin_back.fromMsg(parsed.getTokenData("06"));
		assertEquals("99A647D4244770AF", pin_back.getField("New Pin 1      "));
		Pos51Token pos51_back = new Pos51Token();
		pos51_back.fromMsg(parsed.getTokenData("C0"));
		assertEquals("123 ", pos51_back.getField("CVD Field"));
		assertEquals("7", pos51_back.getField("Ecom Flag"));
		EmvResponseData response_back = new EmvResponseData();
		// ISO-8859-1 maps each character to one byte, so offset 0 reads the same text as the
		// String overload.
		response_back.fromMsg(parsed.getTokenData("B5").getBytes(StandardCharsets.ISO_8859_1), 0);
		assertEquals("0AA150B500895C2FF1F0", response_back.getField("Iss-Auth-Data"));
		assertEquals("Y", response_back.getField("Send-Crd-Data"));
		EmvIssuerScriptResultsData results_back = new EmvIssuerScriptResultsData();
		results_back.fromMsg(parsed.getTokenData("BJ"));
		assertEquals("20AB12CD34", results_back.getField("Iss-Script-Rslts-Data"));
		assertEquals("AB12CD34", ((IssuerScriptResult)results_back.getIssuerScriptResults().get(0)).getField("Iss-Script-Id"));
	}

	@Test
	void malformedTokenStringsRaiseUnableToExtract()
	{
		for (String field : new String[] {
			"& 00002",                              // shorter than the header token
			"& 0000200042",                         // no token data
			"& 0000200042? B400020 02151000   ",    // token header without its eye catcher
			"& 0000200042! B4000X0 02151000   ",    // token length not numeric
			"& 0000200042! B400020 021510"})        // token longer than the data left
		{
			// The field string is the failure message, so a case that does not throw is named in
			// the report.
			assertThrows(XStreamUnableToExtract.class,
				() -> new TokenData().fromMsg(field.getBytes(StandardCharsets.ISO_8859_1), 0), field);
		}
	}
}
