/*
 * Describes one event record type for the base24 interface. Every constructor ends in the
 * three-argument one, which passes the superclass this class's fixed identifiers, categories and
 * parameter sources along with the caller's context, detail and raw data, using null for whatever
 * a shorter constructor leaves out.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class CutoffSuccessful extends AEventRecord {
    private static final Object[] PARAM_SOURCES = { InterchangeContext.class };

    private static final int[] CLOSES = null;

    private static final int[] CLOSES_SUPPORT_IDS = null;

    private static final String SUPPORT_INTERFACE = "base24";

    /**
     * A compile-time constant, so classes that read it get the value copied in when they are
     * compiled and need recompiling if it changes.
     */
    public static final int EVENT_ID = 0x40002711;

    /**
     * Computed by a method call, so it is not a constant; it is set once, from EVENT_ID, when the
     * class is initialized.
     */
    public static final int SUPPORT_ID = getLowWord(EVENT_ID);

    public CutoffSuccessful() {
        this(null, null, null);
    }

    public CutoffSuccessful(AContext[] context, Object[] detail, byte[] data) {
        super(
              EVENT_ID, 
              SUPPORT_INTERFACE, 
              SUPPORT_ID, 
              new ACategory[] { 
                  Informational.getInstance(),
                  OperationalIssue.getInstance() }, 
              context, 
              detail, 
              PARAM_SOURCES, 
              CLOSES, 
              CLOSES_SUPPORT_IDS, 
              data);
    }
    
    public CutoffSuccessful(AContext[] context, Object[] detail) {
        this(context, detail, null);
    }

    public CutoffSuccessful(Object[] detail) {
        this(null, detail, null);
    }

    public CutoffSuccessful(Object[] detail, byte[] data) {
        this(null, detail, data);
    }

    public CutoffSuccessful(AContext[] context) {
        this(context, null, null);
    }

    public CutoffSuccessful(AContext[] context, byte[] data) {
        this(context, null, data);
    }

    public CutoffSuccessful(byte[] data) {
        this(null, null, data);
    }
}
