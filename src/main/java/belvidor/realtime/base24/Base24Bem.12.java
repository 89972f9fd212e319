package belvidor.realtime.base24;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.OriginalDataElements;
import belvidor.realtime.sdk.message.bitmap.PosData;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.ReplacementAmounts;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Base24 BEM converter.
 */
public class Base24Bem extends AInterchangeDriver8583 {

	/**
	 * Selects the POS entry mode rule in constructPosEntryModeToTranmgr. Values 0 to 3 have a
	 * meaning there.
	 */
	int construct_pos_entry_mode = 0;
	String cfg_receiving_inst_id_code = "";
	protected static final String _0000000000_TEN_ZEROES;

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
		token_data.putTokenData("06", constructPinChangeTokenToRemote(msg));
		token_data.putTokenData("B2", constructEmvReqDataTokenToRemote(msg));
		token_data.putTokenData("B3", constructEmvDiscDataTokenToRemote(msg));
		token_data.putTokenData("B4", constructEmvStatusDataTokenToRemote(msg, msg_to_remote));
		token_data.putTokenData("BJ", constructEmvIssuerScriptResultsDataTokenToRemote(msg));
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
		token_data.putTokenData("B5", constructEmvRspDataTokenToRemote(msg));
		token_data.putTokenData("B6", constructEmvScriptDataTokenToRemote(msg));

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
		String pin_entry_mode = "00";
		String pin_entry_capability = "0";

		// Mode 0 takes the PAN entry mode and PIN capability from field 22. Without field 22 it
		// keeps the 00 and 0 defaults. Any value outside 0 to 3 also keeps the defaults.
		if (construct_pos_entry_mode == 0 && msg.isFieldSet(22)) {
			pin_entry_mode = msg.getPosEntryMode().getPanEntryMode();
			pin_entry_capability = msg.getPosEntryMode().getPinEntryCapability();
		}

		// Modes 1 and 3 derive the entry mode: 95 for EMV and 02 otherwise. Capability comes from
		// field 22, or becomes 1 when only a PIN block (field 52) is present. Otherwise it stays
		// 0.
		if (construct_pos_entry_mode == 1 || construct_pos_entry_mode == 3) {
			if (isEmvTransaction((Iso8583Base24) msg))
				pin_entry_mode = "95";
			else
				pin_entry_mode = "02";
			if (msg.isFieldSet(22))
				pin_entry_capability = msg.getPosEntryMode().getPinEntryCapability();
			else if (msg.isFieldSet(52))
				pin_entry_capability = "1";
		}
		// Mode 2 re-reads field 22 and then remaps it. Mode 3 remaps the derived value, so mode 3
		// always ends as 05 for EMV or 90 otherwise.
		if (construct_pos_entry_mode == 2 || construct_pos_entry_mode == 3) {
			if (construct_pos_entry_mode == 2 && msg.isFieldSet(22)) {
				pin_entry_mode = msg.getPosEntryMode().getPanEntryMode();
				pin_entry_capability = msg.getPosEntryMode().getPinEntryCapability();
			}
			// map "95" to "05" and "02" to "90"
			if (pin_entry_mode.equals("95"))
				pin_entry_mode = "05";
			else if (pin_entry_mode.equals("02"))
				pin_entry_mode = "90";
		}
		// This runs for every mode, so 80 never reaches TM, whatever its source.
		if (pin_entry_mode.equals("80"))
			pin_entry_mode = "90";
		msg_to_tranmgr.putPosEntryMode(new PosEntryMode(pin_entry_mode, pin_entry_capability));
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

} // Base24Bem
