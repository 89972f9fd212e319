package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.IStreamFormatter;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldVar;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.message.stream.XStreamBase;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Stream message - an extension of the standard BASE24 Stream message which has
 * a length implied in the message chosen via the length formatter.
 * <P>
 * 
 */

public class ScriptCommandContent extends StreamMessage
{

    public ScriptCommandContent()
    {
	super(MAX_SIZE, script_command_content);
    }

    /**
     * Field tags used by an Base1 ScriptCommandContent.
     */
    public static class Field
    {
	/**
	 * Command Length
	 */
	public static final String LENGTH = "LENGTH";

	/**
	 * CLA
	 */
	public static final String CLA = "CLA";

	/**
	 * INS
	 */
	public static final String INS = "INS";

	/**
	 * P1
	 */

	public static final String P1 = "P1";

	/**
	 * P2
	 */

	public static final String P2 = "P2";

	/**
	 * DATA
	 */

	public static final String DATA = "DATA";
    }

    /**
     * CLA and INS field contents.
     */
    public static class FieldContents {

	public static final String _8C_CLA = "8C";

	public static final String _84_CLA = "84";

	public static final String _04_CLA = "04";

	/**
	 * INS 16
	 */
	public static final String _16_INS = "16";

	/**
	 * INS 24
	 */
	public static final String _24_INS = "24";

	/**
	 * INS_DA
	 */
	public static final String _DA_INS = "DA";
    }

    /**
     * Script Type Contents.
     */
    public static class ScriptTypes {

	/*
	 * this is next 2 values are being used in the NO_CARD_DATA_SCRIPT for
	 * comptability
	 */
	public static final String NO_CARD_DATA_SCRIPT = "N";

	public static final String NO_PUT_DATA_SCRIPT = "N";

	public static final String CARD_DATA_SCRIPT = "Y";

	public static final String PIN_CHANGE_SCRIPT = "C";

	public static final String PIN_UNBLOCK_SCRIPT = "U";

	public static final String PUT_DATA_SCRIPT = "Y";

    }

    /* -------------------------------------------------------------------- */
    /* -------- package level methods ----------------------------------- */

    /*
     * Overriding the base method to drop the last byte of the built
     * message.
     */
    @Override
    public byte[] toMsg() throws XStreamBase
    {
	byte[] data = super.toMsg();
	return Convert.getData(data, 0, data.length - 1);
    }

    /* -------------------------------------------------------------------- */
    /* -------- private attributes -------------------------------------- */

    /**
     * The central container for the Structure of the ScriptCommandContent.
     */
    protected static StreamFormatterContainer script_command_content = new StreamFormatterContainer();

    /**
     * Maximum theoretical size of the message payload.
     */
    private static final int MAX_SIZE = 256;

    static
    {

	// Load the fields into them data container

	IStreamFormatter length = new StreamFormatterFieldFixed(Field.LENGTH,
	    Validator.getNone(), 2);
	IStreamFormatter cla = new StreamFormatterFieldFixed(Field.CLA, Validator.getAn(), 2);
	IStreamFormatter ins = new StreamFormatterFieldFixed(Field.INS, Validator.getAn(), 2);
	IStreamFormatter p1 = new StreamFormatterFieldFixed(Field.P1, Validator.getAn(), 2);
	IStreamFormatter p2 = new StreamFormatterFieldFixed(Field.P2, Validator.getAn(), 2);
	IStreamFormatter data = new StreamFormatterFieldVar(Field.DATA, Validator.getAns(),
	    new LengthFormatterHexData(LengthFormatter.getVarHex(2, 248)), false);

	script_command_content.add(length);
	script_command_content.add(cla);
	script_command_content.add(ins);
	script_command_content.add(p1);
	script_command_content.add(p2);
	script_command_content.add(data);
    }

    // test harness
    public static void main(String[] args)
    {
	try
	{
	    // Setup some assumptions
	    Iso8583PostScriptData script_data = new Iso8583PostScriptData();
	    String send_crd_blk = ScriptTypes.NO_CARD_DATA_SCRIPT;
	    String send_put_data = ScriptTypes.NO_PUT_DATA_SCRIPT;

	    // Load a script Data Fieldd into memeory.
	    String script_str = "9F18040000000186058424000000860D842400000896C2444861CB849E861D84240002180BE9896C0E805CB70FD97BC4352603B854B18F9447BE7240";
	    script_data.fromMsg(Convert.getData(script_str));

	    // Parse the script data into the various repeating fileld
	    StreamMessage[] scripts = script_data.getRepeatField("Seperate Scripts");

	    // setup the loop varaiables
	    StreamMessage[] script_commands = null;

	    // Take the command list of the last script
	    for (int i = 0; i <= (scripts.length - 1) && scripts[i] != null; i++)
	    {
		// We can just take the command list from that file to parese
		script_commands = scripts[i]
		    .getRepeatField("Script Command Repeat");
	    }

	    // Iterate through the commands and record which script types
	    // are present
	    if (script_commands != null)
	    {
		// mainloo
		for (int i = 0; i <= (script_commands.length - 1) && script_commands[i] != null; i++)
		{
		    // Setup the Comamnd and pull in the bytes
		    ScriptCommandContent command = new ScriptCommandContent();
		    command.fromMsg(script_commands[i].getField("Script Command"));

		    // now parse the command bytes into the correct fields
		    String cla = command.getField(ScriptCommandContent.Field.CLA);
		    String ins = command.getField(ScriptCommandContent.Field.INS);

		    // check the values and set the flat accordingly.
		    if (FieldContents._8C_CLA.equals(cla) || (FieldContents._84_CLA.equals(cla)))
		    {
			if (FieldContents._24_INS.equals(ins))
			{
			    // if a PIN CHANGE DATA block is included. assume a
			    // Chagen Script, otherwise, it would be a
			    // (re)unbock data block
			    if (command.isFieldSet(ScriptCommandContent.Field.DATA))
			    {
				send_crd_blk = ScriptTypes.PIN_CHANGE_SCRIPT;
			    } else
				send_crd_blk = ScriptTypes.PIN_UNBLOCK_SCRIPT;
			} else if (FieldContents._16_INS.equals(ins))
			{
			    send_crd_blk = ScriptTypes.PUT_DATA_SCRIPT;
			}
		    } else if (FieldContents._04_CLA.equals(cla) && FieldContents._DA_INS.equals(ins))
		    {
			send_put_data = ScriptTypes.PUT_DATA_SCRIPT;
		    }
		}// end of MainLoop
	    } // End of Iteration Through Scripts
	}
	catch (XBelvidor e)
	{
	    // shouldn't catch anything from this.
	    System.out.println(e.getMessage());
	    System.out.println("CAUGHT EXCEPTION");
	    e.printStackTrace();
	}
    }

}
