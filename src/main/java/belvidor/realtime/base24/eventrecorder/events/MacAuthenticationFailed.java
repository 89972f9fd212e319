/*
 * Builds an Error and OperationalIssue event record whose fixed settings include the
 * InterchangeContext class and Integer 0 as parameter sources. All constructors converge on the
 * three-argument form, replacing any context, detail or previous-data argument the caller omits
 * with null before calling AEventRecord. No instance fields exist here.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class MacAuthenticationFailed extends AEventRecord
{
    /**
     * The InterchangeContext class followed by a single Integer, handed to the superclass.
     */
    private static final Object[]           PARAM_SOURCES          =
                                                    new Object[]{InterchangeContext.class, new Integer(0)};

    /**
     * Null alongside CLOSES_SUPPORT_IDS, so the super call gets no close arrays.
     */
    private static final int[]              CLOSES                 =
                                                    null;
    private static final int[]              CLOSES_SUPPORT_IDS     =
                                                    null;
    private static final String             SUPPORT_INTERFACE      =
                                                    "base24";
    /**
     * Visible to callers for id checks; SUPPORT_ID is computed from it with
     * AEventRecord.getLowWord.
     */
    public static final int                 EVENT_ID               =
                                                    0xc0002739;
    public static final int                 SUPPORT_ID             =
                                                    AEventRecord.getLowWord(EVENT_ID);

    public MacAuthenticationFailed()
    {
        this(null, null, null);
    }

    /**
     * A bare null argument cannot resolve between the byte[] and AContext[] constructors and fails
     * to compile; cast it.
     */
    public MacAuthenticationFailed(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public MacAuthenticationFailed(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public MacAuthenticationFailed(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * For AContext[] arguments this overload is picked ahead of the Object[] detail one.
     */
    public MacAuthenticationFailed(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public MacAuthenticationFailed(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public MacAuthenticationFailed(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public MacAuthenticationFailed(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // The full package name on Error keeps it from resolving to java.lang.Error; a new array
        // is made per record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                OperationalIssue.getInstance()}, in_context, in_detail,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
