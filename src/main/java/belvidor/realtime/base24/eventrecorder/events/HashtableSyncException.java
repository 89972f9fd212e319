/*
 * Declares a warning-level event record whose single parameter source is the integer 0. Each
 * shorter constructor fills its missing arguments with null and forwards to the three-argument
 * constructor, which adds the class's fixed ids, interface name and Warning and OperationalIssue
 * categories before calling the superclass.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;

public class HashtableSyncException extends AEventRecord {
    /**
     * One static array, so every record of this type is built from the same reference.
     */
    private static final Object[] PARAM_SOURCES = { new Integer(0) };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    /**
     * A compile-time constant that is inlined into callers at their compile time; SUPPORT_ID below
     * is derived from it.
     */
    public static final int EVENT_ID = 0x8000274A;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    /**
     * Passes null for context, detail and data alike, so only the fixed class values carry
     * information.
     */
    public HashtableSyncException() {
        this(null, null, null);
    }

    public HashtableSyncException(AContext[] context, Object[] detail, byte[] data) {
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
    
    public HashtableSyncException(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public HashtableSyncException(Object[] detail) {
        this(null, detail, null);
    }

    public HashtableSyncException(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public HashtableSyncException(AContext[] context) {
        this(context, null, null);
    }

    public HashtableSyncException(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public HashtableSyncException(byte[] data) {
        this(null, null, data);
    }
}
