/*
 * Records a warning-level operational event on the base24 interface for sign-on attempts that fail
 * repeatedly. Construction always ends in one superclass call carrying the event and support
 * identifiers, the Warning and OperationalIssue categories, the interchange parameter layout and
 * the caller's context, detail and data. The other constructors only supply nulls for what they
 * leave out.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
  * SignOnFailedRepeat event is recorded when an attempt to sign on
  * the communications link fails repeatedly. 
  * <br><br>
  * The event parameters are:
  * <pre>
  * 0. interchangeName - the name of the interchange.</pre>
  */
public class SignOnFailedRepeat extends AEventRecord
{
   /**
    * Entry 0 corresponds to parameter 0, interchangeName, in the class comment, and names
    * InterchangeContext as its source.
    */
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class, };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0x8000271B; 
   /**
    * Derived from EVENT_ID through getLowWord at class initialization, so the two identifiers
    * cannot drift apart when EVENT_ID changes.
    */
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public SignOnFailedRepeat()
   {
      this(null, null, null);
   }

   public SignOnFailedRepeat(AContext[] context,
                             Object[] detail, 
                             byte[] data)
   {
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

   public SignOnFailedRepeat(AContext[] context,
                             Object[] detail)
   {
      this(context, detail, null);
   }

   public SignOnFailedRepeat(Object[] detail)
   {
      this(null, detail, null);
   }

   public SignOnFailedRepeat(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public SignOnFailedRepeat(AContext[] context)
   {
      this(context, null, null);
   }

   /**
    * A call with null for both arguments would be ambiguous among this and the other two-array
    * constructors, so callers need typed arguments.
    */
   public SignOnFailedRepeat(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public SignOnFailedRepeat(byte[] data)
   {
      this(null, null, data);
   }
}
