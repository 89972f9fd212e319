package belvidor.realtime.base24;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.ConsoleHost;

/**
 * A Base24Bem in the console host, as the console runs it, with its events recorded to a file of
 * its own.
 */
class DriverRun
{
	/**
	 * User parameters: sign on at connect, no key exchanges, no MACs, originator code 1, echo test
	 * off, ATM 0100s refused.
	 */
	static final String PARAMS = "1 0 0 0 1 GROUP1 CFI1 CNW1 TFI1 TNW1 840 0 0 0";

	private static final List<DriverRun> runs = new ArrayList<DriverRun>();

	final Base24Bem driver = new Base24Bem();
	final AInterchangeDriverEnvironment interchange;
	final ConsoleHost host;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final Path event_log;

	/**
	 * Interchange B24 (source node B24-Src, sink node B24-Snk).
	 */
	DriverRun(String params, boolean active_active) throws Exception
	{
		this("B24", params, "B24-Src", "B24-Snk", active_active);
	}

	DriverRun(String name, String params, String source_node, String sink_node, boolean active_active)
			throws Exception
	{
		event_log = Files.createTempFile("base24-events", ".log");
		event_log.toFile().deleteOnExit();
		System.setProperty(EventRecorder.LOG_PROPERTY, event_log.toString());
		interchange = new AInterchangeDriverEnvironment(name, params, source_node, sink_node, active_active,
				Boolean.TRUE);
		host = new ConsoleHost(driver, interchange, new PrintStream(output, true, StandardCharsets.ISO_8859_1));
		runs.add(this);
	}

	/**
	 * Stops the hosts of the runs made (their timers no longer expire) and ends the event log.
	 */
	static void endAll() throws Exception
	{
		for (DriverRun run : runs)
			run.host.stop();
		runs.clear();
		System.clearProperty(EventRecorder.LOG_PROPERTY);
	}

	/**
	 * Gives the remote's message to the driver, as the console's remote command does.
	 */
	Action remote(Iso8583 msg) throws Exception
	{
		return host.execute("remote " + new String(msg.toMsg(), StandardCharsets.ISO_8859_1));
	}

	/**
	 * Whether an event with the id was recorded since the run began (events of all runs go to the
	 * log of the last run made).
	 */
	boolean recorded(int event_id) throws Exception
	{
		return Files.readString(event_log, StandardCharsets.ISO_8859_1).contains(String.format("event 0x%08X", event_id));
	}

	/**
	 * Whether an event with the id and, on its line, the text (e.g. among its parameters) was
	 * recorded since the run began.
	 */
	boolean recorded(int event_id, String text) throws Exception
	{
		String event = String.format("event 0x%08X", event_id);
		return Files.readString(event_log, StandardCharsets.ISO_8859_1).lines()
				.anyMatch(line -> line.contains(event) && line.contains(text));
	}

	/**
	 * What the host printed.
	 */
	String output()
	{
		return output.toString(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Whether the action stops the timer.
	 */
	static boolean stops(Action action, String timer_name)
	{
		return action.getTimerActions().stream().anyMatch(timer -> timer.isStop() && timer.getName().equals(timer_name));
	}

	/**
	 * Whether the action sets the timer.
	 */
	static boolean sets(Action action, String timer_name)
	{
		return action.getTimerActions().stream().anyMatch(timer -> !timer.isStop() && timer.getName().equals(timer_name));
	}
}
