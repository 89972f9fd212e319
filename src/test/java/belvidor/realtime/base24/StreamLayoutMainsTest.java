/*
 * Calls the static main of each named class by reflection, with standard output, error and input
 * swapped for in-memory streams, and then checks the captured text. A row passes when that text
 * contains its expected string and, in any letter case, no "exception". Rows whose expected value
 * is '' test only the second part, because every string contains the empty string.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs the layout demo of each sub-field and token class: it must print the values it put or
 * parsed and no exception (the demos catch their exceptions and print them).
 */
class StreamLayoutMainsTest
{
	/**
	 * CsvSource trims unquoted values, so the blanks after an expected string are not part of the
	 * match; '' is a quoted empty string.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"Pos51Token                      | pos_token: ! C000026                           ",
		"POSDataToken                    | pos_token: ! C400012             ",
		"Base24AtmAdditionalData         | Routing group = 12345678901",
		"Base24AtmAdditionalResponseData | Default value is 4000000000000000000000000",
		"Base24AtmCardIssuerData         | authoriser = P",
		"Base24PosAdditionalData         | retailer region = 34CD",
		"Base24PosAuthIndicators         | Indicator2 = 2",
		"Base24PosBatchShiftData         | Shift nr = 789",
		"Base24PosInvoiceData            | orig invoice nr = ABCDE12345",
		"Base24PosPreauthData            | # Chargeback = 2",
		"Base24PosSettlementData         | Settlement flag = 2",
		"Base24PosTerminalData           | pseudo = 34CD",
		"Base24EchoData                  | processing code = 000000",
		"Base24CardAcceptorNameLocation  | Country = UK",
		"Base24ReplacementAmounts        | filler = 000000000000000000000000000000",
		"EchoDataRecon                   | settle inst id =    09588846",
		"EmvRequestData                  | ! B200158 780100002233333333334444444444444444555555555555",
		"EmvDiscretionaryData            | ! B300080 410000000000E0500020",
		"EmvIssuerScriptResultsData      | ! BJ00012 10209F180400",
		"EmvResponseData                 | ! B500038 00100AA150B500895C2FF1F0000000000000NY",
		"EmvScriptData                   | ! B600260 00229F180400000001860D842400000896C2444861CB849E0000",
		"EmvStatusData                   | ! B400020 02151000          0 ",
		"Iso8583PostScriptData           | 01A0  46 39 34 34 37 42 45 37 32 34 30",
		"Iso8583PostScriptDataNoHeader   | 'Script Command' = '15842400021080C9F3C59E26F40E40A02509380D60F5'",
		"FieldFormatterBase24TokenPad    | No testing done yet!",
		"PinChangeData                   | ''",
		"ScriptCommandContent            | ''",
		"StreamFormatterFixedPaddedBase24| ''",
		"ExpiryList                      | ''"})
	void layoutDemoPrintsItsValuesWithoutException(String class_name, String expected) throws Exception
	{
		// The real streams are saved so the finally block can restore them even when main throws.
		PrintStream out = System.out;
		PrintStream err = System.err;
		InputStream in = System.in;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, and bytes are read back with the same single-byte charset, so each
		// printed character maps to one byte.
		PrintStream capture = new PrintStream(printed, true, StandardCharsets.ISO_8859_1);
		try
		{
			System.setOut(capture);
			System.setErr(capture);
			// FieldFormatterBase24TokenPad's demo waits for two key presses.
			System.setIn(new ByteArrayInputStream("\n\n".getBytes(StandardCharsets.ISO_8859_1)));
			// The array is cast to Object so invoke passes it as main's one argument instead of
			// spreading it as varargs; null is the receiver of a static method.
			Class.forName("belvidor.realtime.base24." + class_name).getMethod("main", String[].class)
				.invoke(null, (Object)new String[0]);
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
		}
		String text = printed.toString(StandardCharsets.ISO_8859_1);
		assertTrue(text.contains(expected), text);
		// An exception escaping main comes out of invoke and fails the test before this point;
		// this check catches the exceptions the demos print themselves.
		assertFalse(text.toLowerCase().contains("exception"), text);
	}
}
