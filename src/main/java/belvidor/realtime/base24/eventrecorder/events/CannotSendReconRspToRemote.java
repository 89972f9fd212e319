/*
 * Defines a base24 Warning and OperationalIssue event record with InterchangeContext as its only
 * parameter source. Each overload forwards to the three-argument constructor with null for the
 * arguments it lacks. That constructor alone invokes AEventRecord, supplying the static
 * identifiers, the sources and null close arrays.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class CannotSendReconRspToRemote extends AEventRecord
{
    /**
     * Holds the single source InterchangeContext.class, passed unchanged to the base constructor.
     */
    private static final Object[] PARAM_SOURCES =
    {
        InterchangeContext.class
    };
    
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -2147473631;
    /**
     * Obtained from EVENT_ID through AEventRecord.getLowWord at class initialisation, so the two
     * constants move together.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public CannotSendReconRspToRemote()
    {
        this(null, null, null);
    }

    /**
     * Passes the data through with no parameter values.
     */
    public CannotSendReconRspToRemote(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public CannotSendReconRspToRemote(AContext[] contexts, Object[] paramValues)
    {
        // Contexts and parameter values are passed, with the data left null.
        this(contexts, paramValues, null);
    }

    public CannotSendReconRspToRemote(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // A new array with Warning and OperationalIssue, in that order, is built for each record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CannotSendReconRspToRemote(byte[] data)
    {
        this(null, null, data);
    }

    public CannotSendReconRspToRemote(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public CannotSendReconRspToRemote(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
