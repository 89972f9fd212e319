/*
 * Declares an error event record tied to an interchange. Its three parameter sources are the
 * InterchangeContext class followed by the integers 0 and 1, and every constructor forwards to the
 * three-argument one, which sends them to the superclass with the class's fixed ids, interface
 * name and Error and OperationalIssue categories.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class IncompatibleAdditionalDataUserParameter extends AEventRecord {
    private static final Object[] PARAM_SOURCES = { 
        InterchangeContext.class,
        new Integer(0),
        new Integer(1) };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    public static final int EVENT_ID = 0xC0002731;

    /**
     * Set from EVENT_ID through the inherited getLowWord at class initialization, so it is not a
     * compile-time constant and is not inlined into readers.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public IncompatibleAdditionalDataUserParameter() {
        this(null, null, null);
    }

    public IncompatibleAdditionalDataUserParameter(AContext[] context, Object[] detail, byte[] data) {
        // Error is fully qualified because the simple name Error means java.lang.Error in this
        // file, and that class has no getInstance.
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
    
    public IncompatibleAdditionalDataUserParameter(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public IncompatibleAdditionalDataUserParameter(Object[] detail) {
        this(null, detail, null);
    }

    public IncompatibleAdditionalDataUserParameter(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public IncompatibleAdditionalDataUserParameter(AContext[] context) {
        this(context, null, null);
    }

    public IncompatibleAdditionalDataUserParameter(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    /**
     * Only the raw data is supplied; context and detail reach the superclass as null.
     */
    public IncompatibleAdditionalDataUserParameter(byte[] data) {
        this(null, null, data);
    }
}
