/*
 * Describes the EMV request data block of a Base24 message as a bitmap message with a 17-slot
 * formatter table indexed by bit number. Slot 0 is a hex bitmap. Bits 1 to 13 are fixed-length
 * fields padded with 0x30 ('0') bytes. Bit 16 is variable, up to 64 characters, with its length
 * handled by LengthFormatterHexData. Bits 14 and 15 have no formatter. The fixed fields split on
 * the fourth pad argument: the two amounts, country code, currency code and transaction type pass
 * false, and the rest pass true. Base24EmvBitmapMessage does the parsing and formatting, and toMsg
 * wraps its output in a Token tagged _B2_EMV_REQUEST_DATA.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Defines the EMV Request data structure in a Base24 BITMAP message.
 */
public class EmvRequestData extends Base24EmvBitmapMessage
{
	/**
	 * Shared by all instances and filled once in the static block. The index is the bit number
	 * used with getField and putField.
	 */
	private static Formatter [] formatters = null;
	/**
	 * Used both as the base message size and as the Token size in toMsg. Bits 1 to 13 alone take
	 * 86 characters.
	 */
	private static final int MAX_SIZE = 158;

	static
	{
		// Slots 0 to 16. Slots 14 and 15 are never assigned and stay null.
		formatters						= new Formatter[17];
		//00 Bitmap
		formatters[0] 		= new Formatter(LengthFormatter.getNone(), 				FieldFormatter.getBitmap(FieldFormatter.getHex(), 2, false)	, Validator.getNone());
		//01 User fld 1
		formatters[Bit._01_USER_FLD1] 	= new Formatter(LengthFormatter.getFixed(4), 			FieldFormatter.getPad(FieldFormatter.getNone(), 4, (byte)0x30, true, 4)	, Validator.getAns());
		//02 Crypto info data																						
		formatters[Bit._02_CRYPTO_INFO_DATA] 	= new Formatter(LengthFormatter.getFixed(2), 			FieldFormatter.getPad(FieldFormatter.getNone(), 2,(byte)0x30, true, 2)	, Validator.getAns());
		//03 TVR																										
		formatters[Bit._03_TVR] 		= new Formatter(LengthFormatter.getFixed(10),			FieldFormatter.getPad(FieldFormatter.getNone(), 10, (byte)0x30, true, 10)	, Validator.getAns());
		//04 ARQC																							
		formatters[Bit._04_ARQC] 		= new Formatter(LengthFormatter.getFixed(16),			FieldFormatter.getPad(FieldFormatter.getNone(), 16,(byte)0x30, true, 16)	, Validator.getAns());
		//05 Amt auth																						
		formatters[Bit._05_AMT_AUTH] 	= new Formatter(LengthFormatter.getFixed(12),			FieldFormatter.getPad(FieldFormatter.getNone(), 12, (byte)0x30, false, 12)	, Validator.getAns());	
		//06 Amt other																		
		formatters[Bit._06_AMT_OTHER] 	= new Formatter(LengthFormatter.getFixed(12),			FieldFormatter.getPad(FieldFormatter.getNone(), 12,(byte)0x30, false, 12)	, Validator.getAns());	
		//07 AIP																					
		formatters[Bit._07_AIP] 		= new Formatter(LengthFormatter.getFixed(4),			FieldFormatter.getPad(FieldFormatter.getNone(), 4, (byte)0x30, true, 4)	, Validator.getAns());	
		//08 ATC																						
		formatters[Bit._08_ATC] 		= new Formatter(LengthFormatter.getFixed(4),			FieldFormatter.getPad(FieldFormatter.getNone(), 4, (byte)0x30, true, 4)	, Validator.getAns());	
		//09 Term cntry code																						
		formatters[Bit._09_TERM_CNTRY_CDE] 	= new Formatter(LengthFormatter.getFixed(3),			FieldFormatter.getPad(FieldFormatter.getNone(), 3, (byte)0x30, false, 3)	, Validator.getAns());	
		//10 Tran crncy cde																					
		formatters[Bit._10_TRAN_CRNCY_CDE] 	= new Formatter(LengthFormatter.getFixed(3),			FieldFormatter.getPad(FieldFormatter.getNone(), 3, (byte)0x30, false, 3)	, Validator.getAns());	
		//11 Tran date																						
		formatters[Bit._11_TRAN_DAT] 	= new Formatter(LengthFormatter.getFixed(6),			FieldFormatter.getPad(FieldFormatter.getNone(), 6,(byte)0x30, true, 6)	, Validator.getAns());	
		//12 Tran type																					
		formatters[Bit._12_TRAN_TYPE] 	= new Formatter(LengthFormatter.getFixed(2),			FieldFormatter.getPad(FieldFormatter.getNone(), 2, (byte)0x30, false, 2)	, Validator.getAns());	
		//13 Unpredict num																						
		formatters[Bit._13_UNPREDICT_NUM] 	= new Formatter(LengthFormatter.getFixed(8),		FieldFormatter.getPad(FieldFormatter.getNone(), 8,(byte)0x30, true, 8)	, Validator.getAns());	
		//Bits 14 and 15 not used 																					
		formatters[Bit._16_ISS_APPL_DATA] 	= new Formatter(new LengthFormatterHexData(LengthFormatter.getVar(4, 64)),	new FieldFormatterBase24TokenPad(FieldFormatter.getNone(), 64, (byte)0x30, true, 4)	, Validator.getAns());	
	}


	//================================================================================
	//
	// PUBLIC ROUTINES
	//
	//================================================================================
	public EmvRequestData() 
	{
		// The base class works only from the shared table, so bits 14 and 15 have no formatter to
		// use.
		super(formatters, MAX_SIZE);
	}

	/**
	 * The returned bytes are the token that wraps the bitmap body, not the bare body.
	 */
	@Override
	public byte[] toMsg() throws XBelvidor 
	{
		// The token is sized with this class's MAX_SIZE of 158.
		Token token = new Token(MAX_SIZE);
		token.setValues(Token.TokenId._B2_EMV_REQUEST_DATA, super.toMsg());
		return token.toMsg();
	}

	//================================================================================
	//
	// PUBLIC MEMBERS - Bit Dictionary
	//
	//================================================================================
	public static class Bit 
	{
		/**
		 * Each constant is the formatter-table index of its field.
		 */
		public static final int _01_USER_FLD1 				= 1;
		public static final int _02_CRYPTO_INFO_DATA 		= 2;
		public static final int _03_TVR 					= 3;
		public static final int _04_ARQC 					= 4;
		public static final int _05_AMT_AUTH 				= 5;
		public static final int _06_AMT_OTHER 				= 6;
		public static final int _07_AIP 					= 7;
		public static final int _08_ATC 					= 8;
		public static final int _09_TERM_CNTRY_CDE 			= 9;
		public static final int _10_TRAN_CRNCY_CDE 			= 10;
		public static final int _11_TRAN_DAT 				= 11;
		public static final int _12_TRAN_TYPE 				= 12;
		public static final int _13_UNPREDICT_NUM 			= 13;
		/**
		 * The numbering jumps from 13 to 16, matching the two empty slots in the table.
		 */
		public static final int _16_ISS_APPL_DATA 			= 16;
	}

	/**
	 * Runs two independent tests, a parse-and-print and a build-and-print, each in its own try so
	 * a failure in the first does not skip the second.
	 */
	public static void main(String args[])
	{
		try
		{
			EmvRequestData emv_req = new EmvRequestData();
			// The bitmap at the front of this sample decides which of the fixed fields and bit 16
			// the base parser reads from the rest of the string.
			emv_req.fromMsg("7BE90000808080040000424751D83C8AB7DE00000000001000000000000058000003372978040122001D04A35D000706010A03A0900000000000000000000000000000000000000000000000000000");

			// Prints the whole message through the base class's toString before the single fields.
			System.out.println(emv_req);
			System.out.println("02 "+emv_req.getField(Bit._02_CRYPTO_INFO_DATA));
			System.out.println("03 "+emv_req.getField(Bit._03_TVR));
			System.out.println("04 "+emv_req.getField(Bit._04_ARQC));
			System.out.println("05 "+emv_req.getField(Bit._05_AMT_AUTH));
			System.out.println("06 "+emv_req.getField(Bit._06_AMT_OTHER));
			System.out.println("07 "+emv_req.getField(Bit._07_AIP));
			System.out.println("07 "+emv_req.getField(Bit._08_ATC));
			System.out.println("09 "+emv_req.getField(Bit._09_TERM_CNTRY_CDE));
			System.out.println("10 "+emv_req.getField(Bit._10_TRAN_CRNCY_CDE));
			System.out.println("11 "+emv_req.getField(Bit._11_TRAN_DAT));
			System.out.println("12 "+emv_req.getField(Bit._12_TRAN_TYPE));
			System.out.println("13 "+emv_req.getField(Bit._13_UNPREDICT_NUM));
			System.out.println("16 "+emv_req.getField(Bit._16_ISS_APPL_DATA));
			
			// Re-serializes the parsed fields and prints the resulting token.
			System.out.println(Convert.getString(emv_req.toMsg()));
		}
		catch (XStreamUnableToExtract x)
		{
			System.out.println(x.getMessage());
			x.printStackTrace();
		}
		catch(Exception e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
		
		try
		{
			// Starts from an empty message, so only the fields set below are present in the
			// bitmap.
			EmvRequestData emv_req = new EmvRequestData();

			// Each fixed field below gets a value of exactly its declared width: 2, 10, 16 and 12
			// characters.
			emv_req.putField(EmvRequestData.Bit._02_CRYPTO_INFO_DATA, "22");
			emv_req.putField(EmvRequestData.Bit._03_TVR, "3333333333");
			emv_req.putField(EmvRequestData.Bit._04_ARQC, "4444444444444444");
			emv_req.putField(EmvRequestData.Bit._05_AMT_AUTH, "555555555555");
			// Bit 16 takes a value of any length up to 64 through its variable-length formatter.
			// Here it gets 13 characters.
			emv_req.putField(EmvRequestData.Bit._16_ISS_APPL_DATA, "06010A03A0900");
			
			// Prints the complete token built by the overridden toMsg.
			System.out.println(Convert.getString(emv_req.toMsg()));

		}
		catch (XStreamUnableToExtract x)
		{
			System.out.println(x);
			x.printStackTrace();
		}
		catch(Exception e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}

}
