package belvidor.realtime.base24;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import belvidor.realtime.base24.eventrecorder.events.AtmMsgFromInterchangeNotSupported;
import belvidor.realtime.base24.eventrecorder.events.AtmMsgFromTmNotSupported;
import belvidor.realtime.base24.eventrecorder.events.EchoTestFailed;
import belvidor.realtime.base24.eventrecorder.events.ErrorCreatingPersistentHashtables;
import belvidor.realtime.base24.eventrecorder.events.HashtableSyncException;
import belvidor.realtime.base24.eventrecorder.events.InvalidSecurityRelatedControlInfo;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeError;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeFailed;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeInitiated;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeSuccessful;
import belvidor.realtime.base24.eventrecorder.events.KeyGenerationFailed;
import belvidor.realtime.base24.eventrecorder.events.MacAuthenticationFailed;
import belvidor.realtime.base24.eventrecorder.events.MacDataRetrievalFailure;
import belvidor.realtime.base24.eventrecorder.events.MacKeyExchangeFailed;
import belvidor.realtime.base24.eventrecorder.events.MacMissing;
import belvidor.realtime.base24.eventrecorder.events.MsgTypeNotSupported;
import belvidor.realtime.base24.eventrecorder.events.RejectedMessageFormatError;
import belvidor.realtime.base24.eventrecorder.events.RejectedMessageSecurityFailure;
import belvidor.realtime.base24.eventrecorder.events.RelinquishedLeadership;
import belvidor.realtime.base24.eventrecorder.events.RuntimeParametersLoadedBem;
import belvidor.realtime.base24.eventrecorder.events.SignOffFailed;
import belvidor.realtime.base24.eventrecorder.events.SignOnFailed;
import belvidor.realtime.base24.eventrecorder.events.SignOnFailedRepeat;
import belvidor.realtime.base24.eventrecorder.events.SignedOff;
import belvidor.realtime.base24.eventrecorder.events.SignedOn;
import belvidor.realtime.base24.eventrecorder.events.SinkHashtableRetrievalFailed;
import belvidor.realtime.base24.eventrecorder.events.UnableToUpdateOldMac;
import belvidor.realtime.base24.eventrecorder.events.WorkingKeyNotDefined;
import belvidor.realtime.base24.hashtablestate.ActiveActiveHashtableSyncMsgHandler;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.base24.xml.base24data.Base24Data;
import belvidor.realtime.base24.xml.base24data.RetrievalRefNr;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKwa;
import belvidor.realtime.sdk.crypto.DesKwp;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.CryptoKeyContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.eventrecorder.events.CryptoDea1KeyUnknown;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.IMessage;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.CardAcceptorNameLocation;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.PosData;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.StructuredIccData;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.node.AActiveActiveMsgHandler;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.node.ActiveActiveKeySyncMsg;
import belvidor.realtime.sdk.node.ActiveActiveKeySyncMsgHandler;
import belvidor.realtime.sdk.node.NodeDriverEnvAdapter;
import belvidor.realtime.sdk.node.XNodeParameterUnknown;
import belvidor.realtime.sdk.node.XNodeParameterValueInvalid;
import belvidor.realtime.sdk.util.AnsOutputStream;
import belvidor.realtime.sdk.util.BackingTableDescription;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.Mutex;
import belvidor.realtime.sdk.util.PersistentTimedHashtable;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.iccdata.IccData;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

/**
 * Belvidor interchange driver for the Base24 protocol.
 * <p>
 * Interchange driver that adds sign-on, echo, key exchange and reject handling. Each state int is
 * 0 when idle and 1 while awaiting a reply or timeout.
 * <p>
 * Interchange driver for the Base24 key exchange. It keeps the exchange counters and the RCV/ORG
 * values for both directions in fields, so each incoming exchange changes what the next outgoing
 * message carries.
 * <p>
 * Interchange driver translating between TranMgr Iso8583Post messages and remote Base24 messages.
 * It verifies inbound MACs with kwa, falling back to old_kwa.
 * <p>
 * Each process method builds a new Iso8583Base24 for the remote node from one Iso8583Post received
 * from the Transaction Manager. Header, message type and fields are all set on that new message,
 * and the method returns it.
 * <p>
 * Builds the fields of messages sent to the remote Base24 side from messages received from the
 * transaction manager. The cfg_ fields supply fixed values that are copied into the built
 * structures, and they are sent as they are, even when null.
 * <p>
 * The <code>Base24Bem</code> class extends
 * <code>AInterchangeDriver8583</code> and maps BASE24 messages received from
 * the interchange to <code>Post</code> messages for the transaction manager.
 * 
 * @see AInterchangeDriver8583
 * @see #processPosAuthReqFromInterchange(Iso8583)
 * @see #processPosAuthReqRspFromInterchange(Iso8583, Base24SinkSaveData)
 * @see #processPosAuthAdvFromInterchange(Iso8583)
 * @see #processPosAuthAdvRspFromInterchange(Iso8583, Base24SinkSaveData)
 * @see #processPosTranReqFromInterchange(Iso8583)
 * @see #processPosTranReqRspFromInterchange(Iso8583, Base24SinkSaveData)
 * @see #processPosTranAdvFromInterchange(Iso8583)
 * @see #processPosTranAdvRspFromInterchange(Iso8583, Base24SinkSaveData)
 * @see #processPosAcquirerRevAdvFromInterchange(Iso8583)
 * @see #processPosAcquirerRevAdvRspFromInterchange(Iso8583, Base24SinkSaveData)
 * @see #constructRejectedMessage(Iso8583, String)
 */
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


	// Constants //

	// key of the Base24 data in the structured data
	/**
	 * The key of the Base24 XML inside the structured data.
	 */
	// DTD name
	private static String DTD_NAME = "Base24Data";	

	/**
	 * Maps a Base24 CAVV result code to the value put in private field 30.
	 */
	// Maps Base24 CAVV result codes to Belvidor CAVV result codes
	private static Hashtable valid_post_cavv_rslt_codes;

	// Minimum number of parameters required for a Base24 BEM.
	private static final int MINIMUM_NR_OF_PARAMETERS_BEM = 14;

	/**
	 * Delay before a non-generator requests keys again.
	 * Delay before retrying when this node requests keys from the remote instead of generating
	 * them.
	 */
	// Schedule Key Exchange
	private static final Long SCHEDULE_KEY_EXCHANGE_TIME = new Long(1000 * 60 * 60 * 24); // 24 hrs

	/**
	 * Delay before retrying when isElectedLeader returns null.
	 * Delay before retrying key exchange when active/active leadership is not yet known.
	 */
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

	// MAC signed messages.
	private static Hashtable mac_messages = new Hashtable();
   
   static final byte[] FF_BYTES = {(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 
                         (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
   static final String FFFFFFFFFFFFFFFF = Transform.getString(FF_BYTES);

	//---------------------------------------------------------------------------
	// local data
	//---------------------------------------------------------------------------

	//Sink hashtable
	/**
	 * Timed hashtable of sink messages.
	 */
	TimedHashtable sink_hashtable = new TimedHashtable(Iso8583Base24.Constant.RETENTION_PERIOD);
	//Hashtables for storage of keys
	/**
	 * Pending source keys are stored under their six-character check value until the remote
	 * confirms one. A missing entry makes that confirmation fail with XNewKeyLoadFailed.
	 */
	TimedHashtable source_key_hashtable = new TimedHashtable(Iso8583Base24.Constant.KEY_RETENTION_PERIOD);
	/**
	 * Sink keys sent to the remote, keyed by the first six characters of their check digits, the
	 * same six that go into field 120 of the outgoing message.
	 */
	TimedHashtable sink_key_hashtable = new TimedHashtable(Iso8583Base24.Constant.KEY_RETENTION_PERIOD);

	/**
	 * Contains the mandatory user parameters configured for this
	 * node
	 */
	protected Vector mandatory_user_params = null;
	/**
	 * Contains the optional user parameters configured for this
	 * node
	 */
	protected Vector optional_user_params = null;

	/**
	 * Selects the POS entry mode rule in constructPosEntryModeToTranmgr. Values 0 to 3 have a
	 * meaning there.
	 * Construct POS entry mode
	 */
	int construct_pos_entry_mode = 0;

	//Boolean fields to store whether initiation of sign-on should be done or not
	/**
	 * configuration values
	 */
	// driver configuration, incl. user config parameters
	boolean cfg_initiate_sign_on = true;
	// Sign on only if this instance is the leader.
	/**
	 * Set only by Initiate Sign-on value "2".
	 */
	/** whether to sign on only when elected leader in an active/active configuration */
	boolean cfg_only_sign_on_if_leader = false;
	//Initiate PIN key exchange on sign-on
	//Boolean fields to store whether initiation of key exchange should be done or not
	boolean cfg_init_xkeys = true;

	// Configuration and state ------------------------------------------------
	boolean cfg_macing_on = false;
	//Initiate MAC key exchange on sign-on
	boolean cfg_init_x_mac_keys = true;

	/**
	 * Off by default, so ATM authorization requests from tranmgr are refused unless conversion is
	 * enabled.
	 */
	boolean cfg_convert_atm_0100 = false;



	//true - this node generates the keys; false - keys are requested from the remote node
	/**
	 * whether to generate keys on this node, if XOR keys are being used
	 * Decides which side of the key exchange this node plays. It drives the NMI 161/162 routing in
	 * both network management handlers.
	 * Overridden only by an "opt1:" optional parameter.
	 */
	boolean cfg_is_key_generator = true;
	String cfg_is_key_generator_descr = "";
	String cfg_sharing_group_id = null;


	String cfg_card_fiid = null;
	String cfg_card_nwk = null;
	String cfg_term_fiid = null;
	String cfg_term_nwk = null;
	String cfg_settlement_currency = null;
	//Additional data (field 48) included in sign-on messages to the remote node
	String cfg_additional_data = null;


	String cfg_receiving_inst_id_code = "";

	/**
	 * Filled from base24_get_node, keyed by interchange name.
	 */
	String source_node_name = null;
	String sink_node_name = null;
	//Store the originator / responder code
	/**
	 * Placed in the responder code of every header built for the remote from a received or echoed
	 * header.
	 *  This variable contains the value used as the originator/responder code in the outgoing (to the interchange)
	 *  header. It corresponds to user configuration "Originator Code (Base24 headers)" in the mandatory_user_params.
	 */
	String originator_responder_code = null;
	//default release number for sink direction
	//Release number of sink node
	/**
	 * Used uncapped in headers this node originates. Headers answering the remote use
	 * getReleaseNumberForHeaderToRemote instead.
	 */
	String release_number_sink = Iso8583Base24.Constant.REL_NR_60;


	//Echo timer
	/**
	 *  This variable contains the echo test interval in milliseconds.
	 */
	Long echo_test_interval = new Long(0L);


	// used for state in various state machines
	// 0 = idle, 1 = request sent
	int signon_state = Iso8583Base24.SignOnState.IDLE;
	int signoff_state = Iso8583Base24.SignOffState.IDLE;
	// State of the echo test.
	int echo_test_state = Iso8583Base24.EchoTestState.IDLE;
	//Are we signed on?
	// whether we are currently signed on
	protected boolean signed_on = false;
	private boolean connected = false;


	//Has key exchange completed?
	//whether the sink node key has been exchanged
	/**
	 * While false and the node has that role, the leadership handler starts the matching initial
	 * key exchange.
	 */
	// 'KEY EXCHANGE' STUFF
	// whether this node has sink and or source keys
	private boolean has_xkey_sink = false;
	//whether the source node key has been exchanged
	/**
	 * At sign-on, PIN key exchange for a direction is started only while its flag is false.
	 */
	private boolean has_xkey_source = false;

	//the next Certification Transmission Number
	/**
	 * The counters are 14-digit hex strings. The ORG and RCV defaults are replaced by the values
	 * an ESM response carries.
	 * Exchange counters are hex strings, 14 characters wide by default, and are bumped after each
	 * successful load. The remote's CTP value replaces them when an incoming crypto service
	 * message carries one.
	 */
	// ctp for key exchange on source node
	private String key_exchange_source_ctp = "00000000000001";
	// ctp for MAC key exchange
	private String mac_key_exchange_ctp = "00000000000001";

	/**
	 * Key exchange source session key org.
	 */
	// originator and receiver id's for keyexchange on source and sink node's
	private String key_exchange_source_org = "0000";
	/**
	 * Key exchange source session key rcv.
	 */
	private String key_exchange_source_rcv = "1111";
	// ctp for key exchange on sink node
	private String key_exchange_sink_ctp = "00000000000001";
	private String key_exchange_sink_org = "0000";
	private String key_exchange_sink_rcv = "1111";

	//the current MAC key
	/**
	 * kwa and old_kwa are fetched from the crypto configuration on first use, as "<interchange
	 * name>_IKWA" and "_IOLD", and kept in these fields afterwards.
	 * Loaded only when MACing is on and this is a source node. Otherwise it stays null.
	 */
	// KEY ALGORITHM
	protected DesKwa kwa = null;
	protected DesKwa old_kwa = null;

	// object that gets and sets keys
	// CRYPTO CONFIGURATION
	CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();

	/**
	 * Its name is used as the context of MAC events, so it must be set before checkMAC can record
	 * one.
	 */
	private AInterchangeDriverEnvironment interchange = null;

	private int local_refresh_sn = 0;

    // Base24 Advice Records
    /**
     * Holds the field 63 token string of each sink request, keyed by private field 2. It is
     * written only in constructPosTokenDataToRemoteSink.
     */
	// persistent hashtables for the POS additional data
    private PersistentTimedHashtable pos_add_data_snk_hash;
    private PersistentTimedHashtable pos_add_data_src_hash;



    // needed for event recording
    /**
     * Context which identifies the interchange name
     */
    protected InterchangeContext interchange_context = null;
   	/**
   	 * True only when the interchange exposes both leadership methods.
   	 */
   	protected boolean may_call_leadership_methods = false;
    protected boolean online_syncing_hashtables = false;
	// Synchronises hashtables with the active/active partner
	/**
	 * Mirrors every put and remove made on sink_hashtable.
	 */
	protected Base24HashtableManager hash_sync;

	// Default Base24 header.
	/**
	 * Default header, i.e. with correct version, sub-version, etc.
	 */
	static Header default_header;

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
		
		// These five keys are the only mapped codes. A lookup of any other Base24 code returns
		// null.
		valid_post_cavv_rslt_codes = new Hashtable(); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._0_NOT_VALIDATED_ERRONEOUS_DATA, CAVVResultPost._0_NOT_VALIDATED_ERRONEOUS_DATA); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._1_FAILED_VALIDATION, CAVVResultPost._1_FAILED_VALIDATION); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._2_PASSED_VALIDATION, CAVVResultPost._2_PASSED_VALIDATION); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._3_ISSUER_INCOMPLETE, CAVVResultPost._3_VALIDATION_NOT_PERFORMED_ISSUER_INCOMPLETE); 
		valid_post_cavv_rslt_codes.put(Iso8583Base24.CAVVResult._4_ISSUER_ERROR, CAVVResultPost._4_VALIDATION_NOT_PERFORMED_ISSUER_ERROR);
	}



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
	    hash_sync.addHashtable(Hashtables.SINK_HASHTABLE,false);

	    // Key tables join hashtable sync only when key sync is relayed to the partner. The other
	    // tables always do.
	    if (interchange.relayKeySyncToActiveActivePartner()) {
		    hash_sync.addHashtable(Hashtables.SINK_KEY_HASHTABLE,false);
			hash_sync.addHashtable(Hashtables.SOURCE_KEY_HASHTABLE,false);
		}

	    hash_sync.addHashtable(Hashtables.POS_ADD_DATA_SRC_HASH,false);
		hash_sync.addHashtable(Hashtables.POS_ADD_DATA_SNK_HASH,false);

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
				                      AUTO_SIGN_ON,
									  LEADERSHIP_RETRY_TIME,
									  LEADERSHIP_PENDING));
			} else {

				if (is_leader.booleanValue()) {
					// active/active and leader: attempt to sign on immediately
					Iso8583Base24 msg = constructNwrkMngReqToRemote("001");   //"001":"SIGN ON REQUEST"
		            action.putMsgToRemote(msg);
		            signon_state = Iso8583Base24.SignOnState.PENDING;
				}
				// The sign-on timer is armed for a non-leader as well as a leader, but only the
				// leader has a request outstanding.
				action.putTimerAction(new Action.Timer(
		                      				AUTO_SIGN_ON,
									  		Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
									  		null));
			}
		} else if(cfg_initiate_sign_on && signed_on == false) {
			Iso8583Base24 msg = constructNwrkMngReqToRemote("001");   //"001":"SIGN ON REQUEST"

            action.putMsgToRemote(msg);
            action.putTimerAction(new Action.Timer(
		                      AUTO_SIGN_ON,
							  Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
							  null));
            signon_state = Iso8583Base24.SignOnState.PENDING;
		}

		// An echo timer is started only for a positive interval and when no echo request is
		// outstanding.
		if(echo_test_interval.intValue() > 0 && echo_test_state == Iso8583Base24.EchoTestState.IDLE) {
			action.putTimerAction(new Action.Timer(
			                      ECHO_REQUEST_SEND,
								  echo_test_interval,
								  null));
		}

		// A node that is both sink and source schedules both key exchange timers.
		if(cfg_init_xkeys) {
			if(interchange.isSinkNode()){
				action.putTimerAction(new Action.Timer(
				                      SINK_NODE_KEY_EXCHANGE,
									  SCHEDULE_KEY_EXCHANGE_TIME,
									  "0"));
			}
			if(interchange.isSourceNode()){
				action.putTimerAction(new Action.Timer(
				                      SOURCE_NODE_KEY_EXCHANGE,
							  		  SCHEDULE_KEY_EXCHANGE_TIME,
							  		  "0"));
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
			                      ECHO_REQUEST_SEND,
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      AUTO_SIGN_ON,
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      SOURCE_NODE_KEY_EXCHANGE,
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      SINK_NODE_KEY_EXCHANGE,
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
		                      AUTO_SIGN_ON,
							  Action.Timer.STOP,
							  null));
		action.putTimerAction(new Action.Timer(
			                      SOURCE_NODE_KEY_EXCHANGE,
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      SINK_NODE_KEY_EXCHANGE,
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
		                      				MANUAL_SIGN_ON,
									  		LEADERSHIP_RETRY_TIME,
									  		LEADERSHIP_PENDING));
					should_send_signon = false;
				} else if (we_are_the_leader.booleanValue() == false){
		            should_send_signon = false;
				}
			}

			// A manual sign-on is sent only when no sign-on request is outstanding and, in
			// active/active relay mode, only by the elected leader.
			if ( should_send_signon && this.signon_state == Iso8583Base24.SignOnState.IDLE) {
					Iso8583Base24 msg = constructNwrkMngReqToRemote("001");

		            action.putMsgToRemote(msg);
		            action.putTimerAction(new Action.Timer(
				                      MANUAL_SIGN_ON,
									  Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
									  null));
		            signon_state = Iso8583Base24.SignOnState.PENDING;
			}

		if(this.cfg_init_xkeys) {
			if(interchange.isSinkNode()){
				action.putTimerAction(new Action.Timer(
				                      SINK_NODE_KEY_EXCHANGE,
									  SCHEDULE_KEY_EXCHANGE_TIME,
									  "0"));
			}
			if(interchange.isSourceNode()){
				action.putTimerAction(new Action.Timer(
				                      SOURCE_NODE_KEY_EXCHANGE,
							  		  SCHEDULE_KEY_EXCHANGE_TIME,
							  		  "0"));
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

		} else if(this.signoff_state == Iso8583Base24.SignOffState.IDLE) {

			action.putMsgToRemote(constructNwrkMngReqToRemote("002"));
			action.putTimerAction(new Action.Timer(
			                      MANUAL_SIGN_OFF,
								  Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
								  null));
			this.signed_on = false;
			this.has_xkey_sink = false;
			this.has_xkey_source = false;
			this.signoff_state = Iso8583Base24.SignOffState.PENDING;
		}

		action.putTimerAction(new Action.Timer(
                      AUTO_SIGN_ON,
					  Action.Timer.STOP,
					  null));
		action.putTimerAction(new Action.Timer(
			                      SOURCE_NODE_KEY_EXCHANGE,
								  Action.Timer.STOP,
								  null));
		action.putTimerAction(new Action.Timer(
			                      SINK_NODE_KEY_EXCHANGE,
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
		if(param.toUpperCase().equals(Iso8583Base24.Command.ECHO))
		{
			// send echo request
			if(this.echo_test_state == Iso8583Base24.EchoTestState.IDLE)
			{
				action.putMsgToRemote(constructNwrkMngReqToRemote("301"));
				action.putTimerAction(new Action.Timer(
			                      ECHO_RESPONSE_RECEIVE,
								  Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD,
								  null));
				this.echo_test_state = Iso8583Base24.EchoTestState.PENDING;
			}
		}

		return action;
	}


	// ==============================
	//     PROCESS TIMEOUT
	// ==============================

	public Action processTimeout(AInterchangeDriverEnvironment interchange, String user_ref, Object data) throws Exception {
		Action action = new Action();

		// ----------------
		// AUTOMATIC SIGN-ON
		// ----------------

		if (user_ref.equals(AUTO_SIGN_ON)) {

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
					action.putTimerAction(new Action.Timer(AUTO_SIGN_ON, Base24Bem.LEADERSHIP_RETRY_TIME, LEADERSHIP_PENDING));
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
			action.putTimerAction(new Action.Timer(AUTO_SIGN_ON, Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
		}


		// ----------------
		// MANUAL SIGN-ON
		// ----------------

		if (user_ref.equals(MANUAL_SIGN_ON)) {
			boolean should_send_signon = true;
			// Null data means the request timer set below has expired; non-null data marks a fresh
			// or leadership-retry request.
			if (data == null) {
				// record timeout ...
				this.recordEvent(new SignOnFailed(new AContext[]{new InterchangeContext(interchange.getName())}));
				signon_state = Iso8583Base24.SignOnState.IDLE;
				should_send_signon = false;
			} else {
				Boolean isLeader = this.isElectedLeader(interchange);
				if (isLeader == null) {
					action.putTimerAction(new Action.Timer(MANUAL_SIGN_ON, Base24Bem.LEADERSHIP_RETRY_TIME, LEADERSHIP_PENDING));
					should_send_signon = false;
				} else if (isLeader == false) {
					should_send_signon = false;
				}
			}

			// signon_state 1 means a request is in flight. This blocks a second request until the
			// timeout resets the state to 0.
			if (should_send_signon && signon_state == Iso8583Base24.SignOnState.IDLE) {
				Iso8583Base24 msg = constructNwrkMngReqToRemote("001");
				action.putMsgToRemote(msg);
				action.putTimerAction(new Action.Timer(MANUAL_SIGN_ON, Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
				signon_state = Iso8583Base24.SignOnState.PENDING;
			}

		}


		// ----------------
		// MANUAL SIGN-OFF
		// ----------------

		/* Manual Sign Off timer has timed out */
		if (user_ref.equals(MANUAL_SIGN_OFF)) {
			/* Raise the relevant event to notify the sign off transaction has timed out. */
			this.recordEvent(new SignOffFailed(new AContext[]{new InterchangeContext(interchange.getName())}));
			signoff_state = Iso8583Base24.SignOffState.IDLE;
		}


		// ----------------
		// ECHO TEST REQUEST
		// ----------------

		/* Send ECHO Test Request now */
		if (user_ref.equals(ECHO_REQUEST_SEND)) {
			// echo_test_state 1 means a response is awaited; only the timeout below resets it, so
			// repeated send timers do not stack requests.
			if (echo_test_state == Iso8583Base24.EchoTestState.IDLE) {
				action.putMsgToRemote(constructNwrkMngReqToRemote("301"));
				action.putTimerAction(new Action.Timer(ECHO_RESPONSE_RECEIVE, Iso8583Base24.Constant.NWRK_MNG_MSG_TIMEOUT_PERIOD, null));
				echo_test_state = Iso8583Base24.EchoTestState.PENDING;
			}
		}

		if (user_ref.equals(ECHO_RESPONSE_RECEIVE)) {
			/* Raise the relevant event to notify the echo request transaction has timed out. */
			this.recordEvent(new EchoTestFailed(new AContext[]{new InterchangeContext(interchange.getName())}));
			echo_test_state = Iso8583Base24.EchoTestState.IDLE;

			/* Check if the timer should be reset after the request has timed out */
			this.checkEchoTimer(action);
		}


		// ----------------
		// KEY EXCHANGE (SINK NODE)
		// ----------------

		if (user_ref.equals(SINK_NODE_KEY_EXCHANGE)) {
			if (this.cfg_is_key_generator) {
				// The leadership check applies only when the timer data starts with '0'. Other
				// first characters send regardless of leadership.
				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && key_exchange_originated_locally == ((String)data).charAt(0)) {
					Boolean isLeader = this.isElectedLeader(interchange);
					if (isLeader == null) {
						// The same data is passed on so the retry makes the same leadership check
						// again.
						action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Base24Bem.LEADERSHIP_RETRY_TIME, data));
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
					action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, (String)data));
				}
			} else {
				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && key_exchange_originated_locally == ((String)data).charAt(0)) {
					Boolean isLeader = this.isElectedLeader(interchange);
					if (isLeader == null) {
						action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Base24Bem.LEADERSHIP_RETRY_TIME, data));
						return action;
					} else if (isLeader == false) {
						// A non-generator that is not leader keeps its schedule timer running, so
						// it can start exchanges if it becomes leader.
						action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, "0"));
						return action;
					}
				}

				Iso8583Base24 msg_to_remote = this.constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND);
				action.putMsgToRemote(msg_to_remote);
				action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, "0"));
			}
		}


		// ----------------
		// KEY EXCHANGE (SOURCE NODE)
		// ----------------

		if (user_ref.equals(SOURCE_NODE_KEY_EXCHANGE)) {
			if (this.cfg_is_key_generator) {
				// Same rules as the sink branch above, using the source key request codes ("00",
				// "02").
				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && key_exchange_originated_locally == ((String)data).charAt(0)) {
					Boolean isLeader = this.isElectedLeader(interchange);
					if (isLeader == null) {
						action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Base24Bem.LEADERSHIP_RETRY_TIME, data));
						return action;
					} else if (isLeader == false) {
						return action;
					}
				}

				Iso8583Base24 msg_to_remote = this.constructSourceNodeExchangeKwpMsgToRemote(interchange);
				this.hash_sync.syncHashtablesToPartner(interchange, action);
				if (msg_to_remote != null) {
					action.putMsgToRemote(msg_to_remote);
					action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, (String)data));
				}
			} else {
				if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && key_exchange_originated_locally == ((String)data).charAt(0)) {
					Boolean isLeader = this.isElectedLeader(interchange);
					if (isLeader == null) {
						action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Base24Bem.LEADERSHIP_RETRY_TIME, data));
						return action;
					} else if (isLeader == false) {
						action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, "0"));
						return action;
					}
				}

				Iso8583Base24 msg_to_remote = this.constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND);
				action.putMsgToRemote(msg_to_remote);
				action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, "0"));
			}
		}


		// ----------------
		// KEY EXCHANGE (INBOUND MAC KEY)
		// ----------------

		if (user_ref.equals(INBOUND_MAC_KEY_EXCHANGE)) {
			boolean should_contruct_mac_keyx = true;

			// Leadership is decided before the generator branch. A generator re-arms its wait
			// timer even when not leader, while a non-generator does not re-arm.
			if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner() && key_exchange_originated_locally == ((String)data).charAt(0)) {
				Boolean isLeader = this.isElectedLeader(interchange);
				if (isLeader == null) {
					action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE, Base24Bem.LEADERSHIP_RETRY_TIME, data));
					return action;
				} else if (isLeader == false) {
					should_contruct_mac_keyx = false;
				}
			}

			if (this.cfg_is_key_generator) {
				if (should_contruct_mac_keyx) {
					action.putMsgToRemote(this.constructSourceNodeExchangeKwaMsgToRemoteAfterTimeout(interchange));
				}
				action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, (String)data));
			} else {
				if (should_contruct_mac_keyx) {
					Iso8583Base24 msg_to_remote = this.constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND);
					action.putMsgToRemote(msg_to_remote);
				}
			}
		}


		// ----------------
		// KEY SYNCER LEADERSHIP ACTION
		// ----------------

		if (user_ref.equals(KEY_EXCHANGE_LEADERSHIP_SIGNON_REQ)
			|| user_ref.equals(KEY_EXCHANGE_LEADERSHIP_SIGNON_REQRSP)) {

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
							action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_originated_locally + base24_msg.getField(120) + base24_msg.getField(123)));
							this.recordEvent(new KeyExchangeInitiated(new AContext[]{new InterchangeContext(interchange.getName())}, new String[]{SINK_NODE_KEY_NAME}));
						}
					} else {
						base24_msg = this.constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND);
						action.putMsgToRemote(base24_msg);
						action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, "0"));
					}
				}

				if (this.has_xkey_source == false && interchange.isSourceNode()) {

					if (this.cfg_is_key_generator) {
						base24_msg = this.constructSourceNodeExchangeKwpMsgToRemote(interchange);
						this.hash_sync.syncHashtablesToPartner(interchange, action);
						if (base24_msg != null) {
							action.putMsgToRemote(base24_msg);
							action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_originated_locally + base24_msg.getField(120) + base24_msg.getField(123)));
							this.recordEvent(new KeyExchangeInitiated(new AContext[]{new InterchangeContext(interchange.getName())}, new String[]{SOURCE_NODE_KEY_NAME}));
						}
					} else {
						base24_msg = this.constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND);
						action.putMsgToRemote(base24_msg);
						action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Base24Bem.SCHEDULE_KEY_EXCHANGE_TIME, "0"));
					}
				}
			}

			// Only the plain request starts the MAC key exchange; the "reqrsp" variant never does.
			if (user_ref.equals(KEY_EXCHANGE_LEADERSHIP_SIGNON_REQ) && this.cfg_init_x_mac_keys == true) {
				Iso8583Base24 base24_msg = null;
				if (this.cfg_is_key_generator) {
					if ((base24_msg = this.constructSourceNodeExchangeKwaMsgToRemote(interchange)) != null) {
						action.putMsgToRemote(base24_msg);
						action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_originated_locally + base24_msg.getField(120) + base24_msg.getField(123)));
						this.recordEvent(new KeyExchangeInitiated(new AContext[]{new InterchangeContext(interchange.getName())}, new String[]{MAC_KEY_NAME}));
					}
				} else {
					base24_msg = this.constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND);
					action.putMsgToRemote(base24_msg);
				}
			}

		}

		// No active-active check here. Only a confirmed leader sends sign-on to the partner, and a
		// non-leader sets no further timer.
		if (user_ref.equals(ACTIVE_CONNECT_LEADERSHIP)) {

			Boolean isLeader = this.isElectedLeader(interchange);
			if (isLeader == null) {
				action.putTimerAction(new Action.Timer(ACTIVE_CONNECT_LEADERSHIP, Base24Bem.LEADERSHIP_RETRY_TIME, null));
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


	
// message processing methods - from INTERCHANGE let's go !
	public Action processTranReqRspFromInterchange(	AInterchangeDriverEnvironment interchange,
													Iso8583 msg)
													throws Exception
	{
		Iso8583Post msg_to_tranmgr;
		Action after_MAC;
		Base24SinkSaveData sink_save_data;

		// (1) check the MAC ( optional )
		if (shouldProcessMAC(msg))
		{
			after_MAC = checkMAC(msg);
			if (after_MAC != null)
			{
				// stop processing and return <-------------------------------------------------------- RETURN !
				return after_MAC;
			}
		}

		msg_to_tranmgr = new Iso8583Post();
		 
		// (2) retrieve origin info from recv (Tranmgr).hashtable 
		sink_save_data = getRecordFromSinkHashtable((Iso8583Base24)msg);
		// A null record means no saved origin data matches this response. The event is keyed by
		// field 11, and the Action still goes out with no message to tranmgr, so the hashtable
		// sync below runs anyway.
		if (sink_save_data != null)
		{
			// (3) process 
			if (isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()) == true)
			{
				msg_to_tranmgr = processAtmTranReqRspFromInterchange(msg, sink_save_data);
			}
			else
			{
				msg_to_tranmgr = processPosTranReqRspFromInterchange(msg, sink_save_data);
			}
		}
		else
		{
			recordEvent(new SinkHashtableRetrievalFailed(new String[] { msg.getField(11) }, msg.toMsg()));
			msg_to_tranmgr = null;
		}

		// (4) return 
		Action action = new Action(msg_to_tranmgr, null, null, null);
		// The sync runs after the Action is built so that it gets the final outcome of this
		// exchange, including the null-message case.
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}
	

	public Action processTranAdvFromInterchange(	AInterchangeDriverEnvironment interchange, 
													Iso8583 msg) 	
													throws Exception
	{
		Iso8583Post msg_to_tranmgr;
		Action after_MAC;
		RejectMessageInfo reject_info;

		// (1) check if it is a MESSAGE REJECT - 1644 
		reject_info = checkIfRejectedMessage(msg);
		if (reject_info.is_reject_msg)
		{
			// no mac !
			return constructRejectedMessage(msg, reject_info.error_field);
		}

		// (2) check the MAC ( optional )
		if (shouldProcessMAC(msg))
		{
			after_MAC = checkMAC(msg);
			if (after_MAC != null)
			{
				// stop processing and return <-------------------------------------------------------- RETURN !
				return after_MAC;
			}
		}
		
		msg_to_tranmgr = new Iso8583Post();
		
		// (3) process 
		if (isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()))
		{
			msg_to_tranmgr = processAtmTranAdvFromInterchange(msg);
		}
		else
		{
			msg_to_tranmgr = processPosTranAdvFromInterchange(msg);
		}

		// (4) return 
		return  new Action(msg_to_tranmgr, null, null, null);
	}
	
	
	public Action processTranAdvRspFromInterchange(	AInterchangeDriverEnvironment interchange, 
													Iso8583 msg)
													throws Exception
	{
		Iso8583Post msg_to_tranmgr; 
		Action after_MAC;
		Base24SinkSaveData sink_save_data;

		// (1) check the MAC ( optional )
		if (shouldProcessMAC(msg))
		{
			after_MAC = checkMAC(msg);
			if (after_MAC != null)
			{
				// stop processing and return <-------------------------------------------------------- RETURN !
				return after_MAC;
			}
		}
		
		msg_to_tranmgr = new Iso8583Post();
		
		// (2) retrieve origin info from recv (Tranmgr).hashtable 
		sink_save_data = getRecordFromSinkHashtable((Iso8583Base24)msg);
		if (sink_save_data != null)
		{
			// (3) process 
			if (isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()) == true)
			{
				msg_to_tranmgr = processAtmTranAdvRspFromInterchange(msg, sink_save_data);
			}
			else
			{
				msg_to_tranmgr = processPosTranAdvRspFromInterchange(msg, sink_save_data);
			}
		}
		else
		{
			recordEvent(new SinkHashtableRetrievalFailed(new String[] { msg.getField(11) }, msg.toMsg()));
			msg_to_tranmgr = null;
		}

		// (4) return 
		Action action = new Action(msg_to_tranmgr, null, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}
	

	public Action processAcquirerRevAdvFromInterchange(	AInterchangeDriverEnvironment interchange, 
														Iso8583 msg) 
														throws Exception
	{	
		Iso8583Post msg_to_tranmgr; 
		Action after_MAC;
		RejectMessageInfo reject_info;
		
		// (1) check if it is a MESSAGE REJECT - 1644 
		reject_info = checkIfRejectedMessage(msg);
		if (reject_info.is_reject_msg)
		{
			// no mac
			return constructRejectedMessage(msg, reject_info.error_field);
		}

		// (2) check the MAC ( optional )
		if (shouldProcessMAC(msg))
		{
			after_MAC = checkMAC(msg);
			if (after_MAC != null)
			{
				// stop processing and return <-------------------------------------------------------- RETURN !
				return after_MAC;
			}
		}
		
		msg_to_tranmgr = new Iso8583Post();

		// (3) process
		if (isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()))
		{
			msg_to_tranmgr = processAtmAcquirerRevAdvFromInterchange(msg);
		}
		else
		{
			msg_to_tranmgr = processPosAcquirerRevAdvFromInterchange(msg);
		}

		// (4) return
		return new Action(msg_to_tranmgr, null, null, null);
	}

	
	public Action processAcquirerRevAdvRspFromInterchange(	AInterchangeDriverEnvironment interchange, 
															Iso8583 msg)
															throws Exception
	{
		Iso8583Post msg_to_tranmgr; 
		Action after_MAC;
		Base24SinkSaveData sink_save_data;

		// (1) check the MAC ( optional )
		if (shouldProcessMAC(msg))
		{
			after_MAC = checkMAC(msg);
			if (after_MAC != null)
			{
				// stop processing and return <-------------------------------------------------------- RETURN !
				return after_MAC;
			}
		}
		
		msg_to_tranmgr = new Iso8583Post();
		
		// (2) retrieve origin info from recv (Tranmgr).hashtable 
		sink_save_data = getRecordFromSinkHashtable((Iso8583Base24)msg);
		if (sink_save_data != null)
		{
			// (3) process 
			if (isAtmMsgFromInterchange(((Iso8583Base24)msg).getHeader()) == true)
			{
				msg_to_tranmgr = processAtmAcquirerRevAdvRspFromInterchange(msg, sink_save_data);
			}
			else
			{
				msg_to_tranmgr = processPosAcquirerRevAdvRspFromInterchange(msg, sink_save_data);
			}
		}
		else
		{
			recordEvent(new SinkHashtableRetrievalFailed(new String[] { msg.getField(11) }, msg.toMsg()));
			msg_to_tranmgr = null;
		}

		// (4) return 
		Action action = new Action(msg_to_tranmgr, null, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}

	
    public Action processAcquirerReconReqFromInterchange(	AInterchangeDriverEnvironment interchange, 
    														Iso8583 msg) 
													 		throws Exception
	{
		Iso8583Base24 msg_to_remote;

	    // Recon messages from the interchange are recorded as unsupported and echoed back to the
	    // remote side. The echo is a copy of the incoming message with a changed type, field 39
	    // set to "06" and field 66 set to "0".
	    recordEvent(new MsgTypeNotSupported(new AContext[] { new MessageContext(msg.getMsgType()), new InterchangeContext(interchange.getName()) }, msg.toMsg()));

	    msg_to_remote = new Iso8583Base24();
		msg_to_remote.fromMsg(msg.toMsg());
		msg_to_remote.putHeader(constructHeaderForNwkRspMsg(((Iso8583Base24)msg).getHeader()));
		// 1296 is 0x510; the others use 1298 (0x512), 1328 (0x530) and 1330 (0x532).
		msg_to_remote.putMsgType(1296);
		msg_to_remote.putField(39, "06");
		msg_to_remote.putField(66, "0");

		return new Action(null, msg_to_remote, null, null);	    
	}

	
    public Action processCardIssuerReconReqFromInterchange(	AInterchangeDriverEnvironment interchange, 
    														Iso8583 msg)
													 		throws Exception
	{
		Iso8583Base24 msg_to_remote;

		recordEvent(new MsgTypeNotSupported(new AContext[] { new MessageContext(msg.getMsgType()), new InterchangeContext(interchange.getName()) }, msg.toMsg()));

	    msg_to_remote = new Iso8583Base24();
		msg_to_remote.fromMsg(msg.toMsg());
		msg_to_remote.putHeader(constructHeaderForNwkRspMsg(((Iso8583Base24)msg).getHeader()));
		msg_to_remote.putMsgType(1298);
		msg_to_remote.putField(39, "06");
		msg_to_remote.putField(66, "0");

		return new Action(null, msg_to_remote, null, null);	    
	}

	
    public Action processAcquirerReconAdvFromInterchange(	AInterchangeDriverEnvironment interchange, 
    														Iso8583 msg)
													 		throws Exception
	{
		Iso8583Base24 msg_to_remote;

		recordEvent(new MsgTypeNotSupported(new AContext[] { new MessageContext(msg.getMsgType()), new InterchangeContext(interchange.getName()) }, msg.toMsg()));

	    msg_to_remote = new Iso8583Base24();
		msg_to_remote.fromMsg(msg.toMsg());
		msg_to_remote.putHeader(constructHeaderForNwkRspMsg(((Iso8583Base24)msg).getHeader()));
		msg_to_remote.putMsgType(1328);
		msg_to_remote.putField(39, "06");
		msg_to_remote.putField(66, "0");

		return new Action(null, msg_to_remote, null, null);	    
	}

	
    public Action processCardIssuerReconAdvFromInterchange(	AInterchangeDriverEnvironment interchange, 
    														Iso8583 msg) 
													 		throws Exception
	{
		Iso8583Base24 msg_to_remote;
		
	    recordEvent(new MsgTypeNotSupported(new AContext[] { new MessageContext(msg.getMsgType()), new InterchangeContext(interchange.getName()) }, msg.toMsg()));
	    
	    msg_to_remote = new Iso8583Base24();
		msg_to_remote.fromMsg(msg.toMsg());
		msg_to_remote.putHeader(constructHeaderForNwkRspMsg(((Iso8583Base24)msg).getHeader()));
		msg_to_remote.putMsgType(1330);
		msg_to_remote.putField(39, "06");
		msg_to_remote.putField(66, "0");

		return new Action(null, msg_to_remote, null, null);	    
	}
	
	
	public Action processNwrkMngReqFromInterchange(	AInterchangeDriverEnvironment interchange, 
													Iso8583 msg) 
													throws Exception
	{
		Action action;
		// A missing field 70 gives null, which matches no NMI and ends in XUnsupportedNmi. 2048 is
		// 0x800 and 2064 is 0x810, the message types passed to the exceptions.
		String nmi = msg.getField(70);

		if ("001".equals(nmi))
		{
			action = processSignOnReqFromInterchange(interchange, msg);
		}
		else if ("002".equals(nmi))
		{
			action = processSignOffReqFromInterchange(interchange, msg);
		}
		else if ("301".equals(nmi))
		{
			action = processEchoTestReqFromInterchange(interchange, msg);
		}
		else if (Iso8583Base24.NwrkMngInfoCode._161_CHANGE_KEY.equals(nmi))
		{
			// NMI 161 is accepted as a request only when this node is the key generator, and 162
			// only when it is not. The response handlers below use the opposite mapping, so the
			// two tables must be changed together.
			if (cfg_is_key_generator)
			{
				action = processKeyRequestReqFromInterchange(interchange, msg);
			}
			else
			{
				throw  new XUnsupportedNmiForKeyExchangeSlave(interchange_context, 2048, nmi, msg.toMsg());
			}
		}
		else if (Iso8583Base24.NwrkMngInfoCode._162_NEW_KEY.equals(nmi))
		{
			if (cfg_is_key_generator == false)
			{
				action = processNewKeyRequestReqFromInterchange(interchange, msg);
			}
			else
			{
				throw  new XUnsupportedNmiForKeyExchangeMaster(interchange_context, 2048, nmi, msg.toMsg());
			}
		}
		else
		{
			// NOT SUPPORTED - throw exception
			throw new XUnsupportedNmi(interchange_context, 2048, msg.getField(70), msg.toMsg());
		}
		
		return action;
	}


	public Action processNwrkMngReqRspFromInterchange(	AInterchangeDriverEnvironment interchange, 
														Iso8583 msg) 
														throws Exception
	{
		Action action;
		String nmi = msg.getField(70);

		if ("001".equals(nmi))
		{
			action = processSignOnReqRspFromInterchange(interchange, msg);
		}
		else if ("002".equals(nmi))
		{
			action = processSignOffReqRspFromInterchange(interchange, msg);
		}
		else if ("301".equals(nmi))
		{
			action = processEchoTestReqRspFromInterchange(interchange, msg);
		}
		else if (Iso8583Base24.NwrkMngInfoCode._162_NEW_KEY.equals(nmi))
		{
			// Responses use the reverse of the request mapping: a 162 response is expected only by
			// the key generator, and a 161 response only by the other side.
			if (cfg_is_key_generator)
			{
				action = processKeyExchangeReqRspFromInterchange(interchange, (Iso8583Base24) msg);
			}
			else
			{
				throw new XUnsupportedNmiForKeyExchangeSlave(interchange_context, 2064, nmi, msg.toMsg());
			}
		}
		else if (Iso8583Base24.NwrkMngInfoCode._161_CHANGE_KEY.equals(nmi))
		{
			if (cfg_is_key_generator == false)
			{
				action = processChangeKeyReqRspFromInterchange(interchange, (Iso8583Base24) msg);
			}
			else 
			{
				throw new XUnsupportedNmiForKeyExchangeMaster(interchange_context, 2064, nmi, msg.toMsg());
			}
		}
		else
		{
			// NOT SUPPORTED - throw exception
			throw new XUnsupportedNmi(interchange_context, 2064, nmi, msg.toMsg());
		}

		return action;
	}


	public Action processAuthNotificationRspFromInterchange(AInterchangeDriverEnvironment interchange, 
															Iso8583 msg)
															throws Exception
	{
		// Auth notification responses from the interchange are handled entirely as rejected
		// messages.
		return processRejectedMessage(interchange, (Iso8583Base24)msg);
	}




	// message processing methods - from TRANMGR
	public Action processAuthReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;
		

		msg_to_remote = new Iso8583Base24();

		// (1) process 
		if (isAtmMsgFromTranmgr(msg))
		{
			// With ATM conversion off, the ATM authorization is answered straight back to tranmgr
			// as failed. Nothing is sent remote, no sink record is put and no hashtable sync
			// happens.
			if (cfg_convert_atm_0100 == false)
			{
				recordEvent(new AtmMsgFromTmNotSupported(new AContext[] { new MessageContext(msg.getMsgType()) }, msg.toMsg()));
				return constructFailedAuthReqRspToTranmgr(msg);
			}
			else
			{
				// With conversion on, msg is converted in place and then takes the normal POS path
				// below.
				convertAtmAuthReqToPosAuthReq(msg);
			}
		}

		msg_to_remote = processPosAuthReqFromTranmgr(msg);

		// (2) record info in send (Interchange) hashtable
		putRecordIntoSinkHashtable(msg);

		// (3) MAC message - if applicable
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (3) return 
		Action action = new Action(null, msg_to_remote, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}
	

	public Action processAuthReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();

		// (1) process 
		if (isAtmMsgFromTranmgr(msg))
		{
			// unsupported msg type by this driver
			recordEvent(new AtmMsgFromTmNotSupported(new AContext[] { new MessageContext(msg.getMsgType()) }, msg.toMsg()));
			// returning NULL indicates this driver does not support this msg type
			msg_to_remote = null;
		}
		else
		{
			msg_to_remote = processPosAuthReqRspFromTranmgr(msg);
		}

		// (2) MAC message - if applicable
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (3) return
		Action action = new Action(null, msg_to_remote, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}


	public Action processAuthAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();

		// (1) process
		if (isAtmMsgFromTranmgr(msg))
		{
			// unsupported msg type by this driver
			recordEvent(new AtmMsgFromTmNotSupported(new AContext[] { new MessageContext(msg.getMsgType()) }, msg.toMsg()));
			// returning NULL indicates this driver does not support this msg type
			msg_to_remote = null;
		}
		else
		{
			msg_to_remote = processPosAuthAdvFromTranmgr(msg);

			// (2) record info in send (Interchange) hashtable
			putRecordIntoSinkHashtable(msg);
		}

		// (3) MAC message - if applicable
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (4) return
		Action action = new Action(null, msg_to_remote, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}
	
	
	public Action processAuthAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();

		// (1) process 
		if (isAtmMsgFromTranmgr(msg))
		{
			// unsupported msg type by this driver
			recordEvent(new AtmMsgFromTmNotSupported(new AContext[] { new MessageContext(msg.getMsgType()) }, msg.toMsg()));
			// returning NULL indicates this driver does not support this msg type
			msg_to_remote = null;
		}
		else
		{
			msg_to_remote = processPosAuthAdvRspFromTranmgr(msg);
		}

		// (2) MAC message - if applicable
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (3) return 
		return new Action(null, msg_to_remote, null, null);
	}


	public Action processTranReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{	
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();

		// (1) process 
		if (isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote = processAtmTranReqFromTranmgr(msg);
		}
		else
		{
			msg_to_remote = processPosTranReqFromTranmgr(msg);
		}

		// (2) record info in send (Interchange) hashtable
		putRecordIntoSinkHashtable(msg);

		// (3) MAC message - if applicable 
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (3) return
		Action action = new Action(null, msg_to_remote, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}
	

	public Action processTranReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();

		// (1) process 
		if (isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote = processAtmTranReqRspFromTranmgr(msg);
		}
		else
		{
			msg_to_remote = processPosTranReqRspFromTranmgr(msg);
		}

		// (2) MAC message - if applicable
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (3) return 
		Action action = new Action(null, msg_to_remote, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}
	

 	public Action processTranAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();

		// (1) process 
		if (isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote = processAtmTranAdvFromTranmgr(msg);
		}
		else
		{
			msg_to_remote = processPosTranAdvFromTranmgr(msg);
		}

		// (2) record info in send (Interchange) hashtable
		putRecordIntoSinkHashtable(msg);

		// (3) MAC message - if applicable 
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (4) return 
		Action action = new Action(null, msg_to_remote, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}
	

  	public Action processTranAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();

		// (1) process 
		if (isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote = processAtmTranAdvRspFromTranmgr(msg);
		}
		else
		{
			msg_to_remote = processPosTranAdvRspFromTranmgr(msg);
		}

		// (2) MAC message - if applicable 
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (3) return 
		return new Action(null, msg_to_remote, null, null);
	}
	

  	public Action processAcquirerRevAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();

		// (1) process 
		if (isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote = processAtmAcquirerRevAdvFromTranmgr(msg);
		}
		else
		{
			msg_to_remote = processPosAcquirerRevAdvFromTranmgr(msg);
		}

		// (2) record info in send (Interchange) hashtable
		putRecordIntoSinkHashtable(msg);

		// (3) MAC message - if applicable 
		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		// (4) return 
		Action action = new Action(null, msg_to_remote, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}
	

  	public Action processAcquirerRevAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote;

		msg_to_remote = new Iso8583Base24();
  		
		if (isAtmMsgFromTranmgr(msg))
		{
			msg_to_remote = processAtmAcquirerRevAdvRspFromTranmgr(msg);
		}
		else
		{
			msg_to_remote = processPosAcquirerRevAdvRspFromTranmgr(msg);
		}

		if (shouldProcessMAC(msg_to_remote))
		{
			constructMACToRemote(msg_to_remote);
		}

		Action action = new Action(null, msg_to_remote, null, null);
		hash_sync.syncHashtablesToPartner(interchange, action);
		return action;
	}

    public Action processAcquirerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
    	Iso8583Post msg_to_tranmgr;
    	
		// Recon advices from tranmgr are not forwarded. A copy with a new type and fixed fields 39
		// and 66 goes back to tranmgr in the first Action slot.
		recordEvent(new AtmMsgFromTmNotSupported(new AContext[] { new MessageContext(msg.getMsgType()) }, msg.toMsg()));
		msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.fromMsg(msg.toMsg());
		msg_to_tranmgr.putMsgType(1328);
		msg_to_tranmgr.putField(39, "06");
		msg_to_tranmgr.putField(66, "0");

		return new Action(msg_to_tranmgr, null, null, null);
	}

	
    public Action processCardIssuerReconAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
    	Iso8583Post msg_to_tranmgr;
    	
		recordEvent(new AtmMsgFromTmNotSupported(new AContext[] { new MessageContext(msg.getMsgType()) }, msg.toMsg()));
		msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.fromMsg(msg.toMsg());
		msg_to_tranmgr.putMsgType(1330);
		msg_to_tranmgr.putField(39, "06");
		msg_to_tranmgr.putField(66, "0");

		return new Action(msg_to_tranmgr, null, null, null);
	}
	
    
    public Action processAdminReqFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
    {
		// A null return means this driver produces no Action for admin requests other than PIN
		// management.
		if (!isPinManagementMsgFromTranmgr(msg))
		{
			// NOT SUPPORTED, return null
			return null;
		}
		// Create a base 24
		
		Action action = new Action();
		Iso8583Base24 msg_to_remote = new Iso8583Base24();
		
		// The sink record is stored before the remote message is built, so it exists even if a
		// construct step below throws.
		putRecordIntoSinkHashtable(msg);
		
		// Base 24 Header  

		msg_to_remote.putHeader(constructAtmHeaderSinkNode());
		
		// MTI
		msg_to_remote.putMsgType(512);
		
		// Fields 7, 11, 12, 13, 23, 32 and 42 are copied unchanged. The remaining fields are
		// derived by the construct helpers.
		msg_to_remote.copyFieldFrom(7, msg);
		msg_to_remote.copyFieldFrom(11, msg);
		msg_to_remote.copyFieldFrom(12, msg);
		msg_to_remote.copyFieldFrom(13, msg);
		msg_to_remote.copyFieldFrom(23, msg);
		msg_to_remote.copyFieldFrom(32, msg);
		msg_to_remote.copyFieldFrom(42, msg);
		
		constructPinManagementProcessingCodeToRemote(msg, msg_to_remote);
		constructPinManagementAmountTransactionToRemote(msg, msg_to_remote);
		constructSinkDateCapturefromDateSettlementToRemote(msg, msg_to_remote);
		constructTrack2ToRemote(msg, msg_to_remote);
		constructRetrievalRefNrToRemoteSink(msg, msg_to_remote);
		constructCardAcceptorTermIdToRemote(msg, msg_to_remote);
		constructCardAcceptorNameLocationToRemote(msg, msg_to_remote);
		constructPinManagementTransactionCurrencyCodeToRemote(msg, msg_to_remote);
		constructPinDataToRemote(msg, msg_to_remote);
		constructSinkATMTerminalDataToRemote(msg, msg_to_remote);
		constructSinkReceivingInstIdCodeToRemote(msg, msg_to_remote);
		constructAtmTokenDataToRemoteSink(msg, msg_to_remote);
	
		action.putMsgToRemote(msg_to_remote);
		hash_sync.syncHashtablesToPartner(interchange, action);
		
		return action;
	}	
    
	 
	public Action processAdminReqRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
    	//Action object to be returned by the function
    	Action action = new Action();	
    	
        //Build message for remote
    	Iso8583Base24 msg_to_remote  = new Iso8583Base24();
    	msg_to_remote.putHeader (constructAtmHeaderSinkNode());
        // 528 is 0x210.
        msg_to_remote.putMsgType(528);
        
    	//Convert fields from tranmgr message to remote 
        msg_to_remote.copyFieldFrom(4,  msg);   //AMOUNT_TRAN
        msg_to_remote.copyFieldFrom(7,  msg);   //TRAN_DATE_TIME
        msg_to_remote.copyFieldFrom(11, msg);   //SYS_TRACE_NR
        msg_to_remote.copyFieldFrom(12, msg);   //TIME_LOCAL_TRAN
        msg_to_remote.copyFieldFrom(13, msg);   //DATE_LOCAL_TRAN
        msg_to_remote.copyFieldFrom(15, msg);   //DATE_SETTLEMENT
        msg_to_remote.copyFieldFrom(32, msg);   //ACQ_ID_CODE
        msg_to_remote.copyFieldFrom(35, msg);   //TRACK2
        msg_to_remote.copyFieldFrom(49, msg);   //CURRENCY_CODE_TRAN
        
        constructPinManagementProcessingCodeToRemote (msg, msg_to_remote);
        constructATMDateCaptureToRemote              (msg, msg_to_remote);
        constructRetrievalRefNrATMToRemoteSource     (msg, msg_to_remote);
        construcPinManagementResponseCodeToRemote    (msg, msg_to_remote);
        constructAuthIdRspToRemote                   (msg, msg_to_remote);
        constructATMCardAcceptorTermIDToRemote       (msg, msg_to_remote);
        constructCardAcceptorIdCodeToRemote          (msg, msg_to_remote);
        constructATMTerminalDataToRemote             (msg, msg_to_remote);
        constructATMCardIssuerAndAuthorizerDataToRemote(msg,msg_to_remote);
        constructReceivingInstIDCodeSource           (msg, msg_to_remote);
        constructAtmTokenDataToRemoteSource			 (msg,msg_to_remote);



        // Add message to action object
        action.putMsgToRemote (msg_to_remote);


        //SWITCH INOPERATIVE
        String rsp_code = msg.getField (39);
        String auth_reason = msg.getAuthProfile().getReason();
        
        // The advice is sent only for a switch-inoperative response with authorization reason 3 or
        // 4. The reply to the remote goes out in every case.
        if (Iso8583Post.RspCode.isSwitchInoperative(rsp_code)  &&  (auth_reason.equals("3") || auth_reason.equals("4")))
        {      
        	Iso8583Post advice_to_tm  = new Iso8583Post();
        	// 1568 is 0x620.
        	advice_to_tm.putMsgType(1568);
        	
        	advice_to_tm.copyFieldFrom(4,   msg);	 
        	advice_to_tm.copyFieldFrom(7,   msg);
        	advice_to_tm.copyFieldFrom(11,  msg);
        	advice_to_tm.copyFieldFrom(12,  msg);
        	advice_to_tm.copyFieldFrom(13,  msg);
        	advice_to_tm.copyFieldFrom(22,  msg);
        	advice_to_tm.copyFieldFrom(25,  msg);
        	advice_to_tm.copyFieldFrom(32,  msg);	
        	advice_to_tm.copyFieldFrom(35,  msg);
        	advice_to_tm.copyFieldFrom(37,  msg);
        	advice_to_tm.copyFieldFrom(41,  msg);
        	advice_to_tm.copyFieldFrom(42,  msg);
        	advice_to_tm.copyFieldFrom(43,  msg);
        	advice_to_tm.copyFieldFrom(49,  msg);
        	advice_to_tm.copyFieldFrom(100, msg);
        	advice_to_tm.copyFieldFrom(123, msg);
        	advice_to_tm.copyPrivFieldFrom(13, msg);
        
        	constructPinManagementProcessingCodeToTranmgr   (msg, advice_to_tm);
        	constructSinkUnavailableMsgReasonCodeToTranmgr  (msg, advice_to_tm);
        	constructSourceSwitchKey(msg, advice_to_tm);
        	constructPinManagementTimeOutOriginalKeyToTranmgr(msg, advice_to_tm);
        	// This reads msg_to_remote, so it must run after all the remote fields above have been
        	// constructed.
        	constructExtendedTransactionTypeToTranmgrSource(msg_to_remote,advice_to_tm);
        	

        	action.putMsgToTranmgr (advice_to_tm);
        }
    
                
        return action;
    	
	}
	
    
	public Action processAdminAdvFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
	{
		/* If not a PIN management message, return null */
		if (!isPinManagementMsgFromTranmgr(msg))
	    {
			// A non-PIN-management advice returns null here rather than an empty Action.
			return null;
	    }

			
    	//Action object to be returned by the function
    	Action action = new Action();	
    	
    	//Build message for remote
    	Iso8583Base24 msg_to_remote  = new Iso8583Base24();
    	
    	//Store record in sink hashtable
    	putRecordIntoSinkHashtable(msg);
    	
    	msg_to_remote.putHeader (constructAtmHeaderSinkNode()); 
        // 1056 is 0x420.
        msg_to_remote.putMsgType (1056);
        
		//Convert fields from tranmgr message to remote
        msg_to_remote.copyFieldFrom (7,   msg);    //TRAN_DATE_TIME
    	msg_to_remote.copyFieldFrom      (11,  msg);    //SYS_TRACE_NR
        msg_to_remote.copyFieldFrom      (12,  msg);    //TIME_LOCAL_TRAN  
        msg_to_remote.copyFieldFrom      (13,  msg);    //DATE_LOCAL_TRAN
        msg_to_remote.copyFieldFrom      (15,  msg);    //DATE_SETTLEMENT
        msg_to_remote.copyFieldFrom		 (32, msg);		//ACQ_ID_CODE
        msg_to_remote.copyFieldFrom 	 (42, msg);     //CARD_ACCEPTOR_ID 
    				        
       	constructPinManagementProcessingCodeToRemote            (msg, msg_to_remote);
        constructPinManagementAmountTransactionToRemote         (msg, msg_to_remote);
        constructSinkDateCapturefromDateSettlementToRemote      (msg, msg_to_remote);
        constructTrack2ToRemote 			               	    (msg, msg_to_remote);
       	constructRetrievalRefNrToRemoteSink      	    		(msg, msg_to_remote);
        constructAuthIdRspToRemote                              (msg, msg_to_remote);
        constructRspCode                           	   			(msg, msg_to_remote);
        constructCardAcceptorTermIdToRemote        				(msg, msg_to_remote);
        constructCardAcceptorNameLocationToRemote  				(msg, msg_to_remote);
        constructPinManagementTransactionCurrencyCodeToRemote   (msg, msg_to_remote);
        constructSinkATMTerminalDataToRemote                    (msg, msg_to_remote);
        constructOriginalDataElementsToRemote                   (msg, msg_to_remote);
        constructSinkReceivingInstIdCodeToRemote			    (msg, msg_to_remote);
        constructAtmTokenDataToRemoteSink(msg,msg_to_remote);


        action.putMsgToRemote (msg_to_remote);


        /* sync hashtable to partner node*/
        hash_sync.syncHashtablesToPartner(interchange, action);


        
        
        return action;    	
        
 	}
	
	
    public Action processAdminAdvRspFromTranmgr(AInterchangeDriverEnvironment interchange, Iso8583Post msg) throws Exception
    {
    	//Action object to be returned by the function
    	Action action = new Action();	

    	//If no ADMIN TEXT do nothing 
    	if (!msg.isFieldSet(59))
			return action;
    	
        //Build message for remote
    	Iso8583Base24 msg_to_remote  = new Iso8583Base24();
    	msg_to_remote.putHeader (constructAtmHeaderSinkNode());
        // 1072 is 0x430.
        msg_to_remote.putMsgType(1072);
        
    	//Convert fields from tranmgr message to remote 
        msg_to_remote.copyFieldFrom (4,  msg);   //AMOUNT_TRAN
     	msg_to_remote.copyFieldFrom (7,  msg);   //TRAN_DATE_TIME
        msg_to_remote.copyFieldFrom (11, msg);   //SYS_TRACE_NR
        msg_to_remote.copyFieldFrom (32, msg);   //ACQ_ID_CODE
        msg_to_remote.copyFieldFrom (35, msg);   //TRACK2
        msg_to_remote.copyFieldFrom (49, msg);   //CURRENCY_CODE_TRAN
        
        
        constructPinManagementProcessingCodeToRemote(msg, msg_to_remote);
        constructRetrievalRefNrATMToRemoteSource    (msg, msg_to_remote);
        construcPinManagementResponseCodeToRemote   (msg, msg_to_remote);
        constructATMCardAcceptorTermIDToRemote      (msg, msg_to_remote);
        constructATMOriginalDataElementsToRemote    (msg, msg_to_remote);


        // Add message to action object
        action.putMsgToRemote (msg_to_remote);
        
        return action;
    }
    

	public Iso8583Base24 constructNwrkMngReqToRemote(String info_code) throws Exception
	{
		//Outgoing message buffer
		Iso8583Base24 msg_to_remote  = new Iso8583Base24();
		msg_to_remote.putHeader  (constructHeaderForNwkReqMsg());
		// 2048 is 0x800.
		msg_to_remote.putMsgType (2048);
		
		//Generate date/time object
		DateTime date_time_gmt 	 = new DateTime(0);
		DateTime date_time_local = new DateTime();
				
		msg_to_remote.putField (7,  date_time_gmt.get("MMddHHmmss"));
		msg_to_remote.putField (11, date_time_local.get("HHmmss"));    	
	
		//Sign on: add additional data
		if ("001".equals(info_code))
		{
			msg_to_remote.putField (48, cfg_additional_data);		
		}
		
		msg_to_remote.putField(70, info_code);
		
		return msg_to_remote;
    
	}
    
    
    
    public Action processSignOnReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
    {
    
    
    	//Action object to be returned by the function
    	Action action = new Action();
    	
    	Iso8583Base24 response = constructNwrkMngMsgRspToRemote(msg);
    	
    	//Add response message
    	response.putField(48, cfg_additional_data);
    	
        action.putMsgToRemote (response);
    

    	//Read the release number used by the remote node from the header
    	Iso8583Base24 msg_from_interchange = (Iso8583Base24) msg;
    	String release_number_from_remote = msg_from_interchange.getHeader().getField(Header.Field.RELEASE_NUMBER);
    	
    	//Adopt release number from remote if it is smaller, or use default
        if (Integer.parseInt(release_number_from_remote) < Integer.parseInt(Iso8583Base24.Constant.REL_NR_60))
        {
        	release_number_sink = release_number_from_remote;
        }
        else
        {
        	release_number_sink = Iso8583Base24.Constant.REL_NR_60;		//Default
        }

        //Record signed on
        signed_on = true;

        recordEvent(new SignedOn(new AContext[] {new InterchangeContext(interchange.getName())}));
        

        // Relay the sign on with the negotiated release number to the partner node
        if (interchange.isActiveActive() && interchange.relaySignOnToActiveActivePartner()) 
        {
            // This runs after the negotiation above, so the partner receives the release number
            // actually agreed.
            action.putMsgToActiveActivePartner (constructBase24SignOnMsg(interchange, release_number_sink));
        }
    	
        /*
         * Active/Active - if leadership is not known, schedule a retry;
         * if this node is not the leader, do nothing
         */		
        if (interchange.isActiveActive() && interchange.relayKeySyncToActiveActivePartner())
        {
        	// Tri-state result: null means leadership is unknown, so Boolean is used rather than
        	// boolean.
        	Boolean isLeader = isElectedLeader(interchange);
        	
           	//leadership not known; schedule retry
        	if (isLeader == null)
           	{
               	// Returning here skips both PIN and MAC key exchange. The sign-on response and the
               	// partner relay are already in the action and still go out.
               	action.putTimerAction(new Action.Timer(KEY_EXCHANGE_LEADERSHIP_SIGNON_REQ, LEADERSHIP_RETRY_TIME, null));
             	return action;
           	}
           	
           	//not leader; ignore
           	if (!isLeader)
           	{
        		// A node that is not the leader leaves key exchange to its partner, so the key is
        		// not generated twice.
        		return action;
           	}

        	//leader; continue as usual
        }
        
        if (cfg_init_xkeys)
        {
        	Iso8583Base24 base24_msg = null;
        	
        	//Key direction(sink)
        	if (!has_xkey_sink && interchange.isSinkNode())
        	{
        		if (cfg_is_key_generator)	//Use this node to generate keys
        		{
            		base24_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange);
                    
                    /* sync hashtable to partner */
                    hash_sync.syncHashtablesToPartner(interchange, action);

            		if (base24_msg != null)
            		{
            			action.putMsgToRemote(base24_msg);
            			// The char prefix makes this String concatenation. '0' marks an exchange
            			// started at sign-on, and '1' marks one started by a key request. The check
            			// digits (120) and field 123 follow the prefix.
            			action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_originated_locally + base24_msg.getField(120) + base24_msg.getField(123)));
            			recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {SINK_NODE_KEY_NAME}));
            		}
        		}
        		else	//Remote will be key generator, request keys instead
        		{
        			// The pair matches the field 53 codes used in this class: key type 00 (PIN)
        			// and direction 01 (sink).
        			base24_msg = constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN,Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND);
        			action.putMsgToRemote (base24_msg);
        			// When the remote generates keys, the timer uses SCHEDULE_KEY_EXCHANGE_TIME
        			// and carries only "0", with no check digits.
        			action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, SCHEDULE_KEY_EXCHANGE_TIME, "0"));
        		}
        	}
        	
        	//Key direction(source)
        	if (!has_xkey_source && interchange.isSourceNode())
        	{
        		if (cfg_is_key_generator) //Use this node to generate keys
        		{
            		base24_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange);
                    
                    /* sync hashtable to partner */
                    hash_sync.syncHashtablesToPartner(interchange, action);
          		
            		if (base24_msg != null)
            		{
            			action.putMsgToRemote(base24_msg);
            			action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_originated_locally + base24_msg.getField(120) + base24_msg.getField(123)));
            			recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {SOURCE_NODE_KEY_NAME}));
            		}
      		
        		}
        		else	//Remote will be key generator, request keys instead
        		{
        			// Key type 00 (PIN) with direction 02 (source), in the field 53 codes used in
        			// this class.
        			base24_msg = constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN,Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND);
        			action.putMsgToRemote (base24_msg);
        			action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, SCHEDULE_KEY_EXCHANGE_TIME, "0"));
        		}
        	}
        	
        }
        
        // Unlike PIN keys, MAC key exchange at sign-on checks neither the has_xkey flags nor the
        // node direction, so it runs on every sign-on.
        if (cfg_init_x_mac_keys)
        {
        	Iso8583Base24 base24_msg = null;
        	
        	//Key direction(inbound)
        	if (cfg_is_key_generator) //Use this node to generate keys
        	{
        		// Without a MAC key message (a key is not defined or not generated) nothing is sent.
        		if ((base24_msg = constructSourceNodeExchangeKwaMsgToRemote(interchange)) != null)
        		{
        			action.putMsgToRemote (base24_msg);
        			action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_originated_locally + base24_msg.getField(120) + base24_msg.getField(123)));
        			recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {MAC_KEY_NAME}));
        		}
        	} 		
        	else	//Remote will be key generator, request keys instead
        	{
        		// Key type 01 (MAC) with direction 02 (source), in the field 53 codes used in this
        		// class.
        		base24_msg = constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC,Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND);
        		action.putMsgToRemote (base24_msg);
        	}
        }
        
        return action;
    }
    
    
    public Action processSignOffReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
    {
    	//Action object to be returned by the function
    	Action action = new Action();
    	
    	action.putMsgToRemote (constructNwrkMngMsgRspToRemote(msg));
    	
    	// cancel all key exchanges
    	action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE,  Action.Timer.STOP, null));
    	action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE,    Action.Timer.STOP, null));
    	action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE,  Action.Timer.STOP, null));
    	
    	//Record signed off
    	signed_on = false;   	
        recordEvent(new SignedOff (new AContext[] {new InterchangeContext(interchange.getName())}));
  	
        if (interchange.isActiveActive() && interchange.relaySignOnToActiveActivePartner()) 
        {
            // The relay on sign-off carries no release number.
            action.putMsgToActiveActivePartner (constructBase24SignOnMsg(interchange, null));
        }
        
        return action;
    }
    
    
    
    public Action processEchoTestReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
    {
    	Iso8583Base24 msg_to_remote = constructNwrkMngMsgRspToRemote(msg);    	
    	return new Action(null, msg_to_remote, null, null);
    }

    
 
    public Action processKeyRequestReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
    {
    	//Action object to be returned by the function
    	Action action = new Action();

		Iso8583Base24 msg_to_remote = constructNwrkMngMsgRspToRemote(msg);
		
		// Field 53 carries the key type in characters 0-1 and the direction in 2-3. For example,
		// "0002..." gives type "00" and direction "02". A field shorter than four characters
		// throws here, before anything is added to the action.
		String key_direction = msg.getField(53).substring(2, 4);
		
    	//copy all fields
    	msg_to_remote.copyFieldFrom(53,  msg);
		msg_to_remote.copyFieldFrom(64,  msg);
		msg_to_remote.copyFieldFrom(120, msg);
		msg_to_remote.copyFieldFrom(123, msg);
		msg_to_remote.copyFieldFrom(128, msg);	
		
		
		//Send response first, so that acquirer does not timeout needlessly
		action.putMsgToRemote(msg_to_remote);
		
        boolean source_processing_done = false;
        boolean sink_processing_done   = false;
        

        /* Determine key direction before processing */
		if (interchange.isSourceNode()  &&  (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND.equals(key_direction)  ||  Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._03_BOTH.equals(key_direction)))
		{
		   	String key_type = msg.getField(53).substring(0, 2);
		  
			
		   	//PIN working key (issuer working key)
		   	if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN.equals(key_type))
		   	{		
	    		Iso8583Base24 source_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange);

                /* sync hashtable to partner */
                hash_sync.syncHashtablesToPartner(interchange, action);
		   		
		    	if (source_msg != null)
		    	{
		    		action.putMsgToRemote(source_msg);
		       	    action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_req_originated_remotely + source_msg.getField(120) + source_msg.getField(123)));
		    		recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {SOURCE_NODE_KEY_NAME}));
		    	}

		   	}
		   	else if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC.equals(key_type))
		   	{
		   		// Without MACing, no MAC key is sent, but the response to the request still
		   		// carries "00" from constructNwrkMngMsgRspToRemote.
		   		if (isMACingEnabled())
		   		{
			    	Iso8583Base24 source_msg = constructSourceNodeExchangeKwaMsgToRemote(interchange);

			    	if (source_msg != null)
			    	{
			    		action.putMsgToRemote(source_msg);
			       	    action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_req_originated_remotely + source_msg.getField(120) + source_msg.getField(123)));
			    		recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {MAC_KEY_NAME}));
			    	}
			    	else
			        	recordEvent(new KeyExchangeFailed(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {MAC_KEY_NAME}));
		   					     
			    }
			    else
				   	recordEvent(new MacKeyExchangeFailed(new AContext[] {new InterchangeContext(interchange.getName())}));

		   	}
		   	else
		   	{
		   		// A key type other than 00 or 01 ends processing with an exception, and the action
		   		// built so far is not returned.
		   		throw new XInvalidSecurityRelatedControlInfo(this.interchange_context, msg.getField(53), msg.toMsg());
		   	}

	    	
			source_processing_done = true;
		}
		
		// Direction 03 covers both sides, so a node that is both source and sink runs this block
		// after the source block. The sink block does not check the key type: any type produces a
		// PIN working key.
		if (interchange.isSinkNode() &&  (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND.equals(key_direction)  ||  Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._03_BOTH.equals(key_direction)))
		{
			//Key direction(sink) 
	    	Iso8583Base24 sink_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange);

            /* sync hashtable to partner */
            hash_sync.syncHashtablesToPartner(interchange, action);


	    	if (sink_msg != null)
	    	{
	    		action.putMsgToRemote(sink_msg);
	    		action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_req_originated_remotely + sink_msg.getField(120) + sink_msg.getField(123)));
	    		recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {SINK_NODE_KEY_NAME}));
	    	}
	    	
			sink_processing_done = true;
		}
		
		
		// This is reached only when the node's role does not match the requested direction, for
		// example direction 01 on a node that is not a sink.
		if (!source_processing_done  &&  !sink_processing_done)
		{
	    	//Key direction not supported by this node
	    	msg_to_remote.putField(39, "05");	    	//Do not honour
	    	recordEvent(new InvalidSecurityRelatedControlInfo (new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {msg.getField(53) + " (Invalid Key Direction) "}, msg.toMsg()));      	
			return action;
		}

    	
        //Send response to remote    
        return action;
    }
    
    
    
    public Action processNewKeyRequestReqFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws XBelvidor, Exception 
    {
        //Action object to be returned by the function
        Action action = new Action();
		Iso8583Base24 msg_to_remote = constructNwrkMngMsgRspToRemote(msg);		
		// The response stays "05" unless one of the processNewIncoming methods below changes it.
		msg_to_remote.putField(39, "05");	//Default
		msg_to_remote.copyFieldFrom(53,  msg);
		msg_to_remote.copyFieldFrom(64,  msg);
		msg_to_remote.copyFieldFrom(120, msg);
		msg_to_remote.copyFieldFrom(128, msg);

		String key_direction  = msg.getField(53).substring(2, 4);
		String key_type 	  = msg.getField(53).substring(0, 2);
		String check_digits   = msg.getField(120);
		String new_key;

		
		/* Extract important values from CryptoServiceMessage */
	 	Hashtable crypto_service_msg = ((Iso8583Base24) msg).getCryptoServiceMessage();

		
		// A missing KD entry fails the whole request before any direction is checked.
		if (!crypto_service_msg.containsKey(Iso8583Base24.CryptoServiceMsg.KD))
			throw new XCryptoServiceMsgFormat(interchange_context, "Iso8583Base24.CRYPTO_SERVICE_MSG.KD", msg.getField(123));
		new_key = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.KD);

	
		//keys
		boolean source_processing_done = false;
        boolean sink_processing_done   = false;

        
		if (interchange.isSourceNode()  &&  (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND.equals(key_direction)  ||  Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._03_BOTH.equals(key_direction)))
        {
			source_processing_done = true;			
        	
        	// Source variables are updated before the key type is checked, so an unknown type
        	// throws after they have changed.
        	updateSourceVariablesFromCryptoServiceMessage((Iso8583Base24)msg);
        	
			//SWITCH on key type
			if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC.equals(key_type))    //MAC key
			{
				processNewIncomingSourceKWA(interchange, new_key, check_digits, msg_to_remote, action);
			}
			else if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN.equals(key_type))
			{
				processNewIncomingSourceKWP(interchange, new_key, check_digits, msg_to_remote, action);
			}
        	else
        	{
        		throw new XInvalidSecurityRelatedControlInfo(interchange_context, msg.getField(53), msg.toMsg());
        	}
        }
        
        // The sink side accepts only PIN keys (type 00). A MAC key for the sink direction throws.
        if (interchange.isSinkNode()  &&  (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND.equals(key_direction)  ||  Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._03_BOTH.equals(key_direction)))
        {
			sink_processing_done = true;
    	
        	updateSinkVariablesFromCryptoServiceMessage((Iso8583Base24)msg);
        	
        	if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN.equals(key_type))
			{
        		processNewIncomingSinkKWP(interchange, new_key, check_digits, msg_to_remote, action);
			}
        	else
        	{
        		throw new XInvalidSecurityRelatedControlInfo(interchange_context, msg.getField(53), msg.toMsg());
        	}
        }
		

		if (!source_processing_done  &&  !sink_processing_done)
		{
	    	recordEvent(new InvalidSecurityRelatedControlInfo (new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {msg.getField(53) + " (Invalid Key Direction) "}, msg.toMsg()));      			
		
			Hashtable crypto_service_message = new Hashtable();
			// No update method ran on this path, so these are the source session values left by
			// the last source exchange, or "1111"/"0000" if none has run.
			crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_source_rcv);
			crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_source_org);
			crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.ESM);
			crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ERF, Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS);   
			msg_to_remote.putCryptoServiceMessage(crypto_service_message);
		}

    	//Add response
    	action.putMsgToRemote (msg_to_remote);
    	
        return action;
    }
    
    
    
    
    /**
     * Constructs a {@link belvidor.realtime.base24.Iso8583Base24} containing a response to a network management message.
     * 
     * @param msg 	The incoming network management message in base24 format  
     * @return		A base24 network management response
     * @throws XBelvidor
     */
    public Iso8583Base24 constructNwrkMngMsgRspToRemote(Iso8583 msg) throws XBelvidor
    {
    	//Response msg for remote
    	Iso8583Base24 msg_to_remote = new Iso8583Base24();		
    	
    	//put header
    	msg_to_remote.putHeader (constructHeaderForNwkRspMsg(((Iso8583Base24)msg).getHeader()));
    	
    	//put msg type, bitmap and copy needed fields from msg object
    	if (msg.getMsgType() == 2048)
    		msg_to_remote.putMsgType (2064);
    	else
    		msg_to_remote.putMsgType (2096);
    	
  		// The casts above require an Iso8583Base24 message, otherwise a ClassCastException is
  		// thrown. 2048 (0x800) is answered with 2064 (0x810), and every other type with 2096
  		// (0x830).
  		msg_to_remote.copyFieldFrom(7,  msg);
		msg_to_remote.copyFieldFrom(11, msg);
		msg_to_remote.copyFieldFrom(70, msg);
		
		// The response always starts as approved, and callers overwrite field 39 when they
		// decline.
		msg_to_remote.putField(39, "00"); 
   
    	return msg_to_remote;
    }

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

		action.putTimerAction(new Action.Timer(AUTO_SIGN_ON, Action.Timer.STOP, null));
		action.putTimerAction(new Action.Timer(MANUAL_SIGN_ON, Action.Timer.STOP, null));

		// check what release numbers to use

		Iso8583Base24 msg_from_interchange = (Iso8583Base24) msg;
		String release_number_from_remote = msg_from_interchange.getHeader().getField(Header.Field.RELEASE_NUMBER);
		// A remote release number lower than the driver's own (the default constant) is adopted. An equal or
		// higher one gives the default. A non-numeric header value throws NumberFormatException.
		if (Integer.parseInt(release_number_from_remote) < Integer.parseInt(Iso8583Base24.Constant.REL_NR_60))
			release_number_sink= release_number_from_remote;
		else
			release_number_sink = Iso8583Base24.Constant.REL_NR_60;

		// we are now on line

		signed_on = true;
		// A new sign-on resets the sign-on state machine to its start.
		signon_state = Iso8583Base24.SignOnState.IDLE;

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
                action.putTimerAction(new Action.Timer(KEY_EXCHANGE_LEADERSHIP_SIGNON_REQRSP, LEADERSHIP_RETRY_TIME, null));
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

						action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_originated_locally + base24_msg.getField(120) + base24_msg.getField(123)));

						// record the key exchange event

						recordEvent(new KeyExchangeInitiated(
							new AContext[]{new InterchangeContext(interchange.getName())},
							new String[]{SINK_NODE_KEY_NAME}));
					}
				}
				else
				{
					base24_msg = constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND);
					action.putMsgToRemote(base24_msg);
					action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, SCHEDULE_KEY_EXCHANGE_TIME, "0"));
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
							new String[]{SOURCE_NODE_KEY_NAME}));

						// add a key exchange timeout timer

						action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, key_exchange_originated_locally + base24_msg.getField(120) + base24_msg.getField(123)));
					}
				}
				else
				{
					base24_msg = constructNodeExchangeKeyReqMsgToRemote(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND);
					action.putMsgToRemote(base24_msg);
					action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, SCHEDULE_KEY_EXCHANGE_TIME, "0"));
				}
			}
		}

		return action;
	}

	public Action processSignOffReqRspFromInterchange(AInterchangeDriverEnvironment interchange, Iso8583 msg) throws Exception
	{
		Action action = new Action();

		action.putTimerAction(new Action.Timer(MANUAL_SIGN_OFF, Action.Timer.STOP, null));
		signoff_state = Iso8583Base24.SignOffState.IDLE;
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

		action.putTimerAction(new Action.Timer(ECHO_RESPONSE_RECEIVE, Action.Timer.STOP, null));
		echo_test_state = Iso8583Base24.EchoTestState.IDLE;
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
				action.putTimerAction(new Action.Timer(ACTIVE_CONNECT_LEADERSHIP, LEADERSHIP_RETRY_TIME, null));
			}
			else if (isLeader.booleanValue() == true)
				action.putMsgToActiveActivePartner(constructBase24SignOnMsg(interchange, release_number_sink));
		}

		// add the sink hashtable to the content to be synced
		// to the partner node

		hash_sync.setOperational(true);
		// These names must match those used in addPutOperation and addRemoveOperation. The key
		// tables are registered only when key sync is relayed.
		hash_sync.addHashtableContent(Hashtables.SINK_HASHTABLE, sink_hashtable);

		// add the key sync hashtables to the content to be synced
		// to the partner node

		if (interchange.relayKeySyncToActiveActivePartner())
		{
			hash_sync.addHashtableContent(Hashtables.SINK_KEY_HASHTABLE, sink_key_hashtable);
			hash_sync.addHashtableContent(Hashtables.SOURCE_KEY_HASHTABLE, source_key_hashtable);
		}

		if(pos_add_data_snk_hash != null)
	        hash_sync.addHashtableContent(Hashtables.POS_ADD_DATA_SNK_HASH, pos_add_data_snk_hash);
		if(pos_add_data_src_hash != null)
			hash_sync.addHashtableContent(Hashtables.POS_ADD_DATA_SRC_HASH, pos_add_data_src_hash);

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
		if (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND.equals(key_dir))
		{
			source_node_key_exchange = true;
		}
		else if (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND.equals(key_dir))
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

				if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC.equals(key_type))
				{
					recordEvent(new KeyExchangeSuccessful(
						new AContext[]{new InterchangeContext(interchange.getName())},
						new String[]{MAC_KEY_NAME}));
				// A MAC key success advances only the MAC counter. It is padded to the source
				// counter's length, which matches the MAC counter's initial length.
				mac_key_exchange_ctp = Pack.resize(Integer.toString(Integer.parseInt(mac_key_exchange_ctp, 16) + 1, 16).toUpperCase(), key_exchange_source_ctp.length(), '0', false);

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

				action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE, Action.Timer.STOP, null));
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
						hash_sync.addRemoveOperation(Hashtables.SOURCE_KEY_HASHTABLE, rsp_check_digits);
					}
					else if (source_key_hashtable.containsKey(rsp_check_digits))
					{
						// load the correct key

						source_key = (String) source_key_hashtable.remove(rsp_check_digits);
						hash_sync.addRemoveOperation(Hashtables.SOURCE_KEY_HASHTABLE, rsp_check_digits);
						if (interchange.loadSourceNodeKwp(source_key, rsp_check_digits))
						{
							has_xkey_source = true;
						}
						else
						{
							has_xkey_source = false;
							throw new XNewKeyLoadFailed(new InterchangeContext(interchange.getName()), SOURCE_NODE_KEY_NAME, rsp_check_digits);
						}
					}
					else
					{
						has_xkey_source = false;
						throw new XNewKeyLoadFailed(new InterchangeContext(interchange.getName()), SOURCE_NODE_KEY_NAME, rsp_check_digits);
					}
				}

				// advance the source node Certification Transmission Number
				recordEvent(new KeyExchangeSuccessful(
					new AContext[]{new InterchangeContext(interchange.getName())},
					new String[]{SOURCE_NODE_KEY_NAME}));
				// The Certification Transmission Number is a hex counter kept at the length it was
				// initialised with, 14 characters. For example "00000000000009" becomes 9 + 1 =
				// 10, written "A", padded to "0000000000000A". Integer.parseInt limits it to
				// 7FFFFFFF; a larger stored value throws NumberFormatException.
				key_exchange_source_ctp = Pack.resize(Integer.toString(Integer.parseInt(key_exchange_source_ctp, 16) + 1, 16).toUpperCase(), key_exchange_source_ctp.length(), '0', false);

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

				action.putTimerAction(new Action.Timer(SOURCE_NODE_KEY_EXCHANGE, SCHEDULE_KEY_EXCHANGE_TIME, "0"));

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
					hash_sync.addRemoveOperation(Hashtables.SINK_KEY_HASHTABLE, rsp_check_digits);
				}
				else if (sink_key_hashtable.containsKey(rsp_check_digits))
				{
					// load the correct key

					sink_key = (String) sink_key_hashtable.remove(rsp_check_digits);
					hash_sync.addRemoveOperation(Hashtables.SINK_KEY_HASHTABLE, rsp_check_digits);
					if (interchange.loadSinkNodeKwp(sink_key, rsp_check_digits))
					{
						has_xkey_sink = true;
					}
					else
					{
						has_xkey_sink = false;
						throw new XNewKeyLoadFailed(new InterchangeContext(interchange.getName()), SINK_NODE_KEY_NAME, rsp_check_digits);
					}
				}
				else
				{
					has_xkey_sink = false;
					throw new XNewKeyLoadFailed(new InterchangeContext(interchange.getName()), SINK_NODE_KEY_NAME, rsp_check_digits);
				}

				recordEvent(new KeyExchangeSuccessful(
					new AContext[]{new InterchangeContext(interchange.getName())},
					new String[]{SINK_NODE_KEY_NAME}));

				// advance the sink node Certification Transmission Number
				key_exchange_sink_ctp = Pack.resize(Integer.toString(Integer.parseInt(key_exchange_sink_ctp, 16) + 1, 16).toUpperCase(), key_exchange_sink_ctp.length(), '0', false);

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

				action.putTimerAction(new Action.Timer(SINK_NODE_KEY_EXCHANGE, SCHEDULE_KEY_EXCHANGE_TIME, "0"));

				return action;
			}
		}
		else
		{
			// get and examine the crypto service message

			Hashtable crypto_service_msg = msg.getCryptoServiceMessage();

			if (!crypto_service_msg.containsKey(Iso8583Base24.CryptoServiceMsg.MCL))
			{
				throw new XCryptoServiceMsgFormat(interchange_context, "Iso8583Base24.CRYPTO_SERVICE_MSG.MCL", msg.getField(123));
			}

			String mcl = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.MCL);
			String erf = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.ERF);

			// Only MCL "ESM" is acted on.
			if (Iso8583Base24.CryptoServiceMsg.Mcl.ESM.equals(mcl))
			{
				// a known Error Reason Flag updates the routing info (F and C are
				// also recorded as events); any other flag fails the key exchange

				if (Iso8583Base24.CryptoServiceMsg.Erf.P_VALUE_MISMATCH.equals(erf) ||
					Iso8583Base24.CryptoServiceMsg.Erf.H_INVALID_RECEIVER_ORIGINATOR.equals(erf) ||
					Iso8583Base24.CryptoServiceMsg.Erf.F_FORMAT_ERROR.equals(erf) ||
					Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS.equals(erf))
				{
					if (Iso8583Base24.CryptoServiceMsg.Erf.F_FORMAT_ERROR.equals(erf) || Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS.equals(erf))
					{
						String esm = msg.getField(123);
						if (source_node_key_exchange)
						{
							if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC.equals(key_type))
							{
								recordEvent(new KeyExchangeError(
									new AContext[]{interchange_context},
									new String[]{MAC_KEY_NAME, esm}));
							}
							else
							{
								recordEvent(new KeyExchangeError(
									new AContext[]{interchange_context},
									new String[]{SOURCE_NODE_KEY_NAME, esm}));
							}
						}
						else
						{
							recordEvent(new KeyExchangeError(
								new AContext[]{interchange_context},
								new String[]{SINK_NODE_KEY_NAME, esm}));
						}
					}

					if (source_node_key_exchange)
					{
						// update the routing info for the key exchange

						String csm_value = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.RCV);
						if (csm_value != null)
						{
							key_exchange_source_org = csm_value;
						}

						csm_value = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.ORG);
						if (csm_value != null)
						{
							key_exchange_source_rcv = csm_value;
						}

						if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC.equals(key_type))
						{
							csm_value = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.CTP);
							if (csm_value != null)
							{
								mac_key_exchange_ctp = csm_value;
							}
						}
						else
						{
							// If the remote gives no CTP, the local counter is advanced by one
							// instead. For the MAC key, a missing CTP leaves its counter
							// unchanged.
							csm_value = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.CTP);
							if (csm_value == null)
							{
								csm_value = Pack.resize(Integer.toString(Integer.parseInt(key_exchange_source_ctp, 16)+1, 16).toUpperCase(), key_exchange_source_ctp.length(), '0', false);
							}
							key_exchange_source_ctp = csm_value;
						}
					}
					else
					{
						// update the routing info for the key exchange

						String csm_value = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.RCV);
						if (csm_value != null)
						{
							key_exchange_sink_org = csm_value;
						}

						csm_value = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.ORG);
						if (csm_value != null)
						{
							key_exchange_sink_rcv = csm_value;
						}

						csm_value = (String) crypto_service_msg.get(Iso8583Base24.CryptoServiceMsg.CTP);
						if (csm_value == null)
						{
							csm_value = Pack.resize(Integer.toString(Integer.parseInt(key_exchange_sink_ctp, 16)+1, 16).toUpperCase(), key_exchange_sink_ctp.length(), '0', false);
						}
						key_exchange_sink_ctp = csm_value;
					}
				}
				else
				{
					// Any Error Reason Flag other than P, H, F or C fails the exchange with an
					// exception.
					if (source_node_key_exchange)
					{
						if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC.equals(key_type))
						{
							throw new XKeyExchangeFailed(interchange_context, MAC_KEY_NAME);
						}
						throw new XKeyExchangeFailed(interchange_context, SOURCE_NODE_KEY_NAME);
					}
					throw new XKeyExchangeFailed(interchange_context, SINK_NODE_KEY_NAME);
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

			String mcl = (String) csm.get(Iso8583Base24.CryptoServiceMsg.MCL);

			if (Iso8583Base24.CryptoServiceMsg.Mcl.ESM.equals(mcl))
			{
				// Here the direction comes from characters 2 to 4 of field 53. It is applied only
				// when this node plays the matching sink or source role.
				String key_direction = msg.getField(53).substring(2, 4);

				if (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND.equals(key_direction) && interchange.isSinkNode())
					updateSinkVariablesFromCryptoServiceMessage(msg);
				else if (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND.equals(key_direction) && interchange.isSourceNode())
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
				new String[]{SOURCE_NODE_KEY_NAME}));
		}

		// if we have generated a new key pair

		if (gen_node_kwp)
		{
			source_node_key = interchange.getSourceNodeKwp();
			date_time_local = new DateTime();
			msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
			// Field 11 is the local time as six digits, HHmmss (24-hour clock).
			msg_to_remote.putField(11, date_time_local.get("HHmmss"));
			msg_to_remote.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo(Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND));
			msg_to_remote.putField(120, source_node_key.getCheckDigits().substring(0, 6));

			csm = new Hashtable();
			csm.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.KSM);
			csm.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_source_rcv);
			csm.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_source_org);
			csm.put(Iso8583Base24.CryptoServiceMsg.KD, source_node_key.getValueUnderParent());
			csm.put(Iso8583Base24.CryptoServiceMsg.CTP, key_exchange_source_ctp);

			msg_to_remote.putCryptoServiceMessage(csm);

			// The pending key is stored under the same six-character check value placed in field
			// 120. The remote echoes that value, and it is matched there when the response comes
			// back.
			String key = source_node_key.getCheckDigits().substring(0, 6);
			String value = source_node_key.getValueUnderParent();
            source_key_hashtable.put(key, value);
			hash_sync.addPutOperation(Hashtables.SOURCE_KEY_HASHTABLE, key, value);
		}

		return msg_to_remote;
	}

    /**
     * Precondition: kwa is not null. Key type "01" with direction "02" matches the source branch
     * of constructNodeExchangeKeyReqMsgToRemote, which treats every direction other than "01" as
     * source.
     */
    private Iso8583Base24 constructSourceNodeExchangeKwaMsgDetailsToRemote() throws Exception
    {
        Iso8583Base24 msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
        // The stan is local time as HHmmss, so 14:05:09 gives "140509". Two messages built in the
        // same second share it.
        msg_to_remote.putField(11, new DateTime().get("HHmmss"));
        msg_to_remote.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo(
                Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._02_INBOUND));
        msg_to_remote.putField(120, kwa.getCheckDigits().substring(0, 6));
        Hashtable csm = new Hashtable();
        csm.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.KSM);
        csm.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_source_rcv);
        csm.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_source_org);
        csm.put(Iso8583Base24.CryptoServiceMsg.KD, kwa.getValueUnderParent());
        // The MAC key carries the MAC counter, not the source counter, although both use the
        // source RCV and ORG.
        csm.put(Iso8583Base24.CryptoServiceMsg.CTP, mac_key_exchange_ctp);
        msg_to_remote.putCryptoServiceMessage(csm);
        return (msg_to_remote);
    }

    /**
     * Generates a new kwa for the specified interchange, keeps the previous
     * kwa value in the old kwa and builds the key exchange message that sends
     * the new kwa to the remote.
     * @param interchange
     * @return the key exchange message, or null if a key is not defined or the
     * new kwa could not be generated.
     */
    public Iso8583Base24 constructSourceNodeExchangeKwaMsgToRemote(AInterchangeDriverEnvironment interchange) throws Exception
    {
        Iso8583Base24 msg_to_remote = null;

        String kwa_keyname = interchange.getName() + Iso8583Base24.Constant.KeyName.SUFFIX_INBOUND_KWA;
        if (kwa == null)
        {
            kwa = crypto_cfg_manager.getKwa(kwa_keyname);
            if (kwa == null)
            {
                recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                {
                    new CryptoKeyContext(kwa_keyname)
                }));
                return (null);
            }
        }
        //save the old value
        String kwa_value = kwa.getValueUnderParent();
        kwa.getCheckDigits();
        // always regenerate the KWA
        try
        {
            // If generation fails, old_kwa is not touched, so it keeps whatever it held before
            // this call.
            kwa.generate();
        } catch (Exception e)
        {
            recordEvent(new KeyGenerationFailed(new AContext[]
                    {
                        new InterchangeContext(interchange.getName())
                    },
                    new String[]
                    {
                        MAC_KEY_NAME
                    }));
            return (null);
        }

        String old_kwa_keyname = interchange.getName() + Iso8583Base24.Constant.KeyName.SUFFIX_OLD_INBOUND_KWA;
        // A missing old key is recorded, but the method does not return here. kwa already holds
        // the newly generated value at this point, and the method returns null.
        if (old_kwa == null)
        {
            old_kwa = crypto_cfg_manager.getKwa(old_kwa_keyname);
            if (old_kwa == null)
            {
                recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                {
                    new CryptoKeyContext(old_kwa_keyname)
                }));
            }
        }

        //
        // Keep the previous kwa value in the old kwa before sending the new
        // kwa to the remote.
        //
        if (old_kwa != null)
        {
            // old_kwa must take the previous value before the message goes out, so the remote
            // never sees a new kwa while old_kwa still holds the value from before.
            old_kwa.loadEncrypted(kwa_value);
            msg_to_remote = constructSourceNodeExchangeKwaMsgDetailsToRemote();
        }
        return (msg_to_remote);
    }

    /**
     * Builds the kwa key exchange message again from the current kwa, without
     * generating a new kwa.
     */
    public Iso8583Base24 constructSourceNodeExchangeKwaMsgToRemoteAfterTimeout(AInterchangeDriverEnvironment interchange) throws Exception
    {
        // This builds the message from the kwa as it stands. It neither generates a new key nor
        // touches old_kwa, so a resend carries the same key and check digits as the last attempt.
        Iso8583Base24 msg_to_remote = null;
        String kwa_keyname = interchange.getName() + Iso8583Base24.Constant.KeyName.SUFFIX_INBOUND_KWA;

        if (kwa == null)
        {
            kwa = crypto_cfg_manager.getKwa(kwa_keyname);
            if (kwa == null)
            {
                recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                {
                    new CryptoKeyContext(kwa_keyname)
                }));
                return (null);
            }
        }
        msg_to_remote = constructSourceNodeExchangeKwaMsgDetailsToRemote();
        return (msg_to_remote);
    }

    /**
     * Generates a new KWP for this interchange and sink and builds the message
     * that sends it to the remote.
     */
    public Iso8583Base24 constructSinkNodeExchangeKwpMsgToRemote(AInterchangeDriverEnvironment interchange) throws Exception
    {
        Iso8583Base24 msg_to_remote = null;
        //
        // generate the kwp for the interchange and sink
        //
        boolean gen_node_kwp = true;
        try
        {
            // On failure, null is returned and neither the table nor hash_sync is changed.
            interchange.generateSinkNodeKwp();
        } catch (Exception e)
        {
            gen_node_kwp = false;
            recordEvent(e);
            recordEvent(new KeyGenerationFailed(new AContext[]
                    {
                        new InterchangeContext(interchange.getName())
                    },
                    new String[]
                    {
                        SINK_NODE_KEY_NAME
                    }));
        }
        if (gen_node_kwp)
        {
            //
            // generate the message
            //
            DesKwp sink_node_key = interchange.getSinkNodeKwp();
            DateTime date_time_local = new DateTime();
            msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
            msg_to_remote.putField(11, date_time_local.get("HHmmss"));
            msg_to_remote.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo(
                    Iso8583Base24.SecurityRelatedControlInfo.KeyType._00_PIN, Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND));
            msg_to_remote.putField(120, sink_node_key.getCheckDigits().substring(0, 6));
            Hashtable csm = new Hashtable();
            csm.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.KSM);
            csm.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_sink_rcv);
            csm.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_sink_org);
            csm.put(Iso8583Base24.CryptoServiceMsg.KD, sink_node_key.getValueUnderParent());
            csm.put(Iso8583Base24.CryptoServiceMsg.CTP, key_exchange_sink_ctp);
            msg_to_remote.putCryptoServiceMessage(csm);

            // remember the key by its check digits and sync it
            String key = sink_node_key.getCheckDigits().substring(0, 6);
            String value = sink_node_key.getValueUnderParent();
            sink_key_hashtable.put(key, value);

            // hash_sync starts out null and must be set before a sink key exchange succeeds, or
            // this line throws.
            hash_sync.addPutOperation(Hashtables.SINK_KEY_HASHTABLE, key, value);
        }
        return (msg_to_remote);
    }

    public Iso8583Base24 constructKeyExchangeNwrkMsgToRemote() throws Exception
    {
        DateTime date_time_gmt = new DateTime((long) 0);
        Iso8583Base24 msg_to_remote = new Iso8583Base24();

        msg_to_remote.putHeader(constructHeaderForNwkReqMsg());
        // 2048 is 0x0800, the network management request type.
        msg_to_remote.putMsgType(2048);
        msg_to_remote.putField(7, date_time_gmt.get("MMddHHmmss"));
        // Field 70 is "162" for a key sent to the remote. constructNodeExchangeKeyReqMsgToRemote
        // overwrites it with "161" for a key request.
        msg_to_remote.putField(70, Iso8583Base24.NwrkMngInfoCode._162_NEW_KEY);
        return (msg_to_remote);
    }

    /**
     * Builds a message to request a new key of the given type and direction
     * from the remote.
     */
    protected Iso8583Base24 constructNodeExchangeKeyReqMsgToRemote(String key_type, String key_direction) throws Exception
    {
        // construct the message
        Iso8583Base24 msg_to_remote = constructKeyExchangeNwrkMsgToRemote();
        msg_to_remote.putField(70, Iso8583Base24.NwrkMngInfoCode._161_CHANGE_KEY);
        DateTime date_time_local = new DateTime();
        msg_to_remote.putField(11, date_time_local.get("HHmmss"));
        msg_to_remote.putSecurityRelatedControlInfo(new Iso8583Base24.SecurityRelatedControlInfo(
                key_type, key_direction));
        Hashtable csm = new Hashtable();
        csm.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.RSI);
        // The constant-first equals also sends a null direction to the source branch.
        if (Iso8583Base24.SecurityRelatedControlInfo.KeyDirection._01_OUTBOUND.equals(key_direction))// direction "01" uses the sink exchange values
        {
            csm.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_sink_rcv);
            csm.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_sink_org);
        } else
        {
            csm.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_source_rcv);
            csm.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_source_org);
        }
        csm.put(Iso8583Base24.CryptoServiceMsg.SVR, "");

        msg_to_remote.putCryptoServiceMessage(csm);
        return (msg_to_remote);
    }

    /**
     * Loads a new kwa received from the remote and fills the crypto service
     * message of the response.
     */
    private void processNewIncomingSourceKWA(AInterchangeDriverEnvironment interchange, String new_key, String check_digits, Iso8583Base24 msg_to_remote, Action outgoing_action) throws Exception
    {
        Hashtable crypto_service_message = new Hashtable();
        crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_source_rcv);
        crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_source_org);

        // With MACing disabled, the reply is an ESM with ERF "C". Neither kwa nor old_kwa is
        // changed, and field 39 is not set.
        if (!isMACingEnabled())
        {
            recordEvent(new MacKeyExchangeFailed(new AContext[]
                    {
                        new InterchangeContext(interchange.getName())
                    }));
            crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.ESM);
            crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ERF, Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS);
            msg_to_remote.putCryptoServiceMessage(crypto_service_message);
        } else
        {
            String kwa_keyname = interchange.getName() + Iso8583Base24.Constant.KeyName.SUFFIX_INBOUND_KWA;
            if (kwa == null)
            {
                kwa = crypto_cfg_manager.getKwa(kwa_keyname);
                if (kwa == null)
                {
                    recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                    {
                        new CryptoKeyContext(kwa_keyname)
                    }));
                    // The interchange_context field is used here, while other events in this
                    // method build a new context from the interchange name.
                    recordEvent(new KeyExchangeFailed(new AContext[]
                            {
                                interchange_context
                            },
                            new String[]
                            {
                                MAC_KEY_NAME
                            }));
                    crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.ESM);
                    crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ERF, Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS);
                    msg_to_remote.putCryptoServiceMessage(crypto_service_message);
                    return;
                }
            }
            if (kwa != null)
            {
                // Keep the current kwa value in old_kwa before loading the
                // new kwa value.
                try
                {
                    String old_kwa_keyname = interchange.getName() + Iso8583Base24.Constant.KeyName.SUFFIX_OLD_INBOUND_KWA;
                    // If old_kwa is unavailable or fails to load, this is only recorded. Loading
                    // the new kwa still goes ahead.
                    if (old_kwa == null)
                    {
                        old_kwa = crypto_cfg_manager.getKwa(old_kwa_keyname);
                        if (old_kwa == null)
                        {
                            recordEvent(new CryptoDea1KeyUnknown(new AContext[]
                            {
                                new CryptoKeyContext(old_kwa_keyname)
                            }));
                            recordEvent(new UnableToUpdateOldMac(new AContext[]
                                    {
                                        interchange_context
                                    }));
                        }
                    }
                    // copy the previous kwa value to old_kwa
                    if (old_kwa != null)
                    {
                        // The copy happens before the new key is loaded. If the load below then
                        // fails, old_kwa already equals the current kwa, and kwa keeps its value.
                        old_kwa.loadEncrypted(kwa.getValueUnderParent());
                    }
                } catch (XCrypto ex)
                {
                    recordEvent(new UnableToUpdateOldMac(new AContext[]
                            {
                                interchange_context
                            }));
                }
                // load the new key
                try
                {
                    // The check digits come from the remote and are passed with the key to
                    // loadEncrypted. An XCrypto failure here sends an ESM and returns before the
                    // timer stop and the counter bump.
                    kwa.loadEncrypted(new_key, check_digits);
                } catch (XCrypto ex)
                {
                    recordEvent(new KeyExchangeFailed(new AContext[]
                            {
                                interchange_context
                            },
                            new String[]
                            {
                                MAC_KEY_NAME
                            }));
                    crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.ESM);
                    crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ERF, Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS);
                    msg_to_remote.putCryptoServiceMessage(crypto_service_message);
                    return;
                }
                // The inbound MAC exchange timer is stopped only after the key has loaded.
                outgoing_action.putTimerAction(new Action.Timer(INBOUND_MAC_KEY_EXCHANGE, Action.Timer.STOP, null));
                recordEvent(new KeyExchangeSuccessful(new AContext[]
                        {
                            new InterchangeContext(interchange.getName())
                        },
                        new String[]
                        {
                            MAC_KEY_NAME
                        }));

                // The new key reaches the active-active partner only when the node is
                // active-active and relaying key sync is enabled. Otherwise only this node holds
                // it.
                if (interchange.isActiveActive())
                {
                    if (interchange.relayKeySyncToActiveActivePartner())
                    {
                        ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this,
                                new NodeDriverEnvAdapter(interchange));
                        if (kwa != null)
                        {
                            ActiveActiveKeySyncMsg aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwa.getContents());
                            outgoing_action.putMsgToActiveActivePartner(aa_key_sync_msg);
                        }
                    }
                }

                // increment the MAC key exchange counter (hex)

                // The padding width is taken from key_exchange_source_ctp, not from the MAC
                // counter itself.
                mac_key_exchange_ctp = Pack.resize(Integer.toString(Integer.parseInt(mac_key_exchange_ctp, 16) + 1, 16).toUpperCase(),
                        key_exchange_source_ctp.length(), '0', false);

                // Field 39 "00" is set only on success. The ESM replies leave field 39 as it was.
                msg_to_remote.putField(39, "00");
                crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.RSM);
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);

            }
        }
    }

    /**
     * Loads an issuer working key sent by the remote and fills the reply's crypto service message:
     * RSM with field 39 "00" on success, ESM with ERF "C" otherwise.
     */
    private void processNewIncomingSourceKWP(AInterchangeDriverEnvironment interchange, String new_key, String check_digits, Iso8583Base24 msg_to_remote, Action outgoing_action) throws XBelvidor, Exception
    {
        Hashtable crypto_service_message = new Hashtable();
        crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_source_rcv);
        crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_source_org);

        //
        // try load the key
        //
        DesKwp source_node_key = interchange.getSourceNodeKwp();
        if (source_node_key == null)
        {
            recordEvent(new WorkingKeyNotDefined(new AContext[]
                    {
                        interchange_context
                    },
                    new String[]
                    {
                        SOURCE_NODE_KEY_NAME
                    }));
            crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.ESM);
            crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ERF, Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS);
            msg_to_remote.putCryptoServiceMessage(crypto_service_message);
        } else
        {
            // On a false return, has_xkey_source and the source counter stay unchanged.
            if (interchange.loadSourceNodeKwp(new_key, check_digits))
            {
                has_xkey_source = true;
                recordEvent(new KeyExchangeSuccessful(new AContext[]
                        {
                            interchange_context
                        },
                        new String[]
                        {
                            SOURCE_NODE_KEY_NAME
                        }));

                // Same hex increment as the MAC counter, for example "000000000000FF" gives
                // "00000000000100".
                key_exchange_source_ctp = Pack.resize(Integer.toString(Integer.parseInt(key_exchange_source_ctp, 16) + 1, 16).toUpperCase(),
                        key_exchange_source_ctp.length(), '0', false);

                if (interchange.isActiveActive())
                {
                    if (interchange.relayKeySyncToActiveActivePartner())
                    {
                        ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this,
                                new NodeDriverEnvAdapter(interchange));
                        DesKwp kwp = interchange.getSourceNodeKwp();
                        if (kwp != null)
                        {
                            ActiveActiveKeySyncMsg aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwp.getContents());
                            outgoing_action.putMsgToActiveActivePartner(aa_key_sync_msg);
                        }
                    }
                }

                crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.RSM);
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);
                msg_to_remote.putField(39, "00");

            } else
            {
                recordEvent(new KeyExchangeFailed(new AContext[]
                        {
                            interchange_context
                        },
                        new String[]
                        {
                            SOURCE_NODE_KEY_NAME
                        }));
                crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.ESM);
                crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ERF, Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS);
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);
            }
        }
    }

    /**
     * Loads an acquirer working key sent by the remote. The replies follow
     * processNewIncomingSourceKWP, but the addressing, counter and flag are the sink ones.
     */
    private void processNewIncomingSinkKWP(AInterchangeDriverEnvironment interchange, String new_key, String check_digits, Iso8583Base24 msg_to_remote, Action outgoing_action) throws XBelvidor, Exception
    {
        Hashtable crypto_service_message = new Hashtable();
        crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.RCV, key_exchange_sink_rcv);
        crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ORG, key_exchange_sink_org);

        //
        // try load the key
        //
        DesKwp sink_node_key = interchange.getSinkNodeKwp();

        if (sink_node_key == null)
        {
            recordEvent(new WorkingKeyNotDefined(new AContext[]
                    {
                        interchange_context
                    },
                    new String[]
                    {
                        SINK_NODE_KEY_NAME
                    }));
            crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.ESM);
            crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ERF, Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS);
            msg_to_remote.putCryptoServiceMessage(crypto_service_message);
        } else
        {
            // On a false return, has_xkey_sink and the sink counter stay unchanged.
            if (interchange.loadSinkNodeKwp(new_key, check_digits))
            {
                has_xkey_sink = true;
                recordEvent(new KeyExchangeSuccessful(new AContext[]
                        {
                            interchange_context
                        },
                        new String[]
                        {
                            SINK_NODE_KEY_NAME
                        }));

                key_exchange_sink_ctp = Pack.resize(Integer.toString(Integer.parseInt(key_exchange_sink_ctp, 16) + 1, 16).toUpperCase(),
                        key_exchange_sink_ctp.length(), '0', false);

                if (interchange.isActiveActive())
                {
                    if (interchange.relayKeySyncToActiveActivePartner())
                    {
                        ActiveActiveKeySyncMsgHandler key_sync_handler = new ActiveActiveKeySyncMsgHandler(this,
                                new NodeDriverEnvAdapter(interchange));
                        DesKwp kwp = interchange.getSinkNodeKwp();
                        if (kwp != null)
                        {
                            ActiveActiveKeySyncMsg aa_key_sync_msg = key_sync_handler.constructKeySyncMsgToPartner(interchange.getName(), kwp.getContents());
                            outgoing_action.putMsgToActiveActivePartner(aa_key_sync_msg);
                        }
                    }
                }

                crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.RSM);
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);
                msg_to_remote.putField(39, "00");

            } else
            {
                recordEvent(new KeyExchangeFailed(new AContext[]
                        {
                            interchange_context
                        },
                        new String[]
                        {
                            SINK_NODE_KEY_NAME
                        }));
                crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.MCL, Iso8583Base24.CryptoServiceMsg.Mcl.ESM);
                crypto_service_message.put(Iso8583Base24.CryptoServiceMsg.ERF, Iso8583Base24.CryptoServiceMsg.Erf.C_CANNOT_PROCESS);
                msg_to_remote.putCryptoServiceMessage(crypto_service_message);
            }
        }
    }

    /**
     * Copies the remote's addressing into the source fields. A message without a crypto service
     * message leaves every field unchanged.
     */
    private void updateSourceVariablesFromCryptoServiceMessage(Iso8583Base24 msg) throws XCryptoServiceMsgFormat, XBelvidor
    {

        Hashtable csm = msg.getCryptoServiceMessage();
        if (csm == null)
        {
            return; /* Its ok, we just return */

        }
        // Extract data from the ECSM into local variables.
        // The remote's RCV is our ORG and the remote's ORG is our RCV.
        if (!csm.containsKey(Iso8583Base24.CryptoServiceMsg.RCV))
        {
            throw new XCryptoServiceMsgFormat(interchange_context,
                    "Iso8583Base24.CRYPTO_SERVICE_MSG.RCV", msg.getField(123));
        }
        String csm_value = (String) csm.get(Iso8583Base24.CryptoServiceMsg.RCV);
        if (csm_value != null)
        {
            key_exchange_source_org = csm_value;
        }

        if (!csm.containsKey(Iso8583Base24.CryptoServiceMsg.ORG))
        {
            throw new XCryptoServiceMsgFormat(interchange_context,
                    "Iso8583Base24.CRYPTO_SERVICE_MSG.ORG", msg.getField(123));
        }
        csm_value = (String) csm.get(Iso8583Base24.CryptoServiceMsg.ORG);
        if (csm_value != null)
        {
            key_exchange_source_rcv = csm_value;
        }
        // Field 53 must be present and hold at least two characters, or this throws. Note that RCV
        // and ORG have already been updated by then.
        String key_type = msg.getField(53).substring(0, 2);

        // key type "01" is the mac key
        if (Iso8583Base24.SecurityRelatedControlInfo.KeyType._01_MAC.equals(key_type))
        {
            csm_value = (String) csm.get(Iso8583Base24.CryptoServiceMsg.CTP);
            if (csm_value != null)
            {
                mac_key_exchange_ctp = csm_value;
            }
        } else
        {
            csm_value = (String) csm.get(Iso8583Base24.CryptoServiceMsg.CTP);
            if (csm_value != null)
            {
                key_exchange_source_ctp = csm_value;
            }
        }
    }

    /**
     * Sink counterpart of the source update. It has a single sink counter and does not look at
     * field 53.
     */
    private void updateSinkVariablesFromCryptoServiceMessage(Iso8583Base24 msg) throws XCryptoServiceMsgFormat, XBelvidor
    {
        Hashtable csm = msg.getCryptoServiceMessage();
        if (csm == null)
        {
            return; /* Its ok, we just return */

        }
        // Extract data from the ECSM into local variables.
        // The remote's RCV is our ORG and the remote's ORG is our RCV.

        if (!csm.containsKey(Iso8583Base24.CryptoServiceMsg.RCV))
        {
            throw new XCryptoServiceMsgFormat(interchange_context,
                    "Iso8583Base24.CRYPTO_SERVICE_MSG.RCV", msg.getField(123));
        }
        String csm_value = (String) csm.get(Iso8583Base24.CryptoServiceMsg.RCV);
        if (csm_value != null)
        {
            key_exchange_sink_org = csm_value;
        }

        if (!csm.containsKey(Iso8583Base24.CryptoServiceMsg.ORG))
        {
            throw new XCryptoServiceMsgFormat(interchange_context,
                    "Iso8583Base24.CRYPTO_SERVICE_MSG.ORG", msg.getField(123));
        }
        csm_value = (String) csm.get(Iso8583Base24.CryptoServiceMsg.ORG);
        if (csm_value != null)
        {
            key_exchange_sink_rcv = csm_value;
        }

        csm_value = (String) csm.get(Iso8583Base24.CryptoServiceMsg.CTP);
        if (csm_value != null)
        {
            key_exchange_sink_ctp = csm_value;
        }

    }

    /**
     * Builds the Base24 ATM request for the remote. The message type and the fields copied below
     * are taken unchanged from the transaction manager's message; the remaining fields are built
     * by the helpers that follow.
     */
    public Iso8583Base24 processAtmTranReqFromTranmgr(Iso8583Post msg) throws Exception
    {
        Iso8583Base24 msg_to_remote = new Iso8583Base24();
        msg_to_remote.putHeader(constructAtmHeaderSinkNode());
        msg_to_remote.putMsgType(msg.getMsgType());

        msg_to_remote.copyFieldFrom(4, msg);
        msg_to_remote.copyFieldFrom(7, msg);
        msg_to_remote.copyFieldFrom(11, msg);
        msg_to_remote.copyFieldFrom(12, msg);
        msg_to_remote.copyFieldFrom(13, msg);
        msg_to_remote.copyFieldFrom(23, msg);
        msg_to_remote.copyFieldFrom(32, msg);
        msg_to_remote.copyFieldFrom(42, msg);
        msg_to_remote.copyFieldFrom(49, msg);

        constructSinkProcessingCodeToRemote(msg, msg_to_remote);
        constructSinkDateCapturefromDateSettlementToRemote(msg, msg_to_remote);
        constructTrack2ToRemote(msg, msg_to_remote);
        constructRetrievalRefNrToRemoteSink(msg, msg_to_remote);
        constructCardAcceptorTermIdToRemote(msg, msg_to_remote);
        constructCardAcceptorNameLocationToRemote(msg, msg_to_remote);
        constructAtmAdditionalDataToRemote(msg, msg_to_remote);
        constructPinDataToRemote(msg, msg_to_remote);
        addAdditionalAmountsToRemoteMessage(msg, msg_to_remote);
        constructSinkATMTerminalDataToRemote(msg, msg_to_remote); // TERMINAL_DATA
        constructSinkReceivingInstIdCodeToRemote(msg, msg_to_remote); //RECEIVING_INST_ID_CODE sink
        constructAccountId1ToRemote(msg, msg_to_remote);
        constructAccountId2ToRemote(msg, msg_to_remote);
        constructField124ATM0200ToRemote(msg, msg_to_remote);
        constructAtmTokenDataToRemoteSink(msg, msg_to_remote);

        return (msg_to_remote);
    }
	/**
	 * Builds the Base24 message for the remote node from an ATM transaction request response received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processAtmTranReqRspFromTranmgr (Iso8583Post msg) throws Exception
	{
		// A fresh message is created on every call, so no builder shares output state with another
		// call.
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		// Messages going back to the remote (responses and advice responses) take a source-node
		// header built from the incoming message. Requests and advices use the sink-node header,
		// which takes no argument.
		msg_to_remote.putHeader (constructAtmHeaderSourceNode (msg));
		// The message type is passed through unchanged, so the remote receives the same type that
		// arrived from the Transaction Manager.
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 15 ...
		msg_to_remote.copyFieldFrom (15, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 35...
		msg_to_remote.copyFieldFrom (35, msg);
		// Field 39 ...
		msg_to_remote.copyFieldFrom (39, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);
		
		// From here on this response builder uses source-side helpers. The processing code goes
		// through the unmodified variant, not the sink helper used by the outbound request and
		// advice builders.
		constructProcessingCodeUnmodifiedToRemote (msg, msg_to_remote);

		constructATMDateCaptureToRemote (msg, msg_to_remote);
		constructRetrievalRefNrATMToRemoteSource (msg, msg_to_remote);
		constructAuthIdRspToRemote (msg, msg_to_remote);
		constructATMCardAcceptorTermIDToRemote (msg, msg_to_remote);
		constructCardAcceptorIdCodeToRemote (msg, msg_to_remote);
		constructAtmAdditionalResponseDataToRemote (msg, msg_to_remote);
		constructSourceATMAdditionalAmountsToRemote (msg, msg_to_remote);
		constructATMTerminalDataToRemote (msg, msg_to_remote);
		constructATMCardIssuerAndAuthorizerDataToRemote (msg, msg_to_remote);
		constructReceivingInstIDCodeSource (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructAccountId2ToRemote (msg, msg_to_remote);
		constructATMDepositCreditAmountToRemote (msg, msg_to_remote);
		constructATMDepositoryTypeToRemote (msg, msg_to_remote);
		// The source-side account indicator helper is constructATMAccountIndicatorToRemote,
		// whereas the sink builders call constructAtmAccountIndicatorToRemote. Check the
		// capitalisation before copying a call between builders.
		constructATMAccountIndicatorToRemote (msg, msg_to_remote);
		constructAtmTokenDataToRemoteSource (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from an ATM transaction advice received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processAtmTranAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		// The sink-node header takes no input, so the header of an outbound advice does not depend
		// on the message content.
		msg_to_remote.putHeader (constructAtmHeaderSinkNode ());
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 37 ...
		msg_to_remote.copyFieldFrom (37, msg);
		// Field 42 ...
		msg_to_remote.copyFieldFrom (42, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);
		// Field 4 is not in this advice's copy list, so constructAmountTransactionToRemote is
		// called instead. The POS authorization advice and POS transaction request builders use
		// the same pairing.
		constructSinkProcessingCodeToRemote (msg, msg_to_remote);
		constructAmountTransactionToRemote (msg, msg_to_remote);
		constructSinkDateCapturefromDateSettlementToRemote (msg, msg_to_remote);
		constructTrack2ToRemote (msg, msg_to_remote);
		constructRetrievalRefNrToRemoteSink (msg, msg_to_remote);
		// Outbound advices set the authorization ID and response code through helpers, and field
		// 39 is not copied here. The response builders copy field 39 directly instead.
		constructAuthIdRspToRemote (msg, msg_to_remote);
		constructRspCode (msg, msg_to_remote);
		constructCardAcceptorTermIdToRemote (msg, msg_to_remote);
		constructCardAcceptorNameLocationToRemote (msg, msg_to_remote);
		// addAdditionalAmountsToRemoteMessage is the sink-side additional amounts call. The ATM
		// request response uses constructSourceATMAdditionalAmountsToRemote instead.
		addAdditionalAmountsToRemoteMessage (msg, msg_to_remote);
		constructSinkATMTerminalDataToRemote (msg, msg_to_remote);
		constructAtmCardIssuerDataToRemote (msg, msg_to_remote);
		constructOriginalDataElementsToRemote (msg, msg_to_remote);
		constructRcvInstIdToRemote (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructAccountId2ToRemote (msg, msg_to_remote);
		constructATMDepositCreditAmountToRemote (msg, msg_to_remote);
		// The sink-side account indicator helper is constructAtmAccountIndicatorToRemote, which is
		// a separate method from constructATMAccountIndicatorToRemote on the source side. The two
		// names differ only in case, so do not swap them.
		constructAtmAccountIndicatorToRemote (msg, msg_to_remote);
		constructAtmTokenDataToRemoteSink (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from an ATM transaction advice response received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processAtmTranAdvRspFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructAtmHeaderSourceNode (msg));
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 35 ...
		msg_to_remote.copyFieldFrom (35, msg);
		// Field 39 ...
		msg_to_remote.copyFieldFrom (39, msg);
		// Field 43 ...
		msg_to_remote.copyFieldFrom (43, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		// The advice response sends a smaller set than the request response. Fields 12, 13 and 15
		// are not copied, and there is no date capture, authorization ID or terminal data.
		constructProcessingCodeUnmodifiedToRemote (msg, msg_to_remote);
		constructRetrievalRefNrATMToRemoteSource (msg, msg_to_remote);
		// The source-side terminal ID helper is constructATMCardAcceptorTermIDToRemote. The sink
		// builders call constructCardAcceptorTermIdToRemote instead, which is a different method
		// with a similar name.
		constructATMCardAcceptorTermIDToRemote (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		// Every ATM builder sets both account ID 1 and account ID 2. The POS builders set only
		// account ID 1.
		constructAccountId2ToRemote (msg, msg_to_remote);
		// ----------------------------
		// return the remote message
		// ----------------------------
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from an ATM acquirer reversal advice received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processAtmAcquirerRevAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructAtmHeaderSinkNode ());
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 15 ...
		msg_to_remote.copyFieldFrom (15, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 42
		msg_to_remote.copyFieldFrom (42, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSinkProcessingCodeToRemote (msg, msg_to_remote);
		constructSinkDateCapturefromDateSettlementToRemote (msg, msg_to_remote);
		constructTrack2ToRemote (msg, msg_to_remote);
		constructRetrievalRefNrToRemoteSink (msg, msg_to_remote);
		constructAuthIdRspToRemote (msg, msg_to_remote);
		constructRspCode (msg, msg_to_remote);
		constructCardAcceptorTermIdToRemote (msg, msg_to_remote);
		constructCardAcceptorNameLocationToRemote (msg, msg_to_remote);
		addAdditionalAmountsToRemoteMessage (msg, msg_to_remote);
		constructSinkATMTerminalDataToRemote (msg, msg_to_remote);
		constructAtmCardIssuerDataToRemote (msg, msg_to_remote);
		constructOriginalDataElementsToRemote (msg, msg_to_remote);
		// This builder is the ATM advice set plus replacement amounts. Field 4 is copied directly
		// instead of going through constructAmountTransactionToRemote, and field 37 is not copied.
		constructAtmReplacementAmountsToRemoteSink (msg, msg_to_remote);
		constructRcvInstIdToRemote (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructAccountId2ToRemote (msg, msg_to_remote);
		constructATMDepositCreditAmountToRemote (msg, msg_to_remote);
		constructAtmAccountIndicatorToRemote (msg, msg_to_remote);
		constructAtmTokenDataToRemoteSink (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from an ATM acquirer reversal advice response received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processAtmAcquirerRevAdvRspFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructAtmHeaderSourceNode (msg));
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 35 ...
		msg_to_remote.copyFieldFrom (35, msg);
		// Field 39 ...
		msg_to_remote.copyFieldFrom (39, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructProcessingCodeUnmodifiedToRemote (msg, msg_to_remote);
		constructRetrievalRefNrATMToRemoteSource (msg, msg_to_remote);
		constructATMCardAcceptorTermIDToRemote (msg, msg_to_remote);
		// The reversal advice response uses the ATM-specific source helpers for original data
		// elements and replacement amounts, not the sink helper
		// constructOriginalDataElementsToRemote.
		constructATMOriginalDataElementsToRemote (msg, msg_to_remote);
		constructATMReplacementAmountsToRemoteSource (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructAccountId2ToRemote (msg, msg_to_remote);
		// ----------------------------
		// return the remote message
		// ----------------------------
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS authorization request received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosAuthReqFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		// As with ATM, POS requests and advices use the argument-free sink-node header. POS
		// responses build their header from the incoming message.
		msg_to_remote.putHeader (constructPosHeaderSinkNode ());
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 14 ...
		msg_to_remote.copyFieldFrom (14, msg);
		// Field 23 ...
		msg_to_remote.copyFieldFrom (23, msg);
		// Field 27 ...
		msg_to_remote.copyFieldFrom (27, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 42 ...
		msg_to_remote.copyFieldFrom (42, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSinkProcessingCodeToRemote (msg, msg_to_remote);
		constructSinkDateCapturefromDateSettlementToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemoteSink (msg, msg_to_remote);
		constructTrack2ToRemote (msg, msg_to_remote);
		constructRetrievalRefNrToRemoteSink (msg, msg_to_remote);
		constructCardAcceptorTermIdToRemote (msg, msg_to_remote);
		constructCardAcceptorNameLocationToRemote (msg, msg_to_remote);
		constructPosAdditionalDataToRemote (msg, msg_to_remote);
		// PIN data is set only in the POS authorization request and POS transaction request
		// builders. No advice or response carries it.
		constructPinDataToRemote (msg, msg_to_remote);
		constructSinkPosTerminalDataToRemote (msg, msg_to_remote);
		constructPosCardIssuerDataToRemote (msg, msg_to_remote);
		constructPosTokenDataToRemoteSink (msg, msg_to_remote);
		constructRcvInstIdToRemote (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		// On the sink side the indicators go through constructPosAuthIndicatorsToRemote. The
		// response builders call constructPOSAuthorizationIndicatorsToRemote instead, which is a
		// different method.
		constructPosAuthIndicatorsToRemote (msg, msg_to_remote);
		constructPosBatchDataToRemote (msg, msg_to_remote);
		constructSinkPosSettlementDataToRemote (msg, msg_to_remote);
		constructPosPreauthDataToRemote (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS authorization response received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosAuthReqRspFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSourceNode (msg));
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 14 ...
		msg_to_remote.copyFieldFrom (14, msg);
		// Field 15 ...
		msg_to_remote.copyFieldFrom (15, msg);
		// Field 18 ...
		msg_to_remote.copyFieldFrom (18, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 35 ...
		msg_to_remote.copyFieldFrom (35, msg);
		// Field 39 ...
		msg_to_remote.copyFieldFrom (39, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSourcePosProcessingCodeToRemote (msg, msg_to_remote);
		constructPOSDateCaptureToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemote (msg, msg_to_remote);
		constructRetrievalRefNrPOSToRemoteSource (msg, msg_to_remote);
		constructAuthIdRspToRemote (msg, msg_to_remote);
		constructPOSCardAcceptorTermIDToRemote (msg, msg_to_remote);
		constructCardAcceptorIdCodeToRemote (msg, msg_to_remote);
		constructPOSRetailerDataToRemote (msg, msg_to_remote);
		constructPOSTerminalDataToRemote (msg, msg_to_remote);
		constructPOSCardIssuerCategoryResponseCodeDataToRemote (msg, msg_to_remote);
		constructPosTokenDataToRemoteSource (msg, msg_to_remote);
		constructReceivingInstIDCodeSource (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructPOSAuthorizationIndicatorsToRemote (msg, msg_to_remote);
		constructPOSSettlementDataToRemote (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS authorization advice received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosAuthAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSinkNode ());
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 14 ...
		msg_to_remote.copyFieldFrom (14, msg);
		// Field 15 ...
		msg_to_remote.copyFieldFrom (15, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 42 ...
		msg_to_remote.copyFieldFrom (42, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSinkProcessingCodeToRemote (msg, msg_to_remote);
		constructAmountTransactionToRemote (msg, msg_to_remote);
		constructSinkDateCapturefromDateSettlementToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemoteSink (msg, msg_to_remote);
		// Only the POS authorization advice sets the authorization ID response length.
		constructAuthIDResponseLengthToRemote (msg, msg_to_remote);
		constructTrack2ToRemote (msg, msg_to_remote);
		constructRetrievalRefNrToRemoteSink (msg, msg_to_remote);
		constructAuthIdRspToRemote (msg, msg_to_remote);
		constructRspCode (msg, msg_to_remote);
		constructCardAcceptorTermIdToRemote (msg, msg_to_remote);
		constructCardAcceptorNameLocationToRemote (msg, msg_to_remote);
		constructPosAdditionalDataToRemote (msg, msg_to_remote);
		constructSinkPosTerminalDataToRemote (msg, msg_to_remote);
		constructPosCardIssuerDataToRemote (msg, msg_to_remote);
		constructPosTokenDataToRemoteSink (msg, msg_to_remote);
		constructRcvInstIdToRemote (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructPosAuthIndicatorsToRemote (msg, msg_to_remote);
		constructPosBatchDataToRemote (msg, msg_to_remote);
		constructSinkPosSettlementDataToRemote (msg, msg_to_remote);
		constructPosPreauthDataToRemote (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS authorization advice response received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosAuthAdvRspFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSourceNode (msg));
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 18 ...
		msg_to_remote.copyFieldFrom (18, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 35 ...
		msg_to_remote.copyFieldFrom (35, msg);
		// Field 39 ...
		msg_to_remote.copyFieldFrom (39, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSourcePosProcessingCodeToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemote (msg, msg_to_remote);
		constructRetrievalRefNrPOSToRemoteSource (msg, msg_to_remote);
		constructPOSCardAcceptorTermIDToRemote (msg, msg_to_remote);
		constructPOSCardIssuerCategoryResponseCodeDataToRemote (msg, msg_to_remote);
		constructReceivingInstIDCodeSource (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		// This advice response ends with preauthorization and chargeback data and does not set
		// settlement data, unlike the other POS responses.
		constructPOSPreAuththorizationAndChargebackDataToRemote (msg, msg_to_remote);
		// ----------------------------
		// return the remote message
		// ----------------------------
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS transaction request received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosTranReqFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSinkNode ());
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 14 ...
		msg_to_remote.copyFieldFrom (14, msg);
		// Field 23 ...
		msg_to_remote.copyFieldFrom (23, msg);
		// Field 27 ...
		msg_to_remote.copyFieldFrom (27, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 42 ...
		msg_to_remote.copyFieldFrom (42, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSinkProcessingCodeToRemote (msg, msg_to_remote);
		constructAmountTransactionToRemote (msg, msg_to_remote);
		constructSinkDateCapturefromDateSettlementToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemoteSink (msg, msg_to_remote);
		// Only the two POS transaction builders set the point-of-service condition code. The
		// authorization builders leave it out.
		constructPosConditionCodeToRemoteSink (msg, msg_to_remote);
		constructTrack2ToRemote (msg, msg_to_remote);
		constructRetrievalRefNrToRemoteSink (msg, msg_to_remote);
		// This is the only builder that calls constructTranReqRspCode rather than
		// constructRspCode. Field 39 is not copied here either.
		constructTranReqRspCode (msg, msg_to_remote);
		constructCardAcceptorTermIdToRemote (msg, msg_to_remote);
		constructCardAcceptorNameLocationToRemote (msg, msg_to_remote);
		constructPosAdditionalDataToRemote (msg, msg_to_remote);
		constructPinDataToRemote (msg, msg_to_remote);
		addAdditionalAmountsToRemoteMessage (msg, msg_to_remote);
		constructSinkPosTerminalDataToRemote (msg, msg_to_remote);
		constructPosCardIssuerDataToRemote (msg, msg_to_remote);
		constructPosTokenDataToRemoteSink (msg, msg_to_remote);
		constructOriginalDataElementsToRemote (msg, msg_to_remote);
		constructRcvInstIdToRemote (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructPosAuthIndicatorsToRemote (msg, msg_to_remote);
		constructPosBatchDataToRemote (msg, msg_to_remote);
		constructSinkPosSettlementDataToRemote (msg, msg_to_remote);
		constructPosPreauthDataToRemote (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS transaction response received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosTranReqRspFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSourceNode (msg));
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 14 ...
		msg_to_remote.copyFieldFrom (14, msg);
		// Field 15 ...
		msg_to_remote.copyFieldFrom (15, msg);
		// Field 18 ...
		msg_to_remote.copyFieldFrom (18, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 35 ...
		msg_to_remote.copyFieldFrom (35, msg);
		// Field 39 ...
		msg_to_remote.copyFieldFrom (39, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSourcePosProcessingCodeToRemote (msg, msg_to_remote);
		// Unlike the POS authorization response, field 4 is not copied here. The amount is set
		// only through constructSourcePosAmountTransactionToRemote.
		constructSourcePosAmountTransactionToRemote (msg, msg_to_remote);
		constructPOSDateCaptureToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemote (msg, msg_to_remote);
		constructPosConditionCodeToRemote (msg, msg_to_remote);
		constructRetrievalRefNrPOSToRemoteSource (msg, msg_to_remote);
		constructAuthIdRspToRemote (msg, msg_to_remote);
		constructPOSCardAcceptorTermIDToRemote (msg, msg_to_remote);
		constructCardAcceptorIdCodeToRemote (msg, msg_to_remote);
		constructPOSRetailerDataToRemote (msg, msg_to_remote);
		constructPOSAdditionalAmountsToRemote (msg, msg_to_remote);
		constructPOSTerminalDataToRemote (msg, msg_to_remote);
		constructPOSCardIssuerCategoryResponseCodeDataToRemote (msg, msg_to_remote);
		constructPosTokenDataToRemoteSource (msg, msg_to_remote);
		constructPOSOriginalDataElementsToRemote (msg, msg_to_remote);
		constructPOSReplacementAmountsToRemote (msg, msg_to_remote);
		constructReceivingInstIDCodeSource (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructPOSAuthorizationIndicatorsToRemote (msg, msg_to_remote);
		// Only the POS transaction response sets batch and shift data. The POS authorization
		// response leaves it out.
		constructPOSBatchAndShiftDataToRemote (msg, msg_to_remote);

		constructPOSSettlementDataToRemote (msg, msg_to_remote);
		constructPOSPreAuththorizationAndChargebackDataToRemote (msg, msg_to_remote);
		// ----------------------------
		// return the remote message
		// ----------------------------
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS transaction advice received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosTranAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSinkNode ());
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 14 ...
		msg_to_remote.copyFieldFrom (14, msg);
		// Field 15 ...
		msg_to_remote.copyFieldFrom (15, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 42 ...
		msg_to_remote.copyFieldFrom (42, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		// The transaction advice is the POS authorization advice set with the additional amounts,
		// the original data elements and the invoice data of the ATM and POS transaction builders.
		constructSinkProcessingCodeToRemote (msg, msg_to_remote);
		constructAmountTransactionToRemote (msg, msg_to_remote);
		constructSinkDateCapturefromDateSettlementToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemoteSink (msg, msg_to_remote);
		constructTrack2ToRemote (msg, msg_to_remote);
		constructRetrievalRefNrToRemoteSink (msg, msg_to_remote);
		constructAuthIdRspToRemote (msg, msg_to_remote);
		constructRspCode (msg, msg_to_remote);
		constructCardAcceptorTermIdToRemote (msg, msg_to_remote);
		constructCardAcceptorNameLocationToRemote (msg, msg_to_remote);
		constructPosAdditionalDataToRemote (msg, msg_to_remote);
		addAdditionalAmountsToRemoteMessage (msg, msg_to_remote);
		constructSinkPosTerminalDataToRemote (msg, msg_to_remote);
		constructPosCardIssuerDataToRemote (msg, msg_to_remote);
		constructPosTokenDataToRemoteSink (msg, msg_to_remote);
		constructOriginalDataElementsToRemote (msg, msg_to_remote);
		constructRcvInstIdToRemote (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructPosAuthIndicatorsToRemote (msg, msg_to_remote);
		// Field 123 of a POS message is the invoice data. The ATM builders put the deposit credit
		// amount in the same field.
		constructPosInvoiceDataToRemote (msg, msg_to_remote);
		constructPosBatchDataToRemote (msg, msg_to_remote);
		constructSinkPosSettlementDataToRemote (msg, msg_to_remote);
		constructPosPreauthDataToRemote (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS transaction advice response received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosTranAdvRspFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSourceNode (msg));
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 18 ...
		msg_to_remote.copyFieldFrom (18, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 35 ...
		msg_to_remote.copyFieldFrom (35, msg);
		// Field 39 ...
		msg_to_remote.copyFieldFrom (39, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		// As for the authorization advice response, the rest comes from the echo data that the
		// 0220 from the remote left in field 59.
		constructSourcePosProcessingCodeToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemote (msg, msg_to_remote);
		constructRetrievalRefNrPOSToRemoteSource (msg, msg_to_remote);
		constructPOSCardAcceptorTermIDToRemote (msg, msg_to_remote);
		constructPOSCardIssuerCategoryResponseCodeDataToRemote (msg, msg_to_remote);
		constructReceivingInstIDCodeSource (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructPOSPreAuththorizationAndChargebackDataToRemote (msg, msg_to_remote);
		// ----------------------------
		// return the remote message
		// ----------------------------
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS acquirer reversal advice received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosAcquirerRevAdvFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSinkNode ());
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 12 ...
		msg_to_remote.copyFieldFrom (12, msg);
		// Field 13 ...
		msg_to_remote.copyFieldFrom (13, msg);
		// Field 14 ...
		msg_to_remote.copyFieldFrom (14, msg);
		// Field 15 ...
		msg_to_remote.copyFieldFrom (15, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 42 ...
		msg_to_remote.copyFieldFrom (42, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSinkProcessingCodeToRemote (msg, msg_to_remote);
		constructSinkDateCapturefromDateSettlementToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemoteSink (msg, msg_to_remote);
		constructTrack2ToRemote (msg, msg_to_remote);
		constructRetrievalRefNrToRemoteSink (msg, msg_to_remote);
		constructAuthIdRspToRemote (msg, msg_to_remote);
		constructRspCode (msg, msg_to_remote);
		constructCardAcceptorTermIdToRemote (msg, msg_to_remote);
		constructCardAcceptorNameLocationToRemote (msg, msg_to_remote);
		constructPosAdditionalDataToRemote (msg, msg_to_remote);
		addAdditionalAmountsToRemoteMessage (msg, msg_to_remote);
		constructSinkPosTerminalDataToRemote (msg, msg_to_remote);
		constructPosCardIssuerDataToRemote (msg, msg_to_remote);
		// The reversal reuses the field 63 tokens stored for the original request under its
		// switch key, which the reversal carries as original key in private field 11.
		constructPosTokenDataToRemoteSink0420 (msg, msg_to_remote);
		constructOriginalDataElementsToRemote (msg, msg_to_remote);
		// As in the ATM reversal advice, field 4 is copied directly and the actual amount goes in
		// the replacement amounts.
		constructAtmReplacementAmountsToRemoteSink (msg, msg_to_remote);
		constructRcvInstIdToRemote (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructPosAuthIndicatorsToRemote (msg, msg_to_remote);
		constructPosInvoiceDataToRemote (msg, msg_to_remote);
		constructPosBatchDataToRemote (msg, msg_to_remote);
		constructSinkPosSettlementDataToRemote (msg, msg_to_remote);
		constructPosPreauthDataToRemote (msg, msg_to_remote);
		return (msg_to_remote);
	}

	/**
	 * Builds the Base24 message for the remote node from a POS acquirer reversal advice response received from the
	 * Transaction Manager.
	 */
	public Iso8583Base24 processPosAcquirerRevAdvRspFromTranmgr (Iso8583Post msg) throws Exception
	{
		Iso8583Base24 msg_to_remote = new Iso8583Base24 ();
		msg_to_remote.putHeader (constructPosHeaderSourceNode (msg));
		msg_to_remote.putMsgType (msg.getMsgType ());
		// ----------------------------------------------------------
		// Now copy all the fields that the remote node needs
		// ----------------------------------------------------------
		// Field 4 ...
		msg_to_remote.copyFieldFrom (4, msg);
		// Field 7 ...
		msg_to_remote.copyFieldFrom (7, msg);
		// Field 11 ...
		msg_to_remote.copyFieldFrom (11, msg);
		// Field 18 ...
		msg_to_remote.copyFieldFrom (18, msg);
		// Field 32 ...
		msg_to_remote.copyFieldFrom (32, msg);
		// Field 35 ...
		msg_to_remote.copyFieldFrom (35, msg);
		// Field 39 ...
		msg_to_remote.copyFieldFrom (39, msg);
		// Field 49 ...
		msg_to_remote.copyFieldFrom (49, msg);

		constructSourcePosProcessingCodeToRemote (msg, msg_to_remote);
		constructPosEntryModeToRemote (msg, msg_to_remote);
		constructRetrievalRefNrPOSToRemoteSource (msg, msg_to_remote);
		constructPOSCardAcceptorTermIDToRemote (msg, msg_to_remote);
		constructPOSCardIssuerCategoryResponseCodeDataToRemote (msg, msg_to_remote);
		// The tokens sent with the response to the original 0200 are reused when they are still
		// stored.
		constructPOSTokenDataToRemoteSource0430 (msg, msg_to_remote);
		// The 0420 echo data holds the original data elements and the authorization indicators of
		// the remote's reversal.
		constructPOSOriginalDataElementsToRemote (msg, msg_to_remote);
		constructReceivingInstIDCodeSource (msg, msg_to_remote);
		constructAccountId1ToRemote (msg, msg_to_remote);
		constructPOSAuthorizationIndicatorsToRemote (msg, msg_to_remote);
		constructPOSPreAuththorizationAndChargebackDataToRemote (msg, msg_to_remote);
		// ----------------------------
		// return the remote message
		// ----------------------------
		return (msg_to_remote);
	}

	// -------------------------------------------------------------------------
	// POS DRIVER METHODS
	// -------------------------------------------------------------------------
	/**
	 * This method maps a 0x0100 message received from the interchange to a
	 * message for the transaction manager. The following fields are copied
	 * directly:
	 * <ul>
	 * <li>message type
	 * <li>field 4
	 * <li>field 7
	 * <li>field 11
	 * <li>field 12
	 * <li>field 13
	 * <li>field 14
	 * <li>field 18
	 * <li>field 23
	 * <li>field 27
	 * <li>field 35
	 * <li>field 49
	 * <li>field 100
	 * </ul>
	 * 
	 * @param msg
	 *            the request from BASE24.
	 * @return the mapped request to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosAuthReqFromInterchange(Iso8583 msg) throws Exception {
		// A new Post message is built here, so a field of msg reaches the transaction manager only
		// if it is copied below or set by a construct step. Field 4 is copied directly for
		// authorisations; financial messages map the amount through
		// constructAmountTransactionToTranmgr instead.
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(4, msg);
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(12, msg);
		msg_to_tranmgr.copyFieldFrom(13, msg);
		msg_to_tranmgr.copyFieldFrom(14, msg);
		msg_to_tranmgr.copyFieldFrom(18, msg);
		msg_to_tranmgr.copyFieldFrom(23, msg);
		msg_to_tranmgr.copyFieldFrom(27, msg);
		msg_to_tranmgr.copyFieldFrom(35, msg);
		msg_to_tranmgr.copyFieldFrom(49, msg);
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPanToTranmgr(msg, msg_to_tranmgr);
		constructProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosPinCaptureCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		// PIN data and the PIN capture code are mapped only for 0100 and 0200 requests; advices
		// map neither.
		constructPinDataToTranmgr(msg, msg_to_tranmgr);
		constructAuthLifeCycleToTranmgr(msg, msg_to_tranmgr);
		// Each message type has its own echo-data mapping, so calls cannot be swapped between the
		// 0100, 0120, 0200, 0220 and 0420 paths.
		constructPOSEchoDataToTranmgr0100(msg, msg_to_tranmgr); // 0100
		constructPosDataCodeForPosToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		
		constructPosDataToTranmgr(msg, msg_to_tranmgr); 
		// CVV2 and 3-D Secure data are mapped only for 0100 and 0200 requests, never for advices.
		constructCVV2ToTranmgr(msg, msg_to_tranmgr);
		constructTerminalOwnerToTranmgr(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg,  msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		// Messages that start at the interchange use the Source ICC mapping; responses use the
		// Sink mapping.
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);
		construct3DSecureDataToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0110 response received from the interchange to a
	 * message for the transaction manager. The following fields are copied
	 * directly:
	 * <ul>
	 * <li>message type
	 * <li>field 4
	 * <li>field 38
	 * </ul>
	 * 
	 * @param msg
	 *            the response from BASE24.
	 * @param sink_save_data
	 *            the data saved for the original request.
	 * @return the mapped response to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosAuthReqRspFromInterchange(Iso8583 msg, Base24SinkSaveData sink_save_data)
			throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(4, msg);
		msg_to_tranmgr.copyFieldFrom(38, msg);
		// The cast requires msg to be an Iso8583Base24; any other Iso8583 fails with
		// ClassCastException before anything is returned.
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructEchoDataToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		// The switch key comes from the data saved with the original request, not from this
		// response.
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		// The 0110 and 0210 are the only responses that map ICC data.
		constructIccDataToTranmgrSink(msg, msg_to_tranmgr);
		// The CAVV result code is mapped on every response except 0430.
		constructCAVVResultCodeToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0120 message received from the interchange to a
	 * message for the transaction manager. The following fields are copied
	 * directly:
	 * <ul>
	 * <li>message type
	 * <li>field 4
	 * <li>field 7
	 * <li>field 11
	 * <li>field 12
	 * <li>field 13
	 * <li>field 14
	 * <li>field 18
	 * <li>field 35
	 * <li>field 38
	 * <li>field 49
	 * <li>field 100
	 * </ul>
	 * 
	 * @param msg
	 *            the request from BASE24.
	 * @return the mapped request to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosAuthAdvFromInterchange(Iso8583 msg) throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(4, msg);
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(13, msg);
		msg_to_tranmgr.copyFieldFrom(12, msg);
		msg_to_tranmgr.copyFieldFrom(14, msg);
		msg_to_tranmgr.copyFieldFrom(18, msg);
		msg_to_tranmgr.copyFieldFrom(35, msg);
		// Advices copy field 38 as received; the 0100 and 0200 requests do not.
		msg_to_tranmgr.copyFieldFrom(38, msg);
		msg_to_tranmgr.copyFieldFrom(49, msg);
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPanToTranmgr(msg, msg_to_tranmgr);
		constructProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		// An advice already carries a response code, so it is mapped on this request path too.
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		constructPOSEchoDataToTranmgr0120(msg, msg_to_tranmgr); // 0120
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructPosDataCodeForPosToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		
		constructPosDataToTranmgr(msg, msg_to_tranmgr);

		constructTerminalOwnerToTranmgr(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg,  msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0130 response received from the interchange to a
	 * message for the transaction manager. The message type is copied
	 * directly.
	 * 
	 * @param msg
	 *            the response from BASE24.
	 * @param sink_save_data
	 *            the data saved for the original request.
	 * @return the mapped response to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosAuthAdvRspFromInterchange(Iso8583 msg, Base24SinkSaveData sink_save_data)
			throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		// Apart from the message type, the 0130 copies no fields directly and has no ICC mapping.
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructEchoDataToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructCAVVResultCodeToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0200 message received from the interchange to a
	 * message for the transaction manager. The following fields are copied
	 * directly:
	 * <ul>
	 * <li>message type
	 * <li>field 7
	 * <li>field 11
	 * <li>field 12
	 * <li>field 13
	 * <li>field 14
	 * <li>field 18
	 * <li>field 23
	 * <li>field 27
	 * <li>field 35
	 * <li>field 49
	 * <li>field 100
	 * </ul>
	 * 
	 * @param msg
	 *            the request from BASE24.
	 * @return the mapped request to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosTranReqFromInterchange(Iso8583 msg) throws Exception {

		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		// Field 4 is not copied here; the amount goes through constructAmountTransactionToTranmgr.
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(12, msg);
		msg_to_tranmgr.copyFieldFrom(13, msg);
		msg_to_tranmgr.copyFieldFrom(14, msg);
		msg_to_tranmgr.copyFieldFrom(18, msg);
		msg_to_tranmgr.copyFieldFrom(23, msg);
		msg_to_tranmgr.copyFieldFrom(27, msg);
		msg_to_tranmgr.copyFieldFrom(35, msg);
		msg_to_tranmgr.copyFieldFrom(49, msg);
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPanToTranmgr(msg, msg_to_tranmgr);
		constructProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructAmountTransactionToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosPinCaptureCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		constructPinDataToTranmgr(msg, msg_to_tranmgr);
		// Additional amounts are mapped for 0200 and 0220 but not for 0100, 0120 or 0420.
		constructAdditionalAmountsToTranmgr(msg, msg_to_tranmgr);
		constructPOSEchoDataToTranmgr0200(msg, msg_to_tranmgr); // 0200
		// Original data elements are mapped only for financial requests, advices and reversals,
		// never for authorisations.
		constructOriginalDataElementsToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructPosDataCodeForPosToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);

		constructPosDataToTranmgr(msg, msg_to_tranmgr);
		constructCVV2ToTranmgr(msg, msg_to_tranmgr);
		// Financial requests and advices map an original key. The 0420 uses
		// constructReversalAdviceOriginalKeyToTranmgr instead.
		constructOriginalKeyToTranmgr(msg, msg_to_tranmgr);
		constructTerminalOwnerToTranmgr(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg,  msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);
		construct3DSecureDataToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0210 response received from the interchange to a
	 * message for the transaction manager. The following fields are copied
	 * directly:
	 * <ul>
	 * <li>message type
	 * <li>field 38
	 * </ul>
	 * 
	 * @param msg
	 *            the response from BASE24.
	 * @param sink_save_data
	 *            the data saved for the original request.
	 * @return the mapped response to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosTranReqRspFromInterchange(Iso8583 msg, Base24SinkSaveData sink_save_data)
			throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(38, msg);
		// The processing code is taken from the saved request data, not from the response. This
		// holds for 0210, 0230 and 0430; the 0110 and 0130 mappings set none.
		constructProcessingCodeFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		// Only the 0210 maps additional amounts from a response, through the Sink variant.
		constructSinkPosAdditionalAmountsToTranmgr(msg, msg_to_tranmgr);
		constructEchoDataToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSink(msg, msg_to_tranmgr);
		constructCAVVResultCodeToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0220 message received from the interchange to a
	 * message for the transaction manager. The following fields are copied
	 * directly:
	 * <ul>
	 * <li>message type
	 * <li>field 7
	 * <li>field 11
	 * <li>field 12
	 * <li>field 13
	 * <li>field 14
	 * <li>field 18
	 * <li>field 35
	 * <li>field 38
	 * <li>field 49
	 * <li>field 100
	 * </ul>
	 * 
	 * @param msg
	 *            the request from BASE24.
	 * @return the mapped request to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosTranAdvFromInterchange(Iso8583 msg) throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(13, msg);
		msg_to_tranmgr.copyFieldFrom(12, msg);
		msg_to_tranmgr.copyFieldFrom(14, msg);
		msg_to_tranmgr.copyFieldFrom(18, msg);
		msg_to_tranmgr.copyFieldFrom(35, msg);
		msg_to_tranmgr.copyFieldFrom(38, msg);
		msg_to_tranmgr.copyFieldFrom(49, msg);
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPanToTranmgr(msg, msg_to_tranmgr);
		constructProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructAmountTransactionToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		constructAdditionalAmountsToTranmgr(msg, msg_to_tranmgr);
		constructPOSEchoDataToTranmgr0220(msg, msg_to_tranmgr); // 0220
		constructOriginalDataElementsToTranmgr(msg, msg_to_tranmgr);
		// Replacement amounts are mapped only for 0220 and 0420.
		constructReplacementAmountsToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructPosDataCodeForPosToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		constructPosDataToTranmgr(msg, msg_to_tranmgr);
		constructOriginalKeyToTranmgr(msg, msg_to_tranmgr);
		constructTerminalOwnerToTranmgr(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg,  msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0230 response received from the interchange to a
	 * message for the transaction manager. The message type is copied
	 * directly.
	 * 
	 * @param msg
	 *            the response from BASE24.
	 * @param sink_save_data
	 *            the data saved for the original request.
	 * @return the mapped response to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosTranAdvRspFromInterchange(Iso8583 msg, Base24SinkSaveData sink_save_data)
			throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		constructProcessingCodeFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructEchoDataToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);

		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructCAVVResultCodeToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0420 message received from the interchange to a
	 * message for the transaction manager. The following fields are copied
	 * directly:
	 * <ul>
	 * <li>message type
	 * <li>field 7
	 * <li>field 11
	 * <li>field 12
	 * <li>field 13
	 * <li>field 14
	 * <li>field 18
	 * <li>field 35
	 * <li>field 38
	 * <li>field 42
	 * <li>field 49
	 * </ul>
	 * 
	 * @param msg
	 *            the request from BASE24.
	 * @return the mapped request to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosAcquirerRevAdvFromInterchange(Iso8583 msg) throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(12, msg);
		msg_to_tranmgr.copyFieldFrom(13, msg);
		msg_to_tranmgr.copyFieldFrom(14, msg);
		msg_to_tranmgr.copyFieldFrom(18, msg);
		msg_to_tranmgr.copyFieldFrom(35, msg);
		msg_to_tranmgr.copyFieldFrom(38, msg);
		// The 0420 copies field 42 directly and does not call
		// constructCardAcceptorIdCodeToTranmgr. Unlike the other requests, it does not copy field
		// 100.
		msg_to_tranmgr.copyFieldFrom(42, msg);
		msg_to_tranmgr.copyFieldFrom(49, msg);

		constructPanToTranmgr(msg, msg_to_tranmgr);
		constructProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructAmountTransactionToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		// The 0420 maps no PIN data, no additional amounts and no 3-D Secure data.
		constructPOSEchoDataToTranmgr0420(msg, msg_to_tranmgr); // 0420
		constructOriginalDataElementsToTranmgr(msg, msg_to_tranmgr);
		constructReplacementAmountsToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructPosDataCodeForPosToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		constructPosDataToTranmgr(msg, msg_to_tranmgr);
		// This is the reversal-advice variant of the original-key mapping, used only for 0420.
		constructReversalAdviceOriginalKeyToTranmgr(msg, msg_to_tranmgr);
		constructTerminalOwnerToTranmgr(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg,  msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);

		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0430 response received from the interchange to a
	 * message for the transaction manager. The message type is copied
	 * directly.
	 * 
	 * @param msg
	 *            the response from BASE24.
	 * @param sink_save_data
	 *            the data saved for the original request.
	 * @return the mapped response to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processPosAcquirerRevAdvRspFromInterchange(Iso8583 msg, Base24SinkSaveData sink_save_data)
			throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		// The 0430 maps no echo data and no ICC data, unlike 0110 and 0210.
		constructProcessingCodeFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	// -------------------------------------------------------------------------
	// ATM DRIVER METHODS
	// -------------------------------------------------------------------------
	/**
	 * This method maps a 0x0200 message received from the interchange with an
	 * ATM header to a message for the transaction manager. A PIN change or PIN
	 * unblock (tran type 96 or 97) becomes a 0x0600 PIN management request.
	 * Otherwise the following fields are copied directly:
	 * <ul>
	 * <li>message type
	 * <li>field 7
	 * <li>field 11
	 * <li>field 12
	 * <li>field 13
	 * <li>field 23
	 * <li>field 35
	 * <li>field 49
	 * <li>field 100
	 * </ul>
	 * 
	 * @param msg
	 *            the request from BASE24.
	 * @return the mapped request to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processAtmTranReqFromInterchange(Iso8583 msg) throws Exception {
		if (isPinManagementMsgFromInterchange((Iso8583Base24) msg)) {
			return constructPinManagementRequestToTranmgr(msg);
		}

		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(12, msg);
		msg_to_tranmgr.copyFieldFrom(13, msg);
		msg_to_tranmgr.copyFieldFrom(23, msg);
		msg_to_tranmgr.copyFieldFrom(35, msg);
		msg_to_tranmgr.copyFieldFrom(49, msg);
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPanToTranmgr(msg, msg_to_tranmgr);
		constructProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructAmountTransactionToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosPinCaptureCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		constructPinDataToTranmgr(msg, msg_to_tranmgr);
		constructAdditionalAmountsToTranmgr(msg, msg_to_tranmgr);
		// The ATM echo data keeps what the TM's 0210 gives back to the remote: header, capture
		// date, retrieval reference number, terminal, terminal data and fields 54, 61, 124, 125.
		constructATMEchoDataToTranmgr0200(msg, msg_to_tranmgr); // 0200
		// ATM messages carry both account identifications.
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructAccountId2ToTranmgr(msg, msg_to_tranmgr);
		constructPosDataCodeForAtmToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		// For ATM messages the geographic data comes from field 48 and the ICC data from the
		// field 126 tokens.
		constructPosGeographicDataToTranmgr(msg, msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0210 response received from the interchange with an
	 * ATM header to a message for the transaction manager. The response to a
	 * PIN change or PIN unblock (tran type 96 or 97) becomes a 0x0610 PIN
	 * management response. Otherwise the following fields are copied directly:
	 * <ul>
	 * <li>message type
	 * <li>field 38
	 * </ul>
	 * 
	 * @param msg
	 *            the response from BASE24.
	 * @param sink_save_data
	 *            the data saved for the original request.
	 * @return the mapped response to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processAtmTranReqRspFromInterchange(Iso8583 msg, Base24SinkSaveData sink_save_data)
			throws Exception {
		if (isPinManagementMsgFromInterchange((Iso8583Base24) msg)) {
			return constructPinManagementRequestResponseToTranmgr(msg, sink_save_data);
		}

		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(38, msg);
		constructProcessingCodeFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		// The ATM response gives the balances in field 44 besides the cash amount in field 54.
		constructSinkAtmAdditionalAmountsToTranmgr(msg, msg_to_tranmgr);
		constructEchoDataToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructAccountId2ToTranmgr(msg, msg_to_tranmgr);
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSink(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0220 message received from the interchange with an
	 * ATM header to a message for the transaction manager. The following
	 * fields are copied directly:
	 * <ul>
	 * <li>message type
	 * <li>field 7
	 * <li>field 11
	 * <li>field 12
	 * <li>field 13
	 * <li>field 35
	 * <li>field 38
	 * <li>field 49
	 * <li>field 100
	 * </ul>
	 * 
	 * @param msg
	 *            the request from BASE24.
	 * @return the mapped request to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processAtmTranAdvFromInterchange(Iso8583 msg) throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(12, msg);
		msg_to_tranmgr.copyFieldFrom(13, msg);
		msg_to_tranmgr.copyFieldFrom(35, msg);
		msg_to_tranmgr.copyFieldFrom(38, msg);
		msg_to_tranmgr.copyFieldFrom(49, msg);
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPanToTranmgr(msg, msg_to_tranmgr);
		constructProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructAmountTransactionToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		constructAdditionalAmountsToTranmgr(msg, msg_to_tranmgr);
		constructATMEchoDataToTranmgr0220(msg, msg_to_tranmgr); // 0220
		constructOriginalDataElementsToTranmgr(msg, msg_to_tranmgr);
		constructReplacementAmountsToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructAccountId2ToTranmgr(msg, msg_to_tranmgr);
		constructPosDataCodeForAtmToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		constructOriginalKeyToTranmgr(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg, msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0230 response received from the interchange with an
	 * ATM header to a message for the transaction manager. The message type is
	 * copied directly.
	 * 
	 * @param msg
	 *            the response from BASE24.
	 * @param sink_save_data
	 *            the data saved for the original request.
	 * @return the mapped response to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processAtmTranAdvRspFromInterchange(Iso8583 msg, Base24SinkSaveData sink_save_data)
			throws Exception {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		constructProcessingCodeFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructEchoDataToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructAccountId2ToTranmgr(msg, msg_to_tranmgr);
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0420 message received from the interchange with an
	 * ATM header to a message for the transaction manager. The reversal of a
	 * PIN change or PIN unblock (tran type 96 or 97) becomes a 0x0620 PIN
	 * management advice. Otherwise the following fields are copied directly:
	 * <ul>
	 * <li>message type
	 * <li>field 7
	 * <li>field 11
	 * <li>field 12
	 * <li>field 13
	 * <li>field 35
	 * <li>field 38
	 * <li>field 49
	 * <li>field 100
	 * </ul>
	 * 
	 * @param msg
	 *            the request from BASE24.
	 * @return the mapped request to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processAtmAcquirerRevAdvFromInterchange(Iso8583 msg) throws Exception {
		if (isPinManagementMsgFromInterchange((Iso8583Base24) msg)) {
			return constructPinManagementReversalAdviceToTranmgr(msg);
		}

		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		msg_to_tranmgr.copyFieldFrom(7, msg);
		msg_to_tranmgr.copyFieldFrom(11, msg);
		msg_to_tranmgr.copyFieldFrom(12, msg);
		msg_to_tranmgr.copyFieldFrom(13, msg);
		msg_to_tranmgr.copyFieldFrom(35, msg);
		msg_to_tranmgr.copyFieldFrom(38, msg);
		msg_to_tranmgr.copyFieldFrom(49, msg);
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPanToTranmgr(msg, msg_to_tranmgr);
		constructProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructAmountTransactionToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		// The 0420 echo data keeps the original data elements and replacement amounts that the
		// TM's 0430 gives back to the remote.
		constructATMEchoDataToTranmgr0420(msg, msg_to_tranmgr); // 0420
		constructOriginalDataElementsToTranmgr(msg, msg_to_tranmgr);
		constructReplacementAmountsToTranmgr(msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructAccountId2ToTranmgr(msg, msg_to_tranmgr);
		constructPosDataCodeForAtmToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		constructReversalAdviceOriginalKeyToTranmgr(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg, msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);

		return msg_to_tranmgr;
	}

	/**
	 * This method maps a 0x0430 response received from the interchange with an
	 * ATM header to a message for the transaction manager. The response to the
	 * reversal of a PIN change or PIN unblock (tran type 96 or 97) becomes a
	 * 0x0630 PIN management advice response. Otherwise the message type is
	 * copied directly.
	 * 
	 * @param msg
	 *            the response from BASE24.
	 * @param sink_save_data
	 *            the data saved for the original request.
	 * @return the mapped response to be sent to the transaction manager.
	 * @exception Exception
	 *                if any error occurs during the mapping process.
	 */
	public Iso8583Post processAtmAcquirerRevAdvRspFromInterchange(Iso8583 msg, Base24SinkSaveData sink_save_data)
			throws Exception {
		if (isPinManagementMsgFromInterchange((Iso8583Base24) msg)) {
			return constructPinManagementAdviceResponseToTranmgr(msg, sink_save_data);
		}

		Iso8583Post msg_to_tranmgr = new Iso8583Post();
		msg_to_tranmgr.putMsgType(msg.getMsgType());
		constructProcessingCodeFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructRspCodeToTranmgr((Iso8583Base24) msg, msg_to_tranmgr);
		constructAccountId1ToTranmgr(msg, msg_to_tranmgr);
		constructAccountId2ToTranmgr(msg, msg_to_tranmgr);
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		return msg_to_tranmgr;
	}

	// -------------------------------------------------------------------------
	/**
	 * This method constructs and returns an <code>Action</code> object that
	 * sends the given message back to the remote entity as a rejected message.
	 * The header status field is set to the given error field and the message
	 * type is mapped to the matching 0x9xxx reject message type.
	 * 
	 * @param msg_from_remote
	 *            <code>Iso8583</code>. The message originator.
	 * @param error_field
	 *            <code>String</code>. The status field in the header.
	 * @return <code>Action</code>.
	 * @exception Exception
	 *                if any error occurs in this method.
	 */
	protected Action constructRejectedMessage(Iso8583 msg_from_remote, String error_field) throws Exception {
		
		// The cast does not copy: msg_to_remote and msg_from_remote are one object, so the reject
		// is built inside the received message, and the caller's message ends up with the reject
		// header and type. The cast also requires an Iso8583Base24; any other Iso8583 fails with
		// ClassCastException.
		Iso8583Base24 msg_to_remote = (Iso8583Base24)msg_from_remote;
		msg_to_remote.fromMsg(msg_from_remote.toMsg());
		// Read before the new header is put, so this is still the header as received.
		Header msg_from_remote_header = ((Iso8583Base24) msg_from_remote).getHeader();
		Header rejected_header = new Header(msg_from_remote_header);

		// Only STATUS takes error_field; the other header fields start from the received header.
		rejected_header.putField(Header.Field.STATUS, error_field);
		rejected_header.copyFieldFrom(Header.Field.PRODUCT_INDICATOR, msg_from_remote_header,
				Header.Field.PRODUCT_INDICATOR);

		msg_to_remote.putHeader(rejected_header);
		String reject_msg;

		// Repeats such as 0x101 and 0x121 get their own reject types, keeping the last digit of
		// the received type.
		switch (msg_from_remote.getMsgType()) {
		case 0x100: // pos auth request
			reject_msg = "9100";
			break;
		case 0x101: // pos auth request repeat
			reject_msg = "9101";
			break;
		case 0x120: // pos auth advice
			reject_msg = "9120";
			break;
		case 0x121: // pos auth advice repeat
			reject_msg = "9121";
			break;
		case 0x200: // pos tran request
			reject_msg = "9200";
			break;
		case 0x201: // pos tran request repeat
			reject_msg = "9201";
			break;
		case 0x220: // pos tran advice
			reject_msg = "9220";
			break;
		case 0x221: // pos tran advice repeat
			reject_msg = "9221";
			break;
		case 0x420: // reversal advice
			reject_msg = "9420";
			break;
		case 0x421: // reversal advice repeat
			reject_msg = "9421";
			break;
		// Any type not listed falls here and is rejected as 9000. This includes every response
		// type, such as 0x110 or 0x430.
		default: // invalid message type
			reject_msg = "9000";
		}
		// Parsed base 16 to keep the digit layout of getMsgType, where type "0100" is held as
		// 0x100. For example "9120" becomes 0x9120 (37152), which reads back as type 9120. Every
		// string above holds only hex digits, so the parse cannot throw.
		msg_to_remote.putMsgType(Integer.parseInt(reject_msg, 16));

		// Only the second argument carries a message; the other three are null.
		return new Action(null, msg_to_remote, null, null);
	}

	/**
	 * Construct to Tranmgr for a pin management request, sent as message type 0600.
	 * @param msg
	 * @throws Exception
	 */
	protected Iso8583Post constructPinManagementRequestToTranmgr(Iso8583 msg) throws Exception
    {
		// Message types are passed as the hex value of the four-digit type: 1536 is 0x0600. The
		// same applies to 1568 (0x0620), 1552 (0x0610) and 1584 (0x0630) below.
		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		//	Message Type (0600)
		msg_to_tranmgr.putMsgType(1536);

		//	Amount Transaction
		msg_to_tranmgr.copyFieldFrom(4, msg);

		// Transmission Date Time
		msg_to_tranmgr.copyFieldFrom(7, msg);

		//	Systems Trace Audit Number
		msg_to_tranmgr.copyFieldFrom(11, msg);

		//	Local Transaction Time
		msg_to_tranmgr.copyFieldFrom(12, msg);

		//	Local Transaction Date
		msg_to_tranmgr.copyFieldFrom(13, msg);

		//	Pan Sequence Nr
		msg_to_tranmgr.copyFieldFrom(23, msg);

		//	Track 2 Data
		msg_to_tranmgr.copyFieldFrom(35, msg);

		//	Amount Transaction Currency Code
		msg_to_tranmgr.copyFieldFrom(49, msg);
	  
		//	Receiving Institution ID code
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPinManagementProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosPinCaptureCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		constructPinDataToTranmgr(msg, msg_to_tranmgr);
		constructSecurityRelatedControlInfoToTranmgr(msg, msg_to_tranmgr);
		constructMsgReasonCodeToTranmgr(msg, msg_to_tranmgr);
		constructATMEchoDataToTranmgr0200(msg, msg_to_tranmgr);
		constructPosDataCodeForAtmToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg, msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);
		constructExtendedTransactionTypeToTranmgrSource(msg, msg_to_tranmgr);

		return msg_to_tranmgr;
    }

	/**
	 * Construct to Tranmgr for a pin management reversal advice, sent as message type 0620.
	 * @param msg
	 * @throws Exception
	 */
	public Iso8583Post constructPinManagementReversalAdviceToTranmgr(Iso8583 msg) throws Exception
    {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		//	Message Type (0620)
		msg_to_tranmgr.putMsgType(1568);

		//	Amount Transaction
		msg_to_tranmgr.copyFieldFrom(4, msg);

		// Transmission Date Time
		msg_to_tranmgr.copyFieldFrom(7, msg);

		//	Systems Trace Audit Number
		msg_to_tranmgr.copyFieldFrom(11, msg);

		//	Local Transaction Time
		msg_to_tranmgr.copyFieldFrom(12, msg);

		//	Local Transaction Date
		msg_to_tranmgr.copyFieldFrom(13, msg);

		//	Track 2 Data
		msg_to_tranmgr.copyFieldFrom(35, msg);

	    //  Authorization ID Response
		msg_to_tranmgr.copyFieldFrom(38, msg);

		//	Amount Transaction Currency Code
		msg_to_tranmgr.copyFieldFrom(49, msg);

		//	Receiving Institution ID code
		msg_to_tranmgr.copyFieldFrom(100, msg);

		constructPinManagementProcessingCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosEntryModeToTranmgr(msg, msg_to_tranmgr);
		constructPosConditionCodeToTranmgr(msg, msg_to_tranmgr);
		constructAcquiringInstIdCodeToTranMgr(msg, msg_to_tranmgr);
		constructRetrievalRefNrToTranmgr(msg, msg_to_tranmgr);
		// msg must actually be an Iso8583Base24 here, or the cast throws ClassCastException.
		constructRspCodeToTranmgr((Iso8583Base24)msg, msg_to_tranmgr);
		constructCardAcceptorTermIdToTranmgr(msg, msg_to_tranmgr);
		constructCardAcceptorIdCodeToTranmgr(msg, msg_to_tranmgr);
		constructPosCardAcceptorNameToTranmgr(msg, msg_to_tranmgr);
		constructMsgReasonCodeToTranmgr(msg, msg_to_tranmgr);
		// The reversal advice uses the 0420 echo data builder and, unlike the request, also
		// carries the original key.
		constructATMEchoDataToTranmgr0420(msg, msg_to_tranmgr);
		constructPosDataCodeForAtmToTranmgr(msg, msg_to_tranmgr);
		constructSourceSwitchKey(msg, msg_to_tranmgr);
		constructOriginalKeyToTranmgr(msg, msg_to_tranmgr);
		constructPosGeographicDataToTranmgr(msg, msg_to_tranmgr);
		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);
		constructIccDataToTranmgrSource(msg, msg_to_tranmgr);
		constructExtendedTransactionTypeToTranmgrSource(msg, msg_to_tranmgr);

		return msg_to_tranmgr;
    }

	/**
	 * Construct to Tranmgr for a pin management request response, sent as message type 0610.
	 * @param msg
	 * @param sink_save_data
	 * @throws Exception
	 */
	public Iso8583Post constructPinManagementRequestResponseToTranmgr(Iso8583 msg, Base24SinkSaveData sink_save_data) throws Exception
    {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		//	Message Type (0610)
		msg_to_tranmgr.putMsgType(1552);

		// Processing code and switch key are rebuilt from the sink save data rather than from the
		// remote response.
		constructProcessingCodeFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);

		//	Response Code
		constructRspCodeToTranmgr((Iso8583Base24)msg, msg_to_tranmgr);

		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);

		constructStructuredDataToTranmgr(msg, msg_to_tranmgr);

		constructIccDataToTranmgrSink(msg, msg_to_tranmgr);
		
		return msg_to_tranmgr;
	}

	/**
	 * Construct to Tranmgr for a pin management advice response, sent as message type 0630.
	 * @param msg
	 * @param sink_save_data
	 * @throws Exception
	 */
	public Iso8583Post constructPinManagementAdviceResponseToTranmgr(Iso8583 msg, Base24SinkSaveData sink_save_data) throws Exception
    {
		Iso8583Post msg_to_tranmgr = new Iso8583Post();

		//	Message Type (0630)
		msg_to_tranmgr.putMsgType(1584);

		//	Response Code
		constructRspCodeToTranmgr((Iso8583Base24)msg, msg_to_tranmgr);

		// The advice response carries only the type, response code and switch key.
		constructSwitchKeyFromSinkHashTableToTranmgr(msg_to_tranmgr, sink_save_data);

		return msg_to_tranmgr;
	}

/*************************************************************************
 *   Message Validation Functions:
 *  --------------------------------------------------------------------
 *  Inspect the ISO message contents to identify whether the contents 
 *  match any options for ATM, POS or Pin management messages.
 *************************************************************************/

	/**
	 * True when the message is an ATM message from the TranMgr
	 * @param msg
	 * @return
	 */	
	public boolean isAtmMsgFromTranmgr(Iso8583Post msg) throws Exception
	{
		// ATM message
		boolean isAtm = false;

		// POS data code: terminal type 02 is an ATM
		if(msg.isFieldSet(123))
		{
			// Field 123 takes precedence. If it is set with a terminal type other than 02, field
			// 59 is never checked.
			PosDataCode pos_data_code = msg.getPosDataCode();

			if(pos_data_code.getTerminalType().equals("02"))
			{
				isAtm = true;
			}
		}
		// Otherwise the product indicator at the start of the echo data
		else if(msg.isFieldSet(59))
		{
			// Field 59 must hold at least two characters here, or substring throws.
			String product_indicator = msg.getField(59).substring(0,2);
			if(Header.ProductIndicator.ATM.equals(product_indicator))
			{
				isAtm = true;
			}
		}
		return isAtm;
	}

	/**
	 * isPinManagementMsgFromTranmgr
	 * @param msg
	 * @return
	 */				
	public boolean isPinManagementMsgFromTranmgr(Iso8583Post msg) throws Exception
	{
		// Pin Management message
		
		if(!isAtmMsgFromTranmgr(msg))
		{
			// A message not recognised as ATM is never treated as pin management.
			return false;
		}

		String tran_type   = msg.getProcessingCode().getTranType();

		if(tran_type.equals("91"))
		{
			// Extended transaction type
			if(msg.isPrivFieldSet(33))
			{
				// When private field 33 is set, it alone decides the result and field 56 is not
				// consulted, even if it holds 6800 to 6802.
				if((msg.getPrivField(33).equals("3000"))
					||(msg.getPrivField(33).equals("3001"))
					||(msg.getPrivField(33).equals("3002")))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			// Message reason code
			else if(msg.isFieldSet(56))
			{
				if((msg.getField(56).equals("6800"))
					||(msg.getField(56).equals("6801"))
					||(msg.getField(56).equals("6802")))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else if(tran_type.equals("92"))
		{
			// Transaction type 92 counts as pin management with no further check.
			return true;
		}
		return false;
	}

	/**
	 * True when the message is an ATM message from Interchange
	 * @param hdr
	 * @return
	 */	
	public boolean isAtmMsgFromInterchange(Header hdr) throws Exception
	{
		return hdr.getField(Header.Field.PRODUCT_INDICATOR).equals(Header.ProductIndicator.ATM);
	}

	/**
	 * isPinManagementMsgFromInterchange
	 * @param msg
	 * @return
	 */				
	public boolean isPinManagementMsgFromInterchange(Iso8583Base24 msg) throws Exception
	{
		// Pin Management message

		if((!msg.getProcessingCode().getTranType().equals(Iso8583Base24.TranType._96_PIN_CHANGE))
			&&(!msg.getProcessingCode().getTranType().equals(Iso8583Base24.TranType._97_PIN_UNBLOCK)))
		{
			// Only transaction types 96 and 97 from the remote are pin management.
			return false;
		}
		return true;
	}

	/**
	 * isMACingEnabled - returns TRUE or FALSE to indicate whether MACing is enabled
	 */
	protected boolean isMACingEnabled()
	{
		return cfg_macing_on;
	}
	
	/**
	 * shouldProcessMAC - returns TRUE or FALSE to identify whether a MAC Check should be
	 * performed on the specified message
	 */
	protected boolean shouldProcessMAC(Iso8583 msg_from_remote)
	{
		// mac_messages is keyed by the message type string and is shared by all instances. No
		// message is checked unless MACing is configured on.
		return 	isMACingEnabled() &&
		  		mac_messages.containsKey(Iso8583.MsgType.toString(msg_from_remote.getMsgType()));
	}


	/**
	 * Performs a MAC Check on the specified message
	 *
	 * @param	msg_from_remote		the message to check     
	 * @return	the Action rejecting the message if the MAC is missing or invalid
	 * 			(null if the message is allowed to continue)
	 */
	protected Action checkMAC(Iso8583 msg_from_remote) throws Exception
	{
		String  	mac_status;
		MACField	mac;

		//*
		//* Create a MACField object from the message 
		//*
		mac = new MACField(msg_from_remote, 2, 128);

		//*
		//* Check the MAC. A missing MAC rejects the message. If the MAC is not valid,
		//* re-try using the old MAC key. If a valid MAC still cannot be found, reject the message
		//*
		mac_status = mac.containsValidMAC((Iso8583Base24)msg_from_remote, kwa);
		if (!MACField.Status.MAC_OK.equals(mac_status))
		{	
			if (MACField.Status.MAC_MISSING.equals(mac_status))
			{
				recordEvent
				(
					new MacMissing
					(
						new AContext[]{
							new InterchangeContext(interchange.getName())
						},
						msg_from_remote.toMsg()
					)
				);
				
				// A missing MAC is rejected with header status 198 and an invalid one with 197.
				// The event is recorded before the message is turned around.
				return rejectMessageOnMACFailure(msg_from_remote, "198");
			}

			// A missing MAC was already rejected above, so only an invalid MAC is retried here. If
			// this second attempt fails, getLastMACCalculated below reports the value computed
			// with old_kwa.
			mac_status = mac.containsValidMAC((Iso8583Base24)msg_from_remote, old_kwa);
        	if (!MACField.Status.MAC_OK.equals(mac_status))
			{
				recordEvent
				(
					new MacAuthenticationFailed
					(
						new AContext[]{
							new InterchangeContext(interchange.getName())
						},
						new String[]{mac.getLastMACCalculated()},
						msg_from_remote.toMsg()
					)
				);

				return rejectMessageOnMACFailure(msg_from_remote, "197");
			}
		}
		return null;
	}


	/**
	 * Converts the specified message into a reject by or-ing the message type,
	 * setting the header status to the status specified and setting the
	 * response code. An Action sending the message back to the remote is returned.
	 *
	 * This method is used to convert a message from a remote host into a reject 
	 * when the MAC is incorrect or missing.
	 *
	 * @param	msg_from_remote		the message to reject     
	 * @param	header_status		the header status to set     
	 * @return	the Action returning the message to the remote
	 */
	protected Action rejectMessageOnMACFailure(Iso8583				msg_from_remote,
                                           	   java.lang.String		header_status) throws Exception
	{
		//
		// Turn the message around and send it back to its originator
		//
		msg_from_remote.putMsgType(msg_from_remote.getMsgType() | 0x9000);

		((Iso8583Base24)msg_from_remote).getHeader().putField(Header.Field.STATUS, 
															header_status);

		// By this point the type has 0x9000 or-ed in, e.g. 0200 becomes 9200. ATM messages, judged
		// by the header product indicator, get response code N0 and all others get 88.
		msg_from_remote.putField(39, 
								isAtmMsgFromInterchange(((Iso8583Base24)msg_from_remote).getHeader())
								? Iso8583Base24.RspCode._N0_UNABLE_TO_AUTHORIZE
								: Iso8583Base24.RspCode._88_SYSTEM_FAILURE);

        return new Action(null, msg_from_remote, null, null);
	}

/*************************************************************************
 * Header Construction Functions:
 *  --------------------------------------------------------------------
 *  Create header objects for the various messages flowing through 
 *  the system.
 *************************************************************************/		

	/**
	 * constructAtmHeaderSinkNode()
	 * ATM header built from the default header.
	 *
	 * @return	Header
	 */
	public Header constructAtmHeaderSinkNode()
	{
		// default_header is static, so every instance of this driver builds its sink headers from
		// the same template. It must be set before any of these builders run.
		Header atm_header = new Header(default_header);
		atm_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.ATM);
		atm_header.putField(Header.Field.RELEASE_NUMBER,    release_number_sink);
		return atm_header;
	}

	/**
	 * constructAtmHeaderSourceNode(Iso8583Post msg)
	 * ATM header built from the header stored in the ATM echo data.
	 *
	 * @param	msg_from_tranmgr	the Iso8583 Post message from TranMgr
	 * @return	Header
	 */
	public Header constructAtmHeaderSourceNode(Iso8583Post msg_from_tranmgr) throws Exception
	{
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));

		Header atm_header = new Header();
		// The header text kept in echo data lacks the leading "ISO", so it is prepended before
		// parsing.
		atm_header.fromMsg("ISO" 
						   + atm_echo_data.getField("Header"));

		atm_header.putField(Header.Field.RESPONDER_CODE, originator_responder_code);
		atm_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.ATM);
		// The release number is capped only after fromMsg, so it is compared against the value
		// that was stored in the echo data.
		atm_header.putField(Header.Field.RELEASE_NUMBER, getReleaseNumberForHeaderToRemote(atm_header));

		return atm_header;
	}

	/**
	 * constructPosHeaderSinkNode()
	 * POS header built from the default header.
	 *
	 * @return	Header
	 */
	public Header constructPosHeaderSinkNode()
	{
		Header pos_header = new Header(default_header);
		pos_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.POS);
		pos_header.putField(Header.Field.RELEASE_NUMBER, 	release_number_sink);
		return pos_header;
	}

	/**
	 * constructPosHeaderSourceNode(Iso8583Post msg)
	 * POS header built from the header stored in the POS echo data.
	 *
	 * @param	msg_from_tranmgr	the Iso8583 Post message from TranMgr
	 * @return	Header
	 */
	public Header constructPosHeaderSourceNode(Iso8583Post msg_from_tranmgr) throws Exception
	{
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));

		Header pos_header = new Header();
		pos_header.fromMsg("ISO" 
						   + pos_echo_data.getField("Header"));
		pos_header.putField(Header.Field.RESPONDER_CODE, originator_responder_code);
		pos_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.POS);
		pos_header.putField(Header.Field.RELEASE_NUMBER, getReleaseNumberForHeaderToRemote(pos_header));
		return pos_header;
	}

	/**
	 * constructHeaderForNwkRspMsg(Header msg_from_remote_header)
	 * Network response header built from the header of the message from the remote.
	 *
	 * @param	msg_from_remote_header
	 * @return	Header
	 */
	public Header constructHeaderForNwkRspMsg(Header msg_from_remote_header)
	{
		Header network_header = new Header(msg_from_remote_header);
		network_header.putField(Header.Field.RESPONDER_CODE, originator_responder_code);
		network_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.NETWORK);
		network_header.putField(Header.Field.RELEASE_NUMBER, getReleaseNumberForHeaderToRemote(network_header));
		return network_header;
	}

	/**
	 * constructHeaderForNwkRspMsg(String originator, String release_number)
	 * Network response header built from the default header.
	 *
	 * @param	originator		the originator code
	 * @param	release_number	the release number from the remote
	 * @return	Header
	 *
	 */
	public Header constructHeaderForNwkRspMsg(String originator, String release_number)
	{
		Header network_header = new Header(default_header);
		network_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.NETWORK);
		network_header.putField(Header.Field.ORIGINATOR_CODE, 	originator);
		network_header.putField(Header.Field.RESPONDER_CODE,  	originator_responder_code);
		network_header.putField(Header.Field.RELEASE_NUMBER,  	release_number);
		// This overwrites the value put just above. That earlier put is still needed, because
		// getReleaseNumberForHeaderToRemote reads the release number back from this same header.
		network_header.putField(Header.Field.RELEASE_NUMBER, 	getReleaseNumberForHeaderToRemote(network_header));
		return network_header;
	}

	/**
	 * constructHeaderForNwkReqMsg()
	 * Network request header built from the default header.
	 *
	 * @return	Header
	 */
	public Header constructHeaderForNwkReqMsg()
	{
		Header network_header = new Header(default_header);
		network_header.putField(Header.Field.PRODUCT_INDICATOR, Header.ProductIndicator.NETWORK);
		network_header.putField(Header.Field.RELEASE_NUMBER, release_number_sink);
		return network_header;
	}

	/**
	* getReleaseNumberForHeaderToRemote(Header header)
	* Return the lesser of Iso8583Base24.Constant.REL_NR_60 and the release 
	* number in the given header
	*/
	protected String getReleaseNumberForHeaderToRemote(Header header)
	{
		String release_no_from_remote = header.getField(Header.Field.RELEASE_NUMBER);
		String release_no = Iso8583Base24.Constant.REL_NR_60;
		// The comparison is numeric, so the widths and padding of the two strings do not matter. A
		// non-numeric release number throws NumberFormatException. When the remote value is lower,
		// its original string is returned as it stands.
		if (Integer.parseInt(release_no_from_remote) < Integer.parseInt(release_no))
		{
			release_no = release_no_from_remote;
		}
		return release_no; 
	}

	//*******************************************************************************
	//* Other Construct Functions:
	//* ---------------------------------------------------------------------------
	//* Conversion of various fields from the TranMgr to Interchange messages.
	//*******************************************************************************

	/**
	 * Source POS processing code to remote, with the transaction type taken from the echo data.
	 */
	public void constructSourcePosProcessingCodeToRemote(Iso8583Post					msg,
                                              			 Iso8583Base24					msg_to_remote) throws Exception
	{
		ProcessingCode	tm_proc_code  = msg.getProcessingCode();

		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg.getField(59));
			
		String tran_type = pos_echo_data.getField("Transaction Type");

		// Only the transaction type comes from the POS echo data; the from and to accounts come
		// from the TranMgr processing code, swapped back when its type is a credit, as they were
		// swapped on the way in.
		ProcessingCode accounts = processingCodeSwapAccountsIfCreditTransaction(tm_proc_code);
		msg_to_remote.putProcessingCode(new ProcessingCode(tran_type, accounts.getFromAccount(), accounts.getToAccount()));

	}

	/**
	 * Sink node processing code from Tranmgr to remote. This function builds the processing code but
	 * does not set it to the message object.
	 * This function returns null in case there is no processing code to be set.
	 */
	public ProcessingCode buildSinkProcessingCodeToRemote(Iso8583Post msg) throws Exception
	{
      
		// Returns null rather than a processing code when field 3 is absent.
		if (!msg.isFieldSet(3))
		{
			return null;
		}

		ProcessingCode tm_proc_code = msg.getProcessingCode();

		//
		// Tranmgr transaction type >>> Host transaction type
		//		 ATM:  02 >>> 01, 22 >>> 21
		//		 POS:  02 >>> 00, 22 >>> 20, 00 with POS condition code 08 >>> mail order
		//
		String tran_type = tm_proc_code.getTranType();
		//
		//    Account Transfer
		//
		if(tran_type.equals("22"))
		{
			if(isAtmMsgFromTranmgr(msg))
			{
				// Example: TranMgr 22 becomes 21 for ATM and 20 for POS, and 02 becomes 01 for ATM
				// and 00 for POS.
				tran_type = "21";
			}
			else
			{
				tran_type = "20";
			}
		}
		//
		//    Cash Deposit
		//
		else if(tran_type.equals("02"))
		{
			if(isAtmMsgFromTranmgr(msg))
			{
        		tran_type = "01";
			}
			else
			{
				tran_type = "00";
			}
		}
		else if((!isAtmMsgFromTranmgr(msg))
			&&(tran_type.equals("00")))
		{
			// The constant comes first, so an unset field 25 only fails the test and does not
			// throw.
			if(_08_MOTO_TRAN.equals(msg.getField(25)))
			{
				tran_type = Iso8583Base24.TranType._80_MAIL;
			}
		}
		return new ProcessingCode(tran_type, 
														tm_proc_code.getFromAccount(), 
                  										tm_proc_code.getToAccount());
	}

    public void constructSinkProcessingCodeToRemote(Iso8583Post					msg,
                                                    Iso8583Base24				msg_to_remote) throws Exception
	{
		msg_to_remote.putProcessingCode(processingCodeSwapAccountsIfCreditTransaction(buildSinkProcessingCodeToRemote(msg)));
	}

	/**
	 * Unmodified processing code to remote.
	 */
	public void constructProcessingCodeUnmodifiedToRemote(Iso8583Post					msg,
	                                                      Iso8583Base24					msg_to_remote) throws Exception
	{
		msg_to_remote.putProcessingCode(processingCodeSwapAccountsIfCreditTransaction(msg.getProcessingCode()));
    }

	/**
	 * Pin Management processing code
	 */	
    public void constructPinManagementProcessingCodeToRemote(Iso8583Post				msg,
                                                             Iso8583Base24				msg_to_remote) throws Exception
	{
		ProcessingCode						tm_pc = msg.getProcessingCode();
		String								from_account, to_account;
		String								tran_type;

		from_account = tm_pc.getFromAccount();
		to_account = tm_pc.getToAccount();

		tran_type = tm_pc.getTranType();

		if("92".equals(tran_type))
		{
			// TranMgr 92 is always sent as 96 PIN change.
			tran_type = Iso8583Base24.TranType._96_PIN_CHANGE;
		}
		else if("91".equals(tran_type))
		{
			// Either the extended transaction type or the message reason code may be absent
			String extended_tran_type = msg.getPrivField(33);
			String msg_reason_code = msg.getField(56);

			// Unlike isPinManagementMsgFromTranmgr, both field 33 and field 56 are tested together
			// here, and the unblock test runs first. So 3001 in field 33 with 6800 in field 56
			// becomes 97 PIN unblock. A 91 matching none of these values is sent on as 91.
			if(("3000".equals(extended_tran_type))
				||("3002".equals(extended_tran_type))
				||("6800".equals(msg_reason_code))
				||("6802".equals(msg_reason_code)))
			{
				tran_type = Iso8583Base24.TranType._97_PIN_UNBLOCK;
			}
			else if(("3001".equals(extended_tran_type))
					||("6801".equals(msg_reason_code)))
			{
				tran_type = Iso8583Base24.TranType._96_PIN_CHANGE;
			}
		}
		msg_to_remote.putProcessingCode(new ProcessingCode(tran_type, from_account, to_account));
	}

/*************************************************************************
 *   Amount Transaction
 *  --------------------------------------------------------------------
 *  Deal with Bit 4 (amount_transaction).  Note that the format 
 *	of this field is *not* changed here.
 *************************************************************************/	

	/**
	 * constructAmountTransactionToRemote(Iso8583Post	msg,Iso8583Base24	msg_to_remote)
	 * Amount transaction, taken from the replacement amounts when present
	 */
	public void constructAmountTransactionToRemote(Iso8583Post 					msg,
	                                               Iso8583Base24				msg_to_remote) throws Exception 
	{												
		// Field 95 replacement amounts, when present, take priority over the original field 4
		// amount.
		if (msg.isFieldSet(95))
		{
			msg_to_remote.putField(4, msg.getReplacementAmounts().getTranAmount());
		}
		else
		{
			msg_to_remote.putField(4, msg.getField(4));
		}
	}

	/**
	 * Amount transaction of the pin management msg to Remote; zeros when absent
	 */
	public void constructPinManagementAmountTransactionToRemote(Iso8583Post 					msg,
					                                            Iso8583Base24					msg_to_remote) throws Exception 
	{												 
		if (msg.isFieldSet(4))
		{
			msg_to_remote.putField(4, msg.getField(4));
		}
		else
		{
			// Pads an empty string to twelve zeros, "000000000000", so field 4 is always present
			// for pin management.
			msg_to_remote.putField(4, 
									Pack.resize("", 12, '0', true));
		}
	}

	/**
	 * Amount transaction of the source Pos msg to Remote
	 */
	public void constructSourcePosAmountTransactionToRemote(Iso8583Post					msg, /* From SOURCE Pos */
                                                            Iso8583Base24				msg_to_remote) throws Exception
	{
		ProcessingCode proc_code = new ProcessingCode(msg.getField(3));
		String tran_amount = msg.getField(4);
	
		String tran_type = proc_code.getTranType();
		
		// Deposits and transfers always take the amount from echo data, whatever the response
		// code. Types that are neither these nor inquiries keep field 4 as read above.
		if (tran_type.equals("02")
				||	tran_type.equals("22"))
			{
				//
				//	For Cash Deposits and Account Transfers the amount comes 		
				//	from what's already stashed in echo data
				//
				tran_amount = getPosAmountTransactionFromEchoData(msg);
			}
			else 
			{
				//
				// For approved inquiries we get the available balance from additional amounts;
				// for failed inquiries we use echo data.
				// For all else the transaction amount is passed on.
				//
				if (Iso8583.TranType.isInquiry(proc_code.getTranType()))
				{
					// Declined inquiries use echo data. Approved ones use the field 54 available
					// balance and fall back to field 4 only when no amount of type 02 is found.
					if (!Iso8583.RspCode.isApprove(msg.getField(39)))
					{
						tran_amount = getPosAmountTransactionFromEchoData(msg);
					}
					else
					{
						if (msg.isFieldSet(54))
						{
							tran_amount = constructAvailableAmtToRemote(msg);
						}
						//	fall back to the transaction amount
						if (tran_amount == null)
						{
							tran_amount = msg.getField(4);
						}
					}
				}
			}

			msg_to_remote.putField(4, tran_amount);
	}

	public String constructAvailableAmtToRemote(Iso8583Post msg) throws Exception
	{
		if(!msg.isFieldSet(54))
			return null;

		AdditionalAmounts   tm_addn_amts 	= 
			new AdditionalAmounts(msg.getField(54));

		// Amount type 02: available balance
		AdditionalAmount available_amt = 
			tm_addn_amts.searchAdditionalAmount(null, 
												"02", 
		                                        null, 
		                                        0);
		if (available_amt != null)
		{
			String avail_bal = available_amt.getAmount();
			// The first character of the amount is dropped and replaced by the converted sign, so
			// the string length is unchanged.
			avail_bal = 
				convertAmountSign(available_amt.getSign()) +
					avail_bal.substring(1, avail_bal.length());
			return avail_bal;
		}
		return null;
	}

   /*************************************************************************
   * Dates Related construction:
   *  --------------------------------------------------------------------
   *  The following functions set the remote capture date (field 17) from
   *  echo data or from the settlement date (field 15).
   *************************************************************************/				

	/*
		Convert ISO Date Settlement > Dte Capture	for a SINK NODE
	*/
	protected void constructSinkDateCapturefromDateSettlementToRemote(Iso8583Post msg, 
	                                                                  Iso8583Base24 msg_to_remote) throws Exception
	{
		// The settlement date is copied into the capture date field unchanged.
		msg_to_remote.putField(17, msg.getField(15));
	}

	/*
		Convert Pos Date Capture > Dte Capture	
	*/
	protected void constructPOSDateCaptureToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception
	{
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(17, pos_echo_data.getField("Capture Date"));
	}

	/*
		Convert Atm Date Capture > Dte Capture	
	*/
	protected void constructATMDateCaptureToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception
	{
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(17, atm_echo_data.getField("Capture Date"));
	}

	//*
	//*     POS Entry Mode
	//*

	/*
		Convert Pos Entry Mode for POS Messages 
	*/
	public void constructPosEntryModeToRemote(Iso8583Post 			msg_from_tranmgr, 
	                                          Iso8583Base24 		msg_to_remote) throws Exception
	{
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		// When the echo data has no entry mode, field 22 is left unset.
		if (pos_echo_data.isFieldSet("POS Entry Mode"))
		{
			msg_to_remote.putField(22, pos_echo_data.getField("POS Entry Mode"));
		}
	}

	/**
	 * Field 22 being constructed to the remote. In this method the POS Entry
	 * Mode field is modifed. If the Service Code (Iso Field 40) begins with a
	 * "2" or a "6" and the Pan Entry Mode(Iso Field 22) is "02" or "90" and the
	 * Card Data Input Capability of the POS Data Code is "5" then the Pan Entry
	 * Mode will be placed to "80"
	 * 
	 * @param msg_from_tranmgr
	 *            the message from TM
	 * @param msg_to_remote
	 *            the message going to remote
	 * @throws XBelvidor
	 *             XBelvidor
	 */
	public void constructPosEntryModeToRemoteSink(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws XBelvidor, Exception {

		String svc_code = msg_from_tranmgr.getField(40);
		PosEntryMode pos_entry_mode = new PosEntryMode(msg_from_tranmgr.getField(22));
		String pan_entry_mode = null;
		if (pos_entry_mode != null) {
			pan_entry_mode = pos_entry_mode.getPanEntryMode();
		}

		PosDataCode pos_data_code = msg_from_tranmgr.getPosDataCode();
		String card_data_input_cap = null;
		if (pos_data_code != null)
			card_data_input_cap = pos_data_code.getCardDataInputCapability();

		// If the first svc code digit is 2 or 6, pan entry mode="02" or "90"
		if (svc_code != null && (ServiceRestrictionCodeStartValues._2_EMV_TRACK_2.equals(svc_code.substring(0, 1)) || ServiceRestrictionCodeStartValues._6_EMV_TRACK_2.equals(svc_code.substring(0, 1)))
				&& pan_entry_mode != null && ("02".equals(pan_entry_mode) || "90".equals(pan_entry_mode))) {
			if (card_data_input_cap != null && "5".equals(card_data_input_cap)) {
				pos_entry_mode.putPanEntryMode(Iso8583Base24.PosEntryMode.PanEntryMode._80_ICC_FALLBACK);
			}
		}

		// copy the pos entry mode value to remote
		if (pos_entry_mode != null) {
			// Field 22 is always rebuilt from the parsed value, so it goes out whether or not the
			// entry mode was changed.
			msg_to_remote.putField(22, pos_entry_mode.toString());
		}
	}

	/**
	 * If the Bit Flags field in the POS Echo Data is set to 1, the iso field 25
	 * is copied from the message from TM
	 * 
	 * @param msg_from_tranmgr
	 *            the message from TM
	 * @param msg_to_remote
	 *            the message going to remote
	 * 
	 * @throws Exception
	 *             Exception
	 */
	public void constructPosConditionCodeToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		// construct iso field 25 (pos condition code) to remote

		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		// Field 59 carries the echo data. The same field is parsed as POS echo data here and as
		// ATM echo data elsewhere, so the caller must pick the method that matches the message
		// type.
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));

		String bit_flags = pos_echo_data.getField("Bit Flags");
		// Comparing against the "1" literal keeps an absent Bit Flags value from failing, and in
		// that case field 25 is not sent.
		if ("1".equals(bit_flags))
			msg_to_remote.copyFieldFrom(25, msg_from_tranmgr);

	}
	
	/**
	 * If the ISO field 25 is 06 it is copied to remote.
	 * 
	 * @param msg the message from TM
	 * @param msg_to_remote the message going to remote
	 * @throws Exception
	 */
	
	public void constructPosConditionCodeToRemoteSink(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception{
		// Only the value "06" is passed on, and any other value leaves field 25 unset. isFieldSet
		// is checked first so that getField is never called for an absent field.
		if(msg.isFieldSet(25) && msg.getField(25).equals("06"))
			msg_to_remote.putField(25, msg.getField(25));
	}

	/**
	 * The authorization ID response length is set to six in iso field 27
	 * 
	 * @param msg: the message from the transaction manager
	 * @param msg_to_remote: the message going to the remote.
	 * @throws Exception
	 */
	public void constructAuthIDResponseLengthToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		msg_to_remote.putField(27, "6");
	}

	/**
	 * Track 2 is taken from the iso field 35 if it is set, otherwise a pseudo
	 * track 2 is built from the PAN (iso field 2), the expiry date (iso field
	 * 14) and the card verification data (private field 10). A 'D' separator
	 * is replaced with '='.
	 * 
	 * @param msg
	 *            the message from TM
	 * @param msg_to_remote
	 *            the message going to remote
	 * @throws Exception
	 *             Exception
	 */
	public void constructTrack2ToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// A real track 2 in field 35 always wins. The pseudo track 2 is built only when field 35
		// is absent.
		String track2_data = msg.isFieldSet(35) ? msg
				.getField(35) : createPseudoTrack2(msg
				.getField(2), msg.getField(14), msg
				.getPrivField(10));

		// Every 'D' in the string is replaced, not only the separator. A pseudo track 2 already
		// uses '=', so for it this step changes nothing.
		track2_data = track2_data.replace('D', '=');

		msg_to_remote.putField(35, track2_data);
	}

	/**
	 * This method takes the input PAN, Expiredate and the CVV2 and returns a
	 * field 35 compatible string
	 * 
	 * @param inputPAN
	 * @param inputExpDate
	 * @param cvv2
	 * @return a field 35 compatible pseudo track 2
	 */
	public String createPseudoTrack2(String inputPAN, String inputExpDate, String cvv2) {
		// A null CVV becomes three spaces so the pseudo track keeps its fixed layout.
		if (cvv2 == null)
			cvv2 = "   ";

		// The layout is PAN, '=', expiry, ten zeros, then the CVV. For example, PAN
		// 4000123412341234, expiry 2512 and no CVV give "4000123412341234=25120000000000" followed
		// by three spaces.
		return inputPAN + "=" + inputExpDate + _0000000000_TEN_ZEROES + cvv2;
	}

	/**
	 * The POS Echo Data contains the Retrieval Reference Number (RRN). The RRN
	 * is placed into bitmap field 37 (Retrieval Reference Number) in the
	 * message going to remote.
	 * 
	 * @param msg_from_tranmgr
	 *            the message from TM
	 * @param msg_to_remote
	 *            the message going to remote
	 * @throws Exception
	 */
	protected void constructRetrievalRefNrPOSToRemoteSource(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(37, pos_echo_data
				.getField("Retrieval Reference Number"));
	}

	/**
	 * The ATM Echo Data contains the Retrieval Reference Number (RRN). The RRN
	 * is placed into bitmap field 37 (Retrieval Reference Number) in the
	 * message going to remote.
	 * 
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */
	protected void constructRetrievalRefNrATMToRemoteSource(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(37, atm_echo_data
				.getField("Retrieval Reference Number"));
	}

	/**
	 * ISO feild 37 is set from the Base24Data structured data.
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */
	protected void constructRetrievalRefNrToRemoteSink(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {

		String retrieval_ref_nr_string = null;
		if (msg_from_tranmgr.isPrivFieldSet(22)) {

			StructuredData struct_data = null;

			// If the structured data cannot be read, field 37 is copied unchanged instead of
			// failing the message.
			try {
				struct_data = msg_from_tranmgr.getStructuredData();
			} catch (Exception e) {
				// just copy field 37
				msg_to_remote.copyFieldFrom(37, msg_from_tranmgr);
				return;
			}

			String xml_string = struct_data.get(DTD_NAME);

			if (xml_string != null) {
				Base24Data base24_data = (Base24Data) XmlObjectFactory.fromXml(Base24Data.class, xml_string);
				if (base24_data != null) {
					RetrievalRefNr retrieval_ref_nr = base24_data.getRetrievalRefNr();
					// The stored value is trimmed here and the counts below add back the exact
					// padding. For example, data " 123 " with one leading and one trailing space
					// gives " 123 " again.
					retrieval_ref_nr_string = retrieval_ref_nr.getData();
					if (retrieval_ref_nr_string != null)
						retrieval_ref_nr_string = retrieval_ref_nr_string.trim();

					String nr_of_leading_spaces = retrieval_ref_nr.getNumberOfLeadingSpaces();
					if (nr_of_leading_spaces != null) {
						// Pack.resize on an empty string gives a run of that many spaces. A count
						// that is not numeric makes parseInt throw, and nothing then reaches field
						// 37.
						retrieval_ref_nr_string = Pack.resize("", Integer.parseInt(nr_of_leading_spaces), ' ', true)
								+ retrieval_ref_nr_string;
					}
					String nr_of_trailing_spaces = retrieval_ref_nr.getNumberOfTrailingSpaces();
					if (nr_of_trailing_spaces != null) {
						retrieval_ref_nr_string = retrieval_ref_nr_string
								+ Pack.resize("", Integer.parseInt(nr_of_trailing_spaces), ' ', true);
					}

					// Field 37 is taken from Base24Data only when both the XML and its parsed
					// object exist. Every other path copies field 37 from the transaction manager
					// message.
					msg_to_remote.putField(37, retrieval_ref_nr_string);
				} else // just copy field 37
					msg_to_remote.copyFieldFrom(37, msg_from_tranmgr);
			} else // just copy field 37
				msg_to_remote.copyFieldFrom(37, msg_from_tranmgr);

		}
		// just copy field 37
		else
			msg_to_remote.copyFieldFrom(37, msg_from_tranmgr);
	}

	/**
	 * Bitmap field 38 (Authorization ID) is copied if it holds a valid
	 * alphanumeric value, otherwise it is set to all zeros. If it is not set,
	 * it is set to the current time for an approved transaction or to all
	 * zeros otherwise.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */

	public void constructAuthIdRspToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		if (msg.isFieldSet(38)) {
			// The check runs on the value after Pack.strip, but the value sent is the unstripped
			// original. An invalid value becomes six zeros.
			if (Validator.isValidAn(Pack.strip(msg.getField(38), ' ', true, 1)))
				msg_to_remote.putField(38, msg
						.getField(38));
			else
				msg_to_remote.putField(38, Pack.resize("", 6, '0', true));
		} else if (msg.isFieldSet(39) && Iso8583.RspCode.isApprove(msg.getField(39)))
			msg_to_remote.putField(38, new DateTime().get("HHmmss"));
		else
			msg_to_remote.putField(38, new String("000000"));

	}

	/**
	 * 
	 * For Pin management messages the ISO Field 39 is copied if it is numeric,
	 * otherwise it is set to 05.
	 * 
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void construcPinManagementResponseCodeToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote)
			throws Exception {
		// A response code that is not numeric is replaced by 05.
		if (Validator.isValidN(msg.getField(39)))
			msg_to_remote.copyFieldFrom(39, msg);
		else
			msg_to_remote.putField(39, "05"); // 05= Do not honor
	}

	/**
	 * 
	 * Transaction Request Response code(ISO Bitfield 39). For the transaction
	 * types 02 and 22 ISO Field 39 is copied, or set to an approve response
	 * code if it is not set.
	 * 
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void constructTranReqRspCode(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		String tran_type = msg.getProcessingCode().getTranType();

		// Field 39 is written only for tran types 02 and 22, and any other type leaves it unset.
		if (tran_type.equals("02") || tran_type.equals("22")) {
			if (msg.isFieldSet(39))
				msg_to_remote.putField(39, msg.getField(39));
			else
				// Approve
				msg_to_remote.putField(39, "00");
		}
	}

	/**
	 * 
	 * ISO Field 39 is copied, or set to an approve response code if it is not
	 * set.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void constructRspCode(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		if (msg.isFieldSet(39))
			msg_to_remote.putField(39, msg.getField(39));
		else
			// Approve
			msg_to_remote.putField(39, "00");
	}

	/**
	 * Card Acceptor Terminal ID from the POS Echo Data should be placed into
	 * the ISO field 41
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */
	protected void constructPOSCardAcceptorTermIDToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(41, pos_echo_data
				.getField("Card Acceptor Terminal ID"));
	}

	/**
	 * Card Acceptor Terminal ID from the ATM Echo Data should be placed into
	 * the ISO field 41
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */
	protected void constructATMCardAcceptorTermIDToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(41, atm_echo_data
				.getField("Card Acceptor Terminal ID"));
	}

	/**
	 * Method deals with the card acceptor terminal ID.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void constructCardAcceptorTermIdToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {

		// Field 41 is resized to 16 characters and padded with spaces.
		msg_to_remote.putField(41, Pack
				.resize(msg.getField(41), 16, ' ', true));

	}

	/**
	 * Method deals with Field 42.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void constructCardAcceptorIdCodeToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		String card_acc_id_code = msg.getField(42);

		if (card_acc_id_code != null) {
			// A value of fifteen zeros is treated as no value, so field 42 is left unset.
			if (!Pack.resize("", 15, '0', true).equals(card_acc_id_code)) {
				msg_to_remote.copyFieldFrom(42, msg);
			}
		}

	}

	/**
	 * Method deals with Field 43.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void constructCardAcceptorNameLocationToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote)
			throws Exception {
		CardAcceptorNameLocation tm_acceptor_name = msg.getCardAcceptorNameLocation();

		Base24CardAcceptorNameLocation acceptor_name = new Base24CardAcceptorNameLocation();

		if (tm_acceptor_name != null) {
			// The location info must hold at least 22 characters, and only the first 22 are placed
			// in Owner.
			acceptor_name.putField("Owner", tm_acceptor_name.getLocationInfo().substring(0, 22));
			acceptor_name.putField("City", tm_acceptor_name.getCity());
			// A space is appended after the state value.
			acceptor_name.putField("State", tm_acceptor_name.getState() + " ");
			acceptor_name.putField("Country", tm_acceptor_name.getCountry());
		}

		// The structure is sent even when field 43 is absent. Its subfields are then left as the
		// new object has them.
		msg_to_remote.putBase24CardAcceptorNameLocation(acceptor_name);
	}

	/**
	 * Method creates ATM Additional Response Data from the iso field 54
	 * 
	 * @param msg
	 * @throws Exception
	 */
	public Base24AtmAdditionalResponseData buildAtmAdditionalResponseDataToRemote(Iso8583Post msg) throws Exception {

		Base24AtmAdditionalResponseData rsp_data = new Base24AtmAdditionalResponseData();

		// When field 54 is absent, an empty structure is returned and Usage is not set.
		if (!msg.isFieldSet(54))
			return rsp_data;

		// create the AdditionalAmounts object from iso field 54
		AdditionalAmounts tm_addn_amts = new AdditionalAmounts(msg.getField(54));

		boolean ledger_bal_present = false;
		boolean avail_bal_present = false;
		AdditionalAmount addn_amt;

		// ledger balance
		addn_amt = tm_addn_amts.searchAdditionalAmount(null, "01", null, 0);

		if (addn_amt != null) {
			rsp_data.putField("Ledger Bal Sign", convertAmountSign(addn_amt.getSign()));
			// The first character of the amount is dropped and the next 11 are kept. For example,
			// "000000012345" gives "00000012345".
			rsp_data.putField("Ledger Bal", addn_amt.getAmount().substring(1, 12));
			ledger_bal_present = true;
		}

		// available balance
		addn_amt = tm_addn_amts.searchAdditionalAmount(null, "02", null, 0);

		if (addn_amt != null) {
			rsp_data.putField("Avail Bal Sign", convertAmountSign(addn_amt.getSign()));
			rsp_data.putField("Avail Bal", addn_amt.getAmount().substring(1, 12));
			avail_bal_present = true;
		}

		// Usage is 4 for both balances, 1 for ledger only and 2 for available only. If neither is
		// present, Usage is left unset.
		if (ledger_bal_present && avail_bal_present)
			rsp_data.putField("Usage", "4");
		else if (ledger_bal_present)
			rsp_data.putField("Usage", "1");
		else if (avail_bal_present)
			rsp_data.putField("Usage", "2");

		return rsp_data;
	}

	/**
	 * Method puts the ATM Additional Response Data built from the iso field 54
	 * into the message going to remote.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void constructAtmAdditionalResponseDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote)
			throws Exception {
		msg_to_remote.putBase24AtmAdditionalResponseData(buildAtmAdditionalResponseDataToRemote(msg));
	}

	/**
	 * Method deals with the field 48. The contents of the field are taken from
	 * the POS Echo Data
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */

	protected void constructPOSRetailerDataToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(48, pos_echo_data
				.getField("Retailer Data"));
	}

	/**
	 * Method creates the POS Additional Data with the ID taken from the iso
	 * field 42.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */

	public void constructPosAdditionalDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {

		Base24PosAdditionalData add_data = new Base24PosAdditionalData();

		add_data.putField("ID", msg.getField(42));

		msg_to_remote.putBase24PosAdditionalData(add_data);
	}

	/**
	 * Method creates the ATM Additional Data from the configuration and the
	 * POS geographic data.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */

	public void constructAtmAdditionalDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {

		Base24AtmAdditionalData add_data = new Base24AtmAdditionalData();

		// initialize the field
		add_data.putField("Group Id", cfg_sharing_group_id);

		// These values are the defaults. Each one is replaced only when private field 13 is set
		// and the matching geographic code is present and numeric.
		add_data.putField("State", "00");
		add_data.putField("County", "000");
		add_data.putField("Country", "000");
		add_data.putField("Allowed Code", "4");

		if (msg.isPrivFieldSet(13)) {
			PosGeographicData tm_geo_data = msg.getPosGeographicData();

			String state_code = tm_geo_data.getStateCode();
			String county_code = tm_geo_data.getCountyCode();
			String country_code = tm_geo_data.getCountryCode();

			if (state_code != null) {
				if (Validator.isValidN(state_code))
					add_data.putField("State", state_code);
			}

			if (county_code != null) {
				if (Validator.isValidN(county_code))
					add_data.putField("County", county_code);
			}

			if (country_code != null) {
				if (Validator.isValidN(country_code))
					add_data.putField("Country", country_code);
			}

		}

		msg_to_remote.putBase24AtmAdditionalData(add_data);
	}

	/**
	 * Method deals with field 49.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void constructPinManagementTransactionCurrencyCodeToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote)
			throws Exception {
		if (msg.isFieldSet(49))
			msg_to_remote.putField(49, msg.getField(49));
		else
			msg_to_remote.putField(49, Pack.resize("", 3, '0', true));
	}

	/**
	 * Method deals with field 52.
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */

	public void constructPinDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {

		if (msg.isFieldSet(52))
			msg_to_remote.putField(52, Transform.represent(msg
					.getField(52), Transform.Representation.BINARY, Transform.Representation.HEX));
	}

	/**
	 * Method deals with the field 54.
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */

	protected void constructPOSAdditionalAmountsToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(54, pos_echo_data
				.getField("Additional Amounts"));
	}

	/**
	 * This puts the Additional Amounts of the ATM echo data into field 54. It is used as the
	 * fallback in constructSourceATMAdditionalAmountsToRemote.
	 */
	protected void addATMAdditionalAmountsToRemoteMessage(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(54, atm_echo_data
				.getField("Additional Amounts"));
	}

	/**
	 * The order matters. The cash amount from field 54 is tried first, and the echo data is used
	 * only if that left field 54 unset.
	 */
	public void constructSourceATMAdditionalAmountsToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote)
			throws Exception {
		// use the cash amount (amount type 40) of field 54, else the ATM Echo Data
		addAdditionalAmountsToRemoteMessage(msg, msg_to_remote);
		if (!msg_to_remote.isFieldSet(54))
			addATMAdditionalAmountsToRemoteMessage(msg, msg_to_remote);
	}

	/**
	 * Only the amount of the type 40 entry is sent, not the whole of field 54. If there is no such
	 * entry, field 54 is left unset.
	 */
	public void addAdditionalAmountsToRemoteMessage(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		if (msg.isFieldSet(54)) {
			AdditionalAmounts tm_addn_amts = new AdditionalAmounts(msg.getField(54));
			AdditionalAmount cash_addn_amt;

			cash_addn_amt = tm_addn_amts.searchAdditionalAmount(null, "40", null, 0);
			if (cash_addn_amt != null)
				msg_to_remote.putField(54, cash_addn_amt.getAmount());
		}
	}

	/**
	 * Method deals with the field 60. The contents of the field are taken from
	 * the POS Echo Data
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */

	protected void constructPOSTerminalDataToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(60, pos_echo_data
				.getField("Terminal Data"));
	}

	/**
	 * Method deals with field 60. The contents of the field are taken from the
	 * ATM Echo Data
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */

	protected void constructATMTerminalDataToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote)
			throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(60, atm_echo_data
				.getField("Terminal Data"));
	}

	/**
	 * Method puts the ATM Terminal Data into the message going to remote
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */

	public void constructSinkATMTerminalDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {

		// The message argument is not used by the builder, so the result depends only on the
		// configuration.
		msg_to_remote.putBase24AtmTerminalData(buildAtmTerminalDataToRemote(msg));

	}
	
	
	/**
	 * Constructs the ATM Terminal Data from the configuration
	 * @param msg the TM message
	 * @return the ATM Terminal Data object.
	 * @throws Exception
	 */

	public Base24AtmTerminalData buildAtmTerminalDataToRemote(Iso8583Post msg) throws Exception {
		Base24AtmTerminalData term_data = new Base24AtmTerminalData();

		// initialize the field
		term_data.putField("ATM FIID", cfg_term_fiid);
		term_data.putField("ATM Network", cfg_term_nwk);
		// The time offset is always sent as "+000".
		term_data.putField("ATM Time Offset", "+000");

		return term_data;
	}

	/**
	 * Method creates POS Terminal data from the configuration
	 * @param msg the TM message
	 * @return The POS Terminal Data
	 * @throws Exception
	 */
	public Base24PosTerminalData buildPosTerminalDataToRemote(Iso8583Post msg) throws Exception {
		Base24PosTerminalData term_data = new Base24PosTerminalData();

		// initialize the field
		term_data.putField(Base24PosTerminalData.Field.TERM_OWNER_FIID, cfg_term_fiid);
		term_data.putField(Base24PosTerminalData.Field.TERM_LOGICAL_NWK, cfg_term_nwk);
		term_data.putField(Base24PosTerminalData.Field.TERM_TIME_OFFSET, "+000");
		// The pseudo terminal ID is always sent as "0000".
		term_data.putField(Base24PosTerminalData.Field.PSEUDO_TERM_ID, "0000");

		return term_data;
	} 

	/**
	 * Method puts the POS Terminal data into the message going to remote
	 * @param msg the TM message
	 * @param msg_to_remote message going to remote
	 * @throws Exception
	 */
	public void constructSinkPosTerminalDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		msg_to_remote.putBase24PosTerminalData(buildPosTerminalDataToRemote(msg));
	}

	/**
	 * Method deals with field 61 The contents of the field is taken from the
	 * POS Echo data
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */
	protected void constructPOSCardIssuerCategoryResponseCodeDataToRemote(Iso8583Post msg_from_tranmgr,
			Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(61, pos_echo_data
				.getField("Card Issuer Data"));
	}

	/**
	 * Method deals with field 61. The contents of the field is taken from the
	 * ATM Echo Data
	 * 
	 * @param msg_from_tranmgr
	 * @param msg_to_remote
	 * @throws Exception
	 */

	protected void constructATMCardIssuerAndAuthorizerDataToRemote(Iso8583Post msg_from_tranmgr,
			Iso8583Base24 msg_to_remote) throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(61, atm_echo_data
				.getField("Card Issuer And Authorizer Data"));
	}

	/**
	 * Method creates the ATM Card Issuer Data from the configuration and the
	 * processing code accounts
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */

	public void constructAtmCardIssuerDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		ProcessingCode proc_code = new ProcessingCode(msg.getField(3));

		Base24AtmCardIssuerData card_data = new Base24AtmCardIssuerData();

		// initialize the field
		card_data.putField("FIID", cfg_card_fiid);
		card_data.putField("Network", cfg_card_nwk);
		// Acct Ind joins the from account and the to account. For example, "10" and "20" give
		// "1020".
		card_data.putField("Acct Ind", proc_code.getFromAccount() + proc_code.getToAccount());
		card_data.putField("Authoriser", Iso8583Base24.Constant.AUTHORISER_PRIMARY);

		msg_to_remote.putBase24AtmCardIssuerData(card_data);
	}

	/**
	 * Method creates the POS Card Issuer Data from the configuration and the
	 * main account type
	 * 
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */

	public void constructPosCardIssuerDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		new ProcessingCode(msg.getField(3));

		Base24PosCardIssuerData card_data = new Base24PosCardIssuerData();

		// initialize the field
		card_data.putField("FIID", cfg_card_fiid);
		card_data.putField("Network", cfg_card_nwk);
		card_data.putField("Category", Iso8583Base24.Constant.CATEGORY);
		// Acct Ind comes from getMainAccountType rather than from the processing code.
		card_data.putField("Acct Ind", getMainAccountType(msg));

		msg_to_remote.putBase24PosCardIssuerData(card_data);
	}
	
	/**
	 * Method populates the iso field 63
	 * @param msg
	 * @param msg_to_remote
	 * @throws Exception
	 */
	public void constructPosTokenDataToRemoteSink(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {

		// A token whose builder returns no data may be left out by TokenData. Field 63 and the
		// hashtable entry are written only when at least one token remains.
		TokenData token_data = new TokenData();

		// EMV REQUEST TOKEN
		token_data.putTokenData(Token.TokenId._B2_EMV_REQUEST_DATA, constructEmvReqDataTokenToRemote(msg));

		// EMV DISC TOKEN
		token_data.putTokenData(Token.TokenId._B3_EMV_DISCRETIONARY_DATA, constructEmvDiscDataTokenToRemote(msg));

		// EMV STATUS TOKEN
		token_data.putTokenData(Token.TokenId._B4_EMV_STATUS_DATA,
				constructEmvStatusDataTokenToRemote(msg, msg_to_remote));

		// 3D SECURE TOKEN
		token_data.putTokenData(Token.TokenId._C6_VISA_3D_SECURE_DATA,
				construct3DSecureDataTokenToRemote(msg));

		// C0 TOKEN
		token_data.putTokenData(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN,
				constructC0TokenToRemote(msg));
		
		//ISSUER SCRIPT RES TOKEN
		token_data.putTokenData(Token.TokenId._BJ_EMV_ISS_SCRIPT_RSLTS,
				constructEmvIssuerScriptResultsDataTokenToRemote(msg)); 
		
		// C4 TOKEN
		token_data.putTokenData(Token.TokenId._C4_POS_DATA_TOKEN,
				constructC4TokenToRemote(msg));
		

		if (token_data.getNumTokens() > 0) {
			msg_to_remote.putField(63, Transform.getString(token_data
					.toMsg()));

			// The entry is keyed by private field 2 of this message, and a later entry with the
			// same key replaces it.
			String key = msg.getPrivField(2);
			String value = Transform.getString(token_data.toMsg());

			pos_add_data_snk_hash.put(key, value);
			// The same key and value that go into the local table are recorded with hash_sync
			// under the table name, so both hold the same entry.
			hash_sync.addPutOperation(Hashtables.POS_ADD_DATA_SNK_HASH, key, value);
		}
	}

    /**
     * Field 63 is written and cached only when at least one of the B5, B6 or C0 tokens is counted.
     * The put is also recorded with hash_sync under the table name.
     */
    public void constructPosTokenDataToRemoteSource(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
        TokenData token_data = new TokenData();

        token_data.putTokenData(Token.TokenId._B5_EMV_RESPONSE_DATA, constructEmvRspDataTokenToRemote(msg));
        token_data.putTokenData(Token.TokenId._B6_EMV_SCRIPT_DATA, constructEmvScriptDataTokenToRemote(msg));
        token_data.putTokenData(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN, constructC0TokenToRemote(msg));

        if (token_data.getNumTokens() > 0) {
            msg_to_remote.putField(63, Transform.getString(token_data.toMsg()));

            String key = msg.getPrivField(2);
            String value = Transform.getString(token_data.toMsg());

            // The entry is stored under private field 2. The 0430 path reads this table with a key
            // built from fields 13, 12, "0200" and the echoed retrieval reference number, so it
            // only gets a hit when both keys have the same form.
            pos_add_data_src_hash.put(key, value);
            hash_sync.addPutOperation(Hashtables.POS_ADD_DATA_SRC_HASH, key, value);
        }
    }
    /**
     * A cached field 63 value for private field 11 is reused as it stands. The token is rebuilt
     * only when nothing is cached.
     */
    private void constructPosTokenDataToRemoteSink0420(Iso8583Post msg, Iso8583Base24 msg_to_interchange) throws Exception {
        String pos_data = (String)this.pos_add_data_snk_hash.get(msg.getPrivField(11));
        if (pos_data != null) {
            msg_to_interchange.putField(63, pos_data);
        } else {
            this.constructPosTokenDataToRemoteSink(msg, msg_to_interchange);
        }
    }

    /**
     * Without field 59 there is no retrieval reference number, so the token is always rebuilt.
     */
    private void constructPOSTokenDataToRemoteSource0430(Iso8583Post msg, Iso8583Base24 msg_to_interchange) throws Exception {
        if (msg.isFieldSet(59)) {
            Base24PosEchoData pos_echo_data = new Base24PosEchoData();
            pos_echo_data.fromMsg(msg.getField(59));
           
            String ret_ref_nr = pos_echo_data.getField("Retrieval Reference Number");
            // Example key: field 13 "0315", field 12 "143000" and reference "123456789012" give
            // "0315:143000:0200:123456789012".
            String switch_key = msg.getField(13) + ":" + msg.getField(12) + ":" + "0200" +":" + ret_ref_nr;

            String pos_data = (String)this.pos_add_data_src_hash.get(switch_key);
            if (pos_data != null) {
                msg_to_interchange.putField(63, pos_data);
            } else {
                this.constructPosTokenDataToRemoteSource(msg, msg_to_interchange);
            }
        } else {
            this.constructPosTokenDataToRemoteSource(msg, msg_to_interchange);
        }
    }

    /**
     * Only transaction type 92 gets a pin change token; every other type returns "".
     */
    public String constructPinChangeTokenToRemote(Iso8583Post msg) throws Exception {
        if (msg.getProcessingCode().getTranType().equals("92")) {
            PinChangeData pin_data = new PinChangeData();

            pin_data.putField("New Pin Format ", PinChangeData.PinFormat._1_ANSI);
            pin_data.putField("New Pin Offset ", Pack.resize("", 16, '0', true));
            pin_data.putField("Pin Count      ", "1");
            pin_data.putField("New Pin Size   ", "16");
            // Takes the 8 characters after the first one in field 53 and writes them as 16 hex
            // characters, which matches the "16" size above. Field 53 must be at least 9
            // characters long.
            pin_data.putField("New Pin 1      ", Transform.represent(
                    msg.getField(53).substring(1, 9),
                    Transform.Representation.BINARY, Transform.Representation.HEX));
            pin_data.putField("New Pin 2      ", Pack.resize("", 16, '0', true));

            return Transform.getString(pin_data.toMsg());
        }
        return "";
    }

    /**
     * Returns "" without ICC data in private field 25. Only values that go through Pack.resize are
     * null-checked first.
     */
    public String constructEmvReqDataTokenToRemote(Iso8583Post msg) throws Exception {
        if (msg.isPrivFieldSet(25)) {
            IccRequest icc_req = msg.getStructuredIccData().getIccData().getIccRequest();
            EmvRequestData emv_req = new EmvRequestData();

            emv_req.putField(2, icc_req.getCryptogramInformationData());
            emv_req.putField(3, icc_req.getTerminalVerificationResult());
            emv_req.putField(4, icc_req.getCryptogram());
            if(icc_req.getAmountAuthorized() != null) {
                // Amounts are padded with '0' to 12 characters.
                emv_req.putField(5,
                    Pack.resize(icc_req.getAmountAuthorized(), 12, '0', false));
            }
            if(icc_req.getAmountOther() != null) {
                emv_req.putField(6,
                    Pack.resize(icc_req.getAmountOther(), 12, '0', false));
            }
            emv_req.putField(7, icc_req.getApplicationInterchangeProfile());
            emv_req.putField(8, icc_req.getApplicationTransactionCounter());
            if(icc_req.getTerminalCountryCode() != null) {
                emv_req.putField(9,
                    Pack.resize(icc_req.getTerminalCountryCode(), 3, '0', false));
            }
            if(icc_req.getTransactionCurrencyCode() != null) {
                emv_req.putField(10,
                    Pack.resize(icc_req.getTransactionCurrencyCode(), 3, '0', false));
            }
            emv_req.putField(11, icc_req.getTransactionDate());
            if(icc_req.getTransactionType() != null) {
                emv_req.putField(12,
                    Pack.resize(icc_req.getTransactionType(), 2, '0', false));
            }
            emv_req.putField(13, icc_req.getUnpredictableNumber());
            emv_req.putField(16, icc_req.getIssuerApplicationData());

            return Transform.getString(emv_req.toMsg());
        }
        return "";
    }

    public String constructEmvDiscDataTokenToRemote(Iso8583Post msg) throws Exception {
        if (msg.isPrivFieldSet(25)) {
            IccRequest icc_req = msg.getStructuredIccData().getIccData().getIccRequest();
            EmvDiscretionaryData emv_disc = new EmvDiscretionaryData();

            emv_disc.putField(1, icc_req.getInterfaceDeviceSerialNumber());
            emv_disc.putField(5, icc_req.getTerminalType());
            emv_disc.putField(6, icc_req.getTerminalApplicationVersionNumber());
            emv_disc.putField(7, icc_req.getCvmResults());
            emv_disc.putField(8, icc_req.getApplicationIdentifier());
            
            // Appends "00" to the terminal capabilities, so "E0B8C8" becomes "E0B8C800".
            if(icc_req.getTerminalCapabilities() != null) {
                emv_disc.putField(2,
                    icc_req.getTerminalCapabilities() + Pack.resize("", 2, '0', true));
            }
            return Transform.getString(emv_disc.toMsg());
        }
        return "";
    }

    public String constructEmvStatusDataTokenToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
        // The token is built only when the card data input capability is "5". The entry mode
        // already set on the outgoing message takes precedence over the incoming one.
        if (msg.getPosDataCode().getCardDataInputCapability().equals("5")) {
            EmvStatusData emv_status = new EmvStatusData();

            if(msg_to_remote.isFieldSet(22)) {
                emv_status.putField("Pt-Srv-Entry-Mode", msg_to_remote.getPosEntryMode().toString());
            } else {
                emv_status.putField("Pt-Srv-Entry-Mode", msg.getPosEntryMode().toString());
            }
            emv_status.putField("Term-Entry-Cap", msg.getPosDataCode().getCardDataInputCapability());

            // With PAN entry mode 90, the status is 1 only when field 40 is set and shows chip on
            // card.
            if ("90".equals(msg.getPosEntryMode().getPanEntryMode())) {
                ServiceRestrictionCode src = null;
                PosEntryMode pem = null;
                if (msg.isFieldSet(40)) {
                    src = new ServiceRestrictionCode(msg.getField(40));
                }
                if (src != null && "5".equals(msg.getPosDataCode().getCardDataInputCapability()) && src.isChipOnCard()) {
                    emv_status.putField("Last-Emv-Stat", EmvStatusData.LastEmvStat._1_A_CHIP_CARD);
                } else {
                    emv_status.putField("Last-Emv-Stat", EmvStatusData.LastEmvStat._0_NOT_A_CHIP_CARD);
                }
            } else {
                emv_status.putField("Last-Emv-Stat", Pack.resize("", 1, '0', true));
            }
            emv_status.putField("Data-Suspect", EmvStatusData.DataSuspect._0_CAM_ASSUME_CORRECT);
            if(msg.isFieldSet(23)) {
                // Drops the first character of field 23, so "001" becomes "01", the same
                // 2-character width as the blank default.
                emv_status.putField("Appl-Pan-Seq-Num", msg.getField(23).substring(1));
            } else {
                emv_status.putField("Appl-Pan-Seq-Num", Pack.resize("", 2, ' ', true));
            }
            emv_status.putField("Rsn-Onl-Cde", Pack.resize("", 4, ' ', true));
            emv_status.putField("Arqc-Vrfy", "0");
            // Prefers CVM results, then terminal capabilities. If neither is present, 6 spaces are
            // used.
            if(msg.isPrivFieldSet(25)) {
                IccRequest icc_req = msg.getStructuredIccData().getIccData().getIccRequest();
                if (icc_req.getCvmResults() != null) {
                    emv_status.putField("Dev-Info", icc_req.getCvmResults());
                } else if(icc_req.getTerminalCapabilities() != null) {
                    emv_status.putField("Dev-Info", icc_req.getTerminalCapabilities());
                } else {
                    emv_status.putField("Dev-Info", Pack.resize("", 6, ' ', true));
                }
            } else {
                emv_status.putField("Dev-Info", Pack.resize("", 6, ' ', true));
            }

            return Transform.getString(emv_status.toMsg());
        }
        return "";
    }

    public String constructEmvIssuerScriptResultsDataTokenToRemote(Iso8583Post msg)
                throws Exception {
        if(msg.isPrivFieldSet(25)) {
            IccRequest icc_req = msg.getStructuredIccData().getIccData().getIccRequest();
            EmvIssuerScriptResultsData emv_iss_scr_rslts = new EmvIssuerScriptResultsData();

            String iss_scr_rslts_unmod = icc_req.getIssuerScriptResults();

            // Issuer script results come in 10-character entries, so 25 characters give 2 entries
            // and the last 5 are ignored. Null or empty results return "", even with private field
            // 25 set.
            if(iss_scr_rslts_unmod != null && !"".equals(iss_scr_rslts_unmod)) {
                int size = iss_scr_rslts_unmod.length();
                int num_elts = size / _10_HEX_SIZE_OF_ISS_SCR_RSLT;

                emv_iss_scr_rslts.putField("Num-Iss-Script-Rslts", Integer.toString(num_elts));
                emv_iss_scr_rslts.putField("User-Fld1", EmvIssuerScriptResultsData._0_DEFAULT_USER_FLD_1);
               
                String rslt_and_seq;
                String iss_scr_proc_rslt;
                String iss_scr_seq;
                String iss_scr_id;
                String iss_scr_rslts_final = "";
                int offset = 0;
                // Each result is 10 characters: result, sequence and an 8-character script id
                for(int diff = size - offset; diff >= _10_HEX_SIZE_OF_ISS_SCR_RSLT; diff = size - offset) {
                    rslt_and_seq = iss_scr_rslts_unmod.substring(offset, offset + 2);
                    offset += 2;

                    iss_scr_proc_rslt = rslt_and_seq.substring(0, 1);
                    iss_scr_seq = rslt_and_seq.substring(1, 2);

                    // Any result digit other than 0, 1 or 2 is sent as 9, so an entry starting
                    // "31" goes out starting "91"; the sequence digit and the 8-character id pass
                    // through unchanged.
                    if(!"0".equals(iss_scr_proc_rslt) && !"1".equals(iss_scr_proc_rslt) && !"2".equals(iss_scr_proc_rslt)) {
                        iss_scr_proc_rslt = "9";
                    }
                    iss_scr_id = iss_scr_rslts_unmod.substring(offset, offset + 8);
                    offset += 8;
                    iss_scr_rslts_final = iss_scr_rslts_final.concat(iss_scr_proc_rslt + iss_scr_seq + iss_scr_id);
                }

                emv_iss_scr_rslts.putField("Iss-Script-Rslts-Data", iss_scr_rslts_final);
                return Transform.getString(emv_iss_scr_rslts.toMsg());
            }
        }

        return "";
    }

    public String construct3DSecureDataTokenToRemote(Iso8583Post msg) throws Exception { 

        if (msg.isPrivFieldSet(29)) {
            Token token = new Token(MAX_SIZE_3D_SECURE_DATA_TO_INTERCHANGE);

            // Each byte of private field 29 becomes two hex characters, which are sent as ASCII
            // under tag C6.
            String _3dsecure_presentation_field = Transform.represent(msg.getPrivField(29), Transform.Representation.BINARY, Transform.Representation.HEX);

            token.setValues(Token.TokenId._C6_VISA_3D_SECURE_DATA, Transform.getData(_3dsecure_presentation_field, Transform.Encoding.ASCII));
            return Transform.getString(token.toMsg());
        }
        return "";
    }

    /**
     * E-commerce is checked before MOTO, so an e-commerce terminal type ignores condition code 08.
     * When none of the three inputs is present it returns "" rather than an empty token.
     */
    public String constructC0TokenToRemote(Iso8583Post msg) throws Exception {
        Pos51Token pos51_token = new Pos51Token();
        boolean contains_data = false;

        if (msg.isPrivFieldSet(10)) {
            // The CVD value is padded with spaces to 4 characters.
            pos51_token.putField("CVD Field", Pack.resize(msg.getPrivField(10), 4, ' ', true));
            pos51_token.putField("CVD Field Present", Pos51Token.CVD_FIELD_PRESENT);
            contains_data = true;
        }
        
        if (msg.isFieldSet(123)) {
            String pos_data_code = msg.getField(123);
            if(isECommerceTransaction(pos_data_code)) {
                String eci = mapVisaEciIndicator(pos_data_code);
                pos51_token.putField("Ecom Flag", eci);
                contains_data = true;
            } else if(isMotoTransaction(msg.getField(25))) {
                String moto = mapMotoFlag(pos_data_code);
                pos51_token.putField("Ecom Flag", moto);
                contains_data = true;
            }
        }
        
        if (msg.isPrivFieldSet(30)) {
            pos51_token.putField("CAVV Result Code", msg.getPrivField(30));
            contains_data = true;
        }

        if (contains_data) {
            return Transform.getString(pos51_token.toMsg());
        }
        //no data to put in token.
        return "";
    }
    /**
     * Builds the C4 token. When the POS data code is null, the empty token is still serialized and
     * returned.
     */
    private String constructC4TokenToRemote(Iso8583Post msg) throws Exception {
        POSDataToken pos_data_token = new POSDataToken();

        PosDataCode pdc = msg.getPosDataCode();
        if (pdc != null)
        {

            String oper_env = pdc.getOperatingEnvironment();
            String terminal_input_cap = pdc.getCardDataInputCapability();
            String auth_entity = pdc.getCardholderAuthEntity();

            String pos_cond_code = msg.getField(25);
            String temp_field_value = null;

            pos_data_token.putField("Terminal Oper", "0");
            pos_data_token.putField("Transcation RTN", "0");

            pos_data_token.putField("Cardholder Present", pdc.getCardholderPresent());
            pos_data_token.putField("Card Present", pdc.getCardPresent());
            pos_data_token.putField("Card Capture Capability",pdc.getCardCaptureCapability());

            //Terminal Attended
            temp_field_value = POSDataToken.TermAttendInd._1_UNATTENDED;
            // Operating environment 0 maps to 2, and 1 or 3 map to 0. Every other value, null
            // included, maps to 1.
            if("0".equals(oper_env)) {
                temp_field_value = POSDataToken.TermAttendInd._2_NO_TERMINAL_USED;
            } else if("1".equals(oper_env) || "3".equals(oper_env)) {
                temp_field_value = POSDataToken.TermAttendInd._0_ATTENDED;
            }
            pos_data_token.putField("Terminal Attended", temp_field_value);

            //Trx. Location
            temp_field_value = POSDataToken.TermLocInd._2_ON_CARDHOLDER_PREMISES;
            // Operating environment 0 maps to 3, 1 or 2 map to 0, and 3 or 4 map to 1. Anything
            // else maps to 2.
            if("0".equals(oper_env)) {
                temp_field_value = POSDataToken.TermLocInd._3_NO_TERMINAL_USED;
            } else if("1".equals(oper_env)
                || "2".equals(oper_env)) {
                temp_field_value = POSDataToken.TermLocInd._0_ON_PREMISES;
            } else if("3".equals(oper_env)
                || "4".equals(oper_env)) {
                temp_field_value = POSDataToken.TermLocInd._1_OFF_PREMISES;
            }
            pos_data_token.putField("Terminal Location", temp_field_value);
           
            //Transaction Status
            temp_field_value = POSDataToken.TxnStatInd._0_NORMAL_REQUEST;
            // The first match wins: condition code 06, then auth entity 4, then private field 15,
            // then the auth profile reason or field 56 "1000".
            if("06".equals(pos_cond_code)) {
                temp_field_value = POSDataToken.TxnStatInd._4_PREAUTH_REQ;
            } else if("4".equals(auth_entity)) {
                temp_field_value = POSDataToken.TxnStatInd._1_MERCHANT_AUTH;
            } else if(msg.isPrivFieldSet(15) ) {
                temp_field_value = POSDataToken.TxnStatInd._6_ADDRESS_VERIFICATION_REQ;
            }
            else if((msg.isPrivFieldSet(6) && "2".equals(msg.getAuthProfile().getReason())) ||
                    (msg.isFieldSet(56) && msg.getField(56).equals("1000"))) {
                temp_field_value = POSDataToken.TxnStatInd._5_STAND_IN;
            }
            pos_data_token.putField("Transaction Status", temp_field_value);

            //Transaction Security
            temp_field_value = POSDataToken.TxnSecInd._0_NO_SECURITY_CONCERN;
            if("03".equals(pos_cond_code) || "11".equals(pos_cond_code)) {
                temp_field_value = POSDataToken.TxnSecInd._1_SUSPECTED_FRAUD;
            }
            else if("10".equals(pos_cond_code)) {
                temp_field_value = POSDataToken.TxnSecInd._2_ID_VERIFIED;
            }
            pos_data_token.putField("Transaction Security", temp_field_value);

            //Cardholder Activated Terminal
            temp_field_value = POSDataToken.CardHolderActivatedTerminalInd._0_NOT_CARDHOLDER_ACTIVATED_TERMINAL_TXN;
            String termType = pdc.getTerminalType();
            if("17".equals(termType)) {
                temp_field_value = POSDataToken.CardHolderActivatedTerminalInd._2_SELF_SERVICE_TERMINAL;
            } else if("08".equals(termType)) {
                temp_field_value = POSDataToken.CardHolderActivatedTerminalInd._5_SCRIP_DEVICE;
            } else if("90".equals(termType) || "91".equals(termType) || "92".equals(termType) || "93".equals(termType)
                    ||"94".equals(termType) || "95".equals(termType) || "96".equals(termType)) {
                temp_field_value = POSDataToken.CardHolderActivatedTerminalInd._6_ELECTRONIC_COMMERCE;
            } else if("05".equals(termType)) {
                temp_field_value = POSDataToken.CardHolderActivatedTerminalInd._7_RADIO_FREQUENCY_DEVICE; 
            }
            pos_data_token.putField("Cardholder Activated Terminal", temp_field_value);

           //Terminal Input Capability
            temp_field_value = terminal_input_cap;
            // A or B become 0, 8 and 5 swap, and any other capability passes through unchanged.
            if("A".equals(terminal_input_cap) || "B".equals(terminal_input_cap)) {
              temp_field_value = "0"; 
            }
            if("8".equals(terminal_input_cap)) {
              temp_field_value = "5";
            } else if("5".equals(terminal_input_cap))   {
              temp_field_value = "8";
            }
            pos_data_token.putField("Terminal Input Capability",temp_field_value);

            //Cardholder Verification Method
            temp_field_value = POSDataToken.CardholderIDMethodInd._0_UNKNOWN;
            String authType = pdc.getCardholderAuthMethod();
            if("1".equals(authType)) {
               temp_field_value = POSDataToken.CardholderIDMethodInd._2_PIN; 
            } else if("2".equals(authType)) {
                temp_field_value = POSDataToken.CardholderIDMethodInd._1_SIGNATURE; 
            }
            pos_data_token.putField("Cardholder Verification Method", temp_field_value);
        }
        return Convert.getString(pos_data_token.toMsg() );
    }
   
    /**
     * 92 and 94 both give secure with SET, and 95 and 96 give non-authenticated without SET. 93,
     * 97 and every other type fall back to non-secure.
     */
    private String mapVisaEciIndicator(String pos_data_code_from_tm) throws XBelvidor, Exception {
        PosDataCode pos_data_code = new PosDataCode(pos_data_code_from_tm);
        String term_type = pos_data_code.getTerminalType();
        // Fails on a non-numeric terminal type
        Integer.parseInt(term_type);

        if (term_type.equals("90")) {
            return Iso8583Base24.VisaEci._8_NONSECURE;

        } else if (term_type.equals("91")) {
            return Iso8583Base24.VisaEci._6_NONAUTH_WITH_SET;

        } else if (term_type.equals("92")) {
            return Iso8583Base24.VisaEci._5_SECURE_WITH_SET;

        } else if (term_type.equals("94")) {
            return Iso8583Base24.VisaEci._5_SECURE_WITH_SET;

        } else if (term_type.equals("95")) {
            return Iso8583Base24.VisaEci._7_NONAUTH_WITHOUT_SET;

        } else if (term_type.equals("96")) {
            return Iso8583Base24.VisaEci._7_NONAUTH_WITHOUT_SET;

        } else {//default
            return Iso8583Base24.VisaEci._8_NONSECURE;
        }

    }

    /**
     * Reads the terminal type from a field 123 value. A non-numeric type throws
     * NumberFormatException to the caller.
     */
    protected boolean isECommerceTransaction(String pos_data_code_from_tm) throws XFieldUnableToConstruct {

        PosDataCode pos_data_code = new PosDataCode(pos_data_code_from_tm);
        String term_type = pos_data_code.getTerminalType();
        int i_term_type = Integer.parseInt(term_type);
        boolean isEcom = true;

        // Terminal types 90 to 97 count as e-commerce
        if (i_term_type < 90 || i_term_type > 97) {
            isEcom = false;
        }
        return isEcom;

    }

    /**
     * Cardholder present 1 maps to 4, 2 or 3 map to 1, and 4 maps to 2. Everything else, null
     * included, maps to 0.
     */
    private String mapMotoFlag(String pos_data_code_from_tm) throws XBelvidor, Exception
    {
        PosDataCode pos_data_code = new PosDataCode(pos_data_code_from_tm);
        String cardh_pres = pos_data_code.getCardholderPresent();
        if ("1".equals(cardh_pres)) {
            return Pos51Token.Moto._4_UNKNOWN;

        } else if ("2".equals(cardh_pres)) {
            return Pos51Token.Moto._1_SINGLE_TRAN;

        } else if ("3".equals(cardh_pres)) {
            return Pos51Token.Moto._1_SINGLE_TRAN;

        } else if ("4".equals(cardh_pres)) {
            return Pos51Token.Moto._2_RECURRING_TRAN;

        } else {//default
            return Pos51Token.Moto._0_NOT_MOTO_TRAN;
        }
    }

    /**
     * Only condition code "08" counts as MOTO; null returns false.
     */
    protected boolean isMotoTransaction(String pos_cond_code_from_tm)
    {
        if (_08_MOTO_TRAN.equals(pos_cond_code_from_tm)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the B5 token. It returns "" unless private field 25 is set and issuer authentication
     * data is present. If any script or command fails to parse, the event is recorded and the
     * whole token is dropped, not just that command.
     */
    public String constructEmvRspDataTokenToRemote(Iso8583Post msg) throws Exception {
        if(msg.isPrivFieldSet(25)) {
            IccResponse icc_rsp = msg.getStructuredIccData().getIccData().getIccResponse();
            if(icc_rsp.getIssuerAuthenticationData() != null) {
                EmvResponseData emv_rsp = new EmvResponseData();
                emv_rsp.putField("Iss-Auth-Data", icc_rsp.getIssuerAuthenticationData());
               
                String send_crd_blk = ScriptCommandContent.ScriptTypes.NO_CARD_DATA_SCRIPT;
                String send_put_data = ScriptCommandContent.ScriptTypes.NO_PUT_DATA_SCRIPT;
                String issuer_script_template = getIssuerScriptTemplate(icc_rsp);

                if(issuer_script_template != null) {
                    StreamMessage script_data = null;

                    // A template starting with tag 9F18 is parsed with a script header, anything
                    // else without one. A template shorter than 4 characters makes substring
                    // throw.
                    if(_9F18_SCRIPT_HEADER.equals(issuer_script_template.substring(0, 4))) {
                        script_data = new Iso8583PostScriptData();
                    } else {
                        script_data = new Iso8583PostScriptDataNoHeader();
                    }
                    try {
                        script_data.fromMsg(Transform.getData(issuer_script_template, Transform.Encoding.ASCII));
                    } catch (XBelvidor x) {
                        this.recordEvent(x);
                        return "";
                    }

                    StreamMessage[] scripts = script_data.getRepeatField("Seperate Scripts");
                    StreamMessage[] script_commands = null;
                    // Both loops stop at the first null entry. A later matching command overwrites
                    // the flag set by an earlier one, so the last match wins.
                    for(int i = 0; i <= scripts.length - 1 && scripts[i] != null; i++) {
                        script_commands = scripts[i].getRepeatField("Script Command Repeat");
                        if(script_commands != null) {
                            for(int j = 0; j <= script_commands.length - 1 && script_commands[j] != null; j++) {
                                ScriptCommandContent command = new ScriptCommandContent();

                                try {
                                    command.fromMsg(script_commands[j].getField("Script Command"));
                                } catch (XBelvidor x) {
                                    this.recordEvent(x);
                                    return "";
                                }

                                String cla = command.getField("CLA");
                                String ins = command.getField("INS");

                                // CLA 8C or 84 with INS 24 gives "C" if the command carries DATA
                                // and "U" if not, and INS 16 gives "Y". CLA 04 with INS DA sets
                                // the put-data flag.
                                if(ScriptCommandContent.FieldContents._8C_CLA.equals(cla) || ScriptCommandContent.FieldContents._84_CLA.equals(cla)) {
                                    if(ScriptCommandContent.FieldContents._24_INS.equals(ins)) {
                                        if(command.isFieldSet("DATA")) {
                                            send_crd_blk = ScriptCommandContent.ScriptTypes.PIN_CHANGE_SCRIPT;
                                        } else {
                                            send_crd_blk = ScriptCommandContent.ScriptTypes.PIN_UNBLOCK_SCRIPT;
                                        }
                                    } else if(ScriptCommandContent.FieldContents._16_INS.equals(ins)) {
                                        send_crd_blk = ScriptCommandContent.ScriptTypes.PUT_DATA_SCRIPT;
                                    }
                                } else if(ScriptCommandContent.FieldContents._04_CLA.equals(cla)) {
                                    if(ScriptCommandContent.FieldContents._DA_INS.equals(ins)) {
                                        send_put_data = ScriptCommandContent.ScriptTypes.PUT_DATA_SCRIPT;
                                    }
                                }
                            }
                        }
                    }
                }
                emv_rsp.putField("Send-Crd-Blk", send_crd_blk);
                emv_rsp.putField("Send-Crd-Data", send_put_data);

                return Transform.getString(emv_rsp.toMsg());
            }
        }
        return "";
    }

    /**
     * Returns template 1, template 2, or both joined by "|". It returns null when neither is
     * present.
     */
    public String getIssuerScriptTemplate(IccResponse icc_rsp) {
        String issuer_script_template = null;

        if(icc_rsp.getIssuerScriptTemplate1() != null) {
            issuer_script_template = icc_rsp.getIssuerScriptTemplate1();
        }
        if(icc_rsp.getIssuerScriptTemplate2() != null) {
            if(issuer_script_template != null) {
                issuer_script_template = issuer_script_template + "|" + icc_rsp.getIssuerScriptTemplate2();
            } else {
                issuer_script_template = icc_rsp.getIssuerScriptTemplate2();
            }
        }
        return issuer_script_template;
    }

    /**
     * Builds the B6 token from both issuer script templates. It returns "" when there is no ICC
     * data or no scripts.
     */
    public String constructEmvScriptDataTokenToRemote(Iso8583Post msg) throws Exception {
    if (msg.isPrivFieldSet(25)) {
        IccResponse icc_rsp = msg.getStructuredIccData().getIccData().getIccResponse();
        IssuerScriptTemplateData issuer_scripts = new IssuerScriptTemplateData(icc_rsp.getIssuerScriptTemplate1(), icc_rsp.getIssuerScriptTemplate2());
        String issuer_script_template = issuer_scripts.getIssuerScripts(true);

            if(issuer_script_template != null) {
                EmvScriptData emv_script = new EmvScriptData();
                emv_script.putField("Iss-Script-Data", issuer_script_template);

                return Transform.getString(emv_script.toMsg());
            }
        }
        return "";
    }

    /**
     * Call this after every other field is set, since the MAC is computed from the message as it
     * stands at that point.
     */
    protected void constructMACToRemote(Iso8583Base24 msg_to_remote) throws Exception {
        MACField mac = new MACField(msg_to_remote, 2, 128);
        msg_to_remote.putField(mac.getMACLocation(), mac.constructMAC(msg_to_remote, kwa));
    }

		/**
		 * Builds original data elements to remote from POS echo data
		 * 
		 * @param msg_from_tranmgr
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	protected void constructPOSOriginalDataElementsToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		// Original Data Elements must hold at least 20 characters. Its first 4 characters, then
		// the retrieval reference number, then characters 4 to 19, then the appended constant form
		// field 90.
		if (pos_echo_data.isFieldSet("Original Data Elements"))
			msg_to_remote.putField(90, pos_echo_data.getField("Original Data Elements").substring(0, 4)
					+ pos_echo_data.getField("Retrieval Reference Number")
					+ pos_echo_data.getField("Original Data Elements").substring(4, 20) + _0000000000_TEN_ZEROES);
	}

		/**
		 * Builds original data elements to remote from ATM echo data
		 * 
		 * @param msg_from_tranmgr
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	protected void constructATMOriginalDataElementsToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		if (atm_echo_data.isFieldSet("Original Data Elements"))
			msg_to_remote.putField(90, atm_echo_data.getField("Original Data Elements"));
	}

		/**
		 * Builds original data elements to remote
		 * 
		 * @param msg
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructOriginalDataElementsToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// Construct original data elements
		if (!msg.isFieldSet(90))
			return; // nothing to do
		Base24OriginalDataElements orig_data = new Base24OriginalDataElements();
		// get msg type from tranmgr
		OriginalDataElements tm_orig_data = msg.getOriginalDataElements();
		// The message type always comes from the TM original data elements, never from echo or
		// sink data.
		orig_data.putField("Tran Type", tm_orig_data.getMsgType());
		// get seq nr, TranDate, TranTime and DateCapture from the echo data field, else from the sink save data
		String orig_rrn = msg.getField(37);
		String tran_date = msg.getField(13);
		// The time gets 00 appended in all three sources, so Tran Time has the same layout
		// whichever source is used.
		String tran_time = msg.getField(12) + "00";
		String date_capture = msg.getField(15);
		// Echo data in field 59 takes priority. Next comes the sink table record. If that record
		// is null, the message's own fields 37, 13, 12 and 15 stay in use.
		if (msg.isFieldSet(59)) {
			Base24EchoData echo_data = new Base24EchoData();
			echo_data.fromMsg(msg.getField(59));
			orig_rrn = echo_data.getField(Base24EchoData.Field.RETRIEVAL_REF_NR);
			tran_date = echo_data.getField(Base24EchoData.Field.TRAN_DATE);
			tran_time = echo_data.getField(Base24EchoData.Field.TRAN_TIME) + "00";
			date_capture = echo_data.getField(Base24EchoData.Field.DATE_CAPTURE);
		} else {
			Base24SinkSaveData sink_save_data = getRecordFromSinkHashtable(msg);
			if (sink_save_data != null) {
				orig_rrn = sink_save_data.getRetrievalRefNr();
				tran_date = sink_save_data.getTranDate();
				tran_time = sink_save_data.getTranTime() + "00";
				date_capture = sink_save_data.getDateCapture();
			}
		}
		orig_data.putField("Seq Nr", orig_rrn);
		orig_data.putField("Tran Date", tran_date);
		orig_data.putField("Tran Time", tran_time);
		orig_data.putField("Date Capture", date_capture);
		msg_to_remote.putBase24OriginalDataElements(orig_data);
	}

		/**
		 * Builds POS replacement amounts to remote from POS echo data
		 * 
		 * @param msg_from_tranmgr
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	protected void constructPOSReplacementAmountsToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		if (pos_echo_data.isFieldSet("Replacement Amounts"))
			msg_to_remote.putField(95, Pack.resize(pos_echo_data.getField("Replacement Amounts"), 42, '0', true));
	}

		/**
		 * Builds ATM replacement amounts to remote from ATM echo data
		 * 
		 * @param msg_from_tranmgr
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	protected void constructATMReplacementAmountsToRemoteSource(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		// Replacement amounts are always sent as 42 characters, filled with '0'.
		if (atm_echo_data.isFieldSet("Replacement Amounts"))
			msg_to_remote.putField(95, Pack.resize(atm_echo_data.getField("Replacement Amounts"), 42, '0', true));
	}

		/***
		 * Constructs ATM replacement amounts to remote sink
		 * 
		 * @param msg_from_tranmgr
		 * @param msg_to_remote
		 */
	private void constructAtmReplacementAmountsToRemoteSink(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		if (msg_from_tranmgr.isFieldSet(95)) {
			ReplacementAmounts replacement_amounts_tm = msg_from_tranmgr.getReplacementAmounts();
			String tran_amount = replacement_amounts_tm.getTranAmount();
			// A zero actual amount sends no field 95 at all. The amount must parse as an int.
			if (Integer.parseInt(tran_amount) != 0) {
				Base24ReplacementAmounts replacement_amounts = new Base24ReplacementAmounts();
				replacement_amounts.putField(Base24ReplacementAmounts.Field.ACTUAL_TRAN_AMOUNT, tran_amount);
				msg_to_remote.putBase24ReplacementAmounts(replacement_amounts);
			}
		}
	}

		/**
		 * Builds field 100 to remote
		 * 
		 * @param msg
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructSinkReceivingInstIdCodeToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// Field 100 cannot be omitted towards the remote, so a missing value becomes 11 zeros.
		if (msg.isFieldSet(100))
			msg_to_remote.copyFieldFrom(100, msg);
		else
			msg_to_remote.putField(100,
					Pack.resize("", 11, '0', true)); // pad with zeros
	}

		/**
		 * Construct Receiving Inst Id To Remote.
		 * 
		 * @param msg
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructRcvInstIdToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// Construct receiving_inst_id_code to remote if present.
		// If missing use zeros because not optional.
		if (msg.isFieldSet(100))
			msg_to_remote.putField(100, msg.getField(100));
		else
			msg_to_remote.putField(100,
					Pack.resize("", 11, '0', true)); // pad with zeros
	}

		/**
		 * Setup field 100 for Source messages.
		 * 
		 * @param msg
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructReceivingInstIDCodeSource(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// An empty configured code means none is configured. Field 100 is then left unset.
		if (msg.isFieldSet(100))
			msg_to_remote.putField(100, msg.getField(100));
		else if (!cfg_receiving_inst_id_code.equals(""))
			msg_to_remote.putField(100, cfg_receiving_inst_id_code);
	}

	/**
	 * Builds Account Id 1 to remote
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	*/ 
	public void constructAccountId1ToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		if (msg.isFieldSet(102))
			msg_to_remote.putField(102, Pack.resize(msg.getField(102), 28, ' ', true));
	}

		/**
		 * Builds Account Id 2 to remote
		 * 
		 * @param msg
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructAccountId2ToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// Account ids are always sent as 28 characters, filled with spaces.
		if (msg.isFieldSet(103))
			msg_to_remote.putField(103, Pack.resize(msg.getField(103), 28, ' ', true));
	}

		/**
		 * Builds POS authorization indicators to remote from POS echo data
		 * 
		 * @param msg_from_tranmgr
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		*/
	protected void constructPOSAuthorizationIndicatorsToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(121, pos_echo_data.getField("Authorization Indicators"));
	}

	/**
	 * Builds POS authorization indicators to remote
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	*/
	public void constructPosAuthIndicatorsToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosAuthIndicators auth_ind = new Base24PosAuthIndicators();
		if (msg.isPrivFieldSet(4)) {
			PosData pos_data = msg.getPosData();
			// The POS operator id must have at least 6 characters, or substring throws. Without
			// private field 4, the indicators go out with no clerk.
			auth_ind.putField("Clerk", pos_data.getPOSOperatorId().substring(0, 6));
		}
		msg_to_remote.putBase24PosAuthIndicators(auth_ind);
	}

	/**
	 * Builds ATM deposit amount to remote
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	*/
	public void constructATMDepositCreditAmountToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// Only tran type 21 sends field 123, carrying the field 4 amount.
		if (msg.getProcessingCode().getTranType().equals("21")) {
			// field 123 is only relevant for deposit
			msg_to_remote.putField(123, msg.getField(4)); // resizing not needed
		}
	}

	/**
	 * Builds empty POS Invoice Data to remote
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	*/
	public void constructPosInvoiceDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosInvoiceData invoice_data = new Base24PosInvoiceData();
		// An empty invoice data structure is always sent.
		msg_to_remote.putBase24PosInvoiceData(invoice_data);
	}

	/**
	 * Builds field 124 ATM 0200 to remote, which is always "0"
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructField124ATM0200ToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// Field 124 is always 0 for this message, whatever the input.
		msg_to_remote.putField(124, "0");
	}

	/**
	 * Builds field 124 POS to remote
	 * 
	 * @param msg_from_tranmgr
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	protected void constructPOSBatchAndShiftDataToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(124, pos_echo_data.getField("Batch And Shift Data"));
	}

	/**
	 * Builds ATM depository type to remote from ATM echo data
	 * 
	 * @param msg_from_tranmgr
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	protected void constructATMDepositoryTypeToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		String dep_type = atm_echo_data.getField("Depository Type");
		if ("2".equals(dep_type)) {
			// Every other depository type, including null, is passed through as read.
			dep_type = "0"; // depository type 2 is sent to remote as "0"
			msg_to_remote.putField(124, dep_type);
		} else
			msg_to_remote.putField(124, dep_type);
	}


	/**
	 * Builds POS batch data to remote
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructPosBatchDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosBatchShiftData batch_data = new Base24PosBatchShiftData();
		// Field 11 is 6 digits, so the last 3 become the sequence number. For example, 123456
		// gives 456.
		batch_data.putField("Seq nr", msg.getField(11).substring(3));
		// Batch and shift numbers are always sent as 000.
		batch_data.putField("Batch nr", Pack.resize("", 3, '0', true));
		batch_data.putField("Shift nr", Pack.resize("", 3, '0', true));

		msg_to_remote.putBase24PosBatchShiftData(batch_data);
	}

	/**
	 * Builds field 125 POS to remote
	 * 
	 * @param msg_from_tranmgr
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	protected void constructPOSSettlementDataToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(125, pos_echo_data.getField("Settlement Data"));
	}

	/**
	 * Builds ATM account indicator to remote from ATM echo data
	 * 
	 * @param msg_from_tranmgr
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	protected void constructATMAccountIndicatorToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
		atm_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(125, atm_echo_data.getField("Account Indicator"));
	}

	/**
	 * Builds ATM account indicator to remote from ATM TM data
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructAtmAccountIndicatorToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		// construct ATM account indicator to remote
		final String tran_type = msg.getProcessingCode().getTranType();
		// Transfer is tested first, so a type that matches more than one class gets 0. Types
		// matching none leave field 125 unset.
		if (Iso8583.TranType.isTransfer(tran_type)) {
			msg_to_remote.putField(125, "0");
		}
		else if (Iso8583.TranType.isDebit(tran_type)) {
			msg_to_remote.putField(125, "1");
		}
		else if (Iso8583.TranType.isCredit(tran_type)) {
			msg_to_remote.putField(125, "2");
		}
	}

	/**
	 * Builds field 125 POS to remote
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructSinkPosSettlementDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosSettlementData settle_data = new Base24PosSettlementData();
		// An empty settlement data structure is always sent.
		msg_to_remote.putBase24PosSettlementData(settle_data);
	}


	/**
	 * Builds preauth and chargeback data for POS from POS echo data
	 * 
	 * @param msg_from_tranmgr
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	protected void constructPOSPreAuththorizationAndChargebackDataToRemote(Iso8583Post msg_from_tranmgr, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		msg_to_remote.putField(126, pos_echo_data.getField("Pre-Auth and Chargeback Data"));
	}


	/**
	 * Builds preauth data for POS to remote
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructPosPreauthDataToRemote(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		Base24PosPreauthData preauth_data = new Base24PosPreauthData();
		if (msg.isFieldSet(57)) {
			String tm_auth = msg.getField(57);
			// first digit of the hold period is converted as 3 minus the TM value
			String preauth_hold = Integer.toString(3 - Integer.parseInt(tm_auth.substring(0, 1)));
			preauth_data.putField(Base24PosPreauthData.Field.PREAUTH_HOLD, preauth_hold + tm_auth.substring(1, 3));
		}
		msg_to_remote.putBase24PosPreauthData(preauth_data);
	}

		/**
		 * Build tokenData for ATM to remote sink
		 * 
		 * @param msg
		 *            - Iso8583Post
		 * @param msg_to_remote
		 *            - Iso8583Base24
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructAtmTokenDataToRemoteSink(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		TokenData token_data = new TokenData();
		token_data.putTokenData(Token.TokenId._06_PIN_CHANGE, constructPinChangeTokenToRemote(msg));
		token_data.putTokenData(Token.TokenId._B2_EMV_REQUEST_DATA, constructEmvReqDataTokenToRemote(msg));
		token_data.putTokenData(Token.TokenId._B3_EMV_DISCRETIONARY_DATA, constructEmvDiscDataTokenToRemote(msg));
		token_data.putTokenData(Token.TokenId._B4_EMV_STATUS_DATA, constructEmvStatusDataTokenToRemote(msg, msg_to_remote));
		token_data.putTokenData(Token.TokenId._BJ_EMV_ISS_SCRIPT_RSLTS, constructEmvIssuerScriptResultsDataTokenToRemote(msg));
		// Field 126 is only sent when at least one token was added.
		if (token_data.getNumTokens() > 0) {
			msg_to_remote.putField(126, Transform.getString(token_data.toMsg()));
		}
	}

	/**
	 * Builds token data to remote source
	 * 
	 * @param msg
	 *            - Iso8583Post
	 * @param msg_to_remote
	 *            - Iso8583Base24
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructAtmTokenDataToRemoteSource(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
		TokenData token_data = new TokenData();
		token_data.putTokenData(Token.TokenId._B5_EMV_RESPONSE_DATA, constructEmvRspDataTokenToRemote(msg));
		token_data.putTokenData(Token.TokenId._B6_EMV_SCRIPT_DATA, constructEmvScriptDataTokenToRemote(msg));

		// Field 126 is only sent when at least one token was added.
		if (token_data.getNumTokens() > 0)
			msg_to_remote.putField(126, Transform.getString(token_data.toMsg()));
	}

	/**
	 * Helper method. Copies the PAN to TM when no Track 2 data is present, for direction Base24 --> TM
	 * 
	 * @param msg
	 *            - Iso8583
	 * @param msg_to_tranmgr
	 *            - Iso8583Post
	 * @throws XBelvidor
	 */
	protected void constructPanToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws XBelvidor {
		// The PAN is only copied when field 35 is absent. Otherwise it is left for the track 2
		// data to carry.
		if (!msg.isFieldSet(35)) {
			msg_to_tranmgr.copyFieldFrom(2, msg);
		}
	}

	/**
	 * Processing code conversion: tran types 02 and 14 become 22, 22 becomes 02 and 80 becomes 00
	 * 
	 * @param msg
	 *            - Iso8583
	 * @param msg_to_tranmgr
	 *            - Iso8583Post
	 * @throws Exception
	 */
	public void constructProcessingCodeToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		final ProcessingCode base24_proc_code = msg.getProcessingCode();
		String tran_type = base24_proc_code.getTranType();
		// Tran types 02 and 14 become 22, 22 becomes 02 and 80 becomes 00. All others pass
		// through. The accounts then pass through processingCodeSwapAccountsIfCreditTransaction.
		if (tran_type.equals("02") || tran_type.equals(Iso8583Base24.TranType._14_CASH_ADVANCE_ADJUSTMENT))
			tran_type = "22";
		else if (tran_type.equals("22"))
			tran_type = "02";
		else if (tran_type.equals(Iso8583Base24.TranType._80_MAIL))
			tran_type = "00";

		msg_to_tranmgr.putProcessingCode(processingCodeSwapAccountsIfCreditTransaction(new ProcessingCode(
				tran_type, base24_proc_code.getFromAccount(), base24_proc_code.getToAccount())));
	}

		/**
		 * Constructs unmodified processing code to tranmgr
		 * 
		 * @param msg
		 *            - Iso8583
		 * @param msg_to_tranmgr
		 *            - Iso8583Post
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructProcessingCodeUnmodifiedToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		msg_to_tranmgr.putProcessingCode(processingCodeSwapAccountsIfCreditTransaction(msg.getProcessingCode()));
	}

		/**
		 * Construct processing code for PIN management transactions. A PIN change network management message gets tran type '92',
		 * all others get tran type '91'.
		 * 
		 * @param msg
		 *            - Iso8583
		 * @param msg_to_tranmgr
		 *            - Iso8583Post
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructPinManagementProcessingCodeToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		ProcessingCode proc_code = null;
		// The msg_to_tranmgr message type must be set before this call. 1536 and 1537 are 0x600
		// and 0x601. Tran type 96 with any other message type also becomes 91.
		if (msg.getProcessingCode().getTranType().equals(Iso8583Base24.TranType._96_PIN_CHANGE)
				&& (msg_to_tranmgr.getMsgType() == 1536 || msg_to_tranmgr.getMsgType() == 1537))
			proc_code = new ProcessingCode("92", msg.getProcessingCode().getFromAccount(), msg.getProcessingCode().getToAccount());
		else
			proc_code = new ProcessingCode("91", msg.getProcessingCode().getFromAccount(), msg.getProcessingCode().getToAccount());
		msg_to_tranmgr.putProcessingCode(proc_code);
	}

		/**
		 * Constructs processing code from sink table
		 * 
		 * @param msg_to_tranmgr
		 *            - Iso8583Post
		 * @param sink_save_data
		 *            - Base24SinkSaveData
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructProcessingCodeFromSinkHashTableToTranmgr(Iso8583Post msg_to_tranmgr, Base24SinkSaveData sink_save_data) throws Exception {
		// The processing code comes from the saved sink record, not from the incoming message.
		msg_to_tranmgr.putField(3, sink_save_data.getProcessingCode());
	}

		/**
		 * Main case of transaction amount When replacement amount is present and transaction is an ATM cash advance transaction, transaction amount is
		 * the difference of transaction amount and replacement amount.
		 * 
		 * @param msg
		 *            - Iso8583
		 * @param msg_to_tranmgr
		 *            - Iso8583Post
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructAmountTransactionToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		final String tran_amt = msg.getField(4);
		// Field 3 must already be set on msg_to_tranmgr, so the processing code has to be built
		// before this method runs. Without field 3 or field 95, the amount is copied unchanged.
		if (!msg_to_tranmgr.isFieldSet(3) || !msg.isFieldSet(95)) {
			msg_to_tranmgr.putField(4, tran_amt);
			return;
		}
		final ProcessingCode tm_proc_code = msg_to_tranmgr.getProcessingCode();
		String tran_type = tm_proc_code.getTranType();
		// This tests the TM tran type, after the 02/14/22 remapping in
		// constructProcessingCodeToTranmgr. Other tran types ignore the replacement amount.
		if (tran_type.equals("02") || tran_type.equals("22")) {
			final Base24ReplacementAmounts replace_amt = ((Iso8583Base24) msg).getBase24ReplacementAmounts();
			final String actual_amt = replace_amt.getField(Base24ReplacementAmounts.Field.ACTUAL_TRAN_AMOUNT);
			// Both amounts must be numeric and fit in an int, or parseInt throws. For example,
			// 000000010000 minus 000000004000 gives 6000, which is sent as 000000006000.
			int calc_amt = Integer.parseInt(tran_amt) - Integer.parseInt(actual_amt);
			// A replacement amount larger than the original reverses the direction. The difference
			// is made positive, the tran type flips between 02 and 22, and the from and to
			// accounts are swapped. For example, 10000 minus 12000 is sent as 2000.
			if (calc_amt < 0) {
				calc_amt = -calc_amt;
				if (tran_type.equals("02"))
					tran_type = "22";
				else
					tran_type = "02";
				msg_to_tranmgr.putProcessingCode(new ProcessingCode(tran_type, tm_proc_code.getToAccount(), tm_proc_code.getFromAccount()));
			}
			// The recalculated amount is resized to 12 characters with '0'.
			msg_to_tranmgr.putField(4, Pack.resize(Integer.toString(calc_amt), 12, '0', false));
		} else {
			msg_to_tranmgr.putField(4, tran_amt);
		}
	}

	/**
	 * Converts POS entry mode from Base24 to TM.
	 * 
	 * @param msg
	 *            - Iso8583
	 * @param msg_to_tranmgr
	 *            - Iso8583Post
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructPosEntryModeToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		// skip reversals that carry no POS entry mode
		if ((msg_to_tranmgr.getMsgType() == 1056 || msg_to_tranmgr.getMsgType() == 1057)
				&& !msg.isFieldSet(22))
			return;

		// This variable holds the PAN entry mode that goes into the first part of the
		// PosEntryMode.
		String pan_entry_mode = "00";
		String pin_entry_capability = "0";

		// Mode 0 takes the PAN entry mode and PIN capability from field 22. Without field 22 it
		// keeps the 00 and 0 defaults. Any value outside 0 to 3 also keeps the defaults.
		if (construct_pos_entry_mode == 0 && msg.isFieldSet(22)) {
			pan_entry_mode = msg.getPosEntryMode().getPanEntryMode();
			pin_entry_capability = msg.getPosEntryMode().getPinEntryCapability();
		}

		// Modes 1 and 3 derive the entry mode: 95 for EMV and 02 otherwise. Capability comes from
		// field 22, or becomes 1 when only a PIN block (field 52) is present. Otherwise it stays
		// 0.
		if (construct_pos_entry_mode == 1 || construct_pos_entry_mode == 3) {
			if (isEmvTransaction((Iso8583Base24) msg))
				pan_entry_mode = "95";
			else
				pan_entry_mode = "02";
			if (msg.isFieldSet(22))
				pin_entry_capability = msg.getPosEntryMode().getPinEntryCapability();
			else if (msg.isFieldSet(52))
				pin_entry_capability = "1";
		}
		// Mode 2 re-reads field 22 and then remaps it. Mode 3 remaps the derived value, so mode 3
		// always ends as 05 for EMV or 90 otherwise.
		if (construct_pos_entry_mode == 2 || construct_pos_entry_mode == 3) {
			if (construct_pos_entry_mode == 2 && msg.isFieldSet(22)) {
				pan_entry_mode = msg.getPosEntryMode().getPanEntryMode();
				pin_entry_capability = msg.getPosEntryMode().getPinEntryCapability();
			}
			// map "95" to "05" and "02" to "90"
			if (pan_entry_mode.equals("95"))
				pan_entry_mode = "05";
			else if (pan_entry_mode.equals("02"))
				pan_entry_mode = "90";
		}
		// This runs for every mode, so 80 never reaches TM, whatever its source.
		if (pan_entry_mode.equals(Iso8583Base24.PosEntryMode.PanEntryMode._80_ICC_FALLBACK))
			pan_entry_mode = "90";
		msg_to_tranmgr.putPosEntryMode(new PosEntryMode(pan_entry_mode, pin_entry_capability));
	}

		/**
		 * Copies the POS condition code, or sets it to '00' when missing.
		 * 
		 * @param msg
		 *            - Iso8583
		 * @param msg_to_tranmgr
		 *            - Iso8583Post
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructPosConditionCodeToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		// Field 25 is always sent, defaulting to 00.
		if (msg.isFieldSet(25))
			msg_to_tranmgr.putField(25, msg.getField(25));
		else
			msg_to_tranmgr.putField(25, "00");
	}

		/**
		 * Specific behaviour that checks if a PIN block is present.
		 * 
		 * @param msg
		 *            - Iso8583
		 * @param msg_to_tranmgr
		 *            - Iso8583Post
		 * @throws Exception
		 *             : Java Exception
		 */
	public void constructPosPinCaptureCodeToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		// Field 26 is only set, to 12, when a PIN block is present.
		if (msg.isFieldSet(52))
			msg_to_tranmgr.putField(26, "12");
	}

	/**
	 * Acquiring institution id code conversion
	 * 
	 * @param msg
	 *            - Iso8583
	 * @param msg_to_tranmgr
	 *            - Iso8583Post
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructAcquiringInstIdCodeToTranMgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		// trim field 32 before copying
		if (msg.isFieldSet(32))
			msg_to_tranmgr.putField(32, msg.getField(32).trim());
	}

	/**
	 * Retrieval Ref. Nr. character conversion
	 * 
	 * @param msg
	 *            - Iso8583
	 * @param msg_to_tranmgr
	 *            - Iso8583Post
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructRetrievalRefNrToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		if (msg.isFieldSet(37)) {
			// For example, "  1234" becomes 001234.
			String retrieval_ref_nr = msg.getField(37);
			// replace spaces with '0'
			msg_to_tranmgr.putField(37, retrieval_ref_nr.replace(' ', '0'));
		}
	}

	/**
	 * Response Code conversion
	 * 
	 * @param msg
	 *            - Iso8583Base24
	 * @param msg_to_tranmgr
	 *            - Iso8583
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructRspCodeToTranmgr(Iso8583Base24 msg, Iso8583 msg_to_tranmgr) throws Exception {
		if (!msg.isFieldSet(39))
			return;
		// change invalid response code to 05
		if (!Validator.isValidN(msg.getField(39)))
			msg_to_tranmgr.putField(39, "05");
		else
			msg_to_tranmgr.copyFieldFrom(39, msg);
	}

	/**
	 * Card Acceptor Term Id To Tranmgr - rightmost 8 chars
	 * 
	 * @param msg
	 *            - Iso8583
	 * @param msg_to_tranmgr
	 *            - Iso8583Post
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructCardAcceptorTermIdToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		// Field 41 is always sent with 8 characters, and blanks when absent. For example,
		// TERM123456 keeps its rightmost 8 characters, RM123456. Shorter ids are filled with
		// spaces.
		String card_acceptor = Pack.resize("", 8, ' ', true);
		// rightmost 8 chars
		if (msg.isFieldSet(41)) {
			String card_acceptor_trim = msg.getField(41).trim();
			int card_acceptor_length = card_acceptor_trim.length();
			if (card_acceptor_length >= 8)
				card_acceptor = card_acceptor_trim.substring(card_acceptor_length - 8, card_acceptor_length);
			else
				card_acceptor = Pack.resize(card_acceptor_trim, 8, ' ', true);
		}
		msg_to_tranmgr.putField(41, card_acceptor);
	}

	/**
	 * Card Acceptor ID Code To Tranmgr - 15 zeros when missing
	 * 
	 * @param msg
	 *            - Iso8583
	 * @param msg_to_tranmgr
	 *            - Iso8583Post
	 * @throws Exception
	 *             : Java Exception
	 */
	public void constructCardAcceptorIdCodeToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception {
		// Field 42 is always sent, defaulting to 15 zeros.
		if (msg.isFieldSet(42))
			msg_to_tranmgr.putField(42, msg.getField(42));
		else
			msg_to_tranmgr.putField(42, Pack.resize("", 15, '0', true));
	}

   public void constructPosCardAcceptorNameToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // field 43:  convert Base24CardAcceptorNameLocation subfields to Tran Mgr
      // style
      if (!msg.isFieldSet(43))
         return;

      // The message must be an Iso8583Base24. Any other Iso8583 causes a ClassCastException here
      // and in the other methods that cast.
      Base24CardAcceptorNameLocation acceptor_name = 
         ((Iso8583Base24)msg).getBase24CardAcceptorNameLocation();

      msg_to_tranmgr.putCardAcceptorNameLocation(
         new CardAcceptorNameLocation(
         acceptor_name.getField("Owner") + " ",
         acceptor_name.getField("City"),
         acceptor_name.getField("State").substring(0, 2),
         acceptor_name.getField("Country")));
   }

   public void constructPinDataToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      if (msg.isFieldSet(52))
      {
         // Turns the hex text of field 52 into binary form, so it can be compared with the string
         // form of FF_BYTES.
         String pin_block = Transform.represent(msg.getField(52), Transform.Representation.HEX, Transform.Representation.BINARY);

         // For credit tran types, a PIN block equal to the eight 0xFF bytes of FF_BYTES is not
         // forwarded, and field 52 stays unset towards Tran Mgr.
         if (Iso8583.TranType.isCredit(msg.getProcessingCode().getTranType()) && pin_block.equals(FFFFFFFFFFFFFFFF))
            return;
         msg_to_tranmgr.putField(52, pin_block);
      }
   }

   public void constructSecurityRelatedControlInfoToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // For PIN Change transactions (96)
      // Token 06 is copied to field 53 with the remaining positions set to 0 

      if (msg.getProcessingCode().getTranType().equals(Iso8583Base24.TranType._96_PIN_CHANGE))
      {
         if (msg.isFieldSet(126))
         {
            byte[] security_byte = {1};

            String token_field = msg.getField(126);

            TokenData token_data = new TokenData();
            // Field 126 is parsed as tokens from its ASCII bytes, starting at offset 0.
            token_data.fromMsg(Transform.getData(token_field, Transform.Encoding.ASCII), 0);

            // Field 53 is set only for tran type 96 when field 126 carries token "06". Otherwise
            // field 53 is left unset.
            if (token_data.getTokenData(Token.TokenId._06_PIN_CHANGE) != null)
            {
               PinChangeData pin_data = new PinChangeData();
               pin_data.fromMsg(token_data.getTokenData(Token.TokenId._06_PIN_CHANGE));
               if (pin_data != null)
                  msg_to_tranmgr.putField(53,
                     Transform.represent(Pack.resize("01" + pin_data.getField("New Pin 1      "), 96, '0', true),
                                         Transform.Representation.HEX,
                                         Transform.Representation.BINARY));
            }
         }
      }
   }

   public void constructAdditionalAmountsToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // If there is a valid field 54 in message from remote interchange, 
      // send Additional Amounts with just one Additional Amount holding the CASH values

      String additional_amounts = msg.getField(54);

      if ((additional_amounts != null) && 
          (Validator.isValidN(Transform.getData(additional_amounts, Transform.Encoding.ASCII), 0, 12)))
      {
         AdditionalAmounts tm_addn_amts = new AdditionalAmounts();
         tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
         msg_to_tranmgr.putAdditionalAmounts(tm_addn_amts);
      }
   }

   public void constructSinkPosAdditionalAmountsToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      AdditionalAmounts tm_addn_amts = new AdditionalAmounts();

      // If Inquiry, send balance in additional amounts

      if (msg.isFieldSet(3) && msg.isFieldSet(4) && msg.isFieldSet(49))
         if (Iso8583.TranType.isInquiry(msg.getProcessingCode().getTranType()))
         {
            String bal_sign = convertAmountSign(msg.getField(4).substring(0, 1));
            // The first character of field 4 is taken as the sign, and characters 1-11 become the
            // amount behind a leading "0". For example, "C00000012345" gives sign input "C" and
            // balance "000000012345". Field 4 must be at least 12 characters.
            String balance = "0" + msg.getField(4).substring(1, 12);
            // The inquiry balance uses amount type "02", the same as the ATM available balance.
            tm_addn_amts.addAdditionalAmount(new AdditionalAmount(getMainAccountType(msg),
                                                                  "02",
                                                                  msg.getField(49),
                                                                  bal_sign, balance));
         }

      // If there is a valid field 54 in message from remote interchange, 
      // add an Additional Amount holding the CASH values

      String additional_amounts = msg.getField(54);

      if ((additional_amounts != null) && 
          (Validator.isValidN(Transform.getData(additional_amounts, Transform.Encoding.ASCII), 0, 12)))
      {
         tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
      }

      // Additional amounts are put only when the inquiry balance or the cash amount was added, so
      // Tran Mgr never gets an empty set from this method.
      if (tm_addn_amts.getNrAdditionalAmounts() > 0)
         msg_to_tranmgr.putAdditionalAmounts(tm_addn_amts);
   }

   public void constructSinkAtmAdditionalAmountsToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // Returns only when neither field 54 nor 44 is present. Once past here, additional amounts
      // are always put, even if no amount was added.
      if (!msg.isFieldSet(54)
       && !msg.isFieldSet(44))
         return;

      AdditionalAmounts tm_addn_amts = new AdditionalAmounts();

      // If there is a valid field 54 in message from remote interchange, 
      // add an Additional Amount holding the CASH values

      String additional_amounts = msg.getField(54);

      if ((additional_amounts != null) && 
          (Validator.isValidN(Transform.getData(additional_amounts, Transform.Encoding.ASCII), 0, 12)))
      {
         tm_addn_amts.addAdditionalAmount(constructCashAdditionalAmountToTranmgr(msg));
      }

      if (msg.isFieldSet(44))
      {
         Base24AtmAdditionalResponseData addn_rsp_data = ((Iso8583Base24)msg).getBase24AtmAdditionalResponseData();
         // When both balances are present, the ledger amount (type "01") is added before the
         // available amount (type "02").
         if (addn_rsp_data.isLedgerBalanceOnly() || addn_rsp_data.isLedgerAndAvailableBalances())
            tm_addn_amts.addAdditionalAmount(constructLedgerBalanceToTranmgr(msg, addn_rsp_data));

         if (addn_rsp_data.isAvailableBalanceOnly() || addn_rsp_data.isLedgerAndAvailableBalances())
            tm_addn_amts.addAdditionalAmount(constructAvailableBalanceToTranmgr(msg, addn_rsp_data));
      }

      msg_to_tranmgr.putAdditionalAmounts(tm_addn_amts);
   }

   public AdditionalAmount constructCashAdditionalAmountToTranmgr(Iso8583 msg) throws Exception
   {
      // Build Add Amt for CASH
  
      ProcessingCode proc_code = new ProcessingCode(msg.getField(3));

      // Cash is always amount type "40" with sign "D", and field 54 is passed through unchanged as
      // the amount.
      return new AdditionalAmount(getMainAccountType(msg),
                                  "40",
                                  msg.getField(49), "D",
                                  msg.getField(54));
   }

   public AdditionalAmount constructLedgerBalanceToTranmgr(Iso8583 msg, Base24AtmAdditionalResponseData addn_rsp_data) throws Exception
   {
      ProcessingCode proc_code = new ProcessingCode(msg.getField(3));

      String bal_sign = convertAmountSign(addn_rsp_data.getField("Ledger Bal Sign"));
      String balance = addn_rsp_data.getField("Ledger Bal");
      balance = balance.trim();
      // Trailing or leading blanks are trimmed before padding with '0' to 12 characters. A balance
      // that is all blanks becomes twelve zeros.
      balance = Convert.resize(balance, 12, '0', false);

      return new AdditionalAmount(getMainAccountType(msg),
                                  "01",
                                  msg.getField(49),
                                  bal_sign, balance);

   }

   public AdditionalAmount constructAvailableBalanceToTranmgr(Iso8583 msg, Base24AtmAdditionalResponseData addn_rsp_data) throws Exception
   {
      ProcessingCode proc_code = new ProcessingCode(msg.getField(3));

      String bal_sign = convertAmountSign(addn_rsp_data.getField("Avail Bal Sign"));
      String balance = addn_rsp_data.getField("Avail Bal");
      balance = balance.trim();
      balance = Convert.resize(balance, 12, '0', false);

      return new AdditionalAmount(getMainAccountType(msg),
                                  "02",
                                  msg.getField(49),
                                  bal_sign, balance);
   }

   protected void constructMsgReasonCodeToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws XBelvidor, Exception
   {
      // Message types are compared as hex values. Types other than 200/201/420/421 get no field
      // 56.
      if (msg.getMsgType() == 0x200 || msg.getMsgType() == 0x201)
      {
         // if 200 / 201 provide reason code

         if (Iso8583Base24.TranType._97_PIN_UNBLOCK.equals(msg.getProcessingCode().getTranType()))
            msg_to_tranmgr.putField(56, "6800");
      }
      else if (msg.getMsgType() == 0x420 || msg.getMsgType() == 0x421)
      {
         // if 420 / 421 provide reason code

         if (Iso8583Base24.TranType._96_PIN_CHANGE.equals(msg.getProcessingCode().getTranType()))
            msg_to_tranmgr.putField(56, "6801");
         else if (Iso8583Base24.TranType._97_PIN_UNBLOCK.equals(msg.getProcessingCode().getTranType()))
            msg_to_tranmgr.putField(56, "6802");
      }
   }

   private void constructSinkUnavailableMsgReasonCodeToTranmgr(Iso8583Post msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // Tran type "92" maps to 6801. Every other tran type, including a missing one, maps to 6802.
      if("92".equals(msg.getProcessingCode().getTranType()))
      {
            msg_to_tranmgr.putField(56, "6801");
      }
      else
      {
            msg_to_tranmgr.putField(56, "6802");
      }
   }
   
   public void constructAuthLifeCycleToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      if (!msg.isFieldSet(126)) return;

      Base24PosPreauthData preauth_data = ((Iso8583Base24)msg).getBase24PosPreauthData();
      String preauth_hold = null;
      // Field 57 is set only when field 126 holds a preauth hold subfield.
      if (preauth_data.isFieldSet(Base24PosPreauthData.Field.PREAUTH_HOLD))
      {
         preauth_hold = preauth_data.getField(Base24PosPreauthData.Field.PREAUTH_HOLD);
         // subtract first char from 3, and concat to remaining 2 chars
         String preauth_hold_time_interval = Integer.toString(3 - Integer.parseInt(preauth_hold.substring(0,1)));
         preauth_hold = preauth_hold_time_interval + preauth_hold.substring(1,3);
         msg_to_tranmgr.putField(57, preauth_hold);
      }
   }

   public void constructEchoDataToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception
   {
      // echo data contains the following fields:
      // Retrieval Reference Number
      // Transaction Time
      // Transaction Date
      // Capture Date
      // and Processing Code from unaltered incoming message

      Base24EchoData echo_data = new Base24EchoData();
   
      // Missing time and date fields are filled with zeros, so every echo subfield gets a value.
      // Fields 37 and 3 are copied as they are.
      String tran_local_time = msg.getField(12);
      if (tran_local_time == null) tran_local_time = "000000";

      String tran_local_date = msg.getField(13);
      if (tran_local_date == null) tran_local_date = "0000";

      String date_capture = msg.getField(17);
      if (date_capture == null) date_capture = "0000";

      echo_data.putField(Base24EchoData.Field.RETRIEVAL_REF_NR,  msg.getField(37));
      echo_data.putField(Base24EchoData.Field.TRAN_TIME,  tran_local_time);
      echo_data.putField(Base24EchoData.Field.TRAN_DATE,  tran_local_date);
      echo_data.putField(Base24EchoData.Field.DATE_CAPTURE, date_capture);
      echo_data.putField(Base24EchoData.Field.PROCESSING_CODE, msg.getField(3));

      // Each echo builder writes field 59 whole, so the last one called sets the value Tran Mgr
      // receives.
      msg_to_tranmgr.putField(59, Transform.getString(echo_data.toMsg()));
   }

   protected void constructPOSEchoDataToTranmgr0100(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      // The header is stored without its ISO literal.
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Capture Date", msg_from_remote.getField(17));
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Retailer Data", msg_from_remote.getField(48));
      pos_echo_data.putField("Additional Amounts", msg_from_remote.getField(54));
      pos_echo_data.putField("Terminal Data", msg_from_remote.getField(60));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      pos_echo_data.putField("Authorization Indicators", msg_from_remote.getField(121));
      pos_echo_data.putField("Settlement Data", msg_from_remote.getField(125));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      // Bit Flags records only whether field 25 was present: "1" if present, "0" if absent.
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");
      
      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));

   }
   
   protected void constructPOSEchoDataToTranmgr0120(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      // In the 0120 echo, field 41 is added only when present, while the 0100 and 0200 echoes
      // always copy it.
      if (msg_from_remote.isFieldSet(41))
         pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      pos_echo_data.putField("Pre-Auth and Chargeback Data", msg_from_remote.getField(126));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");

      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));

   }

   protected void constructPOSEchoDataToTranmgr0200(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Amount Transaction", msg_from_remote.getField(4));
      pos_echo_data.putField("Capture Date", msg_from_remote.getField(17));
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Retailer Data", msg_from_remote.getField(48));
      pos_echo_data.putField("Additional Amounts", msg_from_remote.getField(54));
      pos_echo_data.putField("Terminal Data", msg_from_remote.getField(60));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      if (msg_from_remote.isFieldSet(90))
         pos_echo_data.putField("Original Data Elements", msg_from_remote.getField(90).substring(0, 4) + msg_from_remote.getField(90).substring(16, 32));
      if (msg_from_remote.isFieldSet(95))
         pos_echo_data.putField("Replacement Amounts", msg_from_remote.getField(95).substring(0, 12));
      pos_echo_data.putField("Authorization Indicators", msg_from_remote.getField(121));
      pos_echo_data.putField("Batch And Shift Data", msg_from_remote.getField(124));
      pos_echo_data.putField("Settlement Data", msg_from_remote.getField(125));
      pos_echo_data.putField("Pre-Auth and Chargeback Data", msg_from_remote.getField(126));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");

      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));
      
   }

   protected void constructPOSEchoDataToTranmgr0220(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Amount Transaction", msg_from_remote.getField(4));
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      pos_echo_data.putField("Pre-Auth and Chargeback Data", msg_from_remote.getField(126));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");

      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));

   }

   protected void constructPOSEchoDataToTranmgr0420(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24PosEchoData pos_echo_data = new Base24PosEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      pos_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      pos_echo_data.putField("Transaction Type", msg_from_remote.getProcessingCode().getTranType());
      pos_echo_data.putField("Amount Transaction", msg_from_remote.getField(4));
      pos_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      pos_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      pos_echo_data.putField("Card Issuer Data", msg_from_remote.getField(61));
      if (msg_from_remote.isFieldSet(90))
         pos_echo_data.putField("Original Data Elements", msg_from_remote.getField(90).substring(0, 4) + msg_from_remote.getField(90).substring(16, 32));
      pos_echo_data.putField("Authorization Indicators", msg_from_remote.getField(121));
      pos_echo_data.putField("Pre-Auth and Chargeback Data", msg_from_remote.getField(126));
      if (msg_from_remote.isFieldSet(22))
         pos_echo_data.putField("POS Entry Mode", msg_from_remote.getField(22));
      if (msg_from_remote.isFieldSet(25))
         pos_echo_data.putField("Bit Flags", "1");
      else
         pos_echo_data.putField("Bit Flags", "0");

      msg_to_tranmgr.putField(59, Transform.getString(pos_echo_data.toMsg()));

   }

   protected void constructATMEchoDataToTranmgr0200(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      atm_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      atm_echo_data.putField("Capture Date", msg_from_remote.getField(17));
      atm_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      if (msg_from_remote.isFieldSet(41))
         atm_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      atm_echo_data.putField("Additional Amounts", msg_from_remote.getField(54));
      atm_echo_data.putField("Terminal Data", msg_from_remote.getField(60));
      atm_echo_data.putField("Card Issuer And Authorizer Data", msg_from_remote.getField(61));
      // Fields 124 and 125 go into the ATM echo only when present. In the ATM echo, they land in
      // the Depository Type and Account Indicator subfields.
      if (msg_from_remote.isFieldSet(124))
         atm_echo_data.putField("Depository Type", msg_from_remote.getField(124));
      if (msg_from_remote.isFieldSet(125))
         atm_echo_data.putField("Account Indicator", msg_from_remote.getField(125));

      msg_to_tranmgr.putField(59, Transform.getString(atm_echo_data.toMsg()));

   }   

   protected void constructATMEchoDataToTranmgr0220(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      atm_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      atm_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      if (msg_from_remote.isFieldSet(41))
         atm_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));

      msg_to_tranmgr.putField(59, Transform.getString(atm_echo_data.toMsg()));

   }

   protected void constructATMEchoDataToTranmgr0420(Iso8583 msg_from_remote, Iso8583Post msg_to_tranmgr) throws Exception
   {
      Base24AtmEchoData atm_echo_data = new Base24AtmEchoData();
      Header hdr = new Header();

      hdr = ((Iso8583Base24)msg_from_remote).getHeader();
      atm_echo_data.putField("Header", hdr.getHeaderExcludingISOLiteral());
      atm_echo_data.putField("Retrieval Reference Number", msg_from_remote.getField(37));
      if (msg_from_remote.isFieldSet(41))
         atm_echo_data.putField("Card Acceptor Terminal ID", msg_from_remote.getField(41));
      if (msg_from_remote.isFieldSet(90))
         atm_echo_data.putField("Original Data Elements", msg_from_remote.getField(90));
      if (msg_from_remote.isFieldSet(95))
         atm_echo_data.putField("Replacement Amounts", msg_from_remote.getField(95).substring(0, 12));

      msg_to_tranmgr.putField(59, Transform.getString(atm_echo_data.toMsg()));

   }
    // -------------------------------------------------------------------------------
    //   Data Element Construction methods from the Base24 message into the tranmgr message
    // -------------------------------------------------------------------------------
    /**
     * This method constructs the transaction manager message Original Data Elements
     * from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any error occurs
     */
    public void constructOriginalDataElementsToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        // Without DE 90 no original data elements are sent on. Tran Type is parsed as hexadecimal,
        // so "0200" gives 512 and "0420" gives 1056. A value that is not hex throws
        // NumberFormatException.
        if (!msg.isFieldSet(90)){
    		return;
    	}
    	
        //Get the Base24's Original Data Elements from the base24 extended Iso8583 message received
	    Base24OriginalDataElements origData = ((Iso8583Base24) msg).getBase24OriginalDataElements();
	    
        //Get the Base24's Original Data Elements Tran Type (hex) from Base24's Original Data Elements
        int tranType = Integer.parseInt(origData.getField("Tran Type"), 16);

        //If the Base24 Original Data Elements have no date and time, the local date
        //and time of the message are used for the tranmgr Original Data Elements date time field.
        String tranLocalTime = msg.getField(12);
        String tranLocalDate = msg.getField(13);
        // Date and time come from the original data elements only when both are set. Otherwise DE
        // 13 and then DE 12 are joined, date first. Only the first 6 characters of Tran Time are
        // used, as in the original key. The other parts are zero-filled to widths of 6, 11 and 11.
        String dateTime = null;
        if(origData.isFieldSet("Tran Date")
        		&& origData.isFieldSet("Tran Time"))
        	dateTime = origData.getField("Tran Date") + origData.getField("Tran Time").substring(0, 6);
        else
        	dateTime = tranLocalDate + tranLocalTime;

        //Construct an Original Data Elements for the Transaction manager
        msgToTranmgr.putOriginalDataElements(
                                          new OriginalDataElements(
                                                                  tranType,
                                                                  Pack.resize("",6,'0',true),
                                                                  dateTime,
                                                                  Pack.resize("",11,'0',true),
                                                                  Pack.resize("",11,'0',true)
                                                                  ));
    }

    /**
     * This method constructs the transaction manager message Replacement Amounts
     * from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructReplacementAmountsToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// ignore if 95 is not present in message
    	if (!msg.isFieldSet(95)){
    		// Without DE 95 no replacement amounts are put. When DE 95 is present, only the actual
    		// amount comes from the message. The other parts are zero-filled to widths of 12, 8
    		// and 8, each with "C".
    		return;
    	}
    	
        //Get the Base24's Replacement Amounts from the base24 messages received
        Base24ReplacementAmounts replacementAmounts = ((Iso8583Base24) msg).getBase24ReplacementAmounts();

        //Construct the Replacement Amounts for the Transaction manager
        msgToTranmgr.putReplacementAmounts(
                                        new ReplacementAmounts(
                                                              replacementAmounts.getField(Base24ReplacementAmounts.Field.ACTUAL_TRAN_AMOUNT),
                                                              Pack.resize("",12,'0',true),
                                                              "C",
                                                              Pack.resize("",8,'0',true),
                                                              "C",
                                                              Pack.resize("",8,'0',true)
                                                              ));
    }

    /**
     * This method constructs the transaction manager message Account Identification 1
     * from the remote destination message.
     *
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructAccountId1ToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// Leading and trailing blanks are removed. Without DE 102, field 102 stays unset.
    	if (msg.isFieldSet(102))
    		msgToTranmgr.putField(102,msg.getField(102).trim());
	}

    /**
     * This method constructs the transaction manager message Account Identification 2
     * from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructAccountId2ToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// Leading and trailing blanks are removed. Without DE 103, field 103 stays unset.
    	if (msg.isFieldSet(103))
    		msgToTranmgr.putField(103, msg.getField(103).trim());
    }

    /**
     * This method constructs the transaction manager message POS Data Code
     * for POS transactions from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructPosDataCodeForPosToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	if ((msg.getMsgType() != 1056 && msgToTranmgr.getMsgType() != 1057)
    			|| msg.isFieldSet(22))
    	{
	    	//POS Entry Mode codes that imply magnetic stripe: 2	90
	    	//POS Entry Mode codes that imply chip card: 5 95
	        String panEntryMode = msgToTranmgr.getPosEntryMode().getPanEntryMode();
	    	String pinEntryCapability = msgToTranmgr.getPosEntryMode().getPinEntryCapability();

			// Term-Entry-Cap from the B4 token in DE 63 overrides the entry-mode default only when
			// it is "2" or "5". Any other value, a missing token or a parse failure leaves this
			// null, and the PAN entry mode decides.
			String cardDataInputCapability = null;
			if (msg.isFieldSet(63))
			{
				String tokenField = msg.getField(63);
	            TokenData tokenData = new TokenData();
	            tokenData.fromMsg(Transform.getData(tokenField, Transform.Encoding.ASCII), 0);
	            String b4TokenString = tokenData.getTokenData(Token.TokenId._B4_EMV_STATUS_DATA);
	            if (b4TokenString != null)
	            {
					EmvStatusData statusData = new EmvStatusData();
					try
					{
						statusData.fromMsg(b4TokenString);
						String termEntryCap = statusData.getField("Term-Entry-Cap");
						if (EmvStatusData.TermEntryCapability._2_MAG_STRIPE_READ_CAPABLE.equals(termEntryCap))
							cardDataInputCapability = "2"; // magnetic stripe reader
						else if (EmvStatusData.TermEntryCapability._5_ICC_READ_CAPABLE.equals(termEntryCap))
							cardDataInputCapability = "5"; // integrated chip card reader
					}
					catch (XStreamBase ex)
					{
						// The parse error is recorded rather than thrown, so a bad B4 token never
						// stops the POS data code from being built.
						recordEvent(ex);
					}
	            }
			}

			String cardDataInputMode;
	        // Entry modes 02 and 90 mean magnetic stripe and 05 and 95 mean chip. Any other entry
	        // mode is handled like magnetic stripe.
	        if(panEntryMode.equals("02") || panEntryMode.equals("90"))
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "2"; // magnetic stripe reader
	            cardDataInputMode = "2"; // magnetic stripe reader
	        }
	        else if(panEntryMode.equals("05") || panEntryMode.equals("95"))
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "5"; // integrated chip card reader
	            cardDataInputMode = "5"; // integrated chip card reader
	        }
	        else
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "2"; // magnetic stripe reader
	            cardDataInputMode = "2"; // magnetic stripe reader
	        }

	        // The auth method is 1 only when the PIN entry capability is exactly "1". Any other
	        // value gives 0.
	        String cardholderAuthMethod = "0";
	        if(pinEntryCapability.equals("1"))
	        	cardholderAuthMethod = "1";

	        // These POS values differ from the ATM ones: card capture 0, operating environment 1,
	        // auth entity 4, terminal operator 1, and a terminal type taken from the ECI in the C0
	        // token.
	        PosDataCode pdc =
	        new PosDataCode(
	        				cardDataInputCapability,	//Card-Data-Input-Cap
	        				"1",//Cardholder-Auth-Cap
	        				"0",//Card-Capture-Cap
	        				"1",//Operating-Environment
	        				"0",//Cardholder-Present
	        				"1",//Card-Present
	        				cardDataInputMode,//Card-Data-Input-Mode
	        				cardholderAuthMethod,//Cardholder-Auth-Method
	        				"4",//Cardholder-Auth-Entity
	        				"1",//Card-Data-Output-Cap
	        				"4",//Terminal-Output-Cap
	        				"C",//PIN-Capture-Cap
	        				"1",//Terminal-Operator
	        				constructPosTerminalType(msg)		//Terminal-Type
	        				);
	        msgToTranmgr.putPosDataCode(pdc);
    	}
    }

    /**
     * This method constructs the transaction manager message POS Data Code
     * for ATM transactions from the remote destination message.
     *
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructPosDataCodeForAtmToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// The data code is built for every message except a 0420 or 0421 whose tranmgr message
    	// lacks DE 22.
    	if((msgToTranmgr.getMsgType() != 1056 && msgToTranmgr.getMsgType() != 1057)
    			|| msgToTranmgr.isFieldSet(22))
    	{
	    	//POS Entry Mode codes that imply magnetic stripe: 2	90
	    	//POS Entry Mode codes that imply chip card: 5 95
	        String panEntryMode = msgToTranmgr.getPosEntryMode().getPanEntryMode();
	    	String pinEntryCapability = msgToTranmgr.getPosEntryMode().getPinEntryCapability();

			String cardDataInputCapability = null;
			// ATM messages carry their tokens in DE 126, where POS messages use DE 63.
			if (msg.isFieldSet(126))
			{
				String tokenField = msg.getField(126);
	            TokenData tokenData = new TokenData();
	            tokenData.fromMsg(Transform.getData(tokenField, Transform.Encoding.ASCII), 0);
	            String b4TokenString = tokenData.getTokenData(Token.TokenId._B4_EMV_STATUS_DATA);
	            if (b4TokenString != null)
	            {
					EmvStatusData statusData = new EmvStatusData();
					try
					{
						statusData.fromMsg(b4TokenString);
						String termEntryCap = statusData.getField("Term-Entry-Cap");
						if (EmvStatusData.TermEntryCapability._2_MAG_STRIPE_READ_CAPABLE.equals(termEntryCap))
							cardDataInputCapability = "2"; // magnetic stripe reader
						else if (EmvStatusData.TermEntryCapability._5_ICC_READ_CAPABLE.equals(termEntryCap))
							cardDataInputCapability = "5"; // integrated chip card reader
					}
					catch (XStreamBase ex)
					{
						recordEvent(ex);
					}
	            }
			}

			String cardDataInputMode;
			String cardholderAuthEntity;
	        // The auth entity is 1 only for chip entry modes. Stripe and every other mode give 0.
	        if(panEntryMode.equals("02") || panEntryMode.equals("90"))
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "2"; // magnetic stripe reader
	            cardDataInputMode = "2"; // magnetic stripe reader
	            cardholderAuthEntity = "0";
	        }
	        else if(panEntryMode.equals("05") || panEntryMode.equals("95"))
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "5"; // integrated chip card reader
	            cardDataInputMode = "5"; // integrated chip card reader
	            cardholderAuthEntity = "1";
	        }
	        else
	        {
	        	if (cardDataInputCapability == null)
	        		cardDataInputCapability = "2"; // magnetic stripe reader
	            cardDataInputMode = "2"; // magnetic stripe reader
	            cardholderAuthEntity = "0";
	        }

	        String cardholderAuthMethod = "0";
	        if(pinEntryCapability.equals("1"))
	        	cardholderAuthMethod = "1";

	        // For ATM the card capture is 1, the operating environment is 2, the terminal operator
	        // is 0, and the terminal type is always "02".
	        PosDataCode pdc =
	        new PosDataCode(
	        				cardDataInputCapability,//Card-Data-Input-Cap
	        				"1",//Cardholder-Auth-Cap
	        				"1",//Card-Capture-Cap
	        				"2",//Operating-Environment
	        				"0",//Cardholder-Present
	        				"1",//Card-Present
	        				cardDataInputMode,//Card-Data-Input-Mode
	        				cardholderAuthMethod,//Cardholder-Auth-Method
	        				cardholderAuthEntity,//Cardholder-Auth-Entity
	        				"1",//Card-Data-Output-Cap
	        				"4",//Terminal-Output-Cap
	        				"C",//PIN-Capture-Cap
	        				"0",//Terminal-Operator
	        				"02"						//Terminal-Type
	        				);
	        msgToTranmgr.putPosDataCode(pdc);
	    }
    }

    /**
     * This method sets the source switch key in private field 2
     * from the remote destination message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructSourceSwitchKey(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        // A repeat has its last MTI digit forced to 0, so "0201" becomes "0200". This gives a
        // repeat the same switch key as its original.
        int msgTypeInt = msg.getMsgType();
        String msgType = Iso8583.MsgType.toString(msgTypeInt);
        //if Base24 message type is a repeat message, converts it into a original
        if(Iso8583.MsgType.isRepeat(msgTypeInt))
        {
            msgType = msgType.substring(0,3) + "0";
        }
        msgToTranmgr.putPrivField(2,createSourceSwitchKey(msg, msgType));
    }

    /**
     * Switch key formatted in the form:
     * <pre>
     * (<local date>:<local time>:<msg type>:<RRN>)
     * </pre>
     * 
     * @param msg - the remote destination message
     * @param msgType - the message type
     * @return String - the source switch key to use internally
     * @throws Exception
     */
    public String createSourceSwitchKey(Iso8583 msg, String msgType) throws Exception {
        // transaction key of a transaction request
        String switchKey =
            msg.getField(13) // local date (DE 13)
                + ":" + msg.getField(12) // local time (DE 12)
                + ":" + msgType // Message Type ID
                + ":" + msg.getField(37); // Retrieval reference nr (DE 37)
        // The result looks like "<DE 13>:<DE 12>:0200:<DE 37>". Fields are joined with no padding,
        // so the key is only as wide as the fields received.
        return switchKey;
    }
    
    /**
     * Puts the switch key saved for the sink transaction into private field 2.
     */
    public void constructSwitchKeyFromSinkHashTableToTranmgr(Iso8583Post msgToTranmgr, Base24SinkSaveData sinkSaveData)
    throws Exception
    {
        // The switch key saved for the sink transaction is put unchanged into private field 2.
        msgToTranmgr.putPrivField(2, sinkSaveData.getSwitchKey());
    }
    
    /**
     * This method retrieves the CVV2 from the C0 token data and saves it to private
     * field 10
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructCVV2ToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        if (msg.isFieldSet(63)) {
            String tokenField = msg.getField(63);
            if( tokenField != null ) {
                Pos51Token pos51Token = new Pos51Token();
                String cvv2 = null;
                
                TokenData tokenData = new TokenData();
                tokenData.fromMsg(Transform.getData(tokenField,
                	                                Transform.Encoding.ASCII),
                	              0);
                // Only the C0 token carries the CVD, so without it private field 10 is left unset.
                if (tokenData.getTokenData(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN) != null) {
                	pos51Token.fromMsg(tokenData.getTokenData(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN));
                	cvv2 = pos51Token.getField("CVD Field");
                	cvv2 = Pack.strip(cvv2,' ',true,3);
                	// At most 3 characters are kept, so "1234" is sent as "123".
                	if (cvv2.length() > 3)
                		cvv2 = cvv2.substring(0,3);
                	
                	// Three blanks mean no CVV2 was given, and private field 10 is then left
                	// unset.
                	if(cvv2 != null && !cvv2.equals("   "))
                	{
                		msgToTranmgr.putPrivField(10, cvv2);
                	}
                }
            }
        }
    }
    
    /**
     * This method retrieves the Terminal Type from the ECI in the C0 token data.
     * 
     * @param msg - the remote destination message
     * @return the terminal type as a String
     * @throws Exception if the token data cannot be parsed
     */
    public String constructPosTerminalType(Iso8583 msg)
    throws Exception
    {
        String termType = null;
        if (msg.isFieldSet(63))
        {
            String tokenField = msg.getField(63);
            if( tokenField != null )
            {
                Pos51Token pos51Token = new Pos51Token();
                String eci = null;

                TokenData tokenData = new TokenData();
                tokenData.fromMsg(Transform.getData(tokenField,
                    Transform.Encoding.ASCII), 0);
                // Without DE 63, without a C0 token, or with an ECI matching none of the four
                // constants, the terminal type stays null and becomes "01" below.
                if (tokenData.getTokenData(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN) != null)
                {
                    pos51Token.fromMsg(tokenData.getTokenData(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN));
                    eci = pos51Token.getField("Ecom Flag");
                    // Each Visa ECI constant maps to one terminal type: 8 to 90, 6 to 91, 5 to 92
                    // and 7 to 95.
                    if(eci.equals(Iso8583Base24.VisaEci._8_NONSECURE))
                        termType = "90";
                    else if(eci.equals(Iso8583Base24.VisaEci._6_NONAUTH_WITH_SET))
                        termType = "91";
                    else if(eci.equals(Iso8583Base24.VisaEci._5_SECURE_WITH_SET))
                        termType = "92";
                    else if(eci.equals(Iso8583Base24.VisaEci._7_NONAUTH_WITHOUT_SET))
                        termType = "95";
                }
            }
        }

        //Default Terminal Type
        if( termType == null )
            termType = "01";
        return termType;
    }

    /**
     * This method gets the 3D secure data from the C6 token data of the message
     * and puts it into private field 29 of the transaction manager message
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if getting the token data fails
     */
    public void construct3DSecureDataToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        String secure3DData = null;
        if (msg.isFieldSet(63))
        {
            String tokenField = msg.getField(63);
            if( tokenField != null )
            {
                TokenData tokenData = new TokenData();
                tokenData.fromMsg(Transform.getData(tokenField, Transform.Encoding.ASCII), 0);
                secure3DData = tokenData.getTokenData(Token.TokenId._C6_VISA_3D_SECURE_DATA);
                if (secure3DData != null)
                {
                	// The C6 token is hex text, and each pair of hex characters becomes one byte,
                	// so 40 characters give 20 bytes. Without C6, private field 29 is left unset.
                	secure3DData = Transform.represent(secure3DData,
						        						Transform.Representation.HEX,
                                                        Transform.Representation.BINARY);
                    msgToTranmgr.putPrivField(29, secure3DData);
                }
            }
        }

    }

  // -------------------------------------------------------------------------------
  //     ICC data construction methods from the Base24 message into the tranmgr message
  // -------------------------------------------------------------------------------
    /**
     * This method constructs the structured ICC data source to the transaction manager.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if parsing the token data fails
     */
    public void constructIccDataToTranmgrSource(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
      IccRequest iccReq;

      boolean dataPresent = false;

      String tokenField;
      // The header decides the token field: ATM messages from the interchange use DE 126 and all
      // others use DE 63. The sink method follows the same rule.
      if(isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader()))
      {
        tokenField = msg.getField(126);
      }
      else
      {
        tokenField = msg.getField(63);
      }
      
      // If the chosen field is null, no structured ICC data is added.
      if ( tokenField != null )
      {
        iccReq = new IccRequest();

        TokenData tokenData = new TokenData();
        tokenData.fromMsg(Transform.getData(tokenField, Transform.Encoding.ASCII), 0);
        if (tokenData.getTokenData(Token.TokenId._B2_EMV_REQUEST_DATA) != null)
        {
          dataPresent = true;

          EmvRequestData emvReq = new EmvRequestData();
          emvReq.fromMsg(tokenData.getTokenData(Token.TokenId._B2_EMV_REQUEST_DATA));
          iccReq.setAmountAuthorized(emvReq.getField(5));
          iccReq.setAmountOther(emvReq.getField(6));
          iccReq.setApplicationInterchangeProfile(emvReq.getField(7));
          iccReq.setApplicationTransactionCounter(emvReq.getField(8));
          iccReq.setCryptogram(emvReq.getField(4));
          iccReq.setCryptogramInformationData(emvReq.getField(2));
          iccReq.setIssuerApplicationData(emvReq.getField(16));
          iccReq.setTerminalCountryCode(emvReq.getField(9));
          iccReq.setTerminalVerificationResult(emvReq.getField(3));
          iccReq.setTransactionCurrencyCode(emvReq.getField(10));
          iccReq.setTransactionDate(emvReq.getField(11));
          iccReq.setTransactionType(emvReq.getField(12));
          iccReq.setUnpredictableNumber(emvReq.getField(13));
        }
        if (tokenData.getTokenData(Token.TokenId._B3_EMV_DISCRETIONARY_DATA) != null)
        {
          dataPresent = true;

          EmvDiscretionaryData emvDisc = new EmvDiscretionaryData();
          emvDisc.fromMsg(tokenData.getTokenData(Token.TokenId._B3_EMV_DISCRETIONARY_DATA));
          iccReq.setApplicationIdentifier(emvDisc.getField(8));
          iccReq.setCvmResults(emvDisc.getField(7));
          iccReq.setInterfaceDeviceSerialNumber(emvDisc.getField(1));
          iccReq.setTerminalApplicationVersionNumber(emvDisc.getField(6));
          iccReq.setTerminalType(emvDisc.getField(5));
          if (emvDisc.isFieldSet(2))
          {
            // Only the first 6 characters of field 2 are kept. A shorter value makes substring
            // throw.
            iccReq.setTerminalCapabilities(emvDisc.getField(2).substring(0, 6));
          }
        }
        if (tokenData.getTokenData(Token.TokenId._BJ_EMV_ISS_SCRIPT_RSLTS) != null)
        {
          dataPresent = true;

          EmvIssuerScriptResultsData emvIssScrRslts = new EmvIssuerScriptResultsData();
          emvIssScrRslts.fromMsg(tokenData.getTokenData(Token.TokenId._BJ_EMV_ISS_SCRIPT_RSLTS));
          String issScrRslts = constructIssuerScriptResultsToTranmgrSource(emvIssScrRslts);
          iccReq.setIssuerScriptResults(issScrRslts);
        }
        // The flag keeps an empty IccRequest out of the message. Structured ICC data is added only
        // when at least one of B2, B3 or BJ is present.
        if (dataPresent)
        {
          StructuredIccData structData = new StructuredIccData();
          IccData iccData = new IccData();
          iccData.setIccRequest(iccReq);
          structData.putIccData(iccData);
          msgToTranmgr.putStructuredIccData(structData);
        }
      }
    }

    /**
     * This method constructs the structured ICC data sink to the transaction manager.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if parsing the token data fails
     */
    public void constructIccDataToTranmgrSink(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
      IccResponse iccRsp;

      boolean dataPresent = false;

      String tokenField;
      if(isAtmMsgFromInterchange(((Iso8583Base24) msg).getHeader()))
      {
        tokenField = msg.getField(126);
      }
      else
      {
        tokenField = msg.getField(63);
      }
      
      if ( tokenField != null )
      {
        iccRsp = new IccResponse();

        TokenData tokenData = new TokenData();
        tokenData.fromMsg(tokenField);
        if (tokenData.getTokenData(Token.TokenId._B5_EMV_RESPONSE_DATA) != null)
        {
          dataPresent = true;

          EmvResponseData emvRsp = new EmvResponseData();
          emvRsp.fromMsg(Transform.getData(tokenData.getTokenData(Token.TokenId._B5_EMV_RESPONSE_DATA), Transform.Encoding.ASCII), 0);
          iccRsp.setIssuerAuthenticationData(emvRsp.getField("Iss-Auth-Data"));
        }
        if (tokenData.getTokenData(Token.TokenId._B6_EMV_SCRIPT_DATA) != null)
        {
          dataPresent = true;

          EmvScriptData emvScript = new EmvScriptData();
          emvScript.fromMsg(tokenData.getTokenData(Token.TokenId._B6_EMV_SCRIPT_DATA));

          // The issuer script data is split into template 1 and template 2, and each is set
          // separately.
          IssuerScriptTemplateData issuerScripts = new IssuerScriptTemplateData(emvScript.getField("Iss-Script-Data"), true);
          iccRsp.setIssuerScriptTemplate1(issuerScripts.getIssuerScriptTemplate1());
          iccRsp.setIssuerScriptTemplate2(issuerScripts.getIssuerScriptTemplate2());
        }

        // As in the source method, the response is added only when B5 or B6 is present.
        if (dataPresent)
        {
          StructuredIccData structData = new StructuredIccData();
          IccData iccData = new IccData();
          iccData.setIccResponse(iccRsp);
          structData.putIccData(iccData);
          msgToTranmgr.putStructuredIccData(structData);
        }
      }
    }

    /**
     * This method processes the issuer script results.
     * @param emvIssScrRslts - the EMV issuer script results data
     * @return the issuer script results for the transaction manager
     * @throws Exception if field cannot be retrieved from EMV issuer data
     */
    protected String constructIssuerScriptResultsToTranmgrSource(
                              EmvIssuerScriptResultsData emvIssScrRslts)
    throws Exception
    {
        String issScrRslts = "";
        Vector resultsVector = emvIssScrRslts.getIssuerScriptResults();
        int numElts = resultsVector.size();
        for (int counter = 0; counter < numElts; counter++)
        {
            IssuerScriptResult result
                    = (IssuerScriptResult) resultsVector.elementAt(counter);
            String issScrProcRslt = result.getField("Iss-Script-Proc-Rslt");
            String issScrSeq = result.getField("Iss-Script-Seq");
            String issScrId = result.getField("Iss-Script-Id");

            // A processing result of "9" is passed on as "0", and every other value passes
            // unchanged.
            if ("9".equals(issScrProcRslt))
            {
                issScrProcRslt = "0";
            }

            // Each result adds its processing result, sequence and ID, in vector order with no
            // separator. For example, "9", "1" and ID X give "01X". An empty vector gives "".
            issScrRslts += issScrProcRslt
                    + issScrSeq
                    + issScrId;
        }
        return issScrRslts;
    }

    /**
     * This method constructs the POS data from the AuthIndicators to the transaction manager message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructPosDataToTranmgr(Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
        //Ignore if 121 is not present in the base24 message
        if (!msg.isFieldSet(121)) {
                // Without DE 121 no POS data is put.
                return;
        }

        //Retrieve the clerk information from the base24 message if it is present
        Base24PosAuthIndicators authInd = ((Iso8583Base24) msg).getBase24PosAuthIndicators();
        if (!authInd.isFieldSet("Clerk")) {
                // Without a clerk no POS data is put, even though DE 121 is present.
                return;
        }
        //Construct the clerk information to the tranmgr message
        msgToTranmgr.putPosData(
        new PosData(
                         Pack.resize("",8,' ',true),
                         Pack.resize("",6,' ',true),
                         authInd.getField("Clerk") +  Pack.resize("",2,' ',true)
        ));
    }

    // -------------------------------------------------------------------------------
    //     Original key construction methods
    // -------------------------------------------------------------------------------
    /**
     * This method constructs the Original Key to the transaction manager from the
     * Base24 Original Data Elements of the message.
     * 
     * @param msg - the remote destination message
     * @param msgToTranmgr - the transaction manager message
     * @throws Exception if any problem occurs
     */
    public void constructOriginalKeyToTranmgr (Iso8583 msg, Iso8583Post msgToTranmgr)
    throws Exception
    {
    	// no original data elements so do nothing
    	if(!msg.isFieldSet(90)) {
    		return;
    	}

    	// Message types are held as the MTI digits read as hexadecimal: 1056 is 0x420, 1057 is
    	// 0x421, 544 is 0x220 and 512 is 0x200. For 0420 and 0421 the original is first sought as
    	// an 0220 advice. Only when no stored transaction matches that key is the type taken from
    	// the Base24 original data elements.
    	int msgTranType = msg.getMsgType();

        //Get the Base24's Original Data Elements from the base24 extended Iso8583 message received
        Base24OriginalDataElements origData = ((Iso8583Base24) msg).getBase24OriginalDataElements();
        String retRefNr = msg.getField(37);
        // Outside 0420 and 0421, this Tran Type string from the original data elements goes into
        // the key exactly as received.
        String origTranType = origData.getField("Tran Type");
        String tranLocalTime = msg.getField(12);
        String tranLocalDate = msg.getField(13);

        // reversal advice (0420) or its repeat (0421)
        if(msgTranType == 1056 ||
           msgTranType == 1057)
        {
        	// look for an original advice (0220)
        	origTranType = Iso8583.MsgType.toString(544);
        	
            String origSwitchKey = null;
            if( origData.isFieldSet("Tran Date")
            		&& origData.isFieldSet("Tran Time") )
            {
                // Only the first 6 characters of Tran Time are used, so the key keeps the
                // date:time:type:RRN shape that createSourceSwitchKey builds. A Tran Time shorter
                // than 6 characters makes substring throw.
                origSwitchKey =
                    origData.getField("Tran Date")
                    + ":" + origData.getField("Tran Time").substring(0, 6)
                    + ":" + origTranType
                    + ":" + retRefNr;
            }
            else
            {
                origSwitchKey =
                    tranLocalDate
                    + ":" + tranLocalTime
                    + ":" + origTranType
                    + ":" + retRefNr;
            }
            
            // The lookup key and the key later written to private field 11 use the same date, time
            // and RRN under the same condition, so the type chosen here is the one the written key
            // carries.
            if (!getOriginalTranFromDatabase(origSwitchKey))
            {
            	origTranType = constructBaseMsgType(origData.getField("Tran Type"));
            }
        }

        //If Original Data Elements in the base24 message are set, put its value to the tranmgr message
        if( origData.isFieldSet("Tran Date")
        		&& origData.isFieldSet("Tran Time") )
        {
            msgToTranmgr.putPrivField(11,
                  origData.getField("Tran Date")
                  + ":" + origData.getField("Tran Time").substring(0, 6)
                  + ":" + origTranType
                  + ":" + retRefNr);
        }
        else
        {
            //if not, put a concatenated value of date, time, tran type and RRN to the tranmgr Private field
            msgToTranmgr.putPrivField(11,
              tranLocalDate + ":" + tranLocalTime
                  + ":" + origTranType + ":" + retRefNr);
        }

    }

    /**
     * This method constructs the Original Key to the transaction manager message
     * for a reversal advice.
     * 
     * @param msgFromRemote - the remote destination message
     * @param msgToTm - the transaction manager message to which the key is added
     * @throws Exception if any problem occurs
     */
    protected void constructReversalAdviceOriginalKeyToTranmgr(Iso8583 msgFromRemote,
                                                   Iso8583Post msgToTm)
        throws Exception
    {

        if (msgFromRemote.isFieldSet(90))
        {
            constructOriginalKeyToTranmgr (msgFromRemote, msgToTm);
        }
        else
        {
        	// no original data elements, so the original is looked up
            String tranDate = msgFromRemote.getField(13);	// DE 13
            String tranTime = msgFromRemote.getField(12);	// DE 12
            String retRefNr = msgFromRemote.getField(37);	// DE 37
            // With no DE 90, this message's own DE 13, DE 12 and DE 37 are used as the original's
            // date, time and RRN. An 0220 advice is tried first. If none is found, 0200 is used
            // without a second lookup.
            String origTranType = Iso8583.MsgType.toString(544);
            String origSwitchKey =
                tranDate
                + ":" + tranTime
                + ":" + origTranType
                + ":" + retRefNr;
            
            //search if the original tran type is an Advice
            if (!getOriginalTranFromDatabase(origSwitchKey))
            {
                //otherwise use the request as original tran type
                origTranType = Iso8583.MsgType.toString(512);
                origSwitchKey = 
                    tranDate
                    + ":" + tranTime
                    + ":" + origTranType
                    + ":" + retRefNr;
            }
            // On this path private field 11 is always set, whichever type was chosen.
            msgToTm.putPrivField(11, origSwitchKey);
        }
    }

    /**
     * Uses the switch key of the message from the transaction manager as the original key.
     */
    public void constructPinManagementTimeOutOriginalKeyToTranmgr (Iso8583Post msgFromTranmgr, Iso8583Post msgToTranmgr)
              throws Exception
    {
        // The switch key in private field 2 of the message from the transaction manager becomes
        // the original key in private field 11.
        msgToTranmgr.putPrivField(11,msgFromTranmgr.getPrivField(2));
    }

    /**
     * Puts the ID from the Base24 POS additional data into private field 12.
     */
    public void constructTerminalOwnerToTranmgr (Iso8583 msg, Iso8583Post msgToTranmgr) throws Exception {

        if (!msg.isFieldSet(48)) {
            return;
        }

        Base24PosAdditionalData addData = ((Iso8583Base24) msg).getBase24PosAdditionalData();
        // If DE 48 gives no additional data, private field 12 is left unset.
        if (addData != null) {
            msgToTranmgr.putPrivField(12,addData.getField("ID"));
        }
    }


    /**********************************************************************************************
     *
     * Building iso 8583 message 
     *
     **********************************************************************************************/

    /**
     * Construct POS geographic data to TranMgr from iso 8583 
     * message<br>
     * For ATM messages from the interchange the state, county and country
     * are taken from field 48, otherwise the state is taken from the card
     * acceptor name and location (field 43). The postal code is taken
     * from field 62.
     * @param msg iso 8583 message
     * @param msg_to_tranmgr message to be send to TranMgr.
     */
	public void constructPosGeographicDataToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception 
	{
		String term_state=null;
		String term_county=null;
		String term_country=null;
		String term_postal_code=null;

		// The cast requires msg to be an Iso8583Base24.
		Iso8583Base24 msg_base24 = (Iso8583Base24)msg;		
		if(isAtmMsgFromInterchange(msg_base24.getHeader()) && msg.isFieldSet(48))
		{				
			Base24AtmAdditionalData additional_data = new Base24AtmAdditionalData();
			additional_data.fromMsg(msg.getField(48));
			term_state = additional_data.getField("State");
			term_county = additional_data.getField("County");
			term_country = additional_data.getField("Country");
		}
		else if (msg.isFieldSet(43))
		{
			Base24CardAcceptorNameLocation acceptor_name = ((Iso8583Base24)msg).getBase24CardAcceptorNameLocation();
			// The State field must have at least 2 characters. Only a numeric 2-character state is
			// kept.
			if(Validator.isValidN(acceptor_name.getField("State").substring(0,2)))
				term_state = acceptor_name.getField("State").substring(0,2);
		}		

		if (msg.isFieldSet(62) )
		{
			// Field 62 must be at least 9 characters long, or substring throws.
			term_postal_code = msg.getField(62).substring(0,9);
		}

		// Geographic data is added only when at least one part was found.
		if (term_state!=null || term_county!=null || term_postal_code!=null || term_country!=null)
		{
			msg_to_tranmgr.putPosGeographicData(new PosGeographicData(term_state,term_county,term_postal_code,term_country));
		}
	}

    /**
     * Construct structured data to TranMgr from iso 8583 
     * message<br>
     * @param msg iso 8583 message 
     * @param msg_to_tranmgr message to be send to TranMgr.
     */
	public void constructStructuredDataToTranmgr(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception 
	{
		Base24Data base24_data = new Base24Data();
		
		RetrievalRefNr retrieval_ref_nr = new RetrievalRefNr();
		String retrieval_ref_nr_string = msg.getField(37);
		retrieval_ref_nr.setData(retrieval_ref_nr_string);
		// Example: "  12345678  " has length 12 and trimmed length 8, which gives 2 leading and
		// 12-8-2=2 trailing spaces. An all-space value counts every character as leading and 0 as
		// trailing.
		int length = retrieval_ref_nr_string.length();
		int trimmed_length = retrieval_ref_nr_string.trim().length();
		if(trimmed_length<length)
		{
			int leading_nr_of_spaces = 0;
			// Only ' ' is counted here, while trim also strips other characters up to ' '.
			for(int i=0; i<length && retrieval_ref_nr_string.substring(i,i+1).equals(" "); i++)
			{
				leading_nr_of_spaces++;
			}
			int trailing_nr_of_spaces = length-trimmed_length-leading_nr_of_spaces;

			//	note that if there are no leading/trailing spaces, there is no need
			//	to put an attributemap value since the default is 0. We only want to be
			//	explicit here in the case of non-zero leading/trailing spaces
			if(leading_nr_of_spaces>0)
				retrieval_ref_nr.setNumberOfLeadingSpaces(Integer.toString(leading_nr_of_spaces));
			if(trailing_nr_of_spaces>0)
				retrieval_ref_nr.setNumberOfTrailingSpaces(Integer.toString(trailing_nr_of_spaces));
		}
		base24_data.setRetrievalRefNr(retrieval_ref_nr);	   

		AnsOutputStream xml_msg = new AnsOutputStream(12);		
		XmlObjectFactory.toXml(xml_msg, base24_data);
		
		String base24_data_string = xml_msg.toString();

		StructuredData struct_data = new StructuredData();
		struct_data.put(DTD_NAME, base24_data_string);
		
		//Original data elements
		if (msg.isFieldSet(90))
		{
			String original_data_elements = msg.getField(90);
			// The XML is rebuilt from the same base24_data, so the replacement struct_data carries
			// both the retrieval reference and the original data elements.
			base24_data.setOriginalDataElements(original_data_elements);

			xml_msg = new AnsOutputStream(42);		
			XmlObjectFactory.toXml(xml_msg, base24_data);
			
			base24_data_string = xml_msg.toString();

			struct_data = new StructuredData();
			struct_data.put(DTD_NAME, base24_data_string);
		}

		// Private field 22 carries the structured data, keyed by DTD_NAME.
		msg_to_tranmgr.putPrivField(22, struct_data.toMsgString());
	}


	/**
     * Construct extended transaction type from iso 8583 
     * message<br>
     * Following message types are supported:<br>
     * &nbsp&nbsp&nbsp - 0600, 0601&nbsp&nbsp&nbsp:Administration request messages<br>
     * &nbsp&nbsp&nbsp - 0620, 0621&nbsp&nbsp&nbsp:Administration advice messages
     * @param msg iso 8583 message which contain processing code
     * @param msg_to_tranmgr message to be send to TranMgr which
     * 		  construct private field 33 (extended transaction 
     * 		  type).
     */
    protected void constructExtendedTransactionTypeToTranmgrSource(Iso8583 msg, Iso8583Post msg_to_tranmgr) throws Exception 
    {    		
        ProcessingCode rm_pc = msg.getProcessingCode();
        String tran_type = rm_pc.getTranType();

		//Administration requests
		if(msg_to_tranmgr.getMsgType()==1536 || msg_to_tranmgr.getMsgType()==1537)
		{
			if(Iso8583Base24.TranType._97_PIN_UNBLOCK.equals(tran_type))
				msg_to_tranmgr.putPrivField(33, "3000");
		}
		//Administration advices
		if( msg_to_tranmgr.getMsgType()==1568 || msg_to_tranmgr.getMsgType()==1569)
		{
			if(Iso8583Base24.TranType._97_PIN_UNBLOCK.equals(tran_type))
				msg_to_tranmgr.putPrivField(33, "3002");				
			else
			if(Iso8583Base24.TranType._96_PIN_CHANGE.equals(tran_type))
				msg_to_tranmgr.putPrivField(33, "3001");				
		}
    }

	/**
	  * Construct the failed authorization request response message 
	  * from an authorization request message
	  **/
	public Action constructFailedAuthReqRspToTranmgr(Iso8583Post msg) throws Exception 
	{
		Iso8583Post msg_to_tm = new Iso8583Post();
		// 272 is 0110. Private field 2 is copied from the request.
		msg_to_tm.putMsgType(272);		//authorization request response
		msg_to_tm.putField(39, "58");
		msg_to_tm.copyPrivFieldFrom(2, msg);
		return new Action(msg_to_tm, null, null, null);
	}
        
	/**
 	 * Constructs CAVV Result Code field with the equivalent post II code.
 	 * @param msg iso 8583 message
	 * @param msg_to_tranmgr message to be send to TranMgr.
 	 */
	public void constructCAVVResultCodeToTranmgr(Iso8583 msg , Iso8583Post msg_to_tranmgr)
			throws Exception
	{
		String token_field = msg.getField(63);

		if(token_field != null)
		{
			String cavv_rslt = null;
			TokenData token_data = new TokenData();
			token_data.fromMsg(token_field);
			// Field 33 of the tranmgr message is untouched when field 63 or its C0 token is
			// absent.
			if(token_data.getTokenData(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN) != null)
			{
				Pos51Token pos51_token = new Pos51Token();		
				pos51_token.fromMsg(token_data.getTokenData(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN));
				cavv_rslt = pos51_token.getField("CAVV Result Code");
				String rslt_to_tm = 
				(String)valid_post_cavv_rslt_codes.get(cavv_rslt);						

				// A CAVV result code with no entry in the map is sent as "0".
				if(rslt_to_tm != null)
					msg_to_tranmgr.putPrivField(30,rslt_to_tm);
				else
					msg_to_tranmgr.putPrivField(30, "0");
			}
		}
	}

	/**
	 * get source_node_name and sink_node_name of Bem Origin Interchange
	 * @param interchange The interchange to be configured 
	 * @exception Exception 
	 */
	public void getSourceNodeSinkNodeNames(AInterchangeDriverEnvironment interchange) throws Exception
	{
		Connection cn=null;
		CallableStatement stmt=null;
		ResultSet rs=null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call base24_get_node(?)}");

			stmt.setString(1, interchange.getName());
			
			rs = stmt.executeQuery();
			// A missing row aborts configuration. Only the first row is used: column 1 is the
			// source node and column 2 is the sink node.
			if (!rs.next())
				throw new XInterchangeRecordRetrievalFailed(interchange_context);
			else
			{
				source_node_name = rs.getString(1);

				sink_node_name = rs.getString(2);
			}
			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			// This runs on both success and exception, after the commit on the success path.
			JdbcManager.cleanup(cn, stmt, rs);
		}
	}//end of getSourceNodeSinkNodeNames


	/**
	 * get key matches source_name and source_switch_key from database
         * return true if original save message is retrieved
         * return false if not message is retrieved
	 * @param source_switch_key value
	 * @exception Exception 
         * return boolean
	 */
	public boolean getOriginalTranFromDatabase(String source_switch_key) throws Exception
	{
		boolean transaction_was_retrieved = false;
		
		Connection cn=null;
		CallableStatement stmt=null;
		ResultSet rs=null;
		try
		{
			cn = JdbcManager.getDefaultConnection();
			stmt = cn.prepareCall("{call base24_get_key(?,?)}");

			// source_node_name is filled by getSourceNodeSinkNodeNames, which
			// processUserParameters calls last. Calling this before that binds a null node name.
			stmt.setString(1, source_node_name);
			
			stmt.setString(2, source_switch_key);
			
			rs = stmt.executeQuery();
			// Only the existence of a row matters. Its columns are never read.
			if (!rs.next())
				transaction_was_retrieved = false;
			else
				transaction_was_retrieved = true;
			JdbcManager.commit(cn, stmt, rs);
		}
		finally
		{
			JdbcManager.cleanup(cn, stmt, rs);
		}
		return transaction_was_retrieved;
	}//end of getOriginalTranFromDatabase



	/**
	 * Construct Base message type using original transaction mti in the form of 0100 ,0200
	 * @param orig_tran_type , original transaction type
	 * @return base message type
	 */
	public String constructBaseMsgType(String orig_tran_type)
	{
		// Integer.parseInt reads the MTI as decimal, and an odd decimal value means the last digit
		// is odd. The repeat variant is turned into its base this way, e.g. "0201" gives 201,
		// which becomes 200, and resize restores the leading zero to give "0200".
		int tran_type = Integer.parseInt(orig_tran_type);
		if((tran_type & 1) == 1)
			tran_type--;

		return Pack.resize(Integer.toString(tran_type), 4 ,'0', false);
	}

	/**
	 * Converts an ATM authorization request into a POS authorization request.
	 * @param msg message to be converted
	 */
	public void convertAtmAuthReqToPosAuthReq(Iso8583Post msg) throws Exception
	{
		msg.clearField(25);
		msg.clearField(54);
		PosDataCode pdc = msg.getPosDataCode();
		pdc.putTerminalType("01");
		msg.putPosDataCode(pdc);
	}

	/**
	 * Converts an amount sign between the Base24 and the Belvidor representation.
	 * @param sign sign to be converted
	 * @return converted sign
	 */
	public String convertAmountSign(String sign)
	{
		// The conversion works in both directions. Base24 signs map to "D"/"C", "D" maps back to
		// the Base24 debit sign, and any other value becomes the Base24 credit sign.
		if(sign.equals(Iso8583Base24.Sign.DEBIT))
			return "D";
		if(sign.equals(Iso8583Base24.Sign.CREDIT))
			return "C";
		if(sign.equals("D"))
			return Iso8583Base24.Sign.DEBIT;
		return Iso8583Base24.Sign.CREDIT;
	}

	/**
	 * Swaps the from and to accounts of the processing code for credit transactions.
	 * @param pc processing code
	 * @return processing code with swapped accounts for credit transactions, otherwise pc
	 */
	ProcessingCode processingCodeSwapAccountsIfCreditTransaction(ProcessingCode pc) throws XBelvidor, Exception
	{
		// Non-credit codes are returned as the same instance.
		if(Iso8583.TranType.isCredit(pc.getTranType()))
			return new ProcessingCode(pc.getTranType(), pc.getToAccount(), pc.getFromAccount());
		return pc;
	}

	/**
	 * Returns the main account type of the message: the to account for
	 * credit transactions, otherwise the from account.
	 * @param msg iso 8583 message
	 * @return main account type, "00" if no processing code is set
	 */
	public String getMainAccountType(Iso8583 msg) throws Exception
	{
		// "00" is returned when field 3 is absent.
		String main_acct = "00";
		if(msg.isFieldSet(3))
		{
			if(Iso8583.TranType.isCredit(msg.getProcessingCode().getTranType()))
				main_acct = msg.getProcessingCode().getToAccount();
			else
				main_acct = msg.getProcessingCode().getFromAccount();
		}
		return main_acct;
	}

	/**
	 * Checks if the message is a rejected message. No message is treated
	 * as rejected here.
	 * @param msg iso 8583 message
	 * @return reject information
	 */
	protected RejectMessageInfo checkIfRejectedMessage(Iso8583 msg)
	{
		// Every message is reported as not rejected, with error field "000".
		boolean is_reject_msg = false;
		String error_field = "000";
		return new RejectMessageInfo(is_reject_msg, error_field);
	}

	/**
	 * Saves the data of a message sent to the remote into the sink hashtable.
	 * @param msg message sent to the remote
	 */
	public void putRecordIntoSinkHashtable(Iso8583Post msg) throws Exception
	{
		int msg_class;
		if(msg.getMsgType() == 1536)
			msg_class = 2;
		else if(msg.getMsgType() == 1568)
			msg_class = 4;
		else
			msg_class = msg.getMsgClass();

		//key: message class + terminal id + stan
		String key = msg_class + Pack.resize(msg.getField(41), 16, ' ', true) + msg.getField(11);
		Base24SinkSaveData sink_save_data = constructSinkSaveDataToRemote(msg);
		sink_hashtable.put(key, sink_save_data.toString());
		// The local table and hash_sync get the same key and value, so the two stay in step.
		hash_sync.addPutOperation(Hashtables.SINK_HASHTABLE, key, sink_save_data.toString());
	}

	public Base24SinkSaveData constructSinkSaveDataToRemote(Iso8583Post msg) throws Exception
	{
		return new Base24SinkSaveData(msg.getField(37), msg.getField(12), msg.getField(13), msg.getField(15),
				msg.getPrivField(2), msg.getField(3));
	}

	/**
	 * Removes and returns the saved data for a message from the remote.
	 * @param msg message from the remote
	 * @return saved sink data
	 */
	public Base24SinkSaveData getRecordFromSinkHashtable(Iso8583Base24 msg) throws XBelvidor, Exception
	{
		// The removal is recorded with hash_sync under the same table name used by
		// putRecordIntoSinkHashtable.
		String key = msg.getMsgClass() + msg.getField(41) + msg.getField(11);
		hash_sync.addRemoveOperation(Hashtables.SINK_HASHTABLE, key);
		return Base24SinkSaveData.fromString((String)sink_hashtable.remove(key));
	}

	/**
	 * Returns the saved data for a message, leaving it in the sink hashtable.
	 * @param msg message
	 * @return saved sink data
	 */
	public Base24SinkSaveData getRecordFromSinkHashtable(Iso8583Post msg) throws XBelvidor, Exception
	{
		// This reads without removing and records no hash_sync operation.
		String key = msg.getMsgClass() + Pack.resize(msg.getField(41), 16, ' ', true) + msg.getField(11);
		return Base24SinkSaveData.fromString((String)sink_hashtable.get(key));
	}
	
	public String getPosAmountTransactionFromEchoData(Iso8583Post msg_from_tranmgr) throws Exception
	{
		Base24PosEchoData pos_echo_data = new Base24PosEchoData();
		// The amount is taken from the echo data in field 59.
		pos_echo_data.fromMsg(msg_from_tranmgr.getField(59));
		return pos_echo_data.getField("Amount Transaction");
	}

	protected boolean getHasXKeySink()
	{
		return has_xkey_sink;
	}

	protected boolean getHasXKeySource()
	{
		return has_xkey_source;
	}

	protected void putHasXKeySink(boolean value)
	{
		has_xkey_sink = value;
	}
	
	protected void putHasXKeySource(boolean value)
	{
		has_xkey_source = value;
	}

	protected void logInitializationSuccessful()
	{
		// This reads mandatory_user_params by position, so processUserParameters must have run
		// first with at least 14 mandatory entries.
		recordEvent(new RuntimeParametersLoadedBem(
												new AContext[] { interchange_context },
												new String[] 
											{
												cfg_initiate_sign_on +", "
												+ cfg_init_xkeys +", "
												+ cfg_init_x_mac_keys +", "
												+ cfg_macing_on +", "
												+ mandatory_user_params.elementAt(4).toString() +", "
												+ cfg_sharing_group_id +", "
												+ cfg_card_fiid +", "
												+ cfg_card_nwk +", "
												+ cfg_term_fiid +", "
												+ cfg_term_nwk +", "
												+ cfg_settlement_currency +", "
												+ mandatory_user_params.elementAt(11).toString() +", "													
												+ mandatory_user_params.elementAt(12).toString() +", "													
												+ mandatory_user_params.elementAt(13).toString() +", "
												+ cfg_is_key_generator_descr
											}
											));
	}
	
	/**
     * Processes and validates user parameters.<br>
     * The user parameter string is split into mandatory parameters
     * (at least 14) and optional parameters.<br>
     * On re-initialization the parameters Initiate Sign-on, Initiate Key
     * Exchange, Initiate MAC Key Exchange, MACing On and Originator Code
     * are checked for runtime changes, and the echo timer is checked.<br>
     * If MACing is on and this is a source node, the key encryption keys
     * _IKWA and _IOLD are loaded.<br>
     * The optional parameter "opt1:" sets the Key Management Role.<br>
     * Both <code>source_node_name</code> and <code>sink_node_name</code>
     * are retrieved using the interchange name provided.
     * @param interchange The interchange to be configured 
     * @param is_reInit <code>boolean</code> value indicating if this 
     * method will be called for the first time or not.
     * @return action to be taken
     * @exception Exception
     */    
	private Action processUserParameters(AInterchangeDriverEnvironment interchange, boolean is_reInit) throws Exception
    {
        // On re-initialization, the check methods add any runtime changes to this action.
        Action action = new Action();
        //Check for user attributes
        if ( interchange.getUserParameter() == null || 0 == interchange.getUserParameter().length())
            throw new XUserParametersNotConfigured(interchange_context);

        //Split the mandatory and optional parameters into a vector of parameters
        String runtime_params[] = Pack.splitParams(interchange.getUserParameter());
        //Check to see if we have enough mandatory 
        //parameters.
        if (runtime_params.length < MINIMUM_NR_OF_PARAMETERS_BEM)
            throw new XIncorrectNrOfUserParameters(
            interchange_context, String.valueOf(MINIMUM_NR_OF_PARAMETERS_BEM), String.valueOf(runtime_params.length), interchange.getUserParameter());
        // Mandatory parameters are addressed by position among the non-optional entries only, so
        // optional entries may appear anywhere without shifting indices 0 to 13.
        mandatory_user_params = new Vector(MINIMUM_NR_OF_PARAMETERS_BEM);
        optional_user_params = new Vector();
        for(int i = 0; i < runtime_params.length; i++)
        {
        	// Entries recognized as optional are kept apart, so they do not count as mandatory
        	// positions.
        	if(isOptionalParameter(runtime_params[i]))
        		optional_user_params.addElement(runtime_params[i]);        
        	else
                mandatory_user_params.addElement(runtime_params[i]);
        }
        if (mandatory_user_params.size() < MINIMUM_NR_OF_PARAMETERS_BEM)
            throw new XIncorrectNrOfUserParameters(
            interchange_context, String.valueOf(MINIMUM_NR_OF_PARAMETERS_BEM), String.valueOf(mandatory_user_params.size()), interchange.getUserParameter());

        // On re-initialization, positions 0 to 4 go through the check methods, which may add steps
        // to action, instead of being assigned directly. Positions 5 onward are always re-read. In
        // the first-time branch, sign-on value "2" sets only cfg_only_sign_on_if_leader and leaves
        // cfg_initiate_sign_on at its current value.
        if(is_reInit)
        {
            //Initiate Sign-on
            checkInitiateSignon(action, (String)mandatory_user_params.elementAt(0));
            //Initiate Key Exchange
            checkInitiateKeyExchange(action, (String)mandatory_user_params.elementAt(1));
            //Initiate MAC Key Exchange
            checkInitiateMACKeyExchange(action, (String)mandatory_user_params.elementAt(2));
            //MACing On
            checkMACing((String)mandatory_user_params.elementAt(3));
            //Originator Code
            checkOriginatorCode((String)mandatory_user_params.elementAt(4));
        }
        else
        {
            //////////////////////////////////////////////////////////
            // Switch parameters on their number.  Each is checked for
            // valid value
            //Initiate Sign-on
            if (_1_ONE.equals((String)mandatory_user_params.elementAt(0)))
                cfg_initiate_sign_on = true;
            else if (_0_ZERO.equals((String)mandatory_user_params.elementAt(0)))
                cfg_initiate_sign_on = false;
            else if (_2_TWO.equals((String)mandatory_user_params.elementAt(0)))
                cfg_only_sign_on_if_leader = true;
            else
                throw new XInvalidUserParameter(
                    interchange_context, "Initiate Sign-on", (String)mandatory_user_params.elementAt(0));
            //Initiate Key Exchange
            if (_1_ONE.equals((String)mandatory_user_params.elementAt(1)))
                cfg_init_xkeys = true;
            else if (_0_ZERO.equals((String)mandatory_user_params.elementAt(1)))
                cfg_init_xkeys = false;
            else
                throw new XInvalidUserParameter(
                    interchange_context, "Initiate Key Exchange", (String)mandatory_user_params.elementAt(1));
            //Initiate MAC Key Exchange
            if (_1_ONE.equals((String)mandatory_user_params.elementAt(2)))
                cfg_init_x_mac_keys = true;
            else if (_0_ZERO.equals((String)mandatory_user_params.elementAt(2)))
                cfg_init_x_mac_keys = false;
            else
                throw new XInvalidUserParameter(
                    interchange_context, "Initiate MAC Key Exchange", (String)mandatory_user_params.elementAt(2));
            //MACing On
            if (_1_ONE.equals(((String)mandatory_user_params.elementAt(3))))
                cfg_macing_on = true;
            else if (_0_ZERO.equals(((String)mandatory_user_params.elementAt(3))))
                cfg_macing_on = false;
            else
                throw new XInvalidUserParameter(
                    interchange_context, "MACing On", (String)mandatory_user_params.elementAt(3));
            //Originator Code
            try
            {
                originator_responder_code = (String)mandatory_user_params.elementAt(4);
                // default_header is static, so the originator code set here is shared by every
                // instance of this class. Any exception from putField is reported as an invalid
                // originator code.
                default_header.putField(Header.Field.ORIGINATOR_CODE, originator_responder_code);
            }
            catch (Exception e)        
            {    
                throw new XInvalidUserParameter(
                    interchange_context, "Originator Code (Base24 headers)", (String)mandatory_user_params.elementAt(4));
            }
        }

        // Sharing group id is padded to 24 characters. FIID and network values are padded to 4.
        cfg_sharing_group_id = Pack.resize((String)mandatory_user_params.elementAt(5), 24, ' ', true);
        cfg_card_fiid = Pack.resize((String)mandatory_user_params.elementAt(6), 4, ' ', true);
        cfg_card_nwk = Pack.resize((String)mandatory_user_params.elementAt(7), 4, ' ', true);
        cfg_term_fiid = Pack.resize((String)mandatory_user_params.elementAt(8), 4, ' ', true);
        cfg_term_nwk = Pack.resize((String)mandatory_user_params.elementAt(9), 4, ' ', true);

        // Only the length of 3 is enforced here.
        cfg_settlement_currency = ((String)mandatory_user_params.elementAt(10));
        // It is necessary to ensure that the currency is 3 digits
        if (cfg_settlement_currency.length() != 3)
            throw new XInvalidUserParameter(interchange_context, "Settlement Currency",cfg_settlement_currency);
        
		// if MACing is on
		if(cfg_macing_on)
		{
			//Load the key encryption keys for this interchange, only when it's source node.
			if(interchange.isSourceNode())
			{
				// Keys are looked up by the interchange name plus the "_IKWA" and "_IOLD"
				// suffixes. For sink nodes, or when MACing is off, kwa and old_kwa are not loaded
				// here.
				kwa 		= crypto_cfg_manager.getKwa(interchange.getName()+Iso8583Base24.Constant.KeyName.SUFFIX_INBOUND_KWA);
				old_kwa		= crypto_cfg_manager.getKwa(interchange.getName()+Iso8583Base24.Constant.KeyName.SUFFIX_OLD_INBOUND_KWA);
			}//end if
		}//end if

		// A range failure thrown inside the try is caught and rethrown as the same exception type.
		// Non-numeric input is reported the same way. The accepted values are 0 to 3.
		try
		{
		    //Construct POS entry mode
		    construct_pos_entry_mode = Integer.parseInt(
                    (String)mandatory_user_params.elementAt(11));
		    if (construct_pos_entry_mode < 0 || construct_pos_entry_mode > 3)
		        throw new XInvalidUserParameter(
                        interchange_context, "Construct POS Entry Mode",(String)mandatory_user_params.elementAt(11));
		}
		catch (Exception e)
		{
            throw new XInvalidUserParameter(
                    interchange_context, "Construct POS Entry Mode",(String)mandatory_user_params.elementAt(11));
		}
		
		try
		{
		    // The interval is configured in seconds and stored in milliseconds, e.g. "30" gives
		    // 30000. The multiply is done in int, so values above 2147483 seconds overflow before
		    // widening to long.
		    echo_test_interval = 
                    new Integer(
                            Integer.parseInt((String)mandatory_user_params.elementAt(12)) * 1000).longValue();
		    // checkEchoTimer runs only on re-initialization. Any exception it throws is also
		    // reported as an invalid Echo Test Interval.
		    if(is_reInit)
		        checkEchoTimer(action);
		}
		catch (Exception e)
		{
					throw new XInvalidUserParameter(
						interchange_context, "Echo Test Interval", (String)mandatory_user_params.elementAt(12));
		}

		//convert ATM Mti 0100 to POS Mti 0200
		if (_1_ONE.equals((String)mandatory_user_params.elementAt(13)))
		    cfg_convert_atm_0100 = true;
		else if (_0_ZERO.equals((String)mandatory_user_params.elementAt(13)))
		    cfg_convert_atm_0100 = false;
		else
		    throw new XInvalidUserParameter(
                    interchange_context, "Convert ATM 0100's", String.valueOf((String)mandatory_user_params.elementAt(13)));
           
        //Chk for optional parameters  
        Enumeration enum_opt = optional_user_params.elements();
        // Only the first "opt1:" entry is processed. Later ones and all other optional entries are
        // ignored. The description is reset on every call, but cfg_is_key_generator keeps its
        // previous value when no opt1 entry is present.
        int optional_params_processed = 0;
        // The logged description when no valid opt1 entry is given.
        cfg_is_key_generator_descr = "<default:1>";
        //make sure not to exceed the number of options
        while(enum_opt.hasMoreElements() && optional_params_processed < 1)
        {
            String param_value = (String) enum_opt.nextElement();
            if(param_value.startsWith(KEY_MANAGEMENT_ROLE_PREFIX))
            {
                //Increment number of processed options
                optional_params_processed++;
                // Strips the 5-character "opt1:" prefix.
                String key_management_role = param_value.substring(5);
                if(_1_ONE.equals(key_management_role))
                {
                    cfg_is_key_generator = true;
                    cfg_is_key_generator_descr = key_management_role;
                }
                else if (_0_ZERO.equals(key_management_role))
                {
                    cfg_is_key_generator = false;
                    cfg_is_key_generator_descr = key_management_role;
                }
                else
                    throw new XInvalidUserParameter(
                            interchange_context, "Key Management Role", key_management_role);
            }
        }
         
		// This must run after the parameters are validated and before any database lookup that
		// uses source_node_name.
		getSourceNodeSinkNodeNames(interchange);

		//check for leadership methods on the interchange
		may_call_leadership_methods = true;
		// Both methods must be public and take one String for leadership calls to be allowed. If
		// either is missing, the flag is cleared.
		try
		{
			Class interchange_class = interchange.getClass();
			interchange_class.getMethod("isElectedLeader", new Class[]{java.lang.String.class});
			interchange_class.getMethod("relinquishLeadership", new Class[]{java.lang.String.class});
		}
		catch(NoSuchMethodException nsme)
		{
			may_call_leadership_methods = false;
		}
		return action;
    }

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
	 * If it changes to two, cfg_only_sign_on_if_leader becomes true; one or zero clear it again.
	 */
	protected void checkInitiateSignon(Action action, String param_value) throws Exception
	{
		// Acting only on a real change means that re-applying the current value neither
		// disconnects nor stops timers.
		if (_1_ONE.equals(param_value)) {
			if (!cfg_initiate_sign_on || cfg_only_sign_on_if_leader) {
				signed_on = false;
				// Clearing signed_on and dropping the connection makes the new setting apply from
				// the next connect and sign-on.
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_initiate_sign_on = true;
				cfg_only_sign_on_if_leader = false;
			}
		} else if (_0_ZERO.equals(param_value)) {
			if (cfg_initiate_sign_on || cfg_only_sign_on_if_leader) {
				// Turning sign-on initiation off also stops any pending automatic sign-on timer,
				// so it cannot fire after the disconnect.
				action.putTimerAction(new Action.Timer(AUTO_SIGN_ON, Action.Timer.STOP, null));
				signed_on = false;
				action.putConnectionAction(Action.Comms.DISCONNECT);
				cfg_initiate_sign_on = false;
				cfg_only_sign_on_if_leader = false;
			}
		} else if (_2_TWO.equals(param_value)) { // Sign on only if this instance is the leader.
			if (!cfg_only_sign_on_if_leader) {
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
		if (connected && echo_test_interval.intValue() > 0 && echo_test_state == Iso8583Base24.EchoTestState.IDLE)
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
			if (token_data.getTokenData(Token.TokenId._B2_EMV_REQUEST_DATA) != null || token_data.getTokenData(Token.TokenId._B3_EMV_DISCRETIONARY_DATA) != null)
				is_emv_transaction = true;
		}

		return is_emv_transaction;
	}

	@Override
	protected AActiveActiveMsgHandler newActiveActiveMsgHandler(AInterchangeDriverEnvironment interchange, int aa_msg_type) throws Exception
    {
    	if (aa_msg_type == Base24ActiveActiveSignOnMsg.MsgType._0021_SIGN_ON) { // sign-on
    		return new Base24ActiveActiveSignOnMsgHandler(this, new NodeDriverEnvAdapter(interchange));
    	} else if (aa_msg_type == Base24HashtableManager.MSG_TYPE) { // hashtable sync
    		// hash_sync is passed in as it stands; it is not created here.
    		return new ActiveActiveHashtableSyncMsgHandler(this, new NodeDriverEnvAdapter(interchange), hash_sync);
    	}

    	// Every other message type falls back to the base driver's handler.
    	return super.newActiveActiveMsgHandler(interchange, aa_msg_type);
    }

	private Base24ActiveActiveSignOnMsg constructBase24SignOnMsg(AInterchangeDriverEnvironment interchange, String release_number) throws Exception
    {
		Base24ActiveActiveSignOnMsgHandler sign_on_handler = new Base24ActiveActiveSignOnMsgHandler(this, new NodeDriverEnvAdapter(interchange));
		// The message captures the value of signed_on at the moment it is built.
		return sign_on_handler.constructMsgToActiveActivePartner(interchange.getName(), signed_on, release_number);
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
			// A failed read records the event and ends the process with a failure status, so the
			// driver never runs without its MAC message list.
			EventRecorder.recordEvent(new MacDataRetrievalFailure(new AContext[] { new ExceptionContext(e) } ));
			System.exit(1);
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

	//Protected helper class
	/**
	 * Holds information on a reject message.
	 * Result of checkIfRejectedMessage; error_field is passed to constructRejectedMessage when
	 * is_reject_msg is true.
	 * Result of checkIfRejectedMessage. error_field is meaningful only when is_reject_msg is true.
	 * Holds a reject flag and the name of the field in error, both set by the constructor.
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

	/**
	 * The switch key field of table B1 is 32 characters wide.
	 */
	static final class B1TableFieldLengths
	{
	  /**
	   * field length for table B1 field SWITCH_KEY
	   */
	  public static final int _32_SWITCH_KEY   = 32;
	}
} // Base24Bem
