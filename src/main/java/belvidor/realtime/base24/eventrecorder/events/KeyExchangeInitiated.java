/*
 * Builds an Informational and OperationalIssue event record, handing AEventRecord its fixed id,
 * support id, interface name and parameter sources. The shorter constructors pass null for any
 * missing context, detail or previous-data argument and chain to the three-argument constructor,
 * which makes the only super call. No instance state is declared here.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class KeyExchangeInitiated extends AEventRecord
{
    /**
     * The InterchangeContext class followed by Integer 0, given to the superclass as its
     * parameter-source list.
     */
    private static final Object[]           PARAM_SOURCES             =
                                                      new Object[]{InterchangeContext.class, new Integer(0)};
    /**
     * Null, as is CLOSES_SUPPORT_IDS: this record passes no close arrays.
     */
    private static final int[]              CLOSES                    =
                                                      null;
    private static final int[]              CLOSES_SUPPORT_IDS        =
                                                      null;
    private static final String             SUPPORT_INTERFACE         =
                                                      "base24";
    /**
     * Publicly visible id; SUPPORT_ID below is taken from it by AEventRecord.getLowWord at class
     * load.
     */
    public static final int                 EVENT_ID                  =
                                                      0x40002713;
    public static final int                 SUPPORT_ID                =
                                                      AEventRecord.getLowWord(EVENT_ID);

    public KeyExchangeInitiated()
    {
        this(null, null, null);
    }

    /**
     * A literal null argument cannot choose among the single-argument overloads, since byte[] and
     * AContext[] neither outranks the other.
     */
    public KeyExchangeInitiated(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public KeyExchangeInitiated(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public KeyExchangeInitiated(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * Selected instead of the Object[] form for AContext[] arguments, AContext[] being the more
     * specific type.
     */
    public KeyExchangeInitiated(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public KeyExchangeInitiated(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public KeyExchangeInitiated(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public KeyExchangeInitiated(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Informational, then OperationalIssue, in a fresh array built on each construction.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{Informational.getInstance(), OperationalIssue
                .getInstance()}, in_context, in_detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
