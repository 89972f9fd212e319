package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * A meta data message holding the terminal data of a BASE24 POS message.
 */
public final class Base24PosTerminalData extends StreamMessage
{
  //  Fields
  /**
   * The data elements
   */
  public static final class Field
  {
    /**
     * A name used for accessing "Terminal Owner FIID" data.
     */
    public static final String TERM_OWNER_FIID                    = new String("FIID");
    /**
     * A name used for accessing "Terminal Logical Network" data.
     */
    public static final String TERM_LOGICAL_NWK                   = new String("Network");
    /**
     * A name used for accessing "Terminal Time Offset" data.
     */
    public static final String TERM_TIME_OFFSET                   = new String("Time Offset");
    /**
     * A name used for accessing "Pseudo Terminal ID" data.
     */
    public static final String PSEUDO_TERM_ID                     = new String("Pseudo ID");
  }

  // Constructors
  /**
   * Creates a new <code>Base24PosTerminalData</code> object.
   */
  public Base24PosTerminalData()
  {
    // No starting values are put, so each of the four fields is empty until a caller sets it.
    super (MAX_SIZE, stream);
  }

  // Private
  private static StreamFormatterContainer stream = new StreamFormatterContainer();

  //  fields in the fixed section
  static {
    // Four 4-character fields padded with spaces give 16, the width of the terminal data field in
    // Base24PosEchoData.
    StreamFormatterFieldFixed term_owner_fiid = new StreamFormatterFieldFixed(Field.TERM_OWNER_FIID, Validator.getAns(), 4, ' ',true,true);
    StreamFormatterFieldFixed term_logical_nwk = new StreamFormatterFieldFixed(Field.TERM_LOGICAL_NWK, Validator.getAns(), 4, ' ',true,true);
    StreamFormatterFieldFixed term_time_offset = new StreamFormatterFieldFixed(Field.TERM_TIME_OFFSET, Validator.getAns(), 4, ' ',true,true);
    StreamFormatterFieldFixed pseudo_term_id = new StreamFormatterFieldFixed(Field.PSEUDO_TERM_ID, Validator.getAns(), 4, ' ',true,true);
    // The add order sets each field's position in the stream.
    stream.add(term_owner_fiid);
    stream.add(term_logical_nwk);
    stream.add(term_time_offset);
    stream.add(pseudo_term_id);
  }

  /**
   * 4 × 4.
   */
  private static final int MAX_SIZE = 16;

  /**
   * For testing.
   *
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    Base24PosTerminalData test_term_data = new Base24PosTerminalData();
    try
    {
      // Each test value is exactly 4 characters, including the sign in "+000".
      test_term_data.putField(Field.TERM_OWNER_FIID,    "ABCD");
      test_term_data.putField(Field.TERM_LOGICAL_NWK,   "12AB");
      test_term_data.putField(Field.TERM_TIME_OFFSET,  "+000");
      test_term_data.putField(Field.PSEUDO_TERM_ID,     "34CD");

      System.out.println("fiid = "        + test_term_data.getField(Field.TERM_OWNER_FIID));
      System.out.println("nwk = "         + test_term_data.getField(Field.TERM_LOGICAL_NWK));
      System.out.println("offset = "      + test_term_data.getField(Field.TERM_TIME_OFFSET));
      System.out.println("pseudo = "      + test_term_data.getField(Field.PSEUDO_TERM_ID));
    }
    catch(Exception ex)
    {
      System.out.println("Exception.......");
    }
  }
}
