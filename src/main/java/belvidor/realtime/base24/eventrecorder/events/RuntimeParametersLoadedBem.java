/*
 * Defines a base24 event record that carries four categories: Informational, Initialization,
 * SystemicAlert and OperationalIssue. Its parameter sources are the InterchangeContext class and
 * the integer 0. All constructors delegate to the three-argument constructor, the only one that
 * calls super, which passes the fixed constants with the caller's optional contexts, params and
 * bytes.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.Initialization;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.SystemicAlert;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class RuntimeParametersLoadedBem extends AEventRecord
{
	/**
	 * Sources are the interchange context class and one boxed Integer, handed to the superclass in
	 * this order.
	 */
	private static final Object[] PARAM_SOURCES = { InterchangeContext.class, new Integer(0) };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	/**
	 * A compile-time constant that is inlined into classes that read it, while SUPPORT_ID is
	 * computed from it at class initialisation.
	 */
	public static final int       EVENT_ID           = 1073751829;

	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public RuntimeParametersLoadedBem()
    {
		this( null, null, null );
	}
	
	public RuntimeParametersLoadedBem( AContext[] contexts, Object[] params, byte[] bytes )
    {
		// The four categories are passed in this order, in a new array for each record.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		Informational.getInstance(), Initialization.getInstance(), SystemicAlert.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public RuntimeParametersLoadedBem( AContext[] contexts, Object[] params )
    {
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public RuntimeParametersLoadedBem( Object[] params )
    {
		this( null, params, null );
	}

	public RuntimeParametersLoadedBem( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public RuntimeParametersLoadedBem( AContext[] contexts )
    {
		this( contexts, null, null );
	}

	public RuntimeParametersLoadedBem( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public RuntimeParametersLoadedBem( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
