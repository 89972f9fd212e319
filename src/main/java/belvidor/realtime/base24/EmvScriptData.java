/*
 * Describes issuer script data as a stream message with one variable-length field, and packs it
 * inside a token. The static block registers that field's formatter in a container that every
 * instance shares. The constructor hands the container to StreamMessage, and toMsg packs the
 * fields before wrapping the result in a B6 token. main parses a sample and packs it again.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

public class EmvScriptData extends StreamMessage
{
	//---------------------------------------------------
	// Fields
	//---------------------------------------------------
	public static class Field extends Token.Field 
	{
		public static final String ISS_SCRIPT_DATA		= "Iss-Script-Data"	;
	}

	//---------------------------------------------------
	// Private
	//---------------------------------------------------
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 260 is the 256-character field limit plus 4, the first argument given to the length
	 * formatter. The Token in toMsg gets the same size.
	 */
	private static final int MAX_SIZE = 260;

	static
	{
		// Values are checked with the Ans validator and capped at 256 characters. The length
		// formatter is wrapped in LengthFormatterHexData.
		StreamFormatterFixedPaddedBase24 iss_script_data	= new StreamFormatterFixedPaddedBase24(Field.ISS_SCRIPT_DATA		, belvidor.realtime.sdk.message.Validator.getAns(),256, new LengthFormatterHexData(LengthFormatter.getVar(4, 256)), true);

		stream.add(iss_script_data);

	}

	//---------------------------------------------------
	// Public
	//---------------------------------------------------
	public EmvScriptData()
	{
		super(MAX_SIZE,stream);

	}


	public byte[] toMsg() 
		throws belvidor.realtime.sdk.message.stream.XStreamBase
	{
		Token token = new Token(MAX_SIZE);

		// super.toMsg packs the stream fields first, and those bytes become the token value under
		// the B6 script-data id.
		token.setValues(Token.TokenId._B6_EMV_SCRIPT_DATA, super.toMsg());

		return token.toMsg();
	}


	public static void main(String args[])
	{
		try	
		{
			// Create a Stream object
			EmvScriptData emv_script = new EmvScriptData();

		
			// Put the raw bytes into the stream
			//   note: in a real implementation, this data will have come from Realtime
			//         here we just hard-code it to get us started...
			emv_script.fromMsg("00229F180400000001860D842400000896C2444861CB849E");

			byte[] data = emv_script.toMsg();
			System.out.println(Convert.getString(data));

		}
		catch (belvidor.realtime.sdk.message.stream.XStreamUnableToExtract e)
		{
			System.out.println("CAUGHT EXCEPTION");
			e.printStackTrace();
		}
		catch (belvidor.realtime.sdk.message.stream.XStreamBase x)
		{
			System.out.println("2 CAUGHT EXCEPTION");
			x.printStackTrace();
		}
		catch (Exception e)
		{
			System.out.println("3 CAUGHT EXCEPTION");
			e.printStackTrace();
		}
	}


}
