package belvidor.realtime.base24;

import java.util.Hashtable;
import belvidor.realtime.base24.eventrecorder.events.InvalidSecurityRelatedControlInfo;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeFailed;
import belvidor.realtime.base24.eventrecorder.events.KeyExchangeInitiated;
import belvidor.realtime.base24.eventrecorder.events.MacKeyExchangeFailed;
import belvidor.realtime.base24.eventrecorder.events.SignedOff;
import belvidor.realtime.base24.eventrecorder.events.SignedOn;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Belvidor interchange driver for the Base24 protocol.
 */
public class Base24Bem extends AInterchangeDriver8583
{	

	
	//Initiate PIN key exchange on sign-on
    boolean cfg_init_xkeys = true;      	
	//Initiate MAC key exchange on sign-on
    boolean cfg_init_x_mac_keys = true;  
	//true - this node generates the keys; false - keys are requested from the remote node
    boolean cfg_is_key_generator = true;  
	
	//Additional data (field 48) included in sign-on messages to the remote node
    String cfg_additional_data = null;
	
	//default release number for sink direction
    String release_number_sink = Iso8583Base24.Constant.REL_NR_60;

	
    //Are we signed on?
    protected boolean signed_on = false;

    
    //Has key exchange completed?
    private boolean has_xkey_sink = false;
    /**
     * At sign-on, PIN key exchange for a direction is started only while its flag is false.
     */
    private boolean has_xkey_source = false;
    
    /** Key exchange source session key org. */
    private String key_exchange_source_org = "0000";

    /** Key exchange source session key rcv. */
    private String key_exchange_source_rcv = "1111";
    
    protected InterchangeContext interchange_context = null;

	
    // Synchronises hashtables with the active/active partner
    protected Base24HashtableManager hash_sync;
    
    /**
     * Delay before retrying when this node requests keys from the remote instead of generating
     * them.
     */
    private static final Long SCHEDULE_KEY_EXCHANGE_TIME;
    /**
     * Delay before retrying key exchange when active/active leadership is not yet known.
     */
    private static final Long LEADERSHIP_RETRY_TIME;
    
	 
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
        if (Integer.parseInt(release_number_from_remote) < Integer.parseInt(release_number_sink))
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
               	action.putTimerAction(new Action.Timer("key exchange leadership signon req", LEADERSHIP_RETRY_TIME, null));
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
            			// started at sign-on, and '1' at 493, 507 and 539 marks one started by a
            			// key request. The check digits (120) and field 123 follow the prefix.
            			action.putTimerAction(new Action.Timer("sink node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '0' + base24_msg.getField(120) + base24_msg.getField(123)));
            			recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {"sink node key (Acquirer Working Key)"}));
            		}
        		}
        		else	//Remote will be key generator, request keys instead
        		{
        			// The pair matches the field 53 codes used in this class: key type 00 (PIN)
        			// and direction 01 (sink).
        			base24_msg = constructNodeExchangeKeyReqMsgToRemote("00","01");
        			action.putMsgToRemote (base24_msg);
        			// When the remote generates keys, the timer uses SCHEDULE_KEY_EXCHANGE_TIME
        			// and carries only the Character '0', with no check digits.
        			action.putTimerAction(new Action.Timer("sink node key exchange", SCHEDULE_KEY_EXCHANGE_TIME, '0'));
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
            			action.putTimerAction(new Action.Timer("source node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '0' + base24_msg.getField(120) + base24_msg.getField(123)));
            			recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {"source node key (Issuer Working Key)"}));
            		}
      		
        		}
        		else	//Remote will be key generator, request keys instead
        		{
        			// Key type 00 (PIN) with direction 02 (source), in the field 53 codes used in
        			// this class.
        			base24_msg = constructNodeExchangeKeyReqMsgToRemote("00","02");
        			action.putMsgToRemote (base24_msg);
        			action.putTimerAction(new Action.Timer("source node key exchange", SCHEDULE_KEY_EXCHANGE_TIME, '0'));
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
        		// The message is assigned inside the argument so it can still be read for the
        		// timer data on the next line.
        		action.putMsgToRemote (base24_msg = constructSourceNodeExchangeKwaMsgToRemote(interchange));
        		action.putTimerAction(new Action.Timer("inbound mac key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '0' + base24_msg.getField(120) + base24_msg.getField(123)));
        		recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {"MAC key (Message Authentication Key)"}));
        	} 		
        	else	//Remote will be key generator, request keys instead
        	{
        		// Key type 01 (MAC) with direction 02 (source), in the field 53 codes used in this
        		// class.
        		base24_msg = constructNodeExchangeKeyReqMsgToRemote("01","02");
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
    	action.putTimerAction(new Action.Timer("source node key exchange",  Action.Timer.STOP, null));
    	action.putTimerAction(new Action.Timer("sink node key exchange",    Action.Timer.STOP, null));
    	action.putTimerAction(new Action.Timer("inbound mac key exchange",  Action.Timer.STOP, null));
    	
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
		if (interchange.isSourceNode()  &&  ("02".equals(key_direction)  ||  "03".equals(key_direction)))
		{
		   	String key_type = msg.getField(53).substring(0, 2);
		  
			
		   	//PIN working key (issuer working key)
		   	if ("00".equals(key_type))
		   	{		
	    		Iso8583Base24 source_msg = constructSourceNodeExchangeKwpMsgToRemote(interchange);

                /* sync hashtable to partner */
                hash_sync.syncHashtablesToPartner(interchange, action);
		   		
		    	if (source_msg != null)
		    	{
		    		action.putMsgToRemote(source_msg);
		       	    action.putTimerAction(new Action.Timer("source node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '1' + source_msg.getField(120) + source_msg.getField(123)));
		    		recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {"source node key (Issuer Working Key)"}));
		    	}

		   	}
		   	else if ("01".equals(key_type))
		   	{
		   		// Without MACing, no MAC key is sent, but the response to the request still
		   		// carries "00" from constructNwrkMngMsgRspToRemote.
		   		if (isMACingEnabled())
		   		{
			    	Iso8583Base24 source_msg = constructSourceNodeExchangeKwaMsgToRemote(interchange);

			    	if (source_msg != null)
			    	{
			    		action.putMsgToRemote(source_msg);
			       	    action.putTimerAction(new Action.Timer("inbound mac key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '1' + source_msg.getField(120) + source_msg.getField(123)));
			    		recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {"MAC key (Message Authentication Key)"}));
			    	}
			    	else
			        	recordEvent(new KeyExchangeFailed(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {"MAC key (Message Authentication Key)"}));
		   					     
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
		if (interchange.isSinkNode() &&  ("01".equals(key_direction)  ||  "03".equals(key_direction)))
		{
			//Key direction(sink) 
	    	Iso8583Base24 sink_msg = constructSinkNodeExchangeKwpMsgToRemote(interchange);

            /* sync hashtable to partner */
            hash_sync.syncHashtablesToPartner(interchange, action);


	    	if (sink_msg != null)
	    	{
	    		action.putMsgToRemote(sink_msg);
	    		action.putTimerAction(new Action.Timer("sink node key exchange", Iso8583Base24.Constant.KEY_EXCHANGE_WAIT_TIME, '1' + sink_msg.getField(120) + sink_msg.getField(123)));
	    		recordEvent(new KeyExchangeInitiated(new AContext[] {new InterchangeContext(interchange.getName())}, new String[] {"sink node key (Acquirer Working Key)"}));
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
		if (!crypto_service_msg.containsKey("KD"))
			throw new XCryptoServiceMsgFormat(interchange_context, "Iso8583Base24.CRYPTO_SERVICE_MSG.KD", msg.getField(123));
		new_key = (String) crypto_service_msg.get("KD");

	
		//keys
		boolean source_processing_done = false;
        boolean sink_processing_done   = false;

        
		if (interchange.isSourceNode()  &&  ("02".equals(key_direction)  ||  "03".equals(key_direction)))
        {
			source_processing_done = true;			
        	
        	// Source variables are updated before the key type is checked, so an unknown type
        	// throws after they have changed.
        	updateSourceVariablesFromCryptoServiceMessage((Iso8583Base24)msg);
        	
			//SWITCH on key type
			if ("01".equals(key_type))    //MAC key
			{
				processNewIncomingSourceKWA(interchange, new_key, check_digits, msg_to_remote, action);
			}
			else if ("00".equals(key_type))
			{
				processNewIncomingSourceKWP(interchange, new_key, check_digits, msg_to_remote, action);
			}
        	else
        	{
        		throw new XInvalidSecurityRelatedControlInfo(interchange_context, msg.getField(53), msg.toMsg());
        	}
        }
        
        // The sink side accepts only PIN keys (type 00). A MAC key for the sink direction throws.
        if (interchange.isSinkNode()  &&  ("01".equals(key_direction)  ||  "03".equals(key_direction)))
        {
			sink_processing_done = true;
    	
        	updateSinkVariablesFromCryptoServiceMessage((Iso8583Base24)msg);
        	
        	if ("00".equals(key_type))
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
			crypto_service_message.put("RCV", key_exchange_source_rcv);
			crypto_service_message.put("ORG", key_exchange_source_org);
			crypto_service_message.put("MCL", "ESM");
			crypto_service_message.put("ERF", "C");   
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
 
}
