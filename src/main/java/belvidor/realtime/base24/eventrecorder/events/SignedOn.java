/*
 * Creates the event recorded when the base24 interface signs on, categorised as Informational and
 * OperationalIssue. Each constructor forwards to the three-argument form, which hands everything
 * to AEventRecord. That includes the fixed EVENT_ID, SUPPORT_ID, interface name and categories,
 * the shared parameter layout with its one interchange parameter, the null close lists and the
 * caller's context, detail and data.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
  * SIGNED_ON event is recorded when the BASE24 interface is signed on.
  * <br><br>
  * The event parameters are:
  * <pre>
  * 0. interchangeName - the name of the interchange.</pre>
  */
public class SignedOn extends AEventRecord
{
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class, };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0x40002710; 
   /**
    * Computed at class load from EVENT_ID by getLowWord; as a non-constant expression it is read
    * at run time by other classes rather than copied in at compile time.
    */
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public SignedOn()
   {
      this(null, null, null);
   }

   public SignedOn(AContext[] context,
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

   /**
    * Leaves data null; use the three-argument constructor to attach raw bytes as well.
    */
   public SignedOn(AContext[] context,
      Object[] detail)
   {
      this(context, detail, null);
   }

   public SignedOn(Object[] detail)
   {
      this(null, detail, null);
   }

   public SignedOn(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public SignedOn(AContext[] context)
   {
      this(context, null, null);
   }

   public SignedOn(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public SignedOn(byte[] data)
   {
      this(null, null, data);
   }
}
