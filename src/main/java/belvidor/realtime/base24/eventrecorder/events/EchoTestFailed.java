/*
 * Defines a warning-level event record. Any constructor reaches the three-argument form, which
 * sends the superclass its event and support ids, the interface name, a Warning and
 * OperationalIssue category pair and a single parameter source, the InterchangeContext class.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class EchoTestFailed extends AEventRecord {
    private static final Object[] PARAM_SOURCES = { InterchangeContext.class };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    public static final int EVENT_ID = 0x8000271A;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public EchoTestFailed() {
        this(null, null, null);
    }

    public EchoTestFailed(AContext[] context, Object[] detail, byte[] data) {
        // A fresh two-element category array is built on each construction, so no two records
        // share it; the category objects themselves come from each category's getInstance.
        super(
              EVENT_ID, 
              SUPPORT_INTERFACE, 
              SUPPORT_ID, 
              new ACategory[] { 
                  Warning.getInstance(),
                  OperationalIssue.getInstance() }, 
              context, 
              detail, 
              PARAM_SOURCES, 
              CLOSES, 
              CLOSES_SUPPORT_IDS, 
              data);
    }
    
    public EchoTestFailed(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public EchoTestFailed(Object[] detail) {
        this(null, detail, null);
    }

    public EchoTestFailed(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    /**
     * Passing a bare null here does not compile, since it fits this, the Object[] and the byte[]
     * constructors equally; cast it to the wanted array type.
     */
    public EchoTestFailed(AContext[] context) {
        this(context, null, null);
    }

    public EchoTestFailed(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public EchoTestFailed(byte[] data) {
        this(null, null, data);
    }

}
