/*
 * Builds a Warning and OperationalIssue event record whose parameter sources are the
 * InterchangeContext class plus the Integers 0 and 1. Seven convenience constructors supply null
 * for missing context, detail or previous-data arguments and delegate to the last constructor,
 * which alone calls AEventRecord. State is limited to the static constants below.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class KeyExchangeError extends AEventRecord
{
    /**
     * The InterchangeContext class, then Integer 0 and Integer 1, handed to the superclass in that
     * order.
     */
    private static final Object[]           PARAM_SOURCES             =
                                                      new Object[]{InterchangeContext.class, new Integer(0),
                                                              new Integer(1)};
    /**
     * No close ids: this and CLOSES_SUPPORT_IDS are both null.
     */
    private static final int[]              CLOSES                    =
                                                      null;
    private static final int[]              CLOSES_SUPPORT_IDS        =
                                                      null;
    private static final String             SUPPORT_INTERFACE         =
                                                      "base24";
    /**
     * Exposed so code can compare ids; changing it also shifts SUPPORT_ID, which getLowWord
     * computes from it.
     */
    public static final int                 EVENT_ID                  =
                                                      0x80002747;
    public static final int                 SUPPORT_ID                =
                                                      AEventRecord.getLowWord(EVENT_ID);

    public KeyExchangeError()
    {
        this(null, null, null);
    }

    /**
     * Passing an untyped null to any single-argument constructor is a compile error, since byte[]
     * and AContext[] are equally specific.
     */
    public KeyExchangeError(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public KeyExchangeError(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public KeyExchangeError(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * Takes precedence over the Object[] constructor for AContext[] arguments, because AContext[]
     * is the narrower parameter type.
     */
    public KeyExchangeError(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public KeyExchangeError(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public KeyExchangeError(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public KeyExchangeError(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Categories are Warning then OperationalIssue, in a new array per record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{Warning.getInstance(), OperationalIssue
                .getInstance()}, in_context, in_detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
