/*
 * Defines an 18-character fixed-layout stream message of four numeric fields: a 1-character
 * originator code, a 4-character reply message type, an 11-character settlement institution ID and
 * a 2-character release number. The static block adds one fixed-width formatter per field to a
 * single shared StreamFormatterContainer, and every instance is built over that container, so the
 * order of the add calls sets the order of the fields in the message. The main method fills and
 * serializes a message, parses the result back, then parses a literal sample and prints each
 * field.
 */
package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

/**
 * This class represents the echo data, made up of the following fields:
 * <li>originator code
 * <li>reply message type
 * <li>settlement institution ID
 * <li>release number
 */
public final class EchoDataRecon extends StreamMessage
{
    //================================================================================
    //
    // PUBLIC CONSTRUCT
    //
    //================================================================================
    public EchoDataRecon()
    {
        // The container passed here is the static one filled by the static block below. Every
        // instance shares it, so a formatter added to it later would change the layout of all
        // instances.
        super(MAX_SIZE, stream);
    }
    
    //================================================================================
    //
    // PRIVATE MEMBERS
    //
    //================================================================================
    private static StreamFormatterContainer stream = new StreamFormatterContainer();
    /**
     * Equals the sum of the fixed widths registered below, 1 + 4 + 11 + 2 = 18.
     */
    private static final int MAX_SIZE = 18;
    
    //================================================================================
    //
    // FIELD DICTIONARY
    //
    //================================================================================
    public static final class Field
    {    
        /**
         * These strings are the keys that putField and getField use. Each one must match the name
         * given to its formatter in the static block.
         */
        public static final String ORIGINATOR_CODE = "Originator Code";
        public static final String REPLY_MSG_TYPE = "Message Type";
        public static final String SETTLE_INST_ID = "Settlement Institution ID";
        public static final String RELEASE_NUMBER = "Release Number";
    }
    
    //================================================================================
    //
    // STATIC ROUTINES 
    //
    //================================================================================
    static
    {
        // Originator Code
        stream.add(new StreamFormatterFieldFixed
        (
            Field.ORIGINATOR_CODE,
            Validator.getN(),
            1,
            ' ',
            true,
            true
        ));
        
        // Response Message Type
        stream.add(new StreamFormatterFieldFixed
        (
            Field.REPLY_MSG_TYPE,
            Validator.getN(),
            4,
            ' ',
            false,
            true
        ));

        // Settlement Institution Id
        stream.add(new StreamFormatterFieldFixed
        (
            Field.SETTLE_INST_ID,
            Validator.getN(),
            11,
            ' ',
            false,
            true
        ));
        
        // Release Number
        stream.add(new StreamFormatterFieldFixed
        (
            Field.RELEASE_NUMBER,
            Validator.getN(),
            2,
            ' ',
            true,
            true
        ));
        
    }
    
    
    /**
     * Builds a message, round-trips it through toMsg and fromMsg, then parses a hand-written
     * sample and prints the fields of each.
     */
    public static void main (String args[] )
    {
        EchoDataRecon test_data = new EchoDataRecon();
        
     try
     {   
        
        // The reply message type string is produced by Convert from the integer, not typed in as a
        // literal.
        String msg_type = Convert.fromIntToMsgType(1328);
	test_data.putField(Field.ORIGINATOR_CODE, "3");
        
        test_data.putField(Field.REPLY_MSG_TYPE, msg_type);
        
        // The settlement ID is left empty. The 11 positions it occupies in the output come from
        // its formatter, which has ' ' as its pad character.
        test_data.putField(Field.SETTLE_INST_ID, "");
        
        test_data.putField(Field.RELEASE_NUMBER, "60");

        // toMsg returns bytes. Convert.getString turns them into a String so the same text can be
        // parsed back by fromMsg in the next step.
        String data = Convert.getString(test_data.toMsg());
    		System.out.println("Data sent to Tranmgr in Echo Data \"" + data + "\"");
        test_data.fromMsg(data);
        System.out.println("originator code = " + test_data.getField(Field.ORIGINATOR_CODE));
        System.out.println("reply msg type = " + test_data.getField(Field.REPLY_MSG_TYPE));
        System.out.println("settle inst id = " + test_data.getField(Field.SETTLE_INST_ID));
	    System.out.println("release number = " + test_data.getField(Field.RELEASE_NUMBER));
        System.out.println();
	// Cut by the widths 1, 4, 11 and 2, this 18-character sample splits into "3", "0520", "
	// 09588846" and "60".
	String data2 = "30520   0958884660";
	
	test_data.fromMsg(data2);
        System.out.println("originator code = " + test_data.getField(Field.ORIGINATOR_CODE));
        System.out.println("reply msg type = " + test_data.getField(Field.REPLY_MSG_TYPE));
        System.out.println("settle inst id = " + test_data.getField(Field.SETTLE_INST_ID));
	    System.out.println("release number = " + test_data.getField(Field.RELEASE_NUMBER));
     }
     catch (Exception e)
     {
       // Any exception from putField, toMsg or fromMsg is printed, not rethrown, so main still
       // returns normally.
       System.out.println(e);  
     }
    }
}
