/*
 * Defines a base24 event record categorised as Error and OperationalIssue with the
 * InterchangeContext class as its sole parameter source. It holds no state of its own. Each
 * constructor chains to the three-argument constructor, which forwards the constants and the
 * caller's optional contexts, params and bytes to AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class ResyncCounterError extends AEventRecord
{
	/**
	 * A single-entry source list, and this one array object is used in every instance's superclass
	 * call.
	 */
	private static final Object[] PARAM_SOURCES = { InterchangeContext.class };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	public static final int       EVENT_ID           = -1073731775;

	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public ResyncCounterError()
    {
		this( null, null, null );
	}
	
	public ResyncCounterError( AContext[] contexts, Object[] params, byte[] bytes )
    {
		// Error needs its full package name here because on its own it would resolve to
		// java.lang.Error.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public ResyncCounterError( AContext[] contexts, Object[] params )
    {
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public ResyncCounterError( Object[] params )
    {
		this( null, params, null );
	}

	public ResyncCounterError( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public ResyncCounterError( AContext[] contexts )
    {
		this( contexts, null, null );
	}

	public ResyncCounterError( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public ResyncCounterError( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
