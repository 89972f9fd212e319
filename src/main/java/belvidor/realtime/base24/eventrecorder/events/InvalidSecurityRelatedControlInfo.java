/*
 * Builds an event record tagged with the Error and OperationalIssue categories, whose fixed
 * settings are held in static constants and handed to AEventRecord. Every constructor chains into
 * the three-argument one, passing null for any of context, detail or previous-data buffer the
 * caller leaves out. The class keeps no per-instance state of its own.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class InvalidSecurityRelatedControlInfo extends AEventRecord
{
    /**
     * Passed to the superclass as its parameter-source list: the InterchangeContext class, then
     * the Integer 0. Other events here list zero, one or two Integers, so this entry is set per
     * event.
     */
    private static final Object[]           PARAM_SOURCES                  =
                                                   new Object[]{InterchangeContext.class, new Integer(0)};

    /**
     * Null, like CLOSES_SUPPORT_IDS, so the superclass gets null for both close arrays; they
     * travel side by side in the super call.
     */
    private static final int[]              CLOSES                         =
                                                   null;
    private static final int[]              CLOSES_SUPPORT_IDS             =
                                                   null;
    private static final String             SUPPORT_INTERFACE              =
                                                   "base24";
    /**
     * Public so callers can match records by id; SUPPORT_ID is computed from it through
     * AEventRecord.getLowWord, so changing this changes that too.
     */
    public static final int                 EVENT_ID                       =
                                                   0xc0002735;
    public static final int                 SUPPORT_ID                     =
                                                   AEventRecord
                                                           .getLowWord(EVENT_ID);

    public InvalidSecurityRelatedControlInfo()
    {
        this(null, null, null);
    }

    /**
     * A literal null passed to a one-argument constructor does not compile, because the byte[] and
     * AContext[] overloads are equally specific; cast it to choose.
     */
    public InvalidSecurityRelatedControlInfo(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public InvalidSecurityRelatedControlInfo(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public InvalidSecurityRelatedControlInfo(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * An AContext[] argument binds here, not to the Object[] detail overload, since AContext[] is
     * the more specific type.
     */
    public InvalidSecurityRelatedControlInfo(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public InvalidSecurityRelatedControlInfo(AContext[] in_context,
            byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public InvalidSecurityRelatedControlInfo(AContext[] in_context,
            Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public InvalidSecurityRelatedControlInfo(AContext[] in_context,
            Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Error is fully qualified because the bare name would resolve to java.lang.Error; a fresh
        // category array is built for each record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                OperationalIssue.getInstance()}, in_context, in_detail,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
