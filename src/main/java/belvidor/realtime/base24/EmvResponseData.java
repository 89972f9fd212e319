/*
 * Carries EMV response data as a stream of three fields: issuer authentication data, 32 wide and
 * handled by a Base24 padded formatter with a hex-data length, followed by two 1-character flags.
 * toMsg wraps the stream output in a Token tagged _B5_EMV_RESPONSE_DATA. main shows how the two
 * flags are chosen. It parses an issuer script template with Iso8583PostScriptData, reads the
 * commands of a script and sets each flag from the CLA and INS of those commands before building
 * the message.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.Convert;

/**
 * The field layout comes from the static container shared by all instances.
 */
public class EmvResponseData extends StreamMessage
{
	public EmvResponseData()
	{
		// Builds the instance over the shared static container that the static block fills.
		super(MAX_SIZE, stream);
	}
	
	@Override
	public byte[] toMsg() throws XStreamBase
	{
		// The token is sized with MAX_SIZE, the same size the stream message uses.
		Token token = new Token(MAX_SIZE);
	
		token.setValues(Token.TokenId._B5_EMV_RESPONSE_DATA, super.toMsg());
		return token.toMsg();
	}	
	
	//================================================================================
	//
	// PUBLIC MEMBERS - Field Dictionary
	//
	//================================================================================
	public static class Field extends Token.Field
	{
		/**
		 * Keys for putField and getField. They match the formatter names in the static block.
		 */
		public static final String ISS_AUTH_DATA = "Iss-Auth-Data";
		public static final String SEND_CRD_BLK = "Send-Crd-Blk";
		public static final String SEND_CRD_DATA = "Send-Crd-Data";				
	}	
		
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	
	/**
	 * Used both as the stream size and as the Token size in toMsg.
	 */
	private static final int MAX_SIZE = 38;
	
	//================================================================================
	//
	// STATIC ROUTINES 
	//
	//================================================================================	
	static
	{
		// Issuer Authentication Data
		StreamFormatterFixedPaddedBase24 iss_auth_data = new StreamFormatterFixedPaddedBase24(Field.ISS_AUTH_DATA, Validator.getAns(), 32, new LengthFormatterHexData(LengthFormatter.getVar(4, 32)), true);
		// The two flags are each exactly one character.
		StreamFormatterFieldFixed send_crd_blk = new StreamFormatterFieldFixed(Field.SEND_CRD_BLK, Validator.getAns(), 1);	
		StreamFormatterFieldFixed send_crd_data = new StreamFormatterFieldFixed(Field.SEND_CRD_DATA, Validator.getAns(), 1);
		
		// The order of these add calls sets the order of the fields in the stream: authentication
		// data, then the two flags.
		stream.add(iss_auth_data);		
		stream.add(send_crd_blk);
		stream.add(send_crd_data);		
	}
	
	/**
	 * Derives both flags from a sample script template, fills the three fields and prints the
	 * token form.
	 */
	public static void main (String args[] )
	{
		try
		{
			EmvResponseData emv_rsp = new EmvResponseData();
			String issuer_script_template = "9F180400000001860D04DA00000896C2444861CB849E";
			// Both flags keep these defaults unless a matching command is found below.
			String send_crd_blk = ScriptCommandContent.ScriptTypes.NO_CARD_DATA_SCRIPT;
			String send_put_data = ScriptCommandContent.ScriptTypes.NO_PUT_DATA_SCRIPT; 
			if(issuer_script_template != null)
			{
				Iso8583PostScriptData script_data = new Iso8583PostScriptData();
				script_data.fromMsg(Convert.getData(issuer_script_template));
				// The template is split into separate scripts, each of which repeats script
				// commands.
				StreamMessage[] scripts = script_data.getRepeatField("Seperate Scripts");
				StreamMessage[] script_commands = null;
				// Each pass overwrites script_commands, so only the commands of the last script
				// reached are examined below.
				for(int i = 0; i <= (scripts.length -1) && scripts[i] != null; i++)
				{
					script_commands = scripts[i].getRepeatField("Script Command Repeat");
				}
				if(script_commands != null)
				{
			
					for(int i = 0; i <= (script_commands.length -1) && script_commands[i] != null; i++)
					{
						// Each raw command is parsed into fields such as CLA, INS and DATA.
						ScriptCommandContent command = new ScriptCommandContent();
						command.fromMsg(script_commands[i].getField("Script Command"));
						
						String cla =command.getField("CLA");
						String ins = command.getField("INS");
						// A CLA of _8C_CLA or _84_CLA with INS _24_INS gives a PIN change if DATA
						// is present and a PIN unblock if it is not. With INS _16_INS it gives a
						// put-data script.
						if( ScriptCommandContent.FieldContents._8C_CLA.equals(cla)
							|| ScriptCommandContent.FieldContents._84_CLA.equals(cla) )
						{
							if(ScriptCommandContent.FieldContents._24_INS.equals(ins))
							{
								if(command.isFieldSet("DATA"))
									send_crd_blk = ScriptCommandContent.ScriptTypes.PIN_CHANGE_SCRIPT;
								else
									send_crd_blk = ScriptCommandContent.ScriptTypes.PIN_UNBLOCK_SCRIPT; 
							}		
							else if(ScriptCommandContent.FieldContents._16_INS.equals(ins))
							{
								send_crd_blk = ScriptCommandContent.ScriptTypes.PUT_DATA_SCRIPT; 
							}
						}
						// This check is separate from the one above and sets only the second flag,
						// when the CLA is _04_CLA and the INS is _DA_INS.
						if( ScriptCommandContent.FieldContents._04_CLA.equals(cla)
							&& ScriptCommandContent.FieldContents._DA_INS.equals(ins) )
						{
							send_put_data = ScriptCommandContent.ScriptTypes.PUT_DATA_SCRIPT;
						}
					}
				}
			}
			// The flags are set after the scan, so each holds the value from the last matching
			// command, or its default if none matched.
			emv_rsp.putField(Field.SEND_CRD_BLK, send_crd_blk);
			emv_rsp.putField(Field.SEND_CRD_DATA, send_put_data);
			emv_rsp.putField(Field.ISS_AUTH_DATA, "0AA150B500895C2FF1F0");

			// The printed bytes are the whole token wrapping the three fields.
			byte[] data = emv_rsp.toMsg();
			System.out.println(Convert.getString(data));
		}
		catch ( Exception e )
		{
			System.out.println("CAUGHT EXCEPTION");
			e.printStackTrace();
		}
	}	
}
