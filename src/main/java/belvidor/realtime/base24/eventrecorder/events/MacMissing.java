/*
 * Declares a base24 event record categorised as Error and OperationalIssue, with the
 * InterchangeContext class as its single parameter source. All seven convenience constructors
 * route to the three-argument constructor. Only that constructor calls super, passing the fixed
 * constants and whatever contexts, params and bytes were supplied.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class MacMissing extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = { InterchangeContext.class };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	public static final int       EVENT_ID           = -1073731782;

	/**
	 * Not a compile-time constant: AEventRecord.getLowWord computes it from EVENT_ID during class
	 * initialisation, so it tracks any change to EVENT_ID.
	 */
	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public MacMissing()
    {
		this( null, null, null );
	}
	
	public MacMissing( AContext[] contexts, Object[] params, byte[] bytes )
    {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public MacMissing( AContext[] contexts, Object[] params )
    {
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public MacMissing( Object[] params )
    {
		this( null, params, null );
	}

	public MacMissing( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public MacMissing( AContext[] contexts )
    {
		// An AContext[] argument selects this overload over the Object[] one because it is the
		// more specific type. A bare null is ambiguous among the one-argument constructors and
		// needs a cast.
		this( contexts, null, null );
	}

	public MacMissing( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public MacMissing( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
