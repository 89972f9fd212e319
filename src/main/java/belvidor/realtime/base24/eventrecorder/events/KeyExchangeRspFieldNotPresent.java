/*
 * Builds a Warning and OperationalIssue event record whose parameter sources are the
 * InterchangeContext class and Integer 0. Each constructor forwards, with nulls for omitted
 * context, detail or previous-data buffer, to the three-argument one that passes the fixed
 * constants to AEventRecord. Only static constants are held.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class KeyExchangeRspFieldNotPresent extends AEventRecord
{
    /**
     * One context class and one Integer; the superclass receives them in this order.
     */
    private static final Object[]           PARAM_SOURCES             =
                                                      new Object[]{InterchangeContext.class, new Integer(0)};
    /**
     * Left null along with CLOSES_SUPPORT_IDS, so both close arguments to super are null.
     */
    private static final int[]              CLOSES                    =
                                                      null;
    private static final int[]              CLOSES_SUPPORT_IDS        =
                                                      null;
    private static final String             SUPPORT_INTERFACE         =
                                                      "base24";
    /**
     * SUPPORT_ID is computed from this value by AEventRecord.getLowWord; changing the id moves
     * both.
     */
    public static final int                 EVENT_ID                  =
                                                      0x80002728;
    public static final int                 SUPPORT_ID                =
                                                      AEventRecord.getLowWord(EVENT_ID);

    public KeyExchangeRspFieldNotPresent()
    {
        this(null, null, null);
    }

    /**
     * Calling this, or any one-argument constructor, with a bare null fails to compile: byte[] and
     * AContext[] overloads are equally specific.
     */
    public KeyExchangeRspFieldNotPresent(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public KeyExchangeRspFieldNotPresent(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public KeyExchangeRspFieldNotPresent(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * Overload resolution prefers this over the Object[] detail constructor for any AContext[]
     * argument.
     */
    public KeyExchangeRspFieldNotPresent(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public KeyExchangeRspFieldNotPresent(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public KeyExchangeRspFieldNotPresent(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public KeyExchangeRspFieldNotPresent(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // Warning needs no qualification here since it is imported; the array is rebuilt per
        // record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{Warning.getInstance(), OperationalIssue
                .getInstance()}, in_context, in_detail, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
