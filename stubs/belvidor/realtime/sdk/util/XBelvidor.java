// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AEventRecord;

/**
 * Root of the framework's checked exceptions. It may carry the event record that describes the
 * failure; EventRecorder records that event when the exception is recorded.
 */
public class XBelvidor extends Exception
{
	private AEventRecord event_record;

	public XBelvidor()
	{
		super();
	}

	public XBelvidor(String message)
	{
		super(message);
	}

	/**
	 * Attaches the event record that describes this failure.
	 */
	protected void setEventRecord(AEventRecord event_record)
	{
		this.event_record = event_record;
	}

	/**
	 * Returns the event record this exception carries, or null.
	 */
	public AEventRecord getEventRecord()
	{
		return event_record;
	}

	/**
	 * The message given, or else the text of the event record carried.
	 */
	@Override
	public String getMessage()
	{
		String message = super.getMessage();
		if (message == null && event_record != null)
			return event_record.toString();
		return message;
	}
}
