/*
 * Defines a base24 Warning and OperationalIssue event record with MessageContext as its only
 * parameter source. The constructors chain into the three-argument form, which is the only one
 * that calls the AEventRecord base; omitted arguments arrive there as null.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class AtmMsgFromTmNotSupported extends AEventRecord
{
    /**
     * A single source, MessageContext.class; unlike the interchange records, no InterchangeContext
     * is listed.
     */
    private static final Object[] PARAM_SOURCES =
    {
        MessageContext.class
    };
    
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -2147473627;
    /**
     * Obtained from EVENT_ID through AEventRecord.getLowWord at class initialisation.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public AtmMsgFromTmNotSupported()
    {
        this(null, null, null);
    }

    public AtmMsgFromTmNotSupported(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public AtmMsgFromTmNotSupported(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public AtmMsgFromTmNotSupported(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // Categories are rebuilt per instance as a two-element array, Warning then
        // OperationalIssue.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            Warning.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    /**
     * A record built from data bytes alone reaches the base with null contexts and null parameter
     * values.
     */
    public AtmMsgFromTmNotSupported(byte[] data)
    {
        this(null, null, data);
    }

    public AtmMsgFromTmNotSupported(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public AtmMsgFromTmNotSupported(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
