/*
 * Defines a base24 event record categorised as Warning and OperationalIssue, taking parameter
 * sources from MessageContext and then InterchangeContext. Each constructor ends in the
 * three-argument form. That form forwards the fixed event ID, support interface, support ID,
 * categories, parameter sources and null closes arrays, plus the caller's optional contexts,
 * params and bytes, to AEventRecord.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class MsgTypeNotSupported extends AEventRecord
{
	/**
	 * The two context classes are listed in this order, and the same array object goes to the
	 * superclass for every instance.
	 */
	private static final Object[] PARAM_SOURCES = { MessageContext.class, InterchangeContext.class };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	public static final int       EVENT_ID           = -2147473626;

	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public MsgTypeNotSupported()
    {
		this( null, null, null );
	}
	
	public MsgTypeNotSupported( AContext[] contexts, Object[] params, byte[] bytes )
    {
		// Warning is imported, so unlike the Error-category events no qualified name is needed. A
		// new two-element category array is created for each record.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		Warning.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public MsgTypeNotSupported( AContext[] contexts, Object[] params )
    {
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public MsgTypeNotSupported( Object[] params )
    {
		this( null, params, null );
	}

	public MsgTypeNotSupported( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public MsgTypeNotSupported( AContext[] contexts )
    {
		this( contexts, null, null );
	}

	public MsgTypeNotSupported( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public MsgTypeNotSupported( byte[] bytes )
    {
		this( null, null, bytes );
	}

}
