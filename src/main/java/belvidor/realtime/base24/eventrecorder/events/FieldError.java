/*
 * Defines a warning-level event record tied to a message. All constructors flow into the
 * three-argument one, which hands the superclass fixed ids, the base24 interface name, a Warning
 * and OperationalIssue pair and two parameter sources: a MessageContext class and the integer 0.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class FieldError extends AEventRecord {
    /**
     * Typed Object[] because it mixes a Class object with a boxed Integer; their order is the
     * order the superclass receives.
     */
    private static final Object[] PARAM_SOURCES = { 
        MessageContext.class,
        new Integer(0) };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    public static final int EVENT_ID = 0x8000272B;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public FieldError() {
        this(null, null, null);
    }

    public FieldError(AContext[] context, Object[] detail, byte[] data) {
        // Warning is not imported in this file, so it is written with its full package name.
        super(
              EVENT_ID, 
              SUPPORT_INTERFACE, 
              SUPPORT_ID, 
              new ACategory[] { 
                  belvidor.realtime.sdk.eventrecorder.categories.Warning.getInstance(),
                  OperationalIssue.getInstance() }, 
              context, 
              detail, 
              PARAM_SOURCES, 
              CLOSES, 
              CLOSES_SUPPORT_IDS, 
              data);
    }
    
    public FieldError(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public FieldError(Object[] detail) {
        this(null, detail, null);
    }

    public FieldError(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public FieldError(AContext[] context) {
        this(context, null, null);
    }

    public FieldError(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    /**
     * With no context or detail, only the raw bytes reach the superclass; the other two slots get
     * null.
     */
    public FieldError(byte[] data) {
        this(null, null, data);
    }
}
