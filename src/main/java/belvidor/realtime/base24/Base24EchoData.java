/*
 * Describes a 32-character record carrying five fixed-width fields. Four of them are checked with
 * Validator.getN() and one with Validator.getAns(). One static formatter container, built in the
 * static block, is shared by all instances and handed with MAX_SIZE to StreamMessage.
 * StreamMessage then holds per-instance values keyed by the Field strings. The constructor sets no
 * starting values, and the main method fills all five fields and prints them back.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public final class Base24EchoData extends StreamMessage
{
    public Base24EchoData()
	{
		super(MAX_SIZE, stream);
	}
	private static StreamFormatterContainer stream = new StreamFormatterContainer();
	/**
	 * Equals the sum of the five formatter widths: 12 + 6 + 4 + 4 + 6 = 32.
	 */
	private static final int MAX_SIZE = 32;
	static
	{
		StreamFormatterFieldFixed retrieval_ref_nr	  = new StreamFormatterFieldFixed(Field.RETRIEVAL_REF_NR	,Validator.getAns(),12	,' ',true	,true);
		// TRAN_TIME and TRAN_DATE are the only formatters here passed false as the first boolean
		// flag. The other three pass true, and every one passes a space fill character and true as
		// the last flag.
		StreamFormatterFieldFixed tran_time				  = new StreamFormatterFieldFixed(Field.TRAN_TIME					,Validator.getN()	,6	,' ',false,true);
		StreamFormatterFieldFixed tran_date				  = new StreamFormatterFieldFixed(Field.TRAN_DATE					,Validator.getN()	,4	,' ',false,true);
		StreamFormatterFieldFixed date_capture		  = new StreamFormatterFieldFixed(Field.DATE_CAPTURE				,Validator.getN()	,4	,' ',true,true);
		StreamFormatterFieldFixed processing_code	  = new StreamFormatterFieldFixed(Field.PROCESSING_CODE			,Validator.getN()	,6  ,' ',true,true);	
		stream.add(retrieval_ref_nr);
		stream.add(tran_time);
		stream.add(tran_date);
		stream.add(date_capture);
		stream.add(processing_code);	
	}
   public final static class Field
	{
		/**
		 * Only the first five keys, RETRIEVAL_REF_NR through PROCESSING_CODE, have formatters in
		 * this class's container; the remaining keys are declared here but get no formatter in the
		 * static block. Each is built with new String, so each constant is a distinct object
		 * rather than the shared interned literal.
		 */
		public static final String RETRIEVAL_REF_NR				= new String("RRN");
		public static final String TRAN_TIME				  = new String("Tran Time");
		public static final String TRAN_DATE				  = new String("Tran Date");
		public static final String DATE_CAPTURE				  = new String("Date Capture");
		public static final String PROCESSING_CODE			= new String("Processing Code");
		public static final String AMOUNT_TRANSACTION	  = new String("Amount Transaction E");
		public static final String POS_ENTRY_MODE			  = new String("POS Entry Mode E");
		public static final String POS_CONDITION_CODE		= new String("POS Condition Code E");
		public static final String ACQUIRING_INST_IDCODE = new String("Acquiring Inst Id Code E");
		public static final String TRACK_2_DATA           = new String("Track 2 Data E");
		public static final String CARD_ACCEPTOR_TERM_ID = new String("Card Acceptor Term Id E");
		public static final String CARD_ACCEPTOR_ID_CODE = new String("Card Acceptor Id Code E");
		public static final String CARD_ACCEPTOR_NAME_LOC= new String("Card Acceptor Name Loc E");
		public static final String POS_ADDITIONAL_DATA	  = new String("Pos Additional Data E");
		public static final String CURRENCY_CODE_TR  	   = new String("Currency Code Transaction E");
		public static final String ADDITIONAL_AMOUNTS  	= new String("Additional Amounts E");
		public static final String POS_TERMINAL_DATA	  	= new String("Pos Terminal Data E");
		public static final String POS_CARD_ISSUER_DATA	= new String("Pos Card Issuer Data E");
		public static final String ORIGINAL_DATA_ELEMENTS= new String("Original Data Elements E");
		public static final String REPLACEMENT_AMOUNTS	  = new String("Replacement Amounts E");
		public static final String RECEIVING_INST_ID     = new String("Receiving Inst Id E");
		public static final String POS_AUTH_INDICATORS   = new String("Pos Auth Indicators E");
		public static final String POS_BATCH_SHIFT_DATA  = new String("Pos Batch Shift Data E");
		public static final String POS_SETTLEMENT_DATA   = new String("Pos Settlement Data E");
   	public static final String POS_PREAUTH_DATA      = new String("Pos Preauth Data E");
	}
	
	public static void main(String[] args)
	{
		Base24EchoData test_data = new Base24EchoData();
	
		try
		{
			// The demo values match the field widths exactly: 12, 6, 4, 4 and 6 characters.
			test_data.putField(Base24EchoData.Field.RETRIEVAL_REF_NR	,"1234567890AB");
		    test_data.putField(Base24EchoData.Field.TRAN_TIME				,"132800");
			test_data.putField(Base24EchoData.Field.TRAN_DATE				,"0508");
			test_data.putField(Base24EchoData.Field.DATE_CAPTURE			,"0508");
			test_data.putField(Base24EchoData.Field.PROCESSING_CODE		,"000000");
				
			System.out.println("RRN = " + test_data.getField(Base24EchoData.Field.RETRIEVAL_REF_NR) );
			System.out.println("tran time = " + test_data.getField(Base24EchoData.Field.TRAN_TIME) );
			System.out.println("tran date = " + test_data.getField(Base24EchoData.Field.TRAN_DATE) );
			System.out.println("date capture = " + test_data.getField(Base24EchoData.Field.DATE_CAPTURE) );
			System.out.println("processing code = " + test_data.getField(Base24EchoData.Field.PROCESSING_CODE));
		}	
		catch(Exception e)
		{
		    // Any failure from putField or getField ends here, and only a fixed line is printed;
		    // the exception's type and message are discarded.
		    System.out.println("Exception.......");
		}
	}
}
