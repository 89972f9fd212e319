/*
 * Builds the base24 event recorded when signing off a communication link fails, tagged with the
 * Warning and OperationalIssue categories. Every constructor delegates to the three-argument one,
 * filling omitted arguments with null, and only that one calls the AEventRecord constructor. It
 * passes the fixed identity, categories and parameter layout, plus the caller's context, detail
 * and raw data.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
  * SignOffFailed event is recorded when an attempt to sign off
  * a communication link fails.
  * <br><br>
  * The event parameters are:
  * <pre>
  * 0. interchangeName - the name of the interchange.</pre>
  */
public class SignOffFailed extends AEventRecord
{
   /**
    * Lists one source per documented parameter, in order: parameter 0, interchangeName, comes from
    * InterchangeContext. Being static, the same array goes to the superclass for every instance.
    */
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class, };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0x80002719; 
   /**
    * Calls getLowWord, so unlike EVENT_ID it is not a compile-time constant: it is computed when
    * this class initializes and is not inlined into other classes.
    */
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public SignOffFailed()
   {
      this(null, null, null);
   }

   public SignOffFailed(AContext[] context,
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

   public SignOffFailed(AContext[] context,
                        Object[] detail)
   {
      this(context, detail, null);
   }

   public SignOffFailed(Object[] detail)
   {
      this(null, detail, null);
   }

   public SignOffFailed(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public SignOffFailed(AContext[] context)
   {
      this(context, null, null);
   }

   public SignOffFailed(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public SignOffFailed(byte[] data)
   {
      this(null, null, data);
   }
}
