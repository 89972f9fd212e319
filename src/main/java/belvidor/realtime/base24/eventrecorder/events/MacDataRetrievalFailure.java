/*
 * Builds an Error and OperationalIssue event record whose only parameter source is the
 * ExceptionContext class, not the InterchangeContext used by sibling events. Each constructor
 * passes null for whichever of context, detail or previous-data buffer is missing and chains to
 * the three-argument one, which hands the static constants to AEventRecord. The class stores
 * nothing per instance.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;

public class MacDataRetrievalFailure extends AEventRecord
{
    /**
     * Only ExceptionContext, with no Integer entries; every other event shown here names
     * InterchangeContext instead.
     */
    private static final Object[]           PARAM_SOURCES          =
                                                    new Object[]{ExceptionContext.class};

    /**
     * Null, like CLOSES_SUPPORT_IDS, so no close arrays are passed to super.
     */
    private static final int[]              CLOSES                 =
                                                    null;
    private static final int[]              CLOSES_SUPPORT_IDS     =
                                                    null;
    private static final String             SUPPORT_INTERFACE      =
                                                    "base24";
    /**
     * Public id from which AEventRecord.getLowWord computes SUPPORT_ID; the two change together.
     */
    public static final int                 EVENT_ID               =
                                                    0xc0002740;
    public static final int                 SUPPORT_ID             =
                                                    AEventRecord.getLowWord(EVENT_ID);

    public MacDataRetrievalFailure()
    {
        this(null, null, null);
    }

    /**
     * A literal null argument is ambiguous between this and the AContext[] overload, so it will
     * not compile without a cast.
     */
    public MacDataRetrievalFailure(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public MacDataRetrievalFailure(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public MacDataRetrievalFailure(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * Preferred over the Object[] detail constructor for AContext[] arguments, since AContext[] is
     * the more specific type.
     */
    public MacDataRetrievalFailure(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public MacDataRetrievalFailure(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public MacDataRetrievalFailure(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public MacDataRetrievalFailure(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Error is fully qualified so it is not taken as java.lang.Error; the categories are Error
        // then OperationalIssue.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                OperationalIssue.getInstance()}, in_context, in_detail,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
