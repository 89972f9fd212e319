/*
 * Defines an error event record whose parameter sources are the InterchangeContext class and the
 * integers 0, 1 and 2. The shorter constructors supply null for what they omit and delegate to the
 * three-argument constructor, which is the only one that calls the superclass.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class IncorrectAdditionalDataSubfield extends AEventRecord {
    /**
     * Held in an Object[] because it mixes a Class with boxed Integers; the whole list is passed,
     * in this order, on every construction.
     */
    private static final Object[] PARAM_SOURCES = { 
        InterchangeContext.class,
        new Integer(0),
        new Integer(1), 
        new Integer(2) };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    public static final int EVENT_ID = 0xC0002730;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public IncorrectAdditionalDataSubfield() {
        this(null, null, null);
    }

    public IncorrectAdditionalDataSubfield(AContext[] context, Object[] detail, byte[] data) {
        // Receives, in this order, the event id, interface name, support id, categories, the
        // caller's context and detail, the parameter sources, the two null closing arrays and the
        // caller's data.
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
    
    public IncorrectAdditionalDataSubfield(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public IncorrectAdditionalDataSubfield(Object[] detail) {
        this(null, detail, null);
    }

    public IncorrectAdditionalDataSubfield(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public IncorrectAdditionalDataSubfield(AContext[] context) {
        this(context, null, null);
    }

    public IncorrectAdditionalDataSubfield(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public IncorrectAdditionalDataSubfield(byte[] data) {
        this(null, null, data);
    }
}
