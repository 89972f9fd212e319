/*
 * Describes EMV status data as nine fixed-width text fields, and packs them inside a token. The
 * static block registers the formatters in a container that all instances share, so the order of
 * the add calls is the order of the fields in the packed data. LastEmvStat, DataSuspect and
 * TermEntryCapability list the codes for three of the single-character fields. toMsg blanks
 * User-Fld1, packs the fields and wraps the result in a B4 token. main parses a sample and packs
 * it again.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

public class EmvStatusData extends StreamMessage
{
	//---------------------------------------------------
	// Fields
	//---------------------------------------------------
	public static class Field extends Token.Field 
	{
		public static final String PT_SRV_ENTRY_MDE	= "Pt-Srv-Entry-Mode"	;
		public static final String TERM_ENTRY_CAP	= "Term-Entry-Cap"		;
		public static final String LAST_EMV_STAT		= "Last-Emv-Stat"		;
		public static final String DATA_SUSPECT		= "Data-Suspect"		;
		public static final String APPL_PAN_SEQ_NUM	= "Appl-Pan-Seq-Num"	;
		public static final String DEV_INFO			= "Dev-Info"			;
		public static final String RSN_ONL_CDE		= "Rsn-Onl-Cde"			;
		public static final String ARQC_VRFY			= "Arqc-Vrfy"			;
		public static final String USER_FLD1			= "User-Fld1"			;
	}

	//---------------------------------------------------
	// Field Values
	//---------------------------------------------------

	public static class LastEmvStat
	{
		public static final String _0_NOT_A_CHIP_CARD	= "0";
		public static final String _1_A_CHIP_CARD		= "1";
	}

	public static class DataSuspect
	{
		public static final String _0_CAM_ASSUME_CORRECT= "0";
		public static final String _1_CAM_UNRELIABLE	= "1";
	}

	public static class TermEntryCapability
	{
		public static final String _2_MAG_STRIPE_READ_CAPABLE	= "2";
		public static final String _5_ICC_READ_CAPABLE			= "5";
	}

	//---------------------------------------------------
	// Private
	//---------------------------------------------------
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * 20 is the sum of the field widths: 3+1+1+1+2+6+4+1+1.
	 */
	private static final int MAX_SIZE = 20;

	static
	{
		StreamFormatterFieldFixed pt_srv_entry_mde	= new StreamFormatterFieldFixed(Field.PT_SRV_ENTRY_MDE	, belvidor.realtime.sdk.message.Validator.getAns(),3);
		StreamFormatterFieldFixed term_entry_cap	= new StreamFormatterFieldFixed(Field.TERM_ENTRY_CAP	, belvidor.realtime.sdk.message.Validator.getAns(),1);
		StreamFormatterFieldFixed last_emv_stat		= new StreamFormatterFieldFixed(Field.LAST_EMV_STAT		, belvidor.realtime.sdk.message.Validator.getAns(),1);
		StreamFormatterFieldFixed data_suspect		= new StreamFormatterFieldFixed(Field.DATA_SUSPECT		, belvidor.realtime.sdk.message.Validator.getAns(),1);
		StreamFormatterFieldFixed appl_pan_seq_num	= new StreamFormatterFieldFixed(Field.APPL_PAN_SEQ_NUM	, belvidor.realtime.sdk.message.Validator.getAns(),2);
		StreamFormatterFieldFixed dev_info			= new StreamFormatterFieldFixed(Field.DEV_INFO			, belvidor.realtime.sdk.message.Validator.getAns(),6);
		StreamFormatterFieldFixed rsn_onl_cde		= new StreamFormatterFieldFixed(Field.RSN_ONL_CDE		, belvidor.realtime.sdk.message.Validator.getAns(),4);
		StreamFormatterFieldFixed arqc_vrfy			= new StreamFormatterFieldFixed(Field.ARQC_VRFY			, belvidor.realtime.sdk.message.Validator.getAns(),1);
		// User-Fld1 is the only field built with a space pad character and two extra flags, unlike
		// the plain fixed fields above it.
		StreamFormatterFieldFixed user_fld1			= new StreamFormatterFieldFixed(Field.USER_FLD1			, belvidor.realtime.sdk.message.Validator.getAns(),1,' ',true,false);

		stream.add(pt_srv_entry_mde);
		stream.add(term_entry_cap);
		stream.add(last_emv_stat);
		stream.add(data_suspect);
		stream.add(appl_pan_seq_num);
		stream.add(dev_info);
		stream.add(rsn_onl_cde);
		stream.add(arqc_vrfy);
		stream.add(user_fld1);

	}

	//---------------------------------------------------
	// Public
	//---------------------------------------------------
	public EmvStatusData()
	{
		super(MAX_SIZE,stream);

	}


	/**
	 * The user field is overwritten even when fromMsg supplied a value, so the packed output
	 * always ends with a blank padded to one character. The 20 packed characters then become the
	 * token value under the B4 id.
	 */
	public byte[] toMsg() 
		throws belvidor.realtime.sdk.message.stream.XStreamBase
	{
		// Blank the user field before packing
		putField(Field.USER_FLD1, Convert.resize("", 1, ' ', true));

		Token token = new Token(MAX_SIZE);

		token.setValues(Token.TokenId._B4_EMV_STATUS_DATA, super.toMsg());

		return token.toMsg();
	}


	public static void main(String args[])
	{
		try	
		{
			// Create a Stream object
			EmvStatusData emv_status = new EmvStatusData();

		
			// Put the raw bytes into the stream
			//   note: in a real implementation, this data will have come from Realtime
			//         here we just hard-code it to get us started...
			emv_status.fromMsg(Convert.getData("02151000          0 "));

			// The sample parses as Pt-Srv-Entry-Mode "021" and Term-Entry-Cap "5" (ICC read
			// capable), then Last-Emv-Stat "1" (a chip card), Data-Suspect "0" and
			// Appl-Pan-Seq-Num "00". Dev-Info takes six blanks, Rsn-Onl-Cde four blanks, Arqc-Vrfy
			// "0" and User-Fld1 one blank, for 20 characters in all.
			byte[] data = emv_status.toMsg();
			System.out.println(Convert.getString(data));

		}
		catch (Exception e)
		{
			System.out.println("CAUGHT EXCEPTION");
			e.printStackTrace();
		}
	}


}
