/*
 * Builds an Error and OperationalIssue event record whose parameter sources name the
 * InterchangeContext class and the Integers 0 and 1. All eight constructors feed the last one,
 * filling each argument the caller omits with null before AEventRecord receives the per-class
 * constants. Only static constants live in this class.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class InvalidUserParameter extends AEventRecord
{
    /**
     * Two Integer entries follow the context class here, against one in several sibling events;
     * the superclass reads the list in this order.
     */
    private static final Object[]           PARAM_SOURCES          =
                                                    new Object[]{InterchangeContext.class, new Integer(0),
                                                            new Integer(1)};

    /**
     * Both close arrays are null, so this event passes no close list to the superclass.
     */
    private static final int[]              CLOSES                 =
                                                    null;
    private static final int[]              CLOSES_SUPPORT_IDS     =
                                                    null;
    private static final String             SUPPORT_INTERFACE      =
                                                    "base24";
    /**
     * Read-only id exposed to callers; SUPPORT_ID below depends on it via AEventRecord.getLowWord.
     */
    public static final int                 EVENT_ID               =
                                                    0xc000272e;
    public static final int                 SUPPORT_ID             =
                                                    AEventRecord.getLowWord(EVENT_ID);

    public InvalidUserParameter()
    {
        this(null, null, null);
    }

    /**
     * Note that new InvalidUserParameter(null) is ambiguous between the byte[] and AContext[]
     * overloads and will not compile without a cast.
     */
    public InvalidUserParameter(byte[] in_prevDataBuf)
    {
        this(null, null, in_prevDataBuf);
    }

    public InvalidUserParameter(Object[] in_detail)
    {
        this(null, in_detail, null);
    }

    public InvalidUserParameter(Object[] in_detail, byte[] in_prevDataBuf)
    {
        this(null, in_detail, in_prevDataBuf);
    }

    /**
     * Overload resolution sends any AContext[] here rather than to the Object[] detail form; cast
     * to Object[] to pass contexts as detail.
     */
    public InvalidUserParameter(AContext[] in_context)
    {
        this(in_context, null, null);
    }

    public InvalidUserParameter(AContext[] in_context, byte[] in_prevDataBuf)
    {
        this(in_context, null, in_prevDataBuf);
    }

    public InvalidUserParameter(AContext[] in_context, Object[] in_detail)
    {
        this(in_context, in_detail, null);
    }

    public InvalidUserParameter(AContext[] in_context, Object[] in_detail, byte[] in_prevDataBuf)
    {
        // The Error category is written with its full package name so it cannot be mistaken for
        // java.lang.Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]{
                belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(),
                OperationalIssue.getInstance()}, in_context, in_detail,
                PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, in_prevDataBuf);
    }
}
