/*
 * Defines a base24 event record tagged as a Warning and an OperationalIssue. Each of the seven
 * constructors ends in the three-argument form, which fills in null for any contexts, parameter
 * values or data bytes it was not given. That form then passes the fixed identifiers, the
 * categories and the static parameter sources to the AEventRecord base.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class AcquirerReconRspFromRemoteDropped extends AEventRecord
{
    /**
     * Names InterchangeContext.class as the single parameter source; the base constructor receives
     * it next to whatever parameter values the caller supplies.
     */
    private static final Object[] PARAM_SOURCES =
    {
        InterchangeContext.class
    };
    
    /**
     * Both close arrays stay null, so the base constructor receives null for them, not an empty
     * array.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -2147473635;
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord when the class initialises, so editing
     * EVENT_ID changes this value as well.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public AcquirerReconRspFromRemoteDropped()
    {
        this(null, null, null);
    }

    public AcquirerReconRspFromRemoteDropped(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public AcquirerReconRspFromRemoteDropped(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public AcquirerReconRspFromRemoteDropped(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // A fresh two-element category array is built on every construction, Warning first and
        // OperationalIssue second.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public AcquirerReconRspFromRemoteDropped(byte[] data)
    {
        this(null, null, data);
    }

    public AcquirerReconRspFromRemoteDropped(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public AcquirerReconRspFromRemoteDropped(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
