/*
 * Describes a fixed 10-character issuer script result record that StreamMessage parses and formats
 * through one static formatter list. The list reads a 1-character processing result, a 1-character
 * sequence, then an 8-character script id, in that order. The IssuerScriptProcResult constants
 * name the codes for the first field.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class IssuerScriptResult extends StreamMessage {

	/**
	 * MAX_SIZE equals the sum of the fixed field widths, 1 + 1 + 8 = 10. It is not final, so a
	 * change made before construction alters the limit that every later instance receives.
	 */
	protected static int MAX_SIZE = 10;
	protected static StreamFormatterContainer iss_stream = new StreamFormatterContainer();

	static {
		StreamFormatterFieldFixed iss_script_proc_rslt = new StreamFormatterFieldFixed(Field.ISS_SCRIPT_PROC_RSLT, Validator.getN(), 1);
		StreamFormatterFieldFixed iss_script_seq = new StreamFormatterFieldFixed(Field.ISS_SCRIPT_SEQ, Validator.getAns(), 1);
		StreamFormatterFieldFixed iss_script_id = new StreamFormatterFieldFixed(Field.ISS_SCRIPT_ID, Validator.getAns(), 8);
		iss_stream.add(iss_script_proc_rslt);
		iss_stream.add(iss_script_seq);
		iss_stream.add(iss_script_id);
	}

	public static class Field {
		/*---------------------------------------------------------------------------------------------------------------
		 * Default fields
		 *---------------------------------------------------------------------------------------------------------------*/
		public static final String ISS_SCRIPT_PROC_RSLT = "Iss-Script-Proc-Rslt";
		public static final String ISS_SCRIPT_SEQ = "Iss-Script-Seq";
		public static final String ISS_SCRIPT_ID = "Iss-Script-Id";
	}

	/*--------------------------------------------------------------------------------------------------------------------
	 * Constructor
	 * -----------------------------------------------------------------------------------------------------------------*/
		public IssuerScriptResult()
		{
			// Every instance is built on the same static iss_stream, so any field added to it
			// affects all results.
			super(MAX_SIZE, iss_stream);
		}
		
	/**
	* Constants for the issuer script processing result field
	**/
	public static class IssuerScriptProcResult
	{
		/**
		 *  "0" script command not performed
		 **/
		public static final String _0_SCRIPT_COMMAND_NOT_PERFORMED= "0";
		/**
		 *  "1" script command processing failed
		 **/
		public static final String _1_SCRIPT_COMMAND_PROCESSING_FAILED = "1";
		/**
		 *  "2" script command processing succeeded
		 **/
		public static final String _2_SCRIPT_COMMAND_PROCESSING_SUCCEEDED = "2";
		/**
		 *  "9" script command processing unknown
		 **/
		public static final String _9_SCRIPT_COMMAND_PROCESSING_UNKNOWN = "9";
		
		
	}	
	
}
