/*
 * Defines a base24 Warning and OperationalIssue event record whose one parameter source is
 * InterchangeContext. The overloads narrow the argument list and forward nulls for what they omit.
 * Only the three-argument constructor calls AEventRecord, adding the static identifiers, the
 * sources and the null close arrays.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class CannotProcessAcquirerReconRspFromRemote extends AEventRecord
{
    /**
     * Lists only InterchangeContext.class, so the base constructor gets exactly one source for
     * this record.
     */
    private static final Object[] PARAM_SOURCES =
    {
        InterchangeContext.class
    };
    
    /**
     * Close arrays are null, not empty, when handed to the base constructor.
     */
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -2147473633;
    /**
     * Follows EVENT_ID through AEventRecord.getLowWord, evaluated once at class initialisation.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * With no contexts, values or data, every argument reaching the base constructor except
     * the fixed ones is null.
     */
    public CannotProcessAcquirerReconRspFromRemote()
    {
        this(null, null, null);
    }

    public CannotProcessAcquirerReconRspFromRemote(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public CannotProcessAcquirerReconRspFromRemote(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public CannotProcessAcquirerReconRspFromRemote(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // Warning comes first and OperationalIssue second in the new array built for each
        // instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * Data-only construction: contexts and parameter values both reach the base as null.
     */
    public CannotProcessAcquirerReconRspFromRemote(byte[] data)
    {
        this(null, null, data);
    }

    public CannotProcessAcquirerReconRspFromRemote(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public CannotProcessAcquirerReconRspFromRemote(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
