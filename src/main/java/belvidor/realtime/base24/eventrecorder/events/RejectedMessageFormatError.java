/*
 * Defines a base24 event record categorised as Warning and OperationalIssue whose parameter
 * sources are the MessageContext class followed by the integers 0 and 1. The three-argument
 * constructor is the single path to AEventRecord. The other seven constructors only decide which
 * of contexts, params and bytes become null.
 */
package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;

public class RejectedMessageFormatError extends AEventRecord
{
	/**
	 * Same shape as the security-failure event's sources, and the entries reach the superclass in
	 * this order.
	 */
	private static final Object[] PARAM_SOURCES = { MessageContext.class, new Integer(0), new Integer(1) };

	private static final int[]    CLOSES             = null;

	private static final int[]    CLOSES_SUPPORT_IDS = null;

	private static final String   SUPPORT_INTERFACE  = "base24";

	public static final int       EVENT_ID           = -2147473623;

	public static final int       SUPPORT_ID         = AEventRecord.getLowWord( EVENT_ID );
	
	// Constructors
	public RejectedMessageFormatError()
    {
		this( null, null, null );
	}
	
	public RejectedMessageFormatError( AContext[] contexts, Object[] params, byte[] bytes )
    {
		// Categories are given as Warning then OperationalIssue, in a new array each time a record
		// is built.
		super( EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		Warning.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, bytes );
	}

	// Constructor chaining
	public RejectedMessageFormatError( AContext[] contexts, Object[] params )
    {
		this( contexts, params, null );
	}

	// Handle all combinations of null contexts, params & bytes

	public RejectedMessageFormatError( Object[] params )
    {
		this( null, params, null );
	}

	public RejectedMessageFormatError( Object[] params, byte[] bytes )
    {
		this( null, params, bytes );
	}

	public RejectedMessageFormatError( AContext[] contexts )
    {
		this( contexts, null, null );
	}

	public RejectedMessageFormatError( AContext[] contexts, byte[] bytes )
    {
		this( contexts, null, bytes );
	}

	public RejectedMessageFormatError( byte[] bytes )
    {
		// A lone byte array binds to this overload, since byte[] is not assignable to Object[].
		this( null, null, bytes );
	}

}
