/*
 * Builds an Error and OperationalIssue event record for AEventRecord, using the InterchangeContext
 * class and Integer 0 as parameter sources. Every constructor ends in the three-argument one;
 * unsupplied context, detail and previous-data arguments become null on the way. The class keeps
 * only static constants.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class KeyExchangeFailed extends AEventRecord
{
    /**
     * Context class first, then one Integer; sibling events vary this list, so it is not shared.
     */
    private static final Object[]           PARAM_SOURCES          =
                                                    new Object[]{InterchangeContext.class, new Integer(0)};

    /**
     * Null, matching CLOSES_SUPPORT_IDS, so no close arrays reach the superclass.
     */
    private static final int[]              CLOSES                 =
                                                    null;
    private static final int[]              CLOSES_SUPPORT_IDS     =
                                                    null;
    private static final String             SUPPORT_INTERFACE      =
                                                    "base24";
    /**
     * SUPPORT_ID is calculated from this id through AEventRecord.getLowWord, so the two are never
     * set independently.
     */
    public static final int                 EVENT_ID               =
                                                    0xc0002736;
    public static final int                 SUPPORT_ID             =
                                                    AEventRecord.getLowWord(EVENT_ID);

    public KeyExchangeFailed()
    {
        this(null, null, null);
    }

    /**
     * new KeyExchangeFailed(null) does not compile because the byte[] and AContext[] overloads
     * tie; cast the null.
     */
    public KeyExchangeFailed(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public KeyExchangeFailed(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public KeyExchangeFailed(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * An AContext[] binds here before the Object[] detail overload, so contexts are never taken as
     * detail without a cast.
     */
    public KeyExchangeFailed(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public KeyExchangeFailed(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public KeyExchangeFailed(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public KeyExchangeFailed(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Error carries its full package name because, left bare, it would mean java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                OperationalIssue.getInstance()}, in_context, in_detail,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
