package belvidor.realtime.base24;

import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.base24.xml.base24data.Base24Data;
import belvidor.realtime.base24.xml.base24data.RetrievalRefNr;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.CardAcceptorNameLocation;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.PosGeographicData;
import belvidor.realtime.sdk.message.bitmap.ProcessingCode;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.PersistentTimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.XmlObjectFactory;

/**
 * Builds the fields of messages sent to the remote Base24 side from messages received from the
 * transaction manager. The cfg_ fields supply fixed values that are copied into the built
 * structures, and they are sent as they are, even when null.
 */
public class Base24Bem extends AInterchangeDriver8583 {
	String cfg_sharing_group_id = null;
	String cfg_card_fiid = null;
	String cfg_card_nwk = null;
	String cfg_term_fiid = null;
	String cfg_term_nwk = null;

	/**
	 * Holds the field 63 token string of each sink request, keyed by private field 2. It is
	 * written only in constructPosTokenDataToRemoteSink.
	 */
	private PersistentTimedHashtable pos_add_data_snk_hash;

	protected Base24HashtableManager hash_sync;

	// key of the Base24 data in the structured data
	private static String DTD_NAME = "Base24Data";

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
		if (svc_code != null && ("2".equals(svc_code.substring(0, 1)) || "6".equals(svc_code.substring(0, 1)))
				&& pan_entry_mode != null && ("02".equals(pan_entry_mode) || "90".equals(pan_entry_mode))) {
			if (card_data_input_cap != null && "5".equals(card_data_input_cap)) {
				pos_entry_mode.putPanEntryMode("80");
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

		String bit_fields = pos_echo_data.getField("Bit Flags");
		// Comparing against the "1" literal keeps an absent Bit Flags value from failing, and in
		// that case field 25 is not sent.
		if ("1".equals(bit_fields))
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
		return inputPAN + "=" + inputExpDate + "0000000000" + cvv2;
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
		token_data.putTokenData("B2", constructEmvReqDataTokenToRemote(msg));

		// EMV DISC TOKEN
		token_data.putTokenData("B3", constructEmvDiscDataTokenToRemote(msg));

		// EMV STATUS TOKEN
		token_data.putTokenData("B4",
				constructEmvStatusDataTokenToRemote(msg, msg_to_remote));

		// 3D SECURE TOKEN
		token_data.putTokenData("C6",
				construct3DSecureDataTokenToRemote(msg));

		// C0 TOKEN
		token_data.putTokenData("C0",
				constructC0TokenToRemote(msg));
		
		//ISSUER SCRIPT RES TOKEN
		token_data.putTokenData("BJ",
				constructEmvIssuerScriptResultsDataTokenToRemote(msg)); 
		
		// C4 TOKEN
		token_data.putTokenData("C4",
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
			hash_sync.addPutOperation("pos_add_data_snk_hash", key, value);
		}
	}


}
