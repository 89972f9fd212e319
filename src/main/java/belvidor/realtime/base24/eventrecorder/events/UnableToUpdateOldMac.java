/*
 * Supplies the warning, also classed as an operational issue, that the base24 interface records
 * when the old MAC cannot be updated; its single parameter is the interchange name. The six
 * convenience constructors each call the three-argument constructor with null for the omitted
 * pieces. That constructor then hands everything to AEventRecord in one call.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/** 
  * UnableToUpdateOldMac is recorded when the old MAC
  * cannot be updated.
  * <br><br>
  * The event parameters are:
  * <pre>
  * 0. interchangeName - the name of the interchange.</pre>
  */
public class UnableToUpdateOldMac extends AEventRecord
{
   /**
    * Entry 0 names InterchangeContext as the source of interchangeName; the array is static and so
    * shared by all instances.
    */
   private static final Object[] PARAM_SOURCES = 
      { InterchangeContext.class, };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0x8000273B; 
   /**
    * Derived from EVENT_ID via getLowWord when the class initializes; EVENT_ID, as a constant, is
    * already fixed at compile time.
    */
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public UnableToUpdateOldMac()
   {
      this(null, null, null);
   }

   public UnableToUpdateOldMac(AContext[] context,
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

   public UnableToUpdateOldMac(AContext[] context,
                               Object[] detail)
   {
      this(context, detail, null);
   }

   public UnableToUpdateOldMac(Object[] detail)
   {
      this(null, detail, null);
   }

   public UnableToUpdateOldMac(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public UnableToUpdateOldMac(AContext[] context)
   {
      this(context, null, null);
   }

   /**
    * Overload resolution picks this for an AContext[] and a byte[]; passing null for both
    * arguments instead is ambiguous and needs a cast.
    */
   public UnableToUpdateOldMac(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public UnableToUpdateOldMac(byte[] data)
   {
      this(null, null, data);
   }
}
