/*
 * Defines an event record classed as both an error and an operational issue. Each constructor
 * takes some mix of contexts, parameter values and raw event data, and passes null for whatever it
 * does not take to the three-argument constructor. That constructor joins them with this class's
 * fixed event ID, interface name, categories and parameter sources, and hands everything to
 * AEventRecord, which is the only place the record's state is set.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class UnsupportedMessageFromTmForSlave extends AEventRecord
{
    /**
     * The interchange and message context classes, in that order, are passed to the superclass as
     * the parameter sources that sit beside the caller's paramValues.
     */
    private static final Object PARAM_SOURCES[] = { 
        InterchangeContext.class,
        MessageContext.class,
    };

    /**
     * Both closing arrays are null and reach the superclass unchanged.
     */
    private static final int[]  CLOSES             = null;
    private static final int[]  CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE  = "base24";

    public static final int EVENT_ID   = -1073731780;
    /**
     * Computed from EVENT_ID when the class is initialised, so editing EVENT_ID changes SUPPORT_ID
     * too.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public UnsupportedMessageFromTmForSlave()
    {
        this(null, null, null);
    }

    public UnsupportedMessageFromTmForSlave(AContext[] context, Object[] paramValues, byte[] eventData)
    {
        // Error is written with its full package because a bare Error would resolve to
        // java.lang.Error. A new category array is built for each instance.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, eventData);
    }

    public UnsupportedMessageFromTmForSlave(AContext[] context, Object[] paramValues)
    {
        this(context, paramValues, null);
    }

    public UnsupportedMessageFromTmForSlave(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public UnsupportedMessageFromTmForSlave(Object[] paramValues, byte[] eventData)
    {
        this(null, paramValues, eventData);
    }

    public UnsupportedMessageFromTmForSlave(AContext[] context)
    {
        this(context, null, null);
    }

    public UnsupportedMessageFromTmForSlave(AContext[] context, byte[] eventData)
    {
        this(context, null, eventData);
    }

    public UnsupportedMessageFromTmForSlave(byte[] eventData)
    {
        this(null, null, eventData);
    }
}
