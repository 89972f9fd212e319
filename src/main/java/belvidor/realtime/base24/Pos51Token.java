/*
 * Describes the 26-character POS token stream, made of twelve fixed-width alphanumeric-special
 * fields, and wraps it in a token tagged with the C0 identifier. The static block registers the
 * formatters in order in one shared container. The constructor fills every field with spaces of
 * its full width, so toMsg produces a complete token even when the caller sets nothing. The Moto
 * codes and CVD_FIELD_PRESENT give named values for callers.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.Convert;

/** 
 * 
 * POS token (C0) stream specification. All fields are initialised
 * to spaces on construction.
 * 
 */
public class Pos51Token extends StreamMessage {
    /**
     * The same strings are used as the formatter names and as the keys in the constructor's
     * putField calls, so all three places must match.
     */
    public static class Field {
    	public static final String _01_CVD_FLD                          = "CVD Field";          	// Ans4
        public static final String _02_RESUB_STAT                       = "Resubmission Status";
        public static final String _03_RESUB_CNTR                       = "Resubmission Counter";
        public static final String _04_TERM_POSTAL_CODE                 = "Terminal Postal Code";
        public static final String _05_E_COM_FLAG                       = "Ecom Flag";
        public static final String _06_CMRCL_CRD_TYP                    = "Commercial Card Type";
        public static final String _07_ADD_DATA_IND                     = "Additional Data Indicator";
        public static final String _08_CVD_FLD_PRESENT                  = "CVD Field Present";
        public static final String _09_SAF_OR_FORCE_POST                = "SAF or Force Post";
        public static final String _10_AUTH_COLL_IND                	= "Authentication Collection Indicator";
        public static final String _11_FRD_PRN_FLAG                		= "Fraud Prone Flag";
        public static final String _12_CAVV_RSLT_CODE                	= "CAVV Result Code";
        
    }
    /**
     * Codes 0 to 4 for a mail or telephone order indicator. None of the formatters in this class
     * uses this name.
     */
    public static class Moto {
        public static final String _0_NOT_MOTO_TRAN                  	= "0";                        
        public static final String _1_SINGLE_TRAN                      	= "1";                             
        public static final String _2_RECURRING_TRAN                    = "2";
        public static final String _3_INSTALLMENT_PAYMENT               = "3";
        public static final String _4_UNKNOWN                           = "4";
    }
    /**
     * A one-character value that fits the CVD Field Present field.
     */
    public static final String CVD_FIELD_PRESENT                        = "1";
    /**
     * Each putField call resizes an empty string to the field's width with space padding; for
     * example, the Terminal Postal Code gets ten spaces.
     */
    public Pos51Token()  {
    	super(Pos51Token.MAX_SIZE, Pos51Token.stream);
    	
    	// These widths must match the widths in the static block, otherwise a blank value would
    	// not fill its field exactly.
    	putField("CVD Field", Convert.resize("", 4, ' ', true));
    	putField("Resubmission Status", Convert.resize("", 1, ' ', true));
    	putField("Resubmission Counter", Convert.resize("", 3, ' ', true));
    	putField("Terminal Postal Code", Convert.resize("", 10, ' ', true));
    	putField("Ecom Flag", Convert.resize("", 1, ' ', true));
    	putField("Commercial Card Type", Convert.resize("", 1, ' ', true));
    	putField("Additional Data Indicator", Convert.resize("", 1, ' ', true));
    	putField("CVD Field Present", Convert.resize("", 1, ' ', true));
    	putField("SAF or Force Post", Convert.resize("", 1, ' ', true));
    	putField("Authentication Collection Indicator", Convert.resize("", 1, ' ', true));
    	putField("Fraud Prone Flag", Convert.resize("", 1, ' ', true));
    	putField("CAVV Result Code", Convert.resize("", 1, ' ', true));
    }
    /**
     * The serialized body is wrapped in a token sized to MAX_SIZE under the C0 identifier.
     */
    public byte[] toMsg() throws XStreamBase {
        Token token = new Token(Pos51Token.MAX_SIZE);
        token.setValues(Token.TokenId._C0_BASE24_POS_RELEASE_5_1_TOKEN, super.toMsg());
        return token.toMsg();
    }    
    /**
     * Shared by every instance and declared before the static block, so it already exists when the
     * block adds fields to it.
     */
    private static StreamFormatterContainer stream = new StreamFormatterContainer();
    /**
     * 4 + 1 + 3 + 10 for the first four fields, plus eight one-character fields, gives 26.
     */
    private static final int MAX_SIZE = 26;
    static {
    	// Every field uses the Ans validator and space padding, with both trailing flags set to
    	// false.
    	StreamFormatterFieldFixed cvd_fld = new StreamFormatterFieldFixed("CVD Field", Validator.getAns(), 4, ' ', false, false);
    	StreamFormatterFieldFixed resub_stat = new StreamFormatterFieldFixed("Resubmission Status", Validator.getAns(), 1, ' ', false, false);
    	StreamFormatterFieldFixed resub_counter = new StreamFormatterFieldFixed("Resubmission Counter", Validator.getAns(), 3, ' ', false, false);
    	StreamFormatterFieldFixed term_postal_code = new StreamFormatterFieldFixed("Terminal Postal Code", Validator.getAns(), 10, ' ', false, false);
    	StreamFormatterFieldFixed ecom_flg = new StreamFormatterFieldFixed("Ecom Flag", Validator.getAns(), 1, ' ', false, false);
    	StreamFormatterFieldFixed commercial_card_type = new StreamFormatterFieldFixed("Commercial Card Type", Validator.getAns(), 1, ' ', false, false);
    	StreamFormatterFieldFixed add_data_ind = new StreamFormatterFieldFixed("Additional Data Indicator", Validator.getAns(), 1, ' ', false, false);
    	StreamFormatterFieldFixed cvd_field_present = new StreamFormatterFieldFixed("CVD Field Present", Validator.getAns(), 1, ' ', false, false);
    	StreamFormatterFieldFixed saf_force_post = new StreamFormatterFieldFixed("SAF or Force Post", Validator.getAns(), 1, ' ', false, false);
    	StreamFormatterFieldFixed auth_coll_ind = new StreamFormatterFieldFixed("Authentication Collection Indicator", Validator.getAns(), 1, ' ', false, false);
    	StreamFormatterFieldFixed fraud_prone_flag = new StreamFormatterFieldFixed("Fraud Prone Flag", Validator.getAns(), 1, ' ', false, false);
    	StreamFormatterFieldFixed cavv_rslt_code = new StreamFormatterFieldFixed("CAVV Result Code", Validator.getAns(), 1, ' ', false, false);
        
        // This order sets the positions: the CVD Field takes characters 1 to 4, the postal code
        // takes characters 9 to 18, and the CAVV Result Code is character 26.
        stream.add(cvd_fld);
        stream.add(resub_stat);
        stream.add(resub_counter);
        stream.add(term_postal_code);
        stream.add(ecom_flg);
        stream.add(commercial_card_type);
        stream.add(add_data_ind);
        stream.add(cvd_field_present);
        stream.add(saf_force_post);
        stream.add(auth_coll_ind);
        stream.add(fraud_prone_flag);
        stream.add(cavv_rslt_code);
    }
    /**
     * The constructor has already filled every field with spaces, so this prints a token whose
     * 26-character body is entirely blank.
     */
    public static void main(String[] args)  {
        Pos51Token pos_token = new Pos51Token();
        try {
            System.out.println("pos_token: " + new String(pos_token.toMsg()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
