package belvidor.realtime.base24;
import java.util.Hashtable;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeError;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeInitiated;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeSuccessful;
import belvidor.realtime.base24.eventrecorder.events.KeyGenerationFailed;
import belvidor.realtime.base24.eventrecorder.events.SignOnFailedRepeat;
import belvidor.realtime.base24.eventrecorder.events.SignedOff;
import belvidor.realtime.base24.eventrecorder.events.SignedOn;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.crypto.DesKwa;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.ActiveActiveKeySyncMsg;
import belvidor.realtime.sdk.node.ActiveActiveKeySyncMsgHandler;
import belvidor.realtime.sdk.node.NodeDriverEnvAdapter;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.PersistentTimedHashtable;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;

public class Base24Bem extends AInterchangeDriver8583
{
	TimedHashtable sink_hashtable = new TimedHashtable(120*1000);
	/**
	 * Pending source keys are stored under their six-character check value until the remote
	 * confirms one. A missing entry makes that confirmation fail with XNewKeyLoadFailed.
	 */
	TimedHashtable source_key_hashtable = new TimedHashtable(10*60*1000);
	TimedHashtable sink_key_hashtable = new TimedHashtable(10*60*1000);

	boolean cfg_init_xkeys = true;
	boolean cfg_is_key_generator = true;
	String release_number_sink = Iso8583Base24.Constant.REL_NR_60;

	// used for state in various state machines

	int signon_state = 0;
	int signoff_state = 0;
	int echo_test_state = 0;

	// whether we are currently signed on

	protected boolean signed_on = false;

	private boolean has_xkey_sink = false;							//whether the sink node key has been exchanged
	private boolean has_xkey_source = false;						//whether the source node key has been exchanged
	/**
	 * The counters are 14-digit hex strings. The ORG and RCV defaults are replaced by the values
	 * an ESM response carries.
	 */
	private String key_exchange_source_ctp = "00000000000001";		//the next Certification Transmission Number
	private String mac_key_exchange_ctp = "00000000000001";		//the next Certification Transmission Number
	private String key_exchange_source_org = "0000";
	private String key_exchange_source_rcv = "1111";
	private String key_exchange_sink_ctp = "00000000000001";		//the next Certification Transmission Number
	private String key_exchange_sink_org = "0000";
	private String key_exchange_sink_rcv = "1111";
	protected DesKwa kwa = null;									//the current MAC key

	private PersistentTimedHashtable pos_add_data_snk_hash;
	private PersistentTimedHashtable pos_add_data_src_hash;

	/** Context which identifies the interchange name */
	protected InterchangeContext interchange_context = null;

    protected Base24HashtableManager hash_sync;

    private static final Long SCHEDULE_KEY_EXCHANGE_TIME;

    private static final Long LEADERSHIP_RETRY_TIME;

	public Action processSignOnReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();

		// A failed sign-on leaves the sign-on timers running and signed_on unchanged.
		if (!"00".equals(msg.getField(39)))
		{
			recordEvent(new SignOnFailedRepeat(new AContext[]{new InterchangeContext(interchange.getName())}));
			return action;
		}

		// stop any automatic and manual sign on timers

		action.putTimerAction(new Action.Timer("auto sign on", Action.Timer.STOP, null));
		action.putTimerAction(new Action.Timer("manual sign on", Action.Timer.STOP, null));

		// check what release numbers to use

		Iso8583Base24 msg_from_interchange = (Iso8583Base24) msg;
		String release_number_from_remote = msg_from_interchange.getHeader().getField(Header.Field.RELEASE_NUMBER);
		// A remote release number lower than the stored one is adopted. An equal or higher one
		// resets to the default constant. A non-numeric header value throws NumberFormatException.
		if (Integer.parseInt(release_number_from_remote) < Integer.parseInt(release_number_sink))
			release_number_sink= release_number_from_remote;
		else
			release_number_sink = Iso8583Base24.Constant.REL_NR_60;

		// we are now on line

		signed_on = true;
		// A new sign-on resets the sign-on state machine to its start.
		signon_state = 0;

		// record a successful sign on event

		recordEvent(new SignedOn(new AContext[]{new InterchangeContext(interchange.getName())}));

		// relay the sign on response to the partner

		if (interchange.isActiveActive() && interchange.relaySignOnToActiveActivePartner())
			action.putMsgToActiveActivePartner(constructBase24SignOnMsg(interchange, release_number_sink));

		// only the leader will start the key exchange

		if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner())
		{
			Boolean isLeader = isElectedLeader(interchange);

			// The leadership result has three states. Null means it is not yet known, so a retry
			// timer is set. False means the partner runs the key exchange. The null test must come
			// first, because the false test unboxes isLeader.
			if (isLeader == null)
            {
                action.putTimerAction(new Action.Timer("key exchange leadership signon reqrsp", LEADERSHIP_RETRY_TIME, null));
                return action;
            }
            else if (isLeader == false)
			    return action;
		}

		// initialise the keys (if XKEYS are configured to do so)

		if (cfg_init_xkeys)
		{
			// used to store the generated message to send to the
			// remote

			Iso8583Base24 base24_msg = null;

			// if we have never sent an internal node key to the remote
			// then lets start the key exchange process at power up

			if (!has_xkey_sink && interchange.isSinkNode())
			{
				// A key generator creates and sends its own key. Otherwise it asks the remote to
				// send one, with key direction "01" for the sink key and "02" for the source key.
				if (cfg_is_key_generator)
				{
					base24_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange);
					// This runs before the null check. The pending-key entry added while building
					// the message goes to the partner together with the message.
					hash_sync.syncHashtablesToPartner(interchange, action);
					if (base24_msg != null)
					{
						action.putMsgToRemote(base24_msg);

						// add a key exchange timeout timer

						String txn_no = '0' + base24_msg.getField(120) + base24_msg.getField(123);
						action.putTimerAction(new Action.Timer("sink node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, txn_no));

						// record the key exchange event

						recordEvent(new KeyExchangeInitiated(
							new AContext[]{new InterchangeContext(interchange.getName())},
							new String[]{"sink node key (Acquirer Working Key)"}));
					}
				}
				else
				{
					base24_msg = constructNodeExchangeKeyReqMsgToRemote("00", "01");
					action.putMsgToRemote(base24_msg);
					action.putTimerAction(new Action.Timer("sink node key exchange", SCHEDULE_KEY_EXCHANGE_TIME, '0'));
				}
			}

			// if we have never sent an external node key to the remote
			// then lets start the key exchange process at power up

			if (!has_xkey_source && interchange.isSourceNode())
			{
				if (cfg_is_key_generator)
				{
					base24_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange);
					hash_sync.syncHashtablesToPartner(interchange, action);
					if (base24_msg != null)
					{
						action.putMsgToRemote(base24_msg);

						// record the key exchange event

						recordEvent(new KeyExchangeInitiated(
							new AContext[]{new InterchangeContext(interchange.getName())},
							new String[]{"source node key (Issuer Working Key)"}));

						// add a key exchange timeout timer

						String txn_no = '0' + base24_msg.getField(120) + base24_msg.getField(123);
						action.putTimerAction(new Action.Timer("source node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, txn_no));
					}
				}
				else
				{
					base24_msg = constructNodeExchangeKeyReqMsgToRemote("00", "02");
					action.putMsgToRemote(base24_msg);
					action.putTimerAction(new Action.Timer("source node key exchange", SCHEDULE_KEY_EXCHANGE_TIME, '0'));
				}
			}
		}

		return action;
	}

	public Action processSignOffReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();

		action.putTimerAction(new Action.Timer("manual sign off", Action.Timer.STOP, null));
		signoff_state = 0;
		recordEvent(new SignedOff(new AContext[]{new InterchangeContext(interchange.getName())}));
		signed_on = false;

		// relay the sign off response to the partner

		if (interchange.isActiveActive() && interchange.relaySignOnToActiveActivePartner())
			action.putMsgToActiveActivePartner(constructBase24SignOnMsg(interchange, null));
		return action;
	}

	public Action processEchoTestReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();

		// stop this test and start the next

		action.putTimerAction(new Action.Timer("echo response receive", Action.Timer.STOP, null));
		echo_test_state = 0;
		// The next echo test is scheduled only after this response has stopped the receive timer.
		checkEchoTimer(action);

		return action;
	}

	public Action processActiveActivePartnerConnected(AInterchangeDriverEnvironment interchange) throws Exception
	{
		Action action = new Action();

		// relay the sign on state to the newly connected partner if
		// this node is the leader

		if (interchange.isActiveActive() && interchange.relaySignOnToActiveActivePartner())
		{
			Boolean isLeader = isElectedLeader(interchange);
			if (isLeader == null)
			{
				action.putTimerAction(new Action.Timer("active connect leadership", LEADERSHIP_RETRY_TIME, null));
			}
			else if (isLeader.booleanValue() == true)
				action.putMsgToActiveActivePartner(constructBase24SignOnMsg(interchange, release_number_sink));
		}

		// add the sink hashtable to the content to be synced
		// to the partner node

		hash_sync.setOperational(true);
		// These names must match those used in addPutOperation and addRemoveOperation. The key
		// tables are registered only when key sync is relayed.
		hash_sync.addHashtableContent("sink_hashtable", sink_hashtable);

		// add the key sync hashtables to the content to be synced
		// to the partner node

		if (interchange.relayKeySyncToActiveActivePartner())
		{
			hash_sync.addHashtableContent("sink_key_hashtable", sink_key_hashtable);
			hash_sync.addHashtableContent("source_key_hashtable", source_key_hashtable);
		}

		if(pos_add_data_snk_hash != null)
	        hash_sync.addHashtableContent("pos_add_data_snk_hash", pos_add_data_snk_hash);
		if(pos_add_data_src_hash != null)
			hash_sync.addHashtableContent("pos_add_data_src_hash", pos_add_data_src_hash);

		// sync the hashtables to the partner

		hash_sync.syncHashtablesToPartner(interchange, action);

		return action;
	}

	@Override
	public Action processActiveActivePartnerDisconnected(AInterchangeDriverEnvironment interchange) throws Exception
	{
		// Syncing stops while no partner is connected. It resumes on the next connect.
		hash_sync.setOperational(false);
		return super.processActiveActivePartnerDisconnected(interchange);
	}

	public Action processKeyExchangeReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583Base24 msg) throws Exception
	{
		if (!msg.isFieldSet(11))
			throw new XKeyExchangeRspFieldNotPresent(interchange_context, "Systems Trace Audit Number (field 11)", msg.toMsg());
		if (!msg.isFieldSet(123))
			throw new XKeyExchangeRspFieldNotPresent(interchange_context, "Crypto Services Message (field 123)", msg.toMsg());

		// get the key direction for the supplied key
		boolean source_node_key_exchange;
		// Key direction "02" is the source node key and "01" is the sink node key. Any other value
		// is rejected.
		String key_dir = msg.getSecurityRelatedControlInfo().getKeyDirection();
		if ("02".equals(key_dir))
		{
			source_node_key_exchange = true;
		}
		else if ("01".equals(key_dir))
		{
			source_node_key_exchange = false;
		}
		else
		{
			throw new XInvalidSecurityRelatedControlInfo(interchange_context, msg.getField(53), msg.toMsg());
		}

		// Key type "01" means the MAC key. Other types on the source direction are treated as the
		// source node working key.
		String key_type = msg.getField(53).substring(0,2);

		if ("00".equals(msg.getField(39)))
		{
			if (source_node_key_exchange)
			{
				// Validate the returned check value: it must belong to the
				// current key or to a pending one, else we throw an exception.

				if ("01".equals(key_type))
				{
					recordEvent(new KeyExchangeSuccessful(
						new AContext[]{new InterchangeContext(interchange.getName())},
						new String[]{"MAC key (Message Authentication Key)"}));
				// A MAC key success advances only the MAC counter. It is padded to the source
				// counter's length, which matches the MAC counter's initial length.
				int temp = Integer.parseInt(mac_key_exchange_ctp, 16) + 1;
				mac_key_exchange_ctp = Pack.resize(Integer.toString(temp, 16).toUpperCase(), key_exchange_source_ctp.length(), '0', false);

				// The MAC branch returns here, so it neither syncs the hashtables nor schedules
				// another exchange.
				Action action = new Action();

				// relay the exchanged key to the partner node

				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner())
				{
					ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this, new NodeDriverEnvAdapter(interchange));
					ActiveActiveKeySyncMsg aa_key_sync_msg;

					if (kwa != null)
					{
						// The MAC key is relayed only when one is loaded.
						aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwa.getContents());
						action.putMsgToActiveActivePartner(aa_key_sync_msg);
					}
				}

				action.putTimerAction(new Action.Timer("inbound mac key exchange", Action.Timer.STOP, null));
				return action;
				}
				else
				{
					String rsp_check_digits = msg.getField(120);
					String source_key;

					// The current key is checked before the pending table, so a repeated
					// confirmation of an already loaded key only clears the leftover pending
					// entry. Any failure below throws before the success event, the counter
					// advance and the next-exchange timer.
					if (interchange.getSourceNodeKwp().getCheckDigits().substring(0, 6).equals(rsp_check_digits))
					{
						// already have the key

						has_xkey_source = true;
						source_key_hashtable.remove(rsp_check_digits);
						hash_sync.addRemoveOperation("source_key_hashtable", rsp_check_digits);
					}
					else if (source_key_hashtable.containsKey(rsp_check_digits))
					{
						// load the correct key

						source_key = (String) source_key_hashtable.remove(rsp_check_digits);
						hash_sync.addRemoveOperation("source_key_hashtable", rsp_check_digits);
						if (interchange.loadSourceNodeKwp(source_key, rsp_check_digits))
						{
							has_xkey_source = true;
						}
						else
						{
							has_xkey_source = false;
							throw new XNewKeyLoadFailed(new InterchangeContext(interchange.getName()), "source node key (Issuer Working Key)", rsp_check_digits);
						}
					}
					else
					{
						has_xkey_source = false;
						throw new XNewKeyLoadFailed(new InterchangeContext(interchange.getName()), "source node key (Issuer Working Key)", rsp_check_digits);
					}
				}

				// advance the source node Certification Transmission Number
				recordEvent(new KeyExchangeSuccessful(
					new AContext[]{new InterchangeContext(interchange.getName())},
					new String[]{"source node key (Issuer Working Key)"}));
				// The Certification Transmission Number is a hex counter kept at the length it was
				// initialised with, 14 characters. For example "00000000000009" becomes 9 + 1 =
				// 10, written "A", padded to "0000000000000A". Integer.parseInt limits it to
				// 7FFFFFFF; a larger stored value throws NumberFormatException.
				int temp = Integer.parseInt(key_exchange_source_ctp, 16) + 1;
				key_exchange_source_ctp = Pack.resize(Integer.toString(temp, 16).toUpperCase(), key_exchange_source_ctp.length(), '0', false);

				Action action = new Action();

				// relay the exchanged key to the partner node

				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner())
				{
					ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this, new NodeDriverEnvAdapter(interchange));
					ActiveActiveKeySyncMsg aa_key_sync_msg;
					DesKwp kwp;

					kwp = interchange.getSourceNodeKwp();
					if (kwp != null)
					{
						aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwp.getContents());
						action.putMsgToActiveActivePartner(aa_key_sync_msg);
					}
				}

				// sync the hashtables to the partner

				hash_sync.syncHashtablesToPartner(interchange, action);

				// schedule next key exchange

				action.putTimerAction(new Action.Timer("source node key exchange", SCHEDULE_KEY_EXCHANGE_TIME, '0'));

				return action;
			}
			else
			{
				// Validate the returned check value: it must belong to the
				// current key or to a pending one, else we throw an exception.

				String rsp_check_digits = msg.getField(120);
				String sink_key;

				if (interchange.getSinkNodeKwp().getCheckDigits().substring(0, 6).equals(rsp_check_digits))
				{
					// already have the key

					has_xkey_sink = true;
					sink_key_hashtable.remove(rsp_check_digits);
					hash_sync.addRemoveOperation("sink_key_hashtable", rsp_check_digits);
				}
				else if (sink_key_hashtable.containsKey(rsp_check_digits))
				{
					// load the correct key

					sink_key = (String) sink_key_hashtable.remove(rsp_check_digits);
					hash_sync.addRemoveOperation("sink_key_hashtable", rsp_check_digits);
					if (interchange.loadSinkNodeKwp(sink_key, rsp_check_digits))
					{
						has_xkey_sink = true;
					}
					else
					{
						has_xkey_sink = false;
						throw new XNewKeyLoadFailed(new InterchangeContext(interchange.getName()), "sink node key (Acquirer Working Key)", rsp_check_digits);
					}
				}
				else
				{
					has_xkey_sink = false;
					throw new XNewKeyLoadFailed(new InterchangeContext(interchange.getName()), "sink node key (Acquirer Working Key)", rsp_check_digits);
				}

				recordEvent(new KeyExchangeSuccessful(
					new AContext[]{new InterchangeContext(interchange.getName())},
					new String[]{"sink node key (Acquirer Working Key)"}));

				// advance the sink node Certification Transmission Number
				int temp = Integer.parseInt(key_exchange_sink_ctp, 16) + 1;
				key_exchange_sink_ctp = Pack.resize(Integer.toString(temp, 16).toUpperCase(), key_exchange_sink_ctp.length(), '0', false);

				Action action = new Action();

				// relay the exchanged key to the partner node

				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner())
				{
					ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this, new NodeDriverEnvAdapter(interchange));
					ActiveActiveKeySyncMsg aa_key_sync_msg;
					DesKwp kwp;

					kwp = interchange.getSinkNodeKwp();
					if (kwp != null)
					{
						aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwp.getContents());
						action.putMsgToActiveActivePartner(aa_key_sync_msg);
					}
				}

				// sync the hashtables to the partner

				hash_sync.syncHashtablesToPartner(interchange, action);

				// schedule next key exchange

				action.putTimerAction(new Action.Timer("sink node key exchange", SCHEDULE_KEY_EXCHANGE_TIME, '0'));

				return action;
			}
		}
		else
		{
			// get and examine the crypto service message

			Hashtable crypto_service_msg = msg.getCryptoServiceMessage();

			if (!crypto_service_msg.containsKey("MCL"))
			{
				throw new XCryptoServiceMsgFormat(interchange_context, "Iso8583Base24.CRYPTO_SERVICE_MSG.MCL", msg.getField(123));
			}

			String mcl = (String) crypto_service_msg.get("MCL");
			String erf = (String) crypto_service_msg.get("ERF");

			// Only MCL "ESM" is acted on.
			if ("ESM".equals(mcl))
			{
				// a known Error Reason Flag updates the routing info (F and C are
				// also recorded as events); any other flag fails the key exchange

				if ("P".equals(erf) ||
					"H".equals(erf) ||
					"F".equals(erf) ||
					"C".equals(erf))
				{
					if ("F".equals(erf) || "C".equals(erf))
					{
						String esm = msg.getField(123);
						if (source_node_key_exchange)
						{
							if ("01".equals(key_type))
							{
								recordEvent(new KeyExchangeError(
									new AContext[]{interchange_context},
									new String[]{"MAC key (Message Authentication Key)", esm}));
							}
							else
							{
								recordEvent(new KeyExchangeError(
									new AContext[]{interchange_context},
									new String[]{"source node key (Issuer Working Key)", esm}));
							}
						}
						else
						{
							recordEvent(new KeyExchangeError(
								new AContext[]{interchange_context},
								new String[]{"sink node key (Acquirer Working Key)", esm}));
						}
					}

					if (source_node_key_exchange)
					{
						// update the routing info for the key exchange

						String temp = (String) crypto_service_msg.get("RCV");
						if (temp != null)
						{
							key_exchange_source_org = temp;
						}

						temp = (String) crypto_service_msg.get("ORG");
						if (temp != null)
						{
							key_exchange_source_rcv = temp;
						}

						if ("01".equals(key_type))
						{
							temp = (String) crypto_service_msg.get("CTP");
							if (temp != null)
							{
								mac_key_exchange_ctp = temp;
							}
						}
						else
						{
							// If the remote gives no CTP, the local counter is advanced by one
							// instead. For the MAC key, a missing CTP leaves its counter
							// unchanged.
							temp = (String) crypto_service_msg.get("CTP");
							if (temp == null)
							{
								temp = Pack.resize(Integer.toString(Integer.parseInt(key_exchange_source_ctp, 16)+1, 16).toUpperCase(), key_exchange_source_ctp.length(), '0', false);
							}
							key_exchange_source_ctp = temp;
						}
					}
					else
					{
						// update the routing info for the key exchange

						String temp = (String) crypto_service_msg.get("RCV");
						if (temp != null)
						{
							key_exchange_sink_org = temp;
						}

						temp = (String) crypto_service_msg.get("ORG");
						if (temp != null)
						{
							key_exchange_sink_rcv = temp;
						}

						temp = (String) crypto_service_msg.get("CTP");
						if (temp == null)
						{
							temp = Pack.resize(Integer.toString(Integer.parseInt(key_exchange_sink_ctp, 16)+1, 16).toUpperCase(), key_exchange_sink_ctp.length(), '0', false);
						}
						key_exchange_sink_ctp = temp;
					}
				}
				else
				{
					// Any Error Reason Flag other than P, H, F or C fails the exchange with an
					// exception.
					if (source_node_key_exchange)
					{
						if ("01".equals(key_type))
						{
							throw new XKeyExchangeFailed(interchange_context, "MAC key (Message Authentication Key)");
						}
						throw new XKeyExchangeFailed(interchange_context, "source node key (Issuer Working Key)");
					}
					throw new XKeyExchangeFailed(interchange_context, "sink node key (Acquirer Working Key)");
				}
			}
		}

		// Error responses that are handled, and MCL values other than ESM, end here with no action
		// and no retry timer.
		return new Action();
	}

	public Action processChangeKeyReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583Base24 msg) throws XBelvidor
	{
		// Only error responses are processed. A successful change-key response yields an empty
		// action.
		if (!"00".equals(msg.getField(39)))
		{
			Hashtable csm = msg.getCryptoServiceMessage();

			if (csm == null)
				return new Action();

			// crypto service message format for keys

			String mcl = (String) csm.get("MCL");

			if ("ESM".equals(mcl))
			{
				// Here the direction comes from characters 2 to 4 of field 53. It is applied only
				// when this node plays the matching sink or source role.
				String key_direction = msg.getField(53).substring(2, 4);

				if ("01".equals(key_direction) && interchange.isSinkNode())
					updateSinkVariablesFromCryptoServiceMessage(msg);
				else if ("02".equals(key_direction) && interchange.isSourceNode())
					updateSourceVariablesFromCryptoServiceMessage(msg);
			}
		}

		return new Action();
	}

	public Iso8583Base24 constructSourceNodeExchangeKwpMsgToRemote(AInterchangeDriverEnvironment interchange) throws Exception
	{
		DateTime date_time_local;
		DesKwp source_node_key;
		Hashtable csm;

		// message to send back to remote

		Iso8583Base24 msg_to_remote = null;

		// generate a key pair if required

		boolean gen_node_kwp = true;
		// If generation fails, the failure is recorded and null is returned. Callers test for null
		// before sending.
		try
		{
			interchange.generateSourceNodeKwp();
		}
		catch (Exception e)
		{
			gen_node_kwp = false;
			recordEvent(e);
			recordEvent(new KeyGenerationFailed(
				new AContext[]{new InterchangeContext(interchange.getName())},
				new String[]{"source node key (Issuer Working Key)"}));
		}

		// if we have generated a new key pair

		if (gen_node_kwp)
		{
			source_node_key = interchange.getSourceNodeKwp();
			date_time_local = new DateTime();
			msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
			// Field 11 is the local time as six digits, hhmmss.
			msg_to_remote.putField(11, date_time_local.get("hhmmss"));
			msg_to_remote.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo("00", "02"));
			msg_to_remote.putField(120, source_node_key.getCheckDigits().substring(0, 6));

			csm = new Hashtable();
			csm.put("MCL", "KSM");
			csm.put("RCV", key_exchange_source_rcv);
			csm.put("ORG", key_exchange_source_org);
			csm.put("KD", source_node_key.getValueUnderParent());
			csm.put("CTP", key_exchange_source_ctp);

			msg_to_remote.putCryptoServiceMessage(csm);

			// The pending key is stored under the same six-character check value placed in field
			// 120. The remote echoes that value, and it is matched there when the response comes
			// back.
			String key = source_node_key.getCheckDigits().substring(0, 6);
			String value = source_node_key.getValueUnderParent();
            source_key_hashtable.put(key, value);
			hash_sync.addPutOperation("source_key_hashtable", key, value);
		}

		return msg_to_remote;
	}
}
