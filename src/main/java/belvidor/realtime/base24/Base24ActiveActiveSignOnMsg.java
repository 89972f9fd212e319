package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Active-active sign-on / sign-off message exchanged with the BASE24
 * active-active partner:
 * <ol>
 * <li> field 57 indicates sign-on / sign-off.
 * <li> message type 0021 is used for sign-on.
 * <li> field 102 carries the release number.
 * </ol>
 */
public class Base24ActiveActiveSignOnMsg extends ActiveActiveMessage
{
   /**
    * the formatters for the fields in use in this message.
    */
   protected static final Formatter formatters[] = new Formatter[Bit.LAST_DEFINED_BIT+1];
   /**
    * The table is sized LAST_DEFINED_BIT+1 so that index 102 is valid. Only bits 57 and 102 get
    * formatters here, so every other slot stays null.
    */
   static
   {
      // Used to indicate sign-on / sign-off.
      formatters[Bit._057_SIGNED_ON] = new Formatter (LengthFormatter.getFixed(1), FieldFormatter.getNone(),  Validator.getN());

      // Release number.
      formatters[Bit._102_RELEASE_NUMBER] = new Formatter (LengthFormatter.getFixed(1, 2), FieldFormatter.getNone(),  Validator.getN());
   }

   /**
    * the bits used in this message
    */
   public class Bit extends ActiveActiveMessage.Bit
   {
      /**
       * Used to indicate sign-on / sign-off.
       */
      public static final int _057_SIGNED_ON          = 57;
      
      /**
       * Carries the release number.
       */
      public static final int _102_RELEASE_NUMBER = 102;
      
      /*
       * last defined bit
       */
      public static final int LAST_DEFINED_BIT = 102;
      
   }

   /**
    * the list of MSG-TYPES in use with BASE24 ActiveActiveMessage
    */                                      
   public static class MsgType extends ActiveActiveMessage.MsgType
   {
      /**
       * message type for a sign-on
       */
      public static final int _0021_SIGN_ON          =  0x21;
   }

 
   
   public
   Base24ActiveActiveSignOnMsg ()
   {
      super (formatters, true);
   }

   /**
    * {@code true} indicates signed-on, {@code false} indicates signed-off
    */
   public boolean
   isSignedOn () throws XBelvidor
   {
      // Sign-on state is the presence of field 57, not its value. Any value in the field reads as
      // signed on.
      return isFieldSet (Bit._057_SIGNED_ON);
   }
   
   /**
    * Indicates that the state of this message is {@code signed-on}
    * @throws XBelvidor
    */
   public void     
   setSignedOn ()         throws XBelvidor 
   {
      // Sign-on is shown by putting field 57. The "1" fits its fixed length of 1 and its numeric
      // validator.
      putField (Bit._057_SIGNED_ON, "1");
   }

   /**
    * Indicates that the state of this message is {@code signed-off}
    * @throws XBelvidor
    */
   public void     
   setSignedOff ()        throws XBelvidor 
   {
      // Signed-off has no value of its own. It is shown by the absence of field 57, so clearing
      // the field is the sign-off.
      clearField (Bit._057_SIGNED_ON);
   }

   /**
    * Sets the release number, or clears it when {@code null}
    * @throws XBelvidor
    */
   public void
   putReleaseNumber (String release_number) throws XBelvidor
   {
      // A null clears field 102, so a release number from an earlier put is not carried on.
      if(release_number == null)
      {
         clearField(Bit._102_RELEASE_NUMBER);
      }
      else
      {
         putField (Bit._102_RELEASE_NUMBER, release_number);
      }
   }
}
