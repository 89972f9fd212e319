// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.node;

import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;

/**
 * What a driver callback asks the host to do next: messages to send to the transaction manager,
 * to the remote and to the active/active partner, timers to set or stop, and connection actions.
 * The host carries them out in that order.
 */
public class Action
{
	/**
	 * A timer to set, or to stop when its period is STOP. When a set timer expires, the host calls
	 * the driver's processTimeout with the timer's name and data. Setting a timer that is already
	 * set restarts it.
	 */
	public static class Timer
	{
		/**
		 * The period that stops the named timer.
		 */
		public static final Long STOP = Long.valueOf(-1L);

		private final String name;
		private final Long period;
		private final Object data;

		/**
		 * @param name the timer's name
		 * @param period milliseconds until it expires, or STOP
		 * @param data what processTimeout gets back
		 */
		public Timer(String name, Long period, Object data)
		{
			this.name = name;
			this.period = period;
			this.data = data;
		}

		public String getName()
		{
			return name;
		}

		public Long getPeriod()
		{
			return period;
		}

		public Object getData()
		{
			return data;
		}

		public boolean isStop()
		{
			return STOP.equals(period);
		}
	}

	/**
	 * Connection actions.
	 */
	public static class Comms
	{
		/**
		 * Disconnect from the remote.
		 */
		public static final Comms DISCONNECT = new Comms("DISCONNECT");

		private final String name;

		private Comms(String name)
		{
			this.name = name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	private final List<Iso8583Post> msgs_to_tranmgr = new ArrayList<Iso8583Post>();
	private final List<Iso8583> msgs_to_remote = new ArrayList<Iso8583>();
	private final List<ActiveActiveMessage> msgs_to_partner = new ArrayList<ActiveActiveMessage>();
	private final List<Timer> timers = new ArrayList<Timer>();
	private final List<Comms> connection_actions = new ArrayList<Comms>();

	public Action()
	{
	}

	/**
	 * An action with a message to the transaction manager, a message to the remote, a timer and a
	 * connection action; each may be null.
	 */
	public Action(Iso8583Post msg_to_tranmgr, Iso8583 msg_to_remote, Timer timer, Comms connection_action)
	{
		this(msg_to_tranmgr, msg_to_remote, null, timer, connection_action);
	}

	/**
	 * As the four-argument form, with a message to the active/active partner as well.
	 */
	public Action(Iso8583Post msg_to_tranmgr, Iso8583 msg_to_remote, ActiveActiveMessage msg_to_partner, Timer timer,
			Comms connection_action)
	{
		if (msg_to_tranmgr != null)
			putMsgToTranmgr(msg_to_tranmgr);
		if (msg_to_remote != null)
			putMsgToRemote(msg_to_remote);
		if (msg_to_partner != null)
			putMsgToActiveActivePartner(msg_to_partner);
		if (timer != null)
			putTimerAction(timer);
		if (connection_action != null)
			putConnectionAction(connection_action);
	}

	public void putMsgToTranmgr(Iso8583Post msg)
	{
		msgs_to_tranmgr.add(msg);
	}

	public void putMsgToRemote(Iso8583 msg)
	{
		msgs_to_remote.add(msg);
	}

	public void putMsgToActiveActivePartner(ActiveActiveMessage msg)
	{
		msgs_to_partner.add(msg);
	}

	public void putTimerAction(Timer timer)
	{
		timers.add(timer);
	}

	public void putConnectionAction(Comms connection_action)
	{
		connection_actions.add(connection_action);
	}

	public List<Iso8583Post> getMsgsToTranmgr()
	{
		return msgs_to_tranmgr;
	}

	public List<Iso8583> getMsgsToRemote()
	{
		return msgs_to_remote;
	}

	public List<ActiveActiveMessage> getMsgsToActiveActivePartner()
	{
		return msgs_to_partner;
	}

	public List<Timer> getTimerActions()
	{
		return timers;
	}

	public List<Comms> getConnectionActions()
	{
		return connection_actions;
	}
}
