/*
 * Defines the error-level operational event recorded on the base24 interface when a crypto service
 * message cannot be parsed, with two parameters: the interchange name and an integer. As in the
 * other events, each overload forwards to the three-argument constructor. Only that constructor
 * invokes AEventRecord, with the fixed identifiers, categories and parameter layout.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
  * UnableToParseCryptoServiceMessage is recorded when a crypto
  * service message cannot be parsed.
  * <br>
  * The event parameters are:
  * <pre>
  *      0. interchangeName - the name of the interchange.
  *      1. an integer parameter.</pre>
  */
public class UnableToParseCryptoServiceMessage extends AEventRecord
{
   /**
    * Entry 0 binds interchangeName to InterchangeContext; entry 1, the integer parameter, is an
    * Integer object rather than a context class.
    */
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class, new Integer(0), };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0xC0002746; 
   /**
    * Evaluated by getLowWord at class initialization, so it is not inlined into other classes the
    * way the constant EVENT_ID is.
    */
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public UnableToParseCryptoServiceMessage()
   {
      this(null, null, null);
   }

   public UnableToParseCryptoServiceMessage(AContext[] context,
                                            Object[] detail, 
                                            byte[] data)
   {
      // Error is fully qualified because the simple name would resolve to java.lang.Error, which
      // is imported implicitly and is not an ACategory.
      super(EVENT_ID, 
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] 
            { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
              OperationalIssue.getInstance(),    },
            context,
            detail,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            data);
   }

   public UnableToParseCryptoServiceMessage(AContext[] context,
                                            Object[] detail)
   {
      this(context, detail, null);
   }

   public UnableToParseCryptoServiceMessage(Object[] detail)
   {
      this(null, detail, null);
   }

   public UnableToParseCryptoServiceMessage(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public UnableToParseCryptoServiceMessage(AContext[] context)
   {
      this(context, null, null);
   }

   public UnableToParseCryptoServiceMessage(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public UnableToParseCryptoServiceMessage(byte[] data)
   {
      this(null, null, data);
   }
}
