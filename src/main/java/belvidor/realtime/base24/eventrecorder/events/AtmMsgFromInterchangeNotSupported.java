/*
 * Defines a base24 event record in the Warning and OperationalIssue categories whose parameter
 * sources come from two contexts. The overloads differ only in which of contexts, parameter values
 * and data bytes they take, leaving the rest null. The three-argument constructor then hands
 * everything to the AEventRecord base.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class AtmMsgFromInterchangeNotSupported extends AEventRecord
{
    /**
     * Two sources in a fixed order, MessageContext then InterchangeContext; the base constructor
     * receives them exactly as listed, so reordering changes what it gets at each position.
     */
    private static final Object[] PARAM_SOURCES =
    {
        MessageContext.class, InterchangeContext.class
    };
    
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -2147473628;
    /**
     * Derived from EVENT_ID via AEventRecord.getLowWord when the class loads.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public AtmMsgFromInterchangeNotSupported()
    {
        this(null, null, null);
    }

    public AtmMsgFromInterchangeNotSupported(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public AtmMsgFromInterchangeNotSupported(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public AtmMsgFromInterchangeNotSupported(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // Passes the caller's contexts, values and data together with the constant identifiers, a
        // new category array and the static sources.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public AtmMsgFromInterchangeNotSupported(byte[] data)
    {
        this(null, null, data);
    }

    public AtmMsgFromInterchangeNotSupported(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public AtmMsgFromInterchangeNotSupported(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
