/*
 * Defines a base24 event record in the Informational and OperationalIssue categories, with
 * InterchangeContext as its parameter source. The overloads fill in null for any omitted contexts,
 * values or data and call the three-argument constructor. Only that constructor reaches
 * AEventRecord, adding the fixed identifiers, sources and null close arrays.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class CutoffFromRemoteSuccessful extends AEventRecord
{
    /**
     * InterchangeContext.class is the only entry, so the base constructor sees a single source.
     */
    private static final Object[] PARAM_SOURCES =
    {
        InterchangeContext.class
    };
    
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    /**
     * Unlike the other records here, this EVENT_ID is a positive value.
     */
    public static final int EVENT_ID = 1073751826;
    /**
     * Follows EVENT_ID through AEventRecord.getLowWord, computed once when the class initialises.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public CutoffFromRemoteSuccessful()
    {
        this(null, null, null);
    }

    public CutoffFromRemoteSuccessful(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    /**
     * No data bytes are attached through this overload, so the base constructor receives null
     * for them.
     */
    public CutoffFromRemoteSuccessful(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public CutoffFromRemoteSuccessful(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // Informational takes the first slot in the category array, where the other records put
        // Warning or Error.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            Informational.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CutoffFromRemoteSuccessful(byte[] data)
    {
        this(null, null, data);
    }

    public CutoffFromRemoteSuccessful(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public CutoffFromRemoteSuccessful(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
