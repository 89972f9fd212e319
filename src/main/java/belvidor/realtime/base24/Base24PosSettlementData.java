package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * A meta data message holding the settlement data of a BASE24 POS message.
 */
public final class Base24PosSettlementData extends StreamMessage
{
  //  Fields
  /**
   * The data elements
   */
  public static final class Field
  {
    /**
     * A name used for accessing "Services" data.
     */
    public static final String SERVICES                         = new String("Services");
    /**
     * A name used for accessing "Originator" data.
     */
    public static final String ORIGINATOR                       = new String("Originator");
    /**
     * A name used for accessing "Destination" data.
     */
    public static final String DESTINATION                      = new String("Destination");
    /**
     * A name used for accessing "Draft Capture Flag" data.
     */
    public static final String DRAFT_CAPTURE_FLAG               = new String("Draft Capture");
    /**
     * A name used for accessing "Settlement Flag" data.
     */
    public static final String SETTLEMENT_FLAG                 = new String("Settlement");
  }

  // Constructors
  /**
   * Creates a new <code>Base24PosSettlementData</code> object.
   */
  public Base24PosSettlementData()
  {
    // Each field starts as spaces of exactly its width (2, 4, 4, 1 and 1), so every field holds a
    // value from the start.
    super (MAX_SIZE, stream);
    putField(Field.SERVICES,              "  ");
    putField(Field.ORIGINATOR,            "    ");
    putField(Field.DESTINATION,           "    ");
    putField(Field.DRAFT_CAPTURE_FLAG,    " ");
    putField(Field.SETTLEMENT_FLAG,       " ");
  }

  // Private
  private static StreamFormatterContainer stream = new StreamFormatterContainer();

  //  fields
  static {
    // Widths add up to 12, the MAX_SIZE, which matches the settlement data field of
    // Base24PosEchoData.
    StreamFormatterFieldFixed services = new StreamFormatterFieldFixed(Field.SERVICES, Validator.getAns(), 2);
    StreamFormatterFieldFixed originator = new StreamFormatterFieldFixed(Field.ORIGINATOR, Validator.getAns(), 4);
    StreamFormatterFieldFixed destination = new StreamFormatterFieldFixed(Field.DESTINATION, Validator.getAns(), 4);
    StreamFormatterFieldFixed draft_capture_flag = new StreamFormatterFieldFixed(Field.DRAFT_CAPTURE_FLAG, Validator.getAns(), 1);
    // Only the settlement flag uses the long constructor with a space pad character. The other
    // four use the short form.
    StreamFormatterFieldFixed settlement_flag = new StreamFormatterFieldFixed(Field.SETTLEMENT_FLAG, Validator.getAns(), 1, ' ',true,true);
    // The add order sets each field's position in the stream.
    stream.add(services);
    stream.add(originator);
    stream.add(destination);
    stream.add(draft_capture_flag);
    stream.add(settlement_flag);
  }

  /**
   * 2 + 4 + 4 + 1 + 1.
   */
  private static final int MAX_SIZE = 12;

  /**
   * For testing.
   *
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    Base24PosSettlementData test_settle_data = new Base24PosSettlementData();
    try
    {
      // Test values match the field widths exactly.
      test_settle_data.putField(Field.SERVICES,             "AA");
      test_settle_data.putField(Field.ORIGINATOR,           "12AB");
      test_settle_data.putField(Field.DESTINATION,          "CD34");
      test_settle_data.putField(Field.DRAFT_CAPTURE_FLAG,   "1");
      test_settle_data.putField(Field.SETTLEMENT_FLAG,     "2");

      System.out.println("Services = "          + test_settle_data.getField(Field.SERVICES));
      System.out.println("Originator = "        + test_settle_data.getField(Field.ORIGINATOR));
      System.out.println("Destination = "       + test_settle_data.getField(Field.DESTINATION));
      System.out.println("Capture flag = "      + test_settle_data.getField(Field.DRAFT_CAPTURE_FLAG));
      System.out.println("Settlement flag = "   + test_settle_data.getField(Field.SETTLEMENT_FLAG));
    }
    catch(Exception e)
    {
      System.out.println("Exception.......");
    }
  }
}
