/*
 * Carries EMV issuer script results as a stream of three fields: a 1-digit count, a 1-character
 * user field and a variable data field of up to 80 characters. toMsg wraps the stream output in a
 * Token tagged _BJ_EMV_ISS_SCRIPT_RSLTS. fromMsg first lets the base stream fill the three fields.
 * It then cuts the data field into IssuerScriptResult entries of 10 characters each and stores
 * them in a per-instance Vector. The field layout comes from one static container shared by all
 * instances, while the entry list belongs to each instance.
 */
package belvidor.realtime.base24;

import java.util.Vector;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;

/**
 * The parsed entries are available only after fromMsg, through getIssuerScriptResults.
 */
public class EmvIssuerScriptResultsData extends StreamMessage
{
	//================================================================================
	//
	// PUBLIC CONSTS
	//
	//================================================================================
	public static final String _0_DEFAULT_USER_FLD_1 = "0"; 

	//================================================================================
	//
	// PUBLIC CONSTRUCT
	//
	//================================================================================
	public EmvIssuerScriptResultsData()
	{
		// Every instance reads and writes through the shared static container filled in the static
		// block.
		super(MAX_SIZE, stream);
	}

	//================================================================================
	//
	// PUBLIC TOMSG / FROMMSG
	//
	//================================================================================
	@Override
	public byte[] toMsg() throws XStreamBase
	{
		// The token size 82 matches the three stream fields, 1 + 1 + 80.
		Token token = new Token(MAX_SIZE);
		token.setValues(Token.TokenId._BJ_EMV_ISS_SCRIPT_RSLTS, super.toMsg());
		return token.toMsg();
	}

	/**
	 * Returns whatever the base parse returned, unchanged. The splitting into entries is an added
	 * side effect.
	 */
	@Override
	public int fromMsg(byte[] data, int offset) throws XStreamBase
	{
		// The raw data field is split only after the base parse has filled it. The entries of an
		// earlier fromMsg on the same instance are dropped first.
		int result = super.fromMsg(data, offset);
		issuer_script_results.removeAllElements();
		putIssuerScriptResults(getField(Field.ISS_SCRIPT_RSLTS_DATA));
		return result;
	}

	//================================================================================
	//
	// PROTECTED
	//
	//================================================================================
	protected Vector getIssuerScriptResults()
	{
		// Returns the instance's own Vector, so anything a caller adds or removes changes this
		// object's entry list.
		return issuer_script_results;
	}

	/**
	 * Splits the issuer script results data into <code>IssuerScriptResult</code> entries.
	 */
	private void putIssuerScriptResults(String iss_script_rslts_data)
	{
		// Each pass takes 1 + 1 + 8 = 10 characters. For a 20-character value, entries start at
		// offsets 0 and 10.
		int offset = 0;
		int size = iss_script_rslts_data.length();
		IssuerScriptResult iss_script_rslt = null;

		// The loop stops once fewer than IssuerScriptResult.MAX_SIZE characters remain, so a
		// shorter trailing piece produces no entry. An empty string produces none.
		while (offset < size  &&  (size-offset) >= IssuerScriptResult.MAX_SIZE)
		{
			iss_script_rslt = new IssuerScriptResult();
			// These field names are plain strings and must match the names IssuerScriptResult
			// defines for its own fields.
			iss_script_rslt.putField("Iss-Script-Proc-Rslt", iss_script_rslts_data.substring(offset, offset + 1));
			offset++;
			iss_script_rslt.putField("Iss-Script-Seq", iss_script_rslts_data.substring(offset, offset + 1));
			offset++;
			iss_script_rslt.putField("Iss-Script-Id", iss_script_rslts_data.substring(offset, offset + 8));

			offset += 8;

			// Entries are appended in the order they appear in the data.
			issuer_script_results.addElement(iss_script_rslt);
		}
	}

	//================================================================================
	//
	// PUBLIC MEMBERS - Field Dictionary
	//
	//================================================================================
	public static class Field extends Token.Field
	{
		/**
		 * Keys for putField and getField. They match the names given to the formatters in the
		 * static block.
		 */
		public static final String NUM_ISS_SCRIPT_RSLTS = "Num-Iss-Script-Rslts";
		public static final String USER_FLD1 = "User-Fld1";
		public static final String ISS_SCRIPT_RSLTS_DATA = "Iss-Script-Rslts-Data";
	}

	//================================================================================
	//
	// PROTECTED 
	//
	//================================================================================
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * Unlike the static container, this list is per instance, so two parsed messages never share
	 * their entries.
	 */
	protected Vector issuer_script_results   = new Vector();

	//================================================================================
	//
	// PRIVATE 
	//
	//================================================================================
	private static final int MAX_SIZE = 82;

	//================================================================================
	//
	// STATIC ROUTINES 
	//
	//================================================================================
	static
	{
		// Issuer Script Results
		StreamFormatterFieldFixed num_iss_script_rslts = new StreamFormatterFieldFixed(Field.NUM_ISS_SCRIPT_RSLTS, Validator.getN(), 1);
		// The user field has no content validation, unlike the count, which must be numeric.
		StreamFormatterFieldFixed user_fld1 = new StreamFormatterFieldFixed(Field.USER_FLD1, Validator.getNone(), 1);
		// Holds up to 80 characters, enough for eight 10-character entries.
		StreamFormatterFieldVar iss_script_rslts_data = new StreamFormatterFieldVar(Field.ISS_SCRIPT_RSLTS_DATA, Validator.getAns(), 80, true);

		// The order of these add calls is the order of the fields in the stream: count, user
		// field, data.
		stream.add(num_iss_script_rslts);
		stream.add(user_fld1);
		stream.add(iss_script_rslts_data);
	}

	//================================================================================
	//
	// STATIC - TEST ROUTINES 
	//
	//================================================================================
	public static void main(String args[])
	{

		// Parses a sample, then re-serializes it into token form and prints it.
		try
		{
			EmvIssuerScriptResultsData emv_script_rslts = new EmvIssuerScriptResultsData();
			// After the 1-character count and the 1-character user field, the remaining characters
			// feed the data field that fromMsg splits into entries.
			emv_script_rslts.fromMsg("10209F180400");
			byte [] data = emv_script_rslts.toMsg();
			System.out.println(Convert.getString(data));
		}
		catch(XStreamUnableToExtract e)
		{
			// Each catch prints a different label, so the output shows which exception type was
			// raised.
			System.out.println("CAUGHT EXCEPTION");
			e.printStackTrace();
		}
		catch(XStreamBase x)
		{
			System.out.println("2 CAUGHT EXCEPTION");
			x.printStackTrace();
		}
		catch(Exception e)
		{
			System.out.println("3 CAUGHT EXCEPTION");
			e.printStackTrace();
		}
	}
}
