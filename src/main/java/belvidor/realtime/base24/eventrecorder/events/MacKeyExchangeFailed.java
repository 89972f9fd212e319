/*
 * Defines a base24 event record filed under the Error and OperationalIssue categories, whose only
 * parameter source is the InterchangeContext class. Every constructor chains into the
 * three-argument one. That constructor passes the class constants, together with the caller's
 * optional contexts, params and bytes, to the AEventRecord constructor.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

public class MacKeyExchangeFailed extends AEventRecord
{
	private static final Object[] PARAM_SOURCES = { InterchangeContext.class };

	/**
	 * Both closes arrays are null for this event and are handed to the superclass side by side.
	 */
	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	/**
	 * A compile-time constant, so classes that read it inline the value and must be recompiled
	 * when it changes.
	 */
	public static final int       EVENT_ID           = -1073731784;

	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public MacKeyExchangeFailed()
    {
		this( null, null, null );
	}
	
	public MacKeyExchangeFailed( AContext[] contexts, Object[] params, byte[] bytes )
    {
		// Error is fully qualified because without an import the simple name would mean the
		// implicitly imported java.lang.Error.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		belvidor.realtime.sdk.eventrecorder.categories.Error.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public MacKeyExchangeFailed( AContext[] contexts, Object[] params )
    {
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public MacKeyExchangeFailed( Object[] params )
    {
		this( null, params, null );
	}

	public MacKeyExchangeFailed( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public MacKeyExchangeFailed( AContext[] contexts )
    {
		this( contexts, null, null );
	}

	public MacKeyExchangeFailed( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public MacKeyExchangeFailed( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
