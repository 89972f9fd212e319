/*
 * Describes a BASE24 ATM echo data block of at most 134 characters that mixes fixed-width fields
 * with StreamFormatterFieldVar fields built with '#'. The header, capture date, retrieval
 * reference number, terminal ID and additional amounts come first. Terminal, issuer,
 * original-element, replacement-amount, depository and account-indicator fields follow. One static
 * container, filled once when the class loads, holds this layout for every instance, and callers
 * address fields by the names in Field.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
* BASE24 ATM echo data.
*/
public class Base24AtmEchoData extends StreamMessage
{
   private static StreamFormatterContainer stream = new StreamFormatterContainer ();

   /**
    * The given lengths sum to this value: 9 + 4 + 12 + 16 + 12 + 12 + 13 + 42 + 12 + 1 + 1 = 134.
    */
   private final static int MAX_SIZE = 134;

   static 
   {
      StreamFormatterFieldFixed header                   = new StreamFormatterFieldFixed ("Header",                     Validator.getAns(),  9, ' ', true, false);

      StreamFormatterFieldVar capture_date               = new StreamFormatterFieldVar("Capture Date",                 Validator.getN(), 4, false, '#');
      // Built with only a name, validator and length, unlike the other fixed fields, which also
      // pass a character and two flags.
      StreamFormatterFieldFixed retrieval_ref_nr         = new StreamFormatterFieldFixed    ("Retrieval Reference Number", Validator.getAns(),12          );
      // Passes '$' where the other fixed fields with a character argument pass ' '.
      StreamFormatterFieldFixed card_acceptor_terminal_id = new StreamFormatterFieldFixed ("Card Acceptor Terminal ID", Validator.getAns(), 16,'$',true, false);
                                                                                            
      StreamFormatterFieldFixed additional_amounts       = new StreamFormatterFieldFixed ("Additional Amounts",        Validator.getN(), 12, ' ', true, true);
      
      StreamFormatterFieldVar terminal_data              = new StreamFormatterFieldVar("Terminal Data",                Validator.getAns(), 12, false,'#');
      // Its length of 13 equals the whole Base24AtmCardIssuerData block.
      StreamFormatterFieldVar card_issuer_and_authorizer_data = new StreamFormatterFieldVar("Card Issuer And Authorizer Data", Validator.getAns(), 13, false,'#');
      StreamFormatterFieldVar original_data_elements     = new StreamFormatterFieldVar("Original Data Elements",        Validator.getAns(), 42, false,'#');      
      // The only field validated with getAn rather than getAns or getN.
      StreamFormatterFieldVar replacement_amounts        = new StreamFormatterFieldVar("Replacement Amounts",          Validator.getAn (), 12, false,'#');
      StreamFormatterFieldVar  depository_type           = new StreamFormatterFieldVar("Depository Type",              Validator.getAns(), 1, false,'#');
      StreamFormatterFieldVar account_indicator          = new StreamFormatterFieldVar("Account Indicator",            Validator.getAns(), 1, false,'#');
           
      // The add order sets the field order in the block, from the header through to the account
      // indicator.
      stream.add(header);
      stream.add(capture_date);
      stream.add(retrieval_ref_nr);
      stream.add(card_acceptor_terminal_id);
      stream.add(additional_amounts);
      stream.add(terminal_data);      
      stream.add(card_issuer_and_authorizer_data);
      stream.add(original_data_elements);
      stream.add(replacement_amounts);
      stream.add(depository_type);
      stream.add(account_indicator);
   }
   
  /**
  * this class provides all the Field names applicable to this type of EchoData
  */
   public static class Field
   {
      /**
       * These names must match the formatter names above exactly, because fields are looked up by
       * these strings.
       */
      public final static String HEADER = "Header"; 

      public final static String CAPTURE_DATE = "Capture Date"; 

      public final static String RETRIEVAL_REF_NR = "Retrieval Reference Number"; 

      public final static String CARD_ACCEPTOR_TERMINAL_ID = "Card Acceptor Terminal ID"; 

      public final static String ADDITIONAL_AMOUNTS = "Additional Amounts"; 

      public final static String TERMINAL_DATA = "Terminal Data"; 

      public final static String CARD_ISSUER_AND_AUTHORIZER_DATA = "Card Issuer And Authorizer Data"; 

      public final static String ORIGINAL_DATA_ELEMENTS = "Original Data Elements"; 

      public final static String REPLACEMENT_AMOUNTS = "Replacement Amounts"; 

      public final static String DEPOSITORY_TYPE = "Depository Type"; 

      public final static String ACCOUNT_INDICATOR = "Account Indicator"; 

   }
   
 /**
  * Constructor - creates the Base24AtmEchoData
  */
   public 
   Base24AtmEchoData()
   {
      super (MAX_SIZE, stream);
   }
}
