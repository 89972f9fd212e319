/*
 * Defines an error and operational-issue event record whose only parameter source is the
 * interchange context. Its overloaded constructors accept any subset of contexts, parameter values
 * and raw event data. Each routes through the three-argument constructor, which adds the class's
 * fixed ID, interface name and categories before calling AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class UserParametersNotConfigured extends AEventRecord
{
    /**
     * The single parameter source. Unlike several sibling events, there is no message context and
     * no Integer entry.
     */
    private static final Object PARAM_SOURCES[] = { 
        InterchangeContext.class,
    };

    private static final int[]  CLOSES             = null;
    private static final int[]  CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE  = "base24";

    public static final int EVENT_ID   = -1073731789;
    /**
     * Obtained from EVENT_ID through AEventRecord.getLowWord when the class loads.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public UserParametersNotConfigured()
    {
        // All three inputs are null, so only the fixed class settings are supplied.
        this(null, null, null);
    }

    /**
     * Error is fully qualified to avoid clashing with java.lang.Error. The closing arrays passed
     * on are both null.
     */
    public UserParametersNotConfigured(AContext[] context, Object[] paramValues, byte[] eventData)
    {
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, eventData);
    }

    public UserParametersNotConfigured(AContext[] context, Object[] paramValues)
    {
        this(context, paramValues, null);
    }

    public UserParametersNotConfigured(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public UserParametersNotConfigured(Object[] paramValues, byte[] eventData)
    {
        this(null, paramValues, eventData);
    }

    public UserParametersNotConfigured(AContext[] context)
    {
        this(context, null, null);
    }

    public UserParametersNotConfigured(AContext[] context, byte[] eventData)
    {
        this(context, null, eventData);
    }

    public UserParametersNotConfigured(byte[] eventData)
    {
        this(null, null, eventData);
    }
}
