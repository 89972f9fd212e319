package belvidor.realtime.base24;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.stream.StreamFormatterContainer;
import belvidor.realtime.sdk.message.stream.StreamFormatterFieldFixed;
import belvidor.realtime.sdk.message.stream.StreamMessage;

/**
 * A meta data message holding the invoice data of a BASE24 POS message.
 */
public final class Base24PosInvoiceData extends StreamMessage
{
  //  Fields
  /**
   * The data elements
   */
  public static final class Field
  {
    /** A name used for accessing "Invoice Nr" data. */
    public static final String INVOICE_NR               = "inv nr";
    /** A name used for accessing "Orig Invoice Nr" data. */
    public static final String ORIGINAL_INVOICE_NR      = "orig inv nr";
  }

  // Constructors
  /**
   * Creates a new <code>Base24PosInvoiceData</code> object.
   */
  public Base24PosInvoiceData()
  {
    // MAX_SIZE is the two 10-character invoice fields laid end to end.
    super (MAX_SIZE,stream);
    // Both fields start as ten spaces, their full fixed width, so a new message already holds a
    // full-width value for each.
    putField(Field.INVOICE_NR,          "          ");
    putField(Field.ORIGINAL_INVOICE_NR, "          ");
  }

  // Private
  private static StreamFormatterContainer stream = new StreamFormatterContainer();

  //  fields
  static {
    StreamFormatterFieldFixed invoice_nr = new StreamFormatterFieldFixed(Field.INVOICE_NR, Validator.getAns(), 10);
    StreamFormatterFieldFixed orig_invoice_nr =  new StreamFormatterFieldFixed(Field.ORIGINAL_INVOICE_NR, Validator.getAns(), 10);
    // Invoice number comes first in the stream, then the original invoice number.
    stream.add(invoice_nr);
    stream.add(orig_invoice_nr);
  }

  /**
   * 10 + 10.
   */
  private static final int MAX_SIZE = 20;

  /**
   * For testing.
   *
   * @param args command line arguments
   */
  public static void main(String[] args)
  {
    Base24PosInvoiceData test_data = new Base24PosInvoiceData();
    try
    {
      // The test values are exactly ten characters, the fixed width of each field. Any exception
      // below is reduced to a fixed message.
      test_data.putField(Field.INVOICE_NR,          "12345ABCDE");
      test_data.putField(Field.ORIGINAL_INVOICE_NR, "ABCDE12345");

      System.out.println("invoice nr = "       + test_data.getField(Field.INVOICE_NR));
      System.out.println("orig invoice nr = "  + test_data.getField(Field.ORIGINAL_INVOICE_NR));
    }
    catch(Exception ex)
    {
      System.out.println("Exception.......");
    }
  }
}
