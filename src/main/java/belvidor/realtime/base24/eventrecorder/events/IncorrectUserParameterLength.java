/*
 * Defines an error event record for an interchange whose parameter sources are the
 * InterchangeContext class and the integers 0 and 1. The class holds only fixed values, and its
 * constructors differ only in which of context, detail and data the caller gives, with null passed
 * for the rest.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class IncorrectUserParameterLength extends AEventRecord {
    private static final Object[] PARAM_SOURCES = { 
        InterchangeContext.class,
        new Integer(0),
        new Integer(1) };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    /**
     * A compile-time constant, copied into any class that reads it when that class is compiled.
     */
    public static final int EVENT_ID = 0xC000272F;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public IncorrectUserParameterLength() {
        this(null, null, null);
    }

    public IncorrectUserParameterLength(AContext[] context, Object[] detail, byte[] data) {
        // A new category array is created for each record; Error is fully qualified because the
        // bare name would refer to java.lang.Error.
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
    
    public IncorrectUserParameterLength(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public IncorrectUserParameterLength(Object[] detail) {
        this(null, detail, null);
    }

    public IncorrectUserParameterLength(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public IncorrectUserParameterLength(AContext[] context) {
        this(context, null, null);
    }

    public IncorrectUserParameterLength(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    /**
     * Supplies raw data alone; null goes to the superclass for context and detail.
     */
    public IncorrectUserParameterLength(byte[] data) {
        this(null, null, data);
    }
}
