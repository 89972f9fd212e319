/*
 * Declares an error event record for an interchange with four parameter sources: the
 * InterchangeContext class and the integers 0 to 2. Every other constructor ends in the
 * three-argument one, so the fixed class values reach the superclass however the record is built.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class IncorrectNrOfUserParameters extends AEventRecord {
    private static final Object[] PARAM_SOURCES = { 
        InterchangeContext.class,
        new Integer(0),
        new Integer(1), 
        new Integer(2) };

    /**
     * Left null together with CLOSES_SUPPORT_IDS; both are passed side by side to the superclass.
     */
    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    public static final int EVENT_ID = 0xC000272C;

    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public IncorrectNrOfUserParameters() {
        this(null, null, null);
    }

    public IncorrectNrOfUserParameters(AContext[] context, Object[] detail, byte[] data) {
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
    
    public IncorrectNrOfUserParameters(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    /**
     * The one-array overloads take Object[], AContext[] and byte[]. An AContext[] argument binds
     * to the AContext[] constructor because it is the more specific match, and a bare null fits
     * none uniquely, so it does not compile.
     */
    public IncorrectNrOfUserParameters(Object[] detail) {
        this(null, detail, null);
    }

    public IncorrectNrOfUserParameters(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public IncorrectNrOfUserParameters(AContext[] context) {
        this(context, null, null);
    }

    public IncorrectNrOfUserParameters(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public IncorrectNrOfUserParameters(byte[] data) {
        this(null, null, data);
    }
}
