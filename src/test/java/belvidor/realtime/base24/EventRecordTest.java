/*
 * Points the recorder at a temporary log file or at a captured standard output, records one event,
 * and compares the line that is written. The log path is a system property shared by every test in
 * the JVM, so it is cleared after each test.
 */
package belvidor.realtime.base24;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvidor.realtime.base24.eventrecorder.events.SignedOn;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;

/**
 * Records the driver's events: an event made directly and the event an exception carries.
 */
class EventRecordTest
{
	@AfterEach
	void clearLog()
	{
		// Without this, a later test that expects its output on standard output would write to
		// this test's file instead.
		System.clearProperty(EventRecorder.LOG_PROPERTY);
	}

	@Test
	void exceptionEventGoesToTheLogWithParametersFromContextAndDetail(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("events.log");
		System.setProperty(EventRecorder.LOG_PROPERTY, log.toString());

		// The exception is itself the event, and its four constructor arguments appear in the
		// params list in the same order.
		EventRecorder.recordEvent(new XIncorrectNrOfUserParameters("BASE24_1", "14", "3", "1 0 1"));

		List<String> lines = Files.readAllLines(log);
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith(" event 0xC000272C support base24/10028 categories [Error, OperationalIssue]"
				+ " params [BASE24_1, 14, 3, 1 0 1]"), lines.get(0));
	}

	@Test
	void eventGoesToStandardOutputWhenNoLogIsSet()
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With no log property set the recorder prints to System.out, so System.out is swapped for
		// a buffer and restored in the finally block even if recording throws.
		System.setOut(new PrintStream(out, true));
		try
		{
			EventRecorder.recordEvent(new SignedOn(new AContext[]{new InterchangeContext("BASE24_1")}));
		}
		finally
		{
			System.setOut(stdout);
		}
		assertTrue(out.toString().trim().endsWith(
				" event 0x40002710 support base24/10000 categories [Informational, OperationalIssue] params [BASE24_1]"),
				out.toString());
	}

	@Test
	void exceptionAddsItsInterchangeContextToAnEventWithoutOne()
	{
		InterchangeContext context = new InterchangeContext("BASE24_1");

		// The context passed to the exception must be the very instance that its event record
		// returns.
		assertSame(context, new XCryptoServiceMsgFormat(context, "KD", "x").getEventRecord()
				.getContext(InterchangeContext.class));
	}
}
