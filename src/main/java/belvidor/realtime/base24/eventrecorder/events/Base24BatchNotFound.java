/*
 * Defines a base24 event record in the Error and OperationalIssue categories, with two Integer
 * parameter sources and no context classes. All the constructors route through the three-argument
 * form, which substitutes nothing itself and passes the caller's contexts, values and data
 * straight to AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class Base24BatchNotFound extends AEventRecord
{
    /**
     * The sources are the boxed Integers 0 and 1, in that order.
     */
    private static final Object[] PARAM_SOURCES =
    {
        new Integer(0), new Integer(1)
    };
    
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -1073731777;
    /**
     * Computed from EVENT_ID by AEventRecord.getLowWord when the class initialises.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public Base24BatchNotFound()
    {
        this(null, null, null);
    }

    public Base24BatchNotFound(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public Base24BatchNotFound(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public Base24BatchNotFound(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // The fully qualified name keeps the SDK Error category from being read as
        // java.lang.Error, which a bare Error would resolve to.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public Base24BatchNotFound(byte[] data)
    {
        this(null, null, data);
    }

    public Base24BatchNotFound(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public Base24BatchNotFound(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
