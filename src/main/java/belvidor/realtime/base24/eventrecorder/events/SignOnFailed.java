/*
 * Describes the event logged on the base24 interface when an attempt to sign on a communication
 * link fails, classed as a warning and an operational issue. The six shorter constructors all
 * forward to the three-argument constructor with null in place of whatever they omit. As a result,
 * the superclass receives exactly one shape of call per instance.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
  * SignOnFailed event is recorded when an attempt to sign on
  * a communication link fails.
  * <br><br>
  * The event parameters are:
  * <pre>
  * 0. interchangeName - the name of the interchange.</pre>
  */
public class SignOnFailed extends AEventRecord
{
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class,                  };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0x80002718; 
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public SignOnFailed()
   {
      this(null, null, null);
   }

   public SignOnFailed(AContext[] context,
                       Object[] detail, 
                       byte[] data)
   {
      // A fresh ACategory array is created on each construction, while PARAM_SOURCES and the null
      // close lists are shared statics.
      super(EVENT_ID, 
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] 
            { Warning.getInstance(),
              OperationalIssue.getInstance(),    },
            context,
            detail,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            data);
   }

   public SignOnFailed(AContext[] context,
                       Object[] detail)
   {
      this(context, detail, null);
   }

   /**
    * Overload choice follows static types: an AContext[] argument selects the AContext[]
    * constructor instead. A bare null is ambiguous between the one-array constructors and will not
    * compile without a cast.
    */
   public SignOnFailed(Object[] detail)
   {
      this(null, detail, null);
   }

   public SignOnFailed(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public SignOnFailed(AContext[] context)
   {
      this(context, null, null);
   }

   public SignOnFailed(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public SignOnFailed(byte[] data)
   {
      this(null, null, data);
   }
}
