/*
 * Defines the error-level operational event recorded when a message received from BASE24 for a
 * slave is not supported. Its parameter layout names two context classes, InterchangeContext for
 * the interchange name and MessageContext for the message description, in that order. Every
 * constructor ends in the three-argument one, which makes the single AEventRecord call with fixed
 * identifiers, categories and layout plus the caller's context, detail and data.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

/** 
  * UnsupportedMessageFromBase24ForSlave is recorded when
  * a message received from BASE24 for a slave is not supported.
  * <br>
  * The event parameters are:
  * <pre>
  *       0. interchangeName - the name of the interchange.
  *       1. messageContext - a MessageContext describing the message</pre>
  */
public class UnsupportedMessageFromBase24ForSlave extends AEventRecord
{
   /**
    * Index 0 serves interchangeName and index 1 messageContext, the same order as the parameter
    * list in the class comment.
    */
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class,
        MessageContext.class,   };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0xC000273D; 
   /**
    * Computed from EVENT_ID by getLowWord during class initialization rather than written out, so
    * it follows EVENT_ID.
    */
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public UnsupportedMessageFromBase24ForSlave()
   {
      this(null, null, null);
   }

   public UnsupportedMessageFromBase24ForSlave(AContext[] context,
                                               Object[] detail, 
                                               byte[] data)
   {
      // The category Error is written in full since a bare Error would mean java.lang.Error, which
      // java.lang supplies to every file.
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

   public UnsupportedMessageFromBase24ForSlave(AContext[] context,
                                               Object[] detail)
   {
      this(context, detail, null);
   }

   public UnsupportedMessageFromBase24ForSlave(Object[] detail)
   {
      this(null, detail, null);
   }

   public UnsupportedMessageFromBase24ForSlave(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public UnsupportedMessageFromBase24ForSlave(AContext[] context)
   {
      this(context, null, null);
   }

   public UnsupportedMessageFromBase24ForSlave(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public UnsupportedMessageFromBase24ForSlave(byte[] data)
   {
      this(null, null, data);
   }
}
