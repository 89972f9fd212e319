/*
 * Builds a Warning and OperationalIssue event record for AEventRecord, with fixed id, support id,
 * interface name "base24" and a single-entry parameter-source list. Each shorter constructor
 * forwards to the three-argument one with null in place of whatever context, detail or
 * previous-data buffer was not given. No instance fields are declared here.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class IssuerReconRspFromRemoteDropped extends AEventRecord
{
    /**
     * Only the InterchangeContext class, with no Integer entries, unlike most sibling events that
     * add one or two.
     */
    private static final Object[]           PARAM_SOURCES             =
                                                      new Object[]{InterchangeContext.class};
    /**
     * Null together with CLOSES_SUPPORT_IDS; the super call receives both as null.
     */
    private static final int[]              CLOSES                    =
                                                      null;
    private static final int[]              CLOSES_SUPPORT_IDS        =
                                                      null;
    private static final String             SUPPORT_INTERFACE         =
                                                      "base24";
    /**
     * Public event id; SUPPORT_ID is derived from it at class initialization by
     * AEventRecord.getLowWord.
     */
    public static final int                 EVENT_ID                  =
                                                      0x8000271e;
    public static final int                 SUPPORT_ID                =
                                                      AEventRecord.getLowWord(EVENT_ID);

    /**
     * All three inputs null: a record carrying only the class constants.
     */
    public IssuerReconRspFromRemoteDropped()
    {
        this(null, null, null);
    }

    public IssuerReconRspFromRemoteDropped(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    /**
     * A bare null argument cannot pick between this, the byte[] and the AContext[] forms; the
     * caller must cast.
     */
    public IssuerReconRspFromRemoteDropped(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public IssuerReconRspFromRemoteDropped(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * Chosen over the Object[] overload whenever the argument's static type is AContext[].
     */
    public IssuerReconRspFromRemoteDropped(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public IssuerReconRspFromRemoteDropped(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public IssuerReconRspFromRemoteDropped(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public IssuerReconRspFromRemoteDropped(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Warning is imported directly, so no qualification is needed; the category array is new
        // on every construction.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{Warning.getInstance(), OperationalIssue
                .getInstance()}, in_context, in_detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
