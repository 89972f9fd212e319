/*
 * Declares an error event record whose constructors all delegate to the three-argument one. It
 * differs from its neighbours only in its event id, its category pair and a parameter-source list
 * of three boxed integers, all fixed per class and passed to the superclass on every construction.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class DuplicateSimpleInterchangeName extends AEventRecord {
    /**
     * One array shared by every instance, because it is static; the superclass receives the same
     * reference each time.
     */
    private static final Object[] PARAM_SOURCES = { 
        new Integer(0),
        new Integer(1),
        new Integer(2) };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    public static final int EVENT_ID = 0xC000274B;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public DuplicateSimpleInterchangeName() {
        this(null, null, null);
    }

    public DuplicateSimpleInterchangeName(AContext[] context, Object[] detail, byte[] data) {
        // Error is named in full because the bare name Error would resolve to java.lang.Error,
        // which is always in scope and has no getInstance method.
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
    
    public DuplicateSimpleInterchangeName(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public DuplicateSimpleInterchangeName(Object[] detail) {
        this(null, detail, null);
    }

    public DuplicateSimpleInterchangeName(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public DuplicateSimpleInterchangeName(AContext[] context) {
        this(context, null, null);
    }

    public DuplicateSimpleInterchangeName(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public DuplicateSimpleInterchangeName(byte[] data) {
        this(null, null, data);
    }
}
