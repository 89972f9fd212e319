package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;
import belvidor.realtime.sdk.util.Convert;

/**
 * A meta data message holding the replacement amounts of a BASE24 POS
 * message.
 */
public final class Base24ReplacementAmounts extends StreamMessage
{
  //  Fields
  /**
   * The data elements
   */
  public static final class Field
  {
    /** A name used for accessing "Actual Transaction Amount" data. */
    public static final String ACTUAL_TRAN_AMOUNT         = new String("actual amt");
    /** A name used for accessing "Filler" data. */
    public static final String FILLER                     = new String("filler");
  }

  // Constructors
  /**
   * Creates a new <code>Base24ReplacementAmounts</code> object.
   */
  public Base24ReplacementAmounts()
  {
    // Only the filler gets a value here: an empty string resized to 30 characters with '0', the
    // filler's full width.
    super (MAX_SIZE, stream);
    putField(Field.FILLER,    Convert.resize("",30,'0',true));
  }

  // Private
  private static StreamFormatterContainer stream = new StreamFormatterContainer();

  //  fields
  static {
    // The 12-digit amount plus the 30-character filler give the 42 of MAX_SIZE.
    StreamFormatterFieldFixed actual_tran_amount = new StreamFormatterFieldFixed(Field.ACTUAL_TRAN_AMOUNT, Validator.getN(),12, ' ',true,true);
    StreamFormatterFieldFixed filler = new StreamFormatterFieldFixed(Field.FILLER, Validator.getAn(), 30);
    // The amount comes first in the stream, then the filler.
    stream.add(actual_tran_amount);
    stream.add(filler);
  }

  /**
   * 12 + 30.
   */
  private static final int MAX_SIZE = 42;

  /**
   * For testing.
   *
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    Base24ReplacementAmounts test_data = new Base24ReplacementAmounts();
    try
    {
      test_data.putField(Field.ACTUAL_TRAN_AMOUNT,    "123456789012");
      // This puts the same 30-character filler the constructor already set.
      test_data.putField(Field.FILLER,  Convert.resize("",30,'0',true));

      System.out.println("actual amount = "       + test_data.getField(Field.ACTUAL_TRAN_AMOUNT));
      System.out.println("filler = "              + test_data.getField(Field.FILLER));

    }
    catch(Exception e)
    {
      System.out.println("Exception.......");
    }
  }
}
