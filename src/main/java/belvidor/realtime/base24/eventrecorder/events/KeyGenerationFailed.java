/*
 * Builds an Error and OperationalIssue event record for AEventRecord, with parameter sources of
 * the InterchangeContext class and Integer 0. Every constructor but the last passes null for
 * absent context, detail or previous-data arguments and delegates to that last one, the only
 * caller of super. Only static constants are kept.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class KeyGenerationFailed extends AEventRecord
{
    /**
     * The context class plus Integer 0, given to the superclass in that order.
     */
    private static final Object[]           PARAM_SOURCES          =
                                                    new Object[]{InterchangeContext.class, new Integer(0)};

    /**
     * Null, paired with a null CLOSES_SUPPORT_IDS, so no close arrays go to super.
     */
    private static final int[]              CLOSES                 =
                                                    null;
    private static final int[]              CLOSES_SUPPORT_IDS     =
                                                    null;
    private static final String             SUPPORT_INTERFACE      =
                                                    "base24";
    /**
     * Public id; SUPPORT_ID is derived from it by AEventRecord.getLowWord when the class is
     * initialized.
     */
    public static final int                 EVENT_ID               =
                                                    0xc0002737;
    public static final int                 SUPPORT_ID             =
                                                    AEventRecord.getLowWord(EVENT_ID);

    public KeyGenerationFailed()
    {
        this(null, null, null);
    }

    /**
     * new KeyGenerationFailed(null) will not compile, because the byte[] and AContext[] overloads
     * tie for a literal null.
     */
    public KeyGenerationFailed(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public KeyGenerationFailed(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public KeyGenerationFailed(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * Chosen over the Object[] constructor whenever the argument is declared AContext[].
     */
    public KeyGenerationFailed(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public KeyGenerationFailed(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public KeyGenerationFailed(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public KeyGenerationFailed(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Error is spelled out in full because the bare name would refer to java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                OperationalIssue.getInstance()}, in_context, in_detail,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
