package belvidor.realtime.base24;

import java.util.Hashtable;
import belvidor.realtime.base24.eventrecorder.events.MacAuthenticationFailed;
import belvidor.realtime.base24.eventrecorder.events.MacMissing;
import belvidor.realtime.sdk.crypto.DesKwa;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.AInterchangeDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Interchange driver translating between TranMgr Iso8583Post messages and remote Base24 messages.
 * It verifies inbound MACs with kwa, falling back to old_kwa.
 */
public class Base24Bem extends AInterchangeDriver8583
{
	// Configuration and state ------------------------------------------------
	boolean			cfg_macing_on 			= false;
	/**
	 * Placed in the responder code of every header built for the remote from a received or echoed
	 * header.
	 */
	String 			originator_responder_code	= null;
	/**
	 * Used uncapped in headers this node originates. Headers answering the remote use
	 * getReleaseNumberForHeaderToRemote instead.
	 */
	String			release_number_sink		= Iso8583Base24.Constant.REL_NR_60;

	protected DesKwa		kwa				= null;			
	protected DesKwa		old_kwa 		= null;

	/**
	 * Its name is used as the context of MAC events, so it must be set before checkMAC can record
	 * one.
	 */
	private AInterchangeDriverEnvironment interchange = null;
	
	static Header default_header;
	
	private static Hashtable mac_messages = new Hashtable();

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
			String pos_indicator = msg.getField(59).substring(0,2);
			if(Header.ProductIndicator.ATM.equals(pos_indicator))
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
		if (!"MAC_OK".equals(mac_status))
		{	
			if ("MAC_MISSING".equals(mac_status))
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
        	if (!"MAC_OK".equals(mac_status))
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
	 * @param	response_code		the header status to set     
	 * @return	the Action returning the message to the remote
	 */
	protected Action rejectMessageOnMACFailure(Iso8583				msg_from_remote,
                                           	   java.lang.String		response_code) throws Exception
	{
		//
		// Turn the message around and send it back to its originator
		//
		msg_from_remote.putMsgType(msg_from_remote.getMsgType() | 0x9000);

		((Iso8583Base24)msg_from_remote).getHeader().putField(Header.Field.STATUS, 
															response_code);

		// By this point the type has 0x9000 or-ed in, e.g. 0200 becomes 9200. ATM messages, judged
		// by the header product indicator, get response code N0 and all others get 88.
		msg_from_remote.putField(39, 
								isAtmMsgFromInterchange(((Iso8583Base24)msg_from_remote).getHeader())
								? "N0"
								: "88");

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
	* getReleaseNumberForHeaderToRemote(Header network_header)
	* Return the lesser of Iso8583Base24.Constant.REL_NR_60 and the release 
	* number in the given header
	*/
	protected String getReleaseNumberForHeaderToRemote(Header network_header)
	{
		String release_no_from_remote = network_header.getField(Header.Field.RELEASE_NUMBER);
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

		// Only the transaction type comes from the POS echo data; the from and to accounts are
		// kept from the TranMgr processing code.
		msg_to_remote.putProcessingCode(processingCodeSwapAccountsIfCreditTransaction(new ProcessingCode(tran_type, tm_proc_code.getFromAccount(), tm_proc_code.getToAccount())));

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
			// The literal comes first, so an unset field 25 only fails the test and does not
			// throw.
			if("08".equals(msg.getField(25)))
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
		String avail_bal = msg.getField(4);
	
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
				avail_bal = getPosAmountTransactionFromEchoData(msg);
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
						avail_bal = getPosAmountTransactionFromEchoData(msg);
					}
					else
					{
						if (msg.isFieldSet(54))
						{
							avail_bal = constructAvailableAmtToRemote(msg);
						}
						//	fall back to the transaction amount
						if (avail_bal == null)
						{
							avail_bal = msg.getField(4);
						}
					}
				}
			}

			msg_to_remote.putField(4, avail_bal);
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

}
