/*
 * Defines a base24 event record in the Error and OperationalIssue categories whose parameter
 * sources are the InterchangeContext class followed by the integers 0 and 1. The constructors
 * differ only in which of contexts, params and bytes they set to null before delegating to the
 * three-argument constructor. That constructor is the only one that calls super.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class NewKeyLoadFailed extends AEventRecord
{
	/**
	 * Sources mix a context class with boxed Integer entries, and the array is passed to the
	 * superclass in this order.
	 */
	private static final Object[] PARAM_SOURCES = { InterchangeContext.class, new Integer(0), new Integer(1) };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	public static final int       EVENT_ID           = -1073731768;

	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public NewKeyLoadFailed()
    {
		this( null, null, null );
	}
	
	public NewKeyLoadFailed( AContext[] contexts, Object[] params, byte[] bytes )
    {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public NewKeyLoadFailed( AContext[] contexts, Object[] params )
    {
		// Calling this overload with two bare nulls does not compile without casts, since several
		// two-argument overloads accept a pair of nulls.
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public NewKeyLoadFailed( Object[] params )
    {
		this( null, params, null );
	}

	public NewKeyLoadFailed( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public NewKeyLoadFailed( AContext[] contexts )
    {
		this( contexts, null, null );
	}

	public NewKeyLoadFailed( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public NewKeyLoadFailed( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
