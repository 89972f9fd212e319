/*
 * Describes a 19-character record of five fixed-width fields with space fill; one is checked with
 * Validator.getN() and the rest with Validator.getAns(). A static formatter container built when
 * the class loads is shared by every instance and passed with MAX_SIZE to StreamMessage. The
 * constructor sets no starting values.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

public class Base24PosCardIssuerData extends StreamMessage
{
   public Base24PosCardIssuerData()
   {
      super(MAX_SIZE, stream);
   }
    //-----------------------------------------------------------------------------------------------------------------
	protected static StreamFormatterContainer stream = new StreamFormatterContainer();
	//-----------------------------------------------------------------------------------------------------------------
	public static class Field
	{
		public static final String CARD_ISSUER_FIID	  = "FIID";
		public static final String CARD_LOGICAL_NWK		= "Network";
		public static final String CATEGORY					= "Category";
		public static final String ACCOUNT_INDICATOR	  	= "Acct Ind";
		public static final String INTERCHG_RSP_CODE		= "Rsp Code";
	}
	//-----------------------------------------------------------------------------------------------------------------
	protected static int MAX_SIZE = 19;
	/**
	 * Widths 4 + 4 + 1 + 2 + 8 = 19, the initial MAX_SIZE. MAX_SIZE is a non-final protected field
	 * read at each construction, so a new instance is sized by whatever value the field holds at
	 * that moment.
	 */
	static
	{
		StreamFormatterFieldFixed card_issuer_fiid	= new StreamFormatterFieldFixed(Field.CARD_ISSUER_FIID	,Validator.getAns(),4,' ',true,true);
		StreamFormatterFieldFixed card_logical_nwk	= new StreamFormatterFieldFixed(Field.CARD_LOGICAL_NWK	,Validator.getAns(),4,' ',true,true);
		StreamFormatterFieldFixed category				 	= new StreamFormatterFieldFixed(Field.CATEGORY				,Validator.getAns(),1,' ',true,true);
		StreamFormatterFieldFixed account_indicator	= new StreamFormatterFieldFixed(Field.ACCOUNT_INDICATOR	,Validator.getN()	 ,2,' ',true,true);
		StreamFormatterFieldFixed interchg_rsp_code	= new StreamFormatterFieldFixed(Field.INTERCHG_RSP_CODE	,Validator.getAns(),8,' ',true,true);
		stream.add(card_issuer_fiid);
		stream.add(card_logical_nwk);
		stream.add(category);
		stream.add(account_indicator);
		stream.add(interchg_rsp_code);
	}
  }
