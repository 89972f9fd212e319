/*
 * Supplies the informational event recorded when the base24 interface signs off; unlike the
 * failure events, its first category is Informational rather than Warning, with OperationalIssue
 * second. All overloads reduce to the three-argument constructor. Only that constructor calls
 * AEventRecord, with this class's fixed identifiers, categories and single interchange parameter.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
  * SIGNED_OFF event is recorded when the BASE24 interface is signed off.
  * <br><br>
  * The event parameters are:
  * <pre>
  * 0. interchangeName - the name of the interchange.</pre>
  */
public class SignedOff extends AEventRecord
{
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class, };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   /**
    * Each event class here passes this same interface name; it is sent as the second superclass
    * argument, ahead of SUPPORT_ID.
    */
   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0x40002717; 
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   /**
    * Produces an event with no context, no detail and no raw data; everything else comes from the
    * class's static fields.
    */
   public SignedOff()
   {
      this(null, null, null);
   }

   public SignedOff(AContext[] context,
      Object[] detail, 
      byte[] data)
   {
      super(EVENT_ID, 
            SUPPORT_INTERFACE,
            SUPPORT_ID,
            new ACategory[] 
            { Informational.getInstance(),
              OperationalIssue.getInstance(),    },
            context,
            detail,
            PARAM_SOURCES,
            CLOSES,
            CLOSES_SUPPORT_IDS,
            data);
   }

   public SignedOff(AContext[] context,
      Object[] detail)
   {
      this(context, detail, null);
   }

   public SignedOff(Object[] detail)
   {
      this(null, detail, null);
   }

   public SignedOff(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public SignedOff(AContext[] context)
   {
      this(context, null, null);
   }

   public SignedOff(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   /**
    * Raw data only; context and detail are passed as null.
    */
   public SignedOff(byte[] data)
   {
      this(null, null, data);
   }
}
