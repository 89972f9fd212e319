/*
 * Defines a base24 Warning and OperationalIssue event record sourcing its parameter from
 * InterchangeContext. The six narrower constructors supply null for whatever they leave out and
 * delegate to the three-argument one. That constructor forwards everything, together with fixed
 * identifiers and a fresh category array, to the AEventRecord base.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class CannotProcessIssuerReconRspFromRemote extends AEventRecord
{
    /**
     * One parameter source, InterchangeContext.class, which the base constructor receives
     * alongside the supplied values.
     */
    private static final Object[] PARAM_SOURCES =
    {
        InterchangeContext.class
    };
    
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -2147473632;
    /**
     * Derived from EVENT_ID by AEventRecord.getLowWord as the class loads.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public CannotProcessIssuerReconRspFromRemote()
    {
        this(null, null, null);
    }

    /**
     * Supplies contexts and data but no parameter values, so the base gets null for those.
     */
    public CannotProcessIssuerReconRspFromRemote(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    /**
     * Leaves the data null. Use the three-argument form to attach both values and data
     * bytes.
     */
    public CannotProcessIssuerReconRspFromRemote(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public CannotProcessIssuerReconRspFromRemote(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // The category order is fixed per instance, with Warning ahead of OperationalIssue.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CannotProcessIssuerReconRspFromRemote(byte[] data)
    {
        this(null, null, data);
    }

    public CannotProcessIssuerReconRspFromRemote(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public CannotProcessIssuerReconRspFromRemote(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
