/*
 * Describes the 52-character stream of PIN change data, made of six fixed-width
 * alphanumeric-special fields, and wraps it in a token tagged 06. The static block registers the
 * six formatters in order in one shared container. The constructor hands that container to
 * StreamMessage, and toMsg wraps the serialized body with Token. main runs fromMsg on a sample
 * string of the full width.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.message.stream.XStreamUnableToExtract;

/** 
 * 
 * PIN change data token (06) stream specification.  The 
 * PinChangeData class constructs header and stream data into 
 * a single token.
 * 
 */
public class PinChangeData extends StreamMessage {
    /**
     * Each key is padded with spaces to 15 characters. The trailing spaces are part of the name
     * and must match the formatter names exactly.
     */
    public static class Field {
    	public static final String NEW_PIN_FRMT         				= "New Pin Format ";    
    	public static final String NEW_PIN_OFST         				= "New Pin Offset ";    	
    	public static final String PIN_CNT                              = "Pin Count      ";
    	public static final String NEW_PIN_SIZE                         = "New Pin Size   ";
    	public static final String NEW_PIN_1                       		= "New Pin 1      ";
    	public static final String NEW_PIN_2                       		= "New Pin 2      ";
    }
    /**
     * Codes for the New Pin Format field: 0, 1 or 3.
     */
    public static class PinFormat {
        public static final String _0_CLEAR                             = "0";                        
        public static final String _1_ANSI                              = "1";                            
        public static final String _3_PIN_PAD                           = "3";
    }

    
    public PinChangeData()  {
    	super(PinChangeData.MAX_SIZE, PinChangeData.stream);
    }
    /**
     * The body built by the base class is wrapped in a token sized to MAX_SIZE under identifier
     * 06.
     */
    public byte[] toMsg() throws XStreamBase {
        Token token = new Token(PinChangeData.MAX_SIZE);
        token.setValues(Token.TokenId._06_PIN_CHANGE, super.toMsg());
        return token.toMsg();
    }    
    private static StreamFormatterContainer stream = new StreamFormatterContainer();
    /**
     * The widths add up to 52: 1 + 16 + 1 + 2 + 16 + 16.
     */
    private static final int MAX_SIZE = 52;
    static {
    	
    	// Unlike the single-digit tokens, these fields use the Ans validator and set both trailing
    	// flags to true.
    	StreamFormatterFieldFixed 
    		new_pin_frmt = new belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed("New Pin Format ", Validator.getAns(), 1, ' ', true, true);
	
    	StreamFormatterFieldFixed                       
    		new_pin_ofst = new belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed("New Pin Offset ", Validator.getAns(), 16, ' ', true, true); 
    	
    	StreamFormatterFieldFixed   
    		pin_cnt = new belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed("Pin Count      ", Validator.getAns(), 1, ' ', true, true);
            
    	StreamFormatterFieldFixed   
    		new_pin_size = new belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed("New Pin Size   ", Validator.getAns(), 2, ' ', true, true);
            
    	StreamFormatterFieldFixed                       
    		new_pin_1 = new belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed("New Pin 1      ", Validator.getAns(), 16, ' ', true, true);
 
    	StreamFormatterFieldFixed                       
    		new_pin_2 = new belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed("New Pin 2      ", Validator.getAns(), 16, ' ', true, true);        
    	            		                                                
    	// This order sets the positions in the stream. For example, New Pin Offset takes
    	// characters 2 to 17 and New Pin Size takes characters 19 and 20.
    	stream.add(new_pin_frmt);
    	stream.add(new_pin_ofst);
    	stream.add(pin_cnt);
    	stream.add(new_pin_size);    	
    	stream.add(new_pin_1);
        stream.add(new_pin_2);
    }
    
    /**
     * The sample is exactly 52 characters long, so it fills all six widths. The catch for the more
     * specific extraction exception has to come before the general one, because Java rejects a
     * catch block that an earlier one already covers.
     */
    public static void main(String[] args) {
        PinChangeData pin_change_data = new PinChangeData();
        
        try {
        	String value = "3123456789012345611699A647D4244770AFFFFFFFFFFFFFFFFF";        	
        	pin_change_data.fromMsg(value);
            
        } catch (XStreamUnableToExtract x) {
        	System.out.println(x);
        	x.printStackTrace();
        } catch (Exception e) {
        	System.out.println(e);
        	e.printStackTrace();
        }

    }
}
