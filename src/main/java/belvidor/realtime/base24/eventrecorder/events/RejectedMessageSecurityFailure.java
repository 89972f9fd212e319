/*
 * Defines a base24 event record in the Warning and OperationalIssue categories, with parameter
 * sources MessageContext, then the integers 0 and 1. Constructors that omit contexts, params or
 * bytes pass null in that slot and delegate to the three-argument constructor. Only that
 * constructor calls the AEventRecord constructor with the fixed constants.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class RejectedMessageSecurityFailure extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = { MessageContext.class, new Integer(0), new Integer(1) };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	/**
	 * EVENT_ID is a compile-time constant that other classes inline, whereas SUPPORT_ID below is
	 * computed from it at class initialisation.
	 */
	public static final int       EVENT_ID           = -2147473622;

	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public RejectedMessageSecurityFailure()
    {
		this( null, null, null );
	}
	
	public RejectedMessageSecurityFailure( AContext[] contexts, Object[] params, byte[] bytes )
    {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		Warning.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public RejectedMessageSecurityFailure( AContext[] contexts, Object[] params )
    {
		// Arguments of types AContext[] and Object[] select this overload, but a pair of bare
		// nulls is ambiguous and needs casts.
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public RejectedMessageSecurityFailure( Object[] params )
    {
		this( null, params, null );
	}

	public RejectedMessageSecurityFailure( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public RejectedMessageSecurityFailure( AContext[] contexts )
    {
		this( contexts, null, null );
	}

	public RejectedMessageSecurityFailure( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public RejectedMessageSecurityFailure( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
