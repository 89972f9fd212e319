/*
 * Defines the warning-level operational event recorded when handling a sink message cannot
 * retrieve its entry from the sink hashtable. Unlike the interchange events, its only parameter is
 * the sink key, so no context class is imported or named in the parameter layout. The constructors
 * all feed the three-argument one, which passes identity, categories, layout and the caller's
 * arguments to AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

/** 
  * SinkHashtableRetrievalFailed is recorded when, whilst handling
  * a sink message, the corresponding entry cannot be retrieved
  * from the sink hashtable.
  * <br>
  * The event parameters are:
  * <pre>
  *      0. sinkKey - the key of the sink message attempting
  *                   to retrieve the entry.</pre>
  */
public class SinkHashtableRetrievalFailed extends AEventRecord
{
   /**
    * Entry 0, for the sinkKey parameter, is an Integer object rather than a context class such as
    * InterchangeContext.
    */
   private static final Object[] PARAM_SOURCES = 
      { new Integer(0), };

   private static final int[] CLOSES              = null;

   private static final int[] CLOSES_SUPPORT_IDS  = null;

   private static final String SUPPORT_INTERFACE  = "base24"; // name of interface on 
                                                              // which events are logged

   public static final int    EVENT_ID            = 0x80002727; 
   /**
    * Follows EVENT_ID through getLowWord when the class initializes, so changing EVENT_ID alone
    * keeps the two in step.
    */
   public static final int    SUPPORT_ID          = AEventRecord.getLowWord(EVENT_ID);

   public SinkHashtableRetrievalFailed()
   {
      this(null, null, null);
   }

   public SinkHashtableRetrievalFailed(AContext[] context,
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

   public SinkHashtableRetrievalFailed(AContext[] context,
                                       Object[] detail)
   {
      this(context, detail, null);
   }

   /**
    * Passes detail with null context and data; an AContext[] argument would bind to the AContext[]
    * overload instead, since that is the more specific match.
    */
   public SinkHashtableRetrievalFailed(Object[] detail)
   {
      this(null, detail, null);
   }

   public SinkHashtableRetrievalFailed(Object[] detail, byte[] data)
   {
      this(null, detail, data);
   }

   public SinkHashtableRetrievalFailed(AContext[] context)
   {
      this(context, null, null);
   }

   public SinkHashtableRetrievalFailed(AContext[] context, byte[] data)
   {
      this(context, null, data);
   }

   public SinkHashtableRetrievalFailed(byte[] data)
   {
      this(null, null, data);
   }
}
