/*
 * Defines a warning-level operational-issue event record. All optional-argument constructors end
 * in the three-argument constructor, with null for anything not supplied. It pairs the caller's
 * contexts, parameter values and event data with fixed settings for the superclass. Apart from the
 * event ID, those settings match the key-exchange slave variant exactly.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class UnsupportedNmiForKeyExchangeMaster extends AEventRecord
{
    /**
     * Message context, interchange context and an Integer object, passed unchanged to the
     * superclass as the parameter sources.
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
     * This value is one above the slave variant's ID. It is the only fixed setting that tells the
     * two classes apart, and SUPPORT_ID below is derived from it.
     */
    public static final int EVENT_ID   = -2147473596;
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    /**
     * Produces a record with no contexts, parameter values or event data. Only the fixed class
     * settings reach the superclass.
     */
    public UnsupportedNmiForKeyExchangeMaster()
    {
        this(null, null, null);
    }

    public UnsupportedNmiForKeyExchangeMaster(AContext[] context, Object[] paramValues, byte[] eventData)
    {
        // The superclass receives null for CLOSES and CLOSES_SUPPORT_IDS, and a fresh
        // Warning/OperationalIssue category array each time.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance() }, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, eventData);
    }

    public UnsupportedNmiForKeyExchangeMaster(AContext[] context, Object[] paramValues)
    {
        this(context, paramValues, null);
    }

    public UnsupportedNmiForKeyExchangeMaster(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public UnsupportedNmiForKeyExchangeMaster(Object[] paramValues, byte[] eventData)
    {
        this(null, paramValues, eventData);
    }

    public UnsupportedNmiForKeyExchangeMaster(AContext[] context)
    {
        this(context, null, null);
    }

    public UnsupportedNmiForKeyExchangeMaster(AContext[] context, byte[] eventData)
    {
        this(context, null, eventData);
    }

    public UnsupportedNmiForKeyExchangeMaster(byte[] eventData)
    {
        this(null, null, eventData);
    }
}
