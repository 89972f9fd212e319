/*
 * Describes a 44-character ATM additional data block made of six fixed-width fields: a
 * 24-character group id, a 1-digit allowed code, state, county and country digits, and an 11-digit
 * routing group. The field layout is built once in a static container that every instance passes
 * to StreamMessage. Callers read and write fields by the names in Field.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
* BASE24 ATM additional data: sharing group, allowed code, terminal
* location and routing group.
*/
public class Base24AtmAdditionalData extends StreamMessage
{
   /**
    * Shared by all instances. The static block below fills it before any constructor can run, so
    * every instance sees the complete layout.
    */
   private static StreamFormatterContainer stream = new StreamFormatterContainer ();

   /**
    * Equals the sum of the field widths, 24 + 1 + 2 + 3 + 3 + 11 = 44, so change it whenever a
    * width changes.
    */
   private final static int MAX_SIZE = 44;

   static 
   {
      StreamFormatterFieldFixed sharing_group            = new StreamFormatterFieldFixed ("Group Id",      Validator.getAns(), 24,' ',true, true);   
      StreamFormatterFieldFixed allowed_code             = new StreamFormatterFieldFixed ("Allowed Code",      Validator.getN(),  1, ' ', false, true);
      StreamFormatterFieldFixed term_state               = new StreamFormatterFieldFixed ("State",         Validator.getN(),  2, ' ', false, true);
      StreamFormatterFieldFixed term_county              = new StreamFormatterFieldFixed ("County",        Validator.getN(),  3, ' ', false, true);
      StreamFormatterFieldFixed term_country             = new StreamFormatterFieldFixed ("Country",       Validator.getN(),  3, ' ', false, true);
      StreamFormatterFieldFixed routing_group            = new StreamFormatterFieldFixed ("Routing Group", Validator.getN(), 11, ' ', false, true);
      
      // The order of these add calls fixes the field order in the block, so the group id comes
      // first and the routing group last.
      stream.add(sharing_group);
      stream.add(allowed_code);
      stream.add(term_state);
      stream.add(term_county);
      stream.add(term_country);
      stream.add(routing_group);
   }
   
   /**
    * Each constant repeats the name given to a formatter above, and fields are looked up by that
    * exact string, so keep the two in step when renaming.
    */
   public static class Field
   {
      public final static String SHARING_GROUP_ID = "Group Id"; 

      public final static String TERM_TRAN_ALLOWED_CODE = "Allowed Code"; 

      public final static String TERM_STATE = "State"; 

      public final static String TERM_COUNTY = "County"; 

      public final static String TERM_COUNTRY = "Country"; 

      public final static String TERM_ROUTING_GROUP = "Routing Group";
   }
   
 /**
  * Constructor - create the Base24AtmAdditionalData
  */
   public 
   Base24AtmAdditionalData ()
   {
      super (MAX_SIZE, stream);
   }
   /**
    * Prints the empty block, sets every field to a value exactly its width long, and prints each
    * one back. Any exception prints only a fixed message.
    */
   public static void main(String args[])
   {
       Base24AtmAdditionalData  test_data = new Base24AtmAdditionalData ();
       try
       {
           System.out.println(test_data);
           test_data.putField(Field.SHARING_GROUP_ID        ,"12345678901234567890ABCD");
           test_data.putField(Field.TERM_TRAN_ALLOWED_CODE            ,"1");
           test_data.putField(Field.TERM_STATE         ,"12");
           test_data.putField(Field.TERM_COUNTY       ,"123");
           test_data.putField(Field.TERM_COUNTRY           ,"123");             
           test_data.putField(Field.TERM_ROUTING_GROUP               ,"12345678901");
           System.out.println("Group Id = "+test_data.getField(Field.SHARING_GROUP_ID     ));
           System.out.println("allowed code = "+test_data.getField(Field.TERM_TRAN_ALLOWED_CODE        ));
           System.out.println("State = "+test_data.getField(Field.TERM_STATE      ));
           System.out.println("County = "+test_data.getField(Field.TERM_COUNTY    ));
           System.out.println("Country = "+test_data.getField(Field.TERM_COUNTRY        ));
           System.out.println("Routing group = "+test_data.getField(Field.TERM_ROUTING_GROUP            ));
       }
       catch(Exception e) 
       {
           System.out.println("Exception.......");
       }       
   }
}
