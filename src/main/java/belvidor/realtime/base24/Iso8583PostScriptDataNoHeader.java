package belvidor.realtime.base24;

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
* Stream message for format of scripts received from base24, without
* the script header tag and script id.
*
* Issuer script format: (|SCRIPT_ COMMAND_TAG SCRIPT_TAGCONTENT LENGTH SCRIPT_CONTENT)+
*
**/
public class Iso8583PostScriptDataNoHeader extends StreamMessage
{
	/**
	* Default constructor
	**/
	public Iso8583PostScriptDataNoHeader()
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
		IStreamFormatter script_command_tag =
			new StreamFormatterFieldFixed(
				"Script Tag",
				Validator.getN(),
				2);
		IStreamFormatter script_command_content =
			new StreamFormatterFieldVar(
				"Script Command",
				Validator.getAn(),
				256,
				true);
		StreamFormatterContainer script_command = new StreamFormatterContainer();
		script_command.add(script_command_tag);
		script_command.add(script_command_content);
		

		StreamFormatterContainer script_command_repeat =
			new StreamFormatterContainer();
		script_command_repeat.add(
			new StreamFormatterRepeat(
				"Script Command Repeat",
				100,
				'|',
				script_command));

		StreamFormatterContainer script = new StreamFormatterContainer();
		script.add(script_command_repeat);

		issuer_script.add(
			new StreamFormatterRepeat("Seperate Scripts", 100, script));
	}

	/**
	* Formats the message and drops its last byte.
	**/
	public byte[] toMsg() throws XStreamBase
	{
		byte[] data = super.toMsg();

		return Convert.getData(data, 0, data.length-1);
	}


	public static void main(String[] args)
	{
		try
		{
			Iso8583PostScriptDataNoHeader script_data = new Iso8583PostScriptDataNoHeader();

			script_data.fromMsg(Convert.getData("8615842400021080C9F3C59E26F40E40A02509380D60F5"));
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
