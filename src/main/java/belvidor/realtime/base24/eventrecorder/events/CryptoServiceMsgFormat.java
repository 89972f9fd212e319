/*
 * Defines a base24 event record in the Error and OperationalIssue categories with two Integer
 * parameter sources. Every constructor chains to the three-argument form, which supplies null
 * close arrays, a fresh category array and the static identifiers, and hands them to AEventRecord
 * with the caller's contexts, values and data.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class CryptoServiceMsgFormat extends AEventRecord
{
    /**
     * Boxed Integers 0 and 1 serve as the sources here, not context classes.
     */
    private static final Object[] PARAM_SOURCES =
    {
        new Integer(0), new Integer(1)
    };
    
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "base24";
    public static final int EVENT_ID = -1073731790;
    /**
     * Taken from EVENT_ID by AEventRecord.getLowWord during class initialisation.
     */
    public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

    public CryptoServiceMsgFormat()
    {
        this(null, null, null);
    }

    public CryptoServiceMsgFormat(AContext[] contexts, byte[] data)
    {
        this(contexts, null, data);
    }

    public CryptoServiceMsgFormat(AContext[] contexts, Object[] paramValues)
    {
        this(contexts, paramValues, null);
    }

    public CryptoServiceMsgFormat(AContext[] contexts, Object[] paramValues, byte[] data)
    {
        // Error stays fully qualified because an unqualified Error would name java.lang.Error, not
        // the SDK category.
        super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[]
        {
            belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance()
        }, contexts, paramValues, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
    }

    public CryptoServiceMsgFormat(byte[] data)
    {
        this(null, null, data);
    }

    public CryptoServiceMsgFormat(Object[] paramValues)
    {
        this(null, paramValues, null);
    }

    public CryptoServiceMsgFormat(Object[] paramValues, byte[] data)
    {
        this(null, paramValues, data);
    }
    
}
