package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.node.Action;

/**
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
public class Base24Bem extends AInterchangeDriver8583 {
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

	
}
