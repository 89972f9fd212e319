/*
 * Defines an error and operational-issue event record fed by the interchange context and an
 * Integer object. Every constructor reaches the three-argument form, substituting null for omitted
 * inputs. That form passes the fixed event ID, interface name, categories, parameter sources and
 * null closing arrays, with the caller's values, to AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class WorkingKeyNotDefined extends AEventRecord
{
    /**
     * The interchange context class followed by an Integer object. The array's order is handed to
     * the superclass as written.
     */
    private static final Object PARAM_SOURCES[] = { 
        InterchangeContext.class,
        new Integer(0),
    };

    private static final int[]  CLOSES             = null;
    private static final int[]  CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE  = "base24";

    public static final int EVENT_ID   = -1073731771;
    /**
     * Tied to EVENT_ID, since it is computed from it at class initialisation.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public WorkingKeyNotDefined()
    {
        this(null, null, null);
    }

    public WorkingKeyNotDefined(AContext[] context, Object[] paramValues, byte[] eventData)
    {
        // The categories are Error, written with its full package to avoid java.lang.Error, and
        // OperationalIssue. The array is rebuilt for each record.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] { belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, context, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, eventData);
    }

    public WorkingKeyNotDefined(AContext[] context, Object[] paramValues)
    {
        this(context, paramValues, null);
    }

    public WorkingKeyNotDefined(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public WorkingKeyNotDefined(Object[] paramValues, byte[] eventData)
    {
        this(null, paramValues, eventData);
    }

    public WorkingKeyNotDefined(AContext[] context)
    {
        this(context, null, null);
    }

    public WorkingKeyNotDefined(AContext[] context, byte[] eventData)
    {
        this(context, null, eventData);
    }

    public WorkingKeyNotDefined(byte[] eventData)
    {
        this(null, null, eventData);
    }
}
