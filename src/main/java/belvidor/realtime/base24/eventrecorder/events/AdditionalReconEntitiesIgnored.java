/*
 * Defines a base24 event record in the Error and OperationalIssue categories. Every overload
 * funnels into the three-argument constructor, with null standing in for any contexts, values or
 * data it does not accept.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class AdditionalReconEntitiesIgnored extends AEventRecord
{
    /**
     * Holds one boxed Integer 0 as its parameter source, in place of the context class the
     * interchange records use.
     */
    private static final Object[] PARAM_SOURCES =
    {
        new Integer(0)
    };
    
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -1073731795;
    /**
     * Taken from EVENT_ID through AEventRecord.getLowWord during class initialisation.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public AdditionalReconEntitiesIgnored()
    {
        this(null, null, null);
    }

    public AdditionalReconEntitiesIgnored(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public AdditionalReconEntitiesIgnored(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public AdditionalReconEntitiesIgnored(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // Error is written fully qualified because a bare Error, with no import for it, would
        // resolve to java.lang.Error and not to the SDK category.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public AdditionalReconEntitiesIgnored(byte[] data)
    {
        this(null, null, data);
    }

    public AdditionalReconEntitiesIgnored(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public AdditionalReconEntitiesIgnored(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
