/*
 * Defines a warning-level operational-issue event record. The seven constructors differ only in
 * which of context, paramValues and eventData they accept, and each fills the rest with null
 * before calling the three-argument constructor. That constructor adds the fixed identifiers,
 * categories and parameter sources and passes them all to AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class UnsupportedNmi extends AEventRecord
{
    /**
     * Holds two context classes followed by an Integer object. Here the message context comes
     * before the interchange context, and the superclass receives this order as written.
     */
    private static final Object PARAM_SOURCES[] = { 
        MessageContext.class,
        InterchangeContext.class,
        new Integer(0),
    };

    private static final int[]  CLOSES             = null;
    private static final int[]  CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE  = "base24";

    public static final int EVENT_ID   = -2147473636;
    /**
     * Derived from EVENT_ID at class initialisation, not stored on its own.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public UnsupportedNmi()
    {
        this(null, null, null);
    }

    public UnsupportedNmi(AContext[] context, Object[] paramValues, byte[] eventData)
    {
        // Categories are Warning then OperationalIssue, not the Error pairing used by other events
        // in this package.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { Warning.getInstance(), OperationalIssue.getInstance() }, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, eventData);
    }

    public UnsupportedNmi(AContext[] context, Object[] paramValues)
    {
        this(context, paramValues, null);
    }

    public UnsupportedNmi(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public UnsupportedNmi(Object[] paramValues, byte[] eventData)
    {
        this(null, paramValues, eventData);
    }

    public UnsupportedNmi(AContext[] context)
    {
        this(context, null, null);
    }

    public UnsupportedNmi(AContext[] context, byte[] eventData)
    {
        this(context, null, eventData);
    }

    public UnsupportedNmi(byte[] eventData)
    {
        this(null, null, eventData);
    }
}
