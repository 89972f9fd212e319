package belvidor.realtime.base24;

import belvidor.realtime.base24.hashtablestate.Base24HashtableManager;
import belvidor.realtime.sdk.crypto.DesKwa;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.PosDataCode;
import belvidor.realtime.sdk.message.bitmap.PosEntryMode;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.node.AInterchangeDriver8583;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.PersistentTimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;
import belvidor.realtime.sdk.xml.iccdata.IccRequest;
import belvidor.realtime.sdk.xml.iccdata.IccResponse;

public class Base24Bem extends AInterchangeDriver8583 {

    protected DesKwa kwa = null;

    private PersistentTimedHashtable pos_add_data_snk_hash;
    private PersistentTimedHashtable pos_add_data_src_hash;

    protected Base24HashtableManager hash_sync;

    /**
     * Field 63 is written and cached only when at least one of the B5, B6 or C0 tokens is counted.
     * The put is also recorded with hash_sync under the table name.
     */
    public void constructPosTokenDataToRemoteSource(Iso8583Post msg, Iso8583Base24 msg_to_remote) throws Exception {
        TokenData token_data = new TokenData();

        token_data.putTokenData("B5", constructEmvRspDataTokenToRemote(msg));
        token_data.putTokenData("B6", constructEmvScriptDataTokenToRemote(msg));
        token_data.putTokenData("C0", constructC0TokenToRemote(msg));

        if (token_data.getNumTokens() > 0) {
            msg_to_remote.putField(63, Transform.getString(token_data.toMsg()));

            String key = msg.getPrivField(2);
            String value = Transform.getString(token_data.toMsg());

            // The entry is stored under private field 2. The 0430 path reads this table with a key
            // built from fields 13, 12, "0200" and the echoed retrieval reference number, so it
            // only gets a hit when both keys have the same form.
            pos_add_data_src_hash.put(key, value);
            hash_sync.addPutOperation("pos_add_data_src_hash", key, value);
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

            pin_data.putField("New Pin Format ", "1");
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
                    emv_status.putField("Last-Emv-Stat", "1");
                } else {
                    emv_status.putField("Last-Emv-Stat", "0");
                }
            } else {
                emv_status.putField("Last-Emv-Stat", Pack.resize("", 1, '0', true));
            }
            emv_status.putField("Data-Suspect", "0");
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
                int num_elts = size / 10;

                emv_iss_scr_rslts.putField("Num-Iss-Script-Rslts", Integer.toString(num_elts));
                emv_iss_scr_rslts.putField("User-Fld1", "0");
               
                String temp;
                String iss_scr_proc_rslt;
                String iss_scr_seq;
                String iss_scr_id;
                String iss_scr_rslts_final = "";
                int offset = 0;
                // Each result is 10 characters: result, sequence and an 8-character script id
                for(int diff = size - offset; diff >= 10; diff = size - offset) {
                    temp = iss_scr_rslts_unmod.substring(offset, offset + 2);
                    offset += 2;

                    iss_scr_proc_rslt = temp.substring(0, 1);
                    iss_scr_seq = temp.substring(1, 2);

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
            Token token = new Token(80);

            // Each byte of private field 29 becomes two hex characters, which are sent as ASCII
            // under tag C6.
            String _3dsecure_presentation_field = Transform.represent(msg.getPrivField(29), Transform.Representation.BINARY, Transform.Representation.HEX);

            token.setValues("C6", Transform.getData(_3dsecure_presentation_field, Transform.Encoding.ASCII));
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
            pos51_token.putField("CVD Field Present", "1");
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
            temp_field_value = "1";
            // Operating environment 0 maps to 2, and 1 or 3 map to 0. Every other value, null
            // included, maps to 1.
            if("0".equals(oper_env)) {
                temp_field_value = "2";
            } else if("1".equals(oper_env) || "3".equals(oper_env)) {
                temp_field_value = "0";
            }
            pos_data_token.putField("Terminal Attended", temp_field_value);

            //Trx. Location
            temp_field_value = "2";
            // Operating environment 0 maps to 3, 1 or 2 map to 0, and 3 or 4 map to 1. Anything
            // else maps to 2.
            if("0".equals(oper_env)) {
                temp_field_value = "3";
            } else if("1".equals(oper_env)
                || "2".equals(oper_env)) {
                temp_field_value = "0";
            } else if("3".equals(oper_env)
                || "4".equals(oper_env)) {
                temp_field_value = "1";
            }
            pos_data_token.putField("Terminal Location", temp_field_value);
           
            //Transaction Status
            temp_field_value = "0";
            // The first match wins: condition code 06, then auth entity 4, then private field 15,
            // then the auth profile reason or field 56 "1000".
            if("06".equals(pos_cond_code)) {
                temp_field_value = "4";
            } else if("4".equals(auth_entity)) {
                temp_field_value = "1";
            } else if(msg.isPrivFieldSet(15) ) {
                temp_field_value = "6";
            }
            else if((msg.isPrivFieldSet(6) && "2".equals(msg.getAuthProfile().getReason())) ||
                    (msg.isFieldSet(56) && msg.getField(56).equals("1000"))) {
                temp_field_value = "5";
            }
            pos_data_token.putField("Transaction Status", temp_field_value);

            //Transaction Security
            temp_field_value = "0";
            if("03".equals(pos_cond_code) || "11".equals(pos_cond_code)) {
                temp_field_value = "1";
            }
            else if("10".equals(pos_cond_code)) {
                temp_field_value = "2";
            }
            pos_data_token.putField("Transaction Security", temp_field_value);

            //Cardholder Activated Terminal
            temp_field_value = "0";
            String termType = pdc.getTerminalType();
            if("17".equals(termType)) {
                temp_field_value = "2";
            } else if("08".equals(termType)) {
                temp_field_value = "5";
            } else if("90".equals(termType) || "91".equals(termType) || "92".equals(termType) || "93".equals(termType)
                    ||"94".equals(termType) || "95".equals(termType) || "96".equals(termType)) {
                temp_field_value = "6";
            } else if("05".equals(termType)) {
                temp_field_value = "7"; 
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
            temp_field_value = "0";
            String authType = pdc.getCardholderAuthMethod();
            if("1".equals(authType)) {
               temp_field_value = "2"; 
            } else if("2".equals(authType)) {
                temp_field_value = "1"; 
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
            return "4";

        } else if ("2".equals(cardh_pres)) {
            return "1";

        } else if ("3".equals(cardh_pres)) {
            return "1";

        } else if ("4".equals(cardh_pres)) {
            return "2";

        } else {//default
            return "0";
        }
    }

    /**
     * Only condition code "08" counts as MOTO; null returns false.
     */
    protected boolean isMotoTransaction(String pos_cond_code_from_tm)
    {
        if ("08".equals(pos_cond_code_from_tm)) {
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
               
                String send_crd_back = "N";
                String send_put_data = "N";
                String issuer_script_template = getIssuerScriptTemplate(icc_rsp);

                if(issuer_script_template != null) {
                    StreamMessage script_data = null;

                    // A template starting with tag 9F18 is parsed with a script header, anything
                    // else without one. A template shorter than 4 characters makes substring
                    // throw.
                    if("9F18".equals(issuer_script_template.substring(0, 4))) {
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
                                if("8C".equals(cla) || "84".equals(cla)) {
                                    if("24".equals(ins)) {
                                        if(command.isFieldSet("DATA")) {
                                            send_crd_back = "C";
                                        } else {
                                            send_crd_back = "U";
                                        }
                                    } else if("16".equals(ins)) {
                                        send_crd_back = "Y";
                                    }
                                } else if("04".equals(cla)) {
                                    if("DA".equals(ins)) {
                                        send_put_data = "Y";
                                    }
                                }
                            }
                        }
                    }
                }
                emv_rsp.putField("Send-Crd-Blk", send_crd_back);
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
}
