/*
 * Describes a 12-character header token as a stream message of four fixed fields. They are the "&"
 * eye catcher, a one-character user field, and five-character Count and Length checked with the N
 * validator. The layout is built once in a static container that every instance shares, and toMsg
 * blanks the user field before packing.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * Stream message holding the contents of a header token.
 */
public class HeaderToken extends StreamMessage
{
   //-------------------------------------------------
   // Fields
   //-------------------------------------------------
	public static class Field 
	{
      public static final String EYE_CATCHER 			= "Eye Catcher"   ;
      public static final String USER_FLD1				= "User-Fld1"		;
      public static final String COUNT 				= "Count"         ;
      public static final String LENGTH 				= "Length"        ;
	}

   //-------------------------------------------------
   // Private
   //-------------------------------------------------
   private static StreamFormatterContainer stream = new StreamFormatterContainer();
   /**
    * 12 is 1 for the eye catcher, 1 for User-Fld1 and 5 each for Count and Length.
    */
   private static final int MAX_SIZE 				= 12               ;
   private static final String EYE_CATCHER		= "&";

   static
   {
      // The eye catcher gets the constant "&" instead of a validator and a width.
      StreamFormatterFieldFixed eye_catcher	= new StreamFormatterFieldFixed(Field.EYE_CATCHER, EYE_CATCHER);
      StreamFormatterFieldFixed user_fld1		= new StreamFormatterFieldFixed(Field.USER_FLD1   , belvidor.realtime.sdk.message.Validator.getAns(),1,' ',true,false);
      StreamFormatterFieldFixed count 			= new StreamFormatterFieldFixed(Field.COUNT       , belvidor.realtime.sdk.message.Validator.getN()  ,5);
      StreamFormatterFieldFixed length 		= new StreamFormatterFieldFixed(Field.LENGTH      , belvidor.realtime.sdk.message.Validator.getN()  ,5);

      stream.add(eye_catcher   );
      stream.add(user_fld1     );		
      stream.add(count         );
      stream.add(length        );
   }


   //-------------------------------------------------
   // Public
   //-------------------------------------------------

   /**
    * Create a header token
    */
   public HeaderToken()
   {
      super(MAX_SIZE,stream);
   }
   
	public byte[] toMsg() 
		throws belvidor.realtime.sdk.message.stream.XStreamBase
	{
		// Whatever User-Fld1 held is replaced by a single space, so every packed header has a
		// blank second character.
		putField(Field.USER_FLD1, " ");		

		return super.toMsg();
	}

}
