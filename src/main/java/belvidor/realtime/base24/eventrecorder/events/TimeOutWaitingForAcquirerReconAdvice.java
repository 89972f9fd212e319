/*
 * Represents the warning, also filed as an operational issue, that the base24 interface raises
 * when the wait for a reconciliation advice from the acquirer times out. Its issuer counterpart
 * has the same layout and categories and differs in name and EVENT_ID. Construction always reaches
 * a single AEventRecord call through the three-argument constructor, with nulls for arguments the
 * shorter overloads omit.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
  * TimeOutWaitingForAcquirerReconAdvice event is recorded when
  * a timeout elapses while waiting for a reconciliation advice
  * from the acquirer.
  * <br><br>
  * The event parameters are:
  * <pre>
  * 0. interchangeName - the name of the interchange.</pre>
  */
public class TimeOutWaitingForAcquirerReconAdvice extends AEventRecord
{
   /**
    * One interchange parameter, sourced from InterchangeContext at position 0.
    */
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class, };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0x80002722; 
   /**
    * getLowWord is applied once to EVENT_ID during class initialization; the result is shared by
    * every instance and passed as the third superclass argument.
    */
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public TimeOutWaitingForAcquirerReconAdvice()
   {
      this(null, null, null);
   }

   public TimeOutWaitingForAcquirerReconAdvice(AContext[] context,
                                               Object[] detail, 
                                               byte[] data)
   {
      // Arguments are positional, and CLOSES and CLOSES_SUPPORT_IDS share the type int[], so the
      // compiler would not catch the two being swapped; both are null here.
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

   public TimeOutWaitingForAcquirerReconAdvice(AContext[] context,
                                               Object[] detail)
   {
      this(context, detail, null);
   }

   public TimeOutWaitingForAcquirerReconAdvice(Object[] detail)
   {
      this(null, detail, null);
   }

   public TimeOutWaitingForAcquirerReconAdvice(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public TimeOutWaitingForAcquirerReconAdvice(AContext[] context)
   {
      this(context, null, null);
   }

   public TimeOutWaitingForAcquirerReconAdvice(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public TimeOutWaitingForAcquirerReconAdvice(byte[] data)
   {
      this(null, null, data);
   }
}
