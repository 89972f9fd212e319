/*
 * Defines a base24 event record in the Error and OperationalIssue categories whose only parameter
 * source is the integer 0, with no context class listed. All constructors delegate to the
 * three-argument constructor. It passes the class constants and the caller's optional contexts,
 * params and bytes to AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;

public class NoReconEntitiesForNode extends AEventRecord
{
	/**
	 * Unlike the sibling events, no context class appears here, only a single boxed Integer entry.
	 */
	private static final Object[] PARAM_SOURCES = { new Integer(0) };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	public static final int       EVENT_ID           = -1073731778;

	/**
	 * Derived from EVENT_ID by AEventRecord.getLowWord at class initialisation, so it is not
	 * inlined into callers the way EVENT_ID is.
	 */
	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public NoReconEntitiesForNode()
    {
		this( null, null, null );
	}
	
	public NoReconEntitiesForNode( AContext[] contexts, Object[] params, byte[] bytes )
    {
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public NoReconEntitiesForNode( AContext[] contexts, Object[] params )
    {
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public NoReconEntitiesForNode( Object[] params )
    {
		this( null, params, null );
	}

	public NoReconEntitiesForNode( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public NoReconEntitiesForNode( AContext[] contexts )
    {
		this( contexts, null, null );
	}

	public NoReconEntitiesForNode( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public NoReconEntitiesForNode( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
