/*
 * Defines a stream layout for issuer scripts and uses it to parse and rebuild them. A static block
 * builds one formatter tree that every instance shares. The tree is an outer repeat of up to 100
 * scripts. Each script is a 4-character header tag, a numeric script id with a byte-count length
 * prefix, and up to 100 commands separated by '|'. Each command is a 2-digit tag plus variable
 * content. The constructor passes that tree and a 2056 size limit to StreamMessage, which does the
 * parsing and formatting, and toMsg trims one byte from the formatted output.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamFormatterRepeat;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;

/**
*
* Stream message for format of scripts received from base24.
*
* Issuer script format: ISSUER_SCRIPT_HEADER_TAG|SCRIPT_ID (|SCRIPT_ COMMAND_TAG SCRIPT_TAGCONTENT LENGTH SCRIPT_CONTENT)+
*
**/
public class Iso8583PostScriptData extends StreamMessage
{
	/**
	* Default constructor
	**/
	public Iso8583PostScriptData()
	{
		super(MAX_SIZE, issuer_script);
	}

	// STREAM MESSAGE DEFINITION
	/**
	* The issuer script stream definition
	**/
	protected static StreamFormatterContainer issuer_script = new StreamFormatterContainer();

	// MAX SIZE STATIC VARIABLE
	private static final int MAX_SIZE = 2056;

	/**
	* Static constructor builds message tree
	**/
	static
	{
		IStreamFormatter script_header_tag =
			new StreamFormatterFieldFixed(
				Field.SCRIPT_HEADER_TAG,
				Validator.getAn(),
				4);
		// LengthFormatterHexData doubles the length it reads and halves the one it writes, so a
		// prefix value of 4 means 8 id characters, and an 8-character id is written with a prefix
		// of 4.
		IStreamFormatter script_id =
			new StreamFormatterFieldVar(
				Field.SCRIPT_ID,
				Validator.getN(),
				new LengthFormatterHexData(LengthFormatter.getVarHex(2, 4)),
				true);

		IStreamFormatter script_command_tag =
			new StreamFormatterFieldFixed(
				Field.SCRIPT_TAG,
				Validator.getN(),
				2);
		// Command content is variable length, capped at 256 characters.
		IStreamFormatter script_command_content =
			new StreamFormatterFieldVar(
				Field.SCRIPT_COMMAND,
				Validator.getAn(),
				256,
				true);
		StreamFormatterContainer script_command = new StreamFormatterContainer();
		script_command.add(script_command_tag);
		script_command.add(script_command_content);
		

		// The repeat puts '|' at each command boundary and accepts at most 100 commands per
		// script.
		StreamFormatterContainer script_command_repeat =
			new StreamFormatterContainer();
		script_command_repeat.add(
			new StreamFormatterRepeat(
				Field.SCRIPT_COMMAND_REPEAT,
				100,
				'|',
				script_command));

		// Fields are read and written in the order they are added here: header tag, id, then the
		// command repeat.
		StreamFormatterContainer script = new StreamFormatterContainer();
		script.add(script_header_tag);
		script.add(script_id);
		script.add(script_command_repeat);

		// issuer_script is declared above this block, so it is already initialised when the outer
		// script repeat is added; this repeat is given no separator character.
		issuer_script.add(
			new StreamFormatterRepeat(Field.SEPERATE_SCRIPTS, 100, script));
	}

	/**
	* Formats the message and drops its last byte.
	**/
	public byte[] toMsg() throws XStreamBase
	{
		// Convert.getData copies from offset 0 and leaves out the final byte of the formatted
		// stream, so a 10-byte result comes back as 9 bytes.
		byte[] data = super.toMsg();
		return Convert.getData(data, 0, data.length-1);
	}





	/**
	* Stream fields
	**/
	public static class Field
	{
		// Header tags
		public static final String SCRIPT_HEADER_TAG = "Script Header Tag";
		public static final String SCRIPT_ID = "Script ID";

		// Script layout
		public static final String SCRIPT_TAG = "Script Tag";
		public static final String SCRIPT_COMMAND = "Script Command";
		public static final String SCRIPT_COMMAND_REPEAT = "Script Command Repeat";
		public static final String SEPERATE_SCRIPTS = "Seperate Scripts";
	}

	public static void main(String[] args)
	{
		try
		{
			Iso8583PostScriptData script_data = new Iso8583PostScriptData();
			// Parses four identical script segments joined by '|', prints the parsed fields, then
			// re-formats them and prints a hex dump of the output.
			script_data.fromMsg(Convert.getData("9F180400000001860D842400000896C2444861CB849E861D84240002180BE9896C0E805CB70FD97BC4352603B854B18F9447BE7240|9F180400000001860D842400000896C2444861CB849E861D84240002180BE9896C0E805CB70FD97BC4352603B854B18F9447BE7240|9F180400000001860D842400000896C2444861CB849E861D84240002180BE9896C0E805CB70FD97BC4352603B854B18F9447BE7240|9F180400000001860D842400000896C2444861CB849E861D84240002180BE9896C0E805CB70FD97BC4352603B854B18F9447BE7240"));
			System.out.println(script_data);

			byte[] data = script_data.toMsg();
			System.out.println(Convert.fromDataToStringHexDump(data, ""));
		}
		catch (XBelvidor e)
		{
			System.out.println(e.getMessage());
			System.out.println("CAUGHT EXCEPTION");
			e.printStackTrace();
		}


	}

}
