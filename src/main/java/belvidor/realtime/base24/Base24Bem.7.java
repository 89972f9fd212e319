package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;

/**
 * Each process method builds a new Iso8583Base24 for the remote node from one Iso8583Post received
 * from the Transaction Manager. Header, message type and fields are all set on that new message,
 * and the method returns it.
 */
public class Base24Bem extends AInterchangeDriver8583
{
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
}
