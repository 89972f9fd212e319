// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

import belvidor.realtime.sdk.eventrecorder.categories.Error;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Records events: each record is written as one line, with the time, to the file named by the
 * system property belvidor.realtime.sdk.eventrecorder.log (appended to), or to standard output
 * when that is not set.
 */
public class EventRecorder
{
	/**
	 * The system property that names the log file.
	 */
	public static final String LOG_PROPERTY = "belvidor.realtime.sdk.eventrecorder.log";

	/**
	 * Event id of an exception that carries no event record of its own.
	 */
	private static final int UNEXPECTED_EXCEPTION = 0xC0000001;

	private static class UnexpectedException extends AEventRecord
	{
		UnexpectedException(Throwable exception)
		{
			super(UNEXPECTED_EXCEPTION, "sdk", getLowWord(UNEXPECTED_EXCEPTION), new ACategory[]{Error.getInstance()},
					new AContext[]{new ExceptionContext(exception)}, null, new Object[]{ExceptionContext.class},
					null, null, null);
		}
	}

	/**
	 * The event record for an exception: the one an XBelvidor carries, else an
	 * unexpected-exception event with the exception as its context.
	 */
	public static AEventRecord constructEventRecord(Throwable exception)
	{
		if (exception instanceof XBelvidor && ((XBelvidor)exception).getEventRecord() != null)
			return ((XBelvidor)exception).getEventRecord();
		return new UnexpectedException(exception);
	}

	/**
	 * Records the event of the exception (see constructEventRecord).
	 */
	public static void recordEvent(Throwable exception)
	{
		recordEvent(constructEventRecord(exception));
	}

	/**
	 * Writes the event record.
	 */
	public static synchronized void recordEvent(AEventRecord event)
	{
		String line = LocalDateTime.now() + " " + event;
		String log_file = System.getProperty(LOG_PROPERTY);
		if (log_file == null || log_file.isEmpty())
		{
			System.out.println(line);
			return;
		}
		try (PrintWriter writer = new PrintWriter(new FileWriter(log_file, true)))
		{
			writer.println(line);
		}
		catch (IOException e)
		{
			System.err.println("Cannot write the event log " + log_file + " (" + e + "): " + line);
		}
	}
}
