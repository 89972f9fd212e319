/*
 * Defines a warning-level operational-issue event record, the counterpart of the key-exchange
 * master variant with an identical setup. Each short constructor fills its missing arguments with
 * null and delegates to the three-argument form. That form forwards the fixed ID, interface name,
 * categories and parameter sources, together with the caller's data, to AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class UnsupportedNmiForKeyExchangeSlave extends AEventRecord
{
    /**
     * The same three parameter sources as the master variant: message context, interchange context
     * and an Integer object.
     */
    private static final Object PARAM_SOURCES[] = { 
        MessageContext.class,
        InterchangeContext.class,
        new Integer(0),
    };

    private static final int[]  CLOSES             = null;
    private static final int[]  CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE  = "base24";

    /**
     * This value is one below the master variant's ID and is the only fixed setting that separates
     * the two. SUPPORT_ID depends on it.
     */
    public static final int EVENT_ID   = -2147473597;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public UnsupportedNmiForKeyExchangeSlave()
    {
        this(null, null, null);
    }

    /**
     * Everything this record holds is set by the superclass call. Closing arrays go in as null,
     * and the categories are Warning then OperationalIssue.
     */
    public UnsupportedNmiForKeyExchangeSlave(AContext[] context, Object[] paramValues, byte[] eventData)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance() }, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, eventData);
    }

    public UnsupportedNmiForKeyExchangeSlave(AContext[] context, Object[] paramValues)
    {
        this(context, paramValues, null);
    }

    public UnsupportedNmiForKeyExchangeSlave(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public UnsupportedNmiForKeyExchangeSlave(Object[] paramValues, byte[] eventData)
    {
        this(null, paramValues, eventData);
    }

    public UnsupportedNmiForKeyExchangeSlave(AContext[] context)
    {
        this(context, null, null);
    }

    public UnsupportedNmiForKeyExchangeSlave(AContext[] context, byte[] eventData)
    {
        this(context, null, eventData);
    }

    public UnsupportedNmiForKeyExchangeSlave(byte[] eventData)
    {
        // Event data alone, with context and parameter values left null.
        this(null, null, eventData);
    }
}
