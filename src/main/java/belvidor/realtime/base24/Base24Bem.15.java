package belvidor.realtime.base24;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import belvidor.realtime.base24.eventrecorder.events.RuntimeParametersLoadedBem;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.base24.xml.base24data.Base24Data;
import belvidor.realtime.base24.xml.base24data.RetrievalRefNr;
import belvidor.realtime.sdk.crypto.CryptoCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.crypto.DesKwa;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.AnsOutputStream;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.xml.XmlObjectFactory;

//--------------------
//	Class Definition
//--------------------
/**
 * Base24 BEM interchange driver.
 */
public class Base24Bem extends AInterchangeDriver8583
{
	
	//--------------------
	//	Instance Variables
	//--------------------	

	/** Timed hashtable of sink messages. */
	TimedHashtable sink_hashtable = new TimedHashtable(120000L);

	/**
	  * Contains the mandatory user parameters configured for this
		* node
		**/
		protected Vector mandatory_user_params = null;

	/**
	  * Contains the optional user parameters configured for this
		* node
		**/
	 protected Vector optional_user_params = null;

	/** Construct POS entry mode*/
	int construct_pos_entry_mode = 0;
	
	/** configuration values */
	boolean cfg_initiate_sign_on = true;
	/**
	 * Set only by Initiate Sign-on value "2".
	 */
	boolean cfg_only_sign_on_if_leader = false;
	boolean cfg_init_xkeys = true;
	boolean cfg_macing_on = false;
	boolean cfg_init_x_mac_keys = true ;
	boolean cfg_convert_atm_0100 = false; 
	/**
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
	    
    /**
     * Filled from base24_get_node, keyed by interchange name.
     */
    String source_node_name = null;
    String sink_node_name = null;

    /**
    *  This variable contains the value used as the originator/responder code in the outgoing (to the interchange)
    *  header. It corresponds to user configuration "Originator Code (Base24 headers)" in the mandatory_user_params.
    */
    String originator_responder_code = null;
    
    /** 
    *  This variable contains the echo test interval in milliseconds.
    */
    Long echo_test_interval = new Long(0);

	private boolean has_xkey_sink= false;
	private boolean has_xkey_source = false;
	/**
	 * Loaded only when MACing is on and this is a source node. Otherwise it stays null.
	 */
	protected DesKwa kwa = null; 
	protected DesKwa old_kwa = null;
	CryptoCfgManager crypto_cfg_manager = CryptoManager.getStaticConfiguration();

	protected InterchangeContext interchange_context = null;
	/**
	 * True only when the interchange exposes both leadership methods.
	 */
	protected boolean may_call_leadership_methods = false;

	//Protected helper class
	protected class RejectMessageInfo
	{
		boolean is_reject_msg;
		String error_field;
		public RejectMessageInfo(boolean is_reject_msg, String error_field)
		{
			this.is_reject_msg = is_reject_msg;
			this.error_field = error_field;
		}
	}
    
	/**
	 * Mirrors every put and remove made on sink_hashtable.
	 */
	protected Base24HashtableManager hash_sync;
	//--------------------
	//	Statics
	//--------------------
	
	/**
	 * Default header, i.e. with correct version, sub-version, etc.
	 */
	static Header default_header;

	/**
	 * The key of the Base24 XML inside the structured data.
	 */
	private static String DTD_NAME = "Base24Data";
	
	/**
	 * Maps a Base24 CAVV result code to the value put in private field 30.
	 */
	private static Hashtable valid_post_cavv_rslt_codes;	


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
		String token_field = (String)msg.getField(63);

		if(token_field != null)
		{
			String cavv_rslt = null;
			TokenData token_data = new TokenData();
			token_data.fromMsg(token_field);
			// Field 33 of the tranmgr message is untouched when field 63 or its C0 token is
			// absent.
			if(token_data.getTokenData("C0") != null)
			{
				Pos51Token pos51_token = new Pos51Token();		
				pos51_token.fromMsg(token_data.getTokenData("C0"));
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
		hash_sync.addPutOperation("sink_hashtable", key, sink_save_data.toString());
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
		hash_sync.addRemoveOperation("sink_hashtable", key);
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
        if (runtime_params.length < 14)
            throw new XIncorrectNrOfUserParameters(
            interchange_context, String.valueOf(14), String.valueOf(runtime_params.length), interchange.getUserParameter());
        // Mandatory parameters are addressed by position among the non-optional entries only, so
        // optional entries may appear anywhere without shifting indices 0 to 13.
        mandatory_user_params = new Vector(14);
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
            if ("1".equals((String)mandatory_user_params.elementAt(0)))
                cfg_initiate_sign_on = true;
            else if ("0".equals((String)mandatory_user_params.elementAt(0)))
                cfg_initiate_sign_on = false;
            else if ("2".equals((String)mandatory_user_params.elementAt(0)))
                cfg_only_sign_on_if_leader = true;
            else
                throw new XInvalidUserParameter(
                    interchange_context, "Initiate Sign-on", (String)mandatory_user_params.elementAt(0));
            //Initiate Key Exchange
            if ("1".equals((String)mandatory_user_params.elementAt(1)))
                cfg_init_xkeys = true;
            else if ("0".equals((String)mandatory_user_params.elementAt(1)))
                cfg_init_xkeys = false;
            else
                throw new XInvalidUserParameter(
                    interchange_context, "Initiate Key Exchange", (String)mandatory_user_params.elementAt(1));
            //Initiate MAC Key Exchange
            if ("1".equals((String)mandatory_user_params.elementAt(2)))
                cfg_init_x_mac_keys = true;
            else if ("0".equals((String)mandatory_user_params.elementAt(2)))
                cfg_init_x_mac_keys = false;
            else
                throw new XInvalidUserParameter(
                    interchange_context, "Initiate MAC Key Exchange", (String)mandatory_user_params.elementAt(2));
            //MACing On
            if ("1".equals(((String)mandatory_user_params.elementAt(3))))
                cfg_macing_on = true;
            else if ("0".equals(((String)mandatory_user_params.elementAt(3))))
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
				kwa 		= crypto_cfg_manager.getKwa(interchange.getName()+"_IKWA");
				old_kwa		= crypto_cfg_manager.getKwa(interchange.getName()+"_IOLD");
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
		if ("1".equals((String)mandatory_user_params.elementAt(13)))
		    cfg_convert_atm_0100 = true;
		else if ("0".equals((String)mandatory_user_params.elementAt(13)))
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
            if(param_value.startsWith("opt1:"))
            {
                //Increment number of processed options
                optional_params_processed++;
                // Strips the 5-character "opt1:" prefix.
                String temp = param_value.substring(5);
                if("1".equals(temp))
                {
                    cfg_is_key_generator = true;
                    cfg_is_key_generator_descr = temp;
                }
                else if ("0".equals(temp))
                {
                    cfg_is_key_generator = false;
                    cfg_is_key_generator_descr = temp;
                }
                else
                    throw new XInvalidUserParameter(
                            interchange_context, "Key Management Role", temp);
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
			Class cl = interchange.getClass();
			cl.getMethod("isElectedLeader", new Class[]{java.lang.String.class});
			cl.getMethod("relinquishLeadership", new Class[]{java.lang.String.class});
		}
		catch(NoSuchMethodException nsme)
		{
			may_call_leadership_methods = false;
		}
		return action;
    }



}
