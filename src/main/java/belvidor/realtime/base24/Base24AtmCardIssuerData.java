/*
 * Describes a 13-character ATM card issuer block of four fixed-width fields: issuer FIID, card
 * logical network and account indicator of 4 characters each, then a 1-character authoriser. Its
 * layout lives in one static container shared by every instance, and fields are set and read by
 * the names in Field.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/*
* BASE24 ATM card issuer data: issuer FIID, logical network, account
* indicators and authoriser.
*/      
public class Base24AtmCardIssuerData extends StreamMessage
{
   //  1   Card Issuer Fiid             1:1   an 4
   //  2   Card Logical Network         1:5   an 4
   //  3   Account Indicator            1:9   an 4
   //  4   Authoriser                   1:13  an 1
   //                                         13  
   private static StreamFormatterContainer stream = new StreamFormatterContainer ();

   /**
    * Matches the layout listed above, 4 + 4 + 4 + 1 = 13, with the authoriser as the last
    * character at position 13.
    */
   private final static int MAX_SIZE = 13;

   static 
   {
      // All four fields pass the same validator, the ' ' character and both flags true; only the
      // name and width differ.
      StreamFormatterFieldFixed card_issuer_fiid         = new StreamFormatterFieldFixed ("FIID",               Validator.getAns(),  4, ' ', true, true);
      StreamFormatterFieldFixed card_logical_nwk         = new StreamFormatterFieldFixed ("Network",            Validator.getAns(),  4, ' ', true, true);
      StreamFormatterFieldFixed account_indicator        = new StreamFormatterFieldFixed ("Acct Ind",           Validator.getAns(),  4, ' ', true, true);
      StreamFormatterFieldFixed authoriser               = new StreamFormatterFieldFixed ("Authoriser",         Validator.getAns(),  1, ' ', true, true);
      
      // Adding in this order gives the start positions 1, 5, 9 and 13 listed above, so reordering
      // these calls moves the fields.
      stream.add(card_issuer_fiid);
      stream.add(card_logical_nwk);
      stream.add(account_indicator);
      stream.add(authoriser);
   }
   
 /**
  * provides the field names for <code>Base24AtmCardIssuerData</code> message type
  */
   public final static class Field
   {
    /**
    * provides the field name 
    */    
      public final static String CARD_ISSUER_FIID = "FIID"; 

    /**
    * provides the field name 
    */    
      public final static String CARD_LOGICAL_NWK = "Network"; 

    /**
    * provides the field name 
    */    
      public final static String ACCOUNT_INDICATORS = "Acct Ind"; 

    /**
    * provides the field name 
    */    
      public final static String AUTHORISER = "Authoriser"; 
   }
   
 /**
  * Constructor - create the class
  */
   public 
   Base24AtmCardIssuerData()
   {
      // Hands the shared layout to StreamMessage, so an instance needs no setup of its own.
      super (MAX_SIZE, stream);
   }

   /**
    * Fills all four fields with values exactly their widths long, such as "ABCD" for the FIID, and
    * prints each one back. Exceptions print only a fixed message.
    */
   public static void main(String args[])
   {
       Base24AtmCardIssuerData  test_data = new Base24AtmCardIssuerData ();
       try
       {
           test_data.putField(Field.CARD_ISSUER_FIID     ,"ABCD");
           test_data.putField(Field.CARD_LOGICAL_NWK     ,"12AB");
           test_data.putField(Field.ACCOUNT_INDICATORS   ,"0101");
           test_data.putField(Field.AUTHORISER      ,"P");           
           System.out.println("fiid = "+test_data.getField(Field.CARD_ISSUER_FIID    ));
           System.out.println("nwk = "+test_data.getField(Field.CARD_LOGICAL_NWK    ));
           System.out.println("acct ind = "+test_data.getField(Field.ACCOUNT_INDICATORS      ));
           System.out.println("authoriser = "+test_data.getField(Field.AUTHORISER        ));           
       }
       catch(Exception e) 
       {
           System.out.println("Exception.......");
       }       
   }
}
