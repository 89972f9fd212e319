// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * A console host for one interchange driver: it starts the driver, reads commands from standard
 * input, calls the driver for each and carries out the Action the driver returns, printing every
 * part of it. Events print as they are recorded (EventRecorder).
 * <pre>
 * java belvidor.realtime.sdk.node.ConsoleHost NAME "USER PARAMETERS" [source=NODE] [sink=NODE]
 *      [active-active=yes|no] [leader=yes|no|pending]
 * </pre>
 * Commands: connect, disconnect, tm-disconnect, open, close, resync, get NAME, set NAME VALUE,
 * remote TEXT (a message from the remote, as its wire text), tm MTI n=v ... (a message from the
 * transaction manager; pN=v is private field N; a value in double quotes, or in single quotes
 * when it holds double quotes, may hold spaces),
 * partner TEXT (an active/active message from the partner, as its wire text), fire TIMER (the
 * armed timer expires now; armed timers also expire when due).
 * <p>
 * In an active/active setting the partner counts as connected from the start. Each request or
 * advice handed to the transaction manager that carries a switch key (private field 2) is recorded
 * as a transaction of the source node, in table base24_tm_transactions, as the transaction manager
 * does.
 */
public class ConsoleHost
{
	/**
	 * The driver the console host runs.
	 */
	public static final String DRIVER_CLASS = "belvidor.realtime.base24.Base24Bem";

	private static final Pattern TM_FIELD = Pattern.compile("(p?)(\\d+)=(\"([^\"]*)\"|'([^']*)'|\\S*)");

	private final AInterchangeDriver8583 driver;
	private final AInterchangeDriverEnvironment interchange;
	private final PrintStream out;
	private final java.util.Timer clock = new java.util.Timer("timers", true);
	private final Map<String, TimerTask> armed_timers = new HashMap<String, TimerTask>();
	private final Map<String, Object> armed_timer_data = new HashMap<String, Object>();

	/**
	 * @param driver the driver
	 * @param interchange its environment
	 * @param out where the actions are printed
	 */
	public ConsoleHost(AInterchangeDriver8583 driver, AInterchangeDriverEnvironment interchange, PrintStream out)
	{
		this.driver = driver;
		this.interchange = interchange;
		this.out = out;
	}

	public static void main(String[] args) throws Exception
	{
		String usage = "Usage: ConsoleHost NAME \"USER PARAMETERS\" [source=NODE] [sink=NODE]"
				+ " [active-active=yes|no] [leader=yes|no|pending]";
		Map<String, String> settings = new HashMap<String, String>();
		boolean args_valid = args.length >= 2;
		for (int i = 2; i < args.length; i++)
		{
			String[] setting = args[i].split("=", 2);
			args_valid &= setting.length == 2 && setting[0].matches("source|sink|active-active|leader");
			if (setting.length == 2)
				settings.put(setting[0], setting[1]);
		}
		if (!args_valid)
		{
			System.err.println(usage);
			System.exit(2);
		}
		String leader = settings.getOrDefault("leader", "yes");
		AInterchangeDriverEnvironment interchange = new AInterchangeDriverEnvironment(args[0], args[1],
				settings.get("source"), settings.get("sink"), "yes".equals(settings.get("active-active")),
				"pending".equals(leader) ? null : Boolean.valueOf("yes".equals(leader)));
		AInterchangeDriver8583 driver = (AInterchangeDriver8583)Class.forName(DRIVER_CLASS).getDeclaredConstructor()
				.newInstance();
		ConsoleHost host = new ConsoleHost(driver, interchange, System.out);
		try
		{
			host.start();
		}
		catch (Exception e)
		{
			EventRecorder.recordEvent(e);
			System.err.println("The driver did not start: " + e);
			System.exit(1);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.ISO_8859_1));
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			if (!line.trim().isEmpty())
				host.execute(line);
		}
		host.stop();
	}

	/**
	 * Initialises the driver and, in an active/active setting, tells it that the partner is
	 * connected.
	 *
	 * @throws Exception the driver's init failed
	 */
	public synchronized void start() throws Exception
	{
		driver.init(interchange);
		out.println("started " + interchange.getName());
		if (interchange.isActiveActive())
			carryOut(driver.processActiveActivePartnerConnected(interchange));
	}

	/**
	 * Stops the timers and closes the driver.
	 */
	public synchronized void stop() throws Exception
	{
		clock.cancel();
		driver.close();
	}

	/**
	 * Carries out one command.
	 *
	 * @return the action the driver returned, or null (also when the driver threw: the exception
	 *         is then recorded as an event)
	 */
	public synchronized Action execute(String line)
	{
		// The wire text of a message keeps its spaces, trailing ones too.
		String command = line.stripLeading();
		String argument = "";
		int space = command.indexOf(' ');
		if (space > 0)
		{
			argument = command.substring(space + 1);
			command = command.substring(0, space);
		}
		command = command.trim();
		out.println("> " + line.trim());
		try
		{
			Action action = call(command, argument);
			carryOut(action);
			return action;
		}
		catch (Exception e)
		{
			out.println("error: " + e.getClass().getName());
			EventRecorder.recordEvent(e);
			return null;
		}
	}

	private Action call(String command, String argument) throws Exception
	{
		switch (command)
		{
			case "connect":
				return driver.processInterchangeConnected(interchange);
			case "disconnect":
				return driver.processInterchangeDisconnected(interchange);
			case "tm-disconnect":
				return driver.processTranmgrDisconnected();
			case "open":
				return driver.processOpenCommand(interchange);
			case "close":
				return driver.processCloseCommand(interchange);
			case "resync":
				return driver.processResyncCommand(interchange);
			case "get":
				argument = argument.trim();
				out.println(argument + " = " + driver.processGetCommand(interchange, argument));
				return null;
			case "set":
			{
				argument = argument.trim();
				int space = argument.indexOf(' ');
				String name = space < 0 ? argument : argument.substring(0, space);
				String value = space < 0 ? "" : argument.substring(space + 1).trim();
				return driver.processSetCommand(interchange, name, value);
			}
			case "remote":
				return driver.processMsgFromInterchange(interchange,
						driver.newMsg(argument.getBytes(StandardCharsets.ISO_8859_1)));
			case "tm":
				return driver.processMsgFromTranmgr(interchange, parseTranmgrMsg(argument));
			case "partner":
				return processMsgFromPartner(argument.getBytes(StandardCharsets.ISO_8859_1));
			case "fire":
				return fire(argument.trim(), true);
			default:
				throw new IllegalArgumentException("unknown command " + command);
		}
	}

	/**
	 * Builds a message from the transaction manager from "MTI n=v pN=v ...".
	 */
	private static Iso8583Post parseTranmgrMsg(String text) throws Exception
	{
		String[] parts = text.trim().split("\\s+", 2);
		Iso8583Post msg = new Iso8583Post();
		msg.putMsgType(Integer.parseInt(parts[0], 16));
		Matcher field = TM_FIELD.matcher(parts.length > 1 ? parts[1] : "");
		while (field.find())
		{
			String value = field.group(4) != null ? field.group(4) : field.group(5) != null ? field.group(5) : field.group(3);
			if (field.group(1).isEmpty())
				msg.putField(Integer.parseInt(field.group(2)), value);
			else
				msg.putPrivField(Integer.parseInt(field.group(2)), value);
		}
		return msg;
	}

	/**
	 * Hands a message from the partner to the driver's handler of its type. A response (the
	 * partner's answer to a message sent to it) ends there.
	 */
	private Action processMsgFromPartner(byte[] data) throws Exception
	{
		// The message type follows the two status characters.
		ActiveActiveMessage msg = new ActiveActiveMessage(new Formatter[0], true);
		msg.putMsgType(Integer.parseInt(new String(data, 2, 4, StandardCharsets.ISO_8859_1), 16));
		AActiveActiveMsgHandler handler = driver.newActiveActiveMsgHandler(interchange, msg.getMsgType());
		if (handler == null)
			throw new IllegalArgumentException("no handler for active/active message type " + msg.getMsgType());
		msg = handler.newActiveActiveMsgFromPartner(data, msg);
		if (msg.getResponseStatus())
		{
			out.println("partner answered");
			return null;
		}
		return handler.processActiveActiveOnlineMsgFromPartner(msg);
	}

	/**
	 * The named timer expires: the driver's processTimeout is called with its data.
	 *
	 * @param now true when the operator fires it
	 */
	private synchronized Action fire(String name, boolean now) throws Exception
	{
		if (!armed_timers.containsKey(name))
		{
			if (now)
				out.println("timer " + name + " is not set");
			return null;
		}
		armed_timers.remove(name).cancel();
		Object data = armed_timer_data.remove(name);
		out.println("timer expired " + name);
		return driver.processTimeout(interchange, name, data);
	}

	/**
	 * Carries out the action, printing each part: messages to the transaction manager (recorded as
	 * transactions), to the remote and to the partner, then timers and connection actions.
	 */
	private void carryOut(Action action) throws Exception
	{
		if (action == null)
			return;
		for (Iso8583Post msg : action.getMsgsToTranmgr())
		{
			out.println("to TM: " + msg.toString().stripTrailing());
			recordTransaction(msg);
		}
		for (Iso8583 msg : action.getMsgsToRemote())
			out.println("to remote: " + new String(msg.toMsg(), StandardCharsets.ISO_8859_1));
		for (ActiveActiveMessage msg : action.getMsgsToActiveActivePartner())
			out.println("to partner: " + new String(msg.toMsg(), StandardCharsets.ISO_8859_1));
		for (Action.Timer timer : action.getTimerActions())
		{
			TimerTask task = armed_timers.remove(timer.getName());
			if (task != null)
				task.cancel();
			armed_timer_data.remove(timer.getName());
			if (timer.isStop())
			{
				out.println("timer stopped " + timer.getName());
				continue;
			}
			out.println("timer set " + timer.getName() + " " + timer.getPeriod() + " ms"
					+ (timer.getData() == null ? "" : " data " + timer.getData()));
			String name = timer.getName();
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					expire(name, this);
				}
			};
			armed_timers.put(name, task);
			armed_timer_data.put(name, timer.getData());
			clock.schedule(task, Math.max(0L, timer.getPeriod().longValue()));
		}
		for (Action.Comms connection_action : action.getConnectionActions())
		{
			out.println("connection: " + connection_action);
			if (connection_action == Action.Comms.DISCONNECT)
			{
				out.println("disconnected");
				carryOut(driver.processInterchangeDisconnected(interchange));
			}
		}
	}

	/**
	 * A timer came due: it expires unless it was stopped or set again meanwhile.
	 */
	private synchronized void expire(String name, TimerTask task)
	{
		if (armed_timers.get(name) != task)
			return;
		try
		{
			carryOut(fire(name, false));
		}
		catch (Exception e)
		{
			out.println("error: " + e.getClass().getName());
			EventRecorder.recordEvent(e);
		}
	}

	/**
	 * Records the transaction of a request or advice from the remote (through the source node), as
	 * the transaction manager does, when the message carries a switch key.
	 */
	private void recordTransaction(Iso8583Post msg) throws Exception
	{
		if (!interchange.isSourceNode() || !msg.isPrivFieldSet(2) || Iso8583.MsgType.isResponse(msg.getMsgType()))
			return;
		Connection cn = JdbcManager.getDefaultConnection();
		PreparedStatement stmt = null;
		try
		{
			stmt = cn.prepareStatement("INSERT INTO base24_tm_transactions (source_node_name, switch_key, message_type)"
					+ " VALUES (?, ?, ?) ON CONFLICT DO NOTHING");
			stmt.setString(1, interchange.getSourceNodeName());
			stmt.setString(2, msg.getPrivField(2));
			stmt.setString(3, Iso8583.MsgType.toString(msg.getMsgType()));
			stmt.executeUpdate();
			JdbcManager.commit(cn, stmt, null);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, null);
		}
		out.println("  recorded transaction " + interchange.getSourceNodeName() + " " + msg.getPrivField(2));
	}
}
