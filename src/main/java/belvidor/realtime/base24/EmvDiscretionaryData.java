/*
 * Describes an EMV discretionary-data block as a bitmap message and wraps its serialized form in a
 * token. The static block builds one formatter table indexed by bit number. Slot 0 is a
 * hex-encoded bitmap. Slots 1 to 7 are fixed-length fields padded with 0x30 ('0') bytes. Slot 8 is
 * a variable-length field of up to 32 characters whose length goes through LengthFormatterHexData.
 * The constructor hands the table and MAX_SIZE to Base24EmvBitmapMessage, which does the field
 * parsing and formatting. toMsg then places the base output inside a Token tagged
 * _B3_EMV_DISCRETIONARY_DATA.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;

public class EmvDiscretionaryData extends Base24EmvBitmapMessage
{
	/**
	 * Filled once in the static block and shared by every instance. The array index is the bit
	 * number, so the Bit constants double as indexes into this table.
	 */
	private static Formatter [] formatters = null;
	/**
	 * Serves both as the message size given to the base class and as the size of the Token built
	 * in toMsg.
	 */
	private static final int MAX_SIZE = 80;

	static
	{
		// Nine slots, 0 to 8. Slot 8, the DF name, is the highest bit defined. The fixed fields 1
		// to 7 together take 8 + 8 + 4 + 8 + 2 + 4 + 6 = 40 characters.
		formatters						= new Formatter[9];
		//00 Bitmap
		formatters[0] 		= new Formatter(LengthFormatter.getNone(), 				FieldFormatter.getBitmap(FieldFormatter.getHex(), 2, false)	, Validator.getNone());
		//01 Terminal serial number
		formatters[Bit._01_TERM_SERL_NUM] 	= new Formatter(LengthFormatter.getFixed(8), 			FieldFormatter.getPad(FieldFormatter.getNone(), 8, (byte)0x30, true, 8)	, Validator.getAns());
		//02 EMV terminal capabilities																						
		formatters[Bit._02_EMV_TERM_CAP] 	= new Formatter(LengthFormatter.getFixed(8), 			FieldFormatter.getPad(FieldFormatter.getNone(), 8,(byte)0x30, true, 8)	, Validator.getAns());
		//03 User fld 1																										
		formatters[Bit._03_USER_FLD1] 		= new Formatter(LengthFormatter.getFixed(4),			FieldFormatter.getPad(FieldFormatter.getNone(), 4, (byte)0x30, true, 4)	, Validator.getAns());
		//04 User fld 2																						
		formatters[Bit._04_USER_FLD2] 		= new Formatter(LengthFormatter.getFixed(8),			FieldFormatter.getPad(FieldFormatter.getNone(), 8,(byte)0x30, true, 8)	, Validator.getAns());
		//05 ICC term type																					
		formatters[Bit._05_EMV_TERM_TYPE] 	= new Formatter(LengthFormatter.getFixed(2),			FieldFormatter.getPad(FieldFormatter.getNone(), 2, (byte)0x30, true, 2)	, Validator.getAns());	
		//06 Appl version num																		
		formatters[Bit._06_APPL_VER_NUM] 	= new Formatter(LengthFormatter.getFixed(4),			FieldFormatter.getPad(FieldFormatter.getNone(), 4,(byte)0x30, true, 4)	, Validator.getAns());	
		//07 CVM results																					
		formatters[Bit._07_CVM_RESULTS] 	= new Formatter(LengthFormatter.getFixed(6),			FieldFormatter.getPad(FieldFormatter.getNone(), 6, (byte)0x30, true, 6)	, Validator.getAns());	
		//08 DF name																						
		formatters[Bit._08_DF_NAME] 		= new Formatter(new LengthFormatterHexData(LengthFormatter.getVar(4, 32)),	new FieldFormatterBase24TokenPad(FieldFormatter.getNone(), 32, (byte)0x30, true, 4)	, Validator.getAns());
	}


	//================================================================================
	//
	// PUBLIC ROUTINES
	//
	//================================================================================
	public EmvDiscretionaryData() 
	{
		// All parsing and formatting work is done by the base class, driven by the shared
		// formatter table.
		super(formatters, MAX_SIZE);
	}

	/**
	 * The bitmap body built by super.toMsg becomes the value of a token, so the returned bytes are
	 * the whole token, not the bare bitmap message.
	 */
	@Override
	public byte[] toMsg() throws XBelvidor 
	{
		// The token is sized with the same MAX_SIZE of 80 that the base message uses.
		Token token = new Token(MAX_SIZE);
		token.setValues(Token.TokenId._B3_EMV_DISCRETIONARY_DATA, super.toMsg());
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
		 * Each value is an index into the formatter table. Index 0 is kept for the bitmap, so the
		 * numbering starts at 1.
		 */
		public static final int _01_TERM_SERL_NUM = 1;
		public static final int _02_EMV_TERM_CAP = 2;
		public static final int _03_USER_FLD1 = 3;
		public static final int _04_USER_FLD2 = 4;
		public static final int _05_EMV_TERM_TYPE = 5;
		public static final int _06_APPL_VER_NUM = 6;
		public static final int _07_CVM_RESULTS = 7;
		public static final int _08_DF_NAME = 8;
	}

	/**
	 * Parses a sample body and prints each bit, then builds a new message from two fields and
	 * prints its token form.
	 */
	public static void main(String args[])
	{
		try
		{
			EmvDiscretionaryData emv_disc = new EmvDiscretionaryData();
			// The bitmap at the front of this sample decides which of the following fixed and
			// variable fields the base parser reads.
			emv_disc.fromMsg("4100        E05000200000000000000000000000000007A0000000031010000000000000000000");

			System.out.println("01 "+emv_disc.getField(Bit._01_TERM_SERL_NUM));
			System.out.println("02 "+emv_disc.getField(Bit._02_EMV_TERM_CAP));
			System.out.println("03 "+emv_disc.getField(Bit._03_USER_FLD1));
			System.out.println("04 "+emv_disc.getField(Bit._04_USER_FLD2));
			System.out.println("05 "+emv_disc.getField(Bit._05_EMV_TERM_TYPE));
			System.out.println("06 "+emv_disc.getField(Bit._06_APPL_VER_NUM));
			System.out.println("07 "+emv_disc.getField(Bit._07_CVM_RESULTS));
			System.out.println("08 "+emv_disc.getField(Bit._08_DF_NAME));

			// A fresh instance is used so fields read by the parse above do not carry into the
			// message built below.
			emv_disc = new EmvDiscretionaryData();
			emv_disc.putField(Bit._02_EMV_TERM_CAP, "E0500020");
			// This 14-character value goes through slot 8's variable-length formatter. Slot 2
			// above gets exactly its fixed width of 8.
			emv_disc.putField(Bit._08_DF_NAME, "A0000000031010");

			// The printed text is the complete token produced by the overridden toMsg.
			System.out.println(Convert.getString(emv_disc.toMsg()));
		}
		catch (XStreamUnableToExtract x)
		{
			// The more specific XStreamUnableToExtract must be caught before the general Exception
			// clause, or the compiler rejects the order.
			System.out.println(x.getMessage());
			x.printStackTrace();
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

}
