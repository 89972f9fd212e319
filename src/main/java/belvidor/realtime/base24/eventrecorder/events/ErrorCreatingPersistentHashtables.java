/*
 * Declares an error event record that takes no parameter sources. Its constructors all lead to the
 * three-argument form, which forwards the caller's context, detail and data, or null for any
 * omitted, together with the class's fixed ids, interface name and categories.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class ErrorCreatingPersistentHashtables extends AEventRecord {
    /**
     * Null here, unlike the sibling event classes, so the superclass gets no parameter sources for
     * this event.
     */
    private static final Object[] PARAM_SOURCES = null;

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    public static final int EVENT_ID = 0xC0002742;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public ErrorCreatingPersistentHashtables() {
        this(null, null, null);
    }

    public ErrorCreatingPersistentHashtables(AContext[] context, Object[] detail, byte[] data) {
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
    
    /**
     * A call with two bare nulls is ambiguous between this constructor and the two that end in
     * byte[]; casting the second argument to Object[] or byte[] settles which one runs.
     */
    public ErrorCreatingPersistentHashtables(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public ErrorCreatingPersistentHashtables(Object[] detail) {
        this(null, detail, null);
    }

    public ErrorCreatingPersistentHashtables(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public ErrorCreatingPersistentHashtables(AContext[] context) {
        this(context, null, null);
    }

    public ErrorCreatingPersistentHashtables(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public ErrorCreatingPersistentHashtables(byte[] data) {
        this(null, null, data);
    }

}
