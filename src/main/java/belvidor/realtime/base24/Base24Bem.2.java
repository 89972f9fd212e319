package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.AtmMsgFromInterchangeNotSupported;
import belvidor.realtime.base24.eventrecorder.events.EchoTestFailed;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeInitiated;
import belvidor.realtime.base24.eventrecorder.events.RejectedMessageFormatError;
import belvidor.realtime.base24.eventrecorder.events.RejectedMessageSecurityFailure;
import belvidor.realtime.base24.eventrecorder.events.SignOffFailed;
import belvidor.realtime.base24.eventrecorder.events.SignOnFailed;
import belvidor.realtime.base24.eventrecorder.events.SignOnFailedRepeat;
import belvidor.realtime.base24.eventrecorder.events.SinkHashtableRetrievalFailed;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Interchange driver that adds sign-on, echo, key exchange and reject handling. Each state int is
 * 0 when idle and 1 while awaiting a reply or timeout.
 */
public class Base24Bem extends AInterchangeDriver8583 {

	// ==============================
	//     FIELDS
	// ==============================

	boolean cfg_init_xkeys = true;
	boolean cfg_init_x_mac_keys = true;
	boolean cfg_is_key_generator = true;
	String release_number_sink = Iso8583Base24.Constant.REL_NR_60;
	int signon_state = 0;
	int signoff_state = 0;
	int echo_test_state = 0;
	/**
	 * While false and the node has that role, the leadership handler starts the matching initial
	 * key exchange.
	 */
	private boolean has_xkey_sink = false;
	private boolean has_xkey_source = false;
	protected Base24HashtableManager hash_sync;


	// ==============================
	//     CLASSES
	// ==============================

	protected class RejectMessageInfo {
		/**
		 * Result of checkIfRejectedMessage; error_field is passed to constructRejectedMessage when
		 * is_reject_msg is true.
		 */
		boolean is_reject_msg;
		String error_field;
		public RejectMessageInfo(boolean is_reject_msg, String error_field) {
			this.is_reject_msg = is_reject_msg;
			this.error_field = error_field;
		}
	}

	/**
	 * Delay before a non-generator requests keys again.
	 */
	private static final Long SCHEDULE_KEY_EXCHANGE_TIME;
	/**
	 * Delay before retrying when isElectedLeader returns null.
	 */
	private static final Long LEADERSHIP_RETRY_TIME;


	// ==============================
	//     PROCESS TIMEOUT
	// ==============================

	public Action processTimeout(AInterchangeDriverEnvironment interchange, String user_ref, Object data) throws Exception {
		Action action = new Action();

		// ----------------
		// AUTOMATIC SIGN-ON
		// ----------------

		if (user_ref.equals("auto sign on")) {

			// The timer re-armed at the end of this block always carries null data, so each firing
			// after the first records a repeated failure. A leadership retry carries non-null data
			// and records nothing.
			if (data == null) {
				// record the repeated automatic sign-on failure ...
				recordEvent(new SignOnFailedRepeat(new AContext[]{new InterchangeContext(interchange.getName())}));
			}

			boolean should_send_signon = true;

			if (interchange.isActiveActive() && interchange.relaySignOnToActiveActivePartner()) {
				// isElectedLeader has three results: null means the election is still pending, so
				// retry after LEADERSHIP_RETRY_TIME; false means the partner is leader; true means
				// this node sends.
				Boolean isLeader = this.isElectedLeader(interchange);
				if (isLeader == null) {
					action.putTimerAction(new Action.Timer("auto sign on", Base24Bem.LEADERSHIP_RETRY_TIME, "LEADERSHIP_PENDING"));
					return action;
				} else if (isLeader == false) {
					should_send_signon = false;
				}
			}

			if (should_send_signon) {
				action.putMsgToRemote(constructNwrkMngReqToRemote("001"));
			}

			// Re-armed even when no sign-on was sent, so a non-leader keeps polling and can take
			// over if leadership changes.
			action.putTimerAction(new Action.Timer("auto sign on", Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
		}


		// ----------------
		// MANUAL SIGN-ON
		// ----------------

		if (user_ref.equals("manual sign on")) {
			boolean should_send_signon = true;
			// Null data means the request timer set below has expired; non-null data marks a fresh
			// or leadership-retry request.
			if (data == null) {
				// record timeout ...
				this.recordEvent(new SignOnFailed(new AContext[]{new InterchangeContext(interchange.getName())}));
				signon_state = 0;
				should_send_signon = false;
			} else {
				Boolean isLeader = this.isElectedLeader(interchange);
				if (isLeader == null) {
					action.putTimerAction(new Action.Timer("manual sign on", Base24Bem.LEADERSHIP_RETRY_TIME, "LEADERSHIP_PENDING"));
					should_send_signon = false;
				} else if (isLeader == false) {
					should_send_signon = false;
				}
			}

			// signon_state 1 means a request is in flight. This blocks a second request until the
			// timeout resets the state to 0.
			if (should_send_signon && signon_state == 0) {
				Iso8583Base24 msg = constructNwrkMngReqToRemote("001");
				action.putMsgToRemote(msg);
				action.putTimerAction(new Action.Timer("manual sign on", Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
				signon_state = 1;
			}

		}


		// ----------------
		// MANUAL SIGN-OFF
		// ----------------

		/* Manual Sign Off timer has timed out */
		if (user_ref.equals("manual sign off")) {
			/* Raise the relevant event to notify the sign off transaction has timed out. */
			this.recordEvent(new SignOffFailed(new AContext[]{new InterchangeContext(interchange.getName())}));
			signoff_state = 0;
		}


		// ----------------
		// ECHO TEST REQUEST
		// ----------------

		/* Send ECHO Test Request now */
		if (user_ref.equals("echo request send")) {
			// echo_test_state 1 means a response is awaited; only the timeout below resets it, so
			// repeated send timers do not stack requests.
			if (echo_test_state == 0) {
				action.putMsgToRemote(constructNwrkMngReqToRemote("301"));
				action.putTimerAction(new Action.Timer("echo response receive", Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
				echo_test_state = 1;
			}
		}

		if (user_ref.equals("echo response receive")) {
			/* Raise the relevant event to notify the echo request transaction has timed out. */
			this.recordEvent(new EchoTestFailed(new AContext[]{new InterchangeContext(interchange.getName())}));
			echo_test_state = 0;

			/* Check if the timer should be reset after the request has timed out */
			this.checkEchoTimer(action);
		}


		// ----------------
		// KEY EXCHANGE (SINK NODE)
		// ----------------

		if (user_ref.equals("sink node key exchange")) {
			if (this.cfg_is_key_generator) {
				// The leadership check applies only when the timer data starts with '0'. Other
				// first characters send regardless of leadership.
				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && '0' == ((String)data).charAt(0)) {
					Boolean isLeader = this.isElectedLeader(interchange);
					if (isLeader == null) {
						// The same data is passed on so the retry makes the same leadership check
						// again.
						action.putTimerAction(new Action.Timer("sink node key exchange", Base24Bem.LEADERSHIP_RETRY_TIME, data));
						return action;
					} else if (isLeader == false) {
						// A non-leader key generator stops here with no timer; the leader drives
						// the exchange.
						return action;
					}
				}

				Iso8583Base24 msg_to_remote = this.constructSinkNodeExchangeKwpMsgToRemote(interchange);
				// Tables are synced to the partner before the key message is queued, in the same
				// action.
				this.hash_sync.syncHashtablesToPartner(interchange, action);
				if (msg_to_remote != null) {
					action.putMsgToRemote(msg_to_remote);
					action.putTimerAction(new Action.Timer("sink node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, (String)data));
				}
			} else {
				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && '0' == ((String)data).charAt(0)) {
					Boolean isLeader = this.isElectedLeader(interchange);
					if (isLeader == null) {
						action.putTimerAction(new Action.Timer("sink node key exchange", Base24Bem.LEADERSHIP_RETRY_TIME, data));
						return action;
					} else if (isLeader == false) {
						// A non-generator that is not leader keeps its schedule timer running, so
						// it can start exchanges if it becomes leader.
						action.putTimerAction(new Action.Timer("sink node key exchange", Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, '0'));
						return action;
					}
				}

				Iso8583Base24 msg_to_remote = this.constructNodeExchangeKeyReqMsgToRemote("00", "01");
				action.putMsgToRemote(msg_to_remote);
				action.putTimerAction(new Action.Timer("sink node key exchange", Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, '0'));
			}
		}


		// ----------------
		// KEY EXCHANGE (SOURCE NODE)
		// ----------------

		if (user_ref.equals("source node key exchange")) {
			if (this.cfg_is_key_generator) {
				// Same rules as the sink branch above, using the source key request codes ("00",
				// "02").
				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && '0' == ((String)data).charAt(0)) {
					Boolean isLeader = this.isElectedLeader(interchange);
					if (isLeader == null) {
						action.putTimerAction(new Action.Timer("source node key exchange", Base24Bem.LEADERSHIP_RETRY_TIME, data));
						return action;
					} else if (isLeader == false) {
						return action;
					}
				}

				Iso8583Base24 msg_to_remote = this.constructSourceNodeExchangeKwpMsgToRemote(interchange);
				this.hash_sync.syncHashtablesToPartner(interchange, action);
				if (msg_to_remote != null) {
					action.putMsgToRemote(msg_to_remote);
					action.putTimerAction(new Action.Timer("source node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, (String)data));
				}
			} else {
				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && '0' == ((String)data).charAt(0)) {
					Boolean isLeader = this.isElectedLeader(interchange);
					if (isLeader == null) {
						action.putTimerAction(new Action.Timer("source node key exchange", Base24Bem.LEADERSHIP_RETRY_TIME, data));
						return action;
					} else if (isLeader == false) {
						action.putTimerAction(new Action.Timer("source node key exchange", Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, '0'));
						return action;
					}
				}

				Iso8583Base24 msg_to_remote = this.constructNodeExchangeKeyReqMsgToRemote("00", "02");
				action.putMsgToRemote(msg_to_remote);
				action.putTimerAction(new Action.Timer("source node key exchange", Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, '0'));
			}
		}


		// ----------------
		// KEY EXCHANGE (INBOUND MAC KEY)
		// ----------------

		if (user_ref.equals("inbound mac key exchange")) {
			boolean should_contruct_mac_keyx = true;

			// Leadership is decided before the generator branch. A generator re-arms its wait
			// timer even when not leader, while a non-generator does not re-arm.
			if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && '0' == ((String)data).charAt(0)) {
				Boolean isLeader = this.isElectedLeader(interchange);
				if (isLeader == null) {
					action.putTimerAction(new Action.Timer("inbound mac key exchange", Base24Bem.LEADERSHIP_RETRY_TIME, data));
					return action;
				} else if (isLeader == false) {
					should_contruct_mac_keyx = false;
				}
			}

			if (this.cfg_is_key_generator) {
				if (should_contruct_mac_keyx) {
					action.putMsgToRemote(this.constructSourceNodeExchangeKwaMsgToRemoteAfterTimeout(interchange));
				}
				action.putTimerAction(new Action.Timer("inbound mac key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, (String)data));
			} else {
				if (should_contruct_mac_keyx) {
					Iso8583Base24 msg_to_remote = this.constructNodeExchangeKeyReqMsgToRemote("01", "02");
					action.putMsgToRemote(msg_to_remote);
				}
			}
		}


		// ----------------
		// KEY SYNCER LEADERSHIP ACTION
		// ----------------

		if (user_ref.equals("key exchange leadership signon req")
			|| user_ref.equals("key exchange leadership signon reqrsp")) {

			// Without active-active key relay, every node runs the initial exchanges; with it,
			// only the leader does, and a pending election is retried with the same user_ref.
			if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner()) {
				Boolean isLeader = this.isElectedLeader(interchange);
				if (isLeader == null) {
					action.putTimerAction(new Action.Timer(user_ref, Base24Bem.LEADERSHIP_RETRY_TIME, null));
					return action;
				} else if (isLeader == false) {
					return action;
				}
			}

			if (this.cfg_init_xkeys == true) {
				Iso8583Base24 base24_msg = null;
				// The sink and source blocks are independent, so a node that is both sends both
				// exchanges in one action; base24_msg is reused for each.
				if (this.has_xkey_sink == false && interchange.isSinkNode()) {

					if (this.cfg_is_key_generator) {
						base24_msg = this.constructSinkNodeExchangeKwpMsgToRemote(interchange);
						this.hash_sync.syncHashtablesToPartner(interchange, action);
						if (base24_msg != null) {
							action.putMsgToRemote(base24_msg);
							// A char plus a String concatenates, so the data starts with '0' and
							// later timeouts make the leadership check.
							action.putTimerAction(new Action.Timer("sink node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '0' + base24_msg.getField(120) + base24_msg.getField(123)));
							this.recordEvent(new KeyExchangeInitiated(new AContext[]{new InterchangeContext(interchange.getName())}, new String[]{"sink node key (Acquirer Working Key)"}));
						}
					} else {
						base24_msg = this.constructNodeExchangeKeyReqMsgToRemote("00", "01");
						action.putMsgToRemote(base24_msg);
						action.putTimerAction(new Action.Timer("sink node key exchange", Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, '0'));
					}
				}

				if (this.has_xkey_source == false && interchange.isSourceNode()) {

					if (this.cfg_is_key_generator) {
						base24_msg = this.constructSourceNodeExchangeKwpMsgToRemote(interchange);
						this.hash_sync.syncHashtablesToPartner(interchange, action);
						if (base24_msg != null) {
							action.putMsgToRemote(base24_msg);
							action.putTimerAction(new Action.Timer("source node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '0' + base24_msg.getField(120) + base24_msg.getField(123)));
							this.recordEvent(new KeyExchangeInitiated(new AContext[]{new InterchangeContext(interchange.getName())}, new String[]{"source node key (Issuer Working Key)"}));
						}
					} else {
						base24_msg = this.constructNodeExchangeKeyReqMsgToRemote("00", "02");
						action.putMsgToRemote(base24_msg);
						action.putTimerAction(new Action.Timer("source node key exchange", Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, '0'));
					}
				}
			}

			// Only the plain request starts the MAC key exchange; the "reqrsp" variant never does.
			if (user_ref.equals("key exchange leadership signon req") && this.cfg_init_x_mac_keys == true) {
				Iso8583Base24 base24_msg = null;
				if (this.cfg_is_key_generator) {
					action.putMsgToRemote(base24_msg = this.constructSourceNodeExchangeKwaMsgToRemote(interchange));
					action.putTimerAction(new Action.Timer("inbound mac key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '0' + base24_msg.getField(120) + base24_msg.getField(123)));
					this.recordEvent(new KeyExchangeInitiated(new AContext[]{new InterchangeContext(interchange.getName())}, new String[]{"MAC key (Message Authentication Key)"}));
				} else {
					base24_msg = this.constructNodeExchangeKeyReqMsgToRemote("01", "02");
					action.putMsgToRemote(base24_msg);
				}
			}

		}

		// No active-active check here. Only a confirmed leader sends sign-on to the partner, and a
		// non-leader sets no further timer.
		if (user_ref.equals("active connect leadership")) {

			Boolean isLeader = this.isElectedLeader(interchange);
			if (isLeader == null) {
				action.putTimerAction(new Action.Timer("active connect leadership", Base24Bem.LEADERSHIP_RETRY_TIME, null));
			} else if (isLeader) {
				action.putMsgToActiveActivePartner(this.constructBase24SignOnMsg(interchange, this.release_number_sink));
			}

		}

		return action;
	}


	// ==============================
	//     DRIVER IMPLEMENTATION
	// ==============================

	// ----------------
	// REJECTED MESSAGE HANDLING
	// ----------------

	private Action processRejectedMessage(AInterchangeDriverEnvironment interchange, Iso8583Base24 msg_from_int) throws Exception {

		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		// The type is kept as hex digits, so masking with 0xFFF drops the leading reject digit:
		// 0x9210 becomes 0x210, the "0210" that was rejected.
		int original_msg_type = msg_from_int.getMsgType() & 0xFFF;
		int status_field = Integer.parseInt(msg_from_int.getHeader().getField(Header.Field.STATUS));

		// Status codes below 196 count as format errors and get response code "30"; 196 and above
		// count as security failures and get "96".
		if (status_field < 196) {
			try {
				msg_to_tranmgr.putField(39, "30");
			} catch (XBelvidor e) {
				// A null message here makes the putMsgType call below throw NullPointerException,
				// which is caught, so the action then carries no message.
				msg_to_tranmgr = null;
			}

			this.recordEvent(new RejectedMessageFormatError(
				new AContext[]{
					new MessageContext(original_msg_type)
				},
				new String[]{
					"" + status_field, "\n" + msg_from_int.toString()
				}));

		} else {
			try {
				msg_to_tranmgr.putField(39, "96");
			} catch (XBelvidor e) {
				msg_to_tranmgr = null;
			}

			this.recordEvent(new RejectedMessageSecurityFailure(
				new AContext[]{
					new MessageContext(original_msg_type)
				},
				new String[]{
					"" + status_field, "\n" + msg_from_int.toString()
				}));
		}

		// A rejected response gets no response of its own, so terminate here.
		if (Iso8583.MsgType.isResponse(original_msg_type)) {
			return new Action();
		}

		// Construct response
		try {
			// This changes the incoming message's type in place, and that same object is then
			// passed to the sink hashtable lookup below.
			msg_from_int.putMsgType(Iso8583.MsgType.getResponse(original_msg_type));

			if (this.isPinManagementMsgFromInterchange(msg_from_int)) {
				// 512 is 0x200 and 1536 is 0x600, so a PIN management "0200" is answered as an
				// "0600" family message; any other type is treated as 0x620 (1568).
				if (original_msg_type == 512) {
					original_msg_type = 1536;
				} else {
					original_msg_type = 1568;
				}
			}

			msg_to_tranmgr.putMsgType(Iso8583.MsgType.getResponse(original_msg_type));
			Base24SinkSaveData sink_save_data = this.getRecordFromSinkHashtable(msg_from_int);
			// A missing saved record makes this throw NullPointerException; that is caught below
			// and leaves no message for the transaction manager.
			msg_to_tranmgr.putPrivField(2, sink_save_data.getSwitchKey()); // from hashtable
		} catch (XBelvidor e) {
			msg_to_tranmgr = null;
		} catch (NullPointerException e) {
			msg_to_tranmgr = null;
		}

		Action action = new Action(msg_to_tranmgr, null, null, null);
		// Synced after the lookup so the partner gets the table state as this message left it.
		this.hash_sync.syncHashtablesToPartner(interchange, action);

		return action;
	}



	@Override
	public Action processMsgFromInterchange(AInterchangeDriverEnvironment interchange, IMessage msg) throws Exception {

		// Base class handling wins; only a null result falls through to the reject check.
		Action action = super.processMsgFromInterchange(interchange, msg);
		if (action != null) {
			return action;
		}

		// message types starting with 9 are rejections from the remote
		int msg_type = ((Iso8583Base24)msg).getMsgType();
		// The check uses the first character of the 4-digit type string, matching the mask applied
		// in processRejectedMessage.
		if (Iso8583.MsgType.toString(msg_type).charAt(0) == '9') {
			return this.processRejectedMessage(interchange, (Iso8583Base24)msg);
		}
		return null;
	}

	public Action processRevNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return this.processRejectedMessage(interchange, (Iso8583Base24)msg);
	}

	public Action processTranNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {
		return this.processRejectedMessage(interchange, (Iso8583Base24)msg);
	}


	// ----------------
	// MESSAGE HANDLING
	// ----------------

	/**
	 * Action when authorization request messages are received from the Interchange
	 *
	 * @param interchange	Interchange
	 * @param msg	Message received from the Interchange
	 */
	public Action processAuthReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {

		// REJECTED MESSAGE FAILURE
		RejectMessageInfo reject_info = this.checkIfRejectedMessage(msg);
		// Order matters: a format reject is answered before the MAC is checked, and MAC failure is
		// checked before any transaction work.
		if (reject_info.is_reject_msg) {
			return this.constructRejectedMessage(msg, reject_info.error_field);
		}

		// MAC Failure
		if (this.shouldProcessMAC(msg)) {
			Action after_MAC = this.checkMAC(msg);
			if (after_MAC != null) return after_MAC;
		}

		// Transaction
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		// ATM authorizations are not supported: the event is recorded and nothing goes to the
		// transaction manager.
		if (this.isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()))	{
			this.recordEvent(new AtmMsgFromInterchangeNotSupported(new AContext[]{new MessageContext(msg.getMsgType()), new InterchangeContext(interchange.getName())}, msg.toMsg()));
			msg_to_tranmgr = null;
		} else {
			msg_to_tranmgr = this.processPosAuthReqFromInterchange(msg);
		}

		return new Action(msg_to_tranmgr, null, null, null);
	}

	/**
	 * Action when authorization request response messages are received from the Interchange
	 *
	 * @param interchange	Interchange
	 * @param msg	Message received from the Interchange
	 */
	public Action processAuthReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {

		// MAC Failure
		if (this.shouldProcessMAC(msg)) {
			Action after_MAC = this.checkMAC(msg);
			if (after_MAC != null) return after_MAC;
		}

		// ----------------------------
		// TRANSACTION
		// ----------------------------

		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		// try and retrieve the saved data from the hash table
		Base24SinkSaveData sink_save_data = this.getRecordFromSinkHashtable((Iso8583Base24)msg);

		// do any ATM message handling required
		if (sink_save_data != null)	{
			if (this.isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()))	{
				this.recordEvent(new AtmMsgFromInterchangeNotSupported(new AContext[]{new MessageContext(msg.getMsgType()), new InterchangeContext(interchange.getName())}, msg.toMsg()));
				msg_to_tranmgr = null;
			} else {
				msg_to_tranmgr = this.processPosAuthReqRspFromInterchange(msg, sink_save_data);
			}
		} else {
			// Without the saved request record the response cannot be matched. The event is keyed
			// by field 11, and the tables are still synced.
			this.recordEvent(new SinkHashtableRetrievalFailed(new String[]{msg.getField(11)}, msg.toMsg()));
			msg_to_tranmgr = null;
		}

		Action action = new Action(msg_to_tranmgr, null, null, null);
		this.hash_sync.syncHashtablesToPartner(interchange, action);

		return action;
	}

	/**
	 * Action when authorization advice messages are received from the Interchange
	 *
	 * @param interchange	Interchange
	 * @param msg	Message received from the Interchange
	 */
	public Action processAuthAdvFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {

		// REJECTED MESSAGE FAILURE
		RejectMessageInfo reject_info = this.checkIfRejectedMessage(msg);
		if (reject_info.is_reject_msg) {
			return this.constructRejectedMessage(msg, reject_info.error_field);
		}

		// MAC Failure
		if (this.shouldProcessMAC(msg)) {
			Action after_MAC = this.checkMAC(msg);
			if (after_MAC != null) return after_MAC;
		}

		// Transaction
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		if (this.isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()))	{
			this.recordEvent(new AtmMsgFromInterchangeNotSupported(new AContext[]{new MessageContext(msg.getMsgType()), new InterchangeContext(interchange.getName())}, msg.toMsg()));
			msg_to_tranmgr = null;
		} else {
			msg_to_tranmgr = this.processPosAuthAdvFromInterchange(msg);
		}

		return new Action(msg_to_tranmgr, null, null, null);
	}

	/**
	 * Action when authorization advice response messages are received from the Interchange
	 *
	 * @param interchange	Interchange
	 * @param msg	Message received from the Interchange
	 */
	public Action processAuthAdvRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {

		// MAC Failure
		if (this.shouldProcessMAC(msg)) {
			Action after_MAC = this.checkMAC(msg);
			if (after_MAC != null) return after_MAC;
		}

		// ----------------------------
		// TRANSACTION
		// ----------------------------

		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		// try and retrieve the saved data from the hash table

		Base24SinkSaveData sink_save_data = this.getRecordFromSinkHashtable((Iso8583Base24)msg);

		// do any ATM message handling required
		if (sink_save_data != null)	{
			if (this.isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()))	{
				this.recordEvent(new AtmMsgFromInterchangeNotSupported(new AContext[]{new MessageContext(msg.getMsgType()), new InterchangeContext(interchange.getName())}, msg.toMsg()));
				msg_to_tranmgr = null;
			} else {
				msg_to_tranmgr = this.processPosAuthAdvRspFromInterchange(msg, sink_save_data);
			}
		} else {
			this.recordEvent(new SinkHashtableRetrievalFailed(new String[]{msg.getField(11)}, msg.toMsg()));
			msg_to_tranmgr = null;
		}

		Action action = new Action(msg_to_tranmgr, null, null, null);
		this.hash_sync.syncHashtablesToPartner(interchange, action);

		return action;
	}

	/**
	 * Action when transaction request messages are received from the Interchange
	 *
	 * @param interchange	Interchange
	 * @param msg	Message received from the Interchange
	 */
	public Action processTranReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception {

		// REJECTED MESSAGE FAILURE
		RejectMessageInfo reject_info = this.checkIfRejectedMessage(msg);
		if (reject_info.is_reject_msg) {
			return this.constructRejectedMessage(msg, reject_info.error_field);
		}

		// MAC Failure
		if (this.shouldProcessMAC(msg)) {
			Action after_MAC = this.checkMAC(msg);
			if (after_MAC != null) return after_MAC;
		}

		// ----------------------------
		// TRANSACTION
		// ----------------------------

		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		// Unlike authorizations and advices, ATM transaction requests are processed.
		if (this.isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader())) {
			msg_to_tranmgr = this.processAtmTranReqFromInterchange(msg);
		} else {
			msg_to_tranmgr = this.processPosTranReqFromInterchange(msg);
		}

		return new Action(msg_to_tranmgr, null, null, null);
	}

}
