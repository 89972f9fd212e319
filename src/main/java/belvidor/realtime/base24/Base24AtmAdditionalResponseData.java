package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

/**
* BASE24 ATM additional response data: balance usage indicator, ledger
* balance and available balance.
*/      
public class Base24AtmAdditionalResponseData extends StreamMessage
{
   /**
    * One static container is shared by all instances. The order in which fields are added is their
    * order in the stream.
    */
   private static StreamFormatterContainer stream = new StreamFormatterContainer ();

   /**
    * 27 is the sum of the field widths: 1 + 1 + 11 + 1 + 11.
    */
   private final static int MAX_SIZE = 27;

   static 
   {
      // Each balance is stored as a one-character sign followed by an 11-character amount.
      StreamFormatterFieldFixed usage_indicator           = new StreamFormatterFieldFixed ("Usage",           Validator.getAns(),  1, ' ', true, true);
      StreamFormatterFieldFixed ledger_bal_sign           = new StreamFormatterFieldFixed ("Ledger Bal Sign", Validator.getAns(),  1, ' ', true, true);
      StreamFormatterFieldFixed ledger_balance            = new StreamFormatterFieldFixed ("Ledger Bal",      Validator.getAns(), 11, ' ', false, true);
      StreamFormatterFieldFixed avail_bal_sign            = new StreamFormatterFieldFixed ("Avail Bal Sign",  Validator.getAns(),  1, ' ', true, true);
      StreamFormatterFieldFixed avail_balance             = new StreamFormatterFieldFixed ("Avail Bal",       Validator.getAns(), 11, ' ', false, true);

      // The order of the adds fixes the layout, so the sign must come right before its balance.
      stream.add(usage_indicator);
      stream.add(ledger_bal_sign);
      stream.add(ledger_balance);
      stream.add(avail_bal_sign);
      stream.add(avail_balance);
   }
   
   public static class Field
   {
      /**
       * Fields are looked up by name, so each constant must match the name given to its formatter
       * exactly.
       */
      public final static String USAGE_INDICATOR = "Usage"; 

      public final static String LEDGER_BAL_SIGN = "Ledger Bal Sign"; 

      public final static String LEDGER_BALANCE = "Ledger Bal"; 

      public final static String AVAIL_BAL_SIGN = "Avail Bal Sign"; 

      public final static String AVAIL_BALANCE = "Avail Bal"; 

   }
   
 /**
  * balance usage indicator 
  */
   public static class UsageIndicator
   {                             
    /**
    * indicates that only the ledger balance is provided
    */    
      public final static String LEDGER_BAL_ONLY   = "1"; 

    /**
    * indicates that only the available balance is provided
    */    
      public final static String AVAILABLE_BAL_ONLY   = "2"; 

    /**
    * indicates that both ledger and available balances are provided, and that
    * the ledger balance should be used
    */    
      public final static String BOTH_BAL_PRESENT_USE_LEDGER   = "3"; 

    /**
    * indicates that both ledger and available balances are provided, and that
    * the available balance should be used
    */    
      public final static String BOTH_BAL_PRESENT_USE_AVAIL   = "4"; 
   }

 /**
  * Constructor - create the Base24AtmAdditionalResponseData
  */
   public 
   Base24AtmAdditionalResponseData()
   {
      // The defaults are put after super, so a new instance already serialises to a full
      // 27-character message.
      super (MAX_SIZE, stream);
      
     // by default, initialise the balance usage indicator to 4
      putField (Field.USAGE_INDICATOR, UsageIndicator.BOTH_BAL_PRESENT_USE_AVAIL);
      
     // by default, initialise both balances to 0
      putField (Field.LEDGER_BAL_SIGN, "0");
      // Eleven zeros fill the balance field exactly, so no padding is applied.
      putField (Field.LEDGER_BALANCE , "00000000000");
      putField (Field.AVAIL_BAL_SIGN , "0");
      putField (Field.AVAIL_BALANCE  , "00000000000");
   }
   
 /**
  * returns {@code true} if the balance usage indicator is set to {@code 1}
  * meaning that only the ledger balance is present.
  */
   public boolean 
   isLedgerBalanceOnly()
   {
      // The constructor always puts the indicator, so the field has a value unless it is later
      // overwritten or cleared.
      return getField(Field.USAGE_INDICATOR).equals(UsageIndicator.LEDGER_BAL_ONLY);
   }
   
 /**
  * returns {@code true} if the balance usage indicator is set to {@code 2}
  * meaning that only the available balance is present.
  */
   public boolean 
   isAvailableBalanceOnly()
   {
      return getField(Field.USAGE_INDICATOR).equals(UsageIndicator.AVAILABLE_BAL_ONLY);
   }
   
 /**
  * returns {@code true} if both the ledger and available balances are present.
  */
   public boolean 
   isLedgerAndAvailableBalances()
   {
      // Both "3" and "4" count here. Which of the two balances should be used is not told apart by
      // this check.
      return getField(Field.USAGE_INDICATOR).equals(UsageIndicator.BOTH_BAL_PRESENT_USE_LEDGER)
      || getField(Field.USAGE_INDICATOR).equals(UsageIndicator.BOTH_BAL_PRESENT_USE_AVAIL);
   }
   /**
    * A manual exercise: it prints the default message, then steps the indicator through 1 to 4,
    * calling the three predicates each time.
    */
   public static void main(String args[])
   {
       Base24AtmAdditionalResponseData  test_data = new Base24AtmAdditionalResponseData ();      
       try
       {
           // This shows the constructor defaults: "4", then "0" and 11 zeros twice.
           System.out.println("Default value is "+Convert.getString(test_data.toMsg()));
           System.out.println();
           test_data.putField(Field.USAGE_INDICATOR       ,"1");
           test_data.putField(Field.LEDGER_BAL_SIGN       ,"-");
           test_data.putField(Field.LEDGER_BALANCE        ,"12345678901");
           test_data.putField(Field.AVAIL_BAL_SIGN        ,"0");
           test_data.putField(Field.AVAIL_BALANCE         ,"12345678901");           
           System.out.println("Indicator = "+test_data.getField(Field.USAGE_INDICATOR  ));
           System.out.println("ledger bal sign = "+test_data.getField(Field.LEDGER_BAL_SIGN ));
           System.out.println("ledger balance = "+test_data.getField(Field.LEDGER_BALANCE  ));
           System.out.println("avail bal sign = "+test_data.getField(Field.AVAIL_BAL_SIGN  ));
           System.out.println("avail balance = "+test_data.getField(Field.AVAIL_BALANCE   ));
           if(test_data.isLedgerBalanceOnly()) System.out.println("Indicator is Ledger Balance Only");
           if(test_data.isAvailableBalanceOnly())System.out.println("Indicator is Available Balance Only");
           if(test_data.isLedgerAndAvailableBalances())System.out.println("Indicator is Both Balances");

           // "2" should match only isAvailableBalanceOnly.
           test_data.putField(Field.USAGE_INDICATOR       ,"2");
           System.out.println("Indicator = "+test_data.getField(Field.USAGE_INDICATOR  ));
           if(test_data.isLedgerBalanceOnly()) System.out.println("Indicator is Ledger Balance Only");
           if(test_data.isAvailableBalanceOnly())System.out.println("Indicator is Available Balance Only");
           if(test_data.isLedgerAndAvailableBalances())System.out.println("Indicator is Both Balances");

           // "3" should match only isLedgerAndAvailableBalances.
           test_data.putField(Field.USAGE_INDICATOR       ,"3");
           System.out.println("Indicator = "+test_data.getField(Field.USAGE_INDICATOR  ));
           if(test_data.isLedgerBalanceOnly()) System.out.println("Indicator is Ledger Balance Only");
           if(test_data.isAvailableBalanceOnly())System.out.println("Indicator is Available Balance Only");
           if(test_data.isLedgerAndAvailableBalances())System.out.println("Indicator is Both Balances");

           test_data.putField(Field.USAGE_INDICATOR       ,"4");
           System.out.println("Indicator = "+test_data.getField(Field.USAGE_INDICATOR  ));
           if(test_data.isLedgerBalanceOnly()) System.out.println("Indicator is Ledger Balance Only");
           if(test_data.isAvailableBalanceOnly())System.out.println("Indicator is Available Balance Only");
           if(test_data.isLedgerAndAvailableBalances())System.out.println("Indicator is Both Balances");
       }
       catch(Exception e) 
       {
           // Any exception only prints a fixed message.
           System.out.println("Exception.......");
       }       
   }

}
