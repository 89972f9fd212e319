/*
 * Defines a base24 event record with the same four categories as the Bem variant: Informational,
 * Initialization, SystemicAlert and OperationalIssue. It also shares that variant's parameter
 * sources, the InterchangeContext class and the integer 0, and differs from it only in EVENT_ID.
 * Every constructor chains to the three-argument form, which passes the constants and the caller's
 * optional contexts, params and bytes to AEventRecord.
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

public class RuntimeParametersLoadedBiciso extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = { InterchangeContext.class, new Integer(0) };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	public static final int       EVENT_ID           = 1073751830;

	/**
	 * AEventRecord.getLowWord computes this during class initialisation, so editing EVENT_ID
	 * updates it with no further change.
	 */
	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public RuntimeParametersLoadedBiciso()
    {
		this( null, null, null );
	}
	
	public RuntimeParametersLoadedBiciso( AContext[] contexts, Object[] params, byte[] bytes )
    {
		// A fresh four-element category array is built for every record.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		Informational.getInstance(), Initialization.getInstance(), SystemicAlert.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public RuntimeParametersLoadedBiciso( AContext[] contexts, Object[] params )
    {
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public RuntimeParametersLoadedBiciso( Object[] params )
    {
		this( null, params, null );
	}

	public RuntimeParametersLoadedBiciso( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public RuntimeParametersLoadedBiciso( AContext[] contexts )
    {
		// An AContext[] argument resolves to this overload rather than the Object[] one because it
		// is the more specific type.
		this( contexts, null, null );
	}

	public RuntimeParametersLoadedBiciso( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public RuntimeParametersLoadedBiciso( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
