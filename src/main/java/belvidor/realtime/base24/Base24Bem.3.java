package belvidor.realtime.base24;

import belvidor.realtime.base24.eventrecorder.events.AtmMsgFromTmNotSupported;
import belvidor.realtime.base24.eventrecorder.events.MsgTypeNotSupported;
import belvidor.realtime.base24.eventrecorder.events.SinkHashtableRetrievalFailed;
import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.MessageContext;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;

public class Base24Bem extends AInterchangeDriver8583
{

	/**
	 * Off by default, so ATM authorization requests from tranmgr are refused unless conversion is
	 * enabled.
	 */
	boolean cfg_convert_atm_0100 = false;
	/**
	 * Decides which side of the key exchange this node plays. It drives the NMI 161/162 routing in
	 * both network management handlers.
	 */
	boolean cfg_is_key_generator = true;
	
	protected InterchangeContext interchange_context = null;
	
	protected Base24HashtableManager hash_sync; 
	
	

	/**
	 * Result of checkIfRejectedMessage. error_field is meaningful only when is_reject_msg is true.
	 */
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
		// Unlike the other recon handlers, which build a response header from the incoming header,
		// this one uses a freshly built request header.
		msg_to_remote.putHeader(constructHeaderForNwkReqMsg());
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
		else if ("161".equals(nmi))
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
		else if ("162".equals(nmi))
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
		else if ("162".equals(nmi))
		{
			// Responses use the reverse of the request mapping: a 162 response is expected only by
			// the key generator, and a 161 response only by the other side.
			if (cfg_is_key_generator)
			{
				action = processKeyExchangeReqRspFromInterchange(interchange, (Iso8583Base24) msg);
			}
			else
			{
				throw new XUnsupportedNmiForKeyExchangeMaster(interchange_context, 2064, nmi, msg.toMsg());
			}
		}
		else if ("161".equals(nmi))
		{
			if (cfg_is_key_generator == false)
			{
				action = processChangeKeyReqRspFromInterchange(interchange, (Iso8583Base24) msg);
			}
			else 
			{
				throw new XUnsupportedNmiForKeyExchangeSlave(interchange_context, 2064, nmi, msg.toMsg());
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



}
