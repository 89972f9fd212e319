/*
 * Declares an error event record whose one parameter source is the InterchangeContext class. Every
 * constructor other than the three-argument one forwards to it with null for omitted arguments,
 * and that constructor passes the superclass the fixed event id, support id, base24 interface name
 * and Error and OperationalIssue categories.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class InterchangeRecordRetrievalFailed extends AEventRecord {
    /**
     * Static and shared by all instances; it carries a Class object, not an instance of
     * InterchangeContext.
     */
    private static final Object[] PARAM_SOURCES = { InterchangeContext.class };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    public static final int EVENT_ID = 0xC0002734;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public InterchangeRecordRetrievalFailed() {
        this(null, null, null);
    }

    public InterchangeRecordRetrievalFailed(AContext[] context, Object[] detail, byte[] data) {
        // Error is spelled out in full because the unqualified name would resolve to
        // java.lang.Error; the category array itself is built anew for each record.
        super(
              EVENT_ID, 
              SUPPORT_INTERFACE, 
              SUPPORT_ID, 
              new ACategory[] { 
                  belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                  OperationalIssue.getInstance() }, 
              context, 
              detail, 
              PARAM_SOURCES, 
              CLOSES, 
              CLOSES_SUPPORT_IDS, 
              data);
    }
    
    public InterchangeRecordRetrievalFailed(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public InterchangeRecordRetrievalFailed(Object[] detail) {
        this(null, detail, null);
    }

    public InterchangeRecordRetrievalFailed(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public InterchangeRecordRetrievalFailed(AContext[] context) {
        this(context, null, null);
    }

    public InterchangeRecordRetrievalFailed(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public InterchangeRecordRetrievalFailed(byte[] data) {
        this(null, null, data);
    }
}
