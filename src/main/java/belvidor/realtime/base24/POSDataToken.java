/*
 * Describes a twelve-character POS data stream in which every field is a single numeric digit, and
 * wraps the serialized stream in a token tagged with the C4 identifier. The static block builds
 * one formatter container, shared by all instances, with the twelve fields in a fixed order. The
 * constructor hands that container and the size of 12 to StreamMessage. toMsg lets the base class
 * lay out the twelve digits and then passes the result to Token for the header. The nested
 * constant classes supply the field keys and the allowed code values for several of the
 * indicators.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;

/** 
 * 
 * POS Data token (C4) stream specification: twelve single-digit
 * indicator fields, wrapped in a token header by {@link #toMsg()}.
 * 
 */
public class POSDataToken extends StreamMessage {
    /**
     * Each key is identical, character for character, to the name the static block gives the
     * matching formatter field, so a key and its formatter name must be changed together.
     */
    public static class Field {
    	public static final String _01_TRM_ATTEND_IND                   	= "Terminal Attended";
        public static final String _02_TERM_OPER_IND                    	= "Terminal Oper";
        public static final String _03_TERM_LOC_IND                     	= "Terminal Location";
        public static final String _04_CRDHLDR_PRESENT_IND              	= "Cardholder Present";
        public static final String _05_CRD_PRESENT_IND                  	= "Card Present";
        public static final String _06_CRD_CAPTR_IND                    	= "Card Capture Capability";
        public static final String _07_TXN_STAT_IND                     	= "Transaction Status";
        public static final String _08_TXN_SECURE_IND                   	= "Transaction Security";
        /**
         * The spelling here must stay exactly as written, because the formatter for field 9 is
         * registered under the same text.
         */
        public static final String _09_TXN_RTN_IND                      	= "Transcation RTN";
        public static final String _10_CRDHLDR_ACTVT_TERM_IND           	= "Cardholder Activated Terminal";
        public static final String _11_TERM_INPUT_CAP_IND               	= "Terminal Input Capability";
        public static final String _12_CRDHLDR_ID_METHOD                	= "Cardholder Verification Method";
    }
    /**
     * Codes for field 1, Terminal Attended: 0, 1 or 2.
     */
    public static class TermAttendInd {
        public static final String _0_ATTENDED                            = "0";                            
        public static final String _1_UNATTENDED                          = "1";                        
        public static final String _2_NO_TERMINAL_USED                  = "2";
    }
    
    /**
     * Codes for field 3, Terminal Location, running from 0 to 3.
     */
    public static class TermLocInd {
        public static final String _0_ON_PREMISES						= "0";                        
        public static final String _1_OFF_PREMISES                     = "1";                            
        public static final String _2_ON_CARDHOLDER_PREMISES           	= "2";
        public static final String _3_NO_TERMINAL_USED                  	= "3";
    }
    /**
     * Codes for field 8, Transaction Security, running from 0 to 2.
     */
    public static class TxnSecInd {
        public static final String _0_NO_SECURITY_CONCERN				= "0";                        
        public static final String _1_SUSPECTED_FRAUD					= "1";                            
        public static final String _2_ID_VERIFIED                   	= "2";                                                    
    }
    /**
     * Codes for field 7, Transaction Status; only 0, 1 and 4 to 8 are defined here, and 2 and 3
     * have no constant.
     */
    public static class TxnStatInd {
        public static final String _0_NORMAL_REQUEST					= "0";                        
        public static final String _1_MERCHANT_AUTH       				= "1";                             
        public static final String _4_PREAUTH_REQ       				= "4";                                 
        public static final String _5_STAND_IN       					= "5";                                 
        public static final String _6_ADDRESS_VERIFICATION_REQ    	= "6";                                             
        public static final String _7_CASH_BACK       					= "7";                                 
        public static final String _8_DOWNTIME_SUBMISSION_REQ      	= "8";                                                    
    }
    /**
     * Codes for field 10, Cardholder Activated Terminal; only 0, 1, 2, 5, 6 and 7 have constants.
     */
    public static class CardHolderActivatedTerminalInd {
        public static final String _0_NOT_CARDHOLDER_ACTIVATED_TERMINAL_TXN	= "0";                        
        public static final String _1_AUTOMATED_DISPENSING_MACHINE_WITH_PIN	= "1";                             
        public static final String _2_SELF_SERVICE_TERMINAL   				= "2";                
        public static final String _5_SCRIP_DEVICE   						= "5";                
        public static final String _6_ELECTRONIC_COMMERCE   				= "6";                
        public static final String _7_RADIO_FREQUENCY_DEVICE   				= "7";                    
    }
    /**
     * Codes for field 12, whose key reads Cardholder Verification Method.
     */
    public static class CardholderIDMethodInd {
        public static final String _0_UNKNOWN							= "0";                        
        public static final String _1_SIGNATURE       					= "1";                             
        public static final String _2_PIN             					= "2";                        
    }
    /**
     * Codes for field 11, Terminal Input Capability, covering every digit from 0 to 9.
     */
    public static class TermInputCapability {
        public static final String _0_UNKNOWN       					= "0";                        
        public static final String _1_MANUAL       						= "1";                             
        public static final String _2_MAGSTRIPE   	    				= "2";                
        public static final String _3_BAR_CODE      					= "3";                
        public static final String _4_OCR                 				= "4";                
        public static final String _5_MAGSTRIPE_ICC       				= "5";                
        public static final String _6_KEY_ENTRY     					= "6";                
        public static final String _7_MAGSTRIPE_KEY_ENTRY     			= "7";                
        public static final String _8_MAGSTRIPE_KEY_ENTRY_ICC        	= "8";                
        public static final String _9_ICC                           	= "9";                
    }
    /**
     * A second set of input-capability digits with no constant for 7. The constants are declared
     * out of numeric order, which makes no difference because each one is read by name.
     */
    public static class CardDataInputCapability {
        public static final String _0_UNKNOWN       					= "0";                        
        public static final String _1_NO_TERM_USED       				= "1";                             
        public static final String _3_CONTACTLESS_CHIP_EMV   	    	= "3";                
        public static final String _4_CONTACTLESS_MAGSTRIPE    			= "4";                
        public static final String _5_MAGSTRIPE_RDR_EMV_RDR       		= "5";                
        public static final String _2_MAGSTRIPE  						= "2";                
        public static final String _6_KEY_ENTRY     					= "6";                
        public static final String _8_MAGSTRIPE_RDR_KEY_ENTRY_EMV_RDR   = "8";                
        public static final String _9_EMV_ICC                           = "9";        
    }
    /**
     * No field is given a value here, unlike Pos51Token, so a caller sets the indicators before
     * serializing.
     */
    public POSDataToken()  {
    	super(POSDataToken.MAX_SIZE, POSDataToken.stream);
    }
    /**
     * super.toMsg lays out the twelve one-digit fields in container order, and the Token sized to
     * MAX_SIZE adds the C4 header around that body. For example, twelve zero indicators give a
     * twelve-character body of zeros inside the token.
     */
    public byte[] toMsg() throws XStreamBase {
        Token token = new Token(POSDataToken.MAX_SIZE);
        token.setValues(Token.TokenId._C4_POS_DATA_TOKEN, super.toMsg());
        return token.toMsg();
    }
    /**
     * Shared by every instance. Static initializers run in textual order, so this field must come
     * before the static block that fills it, or the add calls would find it null.
     */
    private static StreamFormatterContainer stream = new StreamFormatterContainer();
    /**
     * Twelve fields of width 1 give 12 characters.
     */
    private static final int MAX_SIZE = 12;
    static {
    	// Each field is one character wide, checked by the numeric validator and padded with a
    	// space; all twelve use the same two false flags.
    	StreamFormatterFieldFixed trm_attend_fld = new StreamFormatterFieldFixed("Terminal Attended", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed term_oper_fld = new StreamFormatterFieldFixed("Terminal Oper", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed term_loc_fld = new StreamFormatterFieldFixed("Terminal Location", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed crdhldr_present_fld = new StreamFormatterFieldFixed("Cardholder Present", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed crd_present_fld = new StreamFormatterFieldFixed("Card Present", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed crd_captr_fld = new StreamFormatterFieldFixed("Card Capture Capability", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed txn_stat_ind = new StreamFormatterFieldFixed("Transaction Status", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed txn_secure_fld = new StreamFormatterFieldFixed("Transaction Security", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed txn_rtn_fld = new StreamFormatterFieldFixed("Transcation RTN", Validator.getN(), 1, ' ', false, false);
    	StreamFormatterFieldFixed crdhldr_actvt_term_fld = new StreamFormatterFieldFixed("Cardholder Activated Terminal", Validator.getN(), 1, ' ', false, false);	    	
    	StreamFormatterFieldFixed term_input_cap_fld = new StreamFormatterFieldFixed("Terminal Input Capability", Validator.getN(), 1, ' ', false, false);	    		    	
    	StreamFormatterFieldFixed cardhldr_id_method_fld = new StreamFormatterFieldFixed("Cardholder Verification Method", Validator.getN(), 1, ' ', false, false);
    	
        // The order of the add calls sets each field's position in the stream: Terminal Attended
        // becomes character 1 and Cardholder Verification Method becomes character 12.
        stream.add(trm_attend_fld);
        stream.add(term_oper_fld);
        stream.add(term_loc_fld);
        stream.add(crdhldr_present_fld);
        stream.add(crd_present_fld);
        stream.add(crd_captr_fld);
        stream.add(txn_stat_ind);
        stream.add(txn_secure_fld);
        stream.add(txn_rtn_fld);
        stream.add(crdhldr_actvt_term_fld);
        stream.add(term_input_cap_fld);
        stream.add(cardhldr_id_method_fld);
    }	
    /**
     * Serializes a token whose fields were never set and prints it. Any exception is only printed,
     * so a formatting failure shows up as a stack trace rather than as output.
     */
    public static void main(String[] args)  {
    	POSDataToken pos_token = new POSDataToken();
        try {
            System.out.println("pos_token: " + new String(pos_token.toMsg()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	
}
