package belvidor.realtime.base24;
import java.util.Vector;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKwa;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.XNodeParameterUnknown;
import belvidor.realtime.sdk.node.XNodeParameterValueInvalid;
import belvidor.realtime.sdk.util.Mutex;
import belvidor.realtime.sdk.util.PersistentTimedHashtable;
import belvidor.realtime.sdk.util.TimedHashtable;

public class Base24Bem extends AInterchangeDriver8583
{
	//---------------------------------------------------------------------------
	// static data
	//---------------------------------------------------------------------------
	/**
	 * a global, interchange instance sysn.number;
	 */
	private static int global_refresh_sn = 0;

	private static final Mutex mutex = new Mutex();

	private static final Long SCHEDULE_KEY_EXCHANGE_TIME;
	private static final Long LEADERSHIP_RETRY_TIME;

	//---------------------------------------------------------------------------
	// local data
	//---------------------------------------------------------------------------

	TimedHashtable sink_hashtable = new TimedHashtable(120000L);
	TimedHashtable source_key_hashtable = new TimedHashtable(600000L);
	TimedHashtable sink_key_hashtable = new TimedHashtable(600000L);

	protected Vector mandatory_user_params = null;
	protected Vector optional_user_params = null;

	int construct_pos_entry_mode = 0;

	// driver configuration, incl. user config parameters
	boolean cfg_initiate_sign_on = true;
	/** whether to sign on only when elected leader in an active/active configuration */
	boolean cfg_only_sign_on_if_leader = false;
	boolean cfg_init_xkeys = true;

	boolean cfg_macing_on = false;
	boolean cfg_init_x_mac_keys = true;

	boolean cfg_convert_atm_0100 = false;



	/**
	 * whether to generate keys on this node, if XOR keys are being used
	 */
	boolean cfg_is_key_generator = true;
	String cfg_is_key_generator_descr = "";
	String cfg_sharing_group_id = null;


	String cfg_card_fiid = null;
	String cfg_card_nwk = null;
	String cfg_term_fiid = null;
	String cfg_term_nwk = null;
	String cfg_settlement_currency = null;
	String cfg_additional_data = null;


	String cfg_receiving_inst_id_code = "";

	String source_node_name = null;
	String sink_node_name = null;
	String originator_responder_code = null;
	String release_number_sink = Iso8583Base24.Constant.REL_NR_60;


	Long echo_test_interval = new Long(0L);


	// 0 = idle, 1 = request sent
	int signon_state = 0;
	int signoff_state = 0;
	int echo_test_state = 0;
	protected boolean signed_on = false;
	private boolean connected = false;


	// 'KEY EXCHANGE' STUFF
	// whether this node has sink and or source keys
	private boolean has_xkey_sink = false;
	private boolean has_xkey_source = false;

	// ctp for key exchange on source node
	private String key_exchange_source_ctp = "00000000000001";
	// ctp for MAC key exchange
	private String mac_key_exchange_ctp = "00000000000001";

	// originator and receiver id's for keyexchange on source and sink node's
	private String key_exchange_source_org = "0000";
	private String key_exchange_source_rcv = "1111";
	// ctp for key exchange on sink node
	private String key_exchange_sink_ctp = "00000000000001";
	private String key_exchange_sink_org = "0000";
	private String key_exchange_sink_rcv = "1111";

	// KEY ALGORITHM
	protected DesKwa kwa = null;
	protected DesKwa old_kwa = null;

	// CRYPTO CONFIGURATION
	CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();

	private AInterchangeDriverEnvironment interchange = null;

	private int local_refresh_sn = 0;

	// persistent hashtables for the POS additional data
    private PersistentTimedHashtable pos_add_data_snk_hash;
    private PersistentTimedHashtable pos_add_data_src_hash;



    protected InterchangeContext interchange_context = null;
   	protected boolean may_call_leadership_methods = false;
    protected boolean online_syncing_hashtables = false;
	protected Base24HashtableManager hash_sync;

	static Header default_header;



	public void close() throws Exception
	{
		connected = false;
		signed_on = false;
		// Both the current and the previous key algorithm are closed when present.
		if(kwa != null)
			kwa.close();
		if(old_kwa != null)
			old_kwa.close();
	}



	public void init(AInterchangeDriverEnvironment interchange) throws Exception
	{
		this.interchange = interchange;

		initPersistentHashTables(interchange);

	    interchange_context = new InterchangeContext(interchange.getName());
		processUserParameters(interchange, false);

	    hash_sync = new Base24HashtableManager(interchange_context,this);
	    hash_sync.addHashtable("sink_hashtable",false);

	    // Key tables join hashtable sync only when key sync is relayed to the partner. The other
	    // tables always do.
	    if (interchange.relayKeySyncToActiveActivePartner()) {
		    hash_sync.addHashtable("sink_key_hashtable",false);
			hash_sync.addHashtable("source_key_hashtable",false);
		}

	    hash_sync.addHashtable("pos_add_data_src_hash",false);
		hash_sync.addHashtable("pos_add_data_snk_hash",false);

		if(interchange.isSourceNode())
			interchange.getSourceNodeKwp();
		else
			interchange.getSinkNodeKwp();

		logInitializationSuccessful();
	}



	protected Action reInitializeLocalData(final AInterchangeDriverEnvironment interchange) throws Exception
	{
		// These two values are reset to their defaults before the user parameters are read again.
		cfg_receiving_inst_id_code = "";
		cfg_is_key_generator = true;
		return (processUserParameters(interchange, true)); // invoke:resync of params
	}



	public boolean isFreeThreaded()
	{
		return false;
	}



    public boolean isSignedOn(AInterchangeDriverEnvironment interchange)
	{
		// Being signed on counts only while the link is also connected. Close and disconnect clear
		// connected without waiting for a sign-off reply.
		return signed_on && connected;
	}


	public IMessage newMsg(byte[] data) throws Exception
	{
		Iso8583Base24 msg = new Iso8583Base24();
		msg.fromMsg(data);
		return msg;
	}



   	public Action processInterchangeConnected(AInterchangeDriverEnvironment interchange) throws Exception
   	{
   		connected = true;
   		Action action = new Action();

		// In active/active with leader-only sign-on, a null leadership result means no leader has
		// been decided yet. The sign-on timer is then re-armed with LEADERSHIP_RETRY_TIME and
		// "LEADERSHIP_PENDING" instead of sending anything.
		if(interchange.isActiveActive() &&
		   interchange.relaySignOnToActiveActivePartner() &&
		   cfg_only_sign_on_if_leader &&
		   signed_on == false ) {

			Boolean is_leader = isElectedLeader(interchange);

			if (is_leader == null) {
				action.putTimerAction(new Action.Timer(
				                      "auto sign on",
									  LEADERSHIP_RETRY_TIME,
									  "LEADERSHIP_PENDING"));
			} else {

				if (is_leader.booleanValue()) {
					// active/active and leader: attempt to sign on immediately
					Iso8583Base24 msg = constructNwrkMngReqToRemote("001");   //"001":"SIGN ON REQUEST"
		            action.putMsgToRemote(msg);
		            signon_state = 1;
				}
				// The sign-on timer is armed for a non-leader as well as a leader, but only the
				// leader has a request outstanding.
				action.putTimerAction(new Action.Timer(
		                      				"auto sign on",
									  		Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
									  		null));
			}
		} else if(cfg_initiate_sign_on && signed_on == false) {
			Iso8583Base24 msg = constructNwrkMngReqToRemote("001");   //"001":"SIGN ON REQUEST"

            action.putMsgToRemote(msg);
            action.putTimerAction(new Action.Timer(
		                      "auto sign on",
							  Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
							  null));
            signon_state = 1;
		}

		// An echo timer is started only for a positive interval and when no echo request is
		// outstanding.
		if(echo_test_interval.intValue() > 0 && echo_test_state == 0) {
			action.putTimerAction(new Action.Timer(
			                      "echo request send",
								  echo_test_interval,
								  null));
		}

		// A node that is both sink and source schedules both key exchange timers.
		if(cfg_init_xkeys) {
			if(interchange.isSinkNode()){
				action.putTimerAction(new Action.Timer(
				                      "sink node key exchange",
									  SCHEDULE_KEY_EXCHANGE_TIME,
									  '0'));
			}
			if(interchange.isSourceNode()){
				action.putTimerAction(new Action.Timer(
				                      "source node key exchange",
							  		  SCHEDULE_KEY_EXCHANGE_TIME,
							  		  '0'));
			}
		}

		return action;
   	}


   	public Action processInterchangeDisconnected(AInterchangeDriverEnvironment interchange) throws Exception
   	{
		connected = false;
		signed_on = false;
		// Key flags are cleared so keys count as missing after any reconnect.
		this.has_xkey_sink = false;
		this.has_xkey_source = false;
		Action action = new Action();

		// All four timers are stopped so no sign-on, echo or key exchange fires on a dead link.
		action.putTimerAction(new Action.Timer(
			                      "echo request send",
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      "auto sign on",
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      "source node key exchange",
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      "sink node key exchange",
								  Action.Timer.STOP,
								  null));
		// Leadership is given up only in active/active and only when this node is known to be
		// leader. A null result leaves it alone.
		Boolean is_leader = isElectedLeader(interchange);
		if (interchange.isActiveActive() && is_leader != null && is_leader.booleanValue()) {
			relinquishLeadership(interchange);
		}
		return action;
   	}





	/**
	* stops the sign on and key exchange timers when the
	* transaction manager disconnects
	*/
	public Action processTranmgrDisconnected() throws Exception
	{
		connected = false;
		Action action = new Action();
		// Unlike an interchange disconnect, the echo timer and signed_on are left as they are
		// here.
		action.putTimerAction(new Action.Timer(
		                      "auto sign on",
							  Action.Timer.STOP,
							  null));
		action.putTimerAction(new Action.Timer(
			                      "source node key exchange",
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      "sink node key exchange",
								  Action.Timer.STOP,
								  null));
		return action;
	}

	/**
	* resynchronize local driver with global resync counter
	*/
	public Action processResyncCommand(AInterchangeDriverEnvironment interchange) throws Exception
	{
		Action action = null;
		try {
			mutex.getExclusiveLock();
			// Only the driver whose counter equals the global one reloads the MAC data and then
			// advances both counters. With two drivers at 0, the first reloads and sets global and
			// its own counter to 1. The second then sees 1 > 0 and just catches up without
			// reloading.
			if (global_refresh_sn == local_refresh_sn) {
				setupDataFromBase24MacMessages();

				global_refresh_sn = ++local_refresh_sn;

			} else if (global_refresh_sn > local_refresh_sn) {
				local_refresh_sn = global_refresh_sn;
			} else {
				//should not happen
				throw new XResyncCounterError(interchange_context);
			}

		} catch (Throwable e) {
			// The mutex is released on the failure path too, so a failed resync does not block
			// other driver instances. Local parameters are reloaded either way.
			mutex.release();
			action = reInitializeLocalData(interchange);
			return action;
		}

		mutex.release();

		//---------------------------------------------------------
		//reload the user parameters
		//---------------------------------------------------------
		action = reInitializeLocalData(interchange);
		return action;
	}



	/**
	 * this returns an instance of a Action object
	 * for execution
	 */
	public Action processOpenCommand(AInterchangeDriverEnvironment interchange) throws Exception
	{
		Action action = new Action();

			boolean should_send_signon = true;
			if(interchange.isActiveActive() && interchange.relaySignOnToActiveActivePartner()){
				Boolean we_are_the_leader = isElectedLeader(interchange);
				if (we_are_the_leader == null) {
					action.putTimerAction(new Action.Timer(
		                      				"manual sign on",
									  		LEADERSHIP_RETRY_TIME,
									  		"LEADERSHIP_PENDING"));
					should_send_signon = false;
				} else if (we_are_the_leader.booleanValue() == false){
		            should_send_signon = false;
				}
			}

			// A manual sign-on is sent only when no sign-on request is outstanding and, in
			// active/active relay mode, only by the elected leader.
			if ( should_send_signon && this.signon_state == 0) {
					Iso8583Base24 msg = constructNwrkMngReqToRemote("001");

		            action.putMsgToRemote(msg);
		            action.putTimerAction(new Action.Timer(
				                      "manual sign on",
									  Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
									  null));
		            signon_state = 1;
			}

		if(this.cfg_init_xkeys) {
			if(interchange.isSinkNode()){
				action.putTimerAction(new Action.Timer(
				                      "sink node key exchange",
									  SCHEDULE_KEY_EXCHANGE_TIME,
									  '0'));
			}
			if(interchange.isSourceNode()){
				action.putTimerAction(new Action.Timer(
				                      "source node key exchange",
							  		  SCHEDULE_KEY_EXCHANGE_TIME,
							  		  '0'));
			}
		}

		return action;
	}



	public Action processCloseCommand(AInterchangeDriverEnvironment interchange) throws Exception
	{
		Action action = new Action();
		// When sign-on is relayed to an active/active partner, closing sends no sign-off. The node
		// only gives up leadership, if it holds it, and marks itself disconnected.
		if( interchange.isActiveActive() && interchange.relaySignOnToActiveActivePartner() )
		{

			Boolean we_are_the_leader = isElectedLeader(interchange);
			if (we_are_the_leader!=null && we_are_the_leader.booleanValue()) {
				relinquishLeadership(interchange);
			}
			connected = false;

		} else if(this.signoff_state == 0) {

			action.putMsgToRemote(constructNwrkMngReqToRemote("002"));
			action.putTimerAction(new Action.Timer(
			                      "manual sign off",
								  Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
								  null));
			this.signed_on = false;
			this.has_xkey_sink = false;
			this.has_xkey_source = false;
			this.signoff_state = 1;
		}

		action.putTimerAction(new Action.Timer(
                      "auto sign on",
					  Action.Timer.STOP,
					  null));
		action.putTimerAction(new Action.Timer(
			                      "source node key exchange",
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      "sink node key exchange",
								  Action.Timer.STOP,
								  null));
		return action;
	}


	public String processGetCommand(AInterchangeDriverEnvironment interchange, String param)
			throws XNodeParameterUnknown, Exception
	{
		// No parameter is readable, so this always returns null.
		return null;
	}

	public Action processSetCommand(AInterchangeDriverEnvironment interchange, String param, String value)
			throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception
	{
		Action action = new Action();
		// The parameter name is matched case-insensitively. Any other parameter yields an empty
		// action.
		if(param.toUpperCase().equals("ECHO"))
		{
			// send echo request
			if(this.echo_test_state == 0)
			{
				action.putMsgToRemote(constructNwrkMngReqToRemote("301"));
				action.putTimerAction(new Action.Timer(
			                      "echo response receive",
								  Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
								  null));
				this.echo_test_state = 1;
			}
		}

		return action;
	}

}
