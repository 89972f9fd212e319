/*
 * Builds an Informational and OperationalIssue event record with the InterchangeContext class and
 * Integer 0 as parameter sources. Seven constructors fill missing context, detail or previous-data
 * arguments with null and chain to the last, which supplies AEventRecord with the per-class
 * constants. The class adds no fields beyond those constants.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class KeyExchangeSuccessful extends AEventRecord
{
    /**
     * Parameter sources for the superclass: the context class first, then Integer 0.
     */
    private static final Object[]           PARAM_SOURCES          =
                                                    new Object[]{InterchangeContext.class, new Integer(0)};

    /**
     * Null, and so is CLOSES_SUPPORT_IDS; no close arrays are passed.
     */
    private static final int[]              CLOSES                 =
                                                    null;
    private static final int[]              CLOSES_SUPPORT_IDS     =
                                                    null;
    private static final String             SUPPORT_INTERFACE      =
                                                    "base24";
    /**
     * Public id for matching records; AEventRecord.getLowWord turns it into SUPPORT_ID.
     */
    public static final int                 EVENT_ID               =
                                                    0x40002714;
    public static final int                 SUPPORT_ID             =
                                                    AEventRecord.getLowWord(EVENT_ID);

    public KeyExchangeSuccessful()
    {
        this(null, null, null);
    }

    /**
     * An untyped null argument is ambiguous between this and the AContext[] constructor; cast it
     * to the intended type.
     */
    public KeyExchangeSuccessful(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public KeyExchangeSuccessful(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public KeyExchangeSuccessful(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * Wins over the Object[] detail overload when the argument is typed AContext[].
     */
    public KeyExchangeSuccessful(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public KeyExchangeSuccessful(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public KeyExchangeSuccessful(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public KeyExchangeSuccessful(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Categories are Informational and OperationalIssue, in a new array for each record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{Informational.getInstance(), OperationalIssue
                .getInstance()}, in_context, in_detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
