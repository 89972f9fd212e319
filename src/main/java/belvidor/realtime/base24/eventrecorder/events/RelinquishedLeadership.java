package belvidor.realtime.base24.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.OperationalIssue;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * <pre>
 * Relinquished leadership
 * </pre>
 * <h1>Contexts</h1>
 * <pre>
 * InterchangeContext
 * </pre>
 * <h1>Categories</h1>
 * <pre>
 * Informational
 * OperationalIssue
 * </pre>
 *
 */
public class RelinquishedLeadership extends AEventRecord
{
	// CONSTANTS -----------------------------------------------------------
	private static final Object[] PARAM_SOURCES = { InterchangeContext.class };

	private static final int[] CLOSES = null;

	private static final int[] CLOSES_SUPPORT_IDS = null;

	private static final String SUPPORT_INTERFACE = "base24";

	/**
	 * Positive, unlike the negative IDs elsewhere in this package. In hex this is 0x40002749, and
	 * its low 16 bits are 0x2749 (10057). The value is inlined into callers.
	 */
	public static final int EVENT_ID = 1073751881;

	/**
	 * Follows EVENT_ID automatically, since it is computed when the class loads.
	 */
	public static final int SUPPORT_ID = AEventRecord.getLowWord(EVENT_ID);

	// CONSTRUCTORS --------------------------------------------------------
	public RelinquishedLeadership()
	{
		this(null, null, null);
	}

	/**
	 * Prepares a log event record from the specified parameters.
	 *
	 * @param contexts Optional: a list of {@link AContext}s related to this event.
	 * <p>
	 * @param params Optional: a list of parameters used to construct the
	 * tag data of this event record.
	 * <p>
	 * @param data Optional: a byte[] containing additional binary data that
	 * might be relevant to this event record.
	 */
	public RelinquishedLeadership(AContext[] contexts, Object[] params, byte[] data)
	{
		// Keep this array in step with the categories listed in the class comment above.
		super(EVENT_ID, SUPPORT_INTERFACE, SUPPORT_ID, new ACategory[] {
		Informational.getInstance(), OperationalIssue.getInstance() }, contexts, params, PARAM_SOURCES, CLOSES, CLOSES_SUPPORT_IDS, data);
	}

	/**
	 * Constructor chaining
	 */
	public RelinquishedLeadership(AContext[] contexts, Object[] params)
	{
		this(contexts, params, null);

	}

	// Handle all combinations of null contexts, params & bytes

	public RelinquishedLeadership(Object[] params)
	{
		this(null, params, null);

	}

	public RelinquishedLeadership(Object[] params, byte[] bytes)
	{
		this(null, params, bytes);

	}

	/**
	 * An AContext[] argument chooses this over the Object[] overload, because AContext[] is the
	 * more specific type.
	 */
	public RelinquishedLeadership(AContext[] contexts)
	{
		this(contexts, null, null);

	}

	public RelinquishedLeadership(AContext[] contexts, byte[] bytes)
	{
		this(contexts, null, bytes);

	}

	/**
	 * A lone null does not compile, because it fits both this and the AContext[] overload.
	 */
	public RelinquishedLeadership(byte[] bytes)
	{
		this(null, null, bytes);

	}

}
