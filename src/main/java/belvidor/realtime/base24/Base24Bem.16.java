package belvidor.realtime.base24;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import belvidor.realtime.base24.eventrecorder.events.ErrorCreatingPersistentHashtables;
import belvidor.realtime.base24.eventrecorder.events.HashtableSyncException;
import belvidor.realtime.base24.eventrecorder.events.MacDataRetrievalFailure;
import belvidor.realtime.base24.eventrecorder.events.RelinquishedLeadership;
import belvidor.realtime.base24.hashtablestate.ActiveActiveHashtableSyncMsgHandler;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.node.AActiveActiveMsgHandler;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.NodeDriverEnvAdapter;
import belvidor.realtime.sdk.util.BackingTableDescription;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.Mutex;
import belvidor.realtime.sdk.util.PersistentTimedHashtable;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Base24 interchange driver.
 */

public class Base24Bem extends AInterchangeDriver8583 { 


	// Base24 Advice Records
	private PersistentTimedHashtable pos_add_data_snk_hash;
	private PersistentTimedHashtable pos_add_data_src_hash;
	
	private AInterchangeDriverEnvironment interchange = null;

	//Sink hashtable
	TimedHashtable sink_hashtable = new TimedHashtable(1000L * 120); 

	//Hashtables for storage of keys 
	TimedHashtable source_key_hashtable = new TimedHashtable(1000L * 600); 
	TimedHashtable sink_key_hashtable = new TimedHashtable(1000L * 600); 
	
	//Boolean fields to store whether initiation of sign-on should be done or not
	boolean cfg_initiate_sign_on = true;

	// Sign on only if this instance is the leader.
	boolean cfg_only_sign_on_if_leader = false;

	//Boolean fields to store whether initiation of key exchange should be done or not
	boolean cfg_init_xkeys = true;
	boolean cfg_macing_on = false;
	boolean cfg_init_x_mac_keys = true;
	
	//Store the originator / responder code
	String originator_responder_code = null;
	
	//Release number of sink node 
	String release_number_sink = Iso8583Base24.Constant.REL_NR_60;
	
	//Echo timer
	Long echo_test_interval = new Long(0);

	// State of the echo test.
	int echo_test_state = 0;

	protected boolean signed_on = false;	
	private boolean connected = false;	

	protected InterchangeContext interchange_context = null;

	protected boolean may_call_leadership_methods = false;

	// MAC signed messages.
	private static Hashtable mac_messages = new Hashtable();

    private static int global_refresh_sn = 0;

    private static final Mutex mutex = new Mutex();

    protected Base24HashtableManager hash_sync;

    // Default Base24 header.
    static Header default_header;

    /**
     * Construct a PersistentTimedHashtable for the specified
     * interchange, source/sink node.
     * @param interchange
     * @throws Exception
     */
	protected void initPersistentHashTables(AInterchangeDriverEnvironment interchange) throws Exception
	{
		// Any failure here is recorded and swallowed, so the driver keeps starting with the failed
		// table field left null. updateHashtable then catches the resulting exception and reports
		// a sync failure.
		try {
			if (interchange.isSinkNode()) {
				// Each sink node gets its own backing table, named "pos_snk_" plus the node name,
				// for example "pos_snk_B24-Snk.1".
				String hash_table_name = "pos_snk_" + interchange.getSinkNodeName();
				// To ensure character compatibility with RDBMS's replace special
					// characters in the name with underscore before calling
				hash_table_name = filterPersistentHashTableName(hash_table_name);

				// Keys are stored in a VARCHAR column of width 32. Elements go in a column of
				// width 600 that is flagged as a BLOB.
				BackingTableDescription pos_add_table_descrip_snk = new BackingTableDescription(hash_table_name);
				pos_add_table_descrip_snk.setKey("hash_key", Types.VARCHAR, 32);
				pos_add_table_descrip_snk.addColumn("hash_element", Types.VARCHAR, 600, true/*BLOB*/);
				// Set persist at 2 hours.
				pos_add_data_snk_hash = new PersistentTimedHashtable(pos_add_table_descrip_snk,  1000L * 60 * 120);
			}

			// A node can be both source and sink, in which case both tables are built, each under
			// its own prefix.
			if (interchange.isSourceNode()) {
				// NOTE: see comment for sink hash table.
				String hash_table_name = "pos_src_" + interchange.getSourceNodeName();
				// see above.
				hash_table_name = filterPersistentHashTableName(hash_table_name);

				BackingTableDescription pos_add_table_descrip_src = new BackingTableDescription(hash_table_name);
				pos_add_table_descrip_src.setKey("hash_key", Types.VARCHAR, 32);
				pos_add_table_descrip_src.addColumn("hash_element", Types.VARCHAR, 600, true/*BLOB*/);
				// Set persist to 2 hours.
				pos_add_data_src_hash = new PersistentTimedHashtable(pos_add_table_descrip_src, 1000L * 60 * 120);
			}

		} catch (Exception e) {

			EventRecorder.recordEvent(e);
			EventRecorder.recordEvent(new ErrorCreatingPersistentHashtables());

		}
	}
	/**
	 * Filter out any of the following characters from the hash table name ' \ . " + / , - =
	 * This is to allow the hash table name to be compatible with databases.
	 */
	private String filterPersistentHashTableName(String hash_table_name) throws Exception {
		// Remove the ' character.
		hash_table_name = hash_table_name.replace('\'', '_');
		// Remove the \ character.
		hash_table_name = hash_table_name.replace('\\', '_');
		// Remove the . character.
		hash_table_name = hash_table_name.replace('.', '_');
		// Remove the " character.
		hash_table_name = hash_table_name.replace('"', '_');
		// Remove the + character.
		hash_table_name = hash_table_name.replace('+', '_');
		// Remove the / character.
		hash_table_name = hash_table_name.replace('/', '_');
		// Remove the , character.
		hash_table_name = hash_table_name.replace(',', '_');
		// Remove the - character.
		hash_table_name = hash_table_name.replace('-', '_');
		// Remove the = character.
		hash_table_name = hash_table_name.replace('=', '_');

		// Only these nine characters are replaced; spaces and other characters pass through
		// unchanged. Example: "pos_snk_B24-Snk.1" becomes "pos_snk_B24_Snk_1".
		return hash_table_name;
	}

	
	/**
	 * Checks whether a parameter is optional or not. It is optional if its initial
	 * value starts with opt and contains a colon.
	 */
	protected boolean isOptionalParameter(String param_string) {

		// A null value counts as not optional. Example: "opt1:x" is optional, but "opt1" (no
		// colon) and "xopt:" are not.
		if (param_string == null)
			return false;
		if (param_string.startsWith(OPT_PREFIX) && 
				param_string.indexOf(COLON) != -1)
			return true;
		else
			return false;
	}

	protected void putSignedOn(boolean signed_on_value)
	{
		signed_on = signed_on_value;		
	}

	protected boolean getSignedOn()
	{
		return signed_on;
	}

	protected void putConnected(boolean connected_value)
	{
		connected = connected_value;		
	}

	protected boolean getConnected()
	{
		return connected;
	}

	protected void putReleaseNumber(String release_number)
	{
		release_number_sink = release_number;		
	}
	
	/**
	 * This method is called if the user either changes the value of the Initiate Sign-on 
	 * parameter or an attempt is made to change the value. 
	 * If the value changes to one, the value of cfg_initiate_sign_on becomes true. 
	 * If it changes to zero, the value of cfg_initiate_sign_on becomes false and the 
	 * timers are stopped. 
	 */
	protected void checkInitiateSignon(Action action, String param_value) throws Exception
	{
		// Acting only on a real change means that re-applying the current value neither
		// disconnects nor stops timers.
		if (_1_ONE.equals(param_value)) {
			if (!cfg_initiate_sign_on && !cfg_only_sign_on_if_leader) {
				signed_on = false;
				// Clearing signed_on and dropping the connection makes the new setting apply from
				// the next connect and sign-on.
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_initiate_sign_on = true;
			}
		} else if (_0_ZERO.equals(param_value)) {
			if (cfg_initiate_sign_on || cfg_only_sign_on_if_leader) {
				// Turning sign-on initiation off also stops any pending automatic sign-on timer,
				// so it cannot fire after the disconnect.
				action.putTimerAction(new Action.Timer(AUTO_SIGN_ON, Action.Timer.STOP, null));
				signed_on = false;
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_initiate_sign_on = false;
			}
		} else if (_2_TWO.equals(param_value)) { // Sign on only if this instance is the leader.
			if (!cfg_initiate_sign_on && !cfg_only_sign_on_if_leader) {
				signed_on = false;
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_only_sign_on_if_leader = true;
			}
		} else
			throw new XInvalidUserParameter(interchange_context, "Initiate Sign-on", param_value);
	}

	/**
	 * This method is called if the user either changes the value of <Initiate Key Exchange> 
	 * parameter or an attempt is made to change the value.
	 * If the value changes to one, we note this in cfg_init_xkeys. 
	 * If it changes to zero, we note this in cfg_init_xkeys and stop the timers. 
	 */
	protected void checkInitiateKeyExchange(Action action, String param_value) throws Exception
	{
		// value changes to one
		if (_1_ONE.equals(param_value)) {
			// As with sign-on, a change forces a disconnect so that key exchange restarts under
			// the new setting.
			if (!cfg_init_xkeys) {
				signed_on = false;
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_init_xkeys = true;
			}
		}
		// value changes to zero  
		else if (_0_ZERO.equals(param_value)) {
			if (cfg_init_xkeys) {
				// Both the source and sink key-exchange timers are stopped, so no scheduled
				// exchange runs after it has been switched off.
				action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Action.Timer.STOP, null));
				action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Action.Timer.STOP, null));
				signed_on = false;
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_init_xkeys = false;
			}
		}
		// throw exception if value is anything besides 0 or 1
		else
			throw new XInvalidUserParameter(interchange_context, "Initiate Key Exchange", param_value);
	}

	/**
	 * This method is called if the user either changes the value of <Initiate MAC Key Exchange> 
	 * parameter or an attempt is made to change the value.
	 * If the value changes to one, we note this in cfg_init_x_mac_keys. 
	 * If it changes to zero, we note this in cfg_init_x_mac_keys and stop the timers. 
	 */
	protected void checkInitiateMACKeyExchange(Action action, String param_value) throws Exception
	{
		// value changes to one
		if (_1_ONE.equals(param_value)) {
			if (!cfg_init_x_mac_keys) {
				signed_on = false;
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_init_x_mac_keys = true;
			}
		}
		// value changes to zero  
		else if (_0_ZERO.equals(param_value)) {
			if (cfg_init_x_mac_keys) {
				// Only the inbound MAC key-exchange timer is stopped here.
				action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE, Action.Timer.STOP, null));
				signed_on = false;
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_init_x_mac_keys = false;
			}
		}
		// throw exception if value is anything besides 0 or 1
		else
			throw new XInvalidUserParameter(interchange_context, "Initiate MAC Key Exchange", param_value);
	}

	/**
	 * This method is used to set whether messages are to be MACed or not.
	 */
	protected void checkMACing(String param_value) throws Exception
	{
		// MACing is on
		if (_1_ONE.equals(param_value)) {
			// Unlike the other checks, this one only records the flag; it neither disconnects nor
			// touches timers.
			cfg_macing_on = true;
		}
		// MACing is off 
		else if (_0_ZERO.equals(param_value)) { 
			cfg_macing_on = false;
		}
		// throw exception if value is anything besides 0 or 1
		else
			throw new XInvalidUserParameter(interchange_context, "MACing On", param_value);
	}


	/**
	 * This method is called if the user either changes the value of <Originator Code (Base24 headers)> 
	 * parameter or an attempt is made to change the value.
	 * If the value valid, set to originator_responder_code variable and also set in the static default_header
	 * variable
	 */
	protected void checkOriginatorCode(String param_value) throws Exception
	{
		try {
			originator_responder_code = param_value;
			// default_header is static, so the code set here applies to every instance of this
			// driver in the process, and the last value set wins.
			default_header.putField(Header.Field.ORIGINATOR_CODE, originator_responder_code);
		} catch (Exception e) {
			throw new XInvalidUserParameter(interchange_context, "Originator Code (Base24 headers)", param_value);
		}
	}

	protected void checkEchoTimer(Action action) throws Exception
	{		    
		// The echo timer is only armed while connected, with a positive interval and
		// echo_test_state at 0. An interval of 0 leaves echo testing off.
		if (connected && echo_test_interval.intValue() > 0 && echo_test_state == 0)
			action.putTimerAction(new Action.Timer(ECHO_REQUEST_SEND, echo_test_interval, null));		
	}

	protected boolean isEmvTransaction(Iso8583Base24 msg) throws Exception
	{
		boolean is_emv_transaction = false;
		String token_field;
		// ATM messages from the interchange carry their tokens in field 126; all other messages
		// use field 63.
		if (isAtmMsgFromInterchange(msg.getHeader()))
			token_field = msg.getField(126);
		else
			token_field = msg.getField(63);
		// if token field is null then it is not an emv transaction
		if (token_field != null) {
			TokenData token_data = new TokenData();
			token_data.fromMsg(Transform.getData(token_field, Transform.Encoding.ASCII), 0);
			// A message counts as EMV if token B2 or token B3 is present. If the token field is
			// absent, the result is false.
			if (token_data.getTokenData("B2") != null || token_data.getTokenData("B3") != null)
				is_emv_transaction = true;
		}

		return is_emv_transaction;
	}

	@Override
	protected AActiveActiveMsgHandler newActiveActiveMsgHandler(AInterchangeDriverEnvironment interchange, int aa_msg_type) throws Exception
    {
    	AActiveActiveMsgHandler aa_handler = null;
    	if (aa_msg_type == 33) { // sign-on
    		aa_handler = new Base24ActiveActiveSignOnMsgHandler(this, new NodeDriverEnvAdapter(interchange));
    		return aa_handler;
    	} else if (aa_msg_type == 66) { // hashtable sync
    		// hash_sync is passed in as it stands; it is not created here.
    		aa_handler = new ActiveActiveHashtableSyncMsgHandler(this, new NodeDriverEnvAdapter(interchange), hash_sync);
    		return aa_handler;
    	}

    	// Every other message type falls back to the base driver's handler.
    	return super.newActiveActiveMsgHandler(interchange, aa_msg_type);
    }

	private Base24ActiveActiveSignOnMsg constructBase24SignOnMsg(AInterchangeDriverEnvironment interchange, String release_number) throws Exception
    {
		Base24ActiveActiveSignOnMsgHandler sign_on_handler = new Base24ActiveActiveSignOnMsgHandler(this, new NodeDriverEnvAdapter(interchange));
		// The message captures the value of signed_on at the moment it is built.
		Base24ActiveActiveSignOnMsg aa_sign_on_msg = sign_on_handler.constructMsgToActiveActivePartner(interchange.getName(), signed_on, release_number);
    	return aa_sign_on_msg;
    }
	
	/**
	 * Relinquish leadership depending on whether the driver supports it.
	 */
	private void relinquishLeadership(AInterchangeDriverEnvironment interchange) throws Exception
	{
		// When leadership methods may not be called, no leadership is given up. The event is only
		// recorded when the test_relinquish system property is true.
		if (may_call_leadership_methods) {
			interchange.relinquishLeadership(DEFAULT_CONTEXT);

			recordEvent(new RelinquishedLeadership(new AContext[] { new InterchangeContext(interchange.getName()) } ) );
		} else {
	        if (SystemProperties.getAsBoolean("belvidor.realtime.base24.test_relinquish", false))
				recordEvent(new RelinquishedLeadership(new AContext[] { new InterchangeContext(interchange.getName()) } ) );
		}
	}

	/**
	 * Ascertain whether this instance is the elected leader or not.
	 * 
	 * @param interchange Interface to Node Engine
	 * @return true if this instance is the leader, false if not, null if the election is pending.
	 * @throws Exception
	 */
	private Boolean isElectedLeader(AInterchangeDriverEnvironment interchange) throws Exception
	{
		// The result has three states: true means leader, false means not leader, and null means
		// the election is still pending.
		if (may_call_leadership_methods) { 
			try { 
				return interchange.isElectedLeader(DEFAULT_CONTEXT);
			} catch (Exception e) { 
				// The exception is matched by its exact class name, so only that class (not a
				// subclass) maps to pending. Any other exception propagates.
				if (e.getClass().getName().equals("belvidor.realtime.sdk.node.XLeadershipElectionPending"))
					return null;
				throw e; 
			} 
		} else {
			return getDefaultElectionProperty();
		}
	}

	private static Boolean getDefaultElectionProperty()
	{
		// With no property set, the default is true, so a driver that cannot use leadership
		// methods acts as leader.
		return SystemProperties.getAsBoolean("belvidor.realtime.base24.isElectedLeader", true);
	}

	/**
	 * Puts ("P") or removes an entry in the named hashtable.
	 */
	public Object updateHashtable(String table_name,	String key, String value, String operation) {

		// Any operation other than "P" removes the key. An unknown table name does nothing and
		// returns null.
		if (Hashtables.SINK_HASHTABLE.equals(table_name)) {
			return "P".equals(operation) ? sink_hashtable.put(key, value) : sink_hashtable.remove(key);
		} else if (Hashtables.SINK_KEY_HASHTABLE.equals(table_name)) {
			return "P".equals(operation) ? sink_key_hashtable.put(key, value) : sink_key_hashtable.remove(key);
		} else if (Hashtables.SOURCE_KEY_HASHTABLE.equals(table_name)) {
			return "P".equals(operation) ? source_key_hashtable.put(key, value) : source_key_hashtable.remove(key);
		} else if (Hashtables.POS_ADD_DATA_SRC_HASH.equals(table_name)) {
			// The catch also covers a table field left null by a failed initPersistentHashTables.
			// That case yields a recorded sync event and a null result.
			try {
				return "P".equals(operation) ? pos_add_data_src_hash.put(new String(key), new String(value))
						: pos_add_data_src_hash.remove(key);
			} catch (Exception e) {
				recordEvent(new HashtableSyncException(new AContext[] { new InterchangeContext(interchange.getName()) },
						new String[] { Hashtables.POS_ADD_DATA_SRC_HASH }));
				return null;
			}
		} else if (Hashtables.POS_ADD_DATA_SNK_HASH.equals(table_name)) {
			try {
				return "P".equals(operation) ? pos_add_data_snk_hash.put(new String(key), new String(value))
						: pos_add_data_snk_hash.remove(key);
			} catch (Exception e) {
				recordEvent(new HashtableSyncException(new AContext[] { new InterchangeContext(interchange.getName()) },
						new String[] { Hashtables.POS_ADD_DATA_SNK_HASH }));
				return null;
			}
		} else
		return null;
	}

	/**
	 * Record event using specified Exception.
	 * Automatically adds Interchange Context.
	 * @param e
	 */
	protected void recordEvent(Throwable e) {
		recordEvent(EventRecorder.constructEventRecord(e));
	}
	
	/**
	 * Record specified event object.
	 * Automatically adds Interchange Context.
	 * @param event
	 */
	protected void recordEvent(AEventRecord event) {
		// The interchange context is added only when the event has none, so a context supplied by
		// the caller is kept.
		if (event.getContext(InterchangeContext.class) == null) {
			event.addContext(interchange_context);
		}
		EventRecorder.recordEvent(event);
	}


	// Constants //

	// DTD name
	private static String DTD_NAME = "Base24Data";	

	// Maps Base24 CAVV result codes to Belvidor CAVV result codes
	private static Hashtable valid_post_cavv_rslt_codes;

	// Minimum number of parameters required for a Base24 BEM.
	private static final int MINIMUM_NR_OF_PARAMETERS_BEM = 14;

	// Schedule Key Exchange
	private static final Long SCHEDULE_KEY_EXCHANGE_TIME = new Long(1000 * 60 * 60 * 24); // 24 hrs

	// Wait between repeated attempts to get node leadership.
	private static final Long LEADERSHIP_RETRY_TIME = new Long(1000  * 5); // 5 seconds.

	/**
	 * These are the accepted values of the on/off parameters. Any other value makes the check
	 * methods throw XInvalidUserParameter.
	 */
	protected static final String _2_TWO = "2";
	protected static final String _1_ONE = "1";
	protected static final String _0_ZERO = "0";
	protected static final String _0000000000_TEN_ZEROES = Convert.resize("", 10, '0', true);

	protected static final String PARAM_DEFAULT = "<default:";
	protected static final String _END_BRACKET = ">";
	protected static final String PARAM_NOT_SET = "<not set>";
	protected static final String OPT_PREFIX = "opt";
	protected static final String COLON = ":";
	/**
	 * This prefix is a concrete case of the optional form that isOptionalParameter accepts (opt
	 * prefix plus colon).
	 */
	protected static final String KEY_MANAGEMENT_ROLE_PREFIX = "opt1:";
	
	// Timer names //
	private static final String SOURCE_NODE_KEY_EXCHANGE = "source node key exchange";
	/**
	 * These strings name timers in Action.Timer and must stay distinct, because a STOP acts on the
	 * timer with the given name.
	 */
	private static final String SINK_NODE_KEY_EXCHANGE = "sink node key exchange";
	private static final String INBOUND_MAC_KEY_EXCHANGE = "inbound mac key exchange";
	protected static final String ECHO_REQUEST_SEND = "echo request send";
	private static final String ECHO_RESPONSE_RECEIVE = "echo response receive";
	protected static final String AUTO_SIGN_ON = "auto sign on";
	protected static final String MANUAL_SIGN_ON = "manual sign on";
	private static final String MANUAL_SIGN_OFF = "manual sign off";
	protected static final String ACTIVE_CONNECT_LEADERSHIP = "active connect leadership";
	protected static final String KEY_EXCHANGE_LEADERSHIP_SIGNON_REQ = "key exchange leadership signon req";
	protected static final String KEY_EXCHANGE_LEADERSHIP_SIGNON_REQRSP = "key exchange leadership signon reqrsp";

	// Key names.
	private static final String SOURCE_NODE_KEY_NAME = "source node key (Issuer Working Key)";
	private static final String SINK_NODE_KEY_NAME = "sink node key (Acquirer Working Key)";
	private static final String MAC_KEY_NAME = "MAC key (Message Authentication Key)";

    // Max size of the 3D Secure Data sub-field sent to the interchange.
    private static final int MAX_SIZE_3D_SECURE_DATA_TO_INTERCHANGE = 80;

    // Issuer script results.
    private static final String _9F18_SCRIPT_HEADER = "9F18";
    private static final String _0_ORIGINAL_MSG_TYPE = "0";
    private static final char _0_CHAR = '0';
    private static final int _10_HEX_SIZE_OF_ISS_SCR_RSLT = 10;

    // Other
    private static final String EMPTY_STR = "";
    private static final String _08_MOTO_TRAN = "08";
    
    /**
     * This context name is passed to the leadership calls on the interchange environment.
     */
    private static final String DEFAULT_CONTEXT = "DEFAULT_CONTEXT";
    private static final String LEADERSHIP_PENDING = "LEADERSHIP_PENDING";
    
	/** 
	 * Indicates whether a key exchange originated locally or was requested by the remote partner.
	 */
	private static final char key_exchange_originated_locally = '0';
	/**
	 * The two markers must differ, since they tell a local exchange apart from one requested by
	 * the remote partner.
	 */
	private static final char key_exchange_req_originated_remotely = '1';

	// Static initializer for Base24 driver //
	static {
		// Initialise the ISO Header (for sending ISO messages from Base24)
		default_header = new Header();
		// This header holds the default values of the ISO header fields. checkOriginatorCode later
		// overwrites the originator code on this same shared instance.
		default_header.putField(Header.Field.ISO_LITERAL, "ISO");
		default_header.putField(Header.Field.PRODUCT_INDICATOR, "00");
		default_header.putField(Header.Field.STATUS, "000");
		default_header.putField(Header.Field.ORIGINATOR_CODE, "0");
		default_header.putField(Header.Field.RESPONDER_CODE, "0");

		// Load the MAC signed messages.
		setupDataFromBase24MacMessages();

		setupDataFromBase24MacMessages();
		
		// These five keys are the only mapped codes. A lookup of any other Base24 code returns
		// null.
		valid_post_cavv_rslt_codes = new Hashtable(); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._0_NOT_VALIDATED_ERRONEOUS_DATA, CAVVResultPost._0_NOT_VALIDATED_ERRONEOUS_DATA); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._1_FAILED_VALIDATION, CAVVResultPost._1_FAILED_VALIDATION); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._2_PASSED_VALIDATION, CAVVResultPost._2_PASSED_VALIDATION); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._3_ISSUER_INCOMPLETE, CAVVResultPost._3_VALIDATION_NOT_PERFORMED_ISSUER_INCOMPLETE); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._4_ISSUER_ERROR, CAVVResultPost._4_VALIDATION_NOT_PERFORMED_ISSUER_ERROR);
	}

	private static void setupDataFromBase24MacMessages()
	{
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// This runs from the static initializer, so it queries the database once, when the
			// class loads, before any instance exists.
			cn = JdbcManager.getDefaultConnection();

			stmt = cn.prepareStatement("SELECT message_id FROM base24_mac_messages");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The table is used as a set of message ids; the values are always the empty
				// string.
				mac_messages.put(rs.getString(1), "");
			}

			JdbcManager.commit(cn, stmt, rs);
		} catch (SQLException e) {
			// A failed read records the event and ends the process, so the driver never runs
			// without its MAC message list.
			EventRecorder.recordEvent(new MacDataRetrievalFailure(new AContext[] { new ExceptionContext(e) } ));
			System.exit(0);
		} finally {
			// A cleanup failure is ignored so that it cannot mask the result of the query.
			try { JdbcManager.cleanup(cn, stmt, rs); } catch (SQLException e) { }
		}
	}

	/**
	 * Belvidor values for the CAVV Result code.
	 */
	public static final class CAVVResultPost
	{
		//No value from Interchange
		public static final String ___NOT_VALIDATED = new String(" ");

		//0 = CAVV not validated because erroneous data submitted
        public static final String _0_NOT_VALIDATED_ERRONEOUS_DATA = new String("0");

        //1 = CAVV failed validation and authentication
        public static final String _1_FAILED_VALIDATION = new String("1");

        //2 = CAVV passed validation and authentication
        public static final String _2_PASSED_VALIDATION = new String("2");

        //3 = CAVV validation could not be performed; issuer attempt incomplete
        public static final String _3_VALIDATION_NOT_PERFORMED_ISSUER_INCOMPLETE = new String("3");

        //4 = CAVV validation could not be performed; issuer system error
        public static final String _4_VALIDATION_NOT_PERFORMED_ISSUER_ERROR = new String("4");

	}


	/**
	 * Service restriction code start values that indicate EMV track 2 data.
	 */
	public static class ServiceRestrictionCodeStartValues
	{
		/**
		 * A service restriction code starting with either of these values indicates EMV track 2
		 * data.
		 */
		public static final String _2_EMV_TRACK_2 = "2";
		public static final String _6_EMV_TRACK_2 = "6";
	}


	/**
	 * These strings select the table in updateHashtable and must match its comparisons exactly.
	 */
	public static class Hashtables
	{
		public static final String SINK_HASHTABLE = "sink_hashtable";
		public static final String SOURCE_KEY_HASHTABLE = "source_key_hashtable";
		public static final String SINK_KEY_HASHTABLE = "sink_key_hashtable";
		public static final String POS_ADD_DATA_SNK_HASH = "pos_add_data_snk_hash";
		public static final String POS_ADD_DATA_SRC_HASH = "pos_add_data_src_hash";
	}

	/**
	 * Holds information on a reject message.
	 */
	protected class RejectMessageInfo
	{
		// True if this is a reject message. 
		boolean is_reject_msg;

		// The field number in which the error occurred.
		String error_field;
		
		public RejectMessageInfo(boolean is_reject_msg, String error_field)
		{
			this.is_reject_msg = is_reject_msg;
			this.error_field = error_field;
		}
	}
	
	protected static final class B1TableFields
    {
        public static final String SWITCH_KEY = "switch_key";
        public static final String SERVER_NR = "server_nr";
    }
}
